/*
 * Wraps a Paint for text, set from style and size flags, and measures text with it, truncating
 * each width to an int.
 */
package app.ui;

import android.graphics.Paint;

public class TextStyle  {
	public Paint paint;
	
	public TextStyle() {
		paint = new Paint();
	}

	public static TextStyle create(int face, int style, int size) {
		TextStyle ts = new TextStyle();
		// The face argument is ignored. Only bold is honoured, and it is faked.
		if((style & TextStyle.STYLE_BOLD) != 0) {
			ts.paint.setFakeBoldText(true);
		}
		
        // Sizes are 16, 20 and 24 pixels, and any other size keeps the Paint's default.
        // SIZE_MEDIUM is 0, so a zero size gets 20.
        if (size == TextStyle.SIZE_SMALL) {
			ts.paint.setTextSize(16);
        }else if (size== TextStyle.SIZE_MEDIUM) {
			ts.paint.setTextSize(20);
        }else if (size== TextStyle.SIZE_LARGE) {
			ts.paint.setTextSize(24);
        }
		
		return ts;
	}
	
	public int getLineHeight() {
		Paint.FontMetrics metric = paint.getFontMetrics();
		// Ascent is negative, so this is the font's full height from top to bottom.
		return (int)(metric.descent - metric.ascent);
	}
	
	public int measureChar(char ch) {
		String s = ch + "";
		return (int)paint.measureText(s);
	}

	public int measureText(String s) {
		return (int)paint.measureText(s);
	}
	
	public int measureSubstring(String test, int start, int len) {
		// len is a count, not an end index: ("abcd", 1, 2) measures "bc".
		return measureText(test.substring(start, start+len));
	}
	
    public static final int STYLE_BOLD            = 1;
    public static final int SIZE_LARGE		      = 16;
    public static final int SIZE_MEDIUM		      = 0;
    public static final int SIZE_SMALL		      = 8;
}
