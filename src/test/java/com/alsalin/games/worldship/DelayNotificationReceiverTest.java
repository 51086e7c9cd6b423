/*
 * Robolectric tests of the path from Worldship.send to DelayNotificationReceiver. Send schedules
 * an alarm, the test fires it, and the receiver posts a notification whose id, title, text, icon
 * and tap intent come from the alarm's extras. Each test first launches the app through
 * Start.launch. Two cases post nothing: Worldship as the top activity of the running task, and an
 * intent that carries only the action.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.wzjd.bzgame.kw.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DelayNotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void launch() throws Exception {
        Start.launch();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Schedules a notification with a 5 second delay and hour and minute 0, then fires that alarm
     * at once instead of waiting. Idling the main looper lets the broadcast reach the receiver
     * before any assertion runs.
     */
    private void fireAlarmOfSend(int id) {
        Worldship.send("出航了", id, 5, 0, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theAlarmOfSendPostsANotificationThatOpensWorldship() {
        fireAlarmOfSend(3005);
        Notification notification = notifications.getNotification(3005);
        assertEquals("Worldship", shadowOf(notification).getContentTitle());
        assertEquals("出航了", shadowOf(notification).getContentText());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Worldship.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void tappingOneNotificationLeavesTheOtherOpeningWorldship() throws Exception {
        fireAlarmOfSend(3005);
        fireAlarmOfSend(3006);
        // Each tap starts one activity, and getNextStartedActivity consumes it, so every pass of
        // the loop checks the activity started by its own notification. The first notification
        // must still open Worldship after the second is posted.
        for (int id : new int[] {3005, 3006}) {
            notifications.getNotification(id).contentIntent.send();
            assertEquals(Worldship.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void nothingIsPostedWhileTheGameIsInFrontOrWithoutExtras() {
        // A running task whose top activity is Worldship makes the game count as in front, so the
        // fired alarm must post nothing under id 3005.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app.getPackageName(), Worldship.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        fireAlarmOfSend(3005);
        assertNull(notifications.getNotification(3005));

        // This intent has the receiver's action but no extras. The size of zero also confirms that
        // nothing was posted for the alarm above.
        new DelayNotificationReceiver().onReceive(app, new Intent("TUISONG_BT"));
        assertEquals(0, notifications.size());
    }
}
