/*
 * Hosts the game's native engine view and gives the engine static helpers for device data, web
 * views, video playback, local alarms and restarts, all working through the single live activity
 * held in instance. onCreate must run first: it sets instance, the notification and alarm
 * managers, the overlay layout and the screen scale factors that the helpers read. Web view
 * helpers build views on the UI thread, and results meant for the scripts are sent on the GL
 * thread. Lifecycle callbacks are passed to SDKHelper, and a screen-bright wake lock is held while
 * the activity is in the foreground.
 */
package com.alsalin.games.worldship;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wzjd.bzgame.kw.R;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Worldship extends Cocos2dxActivity {
	
	/**
	 * Set in onCreate and sent with every scheduled notification intent.
	 */
	public static String app_name;
	private static String package_name;
	/**
	 * Both stay null until onCreate runs, so cancel and send need the activity to be created
	 * first.
	 */
	private static NotificationManager nm = null;
	private static AlarmManager am = null;
	
	/**
	 * Screen size relative to 1136 by 640, filled by getScaleInfo; they stay 0 until it runs.
	 */
	public static float m_scaleX = 0.0f;
	public static float m_scaleY = 0.0f;
	
	/**
	 * Becomes true once movieCallBack has been sent for the current video, so onResume sends it
	 * only once per playback.
	 */
	private Boolean movieCallBackSent = false;
	/**
	 * Set by setLuaInit; until then onResume does not send gameOnResume.
	 */
	private Boolean luaInit = false;
	
	public Cocos2dxGLSurfaceView mGLSurfaceView;
	private WakeLock mWakeLock;
    public static Worldship instance = null;

	/**
	 * Set when the video activity returns with request code 1, or right away when video is not
	 * supported; nothing sets it back to false.
	 */
	public static Boolean isVideoBack = false;
	public static WebView m_webView = null;
	public static ProgressDialog m_dialog = null;
	public static FrameLayout m_webLayout = null;
	public static LinearLayout m_topLayout = null;
	public static FrameLayout.LayoutParams m_lytp = null;

	public static String m_urlStr;
	
	static {
        // Loads the native library when the class loads, before any activity method runs.
        System.loadLibrary("game");
    }
    
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for 5-6-5 RGB, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return mGLSurfaceView;
	}

	public static void cancel(int id) {
		nm.cancel(id);
	}
	
	private static boolean detectOpenGLES20() {
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0 or later.
        return (info.reqGlEsVersion >= 0x20000);
    }
	
	public static String getApplicationName() {
		Log.d("SDK_HELP","application name begin");
	    String applicationName;
	    try {
	        PackageManager packageManager = instance.getApplicationContext().getPackageManager();
	        applicationName = packageManager.getApplicationLabel(instance.getApplicationInfo()).toString();
	        Log.d("SDK_HELP","application name :"+applicationName);
	    } catch (Exception e) {
	        // Any failure gives an empty name rather than an exception.
	        applicationName = "";
	    }
	    Log.d("SDK_HELP","application name end:"+applicationName);
	    return applicationName;
	}
	
	public static String getDeviceName() {
        // The alert check is only posted to the UI thread; the model name is returned without
        // waiting for it.
        instance.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	SDKHelper.getInstance().checkSystemAlert();
            }
       });

		return Build.MODEL;
	}

	public static Cocos2dxGLSurfaceView getGLSurfaceView() {
		return instance.mGLSurfaceView;
	}
    
	@SuppressLint("NewApi")
	public static void getScaleInfo(Context context) {
		
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			// Index 0 holds the width and index 1 the height in pixels; below API 14 neither
			// branch runs and both entries stay 0.
			float screenSize[] = new float[2];

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				// getRealMetrics includes system bars, so it can be larger than the usable area
				// given by getMetrics below.
				display.getRealMetrics(displayMetrics);

				screenSize[0] = displayMetrics.widthPixels;
				screenSize[1] = displayMetrics.heightPixels;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					Method getRawWidth = Display.class.getMethod("getRawWidth");
					Method getRawHeight = Display.class.getMethod("getRawHeight");

					screenSize[0] = (Integer) getRawWidth.invoke(display);
					screenSize[1] = (Integer) getRawHeight.invoke(display);
				} catch (Exception e) {
					DisplayMetrics displayMetrics = new DisplayMetrics();
					display.getMetrics(displayMetrics);

					screenSize[0] = displayMetrics.widthPixels;
					screenSize[1] = displayMetrics.heightPixels;
				}
			}
		
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics( displayMetrics );
		
		Rect visibleFrame = new Rect();
		View view = new View(instance);   
		view.getWindowVisibleDisplayFrame(visibleFrame);
		
		// If the visible frame is wider than the usable width, the width becomes twice the usable
		// width minus the frame width, for example 2 × 1920 − 2000 = 1840. Otherwise a raw width
		// above the usable width is reduced the same way, for example 2 × 2040 − 2160 = 1920.
		float w = Math.abs(visibleFrame.right-visibleFrame.left);
		if (w > displayMetrics.widthPixels) {
			screenSize[0] = displayMetrics.widthPixels - (w-displayMetrics.widthPixels);
		}
		else if (screenSize[0] > displayMetrics.widthPixels) {
			screenSize[0] = displayMetrics.widthPixels - (screenSize[0]-displayMetrics.widthPixels);
		}

		// A width of 2272 gives m_scaleX 2.0 and a height of 1280 gives m_scaleY 2.0; the web view
		// helpers multiply their sizes by these.
		m_scaleX = screenSize[0]/1136.0f;
		m_scaleY = screenSize[1]/640.0f;
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static String getUserDeviceId(){
		String deviceId = "";
		try{
			TelephonyManager tm = null;
			// The IMEI-style ID is read only when READ_PHONE_STATE is granted; without it, or when
			// that ID is null or empty, the Wi-Fi MAC address is used.
			int permissionState = ContextCompat.checkSelfPermission(Worldship.getContext(),
					Manifest.permission.READ_PHONE_STATE);
			if (permissionState == PackageManager.PERMISSION_GRANTED) {
				tm = (TelephonyManager)instance.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
				Log.d("Worldship","getUserDeviceId deviceId " + deviceId);
			}
			if (permissionState != PackageManager.PERMISSION_GRANTED || deviceId == null || "".equals(deviceId)) {
				WifiManager wifi = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				deviceId = info.getMacAddress();
				Log.d("Worldship","getUserDeviceId mac " + deviceId);
			}
		}catch(Exception e){
			Log.d("Worldship","getUserDeviceId error");
			e.printStackTrace();
		}
		Log.d("Worldship","result " + deviceId);
		// A null ID becomes the text "null" through String.valueOf, and the result is URL-encoded.
		return URLEncoder.encode(String.valueOf(deviceId));
	}

	public static int getVersionCodeNum() {
        try 
        {
          return instance.getPackageManager().getPackageInfo(instance.getPackageName(),0).versionCode;
        }
        catch(Exception e)
        {
          // Returns 0 when the package info cannot be read.
          return 0;
        }
    }
	
	public static String getWSPackageName() {		
		return package_name;
	}
	
	public static void openHelpView(String url) {
		// The URL goes through a static field because the UI-thread runnable reads it later; a
		// second call made before the first runnable runs changes the URL both runnables load.
		m_urlStr = url;
		instance.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				// m_lytp is the layout params object given to m_webLayout in onCreate; its fields
				// are rewritten here in design pixels times the scale, for example width 870 × 1.5
				// = 1305.
				m_lytp.leftMargin = 0;
				m_lytp.topMargin = (int)(Worldship.m_scaleY*2);
				m_lytp.width = (int)(Worldship.m_scaleX*870);
				m_lytp.height = (int)(Worldship.m_scaleY*472);

				m_webView = new WebView(instance);  
				m_webView.getSettings().setJavaScriptEnabled(true);  
				m_webView.getSettings().setSupportZoom(true);
				m_webView.getSettings().setBuiltInZoomControls(true);
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				m_webView.clearCache(true);
				
				m_webView.loadUrl(m_urlStr);
				// The progress dialog stays up until onPageFinished dismisses it or removeWebView
				// does.
				m_dialog = ProgressDialog.show(instance,  
				null, "页面加载中，请稍后..");  
				m_webView.requestFocus(); 
				m_webView.setWebViewClient(  
				       new WebViewClient() {  
				            @Override  
				            public void onPageFinished(WebView view, String url) {  
				             m_dialog.dismiss();  
				             }
				            @Override  
				            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				            	// Any URL that contains "tel:" anywhere is neither loaded nor
				            	// handed on; every other link opens in the same web view.
				            	// Returning true stops the system from opening links elsewhere.
				            	if (url.indexOf("tel:")<0){
					                view.loadUrl(url);
				            	}
								return true;
				            }
				}); 
				
				m_topLayout = new LinearLayout(instance);
				m_topLayout.setOrientation(LinearLayout.VERTICAL);
				m_topLayout.addView(m_webView);
				// Each call adds a new container, so removeWebView should run before the next
				// open.
				m_webLayout.addView(m_topLayout);
			}
			
	   });
		
		
	}
	
	public static void openWebview(String url) {
		m_urlStr = url;
		instance.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				m_lytp.leftMargin = 0;
				// Uses a different layout from openHelpView: top offset −5, width 712, and an
				// initial zoom in percent, for example scaleX 1.5 gives 150.
				m_lytp.topMargin = (int)(Worldship.m_scaleY*-5);
				m_lytp.width = (int)(Worldship.m_scaleX*712);
				m_lytp.height = (int)(Worldship.m_scaleY*472);

				m_webView = new WebView(instance);  
				m_webView.getSettings().setJavaScriptEnabled(true);  
				m_webView.getSettings().setSupportZoom(true);
				m_webView.getSettings().setBuiltInZoomControls(true);
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				m_webView.clearCache(true);
				
				m_webView.setInitialScale((int)(Worldship.m_scaleX*100));
				m_webView.loadUrl(m_urlStr);
				m_dialog = ProgressDialog.show(instance,  
				null, "页面加载中，请稍后..");  
				m_webView.requestFocus(); 
				m_webView.setWebViewClient(  
				       new WebViewClient() {  
				            @Override  
				            public void onPageFinished(WebView view, String url) {  
				             m_dialog.dismiss();  
				             }
				            @Override  
				            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				            	if (url.indexOf("tel:")<0){
					                view.loadUrl(url);
				            	}
								return true;
				            }
				}); 
				
				m_topLayout = new LinearLayout(instance);
				m_topLayout.setOrientation(LinearLayout.VERTICAL);
				m_topLayout.addView(m_webView);
				m_webLayout.addView(m_topLayout);
			}
			
	   });
	
	}
	
	public static void playVideo4Android(String path, String type) {
		// Cleared first so the callback in onResume can fire after the video activity returns.
		instance.movieCallBackSent = false;
		// On API 14 and later the video plays in VideoActivity and the result comes back with
		// request code 1. Older devices skip playback and report the end of the video right away,
		// setting movieCallBackSent so onResume does not report it again.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		    Intent intent = new Intent(instance,VideoActivity.class);
		    intent.putExtra("url",path);
		    intent.putExtra("skip",type);
		    instance.startActivityForResult(intent, 1);

		} else {
		    isVideoBack = true;
		    instance.movieCallBackSent = true;
		    instance.runOnGLThread(new Runnable() {

		        @Override
		        public void run() {
		            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("movieCallBack", "1");
		        }

		    });
		}
	}
	
	public static void removeWebView(){
		instance.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				// Focus goes back to the game view so key input reaches the engine.
				getGLSurfaceView().requestFocus();
				if(m_dialog!=null){
					m_dialog.dismiss();
					m_dialog = null;
				}
				if(m_topLayout!=null){
					// The container is removed from the overlay before the web view is destroyed.
					m_webLayout.removeView(m_topLayout);
					m_topLayout.destroyDrawingCache();
				}
				if(m_webView!=null){
					m_topLayout.removeView(m_webView);
					m_webView.destroy();
				}
			}
			
	   });
	}
	
	public static void restart() {
		Intent intent = new Intent(instance, RestartReceiver.class);
		// Fires a broadcast to RestartReceiver 100 ms from now. instance is cleared and the
		// process ends straight after, so the receiver must start the app again.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MILLISECOND, 100);
        AlarmManager alarmManager = (AlarmManager)instance.getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        instance = null;
        System.exit(0);
	}
	
	/**
	 * The thousands digit of id chooses the timing. For 1xxx the alarm is at hour ht:00 today, and
	 * for 2xxx at hour ht, minute nh; in both cases nothing is set if that time has already
	 * passed. Any other id, for example 42 or 3001, fires st seconds from now. id also serves as
	 * the PendingIntent request code, so reusing an id replaces its earlier alarm.
	 */
	public static void send(String msg, int id, int st, int ht, int nh) {

		Intent intent = new Intent("TUISONG_BT");
		intent.putExtra("msg", msg);
		intent.putExtra("id", String.valueOf(id));
		intent.putExtra("app_name", app_name);
		intent.putExtra("package_name", package_name);
		intent.putExtra("icon", String.valueOf(R.drawable.icon));
		if(id/1000==1){
			PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, ht);
			// The minute is first cleared here and then set to nh, so 2xxx alarms end at ht:nh:00.
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND,0);
			calendar.set(Calendar.MILLISECOND,0);
			
			if(System.currentTimeMillis()<=calendar.getTimeInMillis()){
				am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
			}
			
			
		}else if(id/1000==2){
			PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, ht);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND,0);
			calendar.set(Calendar.MILLISECOND,0);
			calendar.set(Calendar.MINUTE, nh);
			
			if(System.currentTimeMillis()<=calendar.getTimeInMillis()){
				am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
			}
		}else{
			PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, st);
			am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
		}
	}
	
	public static void setLuaInit()	{

		// May be called before the activity exists, so a missing instance is ignored.
		if(instance != null) {
			instance.luaInit = true;
		}
	}	
	
	public static void turnToPage(String url) {
		m_urlStr = url;
		instance.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				Uri uri = Uri.parse(m_urlStr);
				// Opens the URL in an outside app that can view it, rather than inside the game.
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				instance.startActivity(it);
			}
	   });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the video activity started by playVideo4Android.
		if(requestCode == 1){
			isVideoBack = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
		SDKHelper.getInstance().onActivityResult(requestCode, resultCode, data); // 配置SDK Activity返回
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instance must be set before getScaleInfo and getApplicationName, which both read it.
		instance = this;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock keeps the screen bright; it is released in onPause and taken again in
		// onResume.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
		mWakeLock.acquire();
		
		m_webLayout = new FrameLayout(this);
		// Starts at 100 by 100 and centered; the web view helpers resize it through the same
		// object.
		m_lytp = new FrameLayout.LayoutParams(100, 100);
		m_lytp.gravity = android.view.Gravity.CENTER;		
		this.addContentView(m_webLayout, m_lytp);

		getScaleInfo(getContext());

		nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears any notifications still showing when the game opens.
		nm.cancelAll();
		am = (AlarmManager)getSystemService(ALARM_SERVICE);
		
		app_name = getApplicationName();
		package_name = getPackageName();
		
		SDKHelper.getInstance().initSDK(this);
    }


    @Override
    public void onDestroy() {
    	super.onDestroy();
    	SDKHelper.getInstance().onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
        // The back key goes to the SDK exit flow, and super.onKeyDown is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	SDKHelper.getInstance().onSDKExit();
        } else {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	SDKHelper.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause() {
    	super.onPause();
    	if(this.mWakeLock != null) {
    		this.mWakeLock.release();
    		this.mWakeLock = null;
    	}
        SDKHelper.getInstance().onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Empty arrays mean the request was cancelled, and nothing is done. Otherwise only the
		// first permission result is checked. On denial a toast is shown and the check and init
		// are asked for again.
		if (grantResults.length == 0) {
			return;
		}
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {			
			Log.d("SDKHelper_BT","check permissions check success");
			SDKHelper.getInstance().initQkNotifiers();
		}
		else {
			Log.d("SDKHelper_BT","check permissions check failed");
			Toast.makeText(instance.getApplicationContext(), R.string.sdk_init_error, Toast.LENGTH_LONG).show();
			SDKHelper.getInstance().checkPermAndInit();
		}
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	SDKHelper.getInstance().onRestart();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        SDKHelper.getInstance().onResume();
    	// Takes the wake lock again only if onPause released it.
    	if (this.mWakeLock == null) {
	    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
			mWakeLock.acquire();
    	}	
		onWindowFocusChanged(true);
		
		// Sends movieCallBack once after a video returns, on the GL thread where the script state
		// lives.
		if (Worldship.isVideoBack == true && movieCallBackSent == false) {
			movieCallBackSent = true;
			instance.runOnGLThread(new Runnable() {
					
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("movieCallBack", "1");
				}
			});
		}
		
		// Tells the scripts about every resume once they have called setLuaInit.
		if (luaInit == true) {
			instance.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gameOnResume", "1");
				}
			});
		}
    }
    
    @Override
    protected void onStart() {
    	super.onStart();    
    	SDKHelper.getInstance().onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	SDKHelper.getInstance().onStop();
    }
    
    @Override
   	public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
	}
}
