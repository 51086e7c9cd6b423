/*
 * Posts a system notification built from the string extras of an incoming broadcast, unless the
 * top running task belongs to the package named in the "package_name" extra. The notification
 * opens Worldship when tapped and clears itself when tapped. The "id" extra decides which earlier
 * notification with the same id it replaces.
 */
package com.alsalin.games.worldship;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class DelayNotificationReceiver extends BroadcastReceiver {
    @Override
    @SuppressLint({"NewApi"})
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // Without extras nothing is posted and the receiver returns silently.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Only the single topmost task is requested, so the check compares just the foreground
            // activity's package.
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            // Skip the notification while the app itself is in the foreground
            if (runningTasks.size() > 0 && runningTasks.get(0).topActivity.getPackageName().equals(extras.getCharSequence("package_name"))) {
                Log.e("testerr:", "app is running!");
                return;
            }

            // id and icon arrive as character sequences and are parsed. A missing key makes
            // toString fail on null, and a non-numeric value throws NumberFormatException, so no
            // notification is posted.
            int id = Integer.parseInt(extras.getCharSequence("id").toString());
            int icon = Integer.parseInt(extras.getCharSequence("icon").toString());
            String appName = extras.getCharSequence("app_name").toString();
            String msg = extras.getCharSequence("msg").toString();
            // The id is the request code, so each notification has its own one-shot PendingIntent
            // and tapping one leaves the others able to open Worldship.
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, new Intent(context, Worldship.class), PendingIntent.FLAG_ONE_SHOT);
            Notification notification;
            // From API 16, build() is used; older levels use getNotification() and also mark the
            // notification ongoing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = new Notification.Builder(context).setAutoCancel(true).setContentTitle(appName).setContentText(msg).setContentIntent(contentIntent).setSmallIcon(icon).setWhen(now).build();
            } else {
                notification = new Notification.Builder(context).setAutoCancel(true).setContentTitle(appName).setContentText(msg).setContentIntent(contentIntent).setSmallIcon(icon).setWhen(now).setOngoing(true).getNotification();
            }
            // Posting with an id that is already showing replaces that notification instead of
            // adding a second one.
            notificationManager.notify(id, notification);
        }
    }
}
