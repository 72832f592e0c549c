/*
 * Drives the comment composer against the test server. An empty text is refused locally. A post
 * made while logged out fails and can be sent again from the same screen after logging in. A
 * server reply that lacks the stored comment counts as a failure. A reply to another user carries
 * that user's name both to the server and into the result intent. post builds the activity from an
 * intent, types the text and taps finish, then returns the activity so later taps reuse the same
 * screen.
 */
package com.mellalor.android.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddCommentActivityTest extends ServerTest {

	private AddCommentActivity post(Intent intent, String text) throws Exception {
		final AddCommentActivity a = Robolectric.buildActivity(AddCommentActivity.class, intent).setup().get();
		((TextView) a.findViewById(R.id.addWordText)).setText(text);
		a.findViewById(R.id.noteFinish).performClick();
		return a;
	}

	private JSONObject lastComment() {
		// The last element of the server's comments array is the comment stored most recently.
		return server.list("comments").optJSONObject(server.list("comments").length() - 1);
	}

	@Test
	public void postsACommentAfterAFailure() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCommentActivity.class).putExtra("noteid", "101");
		post(intent, "");
		// Asserted without waiting, so the empty-text toast is shown synchronously, before any
		// request.
		assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
		final AddCommentActivity a = post(intent, "面真好吃"); // logged out: the server refuses
		waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		loginAs("1");
		// Same activity, second tap: the earlier failure must have left the finish button usable.
		a.findViewById(R.id.noteFinish).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("面真好吃", shadowOf(a).getResultIntent().getStringExtra("text"));
		assertEquals("1", lastComment().getString("uid"));
		assertEquals("101", lastComment().getString("noteid"));
	}

	@Test
	public void aReplyWithoutTheStoredCommentIsAFailure() throws Exception {
		loginAs("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCommentActivity.class).putExtra("noteid", "101");
		for (final String reply : new String[] { "{}", "" }) { // no comment id; no JSON at all
			// Each round replaces the /comment/add handler: first a reply with no comment id, then
			// a body that is not JSON at all.
			server.route("/comment/add", (srv, p) -> reply);
			// Resetting the toasts keeps the previous round's failure toast from satisfying this
			// round's wait.
			ShadowToast.reset();
			final AddCommentActivity a = post(intent, "面真好吃");
			waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
			// After a failure the progress dialog must be closed, the button clickable again and
			// the screen still open.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(a.findViewById(R.id.noteFinish).isClickable());
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void storesAReplyWithTheRepliedUser() throws Exception {
		loginAs("3");
		// The uid, mid and uname extras make this post a reply; the name must come back in the
		// result and be stored as toname.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCommentActivity.class).putExtra("noteid", "100")
				.putExtra("uid", "2").putExtra("mid", "500").putExtra("uname", "阿明");
		final AddCommentActivity a = post(intent, "同意");
		waitFor(() -> a.isFinishing());
		assertEquals("阿明", shadowOf(a).getResultIntent().getStringExtra("uname"));
		assertEquals("同意", lastComment().getString("text"));
		assertEquals("阿明", lastComment().getString("toname"));
	}
}
