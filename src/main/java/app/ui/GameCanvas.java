/*
 * A screen that draws a game onto a surface view, scaling a fixed virtual screen into the middle
 * of the view with bars or bitmaps on each side. Repaints either draw at once through
 * drawToSurface or set needsPaint and call the handler's scheduleTick. Render paints only while
 * needsPaint is set and the canvas is visible. Touch and key input is mapped into virtual
 * coordinates and key codes, handed to overridable hooks, and then one queued task from
 * ScreenManager is run. Show and hide notifications pair up through hideNotified.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.core.AppContext;

public abstract class GameCanvas extends Form 
	implements GameCallbacks {
	/**
	 * Static, so every canvas shares them. Render sets them on each painted frame and
	 * handlePointer subtracts them, so touches use the offsets of the last painted frame.
	 */
	static int offsetX = 0;
	static int offsetY = 0;
	
	private RefreshHandler handler = null;
    
	boolean pendingRepaint = false;
	int repaintCounter = 0;
	Object lock = new Object();
	
	protected boolean visible = true;
	protected boolean hideNotified = false;
	protected boolean needsPaint = true;
	
	Bitmap buffer = null;
	
	public GameCanvas() {
        // Makes sure the calling thread has a Looper; the refresh handler itself is bound to the
        // main looper.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Looper looper = Looper.getMainLooper();
        
        handler = new RefreshHandler(this, looper);
        content = new GameView(this);
        
		// Nothing is laid out yet because the form is not shown; these flags take effect on the
		// next show.
		setFullScreen(false);
		setSoftKeysShown(false);
		visible = true;
	}

	protected abstract void onPaint(Graphics g);

	protected void paintOverlay(Canvas canvas) {
	}

	protected void render(Canvas canvas, Bitmap buffer) {
		// The ticker advances on every call, even when nothing is painted.
		AppContext.host.ticker.tick();
		
		if (this.content.getVisibility() == View.VISIBLE && visible && needsPaint) {
			float scaleX = AppContext.getScaleX();
			float scaleY = AppContext.getScaleY();
			
			boolean isScaled = AppContext.isScaled();
			
			int virtualWidth = AppContext.getScreenWidth();
			int virtualHeight = AppContext.getScreenHeight();
			
			if (isScaled) {
				// Compound assignment truncates, so 240 scaled by 3.33 becomes 799.
				virtualHeight *= scaleY;
				virtualWidth *= scaleX;
			}
			
			canvas.save();
			
			offsetX = 0;
			offsetY = 0;
			if (isScaled) {
				// Centres the virtual area: a 1080-wide view with a 960-wide virtual width gives
				// (120*8)/16 = 60.
				offsetX = ((this.content.getWidth()-virtualWidth)*8)/16;
				offsetY = (this.content.getHeight()-virtualHeight)/2;
				canvas.translate(offsetX, offsetY);
			}
			canvas.clipRect(0, 0, virtualWidth, virtualHeight, Region.Op.REPLACE);
			
			// Cleared before painting, so a repaint requested from inside onPaint marks the next
			// frame dirty again.
			needsPaint = false;
			if (buffer != null) {
				// Paint and drawToSurface both pass null here, so drawing goes through onPaint.
				canvas.drawBitmap(buffer, 0, 0, null);
			} else {
				Graphics g = new Graphics(canvas);
				try {
					onPaint(g);
				} catch (Exception e) {
					android.util.Log.e("MIDlet", "paint error");
				}
			}
			
			canvas.restore();
			
			if (AppContext.isScaled()) {
				//border clip
				int overlayWidth = this.content.getWidth() - virtualWidth - offsetX;
				int overlayHeight = this.content.getHeight() - virtualHeight - offsetY;
				
				canvas.clipRect(0, 0, this.content.getWidth(), this.content.getHeight(), Region.Op.REPLACE);
				
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.FILL);
				// Black bands go above and below the virtual area. The sides get a stretched
				// bitmap when one is set, otherwise black.
				canvas.drawRect(offsetX, 0, offsetX + virtualWidth, offsetY, paint);
				canvas.drawRect(offsetX, offsetY + virtualHeight, 
						offsetX + virtualWidth, offsetY + virtualHeight + overlayHeight, paint);
				
				//left
				if (AppContext.backgroundBitmap != null) {
					canvas.drawBitmap(AppContext.backgroundBitmap, null,
							new RectF(0, 0, 0 + offsetX, 0 + this.content.getHeight()), null);
				} else {
					canvas.drawRect(0, 0, 0 + offsetX, 0 + this.content.getHeight(), paint);
				}
				//right
				if (AppContext.overlayBitmap != null) {
					canvas.drawBitmap(AppContext.overlayBitmap, null,
							new RectF(offsetX + virtualWidth, 0, offsetX + virtualWidth + overlayWidth, 0 + this.content.getHeight()), null);
				} else {
					canvas.drawRect(offsetX + virtualWidth, 0, offsetX + virtualWidth + overlayWidth, 0 + this.content.getHeight(), paint);
				}
			}
		}
		
		// The counter that requestRepaint increments is reset once a frame has been handled.
		synchronized (lock) {	
 			repaintCounter = 0;
		}
		
		if (pendingRepaint) {
			needsPaint = true;
			handler.scheduleTick(10);
		}
		
		// Runs on every call after the canvas state is restored, whether or not anything was
		// painted.
		paintOverlay(canvas);
	}
	
	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void onGameActionPressed(int gameCode) {
	}

	protected void onGameActionReleased(int gameCode) {
	}

	protected void dispatchGameActionPressed(int gameCode) {
		onGameActionPressed(gameCode);
		// Each key event runs at most one queued task after the hook.
		runQueuedTask();
	}

	protected void dispatchGameActionReleased(int gameCode) {
		onGameActionReleased(gameCode);
		runQueuedTask();
	}

	// key code -> game action
	public int getGameAction(int keyCode) {
		// Unlisted key codes give 0. Digit codes and directional codes share actions, so both 50
		// and -1 give 1.
		int action = 0;
		switch (keyCode) {
		case 50:
		case -1:
			action = 1;
			break;
		case 56:
		case -2:
			action = 6;
			break;
		case 52:
		case -3:
			action = 2;
			break;
		case 54:
		case -4:
			action = 5;
			break;
		case 53:
		case -5:
			action = 8;
			break;
		case 55:
			action = 9;
			break;
		case 57:
			action = 10;
			break;
		case 42:
			action = 11;
			break;
		case 35:
			action = 12;
			break;
		}
		return action;
	}

	// game action -> key code
	public int getKeyCode(int keyCode) {
		int action = 0;
		switch (keyCode) {
		case 1:
			action = -1;
			break;
		case 6:
			action = -2;
			break;
		case 2:
			action = -3;
			break;
		case 5:
			action = -4;
			break;
		case 8:
			action = -5;
			break;
		case 9:
			action = 55;
			break;
		case 10:
			action = 57;
			break;
		case 11:
			action = 42;
			break;
		case 12:
			action = 35;
			break;
		default:
			// Game actions without a mapping throw, including the 0 that getGameAction returns.
			throw new IllegalArgumentException();
		}

		return action;
	}

	// Android key code -> J2ME key code
	public static int toJ2meKeyCode(int keyCode) {
		int code = 0;
		switch (keyCode) {
		// Digits become the character codes of '0' to '9', and star and pound become '*' and '#'.
		case KeyEvent.KEYCODE_0:
			code = 48;
			break;
		case KeyEvent.KEYCODE_1:
			code = 49;
			break;
		case KeyEvent.KEYCODE_2:
			code = 50;
			break;
		case KeyEvent.KEYCODE_3:
			code = 51;
			break;
		case KeyEvent.KEYCODE_4:
			code = 52;
			break;
		case KeyEvent.KEYCODE_5:
			code = 53;
			break;
		case KeyEvent.KEYCODE_6:
			code = 54;
			break;
		case KeyEvent.KEYCODE_7:
			code = 55;
			break;
		case KeyEvent.KEYCODE_8:
			code = 56;
			break;
		case KeyEvent.KEYCODE_9:
			code = 57;
			break;
		case KeyEvent.KEYCODE_STAR:
			code = 42;
			break;
		case KeyEvent.KEYCODE_POUND:
			code = 35;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			code = -1;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			code = -2;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			code = -3;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			code = -4;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			code = -5;
			break;
		case KeyEvent.KEYCODE_BACK:
			code = -7;
			break;
		// Volume keys reuse the pound and star codes, and delete reuses the code of 0. Unlisted
		// keys give 0.
		case KeyEvent.KEYCODE_VOLUME_UP:
			code = 35;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			code = 42;
			break;
        case KeyEvent.KEYCODE_DEL:
            code = 48;
            break;
        case KeyEvent.KEYCODE_MENU:
        	code = -6;
			break;
		}

		return code;
	}
    public void onTouchEvent(MotionEvent event) {
		handlePointer((int)event.getX(), (int)event.getY(), event.getAction());
	}

	public void keyPressed(int keyCode, KeyEvent event) {
		// onGameActionPressed receives the converted key code, not a getGameAction result, so DPAD
		// up arrives as -1.
		dispatchGameActionPressed(toJ2meKeyCode(keyCode));
	}

	public void keyReleased(int keyCode, KeyEvent event) {
		dispatchGameActionReleased(toJ2meKeyCode(keyCode));
	}

	public void handlePointer(int x, int y, int type) {
		x = x - offsetX;
		y = y - offsetY;
		// Maps view coordinates back to virtual ones: with offsetX 60 and an x scale of 1.5, a
		// touch at 210 becomes (210 - 60) / 1.5 = 100.
		if (AppContext.isScaled()) {
			x = (int)(x / AppContext.getScaleX());
			y = (int)(y / AppContext.getScaleY());
		}

		// Actions other than down, up and move, such as cancel, are ignored.
		if (type == MotionEvent.ACTION_DOWN) {
			pointerPressed(x, y);
			runQueuedTask();
		} else if (type == MotionEvent.ACTION_UP) {
			pointerReleased(x, y);
			runQueuedTask();
		} else if (type == MotionEvent.ACTION_MOVE) {
			pointerDragged(x, y);
			runQueuedTask();
		}
	}
	
	public void paint(Canvas canvas) {
		render(canvas, null);
	}
	
	public void repaint() {
		// Draws synchronously on the calling thread instead of scheduling a tick. Skipped while
		// finishing or hidden.
		if (!AppContext.finishing) {
			if (visible) {
				needsPaint = true;
				drawToSurface();
			}
		}
	}
	
	 // ~~ Internal API
	
	void runQueuedTask() {
		if (ScreenManager.queue.size() > 0) {
			// Runs only one task per call; the rest wait for later input or notifications.
			Runnable r = (Runnable) ScreenManager.queue.poll();
			r.run();
		}
	}

    public void run() {
    	android.util.Log.e("MIDlet ", "canvas run");
    }
	
    public void drawToSurface() {
        Canvas canvas = null;
        try {	
            canvas = ((GameView)this.content).getHolder().lockCanvas(null);
            // lockCanvas returns null while the surface is unavailable, and then nothing is drawn.
            if (canvas != null) {
                render(canvas, null);
            }
        } finally {
            // Posting in finally releases the surface even if render throws.
            if (canvas != null) {
            	((GameView)this.content).getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    protected void showNotify() {
    	android.util.Log.e("MIDlet ", "Inner_showNotify " + ((GameView)this.content).surfaceReady + " , " + hideNotified);
        // Acts only once the surface is ready and a hide came first, so the first show after
        // construction does nothing.
        if (((GameView)this.content).surfaceReady && hideNotified == true) {
            try {
            	onShowNotify();
                runQueuedTask();
            } catch (Exception e) {
            	android.util.Log.e("MIDLet ", "showNotify error");
            }
            hideNotified = false;
            requestRepaint();
        }
    }

    protected void hideNotify() {
        // Repeated hides are ignored until a show resets the flag.
        if (hideNotified == false) {
            hideNotified = true;
            try {
            	onHideNotify();
            } catch (Exception e) {
            	android.util.Log.e("MIDLet ", "hideNotify error");
            }
            runQueuedTask();
        }
    }
    
    // ~~ GameCallbacks
    
	public void setVisible(boolean visible) {
		if (visible) {
			showNotify();
			this.visible = true;
		} else {
			hideNotify();
			this.visible = false;
		}
	}

	public int getReservedHeight() {
		// Space kept for bars: none in full screen, 50 otherwise.
		return isFullScreen() ? 0 : 50;
	}
    
	public void requestRepaint() {
		synchronized (lock) {
			repaintCounter++;
		}
		needsPaint = true;
		// Marks the frame dirty before asking the handler for a tick, so the next render call
		// paints.
		handler.scheduleTick(3);
	}
	
    // ~~ Public API

    public final void surfaceChanged(int type, int width, int height, int flags) {
        // The surface type and size are ignored; the next frame is only marked dirty.
        this.needsPaint = true;
        handler.scheduleTick(3);
    }
	
    public void setFullScreenMode(boolean full) {
        setFullScreen(full);
    }

	public int getWidth() {
		return super.getWidth();
	}
	public int getHeight() {
		return super.getHeight();
	}
	
	//--------------------------------Callback-----------------------------------
	protected void onShowNotify() {
	}
	protected void onHideNotify() {
	}
}
