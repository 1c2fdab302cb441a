/*
 * Plays one video file through ExoPlayer, with a back button and a share button. onCreate builds
 * the pieces that outlive any one player: the bandwidth meter, the data source factory that
 * reports transfers to that meter, and the process-wide cookie handler. initializePlayer builds a
 * new track selector and player around those pieces each time its lifecycle hook runs.
 * releasePlayer saves the play-when-ready flag before it drops the player, so the next
 * initializePlayer restores whether the video was playing. shareContent converts the URI with
 * MediaUtils.shareable and offers it through the system chooser.
 */
package com.briverio.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.briverio.gallery.helpers.AnalyticsHelper;
import com.briverio.gallery.utils.MediaUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Plays the video at the launching intent's data URI and can share it. The player exists only
 * between onStart and onStop, or up to API 23 between onResume and onPause.
 */
public class VideoPlayerActivity extends Activity {

    /**
     * Created once per process, so every instance of this activity installs the same cookie store.
     * ACCEPT_ORIGINAL_SERVER makes it accept a cookie only from the server that sets it.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private PlayerView playerView;
    private ExoPlayer player;
    private ImageButton btn_share;
    private Uri mUri;
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultTrackSelector trackSelector;
    /**
     * Starts true in onCreate. releasePlayer overwrites it with the player's current flag, and the
     * next player starts with it, so a paused video stays paused after a stop and restart.
     */
    private boolean shouldAutoPlay;
    private ImageButton btn_back;
    private AnalyticsHelper mAnalyticsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mAnalyticsHelper = AnalyticsHelper.getInstance(this);
        btn_share = findViewById(R.id.video_activity_share);
        shouldAutoPlay = true;
        // The same meter is given to the data source factory as its transfer listener and to the
        // player builder, so bandwidth estimates come from the bytes this activity loads.
        // DefaultBandwidthMeter implements TransferListener, which is why the cast holds.
        bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        // DefaultDataSource reads local and content URIs itself and hands network URIs to the HTTP
        // factory, which sends this user agent.
        mediaDataSourceFactory = new DefaultDataSource.Factory(this, new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, "com.briverio.gallery"))).setTransferListener((TransferListener) bandwidthMeter);

        // The identity check skips the reinstall when a previous instance has already set the
        // shared manager.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        // Android skips onStart when an activity calls finish() inside onCreate, so
        // initializePlayer is not reached when the intent carries no data URI.
        mUri = getIntent().getData();
        if (mUri != null) {
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareContent();
                }
            });
        } else {
            Toast.makeText(this, "Video not found", Toast.LENGTH_SHORT).show();
            finish();
        }

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Each call creates a new player and track selector. It must be paired with releasePlayer, or
     * the previous player is left unreleased.
     */
    private void initializePlayer() {
        playerView = findViewById(R.id.player_view);
        playerView.requestFocus();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
        player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        playerView.setPlayer(player);

        // This is set before prepare, so playback begins on its own once buffering completes only
        // when the saved flag is true.
        player.setPlayWhenReady(shouldAutoPlay);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(mUri));
        player.setMediaSource(videoSource);
        player.prepare();

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // playback ended: pause and rewind to the start
                if (playbackState == Player.STATE_ENDED) {
                    player.setPlayWhenReady(false);
                    // seekTo takes milliseconds, so the player stops 500 ms into the clip, not at
                    // position zero.
                    player.seekTo(500L);
                }
            }
        });
    }

    /**
     * The null check means a second release in a row does nothing and does not overwrite
     * shouldAutoPlay.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * The analytics event is recorded before the chooser opens. FLAG_GRANT_READ_URI_PERMISSION
     * lets the chosen app read the EXTRA_STREAM URI.
     */
    private void shareContent() {
        mAnalyticsHelper.recordSelectEvent("VideoPlayer", "Single_Share", "Video");
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("video/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, MediaUtils.shareable(this, mUri));
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent final_intent = Intent.createChooser(sharingIntent, "Share To");
        final_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(final_intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player is created here only above Android M, and in onResume up to M.
        // onStop and onPause use the same tests, so creation and release stay paired.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }
}
