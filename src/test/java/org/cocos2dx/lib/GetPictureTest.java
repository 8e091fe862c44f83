/*
 * Checks GetPicture's top, bottom, left and right methods, which fill a requested width and height
 * by repeating a source image and cropping it.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetPictureTest {
	/** A 10x10 bitmap whose every pixel tells its own position. */
	private static Bitmap art() {
		Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// Red rises by 20 per column and green by 20 per row, so pixel (3, 6) is rgb(60, 120,
		// 255), and each output pixel names its source position.
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				bmp.setPixel(x, y, Color.rgb(x * 20, y * 20, 255));
		return bmp;
	}

	/** Asserts that pic(x, y) shows art(x % 10 + dx, y % 10 + dy) over the whole picture. */
	private static void assertShows(Bitmap pic, int dx, int dy) {
		for (int x = 0; x < pic.getWidth(); x++)
			for (int y = 0; y < pic.getHeight(); y++)
				assertEquals(x + "," + y, Color.rgb((x % 10 + dx) * 20, (y % 10 + dy) * 20, 255), pic.getPixel(x, y));
	}

	@Test
	public void tileCountsAndCropOffsets() {
		// Tiled to 25: two whole copies and a clipped third; top keeps the last rows, bottom the first.
		assertShows(GetPicture.getTopPicture(art(), 25, 4), 0, 6);
		// Width 25, height 4: only 4 of the 10 rows fit, so top's dy 6 maps output rows 0 to 3
		// onto art rows 6 to 9, and bottom's dy 0 maps them onto rows 0 to 3.
		assertShows(GetPicture.getBottomPicture(art(), 25, 4), 0, 0);
		// Narrower than the art: the leftmost columns.
		assertShows(GetPicture.getTopPicture(art(), 7, 10), 0, 0);
		// Tiled down to 25: left keeps the last columns, right the first.
		assertShows(GetPicture.getLeftPicture(art(), 3, 25), 7, 0);
		// Width 3, height 25: left's dx 7 maps output columns 0 to 2 onto art columns 7 to 9,
		// right's onto columns 0 to 2, and rows repeat every 10.
		assertShows(GetPicture.getRightPicture(art(), 3, 25), 0, 0);
	}
}
