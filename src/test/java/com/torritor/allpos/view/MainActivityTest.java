/*
 * Checks the home screen after signing in a cashier whose permitted transaction types are listed
 * in signIn's comment. Tiles show only permitted types, the client refuses any other type, a tile
 * tap sets the transaction type and opens amount entry, and the bottom bar and back key switch
 * tabs.
 */
package com.torritor.allpos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.trans.MoneyInputActivity;

import host.PaymentHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity main;

	/** Signs in as the cashier of stubs/data/users.txt (types 0,1,3,5,6,7,13,14,15,23,24,26-29,50,51,53). */
	@Before
	public void signIn() throws Exception {
		PaymentHost.start();
		// -1 marks that no reply has come yet; the loop waits up to 200 × 50 ms, 10 s in all,
		// idling the main looper each time so the callback posted there can run.
		final int[] code = { -1 };
		AllPosApp.getInstance().mRemoteCaller.loginPos((command, errorCode, json) -> code[0] = errorCode,
				"13912345602", "654321", "10001");
		for (int i = 0; i < 200 && code[0] == -1; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, code[0]);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void homeShowsPermittedTypesAndATapOpensTheFirstScreen() {
		List<TextView> tiles = new ArrayList<>();
		// Collects only the tiles on screen, so names holds the labels of the current page.
		tiles(main.findViewById(R.id.viewPager), tiles);
		List<String> names = new ArrayList<>();
		for (TextView t : tiles) names.add(t.getText().toString());
		assertTrue(names.toString(), names.contains("扫码收款") && names.contains("银行卡消费"));
		assertFalse(names.toString(), names.contains("现金记账"));	// 31: not permitted
		final String[] refused = new String[1];
		// Type 8 is outside the cashier's list, and the callback has already run when the assert
		// follows, so the refusal comes without waiting on the host.
		AllPosApp.getInstance().mRemoteCaller.payScan((c, e, s) -> refused[0] = s, 8, 100021, "280000000000000001", "000000000100");
		assertEquals("您没有对应操作权限！", refused[0]);	// nor does the client send a type not permitted

		View scan = tiles.get(names.indexOf("扫码收款"));
		((View) scan.getParent()).performClick();
		assertEquals(26, AllPosApp.getInstance().mRemoteCaller.mTransType.mIntId);
		assertEquals(MoneyInputActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bottomButtonChangesTabAndBackReturnsHome() {
		main.findViewById(R.id.btnCoupon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = main.findViewById(R.id.textViewTitle);
		assertEquals("卡券", title.getText().toString());
		// Back on a tab other than home returns to 首页 without finishing the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("首页", title.getText().toString());
		assertFalse(main.isFinishing());
	}

	/** The shown tile names of the current page. */
	static void tiles(View v, List<TextView> out) {
		// Skips hidden views and views with no visible area, which drops tiles on pages that are
		// off screen; it recurses into groups and collects TextViews with id textView1.
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
		if (v instanceof TextView && v.getId() == R.id.textView1) out.add((TextView) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tiles(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
