/*
 * Covers the two editors that hand their text back through setResult. The plain word editor starts
 * from the "word" extra and returns its text together with an edit flag and the index it was
 * given. The caption editor returns its text together with the picture path it was opened for.
 */
package com.mellalor.android.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddWordActivityTest extends ServerTest {

	@Test
	public void editedTextComesBackWithItsIndex() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AddWordActivity.class).putExtra("word", "旧的").putExtra("index", 3);
		AddWordActivity a = Robolectric.buildActivity(AddWordActivity.class, in).setup().get();
		EditText edit = (EditText) a.findViewById(R.id.addWordText);
		assertEquals("旧的", edit.getText().toString());
		// Clearing the prefilled text first checks the empty-text refusal before the real edit.
		edit.setText("");
		a.findViewById(R.id.noteFinish).performClick();
		assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
		edit.setText("新的");
		a.findViewById(R.id.noteFinish).performClick();
		Intent out = shadowOf(a).getResultIntent();
		assertEquals("新的", out.getStringExtra("text"));
		// The read defaults to false, so true can only come from the activity.
		assertTrue(out.getBooleanExtra("isedit", false));
		// The default of -1 cannot match, so 3 proves the index was carried through unchanged.
		assertEquals(3, out.getIntExtra("index", -1));
	}

	@Test
	public void captionComesBackWithItsPicture() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AddPicWordActivity.class).putExtra("path", "/sdcard/a.jpg");
		AddPicWordActivity a = Robolectric.buildActivity(AddPicWordActivity.class, in).setup().get();
		((EditText) a.findViewById(R.id.addWordText)).setText("真香");
		a.findViewById(R.id.noteFinish).performClick();
		Intent out = shadowOf(a).getResultIntent();
		assertEquals("真香", out.getStringExtra("text"));
		assertEquals("/sdcard/a.jpg", out.getStringExtra("path"));
		// The caption editor finishes itself right after setting its result.
		assertTrue(a.isFinishing());
	}
}
