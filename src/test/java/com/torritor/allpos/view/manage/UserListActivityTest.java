/*
 * Tests the operator list and the add/edit operator screen. The list shows the admin and a
 * terminal row, and an operator added through the screen can log in. A disabled operator cannot
 * log in, a terminal row can be saved, and saving the logged-in user's own row is refused.
 */
package com.torritor.allpos.view.manage;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.sdk.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.PaymentHost;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	/**
	 * Returns the first list row whose login or posId equals the given string, so both operator
	 * mobiles and terminal numbers such as 10087616 match. It returns null when no row matches,
	 * and the adapter wait is not asserted.
	 */
	static User row(UserListActivity a, String login) {
		ListView list = (ListView) a.findViewById(R.id.listView1);
		until(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			User u = (User) list.getAdapter().getItem(i);
			if (login.equals(u.getLogin()) || login.equals(u.getPosId())) return u;
		}
		return null;
	}

	@Test
	public void listShowsOperatorsAndTerminals() {
		loginOk(ADMIN, ADMIN_PW);
		UserListActivity a = open(UserListActivity.class);
		assertNotNull(row(a, ADMIN));
		// The row found by terminal number 10087616 must have user type 9.
		assertEquals(9, row(a, "10087616").getUserType());
		ListView list = (ListView) a.findViewById(R.id.listView1);
		// Builds the first row's view through the adapter and checks its type label against the
		// fixed text compared here.
		TextView type = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvType);
		assertEquals("管理员", type.getText().toString());
	}

	@Test
	public void addedOperatorCanLogIn() {
		loginOk(ADMIN, ADMIN_PW);
		UserListActivity list = open(UserListActivity.class);
		// The title bar's right image handler is called directly with a null view, and
		// UserActivity is then built from the intent it starts.
		list.titleBar_rightImageFunction(null);
		UserActivity a = open(UserActivity.class, started(list));
		String mobile = newMobile();
		type(a, R.id.edtPhone, mobile);
		type(a, R.id.edtName, "新收银");
		// A five-digit password is refused with the str_info_password toast straight away, and the
		// six-digit 123457 is accepted next.
		type(a, R.id.edtPassword, "12345");
		a.titleBar_rightButtonFunction(null);
		assertEquals(a.getString(R.string.str_info_password), toast());
		type(a, R.id.edtPassword, "123457");
		a.titleBar_rightButtonFunction(null);
		assertTrue(until(() -> a.getString(R.string.str_info_add_user_done).equals(toast())));
		// After the add succeeds, the screen finishes itself.
		assertTrue(a.isFinishing());
		loginOk(mobile, "123457");
	}

	@Test
	public void disabledOperatorCannotLogIn() {
		String mobile = newOperator("654320");
		UserListActivity list = open(UserListActivity.class);
		User u = row(list, mobile);
		// The row is handed over as the "user" extra, and the screen fills the phone box from it.
		UserActivity a = open(UserActivity.class, new Intent().putExtra("user", u));
		assertEquals(mobile, ((TextView) a.findViewById(R.id.edtPhone)).getText().toString());
		tap(a, R.id.tvStatus);
		// Item 0 of the status list sets the label checked next, and after saving, a login as this
		// operator must get the toast compared below.
		choose(0);
		assertEquals("停用", ((TextView) a.findViewById(R.id.tvStatus)).getText().toString());
		a.titleBar_rightButtonFunction(null);
		assertTrue(until(() -> a.getString(R.string.str_info_modify_user_done).equals(toast())));
		login(mobile, "654320");
		assertTrue(until(() -> "该用户为停用状态！".equals(toast())));
	}

	@Test
	public void terminalCanBeModified() {
		loginOk(ADMIN, ADMIN_PW);
		UserListActivity list = open(UserListActivity.class);
		// The terminal row 10087616 is saved without changes and must still get the modify-done
		// toast.
		UserActivity a = open(UserActivity.class, new Intent().putExtra("user", row(list, "10087616")));
		assertEquals("10087616", ((TextView) a.findViewById(R.id.tvTerm)).getText().toString());
		a.titleBar_rightButtonFunction(null);
		assertTrue(until(() -> a.getString(R.string.str_info_modify_user_done).equals(toast())));
	}

	@Test
	public void ownAccountCannotBeModified() {
		loginOk(ADMIN, ADMIN_PW);
		UserListActivity list = open(UserListActivity.class);
		// The admin opens their own row, and saving is refused at once with str_oper_info_self,
		// with no wait for the host.
		UserActivity a = open(UserActivity.class, new Intent().putExtra("user", row(list, ADMIN)));
		a.titleBar_rightButtonFunction(null);
		assertEquals(a.getString(R.string.str_oper_info_self), toast());
	}
}
