/*
 * Checks that picking a photo from the notes tab's add button opens the note editor with that
 * photo as its first note.
 */
package com.mellalor.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mellalor.android.main.NoteListFragment;
import com.mellalor.android.note.NoteEditActivity;
import com.mellalor.android.note.model.NoteModelItem;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends ServerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void photosPickedFromTheNotesTabStartANote() {
		// Clears NoteListFragment's static mFragment so no value from an earlier test carries into
		// this activity.
		ReflectionHelpers.setStaticField(NoteListFragment.class, "mFragment", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_tab_note_id).performClick();
		// Runs what the tab click posted to the main looper before the next click.
		shadowOf(getMainLooper()).idle();
		main.findViewById(R.id.add_note).performClick();
		// Answers the activity that add_note started with OK and one selected path, as a picker
		// reply.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("select", new String[] { "/sdcard/a.jpg" }));
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(NoteEditActivity.class.getName(), edit.getComponent().getClassName());
		NoteModelItem photo = ((ArrayList<NoteModelItem>) edit.getSerializableExtra("notes")).get(0);
		assertEquals("img", photo.getType());
		assertEquals("/sdcard/a.jpg", photo.getImgUrl());
	}
}
