/*
 * Checks the notes tab of MainActivity: its hot and new lists, opening a note, adding a note,
 * refreshing, and falling back to the cache when the server is down. showNotesTab replaces the
 * static fragment and wraps its private data handler, so that every reply is counted before the
 * original handler receives it. The counter lets the test wait until the first loads are done
 * before it changes the server's data. Row helpers come from NoteListActivityTest.
 */
package com.mellalor.android.main;

import static com.mellalor.android.note.NoteListActivityTest.rows;
import static com.mellalor.android.note.NoteListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.mellalor.android.MainActivity;
import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.note.AddPhotoActivity;
import com.mellalor.android.note.NoteShowActivity;
import com.mellalor.android.ui.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class NoteListFragmentTest extends ServerTest {

	/**
	 * Increased on the main looper by the wrapping handler, once for each message.
	 */
	private int replies; // that the notes tab handled

	private MainActivity showNotesTab() throws Exception {
		// Clearing the static field makes getInstance build a new fragment, so each call starts
		// fresh.
		ReflectionHelpers.setStaticField(NoteListFragment.class, "mFragment", null);
		final Handler tab = ReflectionHelpers.getField(NoteListFragment.getInstance(), "mDataRequestHandler");
		// The wrapper is created on the main looper, counts each message, and then passes it to
		// the original handler, so the tab behaves as before.
		ReflectionHelpers.setField(NoteListFragment.getInstance(), "mDataRequestHandler", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies++;
				tab.handleMessage(msg);
			}
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_tab_note_id).performClick();
		// The tab's views exist only after the fragment is attached, so the lists are read only
		// after this wait.
		waitFor(() -> NoteListFragment.getInstance().getView() != null);
		return main;
	}

	private static ListView list(String name) {
		return ReflectionHelpers.getField(NoteListFragment.getInstance(), name);
	}

	@Test
	public void hotAndNewListsOpenNotesAndRefresh() throws Exception {
		MainActivity main = showNotesTab();
		waitFor(() -> rows(list("hotView")) == 3 && rows(list("newView")) == 3);
		assertEquals("胡同里的炸酱面", text(list("hotView"), 0, R.id.NoteName)); // 30 votes
		assertEquals("30", text(list("hotView"), 0, R.id.likeNum));
		assertEquals("火锅一定要吃毛肚", text(list("newView"), 0, R.id.NoteName)); // newest
		ListView hot = list("hotView");
		hot.performItemClick(null, 1, 1);
		Intent note = shadowOf(main).getNextStartedActivity();
		assertEquals(NoteShowActivity.class.getName(), note.getComponent().getClassName());
		main.findViewById(R.id.add_note).performClick();
		assertEquals(AddPhotoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the first loads' replies (2 from the cache, 4 from the server) land before the data changes
		waitFor(() -> replies == 6);
		server.list("notes").put(new JSONObject("{id:'103',uid:'1',name:'排队的小笼',city:'上海',rest:'佳家',time:1700300000,vote:99,fav:0}"));
		((XListView.IXListViewListener) ReflectionHelpers.getField(hot, "mListener")).onRefresh();
		waitFor(() -> rows(list("hotView")) == 4);
		// The new note has 99 votes, so it leads the hot list.
		assertEquals("排队的小笼", text(list("hotView"), 0, R.id.NoteName));
	}

	@Test
	public void listsComeFromCacheWhenServerIsDown() throws Exception {
		showNotesTab();
		waitFor(() -> rows(list("hotView")) == 3 && rows(list("newView")) == 3);
		server.stop(); // unreachable now: the lists come from the cache

		// The second call builds a new fragment, so both lists can only be filled from what the
		// first load cached.
		showNotesTab();
		waitFor(() -> rows(list("hotView")) == 3 && rows(list("newView")) == 3);
	}
}
