/*
 * Exercises the password-change screen. A successful change sends the user to LoginActivity, and
 * afterwards only the new password logs in. A mismatched confirmation or an unchanged password is
 * refused with a toast on the same screen.
 */
package com.torritor.allpos.view.manage;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;

import com.torritor.allpos.R;
import com.torritor.allpos.view.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.PaymentHost;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	@Test
	public void changedPasswordWorksAtTheNextLogin() {
		// A fresh operator is used, so the changed password does not touch the admin account that
		// other tests log in with.
		String mobile = newOperator("444444");
		loginOk(mobile, "444444");
		ResetPasswordActivity a = open(ResetPasswordActivity.class);
		type(a, R.id.edtPassword, "444444");
		type(a, R.id.edtPasswordNew, "555555");
		type(a, R.id.edtPasswordNew2, "555555");
		tap(a, R.id.btnNext);
		assertEquals(LoginActivity.class.getName(), startedClass(a));
		assertEquals(a.getString(R.string.str_info_password_done), toast());
		// Uses login rather than loginOk because this attempt must fail, and the next line polls
		// until the expected error toast appears.
		login(mobile, "444444");
		assertTrue(until(() -> "用户名或密码错误".equals(toast())));
		loginOk(mobile, "555555");
	}

	@Test
	public void mismatchAndSamePasswordAreRefusedHere() {
		loginOk(ADMIN, ADMIN_PW);
		ResetPasswordActivity a = open(ResetPasswordActivity.class);
		// The old-password box holds ADMIN_PW for both attempts below, so only the new-password
		// boxes are changed.
		type(a, R.id.edtPassword, ADMIN_PW);
		type(a, R.id.edtPasswordNew, "555555");
		type(a, R.id.edtPasswordNew2, "555556");
		tap(a, R.id.btnNext);
		assertEquals(a.getString(R.string.str_info_password_different), toast());
		// Both new-password boxes are retyped to the current password to hit the same-password
		// check.
		type(a, R.id.edtPasswordNew, ADMIN_PW);
		type(a, R.id.edtPasswordNew2, ADMIN_PW);
		tap(a, R.id.btnNext);
		assertEquals(a.getString(R.string.str_info_password_same), toast());
	}
}
