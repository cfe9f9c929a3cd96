/*
 * Provides J2ME-style drawing calls on an Android Canvas. Calls pass ints and anchor bit masks,
 * and each call becomes a Canvas call. One Paint holds the current color and font and is reused by
 * every call; each call sets its fill or stroke mode before drawing. The font comes from a
 * TextStyle: setStyle copies its typeface, bold flag and size into the Paint, while measuring and
 * font metrics still read the TextStyle. Anchor bits shift the point given into a top-left origin
 * before drawing.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

// Wrapper class around the Android canvas, with definitions like J2ME

public final class Graphics {
	/**
	 * Shared by all draw calls, so color, font and fill mode stay set until changed.
	 */
	Paint paint = new Paint();
	public Canvas canvas;
	int anchorX = 0;
	int anchorY = 0;
	TextStyle style;
	Bitmap bitmap = null;
	
	public void drawChar(char ch, int x, int y, int anchor) {
		drawString(""+ch, x, y, anchor);
	}
	
	public final void setColor(int rgb) {
		// Forces full opacity: 0x336699 becomes 0xff336699, and any alpha in rgb is overwritten.
		paint.setColor(rgb | 0xff000000);
	}
		
	public int getClipLeft() {
		Rect rc = canvas.getClipBounds();
		return rc.left;
	}
	public int getClipTop() {
		Rect rc = canvas.getClipBounds();
		return rc.top;
	}
	public int getClipWidth() {
		Rect rc = canvas.getClipBounds();
		return rc.right - rc.left;
	}
	public int getClipHeight() {
		Rect rc = canvas.getClipBounds();
		return rc.bottom - rc.top;
	}
	public void setClip(int x, int y, int w, int h) {
		// REPLACE throws away the previous clip instead of intersecting with it; width and height
		// become right = x + w, bottom = y + h.
		canvas.clipRect(x, y, x + w, y + h, Region.Op.REPLACE);
	}

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		paint.setAntiAlias(true);
		setStyle(TextStyle.create(0, 0, TextStyle.SIZE_MEDIUM));
	}
	public final void drawLine(int x1, int y1, int x2, int y2) {
		if(x1 == x2 && y1 == y2) // Special case for line of length 0.
			canvas.drawPoint(x1, y1, paint);
		else
			canvas.drawLine(x1,  y1, x2, y2, paint);
	}

	/**
	 * useCenter is true, so this draws a pie wedge back to the centre, not just a chord. Angles
	 * are degrees counter-clockwise from 3 o'clock; Canvas turns clockwise, so both are negated.
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		RectF rect = new RectF();
		rect.left = x;
		rect.top = y;
		rect.right = x + width;
		rect.bottom = y + height;
		
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(rect, -startAngle, -arcAngle, true, paint);
	}

	public void setStyle(TextStyle style) {
		this.style = style;
		// Only font settings are copied, so the color set by setColor survives a style change.
		paint.setTypeface(this.style.paint.getTypeface());
		paint.setFakeBoldText(this.style.paint.isFakeBoldText());
		paint.setTextSize(this.style.paint.getTextSize());
	}
	
	// anchor bits: 1 horizontal center, 2 vertical center, 4 left, 8 right, 0x10 top, 0x20 bottom, 0x40 baseline
	public final void drawImage(BitmapImage image, int x, int y, int anchor) {
		if(image.bitmap == null)
			return;
		
		// With no horizontal or vertical bit, (x, y) is the top-left corner. Bits tested later
		// override earlier ones: 1|4 gives left = x.
		int left = x, top = y;
		if((anchor & 1) != 0) left = x - image.getWidth() / 2;
		if((anchor & 2) != 0) top = y - image.getHeight() / 2;
		if((anchor & 4) != 0) left = x;
		if((anchor & 8) != 0) left = x - image.getWidth();
		if((anchor & 0x10) != 0) top = y;
		// Example: a 40x20 image at (100, 50) with anchor 1|0x20 draws from left 80, top 30. Bit
		// 0x40 is not handled and acts like top.
		if((anchor & 0x20) != 0) top = y - image.getHeight();
		
		canvas.drawBitmap(image.bitmap, left, top, null);
	}

	public void drawImageRegion(BitmapImage image, int xSrc, int ySrc, int w, int h, int transform, int xDest, int yDest, int anchor) {
		if(image.bitmap == null)
			return;
		
		Rect src, dest;
		Matrix m;
		int left, top, right, bottom;
		switch(transform) {
			// Untransformed: the source rect is copied 1:1 to a destination rect shifted by the
			// anchor bits.
			case 0:
				src = new Rect(xSrc, ySrc, xSrc + w, ySrc + h);
				if((anchor & 1) != 0) xDest -= w / 2;
				if((anchor & 2) != 0) yDest -= h / 2;
				if((anchor & 8) != 0) xDest -= w;
				if((anchor & 0x20) != 0) yDest -= h;
				dest = new Rect(xDest, yDest, xDest + w, yDest + h);
				
				canvas.drawBitmap(image.bitmap, src, dest, null);
				
				break;
				
			default:
			
				// destWidth and destHeight are signed extents; a negative value marks a mirrored
				// axis. xDest and yDest are moved to where the source origin lands. Cases 4 to 7
				// swap w and h.
				int destWidth, destHeight;
				
				// The clip added below must not outlast this call; restore removes it.
				canvas.save();
				switch(transform) {
					case 1:
						destWidth = w; destHeight = -h;
						yDest += h;
						break;
					
					case 2:
						destWidth = -w; destHeight = h;
						xDest += w;
						break;
					
					case 3:
						destWidth = -w; destHeight = -h; 
						xDest += w; yDest += h;
						break;
					
					case 4:
						destWidth = h; destHeight = w;
						break;
					
					case 5:
						destWidth = -h; destHeight = w;
						xDest += h;
						break;
					
					case 6:
						destWidth = h; destHeight = -w;
						yDest += w;
						break;
					
					case 7:
						destWidth = -h; destHeight = -w;
						xDest += h; yDest += w;
						break;
						
					case 0:
					default:
						destWidth = w; destHeight = h;
						break;
				}
				
				m = BitmapImage.orientationMatrix(transform);
				// Anchoring uses absolute extents and runs after the mirror shift. Example,
				// transform 2, w 30, xDest 10, anchor 8: xDest becomes 40, then 10, and the clip
				// spans 10-30 to 10, so the region ends at the given x.
				if((anchor & 1) != 0) xDest -= Math.abs(destWidth) / 2;
				if((anchor & 2) != 0) yDest -= Math.abs(destHeight) / 2;
				if((anchor & 8) != 0) xDest -= Math.abs(destWidth);
				if((anchor & 0x20) != 0) yDest -= Math.abs(destHeight);

				// Moves the region's corner to the origin before the orientation matrix applies,
				// then places the result at the destination.
				m.preTranslate(-xSrc, -ySrc);
				m.postTranslate(xDest, yDest);

				if(destWidth < 0) { left = xDest + destWidth; right = xDest; }
				else { left = xDest; right = xDest + destWidth; }
				
				if(destHeight < 0) { top = yDest + destHeight; bottom = yDest; }
				else { top = yDest; bottom = yDest + destHeight; }
				
				// The whole bitmap is drawn, so this clip keeps only the chosen region visible.
				canvas.clipRect(left, top, right, bottom, Region.Op.INTERSECT);
				
				canvas.drawBitmap(image.bitmap, m, null);
				
				canvas.restore();
				
				break;
		} // switch
	}

	public void drawString(String str, int x, int y, int anchor) {
		int ybase = 0;

		// Ascent is negative, so ybase sits below y by the ascent. By default y is the top of the
		// text. Example: ascent -12 and y 20 give ybase 32.
		ybase = y - (int)style.paint.getFontMetrics().ascent;
		// A null string is drawn as the text "null".
		if(str==null)
			str = "null";
		
		int left = x, top = ybase;
		if((anchor & 1) != 0) left = x - style.measureText(str) / 2;
		if((anchor & 2) != 0) top = ybase - style.getLineHeight() / 2;
		if((anchor & 4) != 0) left = x;
		if((anchor & 8) != 0) left = x - style.measureText(str);
		if((anchor & 0x10) != 0) top = ybase;
		if((anchor & 0x20) != 0) top = ybase - style.getLineHeight();
		// Baseline anchoring cancels the shift: ybase + ascent gives back y.
		if((anchor & 0x40) != 0) top = ybase + (int)style.paint.getFontMetrics().ascent;
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		canvas.drawText(str, left, top, paint);
	}

	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		// offset and len must lie inside str, otherwise substring throws
		// StringIndexOutOfBoundsException.
		str = str.substring(offset, offset + len);
		drawString(str, x, y, anchor);
	}
	
	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		// Width and height are added to x and y to form right and bottom.
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		RectF rect = new RectF();
		rect.left = x;
		rect.top = y;
		rect.right = x + width;
		rect.bottom = y + height;
		
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.drawRoundRect(rect, arcWidth, arcHeight, paint);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		RectF rect = new RectF();
		rect.left = x;
		rect.top = y;
		rect.right = x + width;
		rect.bottom = y + height;
		
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect, arcWidth, arcHeight, paint);
	}
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { 
		int[] x = { x1, x2, x3 };
		int[] y = { y1, y2, y3 }; 
		// Uses its own anti-aliased fill Paint with the current color, so the shared Paint's style
		// is left unchanged. Filling the open path closes it back to the first point.
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		pt.setColor(paint.getColor());
		pt.setStyle(Paint.Style.FILL);
		
		Path path = new Path();  
		path.moveTo(x[0], y[0]);
		for (int i = 1; i < 3; i++) {
			path.lineTo(x[i], y[i]);
		}
        canvas.drawPath(path, pt);
	}
	
	public void drawPixels(int[] pixels, int transform, int scanlength, int x, int y, int w, int h, boolean alpha) {
		// transform is passed as the array offset. With scanlength 0, h one-pixel rows are drawn
		// at y, y+1 and onward, each reading the same w values. Example: h 3 draws that row three
		// times.
		if(scanlength == 0) {
			// Scanlength of 0 means that the same row is used for every row of the image
			// drawBitmap doesn't seem to do that!
			for(int i=0; i<h; i++)
				canvas.drawBitmap(pixels, transform, w, x, y + i, w, 1, alpha, paint);
		}
		else
			canvas.drawBitmap(pixels, transform, scanlength, x, y, w, h, alpha, paint);
	}

}
