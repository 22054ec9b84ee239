/*
 * Checks ImageCacheManager's singleton cache with Robolectric's native graphics, so pixels are
 * real. The first test crops the same 2x2 region twice from one source repainted in between and
 * expects the second crop to show the new pixels, then asks twice for a whole immutable copy. The
 * second writes a 40x20 PNG and checks that thumbnail requests and the full bitmap for one path
 * each come back at their own size.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.melmerix.imagecache.ImageCacheManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The bitmap cache (ImageCacheManager): cropped regions and file thumbnails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aCachedRegionIsRedrawnFromItsPlaceInTheNextSource() {
		Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		source.setPixel(2, 0, Color.BLUE);
		// Cropping at x 2 with width 2 from the 4x2 source puts the blue pixel at (2,0) at the
		// region's (0,0).
		assertEquals(Color.BLUE, ImageCacheManager.instance().createBitmapCache(source, 2, 0, 2, 2).getPixel(0, 0));

		source.eraseColor(Color.BLUE);
		source.setPixel(2, 0, Color.GREEN);
		// Same arguments after repainting: the region must reflect the new source, green at (0,0)
		// and blue at (1,1).
		Bitmap region = ImageCacheManager.instance().createBitmapCache(source, 2, 0, 2, 2);
		assertEquals(Color.GREEN, region.getPixel(0, 0));
		assertEquals(Color.BLUE, region.getPixel(1, 1));

		// A whole decoded (immutable) picture as the region, asked for twice.
		Bitmap picture = source.copy(Bitmap.Config.ARGB_8888, false);
		ImageCacheManager.instance().createBitmapCache(picture, 0, 0, 4, 2);
		// The second request for the whole picture must still give the source's green pixel at
		// (2,0).
		assertEquals(Color.GREEN, ImageCacheManager.instance().createBitmapCache(picture, 0, 0, 4, 2).getPixel(2, 0));
	}

	@Test
	public void aThumbnailAndTheFullPictureOfOneFileAreKeptApart() throws Exception {
		String path = InquirySupport.picture(tmp.getRoot(), "a.png", 40, 20).getPath();
		// The 10x10 thumbnail is 10 wide, the full bitmap keeps its 40, and a later 20x20
		// thumbnail is 20 wide, so none reuses another's entry.
		Bitmap thumb = ImageCacheManager.instance().getFileBitmapThumbnail(path, 10, 10);
		assertEquals(10, thumb.getWidth());
		Bitmap full = ImageCacheManager.instance().getFileBitmap(path);
		assertEquals(40, full.getWidth());
		assertEquals(20, ImageCacheManager.instance().getFileBitmapThumbnail(path, 20, 20).getWidth());
	}
}
