/*
 * Bridges the Cocos2d-x Lua game to the QuickSDK platform library, covering login, logout, account
 * switch, payment, role reporting, exit and activity lifecycle forwarding. initSDK must run first:
 * it stores the activity in shared static state and, after a short delay, checks permissions. Only
 * then does initQkNotifiers register the result listeners and initialise the SDK. Lua supplies
 * callback handles through registerHandlerFunc, and listener results return to those handles on
 * the GL thread through callLua. Calls that open SDK UI are posted to the UI thread of
 * Worldship.instance, which must already exist.
 */
package com.alsalin.games.worldship;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.wzjd.bzgame.kw.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper
{
    /**
     * Set by initSDK and passed to every SDK call. login, logout and onSDKExit do nothing while it
     * is null.
     */
    private static Cocos2dxActivity mMainAct = null;

    /**
     * Passed to Sdk.init and also copied into the login result JSON as "productcode".
     */
    private static String mProductCode = "YOUR_PRODUCT_CODE";

    /**
     * Passed with the product code to Sdk.init at the end of initQkNotifiers.
     */
    private static String mProductKey = "YOUR_PRODUCT_KEY";

    /**
     * Lua function handles stored by registerHandlerFunc. The value 0 means none is registered,
     * and callLua drops results for any handle not above zero.
     */
    private static int mLoginResultFunc = 0;

    private static int mLogoutResultFunc = 0;

    private static int mPayResultFunc = 0;

    /**
     * Set by the init listener: true once init succeeds, false when it fails. Checked by login,
     * logout and onSDKExit, which return without action when it is false.
     */
    private static boolean isInitSuc = false;

    /**
     * Set when the delayed permission check begins. Until then, onResume is not forwarded to the
     * SDK.
     */
    private static boolean isPermiCheck = false;

    /**
     * Created on the first getInstance call; the delayed runnable in initSDK reaches the instance
     * methods through it.
     */
    private static SDKHelper mSDKHelp = null;

    public static final String TAG = "SDKHelper_BT";

    /**
     * Lua functions must run on the GL thread, so the call is queued there with runOnGLThread. A
     * handle of zero or less means no listener: with loginFunc registered as 0, a login cancel
     * produces no Lua call at all.
     */
    private static void callLua(final int handler , final String value )
    {
        if( handler > 0) {
            Worldship.instance.runOnGLThread( new Runnable()
            {
                @Override public void run()
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString( handler , value );
                }

            } );
        }

    }

    public static SDKHelper getInstance()
    {
        if ( mSDKHelp == null )
        {
            mSDKHelp = new SDKHelper();
        }
        return mSDKHelp;
    }

    /**
     * Returns 1 when the SDK supplies its own exit dialog and 0 otherwise, as an int the Lua
     * bridge can read.
     */
    public static int haveSDKExit()
    {
        return QuickSDK.getInstance().isShowExitDialog() ? 1 : 0;
    }

    /**
     * Starts the SDK login UI on the UI thread. The result arrives later through the login
     * listener set in initQkNotifiers, not as a return value.
     */
    public static void login()
    {
        if ( ( mMainAct == null ) || ( !isInitSuc ) )
        {
            return;
        }
        Worldship.instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                User.getInstance().login( mMainAct );
            }
        });
    }

    /**
     * The outcome reaches the logout handle through the logout listener: "1" on success, "" on
     * failure.
     */
    public static void logout()
    {
        if ( ( mMainAct == null ) || ( !isInitSuc ) )
        {
            return;
        }
        Worldship.instance.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                User.getInstance().logout( mMainAct );
            }
        } );
    }

    /**
     * When the SDK has its own exit dialog it is called directly. Otherwise a local confirmation
     * dialog is shown, and only its positive button calls the SDK exit. The exit listener then
     * finishes the activity on success.
     */
    public static void onSDKExit()
    {
        Log.d( TAG , "onSDKExit" );

        if ( ( mMainAct == null ) || ( !isInitSuc ) )
        {
            return;
        }
        Worldship.instance.runOnUiThread( new Runnable()
            {
                @Override public void run()
                {
                    if ( QuickSDK.getInstance().isShowExitDialog() )
                    {
                        Sdk.getInstance().exit( mMainAct );
                    }
                    else {
                        new AlertDialog.Builder(mMainAct)
                                .setTitle(R.string.sdk_exit_title)
                                .setMessage(R.string.sdk_exit_msg)
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                                    @Override public void onClick( DialogInterface dialog , int which )
                                    {
                                        Sdk.getInstance().exit( mMainAct );
                                    }
                                })
                                .setNegativeButton(R.string.sdk_exit_cancel, null)
                                .show();
                    }
                }
            });
    }

    /**
     * Parses the JSON from Lua on the UI thread into role and order objects, then starts payment.
     * The outcome reaches the pay handle later through the pay listener.
     */
    public static void pay( final String dealDataInfo )
    {
        Log.d( TAG , "SDK HELP pay info:" + dealDataInfo );
        Worldship.instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // Any missing key, or a non-numeric itemcount or itemscale, throws. The exception
                // is logged, no payment starts and the pay handle gets "" as for a failed payment.
                // For example, "itemcount":"2" and "itemscale":"6" give a count of 2 and an amount
                // of 6.0.
                try {
                    JSONObject info = new JSONObject( dealDataInfo );
                    GameRoleInfo gameRoleInfo = new GameRoleInfo();
                    gameRoleInfo.setServerID(info.getString("serverid"));
                    gameRoleInfo.setServerName(info.getString("servername"));
                    gameRoleInfo.setGameRoleName(info.getString("rolename"));
                    gameRoleInfo.setGameRoleID(info.getString("roleid"));
                    gameRoleInfo.setGameUserLevel(info.getString("rolelevel"));
                    gameRoleInfo.setVipLevel(info.getString("rolevip"));
                    gameRoleInfo.setGameBalance(info.getString("balance"));
                    gameRoleInfo.setPartyName(info.getString("guildname"));
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setCpOrderID(info.getString("orderid"));
                    orderInfo.setGoodsName(info.getString("itemname"));
                    orderInfo.setCount(Integer.parseInt(info.getString("itemcount")));
                    orderInfo.setAmount(Double.parseDouble(info.getString("itemscale")));
                    orderInfo.setGoodsID(info.getString("itemid"));
                    orderInfo.setExtrasParams("");

                    Payment.getInstance().pay(mMainAct, orderInfo, gameRoleInfo);
                }
                catch ( Exception e ) {
                    Log.d( TAG , "SDK HELP pay info error:" + e.toString() );
                    callLua( mPayResultFunc , "" );
                }
            }
        } );
    }

    /**
     * Each call overwrites all three handles. Results only reach Lua through handles that are
     * stored before the matching listener fires.
     */
    public static void registerHandlerFunc( int loginFunc , int logoutFunc , int payFunc )
    {
        mLoginResultFunc = loginFunc;
        mLogoutResultFunc = logoutFunc;
        mPayResultFunc = payFunc;
        Log.d( TAG , "on register handler function" );
    }

    /**
     * Unlike pay, this runs on the calling thread. Every listed key must be present, or the whole
     * report is dropped with only a log line.
     */
    public static void sendRoleInfo( final String jsonInfo )
    {
        Log.d( TAG , "SDK HELP send game info:" + jsonInfo );
        try {
            JSONObject info = new JSONObject( jsonInfo );
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            gameRoleInfo.setServerID(info.getString("serverid"));
            gameRoleInfo.setServerName(info.getString("servername"));
            gameRoleInfo.setGameRoleName(info.getString("rolename"));
            gameRoleInfo.setGameRoleID(info.getString("roleid"));
            gameRoleInfo.setGameUserLevel(info.getString("rolelevel"));
            gameRoleInfo.setVipLevel(info.getString("rolevip"));
            gameRoleInfo.setGameBalance(info.getString("balance"));
            gameRoleInfo.setGameUserLevel(info.getString("rolelevel"));
            gameRoleInfo.setPartyName(info.getString("guildname"));
            gameRoleInfo.setRoleCreateTime(info.getString("createtime"));
            gameRoleInfo.setPartyId(info.getString("guildid"));
            gameRoleInfo.setGameRoleGender(info.getString("gender"));
            gameRoleInfo.setGameRolePower(info.getString("power"));
            gameRoleInfo.setPartyRoleId(info.getString("guildroleid"));
            gameRoleInfo.setPartyRoleName(info.getString("guildrolename"));
            gameRoleInfo.setProfessionId(info.getString("professionid"));
            gameRoleInfo.setProfession(info.getString("profession"));
            gameRoleInfo.setFriendlist(info.getString("friendlist"));
            // The flag is true only when actiontype is exactly "create_role"; any other value
            // passes false to setGameRoleInfo.
            boolean isCreateRole = true;
            if ( !info.getString("actiontype").equals( "create_role" ) )
            {
                isCreateRole = false;
            }
            Log.d( TAG , "send role info type:" + isCreateRole );
            User.getInstance().setGameRoleInfo(mMainAct, gameRoleInfo, isCreateRole );
        }
        catch ( Exception e ) {
            Log.d( TAG , "send role info error:" + e.toString() );
        }
    }

    /**
     * Landscape mode is set before anything else. From API 23, if either phone-state or
     * external-storage permission is missing, both are requested with request code 1 and
     * initQkNotifiers is not called here. On older levels, or when both permissions are granted,
     * initialisation runs at once.
     */
    public void checkPermAndInit()
    {
        Log.d( TAG , "checkPermAndInit start" );
        QuickSDK.getInstance().setIsLandScape(true);
        if ( isNeedPermission() )
        {
            try
            {
                if ( ContextCompat.checkSelfPermission( mMainAct , "android.permission.READ_PHONE_STATE")
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission( mMainAct , "android.permission.WRITE_EXTERNAL_STORAGE")
                                != PackageManager.PERMISSION_GRANTED )
                {

                    Log.d( TAG , "check permissions begin" );
                    ActivityCompat.requestPermissions( mMainAct , new String[]{"android.permission.READ_PHONE_STATE"
                            ,"android.permission.WRITE_EXTERNAL_STORAGE"} ,1 ) ;
                }
                else
                {
                    Log.d( TAG , "check permissions is true" );
                    initQkNotifiers();
                }
            }
            catch( Exception e )
            {
                // If the permission check itself throws, the same request is still made.
                ActivityCompat.requestPermissions( mMainAct , new String[]{"android.permission.READ_PHONE_STATE"
                        ,"android.permission.WRITE_EXTERNAL_STORAGE"} ,1 ) ;
            }
        }
        else
        {
            Log.d( TAG , "check permissions not need" );
            initQkNotifiers();
        }
    }

    /**
     * From API 23, when the app may not draw over other apps, a dialog asks for it, and its
     * positive button opens the overlay permission settings for this package.
     */
    public void checkSystemAlert()
    {
        if ( isNeedPermission() && !Settings.canDrawOverlays( mMainAct ) )
        {
            new AlertDialog.Builder(mMainAct)
                    .setMessage(R.string.system_alert_tip)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                        @Override public void onClick( DialogInterface dialog , int which )
                        {
                            mMainAct.startActivity( new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION ,
                                    Uri.parse( "package:" + mMainAct.getPackageName() ) ) );
                        }
                    })
                    .show();
        }
    }

    /**
     * The listeners must be set before Sdk.init at the end, so every result of init and of later
     * login, logout and payment calls has a receiver. Login failure or cancel sends "" to Lua.
     * Account-switch results go to the logout handle, so Lua treats a switch like a logout.
     */
    public void initQkNotifiers()
    {
        Log.d( TAG , "initQkNotifiers start code" );
        QuickSDK.getInstance().setInitNotifier( new InitNotifier()
        {
            @Override public void onFailed( String message , String exception )
            {
                Log.d( TAG , "初始化失败:" + message );
                isInitSuc = false;
            }

            @Override public void onSuccess()
            {
                Log.d( TAG , "初始化成功" );
                isInitSuc = true;
            }
        } );

        QuickSDK.getInstance().setLoginNotifier( new LoginNotifier()
        {
            @Override public void onCancel()
            {
                Log.d( TAG , "取消登陆" );
                callLua( mLoginResultFunc , "" );
            }

            @Override public void onFailed( String message , String exception )
            {
                Log.d( TAG , "登陆失败:" + message );
                callLua( mLoginResultFunc , "" );
            }

            // On success, a JSON object with uid, username, token, channel as a string, and
            // productcode is sent to the login handle. A null userInfo sends nothing, and a
            // JSONException is only printed, which also leaves Lua without a result.
            @Override public void onSuccess( UserInfo userInfo )
            {
                if ( userInfo != null )
                {
                    Log.d( TAG ,
                           "登陆成功\n\r" + "UserID:  " + userInfo.getUID() + "\n\rUserName:  " + userInfo.getUserName() );
                    try
                    {
                        int channel = Extend.getInstance().getChannelType();
                        JSONObject uInfo = new JSONObject();
                        uInfo.put( "uid" , userInfo.getUID() );
                        uInfo.put( "username" , userInfo.getUserName() );
                        uInfo.put( "token" , userInfo.getToken() );
                        uInfo.put( "channel" , String.valueOf(channel) );
                        uInfo.put( "productcode" , mProductCode );
                        Log.d( TAG , "登陆成功 channel:" + channel );
                        //  登录成功后的回调
                        callLua( mLoginResultFunc , uInfo.toString() );
                    }
                    catch ( JSONException e )
                    {
                        e.printStackTrace();
                    }
                }
            }
        } );
        QuickSDK.getInstance().setLogoutNotifier( new LogoutNotifier() {
            @Override public void onFailed( String message , String exception )
            {
                Log.d( TAG , "注销失败:" + message );
                callLua( mLogoutResultFunc , "" );
            }

            @Override public void onSuccess()
            {
                Log.d( TAG , "注销成功" );
                callLua( mLogoutResultFunc , "1" );
            }
        } );

        QuickSDK.getInstance().setSwitchAccountNotifier( new SwitchAccountNotifier()
        {
            @Override public void onCancel()
            {
                Log.d( TAG , "取消切换账号" );
                callLua( mLogoutResultFunc , "" );
            }

            @Override public void onFailed( String message , String exception )
            {
                Log.d( TAG , "切换账号失败:" + message );
                callLua( mLogoutResultFunc , "" );
            }

            // Success sends "1" to the logout handle, exactly as a logout success does. A null
            // userInfo sends nothing.
            @Override public void onSuccess( UserInfo userInfo )
            {
                if ( userInfo != null )
                {
                    Log.d( TAG ,
                           "切换账号成功\n\r" + "UserID:  " + userInfo.getUID() + "\n\rUserName:  " + userInfo.getUserName() );
                    callLua( mLogoutResultFunc , "1" );
                }
            }
        } );

        // Success sends "0"; cancel and failure both send "", so Lua can only tell success from
        // non-success.
        QuickSDK.getInstance().setPayNotifier( new PayNotifier()
        {
            @Override public void onCancel( String cpOrderID )
            {
                Log.d( TAG , "支付取消，cpOrderID:" + cpOrderID );
                callLua( mPayResultFunc ,"" );
            }

            @Override public void onFailed( String cpOrderID , String message , String exception )
            {
                Log.d( TAG , "支付失败:pay failed,cpOrderID:" + cpOrderID + ",message:" + message );
                callLua( mPayResultFunc , "" );
            }

            @Override public void onSuccess( String sdkOrderID , String cpOrderID , String extrasParams )
            {
                Log.d( TAG , "支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID );
                callLua( mPayResultFunc , "0" );
            }
        } );

        // An exit failure is reported as "" through the logout handle. An exit success finishes
        // the main activity.
        QuickSDK.getInstance().setExitNotifier( new ExitNotifier()
        {
            @Override public void onFailed( String message , String exception )
            {
                Log.d( TAG , "退出失败：" + message );
                callLua( mLogoutResultFunc,"" );
            }

            @Override public void onSuccess()
            {
                mMainAct.finish();
            }
        } );

        Sdk.getInstance().init( mMainAct , mProductCode , mProductKey );
    }

    /**
     * Stores the activity and forwards onCreate to the SDK at once, then defers the permission
     * check and init by 10 ms. The Handler binds to the calling thread's looper, so this must be
     * called from a thread that has one, such as the UI thread.
     */
    public void initSDK( Cocos2dxActivity mainAct )
    {
        mMainAct = mainAct;
        Log.d( TAG , "onCreate start" );
        Handler handler  = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                isPermiCheck = true;
                getInstance().checkPermAndInit();
            }
        }, 10);
        Sdk.getInstance().onCreate(mMainAct);
    }

    /**
     * Runtime permissions apply from API 23, the M level.
     */
    public boolean isNeedPermission()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The lifecycle forwards below pass the stored activity, so initSDK must have run first.
     */
    public void onActivityResult( int requestCode , int resultCode , Intent data )
    {
        Log.d( TAG , "onActivityResult" );
        Sdk.getInstance().onActivityResult(mMainAct, requestCode, resultCode, data);
    }


    public void onDestroy()
    {
        Log.d( TAG , "onDestroy" );
        Sdk.getInstance().onDestroy(mMainAct);
    }

    public void onNewIntent( Intent intent )
    {
        Log.d( TAG , "onNewIntent" );
        Sdk.getInstance().onNewIntent(intent);
    }

    public void onPause()
    {
        Log.d( TAG , "onPause" );
        Sdk.getInstance().onPause(mMainAct);
    }

    public void onRestart()
    {
        Log.d( TAG , "onRestart" );
        Sdk.getInstance().onRestart(mMainAct);
    }

    /**
     * A resume that arrives before the delayed check has started is not forwarded to the SDK.
     */
    public void onResume()
    {
        Log.d( TAG , "onResume" );
        if (isPermiCheck) {
            Sdk.getInstance().onResume(mMainAct);
        }
    }
    public void onStart()
    {
        Log.d( TAG , "onStart" );
        Sdk.getInstance().onStart(mMainAct);
    }

    public void onStop()
    {
        Log.d( TAG , "onStop" );
        Sdk.getInstance().onStop(mMainAct);
    }

}
