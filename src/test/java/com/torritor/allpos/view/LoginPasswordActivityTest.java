/*
 * Tests the password reset screen against the payment host, reading the SMS code the host records
 * in its SMS file and checking that the reset password then logs in.
 */
package com.torritor.allpos.view;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.torritor.allpos.R;
import com.torritor.allpos.view.manage.Screens;

import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.PaymentHost;

@RunWith(RobolectricTestRunner.class)
public class LoginPasswordActivityTest {
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	static String smsCode(String mobile) throws Exception {
		// Each line is a mobile, a space and a code; the last matching line wins, so a resent code
		// replaces an older one, and null is returned when none matches.
		List<String> lines = Files.readAllLines(PaymentHost.smsFile().toPath());
		String code = null;
		for (String l : lines) if (l.startsWith(mobile + " ")) code = l.substring(mobile.length() + 1).trim();
		return code;
	}

	@Test
	public void smsCodeResetsThePasswordAndTheNewOneLogsIn() throws Exception {
		String mobile = Screens.newOperator("111111");
		LoginPasswordActivity a = open(LoginPasswordActivity.class);
		Button btnNext = (Button) a.findViewById(R.id.btnNext);
		type(a, R.id.edtLogin, mobile);
		tap(a, R.id.btnVerifyCode);
		Button btnCode = (Button) a.findViewById(R.id.btnVerifyCode);
		// After a code is requested the button disables and shows a text starting with 等待.
		assertTrue(until(() -> !btnCode.isEnabled()));
		assertTrue(btnCode.getText().toString().startsWith("等待"));
		type(a, R.id.edtVerifyCode, smsCode(mobile));
		type(a, R.id.edtPasswordNew, "222222");
		// Next stays disabled until both new password fields are filled.
		assertFalse(btnNext.isEnabled());
		type(a, R.id.edtPasswordNew2, "222222");
		assertTrue(btnNext.isEnabled());
		tap(a, R.id.btnNext);
		answer(DialogInterface.BUTTON_POSITIVE);
		// After confirming, the screen returns to LoginActivity with the mobile prefilled, and the
		// new password 222222 must then log in.
		Intent back = started(a);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		LoginActivity login = open(LoginActivity.class, back);
		assertEquals(mobile, ((android.widget.TextView) login.findViewById(R.id.edtLogin)).getText().toString());
		loginOk(mobile, "222222");
	}

	@Test
	public void wrongCodeAndMismatchAreRefused() {
		LoginPasswordActivity a = open(LoginPasswordActivity.class);
		type(a, R.id.edtLogin, ADMIN);
		type(a, R.id.edtVerifyCode, "000000");
		type(a, R.id.edtPasswordNew, "333333");
		type(a, R.id.edtPasswordNew2, "333334");
		tap(a, R.id.btnNext);
		// The mismatch is caught on the device at once, before the host is asked about the code.
		assertEquals(a.getString(R.string.str_info_password_different), toast());
		type(a, R.id.edtPasswordNew, "333333");
		type(a, R.id.edtPasswordNew2, "333333");
		tap(a, R.id.btnNext);
		// Matching passwords go to the host, which refuses code 000000; its reply arrives
		// asynchronously, so the toast is polled.
		assertTrue(until(() -> "验证码错误或已过期".equals(toast())));
	}
}
