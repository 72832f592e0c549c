/*
 * Tests the comment list against the server: newest comments first with a reply prefix, author
 * avatars opening a profile, a composed comment placed on top, offset paging behind a footer that
 * disappears once all comments are loaded, an empty view when there are none, a failed
 * pull-to-refresh resetting, refusal to reply to one's own comment, and a login gate that resumes
 * the held action. open starts the screen and waits for a given number of data rows; next pops the
 * next started intent and gives null when none was started.
 */
package com.mellalor.android.note;

import static com.mellalor.android.note.NoteListActivityTest.rows;
import static com.mellalor.android.note.NoteListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.main.PersonShowActivity;
import com.mellalor.android.personal.account.AccountActivity;
import com.mellalor.android.personal.account.AccountActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CommentListActivityTest extends ServerTest {

	private CommentListActivity activity;
	private ListView list;

	private void open(String noteId, final int rows) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("id", noteId);
		activity = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.comment_list_view);
		// rows leaves out header and footer views, so this waits for data rows only.
		waitFor(() -> rows(list) == rows);
	}

	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsCommentsAndPostsOnTop() throws Exception {
		// A reply with touid and toname; the assertions show it as the first row with the reply
		// prefix.
		server.list("comments").put(new JSONObject("{id:'502',noteid:'100',uid:'1',text:'谢谢',time:1700000300,touid:'3',toname:'老王'}"));
		loginAs("2");
		open("100", 3);
		assertEquals("回复老王 : 谢谢", text(list, 0, R.id.comment_text));
		assertEquals("老王", text(list, 1, R.id.authorName));
		list.getAdapter().getView(2, null, list).findViewById(R.id.authorHeader).performClick();
		assertEquals(PersonShowActivity.class.getName(), next().getComponent().getClassName());

		activity.findViewById(R.id.addComment).performClick();
		Intent add = next();
		assertEquals("100", add.getStringExtra("noteid"));
		// Returning RESULT_OK with a text puts the new comment at row 0 with the logged-in user as
		// author, without waiting for a reload.
		shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("text", "好吃"));
		assertEquals("好吃", text(list, 0, R.id.comment_text));
		assertEquals("阿明", text(list, 0, R.id.authorName));
	}

	@Test
	public void pagesByOffsetWhileThereAreMore() throws Exception {
		// Twelve comments with rising times; the first page holds ten, newest first, so row 0 is
		// the last one added.
		for (int i = 0; i < 12; i++) {
			server.list("comments").put(new JSONObject().put("id", "6" + i).put("noteid", "101").put("uid", "1")
					.put("text", "第" + i + "条").put("time", 1700000000 + i));
		}
		open("101", 10);
		assertEquals("第11条", text(list, 0, R.id.comment_text));
		assertEquals(1, list.getFooterViewsCount());
		// The footer is the last adapter position; clicking it fetches the next offset. Once all
		// twelve are loaded, the footer is removed.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // 查看更多
		waitFor(() -> rows(list) == 12);
		assertEquals("第0条", text(list, 11, R.id.comment_text));
		assertEquals(0, list.getFooterViewsCount());
		// Note 102 has no comments, so the list stays at zero rows and the empty view is shown.
		open("102", 0);
		waitFor(() -> activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aFailedRefreshStops() throws Exception {
		open("100", 2);
		// With the server stopped the refresh fails, and the hint must go back from refreshing to
		// the pull prompt.
		server.stop();
		final TextView hint = pull(list);
		assertEquals("正在刷新...", hint.getText().toString());
		waitFor(() -> "下拉刷新".equals(hint.getText().toString()));
	}

	@Test
	public void ownCommentCannotBeRepliedTo() throws Exception {
		loginAs("3");
		open("100", 2);
		// Item positions count the list header, so positions 1 and 2 are data rows 0 and 1.
		list.performItemClick(null, 1, 1); // 老王's own 下次去试试
		activity.findViewById(R.id.comment_sure).performClick();
		assertEquals("太自恋啦~快去回复别人的评论!", ShadowToast.getTextOfLatestToast());
		// A refused reply starts no activity.
		assertNull(next());
		list.performItemClick(null, 2, 2); // 阿明's
		activity.findViewById(R.id.comment_sure).performClick();
		Intent reply = next();
		// The reply intent carries the uid and mid of the comment that was tapped.
		assertEquals("2", reply.getStringExtra("uid"));
		assertEquals("500", reply.getStringExtra("mid"));
	}

	@Test
	public void loginGateRunsTheHeldActionAfterLogin() throws Exception {
		open("100", 2);
		activity.findViewById(R.id.addComment).performClick();
		// While logged out, the tap shows a login toast and opens the account screen instead of
		// the composer.
		assertEquals("评论前请先登录", ShadowToast.getTextOfLatestToast());
		Intent login = next();
		assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
		// Completing the login there is enough: the held add-comment action then starts with no
		// further tap.
		assertTrue(AccountActivityTest.login(login, "小鱼", "123456").isFinishing());
		Intent add = next();
		assertEquals(AddCommentActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("100", add.getStringExtra("noteid"));
	}
}
