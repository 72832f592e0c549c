/*
 * Starts MainActivity under Robolectric with native graphics on a fixed 360x640dp xhdpi screen and
 * waits until the home list holds data rows. It then lets the main looper run two more seconds of
 * queued work, prints every visible non-empty text in the window, and draws the same decor view
 * into a PNG file. The printing and the screenshot both read the settled window, so they show the
 * same state.
 */
package com.mellalor.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs MainActivity against the server stand-in, prints the texts on screen and
 * saves a screenshot. Left out of the plain test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTest {

	@Test
	public void start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.homePageContents);
		// The adapter is a HeaderViewListAdapter, so the wrapped adapter's count leaves out header
		// and footer views. The null check comes first because the adapter is unset until the list
		// is filled.
		waitFor(() -> list.getAdapter() != null
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		// Runs posts scheduled up to two seconds ahead of the current simulated time, so the
		// screen settles before it is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		View root = activity.getWindow().getDecorView();
		System.out.println("== 首页 ==");
		print(root);
		// The bitmap takes the decor view's laid-out size, which the fixed screen qualifiers set.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The directory comes from the screenshotDir system property, with target/screenshots as
		// the default; mkdirs creates any missing parent folders.
		File file = new File(System.getProperty("screenshotDir", "target/screenshots"), "home.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file);
	}

	private static void print(View v) {
		// Both GONE and INVISIBLE stop the walk, so the children of a hidden group are never
		// printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
