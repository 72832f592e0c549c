/*
 * Exercises the note editor. Publishing uploads a photo and then posts the note with the photo's
 * image URL; drafts are saved on stop under a single database id; items inserted before or after a
 * tapped row land in order; pictures replace a trailing empty text; a failed delete or upload
 * keeps the draft; and deleting a note opened without a request code removes only the local draft.
 * The static helpers build notes, tap rows, read drafts back and are shared with
 * NewNoteEditActivityTest. Every test starts from a fresh DbManager instance, and drafts are read
 * after pause and stop, which is when the editor saves them.
 */
package com.mellalor.android.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.database.DbManager;
import com.mellalor.android.note.model.NoteDetailModelItem;
import com.mellalor.android.note.model.NoteModelItem;
import com.mellalor.android.upload.UploadController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class NoteEditActivityTest extends ServerTest {

	@Before
	public void newDrafts() {
		// Setting the singleton field to null keeps drafts saved by an earlier test out of this
		// one.
		ReflectionHelpers.setStaticField(DbManager.class, "instance", null);
	}

	static NoteDetailModelItem note(String title, NoteModelItem... items) {
		// The note starts from an empty JSON object; the title and items are then set directly,
		// with items in argument order.
		NoteDetailModelItem n = new NoteDetailModelItem(new JSONObject());
		n.setTitle(title);
		ArrayList<NoteModelItem> list = new ArrayList<NoteModelItem>();
		for (NoteModelItem i : items) {
			list.add(i);
		}
		n.setItems(list);
		return n;
	}

	static NoteModelItem text(String t) {
		// A text item has type "text", no image and the given text.
		return new NoteModelItem("text", null, t);
	}

	/** Opens the editor as the app does (NoteEditActivity.open). */
	private static ActivityController<NoteEditActivity> open(NoteDetailModelItem n) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The null request code opens the editor without expecting a result; the host captures the
		// intent that is started.
		NoteEditActivity.open(host, n, null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(NoteEditActivity.class, intent).setup();
	}

	/** Taps view id in data row i of the editor's list. */
	static void tap(Activity a, int i, int id) {
		ListView list = (ListView) a.findViewById(R.id.noteContents);
		// Adapter positions include header views, so data row i sits at i plus the header count.
		// The row is built fresh and the view inside it is clicked.
		list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list).findViewById(id).performClick();
	}

	/** The items of the saved draft titled so: image paths and texts, in order. */
	static String draft(String title) {
		// Each item adds its image path or its text followed by a space, so A then /p/1.jpg reads
		// "A /p/1.jpg ". Several drafts with the same title all append, and with no match the
		// result is empty.
		StringBuilder order = new StringBuilder();
		for (NoteDetailModelItem n : DbManager.getInstance().getNoteList()) {
			if (title.equals(n.getTitle())) {
				for (NoteModelItem i : n.getItems()) {
					// Only type "img" reads the image path; every other type reads its text.
					order.append(i.getType().equals("img") ? i.getImgUrl() : i.getText()).append(' ');
				}
			}
		}
		return order.toString();
	}

	private static String file(String name) throws Exception {
		// A four-byte file in the app's cache lets the test check the uploaded size.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		return f.getAbsolutePath();
	}

	private JSONObject noteAtServer(String title) throws Exception {
		JSONArray notes = server.list("notes");
		for (int i = 0; i < notes.length(); i++) {
			// Matches on the "name" field and returns the first match, or null when none matches.
			if (title.equals(notes.getJSONObject(i).optString("name"))) {
				return notes.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void publishesATextAndAPhoto() throws Exception {
		loginAs("1");
		String photo = file("a.jpg");
		// An image item holds type "img", the local path and its caption.
		final NoteEditActivity a = open(note("外婆家", text("红烧肉很香"), new NoteModelItem("img", photo, "招牌菜"))).get();
		a.findViewById(R.id.noteFinish).performClick();
		waitFor(() -> a.isFinishing());
		JSONObject n = noteAtServer("外婆家");
		assertEquals("1", n.getString("uid"));
		JSONArray items = n.getJSONArray("items");
		assertEquals("红烧肉很香", items.getJSONObject(0).getString("text"));
		// UploadController derives the upload key from the local path; the server keeps the upload
		// under that key, and the note's img must be the server's image URL for it.
		String key = UploadController.getKeyofFile(photo);
		assertEquals(server.imageUrl(key), items.getJSONObject(1).getString("img"));
		assertEquals("招牌菜", items.getJSONObject(1).getString("text"));
		// All four bytes written by file arrived under the key.
		assertEquals(4, server.files.get(key).length);
		assertEquals("恭喜您成功撰写一篇精美食记！", ShadowToast.getTextOfLatestToast());
		// A successful publish removes the local draft.
		assertTrue(DbManager.getInstance().getNoteList().isEmpty());
		// After publishing, a screen is started with the new note's server id.
		assertEquals(n.getString("id"), shadowOf(a).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void savesTheDraftOnStopUnderOneDbId() throws Exception {
		ActivityController<NoteEditActivity> c = open(note("草稿", text("第一段")));
		ListView list = (ListView) c.get().findViewById(R.id.noteContents);
		((EditText) list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list).findViewById(R.id.addName)).setText("新标题");
		c.pause().stop();
		ArrayList<NoteDetailModelItem> drafts = DbManager.getInstance().getNoteList();
		assertEquals(1, drafts.size());
		assertEquals("新标题", drafts.get(0).getTitle());
		assertEquals("第一段", drafts.get(0).getItems().get(0).getText());
		// Reopening the saved draft and stopping again must update that draft rather than add a
		// second one.
		open(drafts.get(0)).pause().stop();
		assertEquals(1, DbManager.getInstance().getNoteList().size());
	}

	@Test
	public void insertsBeforeAndAfterTheTappedItem() throws Exception {
		ActivityController<NoteEditActivity> c = open(note("顺序", text("A"), text("B")));
		NoteEditActivity a = c.get();
		tap(a, 0, R.id.note_tianjia_wenzi_2); // text after A
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("text", "C"));
		tap(a, 0, R.id.note_tianjia_wenzi_1); // text before A
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("text", "D"));
		// Trace: A B, then C after A gives A C B, D before A gives D A C B, and row 3 is now B, so
		// the photos go before it.
		tap(a, 3, R.id.note_tianjia_tupian_1); // photos before B
		a.findViewById(R.id.background_from_album).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("select", new String[] { "/p/1.jpg", "/p/2.jpg" }));
		c.pause().stop();
		// The two photos keep their selection order between C and B.
		assertEquals("D A C /p/1.jpg /p/2.jpg B ", draft("顺序"));
	}

	@Test
	public void picturesAfterATrailingEmptyTextTakeItsPlace() throws Exception {
		ActivityController<NoteEditActivity> c = open(note("相册", text("A"), text("")));
		// Row 1 is the trailing empty text; the pictures are added after it.
		tap(c.get(), 1, R.id.note_tianjia_tupian_2);
		c.get().findViewById(R.id.background_from_album).performClick();
		shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("select", new String[] { "/p/1.jpg", "/p/2.jpg" }));
		c.pause().stop();
		assertEquals("A /p/1.jpg /p/2.jpg ", draft("相册"));

		c = open(note("拍照", text("")));
		tap(c.get(), 0, R.id.note_tianjia_tupian_2);
		c.get().findViewById(R.id.background_from_camera).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		c.pause().stop();
		// The camera item records the EXTRA_OUTPUT path the camera was told to write to.
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath() + " ", draft("拍照"));
	}

	@Test
	public void aFailedServerDeleteKeepsTheDraft() throws Exception {
		loginAs("1");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Request code 7 opens the editor for a result, so the delete outcome comes back through
		// setResult.
		NoteEditActivity.open(host, new NoteDetailModelItem(new JSONObject(server.find("notes", "100").toString())), 7);
		final ActivityController<NoteEditActivity> c = Robolectric.buildActivity(NoteEditActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		server.stop();
		c.get().findViewById(R.id.noteDel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> c.get().isFinishing());
		// After the failure the progress dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The read defaults to true, so false means the activity itself reported that nothing was
		// deleted.
		assertFalse(shadowOf(c.get()).getResultIntent().getBooleanExtra("isdelete", true));
		c.pause().stop();
		// After stop, the note survives as a local draft under its server title.
		assertEquals("外滩边的早餐", DbManager.getInstance().getNoteList().get(0).getTitle());
	}

	@Test
	public void aFailedUploadKeepsTheDraft() throws Exception {
		loginAs("1");
		String photo = file("b.jpg");
		// Deleting the file right after creating it leaves a path with nothing behind it, so the
		// photo upload fails.
		new File(photo).delete();
		NoteEditActivity a = open(note("没传上", text("文字"), new NoteModelItem("img", photo, null))).get();
		a.findViewById(R.id.noteFinish).performClick();
		waitFor(() -> "抱歉，发布失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The note is never posted, the draft is saved, and the editor stays open for another try.
		assertNull(noteAtServer("没传上"));
		assertEquals("没传上", DbManager.getInstance().getNoteList().get(0).getTitle());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void deleteOpenedWithoutARequestIsLocalOnly() throws Exception {
		loginAs("1");
		NoteDetailModelItem n = new NoteDetailModelItem(new JSONObject(server.find("notes", "100").toString()));
		n.setDbId("d1");
		// The note is given a database id and saved under it, so the editor opens a stored draft.
		n.createJson();
		DbManager.getInstance().saveNote("d1", n, "2024-01-01 10:00:00");
		ActivityController<NoteEditActivity> c = open(n);
		c.get().findViewById(R.id.noteDel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper for 1100 ms runs messages due within that time, which the
		// finishing check relies on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(c.get().isFinishing());
		c.pause().stop();
		// The local draft is gone while server note 100 still exists, so no delete request reached
		// the server.
		assertTrue(DbManager.getInstance().getNoteList().isEmpty());
		assertNotNull(server.find("notes", "100"));
	}
}
