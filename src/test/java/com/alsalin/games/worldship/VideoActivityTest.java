/*
 * Robolectric tests of VideoActivity, which plays the file given in its url extra in a VideoView
 * and lays a skip image over it. Tapping the image or reaching the end of playback finishes the
 * activity. The views are found by position: the content view's first child is a layout holding
 * the VideoView at index 0 and the image at index 1.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Sets up the activity through resume with the extras VideoActivity reads: url for the video,
     * and skip.
     */
    private ActivityController<VideoActivity> play() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("url", "/sdcard/intro.mp4").putExtra("skip", "1");
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    @Test
    public void playsTheUrlUnderASkipImageThatClosesIt() {
        VideoActivity activity = play().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView video = shadowOf((VideoView) layout.getChildAt(0));
        assertEquals("/sdcard/intro.mp4", video.getVideoURIString());
        // START means the view was told to play once the activity was set up.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        ImageView skip = (ImageView) layout.getChildAt(1);
        assertNotNull(skip.getDrawable());

        assertFalse(activity.isFinishing());
        skip.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipClosesANewVideoAfterTheOldOneIsDestroyed() {
        // Two activities exist at once, and the older one is destroyed first. The newer one's skip
        // image must still finish the newer activity.
        ActivityController<VideoActivity> old = play();
        VideoActivity activity = play().get();
        old.pause().stop().destroy();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theEndOfPlaybackClosesIt() {
        VideoActivity activity = play().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The listener is called with a null player, so finishing must not depend on that
        // argument.
        shadowOf((VideoView) layout.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }
}
