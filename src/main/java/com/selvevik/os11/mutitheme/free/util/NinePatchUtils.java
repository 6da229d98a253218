/*
 * Builds a NinePatchDrawable at runtime from a bitmap that carries one-pixel stretch markers on
 * its border. computePatches scans the top row and left column for runs of opaque black pixels and
 * turns them into segments. cropBorder strips that one-pixel frame, and encodeChunk packs the
 * segments into the chunk bytes the NinePatchDrawable constructor expects. createDrawable runs
 * these steps in that order; segment coordinates already refer to the cropped bitmap. loadBitmap
 * and getDensityQualifier are separate helpers.
 */
package com.selvevik.os11.mutitheme.free.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class NinePatchUtils {

	private static final int ZERO = 0;
	private static final int ONE = 1;

	/**
	 * start is the first marked pixel and end is one past the last, both in cropped-bitmap
	 * coordinates.
	 */
	public static class Segment {

		public int start;
		public int end;
	}

	/**
	 * horizontalSegments come from the top row and verticalSegments from the left column.
	 */
	public static class Patches {

		public List<Segment> horizontalSegments;
		public List<Segment> verticalSegments;
	}
	public static Bitmap loadBitmap(File bitmapFile) {
	    Bitmap bitmap = null;
	    BufferedInputStream bufferedInputStream = null;
	    try {
	         // If the file cannot be opened the stream stays null. The NullPointerException from
	         // close in finally is caught by the empty catch, and null is returned.
	         bufferedInputStream = new BufferedInputStream(new FileInputStream(bitmapFile));
	         bitmap = BitmapFactory.decodeStream(bufferedInputStream);
	         
	      } catch (IOException e) {
	         e.printStackTrace();
	      } finally {
	         // close the input stream
	         try {
	            bufferedInputStream.close();
	         } catch (Exception e) { }
	      }
	   return bitmap;
	}


	public static NinePatchDrawable createDrawable (Resources resources, Bitmap bitmap) {
		// Patches are read from the full bitmap before its border is cropped away.
		Patches patches = computePatches (bitmap);
		Bitmap innerBitmap = cropBorder (bitmap);
		return createDrawableWithPatches (resources, innerBitmap, patches.horizontalSegments, patches.verticalSegments, null);
	}


	public static NinePatchDrawable createDrawableWithPatches (Resources resources, Bitmap innerBitmap, List<Segment> horizontal, List<Segment> vertical, String name) {
		 ByteBuffer buffer = encodeChunk (horizontal, vertical);
		 // The padding Rect is empty, and name may be null as createDrawable passes it.
		 return new NinePatchDrawable (resources, innerBitmap, buffer.array (), new Rect (), name);
	}

	public static Patches computePatches (Bitmap bitmap) {
		 int w = bitmap.getWidth ();
		 int h = bitmap.getHeight ();

		 List<Segment> horizontal = new ArrayList<Segment> ();
		 int head = -1;
		 // Only pixels from x=1 to w-2 are scanned, so the corner pixels are skipped. Only exactly
		 // opaque black (255,0,0,0) counts as a marker; any other pixel, including
		 // semi-transparent black, ends a run. With w=10 and black at x=3..5, head becomes 2 at
		 // i=3, and at i=6 the segment (2,5) is stored, which is cropped pixels 2..4.
		 for (int i = 1; i < w - 1; i++) {
			  int pixel = bitmap.getPixel (i, 0);
			  int a = Color.alpha (pixel);
			  int r = Color.red (pixel);
			  int g = Color.green (pixel);
			  int b = Color.blue (pixel);
			  if (a == 255 && r == 0 && g == 0 && b == 0) {
				   if (head == -1)
					head = i - 1;
			  }
			  else {
				   if (head == -1)
					continue;

				   Segment s = new Segment ();
				   s.start = head;
				   s.end = i - 1;
				   horizontal.add (s);
				   head = -1;
			  }
		 }
		 // A run still open at the right edge ends at w-2, which is the cropped width.
		 if (head != -1) {
			  Segment s = new Segment ();
			  s.start = head;
			  s.end = w - 2;
			  horizontal.add (s);
		 }
		 for(Segment s : horizontal){
			 System.out.println("("+s.start +"," + s.end +")");
		 }

		 List<Segment> vertical = new ArrayList<Segment> ();
		 head = -1;
		 // The same scan as above runs down the left column from y=1 to h-2, producing vertical
		 // segments.
		 for (int i = 1; i < h - 1; i++) {
			  int pixel = bitmap.getPixel (0, i);
			  int a = Color.alpha (pixel);
			  int r = Color.red (pixel);
			  int g = Color.green (pixel);
			  int b = Color.blue (pixel);
			  if (a == 255 && r == 0 && g == 0 && b == 0) {
				   if (head == -1)
					head = i - 1;
			  }
			  else {
				   if (head == -1)
					continue;
				
				   Segment s = new Segment ();
				   s.start = head;
				   s.end = i - 1;
				   vertical.add (s);
				   head = -1;
			  }
		 }
		 if (head != -1) {
			  Segment s = new Segment ();
			  s.start = head;
			  s.end = h - 2;
			  vertical.add (s);
		 }
		 for(Segment s : vertical){
			 System.out.println("("+s.start +"," + s.end +")");
		 }


		 Patches patches = new Patches ();
		 patches.horizontalSegments = horizontal;
		 patches.verticalSegments = vertical;
		 return patches;
	}

	/**
	 * Returns null for any density not listed, such as 213 or 420 dpi.
	 */
	public static String getDensityQualifier (Resources resources) {
		 int densityDpi = resources.getDisplayMetrics ().densityDpi;
		 String qualifier = null;
		 switch (densityDpi) {
			  case DisplayMetrics.DENSITY_LOW :
				   qualifier = "ldpi";
				   break;
			  case DisplayMetrics.DENSITY_MEDIUM :
				   qualifier = "mdpi";
				   break;
			  case DisplayMetrics.DENSITY_HIGH :
				   qualifier = "hdpi";
				   break;
			  case DisplayMetrics.DENSITY_XHIGH :
				   qualifier = "xhdpi";
				   break;
			  case DisplayMetrics.DENSITY_XXHIGH :
				   qualifier = "xxhdpi";
				   break;
			  case DisplayMetrics.DENSITY_XXXHIGH :
				   qualifier = "xxxhdpi";
				   break;
		 }
		 return qualifier;
	}

	private static ByteBuffer encodeChunk (List<Segment> horizontal, List<Segment> vertical) {
		 // Holds a 32-byte header, 8 bytes per segment and nine 4-byte ints at the end. One
		 // horizontal and one vertical segment give 32+8+36+8 = 84 bytes.
		 ByteBuffer buffer = ByteBuffer.allocate (32 + horizontal.size () * 8 + 36 + vertical.size () * 8);

		 // Native byte order is used so the chunk is read back the same way on the device.
		 buffer.order (ByteOrder.nativeOrder ());

		 // The four header bytes hold a flag, the x and y div counts (two ints per segment) and
		 // the color count 9. The counts are single bytes, so more than 127 segments on one axis
		 // would wrap.
		 buffer.put ((byte)ONE);
		 buffer.put ((byte)(horizontal.size () * 2));
		 buffer.put ((byte)(vertical.size () * 2));
		 buffer.put ((byte)9);
		 buffer.putInt (0);
		 buffer.putInt (0);
		 buffer.putInt (0);
		 buffer.putInt (0);
		 buffer.putInt (0);
		 buffer.putInt (0);
		 buffer.putInt (0);

		 // Each segment adds its start and end ints, horizontal ones before vertical ones,
		 // matching the counts in the header.
		 for (Segment segment : horizontal) {
			  buffer.putInt (segment.start);
			  buffer.putInt (segment.end);
		 }
		 for (Segment segment : vertical) {
			  buffer.putInt (segment.start);
			  buffer.putInt (segment.end);
		 }

		 // These nine ints are the nine color entries announced by the 9 in the header.
		 buffer.putInt (1);
		 buffer.putInt (1);
		 buffer.putInt (1);
		 buffer.putInt (1);
		 buffer.putInt (1);
		 buffer.putInt (1);
		 buffer.putInt (1);
		 buffer.putInt (1);
		 buffer.putInt (1);
		 
		 return buffer;
	}

	public static Bitmap cropBorder (Bitmap bitmap) {
         int marginLeft = ONE;
         int marginTop = ONE;
         int marginRight = ONE;
         int marginBottom = ONE;

		 int width = bitmap.getWidth ();
		 int height = bitmap.getHeight ();

		 // One pixel is removed from each side, so a 10x8 bitmap becomes 8x6. Below 3 pixels in
		 // either dimension the size is not positive and createBitmap throws
		 // IllegalArgumentException.
		 Bitmap innerBitmap = Bitmap.createBitmap (bitmap, marginLeft, marginTop, width - marginLeft - marginRight, height - marginTop - marginBottom);
		 return innerBitmap;
	}
}
