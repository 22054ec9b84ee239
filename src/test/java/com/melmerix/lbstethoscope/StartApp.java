package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.Backend;

/**
 * The start (README): the backend stand-in on 127.0.0.1, the manifest's launcher activity (AppStart)
 * run in Robolectric until it shows its first screen, and that screen saved as target/start.png.
 * Not a test: surefire runs it only when asked by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend backend = AppTestSupport.startBackend();
		try {
			// The manifest's launcher activity, started as the home screen starts it.
			Context context = RuntimeEnvironment.getApplication();
			// The launcher activity comes from the manifest, so this follows whichever activity is
			// declared there.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// The pager is looked up on each poll because it may not exist until the launcher has
			// moved on to the welcome pages.
			AppTestSupport.waitFor("the welcome pages", () -> {
				ViewPager pager = (ViewPager) activity.findViewById(R.id.welcomeViewPager);
				return pager != null && pager.getAdapter() != null;
			});
			System.out.println("start: screen saved to " + AppTestSupport.screenshot(activity, "start.png"));
		} finally {
			backend.stop();
		}
	}
}
