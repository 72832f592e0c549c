/*
 * Drives ChatListActivity against the server object from ServerTest, whose "chats" array the tests
 * change directly to control what the next fetch returns. Each test logs in, opens the activity,
 * and then checks the rows through the list adapter: the empty view, ordering and unread badges,
 * opening a chat, paging through the footer, pull-to-refresh, and the long-press menu. Every check
 * waits with waitFor, because replies arrive asynchronously. Rows are read through getView, so
 * each read shows the adapter's current data.
 */
package com.mellalor.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.ui.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatListActivityTest extends ServerTest {

	/**
	 * Kept so that tests can pause, resume or rebuild the activity; open sets it together with
	 * list.
	 */
	private ActivityController<ChatListActivity> controller;
	private XListView list;

	/**
	 * Each call builds a new activity and replaces controller and list, so calling it after
	 * loginAs shows another user's chats.
	 */
	private ChatListActivity open() throws Exception {
		controller = Robolectric.buildActivity(ChatListActivity.class).setup();
		list = (XListView) controller.get().findViewById(R.id.chat_list_view);
		return controller.get();
	}

	/** The data rows (the adapter wraps them in the refresh header and the load-more footer). */
	private int rows() {
		// For example, with two chats, one refresh header and one load-more footer, the adapter
		// counts 4 and this returns 2.
		ListAdapter a = list.getAdapter();
		return a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(int i) {
		// Adding one skips the refresh header at adapter position 0, so row(0) is the first chat.
		// Passing a null convertView inflates a new view on every call, so the result shows the
		// data at the moment of the call.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private String text(View row, int id) {
		View v = row.findViewById(id);
		// A view that is not VISIBLE reads as "(hidden)", which lets a test assert that a badge
		// has been hidden.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "(hidden)";
	}

	private JSONArray chats() {
		// This is the server's live array: a put here changes what the activity receives on its
		// next load.
		return server.list("chats");
	}

	@Test
	public void listsChatsOpensChatAndReloadsOnReturn() throws Exception {
		loginAs("3");
		ChatListActivity activity = open();
		// User 3 starts with no chats, so the empty view shows and the list is GONE.
		waitFor(() -> activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		// a chat arrives: back on the list, it shows
		chats().put(new JSONObject().put("id", "949").put("uid", "3").put("touid", "2")
				.put("content", "在吗").put("time", 1700000800).put("num", 1));
		// Pausing and resuming is what makes the activity reload; no other call requests the new
		// chat.
		controller.pause().resume();
		waitFor(() -> rows() == 1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());

		loginAs("1");
		open();
		waitFor(() -> rows() == 2);
		// newest first, with the partner's name; a count above 9 shows "…"
		assertEquals("老王", text(row(0), R.id.authorName));
		assertEquals("谢谢推荐", text(row(0), R.id.chat_text));
		assertEquals("…", text(row(0), R.id.chat_num));
		assertEquals("阿明", text(row(1), R.id.authorName));
		assertEquals("3", text(row(1), R.id.chat_num));

		// Adapter position 2 is row(1), because the refresh header takes position 0.
		list.performItemClick(row(1), 2, 0);
		Intent chat = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("uid"));
		assertEquals("阿明", chat.getStringExtra("name"));
		// Opening the chat hides that row's unread badge.
		assertEquals("(hidden)", text(row(1), R.id.chat_num));

		chats().put(new JSONObject().put("id", "950").put("uid", "1").put("touid", "2")
				.put("content", "明天见").put("time", 1700000900).put("num", 1));
		controller.pause().resume();
		waitFor(() -> rows() == 3);
		assertEquals("明天见", text(row(0), R.id.chat_text));
	}

	@Test
	public void loadMoreAppendsAndRefreshReplaces() throws Exception {
		loginAs("1");
		// Twelve more chats for user 1 with ids "960" to "9611" and increasing times, so "第11条" is
		// the newest; together with the two already there, 14 chats exist and the first page shows
		// 10.
		for (int i = 0; i < 12; i++) {
			chats().put(new JSONObject().put("id", "96" + i).put("uid", "1").put("touid", "2")
					.put("content", "第" + i + "条").put("time", 1700001000 + i).put("num", 0));
		}
		open();
		waitFor(() -> rows() == 10);
		assertEquals("第11条", text(row(0), R.id.chat_text));
		// the footer is the list's last item; tapping it loads the page after the reply's offset
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Fourteen rows are the first 10 followed by the remaining 4, appended in order, so the
		// oldest chat ends up at row(13).
		waitFor(() -> rows() == 14);
		assertEquals("第11条", text(row(0), R.id.chat_text));
		assertEquals("这家店在哪里？", text(row(13), R.id.chat_text));

		// a drag down scrolls back to the top, then pulls the header past its height: a refresh
		long t = SystemClock.uptimeMillis();
		// All four events share one timestamp. The finger goes down at y=10 and moves 590 pixels
		// in two steps, which pulls the header past its height; the up event then starts the
		// refresh, which replaces the 14 rows with a first page of 10.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
		waitFor(() -> rows() == 10);
		assertEquals("第11条", text(row(0), R.id.chat_text));

		// a refresh that fails stops as well
		server.stop();
		final TextView hint = pull(list);
		assertEquals("正在刷新...", hint.getText().toString());
		waitFor(() -> "下拉刷新".equals(hint.getText().toString()));
	}

	@Test
	public void menuDeletesAtOnceAndReportsAndBlocksThePartner() throws Exception {
		loginAs("1");
		ChatListActivity activity = open();
		waitFor(() -> rows() == 2);

		// Adapter position 1 is row(0) once the refresh header is counted.
		list.getOnItemLongClickListener().onItemLongClick(list, row(0), 1, 0);
		activity.findViewById(R.id.contextMenuDel).performClick();
		// the row is gone before the server has answered
		assertEquals(1, rows());
		assertEquals("阿明", text(row(0), R.id.authorName));
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, chats().length()); // 900 of user 1 and 902 of user 2 are left
		assertEquals("900", chats().getJSONObject(0).getString("id"));

		list.getOnItemLongClickListener().onItemLongClick(list, row(0), 1, 0);
		activity.findViewById(R.id.contextMenuJubao).performClick();
		activity.findViewById(R.id.background_guanggao).performClick();
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject report = server.list("reports").getJSONObject(0);
		assertEquals("2", report.getString("touid"));
		assertEquals("广告", report.getString("reason"));

		// No new long press is made, so blocking acts on the partner of the row chosen for the
		// report; the record must pair uid 1 with touid 2.
		activity.findViewById(R.id.contextMenuPingbi).performClick();
		// Blocking happens only after the confirm dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject black = server.list("blacks").getJSONObject(0);
		assertTrue(black.getString("uid").equals("1") && black.getString("touid").equals("2"));
	}
}
