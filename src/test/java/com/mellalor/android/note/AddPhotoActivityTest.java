/*
 * Tests the photo picker against a ContentProvider registered under the media authority. The
 * picker loads image rows from that provider, shows three of its four rows newest first, refuses a
 * finish with nothing selected, caps the selection at the "max" extra and returns the chosen paths
 * in the "select" extra.
 */
package com.mellalor.android.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddPhotoActivityTest extends ServerTest {

	/** The device's media store: three camera photos, oldest first, and a thumbnail. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the _data and mime_type columns are returned, and projection, selection and
			// order are ignored, so every query gets the same four rows whatever the activity asks
			// for.
			MatrixCursor c = new MatrixCursor(new String[] { "_data", "mime_type" });
			for (String name : new String[] { "Camera/1.jpg", "Camera/2.jpg", ".thumbnails/t.jpg", "Camera/3.png" }) {
				// The mime type follows the extension: png rows get image/png, all others
				// image/jpeg.
				c.addRow(new Object[] { "/sdcard/DCIM/" + name, name.endsWith("png") ? "image/png" : "image/jpeg" });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void selectsUpToTheLimit() throws Exception {
		// "media" is the authority that MediaStore content URIs use, so the activity's queries
		// reach this provider.
		Robolectric.setupContentProvider(Media.class, "media");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPhotoActivity.class).putExtra("max", 2);
		AddPhotoActivity a = Robolectric.buildActivity(AddPhotoActivity.class, intent).setup().get();
		a.findViewById(R.id.noteFinish).performClick();
		assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
		final GridView grid = (GridView) a.findViewById(R.id.poi_gridview);
		// Rows load asynchronously; three grid entries means the .thumbnails row is not among
		// them.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			// getView with a null convertView builds a fresh row. Clicking position 2 as the third
			// selection goes over the max of 2, which produces the limit toast asserted next.
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.checkPhoto).performClick();
		}
		assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.noteFinish).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Only the first two grid positions were accepted; the grid shows the newest photo first,
		// so 3.png comes before 2.jpg.
		assertArrayEquals(new String[] { "/sdcard/DCIM/Camera/3.png", "/sdcard/DCIM/Camera/2.jpg" },
				shadowOf(a).getResultIntent().getStringArrayExtra("select"));
	}
}
