/*
 * Writes a 40 by 20 PNG into the app's cache directory with ImageIO, points a WebImageView at its
 * path, and polls until the decoded bitmap is shown; it then points the view at a path that does
 * not exist and pumps the main looper before checking the drawable.
 */
package com.mellalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.yuwei_sdk.base.widget.WebImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A local picture is shown once loaded off the main thread; a missing one leaves the default bitmap. */
@RunWith(RobolectricTestRunner.class)
public class WebImageViewTest {

	@Test
	public void loadsLocalFileAndFallsBackToDefault() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		// The width of 40 is what the wait below checks, so it can recognise this file's bitmap.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		final WebImageView view = new WebImageView(RuntimeEnvironment.getApplication());
		// The default is set before any URL, so it is what remains when a load fails.
		view.setDefaultBitmap(R.drawable.default_header);
		view.setImageUrl(png.getPath());
		ServerTest.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 40);

		view.setImageUrl(png.getPath() + ".missing");
		// A failure gives no condition to wait for, so this sleeps 20 times for 20 ms and runs the
		// main looper after each sleep. That gives the background load about 400 ms to fail and
		// post its result.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The resource id the drawable was made from shows that the default is on screen, not the
		// 40-wide bitmap from before.
		assertEquals(R.drawable.default_header, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
