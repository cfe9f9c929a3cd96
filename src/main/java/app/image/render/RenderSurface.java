/*
 * A GameCanvas that draws into an offscreen ARGB bitmap and pushes it to the GameView's surface.
 * getGraphics builds the bitmap on first use and returns a Graphics whose Canvas targets it.
 * flushGraphics then locks the surface, renders the frame and posts it. Presses and releases of
 * game actions 1, 2, 5, 6 and 8 to 12 set and clear bits in keyFlags, and showNotify clears all
 * bits.
 */
package app.image.render;

import app.core.AppContext;
import app.ui.GameCanvas;
import app.ui.GameView;
import app.ui.Graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws into one offscreen ARGB bitmap, created on the first getGraphics call; bitmap, frame and
 * offscreenBitmap all refer to it.
 */
public abstract class RenderSurface extends GameCanvas {
	/**
	 * When true, the nine mapped game actions only update keyFlags and are not dispatched to the
	 * superclass handlers.
	 */
	boolean ignoreRepeats;
	Bitmap bitmap = null;
	Bitmap frame = null;
	Bitmap offscreenBitmap = null;
	Bitmap scratch = null;
	/**
	 * Its canvas stays null until initCanvas attaches one to the bitmap.
	 */
	Graphics canvasState = new Graphics(null);
	// Bit mask of the game keys currently held down
	int keyFlags = 0;

	protected RenderSurface(boolean ignoreRepeats) {

		// drawToSurface casts content to GameView, so it must stay a GameView.
		content = new GameView(this);
		visible = true;

		this.ignoreRepeats = ignoreRepeats;
	}

	private void initCanvas() {
		int canvasW = AppContext.getScreenWidth();
		int canvasH = AppContext.getScreenHeight();
		boolean isScaled = AppContext.isScaled();
		float scaleX = AppContext.getScaleX();
		float scaleY = AppContext.getScaleY();

		// The compound multiply truncates the float product to int. The canvas is then scaled by
		// the same factors, so drawing in screen coordinates covers the enlarged bitmap.
		if (isScaled) {
			canvasW *= AppContext.getScaleX();
			canvasH *= AppContext.getScaleY();
		}
		// All three fields alias this one bitmap: getGraphics tests bitmap for null and paint
		// tests frame.
		offscreenBitmap = Bitmap.createBitmap(canvasW, canvasH,
				Bitmap.Config.ARGB_8888);
		frame = offscreenBitmap;
		bitmap = frame;

		canvasState.canvas = new Canvas(bitmap);
		if (isScaled) {
			canvasState.canvas.scale(scaleX, scaleY);
		}
	}
	
	@Override
	 public void onPaint(Graphics g) {
		 
	 }

	@Override
	protected void dispatchGameActionPressed(int keyCode) {
		// Bit per action: 1 to 0x2, 2 to 0x4, 5 to 0x20, 6 to 0x40, 8 to 0x100, 9 to 0x200, 10 to
		// 0x400, 11 to 0x800 and 12 to 0x1000. Other actions leave keyFlags unchanged.
		switch (getGameAction(keyCode)) {
			case 1:
				keyFlags = keyFlags | 2;
				break;

			case 2:
				keyFlags = keyFlags | 4;
				break;

			case 5:
				keyFlags = keyFlags | 0x20;
				break;

			case 6:
				keyFlags = keyFlags | 0x40;
				break;

			case 8:
				keyFlags = keyFlags | 0x100;
				break;

			case 9:
				keyFlags = keyFlags | 0x200;
				break;

			case 10:
				keyFlags = keyFlags | 0x400;
				break;

			case 11:
				keyFlags = keyFlags | 0x800;
				break;

			case 12:
				keyFlags = keyFlags | 0x1000;
		}

		// Game keys are then only reported through keyFlags
		if (ignoreRepeats) {
			int gameKey = getGameAction(keyCode);
			switch (gameKey) {
				case 1:
					return;

				case 6:
					return;

				case 2:
					return;

				case 5:
					return;

				case 8:
					return;

				case 9:
					return;
				case 10:
					return;

				case 11:
					return;

				case 12:
					return;
			}
		}
		super.dispatchGameActionPressed(keyCode);
	}

	@Override
	protected void dispatchGameActionReleased(int keyCode) {
		// Clears the bit that the matching press set, so pressing and releasing action 2 takes
		// keyFlags from 0 to 4 and back to 0.
		switch (getGameAction(keyCode)) {
			case 1:
				keyFlags = keyFlags & ~2;
				break;

			case 2:
				keyFlags = keyFlags & ~4;
				break;

			case 5:
				keyFlags = keyFlags & ~0x20;
				break;

			case 6:
				keyFlags = keyFlags & ~0x40;
				break;

			case 8:
				keyFlags = keyFlags & ~0x100;
				break;

			case 9:
				keyFlags = keyFlags & ~0x200;
				break;

			case 10:
				keyFlags = keyFlags & ~0x400;
				break;

			case 11:
				keyFlags = keyFlags & ~0x800;
				break;

			case 12:
				keyFlags = keyFlags & ~0x1000;
		}

		if (ignoreRepeats) {
			int keyNum = getGameAction(keyCode);
			switch (keyNum) {
				case 1:
					return;

				case 6:
					return;

				case 2:
					return;

				case 5:
					return;

				case 8:
					return;

				case 9:
					return;

				case 10:
					return;

				case 11:
					return;

				case 12:
					return;
			}
		}
		super.dispatchGameActionReleased(keyCode);
	}

	@Override
	protected void showNotify() {
		// Dropping all bits on show keeps a key from staying marked as held from before the canvas
		// reappeared.
		keyFlags = 0;
		super.showNotify();
	}

	/**
	 * The first call builds the bitmap. Later calls return the same Graphics, so drawn content
	 * persists between frames.
	 */
	protected Graphics getGraphics() {
		if (bitmap == null) {
			initCanvas();
		}
		return canvasState;
	}

	public void flushGraphics(int w, int h, int oldw, int oldh) {
		// Sets needsPaint and pushes the current frame to the surface at once, rather than waiting
		// for a paint pass.
		needsPaint = true;
		drawToSurface();
	}

	@Override
	public void paint(Canvas c) {
		// frame stays null until the first getGraphics call, and nothing is drawn before then.
		if (frame != null) {
			super.render(c, frame);
		}
	}

	@Override
	public void drawToSurface() {
		Canvas lockedCanvas = null;
		try {
			// lockCanvas returns null while the surface isn't available, and then nothing is drawn
			// for this frame.
			lockedCanvas = ((GameView) content).getHolder().lockCanvas(null);
			if (lockedCanvas != null)
				render(lockedCanvas, frame);
		} finally {
			// The unlock sits in finally, so a locked canvas is posted even if render throws, and
			// only when the lock succeeded.
			if (lockedCanvas != null)
				((GameView) content).getHolder().unlockCanvasAndPost(lockedCanvas);
		}

	}
}
