/*
 * Runs the picture preview end to end: setUp starts the Backend, points the object store at a
 * temporary folder, registers the Gallery provider under the media authority and signs a member
 * in. The test picks two pictures on the inquiry form, waits for both uploads and checks that
 * tapping a grid cell starts ImagePreviewActivity with only that picture's URL. It then builds the
 * preview from showImagePrivew's intent, waits for both pages to load their images and checks that
 * a single tap on the shown page finishes the activity.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.sdk.android.oss.OSSService;
import com.melmerix.adapter.modual.UploadPicVO;
import com.melmerix.widget.imagezoom.ImageControl;
import com.melmerix.widget.imagezoom.JazzyViewPager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/** The picture preview (ImagePreviewActivity). */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		OSSService.setRoot(tmp.newFolder("oss"));
		Robolectric.setupContentProvider(InquirySupport.Gallery.class, "media");
		InquirySupport.signIn(backend, "19800101000000", "女");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Returns null until the pager has made a view for that page, so waitFor can poll it before
	 * loading is done.
	 */
	private static ImageControl image(JazzyViewPager pager, int page) {
		View view = pager.findViewFromObject(page);
		return view == null ? null : (ImageControl) view.findViewById(R.id.adv_item_img);
	}

	@Test
	public void aQuestionsPicturesOpenPageAndCloseOnATap() throws Exception {
		final Activity edit = Robolectric.buildActivity(InquiryEditActivity.class).setup().get();
		final GridView grid = (GridView) edit.findViewById(R.id.myGridView1);
		AppTestSupport.waitFor("the picture grid", () -> grid.getAdapter() != null);
		InquirySupport.pick(edit, InquirySupport.picture(tmp.getRoot(), "a.png", 60, 40));
		InquirySupport.pick(edit, InquirySupport.picture(tmp.getRoot(), "b.png", 40, 60));
		// New picks go to the front of the grid: b, picked last, is item 0 and a is item 1.
		final UploadPicVO b = (UploadPicVO) grid.getAdapter().getItem(0), a = (UploadPicVO) grid.getAdapter().getItem(1);
		AppTestSupport.waitFor("the uploads", () -> a.getState() == 2 && b.getState() == 2);
		// Both uploads reach state 2 before the click; tapping position 1 sends a's URL as a
		// one-element array.
		grid.performItemClick(null, 1, 0);
		Intent shown = shadowOf(edit).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), shown.getComponent().getClassName());
		assertArrayEquals(new String[] { a.getUrl() }, shown.getStringArrayExtra(ImagePreviewActivity.BUNDLE_KEY_IMAGES));

		// Opening at index 1 of the two URLs must put the pager on page 1 first.
		ImagePreviewActivity.showImagePrivew(edit, 1, new String[] { a.getUrl(), b.getUrl() });
		final Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
				shadowOf(edit).getNextStartedActivity()).setup().get();
		final JazzyViewPager pager = (JazzyViewPager) preview.findViewById(R.id.advertPage);
		assertEquals(1, pager.getCurrentItem());
		AppTestSupport.waitFor("both pictures", () -> image(pager, 0) != null && image(pager, 0).getDrawable() != null
				&& image(pager, 1) != null && image(pager, 1).getDrawable() != null);
		// Draining the looper after switching to page 0 lets getCurrentImageControl follow the
		// pager.
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(image(pager, 0), pager.getCurrentImageControl());

		ImageControl page = image(pager, 0);
		float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the page's centre make one tap; a second of looper time
		// lets delayed tap handling run before the finish check.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(preview.isFinishing());
	}
}
