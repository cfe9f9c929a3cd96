/*
 * Abstract base for the application host, whose constructor stores the most recently built
 * instance in the static instance field. The static helpers map a resource name to an asset path
 * and open it through AppContext.assets, which must be set first. exit releases resources through
 * Cleanup, sets the finishing flag and then finishes the activity. openUrl hands a URL to a view
 * intent.
 */
package app.core;

import app.ui.ScreenManager;
import app.system.Cleanup;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public abstract class AppHost {
	  
	  public static AppHost instance = null;
	  
	  public ScreenManager screenManager = null;
	  
	  public Ticker ticker = new Ticker();
	  
	  public AppHost() { instance = this; }

	  /**
	   * The path is rewritten in three steps: a leading slash is dropped, a ".gz" ending gets an
	   * extra 'z', and a leading '_' gets a 'z' prefix, so "/_a.gz" becomes "z_a.gzz". Any open
	   * failure yields null.
	   */
	  public static InputStream openAsset(Class owner, String name) {
	    InputStream is = null;
	    String path;
	    
	    if (name.startsWith("/"))
	      path = name.substring(1); 
	    else path = name;
	    
	    if (path.endsWith(".gz")) {
	      path += 'z';
	    }
	    
	    if (path.startsWith("_")) {
	      path = 'z' + path;
	    }
	    try {
	      is = AppContext.assets.open(path);
	    } catch (Exception e) { }
	    return is;
	  }
	  
	  /**
	   * Applies the same mapping as openAsset, with the same results despite the different order,
	   * but open failures propagate as IOException.
	   */
	  public static InputStream openAssetOrThrow(String name) throws IOException {
	    String path;
	    if (name.startsWith("/"))
	      path = name.substring(1);
	    else path = name;
	    
	    if (path.startsWith("_")) {
	      path = 'z' + path;
	    }
	    if (path.endsWith(".gz")) {
	      path += 'z';
	    }
	    return AppContext.assets.open(path);
	  }
	  
	  public void exit() {
		Cleanup.releaseAll();
		AppContext.finishing = true;
	    AppContext.activity.finish();
	  }
	  
	  public boolean openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
		AppContext.activity.startActivity(webIntent);
		return true;
	  }
	  
	  public abstract void startApp();
	  
	  public abstract void pauseApp();

}
