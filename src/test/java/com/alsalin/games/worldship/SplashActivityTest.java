/*
 * Checks the launch path. The application object is WorldshipApplication and the launch intent
 * resolves to SplashActivity. The splash shows a white view, then after a delay starts Worldship
 * and finishes itself.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launcherShowsWhiteSplashThenStartsWorldshipAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WorldshipApplication);
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), main.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // Right after setup nothing has started and the splash is not finishing, so the start
        // waits on a posted delay.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Advancing the main looper's clock by one second runs the delayed start. The test only
        // shows that one second is enough.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Worldship.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
