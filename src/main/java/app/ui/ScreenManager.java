/*
 * Keeps a stack of Forms and swaps the current form's container into AppContext.layout. show hides
 * the current top, pushes the new form, replaces the layout's children and then calls onShow.
 * setNext runs show at once when forced or when the stack is empty. Otherwise it saves the form
 * and posts itself, so run shows it later on the UI thread. The same run path also adds a pending
 * ad view once 300000 ms have passed since the manager was first created. adShown is static and is
 * never cleared here, so the ad is added only once.
 */
package app.ui;

import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.AbsoluteLayout;
import app.core.AppContext;
import app.core.AppHost;

import java.util.LinkedList;
import java.util.Stack;

public class ScreenManager implements Runnable {
	static public LinkedList queue = new LinkedList();
	
	Stack screenStack = new Stack();
	Form nextScreen;
	public static long lastShownTime;
	public static boolean adShown;
	boolean adPending;
	
	/**
	 * One manager per AppHost, stored on the host. lastShownTime is set only on the first
	 * creation.
	 */
	public static ScreenManager getInstance(AppHost app) {
		if(app.screenManager == null) {
			lastShownTime = System.currentTimeMillis();
			app.screenManager = new ScreenManager();
		}
		return app.screenManager;
	}
	
	public void scheduleAd(){
		if(!adShown && !adPending)
			if ( System.currentTimeMillis() - lastShownTime > 300000 )
			{
				adPending = true;
				// Needs a non-empty stack; peek throws EmptyStackException otherwise.
				Form c = (Form) screenStack.peek();
				c.container.post(this);
			}
	
	}

	protected void show(Form scr) {
		if(!screenStack.empty()) 
			((Form) screenStack.peek()).onHide(this);
		// A null form hides the current screen but pushes nothing.
		if(scr == null) return;

		screenStack.push(scr);
		try { 
			AppContext.layout.removeAllViews(); 
			AppContext.layout.addView(scr.container); 
			
			 if (AppContext.adapter != null && System.currentTimeMillis() - lastShownTime > 300000 )
			 {			
				
				 DisplayMetrics outMetrics = new DisplayMetrics();
				 AppContext.activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				 final int width = outMetrics.widthPixels;
				 // A 220 by 50 view, positioned at AppContext.heightOverride,
				 // AppContext.widthOverride.
				 AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams( 220, 50, AppContext.heightOverride, AppContext.widthOverride);
				 AppContext.layout.addView(AppContext.adapter, lp);
				 adShown = true;
			 }
		}
		catch(Exception e) { Log.e("MIDlet ", "kaka " + e.toString() + " , " + e.getMessage()); }
		
		// Called after the container is in the layout, even if adding the views threw.
		scr.onShow(this);
	}
	
	public void setNext(Form scr, boolean force) {
		if(!force && !screenStack.empty()) {
			nextScreen = scr;
			AppContext.layout.post(this);
		}
		else {
			show(scr);
		}
	}
		
	public final void goBack(boolean force) {
		if(!screenStack.empty()) 
			((Form) screenStack.peek()).onHide(this);
		// Pops the current screen, then pops the previous one and shows it again, which pushes it
		// back. At least two screens are needed, otherwise the second pop throws
		// EmptyStackException.
		screenStack.pop();
		setNext((Form)screenStack.pop(), force);
	}
	protected ScreenManager() {
	}
	
	public int getMaxAlpha() {
		return 0xff;
	}

	public void switchTo(Form scr) {
		setNext(scr, false); 
	}

	public Form currentScreen() {
		return screenStack.empty() ? null : (Form) screenStack.peek();
	}

	@Override
	public void run() {
		// A pending ad takes precedence: if a screen change is also pending, nextScreen stays set
		// until run is called again.
		if ( adPending )
		{
			DisplayMetrics outMetrics = new DisplayMetrics();
			 AppContext.activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			 final int width = outMetrics.widthPixels;
			 AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams( 220, 50, AppContext.heightOverride, AppContext.widthOverride);
			
			 AppContext.layout.addView(AppContext.adapter, lp);
			adShown = true;
			adPending = false;
		}
		else if (nextScreen != null) {
			Form next = nextScreen;
			nextScreen = null;
			show(next);
		}
	}

}
