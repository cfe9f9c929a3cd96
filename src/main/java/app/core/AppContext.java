/*
 * Holds process-wide static references to the activity, its system managers, the layout, the game
 * view and the host, plus screen-size queries. Each size or scale method reads the default
 * display's metrics through activity on every call, so activity must be set before any of them
 * runs. getConfiguredWidth and getConfiguredHeight return -1, meaning "no configured size". As a
 * result getScreenWidth and getScreenHeight report the real display size, isScaled is false, and
 * getScaleX and getScaleY are 1.0.
 */
package app.core;

import app.ui.GameView;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import com.support.lib.core.ListHost;

/**
 * Contains Android-specific global variables.
 */
public class AppContext {
	  /**
	   * Set to true by AppHost.exit just before the activity is finished.
	   */
	  public static boolean finishing = false;
	  
	  public static ListHost adapter; 
	  
	  public static GameView surfaceView = null;
	  
	  public static AudioManager audioManager;
	  
	  public static AssetManager assets;
	  
	  public static int widthOverride = 0;
	  public static int heightOverride = 0;
	   
	  public static PackageManager packageManager;

	  public static AbsoluteLayout layout;

	  public static Activity activity; 
	  
	  public static AppHost host;
	  
	  public static Bitmap backgroundBitmap;
	  public static Bitmap overlayBitmap;
	  
	  /**
	   * -1 is the value that getScreenWidth, isScaled and getScaleX treat as "no configured
	   * width".
	   */
	  public static int getConfiguredWidth() {
		  return -1;
	  }
	  
	  public static int getConfiguredHeight() {
		  return -1;
	  }
	  
	  public static int getScreenWidth() {
	      DisplayMetrics dm = new DisplayMetrics();
	      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	      int w = dm.widthPixels;
	      int wo = getConfiguredWidth();
	    // Example: on a display 1080 pixels wide with -1 configured, this returns 1080.
	    return (wo != -1) ? wo : w;
	  }
	  
	  public static int getScreenHeight() {
	      DisplayMetrics dm = new DisplayMetrics();
	      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	      int h = dm.heightPixels;
	      int ho = getConfiguredHeight();
	    return (ho != -1) ?  ho : h; 
	  }
	  
	  public static boolean isScaled() {
		  DisplayMetrics dm = new DisplayMetrics();
	      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	      int w = dm.widthPixels;
	      int h = dm.heightPixels;
	      int wo = getConfiguredWidth();
	      int ho = getConfiguredHeight();
	      // Scaling holds only when a size is configured and differs from the display, and -1
	      // makes both clauses false.
	      return (wo != -1 && wo != w) || (ho != -1 && ho != h);
	  }
	  
	  /**
	   * Returns 1.0 for any arguments, so getScaleX and getScaleY give no scaling even when a size
	   * is configured.
	   */
	  public static float scaleFor(int requested, int available) {
		  return 1.0f;
	  }
	  
	  public static float getScaleX() {
		  DisplayMetrics dm = new DisplayMetrics();
	      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	      int w = dm.widthPixels;
	      int wo = getConfiguredWidth();
	      return (wo != -1) ? scaleFor(wo, w) : 1.0f;
	  }
	  
	  public static float getScaleY() {
		  DisplayMetrics dm = new DisplayMetrics();
	      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	      int h = dm.heightPixels;
	      int ho = getConfiguredHeight();
	      return (ho != -1) ? scaleFor(ho, h) : 1.0f;
	  }
}
