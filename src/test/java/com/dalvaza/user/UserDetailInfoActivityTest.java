/*
 * A single Robolectric test that edits user 10003's profile from the user center's edit button. It
 * first changes the password, checking a mismatch refused on the phone and a wrong old password
 * refused by the server. It proves the change by logging in through RemoteServer. It then sets an
 * avatar from a gallery file through CutPictureActivity, and saves a new nickname and gender. The
 * saved profile is read back with RemoteServer.getUserBaseInfo. The steps share one activity and
 * one account, so they run in this order within one test.
 */
package com.dalvaza.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cydalia.datacenter.RemoteServer;
import com.cydalia.datacenter.WccConfigure;
import com.dalvaza.Flow;
import com.dalvaza.MainActivity;
import com.dalvaza.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/**
 * User center → edit profile: nickname, gender, avatar from the gallery through the crop
 * screen, and a password change. Logged in as the login leaves it, as 10003 (小陈), whom only this
 * test changes.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailInfoActivityTest {

	private Application app;

	@Before
	public void setUp() {
		StandInServer.start();
		Flow.freshDataProvider();
		app = RuntimeEnvironment.getApplication();
		// Sets the user id before any activity opens, so the user tab shows 10003's center.
		WccConfigure.setUserId(app, "10003");
	}

	@Test
	public void editProfileAvatarAndPassword() throws Exception {
		MainActivity main = AccountActivityTest.userCenter("小陈");
		AccountActivity.getInstance().findViewById(R.id.btn_account_edit).performClick();
		UserDetailInfoActivity detail = Flow.follow(main);
		// The edit screen shows the account's phone number.
		assertTrue(Flow.texts(detail.getWindow().getDecorView()).contains("[13700000003]"));

		// Password: a wrong old one is refused by the server, the right one is changed.
		detail.findViewById(R.id.rL_userdetailinfo_changepwd).performClick();
		UserChangePwdActivity pwd = Flow.follow(detail);
		EditText old = pwd.findViewById(R.id.changepw_et_oldpw);
		EditText new1 = pwd.findViewById(R.id.changepw_et_newpw1);
		EditText new2 = pwd.findViewById(R.id.changepw_et_newpw2);
		old.setText("000000");
		new1.setText("333333");
		new2.setText("333334");
		pwd.findViewById(R.id.btn_userchangepwd_save).performClick();
		// The mismatch is caught on the phone, so the toast is read at once; server answers below
		// use waitForToast.
		assertEquals("两次新密码输入不一致！", ShadowToast.getTextOfLatestToast());
		new2.setText("333333");
		pwd.findViewById(R.id.btn_userchangepwd_save).performClick();
		// With matching new passwords the request reaches the server, which refuses the wrong old
		// one.
		Flow.waitForToast("密码错误，修改失败！");
		old.setText("111111");
		new1.setText("333333");
		new2.setText("333333");
		pwd.findViewById(R.id.btn_userchangepwd_save).performClick();
		Flow.waitForToast("密码修改成功！");
		// A login with the new password must give "0" as first result element, showing the server
		// stored the change.
		assertEquals("0", RemoteServer.commitUserLogin(app, "13700000003", "333333", "wcc", false)[0]);

		// Avatar: pick a photo from the gallery, crop it with the default frame.
		File photo = new File(Environment.getExternalStorageDirectory(), "avatar.png");
		// A real 300×300 PNG is written to external storage so the gallery result points to a
		// readable file.
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		detail.findViewById(R.id.rL_userdetailinfo_image).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser dialog picks from the gallery, as the GET_CONTENT action checked
		// next shows.
		shadowOf(choose).clickOnItem(1);
		Intent pick = Flow.started(detail);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returning the file's Uri as the pick result makes the edit screen start the crop screen.
		shadowOf(detail).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = Flow.started(detail);
		// The crop intent is opened as a real activity so its crop button can run and finish it.
		CutPictureActivity cut = Flow.open(crop);
		cut.findViewById(R.id.cutpicture).performClick();
		assertTrue(cut.isFinishing());
		// The crop result comes back with CutPictureActivity.CUT as result code and no data
		// intent.
		shadowOf(detail).receiveResult(crop, CutPictureActivity.CUT, null);

		// Nickname: an empty one is refused, a new one and the gender are saved with the avatar.
		EditText nick = detail.findViewById(R.id.et_userdetailinfo_nickname);
		// A nickname of only a space is refused on the phone, so the toast is read without
		// waiting.
		nick.setText(" ");
		detail.findViewById(R.id.btn_userdetailinfo_save).performClick();
		assertEquals("昵称输入不合法,请重新输入！", ShadowToast.getTextOfLatestToast());
		nick.setText("陈小明");
		((RadioButton) detail.findViewById(R.id.radiobtn_userdetailinfo_female)).setChecked(true);
		detail.findViewById(R.id.btn_userdetailinfo_save).performClick();
		Flow.waitForToast("个人资料保存成功");
		// A successful save finishes the edit screen.
		assertTrue(detail.isFinishing());

		String info = RemoteServer.getUserBaseInfo(app);
		// The server's JSON escapes slashes, hence upload\/up_ for the uploaded avatar; gender "2"
		// follows from checking the female button.
		assertTrue(info, info.contains("\"name\":\"陈小明\"") && info.contains("\"gender\":\"2\"") && info.contains("upload\\/up_"));
	}
}
