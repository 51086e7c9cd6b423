/*
 * Robolectric tests of SDKHelper, which forwards Worldship's lifecycle, permission checks, login,
 * logout, payment and role data to the SDK and sends results back to Lua. SDK calls are counted
 * from log lines under QuickSDK.TAG. Results sent to Lua are counted through
 * WorldshipTest.luaCalls, which matches lines such as "lua function 3: 0", where 3 is the
 * registered handle and 0 the argument. SDKHelper and Payment keep their state in statics, so each
 * test relaunches the app, registers handles 1, 2 and 3, and resets Payment.paid afterwards.
 */
package com.alsalin.games.worldship;

import static com.alsalin.games.worldship.WorldshipTest.luaCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;
import com.wzjd.bzgame.kw.R;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKHelperTest {
    /**
     * An order with each key that pay reads. With itemcount 2 and itemscale 6, the SDK logs "x2
     * amount 6.0".
     */
    private static final String ORDER = "{\"serverid\":\"1\",\"servername\":\"s1\",\"rolename\":\"cap\",\"roleid\":\"r9\","
            + "\"rolelevel\":\"12\",\"rolevip\":\"3\",\"balance\":\"100\",\"guildname\":\"g\",\"orderid\":\"o-77\","
            + "\"itemname\":\"gold\",\"itemcount\":\"2\",\"itemscale\":\"6\",\"itemid\":\"i1\"}";
    /**
     * Role data with each key that sendRoleInfo reads. The empty friendlist still counts as
     * present, and actiontype create_role marks a new role.
     */
    private static final String ROLE = "{\"serverid\":\"1\",\"servername\":\"s1\",\"rolename\":\"cap\",\"roleid\":\"r9\","
            + "\"rolelevel\":\"12\",\"rolevip\":\"3\",\"balance\":\"100\",\"guildname\":\"g\",\"createtime\":\"170\","
            + "\"guildid\":\"5\",\"gender\":\"m\",\"power\":\"900\",\"guildroleid\":\"1\",\"guildrolename\":\"member\","
            + "\"professionid\":\"2\",\"profession\":\"gunner\",\"friendlist\":\"\",\"actiontype\":\"create_role\"}";

    private ActivityController<Worldship> controller;
    private Worldship worldship;

    /** SDKHelper keeps its state in statics, which outlive a test in Robolectric's sandbox. */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void launch() throws Exception {
        controller = Start.launch();
        worldship = controller.get();
        // Handle 1 receives login results; handle 2 receives logout, account-switch and exit
        // results; handle 3 receives payment results, as the assertions below expect.
        SDKHelper.registerHandlerFunc(1, 2, 3);
    }

    @After
    public void unpaid() throws Exception {
        // Without this reset, a paid state set by one test would make the next test's pay report
        // success.
        setStatic(Payment.class, "paid", false);
    }

    /**
     * Matches by prefix, so "pay" also counts "pay order ..." lines and "role" counts every role
     * line.
     */
    private static long sdkCalls(String message) {
        return ShadowLog.getLogsForTag(QuickSDK.TAG).stream().filter(l -> l.msg.startsWith(message)).count();
    }

    @Test
    public void lifecycleReachesTheSdkAndTheWakeLockFollowsPauseAndResume() {
        // Launch resumed Worldship once, so exactly one onResume has reached the SDK at this
        // point.
        assertEquals(1, sdkCalls("onResume"));
        controller.pause();
        // The wake lock is released on pause and held again after the activity resumes.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.stop().restart().start().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.newIntent(new Intent());
        Intent other = new Intent(Intent.ACTION_VIEW);
        // A result for request code 5 with result code 0 drives onActivityResult, which the loop
        // below expects to be forwarded.
        worldship.startActivityForResult(other, 5);
        shadowOf(worldship).receiveResult(other, 0, null);
        controller.pause().stop().destroy();
        for (String call : new String[] {"onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop",
                "onNewIntent", "onActivityResult", "onDestroy"}) {
            assertTrue(call, sdkCalls(call) > 0);
        }
    }

    @Test
    public void aResumeBeforeThePermissionCheckIsNotPassedOn() throws Exception {
        // With the permission check not yet passed, a freshly resumed activity must not forward
        // onResume. Clearing the log first drops the lines from launch so they don't count.
        setStatic(SDKHelper.class, "isPermiCheck", false);
        ShadowLog.clear();
        Robolectric.buildActivity(Worldship.class).create().start().resume();
        assertEquals(0, sdkCalls("onResume"));
    }

    @Test
    public void permissionsAreAskedOnlyWhenMissingAndAskedAgainWhenDeniedNotWhenCancelled() throws Exception {
        // Launch already answered the first request with each permission granted. A further check
        // therefore asks for nothing new but runs init a second time.
        ShadowActivity.PermissionsRequest launched = shadowOf(worldship).getLastRequestedPermission();
        SDKHelper.getInstance().checkPermAndInit();
        assertSame(launched, shadowOf(worldship).getLastRequestedPermission());
        assertEquals(2, sdkCalls("init"));

        // Denying one permission makes the next check request again, with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SDKHelper.getInstance().checkPermAndInit();
        ShadowActivity.PermissionsRequest asked = shadowOf(worldship).getLastRequestedPermission();
        assertNotSame(launched, asked);
        assertEquals(1, asked.requestCode);
        SDKHelper.getInstance().checkPermAndInit(); // while one is open, Android cancels a new request at once
        assertNull(ShadowToast.getTextOfLatestToast());
        // A denial shows the init error toast and asks once more, while init stays at two calls.
        Start.answerPermissions(worldship, PackageManager.PERMISSION_DENIED);
        assertEquals(worldship.getString(R.string.sdk_init_error), ShadowToast.getTextOfLatestToast());
        assertNotSame(asked, shadowOf(worldship).getLastRequestedPermission());
        assertEquals(2, sdkCalls("init"));
    }

    @Test
    public void theBackKeyAsksAndSureExitsTheSdkAndFinishes() {
        // The back key opens the SDK exit dialog built from the sdk_exit strings, and its positive
        // button finishes Worldship.
        worldship.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(worldship.getString(R.string.sdk_exit_title), shadowOf(dialog).getTitle());
        assertEquals(worldship.getString(R.string.sdk_exit_msg), shadowOf(dialog).getMessage());
        assertEquals(worldship.getString(R.string.sdk_exit_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertFalse(worldship.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(worldship.isFinishing());

        // A failed SDK exit sends an empty argument to handle 2. luaCalls matches the whole line,
        // so "lua function 2: " means nothing follows the colon.
        QuickSDK.getInstance().getExitNotifier().onFailed("no", "");
        assertEquals(1, luaCalls("lua function 2: "));
    }

    @Test
    public void nothingBeforeInitSdk() throws Exception {
        // With no main activity set, as before initSdk, login, logout and exit must reach no SDK
        // call and show no dialog.
        setStatic(SDKHelper.class, "mMainAct", null);
        SDKHelper.login();
        SDKHelper.logout();
        SDKHelper.onSDKExit();
        ShadowLooper.idleMainLooper();
        assertEquals(0, sdkCalls("login") + sdkCalls("logout"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginSendsTheAccountAndCancelOrFailureSendsEmpty() throws Exception {
        SDKHelper.login();
        ShadowLooper.idleMainLooper();
        // The first line under the bridge tag holds handle 1 followed by the account as JSON.
        String sent = ShadowLog.getLogsForTag(org.cocos2dx.lib.Cocos2dxLuaJavaBridge.TAG).get(0).msg;
        assertTrue(sent, sent.startsWith("lua function 1: {"));
        JSONObject account = new JSONObject(sent.substring("lua function 1: ".length()));
        for (String key : new String[] {"uid", "username", "token"}) {
            assertFalse(key, account.getString(key).isEmpty());
        }
        assertEquals("0", account.getString("channel"));
        assertEquals("YOUR_PRODUCT_CODE", account.getString("productcode"));

        // Cancel and failure each send an empty argument. The success line above carries JSON, so
        // the exact match does not count it, and the total is two.
        QuickSDK.getInstance().getLoginNotifier().onCancel();
        QuickSDK.getInstance().getLoginNotifier().onFailed("no", "");
        assertEquals(2, luaCalls("lua function 1: "));
    }

    @Test
    public void logoutAndAccountSwitchGoToTheLogoutHandle() {
        // A successful logout sends "1" to handle 2 and a failed one sends an empty argument. An
        // account switch reports to the same handle: "1" on success and empty on cancel or
        // failure. The counts therefore run 1, 1, 2 and 3.
        SDKHelper.logout();
        assertEquals(1, luaCalls("lua function 2: 1"));
        QuickSDK.getInstance().getLogoutNotifier().onFailed("no", "");
        assertEquals(1, luaCalls("lua function 2: "));

        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo());
        assertEquals(2, luaCalls("lua function 2: 1"));
        QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
        QuickSDK.getInstance().getSwitchAccountNotifier().onFailed("no", "");
        assertEquals(3, luaCalls("lua function 2: "));
    }

    @Test
    public void resultsReachLuaOnlyThroughARegisteredHandle() {
        // With handle 0 registered, the SDK calls still happen, with login logged as "login
        // guest", yet nothing is logged under the bridge tag.
        SDKHelper.registerHandlerFunc(0, 0, 0);
        SDKHelper.login();
        SDKHelper.logout();
        ShadowLooper.idleMainLooper();
        assertEquals(1, sdkCalls("login guest"));
        assertEquals(1, sdkCalls("logout"));
        assertTrue(ShadowLog.getLogsForTag(org.cocos2dx.lib.Cocos2dxLuaJavaBridge.TAG).isEmpty());
    }

    @Test
    public void payReadsTheOrderAndSendsZeroOnlyWhenPaid() throws Exception {
        // Without Payment.paid, pay logs the order to the SDK and sends an empty argument to
        // handle 3. With it set, the result is "0". A cancel for the order then sends another
        // empty argument, making two.
        SDKHelper.pay(ORDER);
        assertEquals(1, luaCalls("lua function 3: "));
        assertEquals(1, sdkCalls("pay order o-77 gold x2 amount 6.0 role r9"));

        setStatic(Payment.class, "paid", true);
        SDKHelper.pay(ORDER);
        assertEquals(1, luaCalls("lua function 3: 0"));
        QuickSDK.getInstance().getPayNotifier().onCancel("o-77");
        assertEquals(2, luaCalls("lua function 3: "));
    }

    @Test
    public void payStartsNoPaymentForAMissingKeyOrANonNumericCount() throws Exception {
        // A count that is not an integer and an order lacking itemid each stop pay before the SDK,
        // so no "pay" line appears.
        SDKHelper.pay(new JSONObject(ORDER).put("itemcount", "two").toString());
        JSONObject missing = new JSONObject(ORDER);
        missing.remove("itemid");
        SDKHelper.pay(missing.toString());
        ShadowLooper.idleMainLooper();
        assertEquals(0, sdkCalls("pay"));
    }

    @Test
    public void sendRoleInfoFlagsOnlyCreateRoleAsNewAndDropsAMissingKey() throws Exception {
        // The create_role action logs new true, and enter_server logs new false.
        SDKHelper.sendRoleInfo(ROLE);
        assertEquals(1, sdkCalls("role server 1 id r9 name cap level 12 new true"));
        SDKHelper.sendRoleInfo(new JSONObject(ROLE).put("actiontype", "enter_server").toString());
        assertEquals(1, sdkCalls("role server 1 id r9 name cap level 12 new false"));
        // Removing friendlist stops the call, so the role lines stay at two.
        JSONObject missing = new JSONObject(ROLE);
        missing.remove("friendlist");
        SDKHelper.sendRoleInfo(missing.toString());
        assertEquals(2, sdkCalls("role"));
    }

    @Test
    public void haveSdkExitIsZeroWithoutAnSdkDialog() {
        // With no exit dialog of the SDK's own, haveSDKExit returns 0.
        assertEquals(0, SDKHelper.haveSDKExit());
    }

    @Test
    public void checkSystemAlertAsksForTheOverlayPermissionOnlyWithoutIt() {
        // getDeviceName runs the overlay permission check, so the test uses it to reach that
        // check. With overlays allowed, no dialog shows.
        ShadowSettings.setCanDrawOverlays(true);
        Worldship.getDeviceName();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Without the permission, a dialog with system_alert_tip shows, and its positive button
        // opens the overlay settings for this package.
        ShadowSettings.setCanDrawOverlays(false);
        Worldship.getDeviceName();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(worldship.getString(R.string.system_alert_tip), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(worldship).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:com.wzjd.bzgame.kw"), settings.getData());
    }
}
