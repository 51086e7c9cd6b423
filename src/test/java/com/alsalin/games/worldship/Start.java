/*
 * Starts the app as Android does, under Robolectric (the Android host here): the application,
 * then the launcher activity; when the splash ends, Worldship is set up and the user grants its
 * permission request. Then it plays the Lua bridge: each line on standard input is a call the
 * scripts make on a class of this package, like "Worldship.getDeviceName" or
 * "SDKHelper.pay {...}", with the method's arguments split at spaces (the last takes the rest).
 * "back" presses the back key and "sure" the positive button of the dialog that shows. Not named
 * like a test, so surefire leaves it out: mvn -q test-compile exec:java runs it.
 */
package com.alsalin.games.worldship;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Launches the app from its launcher activity and returns the Worldship that the splash
     * started, set up, its SDK init run and its permission request granted.
     */
    public static ActivityController<Worldship> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ActivityController<Worldship> worldship =
                Robolectric.buildActivity(Worldship.class, shadowOf(splash).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        shadowOf(app).grantPermissions(shadowOf(worldship.get()).getLastRequestedPermission().requestedPermissions);
        answerPermissions(worldship.get(), PackageManager.PERMISSION_GRANTED);
        shadowOf(worldship.get()).getNextStartedActivity(); // the permission dialog, answered above
        return worldship;
    }

    /**
     * Answers the activity's last permission request as the system does once the user has chosen,
     * with the same result for each permission.
     */
    public static void answerPermissions(Activity activity, int result) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                String.class, int.class, int.class, Intent.class, String.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity, "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results), "");
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Worldship worldship = launch().get();
        AlertDialog shown = report(worldship, null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.equals("back")) {
                    worldship.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } else if (line.equals("sure")) {
                    shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                } else {
                    System.out.println("< " + call(line, worldship));
                }
            } catch (Exception e) {
                System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
            }
            shown = report(worldship, shown);
        }
    }

    /**
     * Lets the main thread run what was posted, then prints the activities the app started, the
     * alarms it set, a dialog that shows, and whether Worldship is finishing.
     */
    private static AlertDialog report(Worldship worldship, AlertDialog shown) {
        ShadowLooper.idleMainLooper();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("started activity: " + started + " " + started.getExtras());
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) worldship.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.getNextScheduledAlarm()) != null; ) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            System.out.println("alarm at " + new Date(alarm.getTriggerAtMs()) + ": " + sent + " " + sent.getExtras());
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != shown && ShadowAlertDialog.getLatestAlertDialog() != null) {
            shown = ShadowAlertDialog.getLatestAlertDialog();
            ShadowAlertDialog dialog = shadowOf(shown);
            System.out.println("dialog: " + dialog.getTitle() + " / " + dialog.getMessage());
        }
        if (worldship.isFinishing()) {
            System.out.println("Worldship is finishing");
        }
        return shown;
    }

    /** Calls the public static method, or reads the public static field, that the line names. */
    private static Object call(String line, Worldship worldship) throws Exception {
        String[] words = line.split("\\s+", 2);
        int dot = words[0].lastIndexOf('.');
        Class<?> type = Class.forName(Start.class.getPackage().getName() + "." + words[0].substring(0, dot));
        String name = words[0].substring(dot + 1);
        for (Method method : type.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            String[] given = words.length < 2 ? new String[0] : words[1].split("\\s+", parameters.length);
            Object[] arguments = new Object[parameters.length];
            for (int i = 0, word = 0; i < parameters.length; i++) {
                arguments[i] = parameters[i] == Context.class ? worldship
                        : parameters[i] == int.class ? Integer.parseInt(given[word++]) : given[word++];
            }
            return method.invoke(null, arguments);
        }
        return type.getField(name).get(null);
    }
}
