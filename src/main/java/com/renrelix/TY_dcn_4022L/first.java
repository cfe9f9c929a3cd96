/*
 * Hosts the app's full-screen window and passes Android lifecycle calls to a shared AppHost
 * engine. onCreate fills the static AppContext fields (activity, layout, list host, audio, package
 * and asset access) and creates the engine only once, reusing it when the activity is recreated.
 * onResume and onPause then forward to startApp and pauseApp. The Back key opens a yes/no dialog
 * whose positive button sets AppContext.finishing and finishes the activity, so onDestroy ends the
 * process instead of only swapping the view.
 */
package com.renrelix.TY_dcn_4022L;

import app.core.AppContext;
import app.core.AppHost;
import app.ui.ScreenManager;

import com.support.lib.core.ListHost;
import com.renrelix.TY_dcn_4022L.menu.PacketSender;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

public class first extends Activity implements SensorEventListener,
		View.OnClickListener, DialogInterface.OnClickListener, View.OnTouchListener,
		View.OnFocusChangeListener {
	/**
	 * Static, so it outlives the activity; onCreate builds it only while it is null, and onResume
	 * and onPause rely on it being set by then.
	 */
	public static AppHost engine = null;

	public void initEngine() {
		if (engine == null) {
			engine = new PacketSender();
			// The same instance is also published through AppContext.host for code that reaches
			// the engine without this class.
			AppContext.host = engine;
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.e("MIDlet ", "haha 245425 ");
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// onDestroy reads this flag and calls System.exit(0) instead of keeping the process
			// alive.
			AppContext.finishing = true;
			AppContext.activity.finish();
		}
	}

	public void onClick(View v) {
		System.out.println("haha youmi 4");
	}

	public void onCreate(Bundle savedInstanceState) {
		// 隐藏状态栏
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The layout lives in AppContext, so a recreated activity reuses the existing view tree
		// rather than building a new one.
		if (AppContext.layout == null) {
			AppContext.layout = new AbsoluteLayout(this);
		}
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0);
		this.setContentView(AppContext.layout, layoutParams);

		AppContext.activity = this;

		// This is true only when the engine survived from an earlier activity instance, and the
		// current screen is switched to again for the new window; on first launch initEngine
		// creates the engine below.
		if (engine != null) {
			ScreenManager manager = ScreenManager.getInstance(engine);
			manager.switchTo(manager.currentScreen());
		}

		AppContext.adapter = new ListHost(this, Color.GRAY, Color.WHITE, 100);
		AppContext.widthOverride = 0;
		AppContext.heightOverride = 0;
		AppContext.audioManager = (AudioManager) getSystemService("audio");
		AppContext.packageManager = this.getPackageManager();
		AppContext.assets = this.getAssets();

		System.setProperty("microedition.profiles", "MIDP2.0");
		System.setProperty("microedition.configuration", "CLDC1.1");
		System.setProperty("microedition.locale", "en_US");
		System.setProperty("microedition.encoding", "ISO-8859-1");

		initEngine();
	}

	public void onDestroy() {
		if (AppContext.finishing) {
			System.exit(0);
		} else {
			// Replacing the content view takes the shared AppContext.layout out of this window, so
			// the next onCreate can set it as content again.
			this.setContentView(R.layout.main);
		}

		super.onDestroy();
	}

	public void onFocusChange(View v, boolean hasFocus) {
		System.out.println("haha youmi 5 " + hasFocus);
	}

	public boolean onKeyDown(int code, KeyEvent event) {
		// Back is consumed here instead of closing the activity; both dialog buttons call
		// onClick(DialogInterface, int), where only the positive one quits.
		if (code == KeyEvent.KEYCODE_BACK) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("注意");
			dialog.setMessage("真的要退出吗？");
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "是", this);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "否", this);
			dialog.show();
			return true;
		}

		return super.onKeyDown(code, event);
	}

	public void onPause() {
		super.onPause();
		engine.pauseApp();
	}

	public void onRestart() {
		super.onRestart();
	}

	public void onResume() {
		super.onResume();
		engine.startApp();
		resumed = true;
	}

	public void onSensorChanged(SensorEvent event) {
		Log.e("MIDlet ", "haha 238656 ");
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	static boolean resumed = false;

	public boolean onTouch(View v, MotionEvent event) {
		System.out.println("haha youmi 3");
		return false;
	}

}
