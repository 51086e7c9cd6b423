package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WorldshipTest {
    @Test
    public void onCreateShowsEngineViewHoldsWakeLockAddsOverlayAndStartsSdkAfterDelay() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new Notification());

        Worldship worldship = Robolectric.buildActivity(Worldship.class).create().get();
        ViewGroup content = worldship.findViewById(android.R.id.content);
        assertSame(worldship.mGLSurfaceView, content.getChildAt(0));
        assertSame(Worldship.m_webLayout, content.getChildAt(1));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(Worldship.m_scaleX > 0 && Worldship.m_scaleY > 0);
        assertEquals(0, shadowOf(nm).size());
        assertEquals("Worldship", Worldship.app_name);
        assertNull(shadowOf(worldship).getLastRequestedPermission());

        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(worldship).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(ShadowLog.getLogsForTag(SDKHelper.TAG).stream().anyMatch(l -> l.msg.equals("checkPermAndInit start")));
    }
}
