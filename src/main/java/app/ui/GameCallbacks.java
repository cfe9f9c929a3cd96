/*
 * Hooks a game screen offers for visibility changes, reserved height, drawing onto a Canvas, and
 * key and touch input.
 */
package app.ui;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface GameCallbacks {
    public void setVisible(boolean visible);
    public int getReservedHeight();
    public void paint(Canvas canvas);
    public void keyPressed(int keyCode, KeyEvent evt);
    public void keyReleased(int keyCode, KeyEvent evt);
    public void onTouchEvent(MotionEvent event);
}
