package com.briverio.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import c.c.a.b.e0.l;
import c.c.a.b.e_2;
import c.c.a.b.g;
import c.c.a.b.g0.a_2;
import c.c.a.b.g0.c_2;
import c.c.a.b.h0.d_2;
import c.c.a.b.h0.f_2;
import c.c.a.b.h0.j;
import c.c.a.b.i0.v;
import c.c.a.b.q;
import c.c.a.b.r;
import c.c.a.b.w;
import c.c.a.b.x;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.briverio.gallery.helpers.AnalyticsHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Plays the video at the launching intent's data URI and can share it. The player exists only
 * between onStart and onStop.
 */
public class VideoPlayerActivity extends Activity {

    /**
     * One manager shared by all instances, so the identity check in onCreate can tell whether it
     * is already the process-wide default.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // Cookies are accepted only from the server that served the request.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private SimpleExoPlayerView simpleExoPlayerView;
    private w player;
    private ImageButton btn_share;
    private Uri mUri;
    private d_2 bandwidthMeter;
    private f_2.a_2 mediaDataSourceFactory;
    private c_2 trackSelector;
    private boolean shouldAutoPlay;
    private ImageButton btn_black;
    private AnalyticsHelper mFirebaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mFirebaseHelper = AnalyticsHelper.getInstance(this);
        btn_share = (ImageButton) findViewById(R.id.video_activity_share);
        shouldAutoPlay = true;
        bandwidthMeter = new j();
        mediaDataSourceFactory = new c.c.a.b.h0.l(this, v.r(this, "com.briverio.gallery"), (c.c.a.b.h0.r) bandwidthMeter);

        // The default CookieHandler is process-wide. It is replaced only when it is not already
        // this manager, so creating the activity again changes nothing.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        Intent mIntent = getIntent();
        mUri = mIntent.getData();
        // Without a data URI there is nothing to play or share, so the activity shows a message
        // and finishes.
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

        btn_black = (ImageButton) findViewById(R.id.btn_back);
        btn_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds a new player on every call. releasePlayer must run before the next call, or the old
     * player is never released.
     */
    private void initializePlayer() {
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        simpleExoPlayerView.requestFocus();
        a_2.a_3 videoTrackSelectionFactory = new a_2.a_3(bandwidthMeter);
        trackSelector = new c_2(videoTrackSelectionFactory);
        player = g.a(this, trackSelector);
        simpleExoPlayerView.setPlayer(player);

        // shouldAutoPlay starts true in onCreate. releasePlayer updates it, so the play or pause
        // state carries across a stop and start.
        player.b(shouldAutoPlay);
        c.c.a.b.b0.c_2 extractorsFactory = new c.c.a.b.b0.c_2();
        c.c.a.b.e0.c_2 videoSource = new c.c.a.b.e0.c_2(mUri,
                mediaDataSourceFactory, extractorsFactory, null, null);
        player.k(videoSource);

        player.m(new r.a_2() {
            @Override
            public void k(x timeline, Object manifest) {

            }

            @Override
            public void i(l trackGroups, c.c.a.b.g0.g trackSelections) {

            }

            @Override
            public void d(boolean isLoading) {

            }

            @Override
            public void c(boolean playWhenReady, int playbackState) {
                // playback ended: pause and rewind to the start
                if (playbackState == 4) {
                    player.b(false);
                    player.q(500L);
                }
            }

            @Override
            public void e(int repeatMode) {

            }

            @Override
            public void f(e_2 error) {

            }

            @Override
            public void j(q playbackParameters) {

            }

            @Override
            public void b() {

            }
        });
    }

    /**
     * Stores the play or pause state before releasing, so the next initializePlayer resumes the
     * same way. Nulling the player makes a second call do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.i();
            player.a();
            player = null;
            trackSelector = null;
        }
    }

    private void shareContent() {
        mFirebaseHelper.recordSelectEvent("VideoPlayer", "Single_Share", "Video");
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("video/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, (mUri));
        // The read grant lets the receiving app open the content URI it is handed.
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
        // The player is created only when v.a > 23. onStop uses the same test, so creation and
        // release stay paired.
        if (v.a > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (v.a > 23) {
            releasePlayer();
        }
    }
}
