/*
 * Robolectric tests of Worldship, the engine activity, and of the static helpers that the Lua
 * scripts call on it. These cover device and app data, web views over the game, external pages,
 * video playback, delayed notifications and the resume callback. Each test starts from
 * Start.launch, so Worldship is already set up with its permissions granted. Helpers that post
 * work to the main thread are followed by idling the main looper before assertions, and calls into
 * Lua are observed as log lines under the bridge tag.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wzjd.bzgame.kw.R;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class WorldshipTest {
    private ActivityController<Worldship> controller;
    private Worldship worldship;

    @Before
    public void launch() throws Exception {
        controller = Start.launch();
        worldship = controller.get();
    }

    /**
     * Idles the main looper first because calls to Lua are posted there, then counts lines equal
     * to the whole message. SDKHelperTest uses it too.
     */
    static long luaCalls(String message) {
        ShadowLooper.idleMainLooper();
        return ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).stream().filter(l -> l.msg.equals(message)).count();
    }

    @Test
    public void onCreateShowsEngineViewHoldsWakeLockAddsOverlayAndStartsSdkAfterDelay() {
        NotificationManager nm = (NotificationManager) worldship.getSystemService(Context.NOTIFICATION_SERVICE);
        // onCreate must clear a notification posted before it runs. READ_PHONE_STATE is denied so
        // that the delayed request below has something to ask for.
        nm.notify(7, new Notification());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        // A second Worldship that is only created. Its content holds the GL view and then the web
        // layout, it holds a wake lock, and no permission has been requested yet.
        worldship = Robolectric.buildActivity(Worldship.class).create().get();
        ViewGroup content = worldship.findViewById(android.R.id.content);
        assertSame(worldship.mGLSurfaceView, content.getChildAt(0));
        assertSame(Worldship.m_webLayout, content.getChildAt(1));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, shadowOf(nm).size());
        assertEquals("Worldship", Worldship.app_name);
        assertNull(shadowOf(worldship).getLastRequestedPermission());

        // Ten milliseconds later, the delayed SDK start asks for READ_PHONE_STATE first.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(worldship).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void helpersGiveAppNameDeviceModelUuidsVersionPackageAndScale() {
        assertEquals("Worldship", Worldship.getApplicationName());
        assertEquals(Build.MODEL, Worldship.getDeviceName());
        String uuid = Worldship.getUUID();
        // The value is a UUID string in canonical form, since it survives a round trip through
        // UUID.fromString. A second call gives a different value.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, Worldship.getUUID());
        assertEquals(1, Worldship.getVersionCodeNum());
        assertEquals("com.wzjd.bzgame.kw", Worldship.getWSPackageName());
        int width = worldship.getResources().getDisplayMetrics().widthPixels;
        // m_scaleX is the screen width divided by 1136, so a 1136-pixel-wide screen gives 1.0 and
        // a 568-pixel one gives 0.5.
        assertEquals(width / 1136.0f, Worldship.m_scaleX, 0.001f);
    }

    @Test
    public void userDeviceIdIsThePhoneIdWhenAllowedElseTheWifiMac() {
        TelephonyManager tm = (TelephonyManager) worldship.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone id is URL-encoded: "86 01/2" becomes "86+01%2F2", with the space turned into a
        // plus and the slash into %2F.
        shadowOf(tm).setDeviceId("86 01/2");
        assertEquals("86+01%2F2", Worldship.getUserDeviceId());
        // An empty id falls back to the Wi-Fi MAC 02:00:00:00:00:00, encoded the same way. A
        // denied READ_PHONE_STATE does the same even when an id is set.
        shadowOf(tm).setDeviceId("");
        assertEquals("02%3A00%3A00%3A00%3A00%3A00", Worldship.getUserDeviceId());
        shadowOf(tm).setDeviceId("8601");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("02%3A00%3A00%3A00%3A00%3A00", Worldship.getUserDeviceId());
    }

    @Test
    public void helpViewLoadsInPlaceDropsTelLinksAndRemoveWebViewClearsIt() {
        // The help view is a WebView inside the web layout, sized 870 by 472 times the scales, so
        // m_scaleX 0.5 gives a width of 435. A loading dialog shows until the page finishes.
        Worldship.openHelpView("https://example.org/help");
        ShadowLooper.idleMainLooper();
        WebView web = Worldship.m_webView;
        assertSame(web, ((ViewGroup) Worldship.m_webLayout.getChildAt(0)).getChildAt(0));
        assertEquals((int) (Worldship.m_scaleX * 870), Worldship.m_lytp.width);
        assertEquals((int) (Worldship.m_scaleY * 472), Worldship.m_lytp.height);
        assertEquals("https://example.org/help", shadowOf(web).getLastLoadedUrl());
        assertTrue(Worldship.m_dialog.isShowing());

        // The client returns true for both kinds of link. An ordinary link loads in the same view,
        // while a tel: link loads nothing and starts no activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/a"));
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(worldship).getNextStartedActivity());
        // The page finishing hides the loading dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.org/a");
        assertFalse(Worldship.m_dialog.isShowing());

        // Removing the view empties the layout, drops the dialog and gives focus back to the GL
        // view.
        Worldship.removeWebView();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Worldship.m_webLayout.getChildCount());
        assertNull(Worldship.m_dialog);
        assertTrue(worldship.mGLSurfaceView.hasFocus());
    }

    @Test
    public void webviewIsNarrowerAndRaised() {
        // openWebview uses a width of 712 times m_scaleX and a top margin of -5 times m_scaleY,
        // and the negative margin raises the view.
        Worldship.openWebview("https://example.org/news");
        ShadowLooper.idleMainLooper();
        assertEquals((int) (Worldship.m_scaleX * 712), Worldship.m_lytp.width);
        assertEquals((int) (Worldship.m_scaleY * -5), Worldship.m_lytp.topMargin);
        assertEquals("https://example.org/news", shadowOf(Worldship.m_webView).getLastLoadedUrl());
        assertTrue(Worldship.m_dialog.isShowing());
    }

    @Test
    public void turnToPageOpensTheUrlOutside() {
        // turnToPage leaves the game: it starts an ACTION_VIEW intent for the URL instead of
        // loading it in a web view.
        Worldship.turnToPage("https://example.org/");
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(worldship).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/"), intent.getData());
    }

    @Test
    public void videoReturnSendsMovieCallBackOncePerPlayback() {
        // playVideo4Android starts VideoActivity for request code 1, passing the file in the url
        // extra.
        Worldship.playVideo4Android("/sdcard/intro.mp4", "1");
        ShadowActivity.IntentForResult started = shadowOf(worldship).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("/sdcard/intro.mp4", started.intent.getStringExtra("url"));

        // The result arrives while Worldship is stopped. movieCallBack reaches Lua once on the
        // following resume, and a later pause and resume don't send it again.
        controller.pause().stop();
        shadowOf(worldship).receiveResult(started.intent, 0, null);
        controller.restart().start().resume();
        assertEquals(1, luaCalls("lua global movieCallBack: 1"));
        controller.pause().resume();
        assertEquals(1, luaCalls("lua global movieCallBack: 1"));
    }

    @Test
    public void sendSetsAlarmsByIdKindAndCancelRemovesTheNotification() {
        AlarmManager am = (AlarmManager) worldship.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        // 23:00:00.000 today, taken from Robolectric's clock, is the base for the hour and minute
        // cases.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(ShadowSystem.currentTimeMillis());
        at.set(Calendar.HOUR_OF_DAY, 23);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);

        Worldship.send("gone", 1001, 60, 0, 0);
        // getNextScheduledAlarm removes the alarm it returns, so each check sees only the alarm of
        // the send just before it. Id 1001 with hour and minute 0 sets no alarm. Id 1002 triggers
        // at 23:00 from the hour alone, and 2001 at 23:30. Id 42 triggers at now plus 60 seconds,
        // with hour and minute unused.
        assertNull(alarms.getNextScheduledAlarm());
        Worldship.send("hour", 1002, 60, 23, 30);
        assertEquals(at.getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
        Worldship.send("minute", 2001, 60, 23, 30);
        assertEquals(at.getTimeInMillis() + 30 * 60000, alarms.getNextScheduledAlarm().getTriggerAtMs());
        long now = ShadowSystem.currentTimeMillis();
        Worldship.send("later", 42, 60, 23, 30);
        // Peeking leaves the alarm in place so it can be fired below. Its intent carries the
        // message, the id and the icon resource, the last two as strings.
        ShadowAlarmManager.ScheduledAlarm later = alarms.peekNextScheduledAlarm();
        assertEquals(now + 60000, later.getTriggerAtMs());
        Intent sent = shadowOf(later.operation).getSavedIntent();
        assertEquals("TUISONG_BT", sent.getAction());
        assertEquals("later", sent.getStringExtra("msg"));
        assertEquals("42", sent.getStringExtra("id"));
        assertEquals("Worldship", sent.getStringExtra("app_name"));
        assertEquals("com.wzjd.bzgame.kw", sent.getStringExtra("package_name"));
        assertEquals(String.valueOf(R.drawable.icon), sent.getStringExtra("icon"));

        // Firing the alarm posts one notification, and cancel with the same id removes it.
        alarms.fireAlarm(later);
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) worldship.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Worldship.cancel(42);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void gameOnResumeGoesOutOnEachResumeOnlyAfterSetLuaInit() {
        // Resumes before setLuaInit send nothing. After it, each resume sends gameOnResume once,
        // so two resumes give two.
        controller.pause().resume();
        assertEquals(0, luaCalls("lua global gameOnResume: 1"));
        Worldship.setLuaInit();
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(2, luaCalls("lua global gameOnResume: 1"));
    }
}
