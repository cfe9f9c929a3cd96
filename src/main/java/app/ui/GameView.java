/*
 * Acts as a drawing surface that passes painting, key, touch and visibility events to a
 * GameCallbacks controller. The constructor registers the view as its own SurfaceHolder callback.
 * That way surfaceCreated and surfaceDestroyed keep surfaceReady in step with the surface's life.
 * RefreshHandler checks surfaceReady before it repaints.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import app.core.AppContext;

public class GameView extends SurfaceView implements SurfaceHolder.Callback  {
	GameCallbacks controller; // The game using this as a canvas
	Paint paint = new Paint();
	/**
	 * True only between surfaceCreated and surfaceDestroyed.
	 */
	public boolean surfaceReady = false;
	
	public GameView(GameCallbacks controller) {
		super(AppContext.activity);
		this.controller = controller;
		// Without focus the view would not receive onKeyDown and onKeyUp.
		setFocusable(true);
		getHolder().addCallback(this);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		controller.paint(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		controller.keyPressed(keyCode, event);
		// Returning true consumes every key, so none reach the parent views.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		controller.keyReleased(keyCode, event);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);  
		// super.onMeasure is not called, and the height is reduced by controller.getReservedHeight().
		int height = MeasureSpec.getSize(heightMeasureSpec) - controller.getReservedHeight();  
		// Example: 800 px offered with 100 px reserved gives a measured height of 700.
		setMeasuredDimension(width, height);  
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		controller.onTouchEvent(event);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		controller.setVisible(hasFocus);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only VISIBLE counts as shown; GONE and INVISIBLE both hide.
		if(visibility != View.GONE && visibility != View.INVISIBLE)
			controller.setVisible(true);
		else
			controller.setVisible(false);
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("MDIlet ", "surfaceChanged");
		controller.setVisible(true);
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("MDIlet ", "surfaceCreated");
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("MDIlet ", "surfaceDestroyed");
		surfaceReady = false;
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		super.verifyDrawable(who);
		// Reports every Drawable as belonging to this view, whatever the base class returns.
		return true;
	}

}
