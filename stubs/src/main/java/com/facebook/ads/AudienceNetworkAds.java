// Stand-in for Audience Network's AudienceNetworkAds: initialisation completes at once.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean sInitialized;

    public static boolean isInitialized(Context context) {
        return sInitialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    /** Handed to the listener once initialisation has succeeded. */
    public static final class InitResult {
    }

    public static class InitSettingsBuilder {
        private InitListener mInitListener;

        public InitSettingsBuilder withInitListener(InitListener initListener) {
            mInitListener = initListener;
            return this;
        }

        public void initialize() {
            sInitialized = true;
            if (mInitListener != null) {
                // Runs the listener inside initialize(), before it returns; Audience Network
                // reports later, asynchronously.
                mInitListener.onInitialized(new InitResult());
            }
        }
    }
}
