/*
 * Holds feature switches and ad counts process-wide, as one lazily created instance.
 * AnalyticsHelper.setRemoteConfigParams fills it from remote config, and other code reads the
 * getters. Until then, share, delete and move are on, rate-us is 10 and every ad count is 0. Each
 * "enabled" check for ads and rate-us is simply whether the matching count is above zero.
 */
package com.briverio.gallery.helpers;

import com.briverio.gallery.utils.Logs;

/**
 * AppConfig - Handle Remote Config values
 */

public class AppConfig {

    /*Enable/ Disable values*/
    private boolean enableShare = true;
    private boolean enableDelete = true;
    private boolean enableMove = true;

    /*RateUs Count*/
    private int rateUsCount = 10;

    /*Ad Count*/
    private int bottomNavigationAdCount = 0;
    /**
     * Has no initializer, so it starts at Java's default of 0, the same as the other ad counts.
     */
    private int moveAdCount;
    private int shareAdCount = 0;

    /**
     * The holder class loads only on the first getInstance call, and class initialization makes
     * that creation happen once across threads.
     */
    private static class SingletonHolder {
        private static final AppConfig INSTANCE = new AppConfig();
    }

    public static AppConfig getInstance() {
        return AppConfig.SingletonHolder.INSTANCE;
    }

    /**
     * Repeats the zero values the field initializers already give.
     */
    private AppConfig() {
        bottomNavigationAdCount = 0;
        shareAdCount = 0;
    }

    public int getBottomNavigationAdCount() {
        return bottomNavigationAdCount;
    }

    public int getMoveAdCount() {
        return moveAdCount;
    }

    public int getRateUsCount() {
        return rateUsCount;
    }

    public int getShareAdCount() {
        return shareAdCount;
    }

    /**
     * True if any one count is positive. For example, move 0, share 2, bottom 0 gives true, while
     * negative counts act like 0.
     */
    public boolean isAdEnabled() {
        return moveAdCount > 0 || shareAdCount > 0 || bottomNavigationAdCount > 0;
    }

    public boolean isBottomAdEnabled() {
        return bottomNavigationAdCount > 0;
    }

    public boolean isEnableDelete() {
        return enableDelete;
    }

    public boolean isEnableMove() {
        return enableMove;
    }

    public boolean isEnableShare() {
        return enableShare;
    }

    public boolean isMoveAdEnabled() {
        return moveAdCount > 0;
    }

    /**
     * Rate-us is off at 0 or below and on at the built-in 10.
     */
    public boolean isRateUsEnabled() {
        return rateUsCount > 0;
    }

    public boolean isShareAdEnabled() {
        return shareAdCount > 0;
    }

    public void printString() {
        Logs.printLogs("AppConfig Firebase", "Move Ad: " + getMoveAdCount() + " Share Ad: " + getShareAdCount() + " Bottom Ad: " + getBottomNavigationAdCount() + "Ad Enabled: " + isAdEnabled());
        Logs.printLogs("AppConfig Firebase", "Move Enabled: " + isEnableMove() + " Share Enabled: " + isEnableShare() + " Delete Enabled: " + isEnableDelete() + " Rateus: " + isRateUsEnabled());
    }

    public void setBottomNavigationAdCount(int bottomNavigationAdCount) {
        this.bottomNavigationAdCount = bottomNavigationAdCount;
    }

    public void setEnableDelete(boolean enableDelete) {
        this.enableDelete = enableDelete;
    }

    public void setEnableMove(boolean enableMove) {
        this.enableMove = enableMove;
    }

    public void setEnableShare(boolean enableShare) {
        this.enableShare = enableShare;
    }

    /**
     * Setters store values unchecked, so a negative count from config simply turns that ad check
     * off.
     */
    public void setMoveAdCount(int moveAdCount) {
        this.moveAdCount = moveAdCount;
    }

    public void setRateUsCount(int rateUsCount) {
        this.rateUsCount = rateUsCount;
    }

    public void setShareAdCount(int shareAdCount) {
        this.shareAdCount = shareAdCount;
    }


}
