/*
 * Resizes images by nearest neighbour and rewrites their alpha. Both methods read the pixels into
 * an int array, rewrite them and hand the result back to app.ui.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.ui.BitmapImage;
import app.ui.Graphics;

public class ImageScaler {
   // Nearest-neighbour scaling to the given size
   public static BitmapImage scaleImage(BitmapImage image, int width, int height) {
      int srcWidth = image.getWidth();
      int srcHeight = image.getHeight();
      int[] pixels = new int[srcWidth * srcHeight];
      image.getPixels(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
      int[] rowMap = new int[height];
      int[] colMap = new int[width];
      int srcRowAcc = 0;
      int rowSpan;
      // span is the larger of the two heights. Each step adds the source and target height to two
      // accumulators and advances a row index when one passes span, so rows spread evenly.
      // Example: 4 source rows scaled to 8 give 0,0,1,1,2,2,3,3.
      if(srcHeight > height) {
         rowSpan = srcHeight;
      } else {
         rowSpan = height;
      }

      int srcRow = 0;
      int dstRowAcc = 0;
      int dstRow = 0;

      for(int step = 0; step <= rowSpan; ++step) {
         rowMap[dstRow] = srcRow;
         srcRowAcc += srcHeight;
         dstRowAcc += height;
         if(srcRowAcc > rowSpan) {
            srcRowAcc -= rowSpan;
            ++srcRow;
         }

         if(dstRowAcc > rowSpan) {
            dstRowAcc -= rowSpan;
            ++dstRow;
         }
      }

      int srcColAcc = 0;
      int colSpan;
      if(srcWidth > width) {
         colSpan = srcWidth;
      } else {
         colSpan = width;
      }

      int srcCol = 0;
      int dstColAcc = 0;
      int dstCol = 0;

      // Columns use the same accumulator stepping with the widths.
      for(int step = 0; step <= colSpan; ++step) {
         colMap[dstCol] = (short)srcCol;
         srcColAcc += srcWidth;
         dstColAcc += width;
         if(srcColAcc > colSpan) {
            srcColAcc -= colSpan;
            ++srcCol;
         }

         if(dstColAcc > colSpan) {
            dstColAcc -= colSpan;
            ++dstCol;
         }
      }

      int[] scaled = new int[width * height];
      int outIndex = 0;
      int lastRow = -1;
      int srcOffset = 0;

      for(int y = 0; y < height; ++y) {
         // A row that maps to the same source row as the one before is copied from the previous
         // output row instead of being rebuilt.
         if(lastRow == rowMap[y]) {
            System.arraycopy(scaled, outIndex - width, scaled, outIndex, width);
         } else {
            int column = 0;
            srcOffset = rowMap[y] * srcWidth;

            for(int x = 0; x < width; ++x) {
               scaled[outIndex + column] = pixels[colMap[x] + srcOffset];
               ++column;
            }
         }

         lastRow = rowMap[y];
         outIndex += width;
      }

      return BitmapImage.fromPixels(scaled, width, height, true);
   }

   /**
    * Replaces the top byte of every nonzero pixel with alpha and keeps its low 24 bits; pixels
    * equal to 0 stay 0. Only the low 8 bits of alpha survive the shift, e.g. 128 gives 0x80 there.
    */
   public static void drawTinted(Graphics graphics, BitmapImage image, int x, int y, int alpha) {
      int[] pixels = new int[image.getWidth() * image.getHeight()];
      image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

      for(int index = 0; index < pixels.length; ++index) {
         if(pixels[index] != 0) {
            pixels[index] = alpha << 24 | pixels[index] & 16777215;
         }
      }

      graphics.drawPixels(pixels, 0, image.getWidth(), x, y, image.getWidth(), image.getHeight(), true);
   }
}
