// Stand-in for the ad service, which is not rebuilt here: it loads no image.
package com.support.lib.core.util;

import android.graphics.Bitmap;

public class BitmapLoader {
	public static Bitmap load(String url, StringBuffer error) {
		return null;
	}
}
