/*
 * Wraps an Android Bitmap and builds it from an input stream, an asset, a byte array or an ARGB
 * pixel array. It also reports the size, copies out pixels, and builds a flip or rotation Matrix
 * for an orientation code.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

import app.core.AppHost;

public final class BitmapImage {
  Bitmap bitmap;
  Graphics owner = null;

  private BitmapImage(Bitmap bm) {
    bitmap = bm;
  }

  public static BitmapImage decodeStream(InputStream aInputStream)
      throws IOException {
    // BitmapFactory returns null for data it can't decode, and this method turns that into an
    // IOException.
    Bitmap bm = BitmapFactory.decodeStream(aInputStream);
    if (bm == null)
      throw new IOException();
    return new BitmapImage(bm);
  }

  /**
   * A missing or unopenable asset returns null instead of throwing, while a decode failure still
   * throws. The stream is closed in both cases.
   */
  public static BitmapImage fromAsset(String aPath) throws IOException {
    InputStream aStream;
    try {
      aStream = AppHost.openAssetOrThrow(aPath);
    } catch (Exception e) {
      return null;
    }
    try {
      return decodeStream(aStream);
    } finally {
      aStream.close();
    }
  }

  public static BitmapImage decodeBytes(byte[] data, int offset, int length) {
    // Unlike decodeStream, the result isn't checked, so undecodable bytes give a wrapper whose
    // getWidth and getHeight report 0.
    Bitmap bm = BitmapFactory.decodeByteArray(data, offset, length);
    return new BitmapImage(bm);
  }

  public static BitmapImage fromPixels(int[] pix, int width, int height,
      boolean hasAlpha) {
    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    Canvas c = new Canvas(bmp);
    // The row stride equals width, so pix is read as width*height packed ARGB values. When
    // hasAlpha is false, the pixels are drawn opaque.
    c.drawBitmap(pix, 0, width, 0, 0, width, height, hasAlpha, null);

    return new BitmapImage(bmp);
  }

  public int getWidth() {
    return bitmap == null ? 0 : bitmap.getWidth();
  }

  public int getHeight() {
    return bitmap == null ? 0 : bitmap.getHeight();
  }

  public void getPixels(int[] rgbData, int offset, int scanlength, int x,
      int y, int width, int height) {
    
    if (rgbData == null) {
      throw new NullPointerException();
    }
    
    bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
  }

  /**
   * Codes: 1 flips vertically, 2 flips horizontally, 3 rotates 180, 5 rotates 90 and 6 rotates
   * 270. Code 4 mirrors and then rotates 270, and 7 mirrors and then rotates 90. Any other code
   * gives the identity. Example for code 4: point (1,0) is mirrored to (-1,0), then rotated 270 to
   * (0,1).
   */
  public static Matrix orientationMatrix(int mode) {
    Matrix matrix = new Matrix();
    matrix.reset();
    switch (mode) {
    case 1:
      matrix.setScale(1, -1);
      break;
    case 2:
      matrix.setScale(-1, 1);
      break;
    case 3:
      matrix.setRotate(180);
      break;
    case 4:
      matrix.setScale(-1, 1);
      matrix.postRotate(270);
      break;
    case 5:
      matrix.setRotate(90);
      break;
    case 6:
      matrix.setRotate(270);
      break;
    case 7:
      matrix.setScale(-1, 1);
      matrix.postRotate(90);
      break;
    }
    return matrix;
  }
}
