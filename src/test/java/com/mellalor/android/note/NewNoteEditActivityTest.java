/*
 * Runs editor scenarios against NewNoteEditActivity with NoteEditActivityTest's helpers: pictures
 * picked after a trailing empty text replace that text, a camera photo survives a recreated
 * activity, and a failed server delete keeps the draft. Every test clears DbManager's static
 * instance so drafts from earlier tests are not seen. Drafts are read after pause and stop, which
 * is when the editor saves them.
 */
package com.mellalor.android.note;

import static com.mellalor.android.note.NoteEditActivityTest.draft;
import static com.mellalor.android.note.NoteEditActivityTest.note;
import static com.mellalor.android.note.NoteEditActivityTest.tap;
import static com.mellalor.android.note.NoteEditActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.database.DbManager;
import com.mellalor.android.note.model.NoteDetailModelItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class NewNoteEditActivityTest extends ServerTest {

	@Before
	public void newDrafts() {
		// Setting the singleton field to null keeps drafts saved by an earlier test out of this
		// one.
		ReflectionHelpers.setStaticField(DbManager.class, "instance", null);
	}

	/** Opens the editor as the app does (NewNoteEditActivity.open), for a result when requestCode is not 0. */
	private static ActivityController<NewNoteEditActivity> open(NoteDetailModelItem n, int requestCode) {
		// A plain host activity captures the intent that open starts. A requestCode of 0 selects
		// the overload given null; any other value uses the int overload, so the editor is opened
		// for a result.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		if (requestCode == 0) {
			NewNoteEditActivity.open(host, n, null);
		} else {
			NewNoteEditActivity.open(host, n, requestCode);
		}
		// Building the editor from the captured intent gives it exactly the extras the app would
		// send.
		return Robolectric.buildActivity(NewNoteEditActivity.class, shadowOf(host).getNextStartedActivity()).setup();
	}

	private static Intent takePhotoAfter(ActivityController<NewNoteEditActivity> c, int row) {
		// Taps the add-picture-after button on the given row, picks the camera and returns the
		// camera intent, whose EXTRA_OUTPUT names the file the photo goes to.
		tap(c.get(), row, R.id.note_tianjia_tupian_2);
		c.get().findViewById(R.id.background_from_camera).performClick();
		return shadowOf(c.get()).getNextStartedActivity();
	}

	private static String path(Intent camera) {
		return ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	@Test
	public void picturesAfterATrailingEmptyTextTakeItsPlace() throws Exception {
		ActivityController<NewNoteEditActivity> c = open(note("相册", text("A"), text("")), 0);
		tap(c.get(), 1, R.id.note_tianjia_tupian_2);
		c.get().findViewById(R.id.background_from_album).performClick();
		shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("select", new String[] { "/p/1.jpg", "/p/2.jpg" }));
		c.pause().stop();
		// The trailing empty text is gone and both pictures follow A in the order they were
		// selected.
		assertEquals("A /p/1.jpg /p/2.jpg ", draft("相册"));

		c = open(note("拍照", text("")), 0);
		Intent camera = takePhotoAfter(c, 0);
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		c.pause().stop();
		// A note holding only an empty text ends up holding only the camera file.
		assertEquals(path(camera) + " ", draft("拍照"));
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedIsTheCamerasFile() throws Exception {
		ActivityController<NewNoteEditActivity> c = open(note("重建", text("A")), 0);
		Intent camera = takePhotoAfter(c, 0);
		// Because of the one-second gap, a name generated after recreation would differ from the
		// one handed to the camera, so the assertion passes only if the camera's path survives
		// recreation.
		Thread.sleep(1000); // in the camera app: photo names tell seconds apart
		// recreate destroys and rebuilds the activity, and the camera result is then delivered to
		// the new instance.
		c.recreate();
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		c.pause().stop();
		assertEquals("A " + path(camera) + " ", draft("重建"));
	}

	@Test
	public void aFailedServerDeleteKeepsTheDraft() throws Exception {
		loginAs("1");
		// Server note 100 is opened with request code 7, so the editor reports its outcome through
		// a result.
		final ActivityController<NewNoteEditActivity> c = open(new NoteDetailModelItem(new JSONObject(server.find("notes", "100").toString())), 7);
		// With the server stopped, the delete request fails.
		server.stop();
		c.get().findViewById(R.id.noteDel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> c.get().isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The read defaults to true, so false means the activity itself reported that nothing was
		// deleted.
		assertFalse(shadowOf(c.get()).getResultIntent().getBooleanExtra("isdelete", true));
		c.pause().stop();
		// After stop, the note survives as a local draft under its server title.
		assertEquals("外滩边的早餐", DbManager.getInstance().getNoteList().get(0).getTitle());
	}
}
