/*
 * Tests VideoPlayerActivity under Robolectric on a generated silent WAV clip: playback to the end,
 * release and rebuild of the player across stop and start, sharing, back navigation, and a missing
 * URI. open writes the clip, remembers its file and URI in the fields and starts the activity with
 * an ACTION_VIEW intent. The tests read the player back from the PlayerView. waitFor advances the
 * main looper in simulated time while real time passes for the player's other threads, then
 * asserts the state reached.
 */
package com.briverio.gallery;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * Set by each open call, so a test can compare the player's media item and the shared bytes
     * with the clip.
     */
    private Uri mUri;
    private File mFile;

    /**
     * Robolectric has no video decoder, so the clip is 2 s of 8 kHz 16-bit mono PCM in a WAV file: ExoPlayer
     * plays that without a codec and Robolectric's AudioTrack consumes it, so it really plays to its end.
     */
    private ActivityController<VideoPlayerActivity> open() throws Exception {
        TestSupport.media();
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/clip.wav");
        file.getParentFile().mkdirs();
        // 32000 data bytes are 8000 samples per second times 2 bytes times 2 seconds, after a
        // 44-byte header. The RIFF size 36 + 32000 is the file length less the first 8 bytes.
        // allocate leaves the samples zero.
        ByteBuffer wav = ByteBuffer.allocate(44 + 32000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 32000).put("WAVEfmt ".getBytes()).putInt(16).putInt(0x00010001)
                .putInt(8000).putInt(16000).putInt(0x00100002).put("data".getBytes()).putInt(32000);
        Files.write(file.toPath(), wav.array());
        mFile = file;
        mUri = Uri.fromFile(file);
        return Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(Intent.ACTION_VIEW, mUri)).setup();
    }

    private static Player player(VideoPlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    /** Runs simulated time until the player is in the state and play-when-ready. */
    private static void waitFor(Player player, int state, boolean playWhenReady) throws InterruptedException {
        // Each of up to 300 rounds advances the main looper 50 ms and sleeps 20 ms of real time,
        // so threads off the main looper can progress. That allows at most 15 s of simulated time.
        for (int i = 0; i < 300 && (player.getPlaybackState() != state || player.getPlayWhenReady() != playWhenReady); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Asserting after the loop makes a timeout fail with the state actually reached, instead
        // of passing silently.
        assertEquals(state, player.getPlaybackState());
        assertEquals(playWhenReady, player.getPlayWhenReady());
    }

    @Test
    public void playsTheFileThenPausesAndRewindsAtTheEnd() throws Exception {
        Player player = player(open().get());
        assertEquals(mUri, player.getCurrentMediaItem().localConfiguration.uri);
        waitFor(player, Player.STATE_READY, true);
        assertTrue(player.isPlaying());
        // Reaching READY with play-when-ready off after playing means the clip ended and the
        // activity paused the player. The position is then checked at the value it rewinds to.
        waitFor(player, Player.STATE_READY, false);
        assertEquals(500, player.getCurrentPosition());
    }

    @Test
    public void releasedOnStopAndMadeAgainOnStartKeepingPause() throws Exception {
        ActivityController<VideoPlayerActivity> controller = open();
        Player first = player(controller.get());
        // Pause is set before stopping, so the new player built on start must come back still
        // paused.
        first.setPlayWhenReady(false);
        controller.pause().stop();
        // Stopping releases the first player, which leaves it IDLE, and start makes a distinct one
        // for the same URI.
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        controller.start();
        Player second = player(controller.get());
        assertNotSame(first, second);
        assertEquals(mUri, second.getCurrentMediaItem().localConfiguration.uri);
        waitFor(second, Player.STATE_READY, false);
    }

    @Test
    public void shareSendsTheVideo() throws Exception {
        VideoPlayerActivity activity = open().get();
        activity.findViewById(R.id.video_activity_share).performClick();
        // The started intent is a chooser, and the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI. Reading it back must yield the clip's exact bytes.
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(mFile.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void backLeaves() throws Exception {
        VideoPlayerActivity activity = open().get();
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUriSaysVideoNotFound() throws Exception {
        TestSupport.media();
        // Android skips onStart of an activity finished in onCreate; Robolectric's setup() would not.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent()).create().get();
        assertEquals("Video not found", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
