/*
 * Robolectric tests of logging in and registering, starting logged out so the user tab starts
 * WccLoginActivity. The first test checks an empty password, a wrong password and a correct login,
 * then that a fresh login screen is prefilled. The second walks the register screen's phone, code
 * and password panels, with the code read back from the server through server.sms. It ends logged
 * in with the new account. The third reaches registration through wccloginBtnPwd with an
 * unregistered number and checks that a wrong code dialog offers no negative button.
 */
package com.dalvaza.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cydalia.datacenter.WccConfigure;
import com.dalvaza.Flow;
import com.dalvaza.MainActivity;
import com.dalvaza.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** Log in and register from the user tab of a logged-out MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WccLoginActivityTest {

	private Application app;
	/**
	 * Kept so the register test can read the SMS code the server sent to a number.
	 */
	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = StandInServer.start();
		Flow.freshDataProvider();
		app = RuntimeEnvironment.getApplication();
		// Logging out before MainActivity opens makes the user tab start the login screen.
		WccConfigure.setUserLoginOut(app);
	}

	private WccLoginActivity openLogin() {
		main = Flow.open(MainActivity.class, new Intent());
		main.findViewById(R.id.main_usercenter).performClick();
		// With no user logged in, the tab click starts WccLoginActivity, which Flow.follow opens.
		return Flow.follow(main);
	}

	private static void waitForDialog(final String message) {
		// The null check comes first, since no dialog may exist yet while waiting.
		Flow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	private void waitForUserCenter(final String name) {
		Flow.waitFor(() -> Flow.texts(main.getWindow().getDecorView()).contains("[" + name + "]"));
	}

	@Test
	public void logInRefusesWrongPasswordAndRemembersTheRightOne() {
		WccLoginActivity login = openLogin();
		EditText name = login.findViewById(R.id.edit_username);
		EditText pwd = login.findViewById(R.id.edit_password);
		View go = login.findViewById(R.id.wccloginBtnLogin);

		name.setText("13800000001");
		go.performClick();
		// A missing password is refused on the phone, so the toast is read without waiting.
		assertEquals("账号或密码不能为空!", ShadowToast.getTextOfLatestToast());

		pwd.setText("654321");
		go.performClick();
		Flow.waitForToast("密码错误，请重新输入");
		// A refused login leaves the app logged out.
		assertFalse(WccConfigure.getIsUserLogin(app));

		pwd.setText("123456");
		go.performClick();
		// A successful login finishes the login screen and MainActivity shows user 10001's center.
		Flow.waitFor(login::isFinishing);
		waitForUserCenter("小王");
		assertEquals("10001", WccConfigure.getUserId(app));

		// A new login screen is prefilled with the last successful phone number and password.
		WccLoginActivity again = Flow.open(WccLoginActivity.class, new Intent());
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.edit_username)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.edit_password)).getText().toString());
	}

	@Test
	public void registerChecksFieldsRefusesATakenPhoneAndLogsIn() {
		WccLoginActivity login = openLogin();
		login.findViewById(R.id.wccloginBtnReg).performClick();
		WccRegisterActivity reg = Flow.follow(login);
		EditText phone = reg.findViewById(R.id.et_phone);
		View next = reg.findViewById(R.id.btn_phone_next);

		phone.setText("12345");
		next.performClick();
		waitForDialog("请输入支持接收短信的手机号码!");
		phone.setText("13800000001");
		next.performClick();
		waitForDialog("该手机号已注册，请直接登录");

		// An unregistered 11-digit number: "136" plus nanoTime's last eight digits, zero-padded;
		// nanoTime 123456789012 gives 56789012, so "13656789012".
		String number = "136" + String.format("%08d", System.nanoTime() % 100000000L);
		phone.setText(number);
		next.performClick();
		Flow.waitFor(() -> reg.findViewById(R.id.lL_check).getVisibility() == View.VISIBLE);
		EditText check = reg.findViewById(R.id.et_check);
		// A two-digit code fails the six-digit check before reaching the server.
		check.setText("12");
		reg.findViewById(R.id.btn_check_next).performClick();
		waitForDialog("请输入6位数字验证码!");
		// The server's SMS for this number supplies the right code.
		check.setText(server.sms(number));
		reg.findViewById(R.id.btn_check_next).performClick();
		Flow.waitFor(() -> reg.findViewById(R.id.lL_pwd).getVisibility() == View.VISIBLE);

		EditText pwd = reg.findViewById(R.id.et_pwd_first);
		pwd.setText("123");
		reg.findViewById(R.id.btn_pwd_submit).performClick();
		// A password shorter than six characters is refused.
		waitForDialog("密码长度不能少于6位,请重新输入!");
		pwd.setText("abcdef");
		reg.findViewById(R.id.btn_pwd_submit).performClick();
		waitForDialog("注册成功，立即登录？");
		// Accepting the dialog logs the new account in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Flow.waitFor(reg::isFinishing);
		// A new account's default name is the prefix plus the number's last four digits,
		// substring(7) of 11; "13656789012" gives "9012".
		waitForUserCenter("用户" + number.substring(7));
		// The login screen that opened the register screen finishes too.
		assertTrue(login.isFinishing());
	}

	@Test
	public void aWrongCodeAfterTheSwitchToRegisterOffersNoGiveUp() {
		WccLoginActivity login = openLogin();
		login.findViewById(R.id.wccloginBtnPwd).performClick();
		WccRegisterActivity reg = Flow.follow(login);
		((EditText) reg.findViewById(R.id.et_phone)).setText("135" + String.format("%08d", System.nanoTime() % 100000000L));
		reg.findViewById(R.id.btn_phone_next).performClick();
		waitForDialog("该手机号尚未注册，是否注册？");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.waitFor(() -> reg.findViewById(R.id.lL_check).getVisibility() == View.VISIBLE);

		((EditText) reg.findViewById(R.id.et_check)).setText("12");
		reg.findViewById(R.id.btn_check_next).performClick();
		waitForDialog("请输入6位数字验证码!");
		// The hidden negative button leaves no way to give up from this dialog.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}
}
