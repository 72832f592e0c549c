/*
 * Tests the profile editor. Edits to name, city, gender and avatar are saved to the server, to
 * Common._AccountInfo and to shared preferences. Backing out with unsaved changes names the
 * changed fields in a confirmation dialog. A name longer than 16 characters is refused before
 * anything reaches the server. open logs in as user 1 and fills the account from the server's
 * record so the editor starts from server values.
 */
package com.mellalor.android.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.mellalor.android.R;
import com.mellalor.android.ServerTest;
import com.mellalor.android.common.Common;
import com.mellalor.android.personal.account.AccountModelItem;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonalActivityTest extends ServerTest {

	private PersonalActivity a;

	/** Logged in as user 1 with the whole account, as the login leaves it. */
	private void open() throws Exception {
		loginAs("1");
		JSONObject u = server.find("users", "1");
		// Copies the server user's fields, including token and tokenSecret, into the current
		// account, as a login would leave them.
		Common._AccountInfo = new AccountModelItem(new JSONObject().put("uid", "1").put("uname", u.get("uname"))
				.put("gender", u.get("gender")).put("location", u.get("location")).put("desc", u.get("desc"))
				.put("token", u.get("token")).put("tokenSecret", u.get("tokenSecret")));
		a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
	}

	private void edit(int label, int input, String value) {
		// Clicking the label reveals the input, and the new value is typed into that input.
		a.findViewById(label).performClick();
		((TextView) a.findViewById(input)).setText(value);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editsAndSavesTheAccount() throws Exception {
		open();
		assertEquals("小鱼", text(R.id.nameEditText));
		assertEquals("女", text(R.id.sexEdit));
		edit(R.id.nameEditText, R.id.nameEdit, "鱼丸");
		edit(R.id.cityEditText, R.id.cityEdit, "杭州");
		a.findViewById(R.id.sexLayout).performClick();
		a.findViewById(R.id.sex_nan).performClick();
		// a new avatar: the album, then the system crop writes the picture
		a.findViewById(R.id.headerLayout).performClick();
		a.findViewById(R.id.logo_from_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The crop output's folder may not exist yet, so it is created before the image is
		// written.
		out.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(out);
		// A 20x20 JPEG stands where the crop app would have written its output, so the upload has
		// a real image to send.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());

		a.findViewById(R.id.personFinish).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject u = server.find("users", "1");
		assertEquals("鱼丸", u.get("uname"));
		assertEquals("杭州", u.get("location"));
		// Choosing the sex_nan option is stored on the server as gender 1.
		assertEquals(1, u.getInt("gender"));
		// The header is the image URL prefix followed by the key; cutting off imageUrl("") leaves
		// the key, which must be among the uploaded files.
		String key = u.getString("header").substring(server.imageUrl("").length());
		assertTrue(server.files.containsKey(key));
		assertEquals("鱼丸", Common._AccountInfo.getUname());
		// The saved userinfo preference must already hold the new city.
		assertTrue(a.getSharedPreferences("YuweiPre", Context.MODE_PRIVATE).getString("userinfo", "").contains("杭州"));
	}

	@Test
	public void backNamesTheChangedFields() throws Exception {
		open();
		a.findViewById(R.id.randomNameIv).performClick();
		String name = text(R.id.nameEditText);
		boolean known = false;
		for (String prefix : a.getResources().getStringArray(R.array.namePrefix)) {
			// The random name must start with one of the namePrefix entries.
			known |= name.startsWith(prefix);
		}
		assertTrue(name, known);
		edit(R.id.introEditText, R.id.introEdit, "只吃早餐");
		a.onBackPressed();
		// Both the random name and the intro changed, and the dialog names them in that order.
		assertEquals("你刚才修改了\"昵称\"，\"签名\"，退出将不保存修改，是否退出？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The dialog only asks; the screen stays open until the user answers.
		assertFalse(a.isFinishing());
	}

	@Test
	public void nameOver16IsRefused() throws Exception {
		open();
		// This name has 17 characters, one more than the limit.
		edit(R.id.nameEditText, R.id.nameEdit, "一二三四五六七八九十一二三四五六七");
		a.findViewById(R.id.personFinish).performClick();
		assertEquals("昵称的长度限制为1至16字符", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The server keeps the old name, so the refusal happened before any request.
		assertEquals("小鱼", server.find("users", "1").get("uname"));
	}
}
