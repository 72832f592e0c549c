/*
 * Drives PersonShowActivity for a profile given by the "id" extra: the header with name, place,
 * counts and level, the note list, following, private messages and editing. The header is taken
 * once from the list adapter at position 1 and read again later, so waits see it update when the
 * profile and follow replies arrive. Each test picks a viewer with loginAs, or no login for a
 * visitor, before opening, because the header differs for a visitor, another user and the owner.
 */
package com.mellalor.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.chat.ChatActivity;
import com.mellalor.android.note.NoteShowActivity;
import com.mellalor.android.personal.PersonalActivity;
import com.mellalor.android.personal.account.AccountActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PersonShowActivityTest extends ServerTest {

	private PersonShowActivity a;
	/**
	 * The header view object held by the list; later reads see the updates the activity makes to
	 * it.
	 */
	private View header;

	/** Opens the profile of uid and waits for it; the header is list position 1 (after the refresh header). */
	private void open(String uid) throws Exception {
		a = Robolectric.buildActivity(PersonShowActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PersonShowActivity.class).putExtra("id", uid)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.person_note_list);
		header = list.getAdapter().getView(1, null, list);
		// An empty name means the profile has not arrived yet, so tests read the header only after
		// it has text.
		waitFor(() -> text(header, R.id.person_name).length() > 0);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	private Class<?> next() {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing was started, so a test can assert that no activity opened.
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	@Test
	public void visitorSeesProfileAndNotesAndFollowsAfterLogin() throws Exception {
		open("2");
		assertEquals("阿明", text(header, R.id.person_name));
		assertEquals("北京", text(header, R.id.person_location));
		assertEquals("1", text(header, R.id.mine_fans_tv_num));
		ListView list = (ListView) a.findViewById(R.id.person_note_list);
		// Position 2 is the first note, after the refresh header and the profile header.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("胡同里的炸酱面", text(row, R.id.NoteName));
		assertEquals("2023-11-16", text(row, R.id.NoteDate)); // the server's time is in seconds
		row.performClick();
		assertEquals(NoteShowActivity.class, next());
		header.findViewById(R.id.person_header).performClick();
		// Tapping the avatar shows the image layout.
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_layout).getVisibility());

		// A visitor's follow tap opens the login screen; after login the follow completes without
		// a second tap, raising the fans count from 1 to 2 and adding "2" to user 3's follows.
		a.findViewById(R.id.guanzhu_layout).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(AccountActivity.class, shadowOf(login).getIntentClass());
		Activity l = Robolectric.buildActivity(AccountActivity.class, login).setup().get();
		((TextView) l.findViewById(R.id.login_email)).setText("laowang@yuwei.test");
		((TextView) l.findViewById(R.id.login_password)).setText("111111");
		l.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> text(header, R.id.mine_fans_tv_num).equals("2"));
		assertTrue(server.find("users", "3").getJSONArray("follows").toString().contains("\"2\""));

		a.findViewById(R.id.sixin_tv_layout).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class, shadowOf(chat).getIntentClass());
		// The chat's extras carry the profile's name.
		assertTrue(chat.getExtras().toString().contains("阿明"));
	}

	@Test
	public void headerForVisitorOtherAndSelf() throws Exception {
		open("2");
		// A visitor sees the level text "LV5", and the gender view stays GONE.
		assertEquals(View.VISIBLE, shown(header, R.id.otherlv));
		assertEquals("LV5", text(header, R.id.otherlv));
		assertEquals(View.GONE, shown(header, R.id.person_gender));

		loginAs("3");
		open("2");
		// Another user sees the fans divider and other_gender, and the edit button stays GONE.
		assertEquals(View.VISIBLE, shown(header, R.id.fans_divider_layout));
		assertEquals(View.VISIBLE, shown(header, R.id.other_gender));
		assertEquals("2", text(header, R.id.mine_concern_tv_num));
		assertEquals(View.GONE, a.findViewById(R.id.bianjiTv).getVisibility());

		loginAs("2");
		open("2");
		assertEquals(View.GONE, shown(header, R.id.fans_divider_layout));
		// For the owner the divider row is GONE but still contains the counts.
		assertNotNull(header.findViewById(R.id.fans_divider_layout).findViewById(R.id.mine_fans_tv_num)); // the counts' row
		assertEquals(View.GONE, shown(header, R.id.otherlv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bianjiTv).getVisibility());
		a.findViewById(R.id.bianjiTv).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalActivity.class, shadowOf(edit).getIntentClass());
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent());
		// An OK result from the edit screen finishes the profile.
		assertTrue(a.isFinishing());
	}

	@Test
	public void followThenUnfollowChangesFans() throws Exception {
		loginAs("3");
		open("2");
		assertEquals("1", text(header, R.id.mine_fans_tv_num));
		a.findViewById(R.id.guanzhu_layout).performClick();
		waitFor(() -> text(header, R.id.mine_fans_tv_num).equals("2"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.quxiaoguanzhu_tv).getVisibility());
		a.findViewById(R.id.guanzhu_layout).performClick();
		waitFor(() -> text(header, R.id.mine_fans_tv_num).equals("1"));
		// After unfollowing, user 3's follows is an empty array again.
		assertEquals(new JSONArray().toString(), server.find("users", "3").getJSONArray("follows").toString());
	}

	@Test
	public void privateMessageBeforeTheProfileArrived() throws Exception {
		loginAs("3");
		// The server is stopped before opening, so the profile never arrives; the chat still gets
		// uid "2" from the intent's "id" extra.
		server.stop();
		a = Robolectric.buildActivity(PersonShowActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PersonShowActivity.class).putExtra("id", "2")).setup().get();
		a.findViewById(R.id.sixin_tv_layout).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class, shadowOf(chat).getIntentClass());
		assertEquals("2", chat.getStringExtra("uid"));
	}
}
