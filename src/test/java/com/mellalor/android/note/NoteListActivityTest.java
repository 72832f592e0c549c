/*
 * Tests the note list opened for one user's uid: one's own uid gives the own-notes title, another
 * uid gives the other-person title with the author shown, back finishes the screen, a null uid
 * also counts as someone else, and a failed refresh resets the hint. rows and text are public
 * helpers that CommentListActivityTest reuses.
 */
package com.mellalor.android.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NoteListActivityTest extends ServerTest {

	/** The data rows of an XListView (without its header and footer). */
	public static int rows(ListView list) {
		// XListView adds header and footer views; subtracting both leaves the number of data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of view id in data row i (0-based) of an XListView. */
	public static String text(ListView list, int i, int id) {
		// Data row i sits at i plus the header count; a null convertView makes the adapter build a
		// fresh row.
		View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private NoteListActivity open(String uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
				.putExtra("type", 3).putExtra("uid", uid);
		return Robolectric.buildActivity(NoteListActivity.class, intent).setup().get();
	}

	@Test
	public void showsAUsersNotesWithTitle() throws Exception {
		loginAs("1");
		// Logged in as user 1 and opened for uid 1, so this is one's own list.
		NoteListActivity mine = open("1");
		final ListView list = (ListView) mine.findViewById(R.id.note_listview);
		waitFor(() -> rows(list) == 1);
		assertEquals("外滩边的早餐", text(list, 0, R.id.NoteName));
		assertEquals("我的食记", ((TextView) mine.findViewById(R.id.titleTv)).getText().toString());
		NoteListActivity other = open("2");
		final ListView list2 = (ListView) other.findViewById(R.id.note_listview);
		waitFor(() -> rows(list2) == 1);
		assertEquals("阿明", text(list2, 0, R.id.NoteAruther));
		assertEquals("Ta的食记", ((TextView) other.findViewById(R.id.titleTv)).getText().toString());
		other.findViewById(R.id.leftBtn).performClick();
		assertTrue(other.isFinishing());
		// opened without a uid: not one's own list
		assertEquals("Ta的食记", ((TextView) open(null).findViewById(R.id.titleTv)).getText().toString());

		// a refresh that fails stops
		server.stop();
		// The refresh must fail with the server stopped, which brings the hint from refreshing
		// back to the pull prompt.
		final TextView hint = pull(list);
		assertEquals("正在刷新...", hint.getText().toString());
		waitFor(() -> "下拉刷新".equals(hint.getText().toString()));
	}
}
