/*
 * Opens FinishActivity with a failed-transaction intent and checks the shown text, the fail and
 * success marks, and that the submit button finishes the activity.
 */
package com.torritor.allpos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torritor.allpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinishActivityTest {

	/** A failed transaction shows the failure and the server's message; the button goes back home. */
	@Test
	public void showsTheServersMessage() {
		// bSucess false selects the failure view, and strResult is the text tvInfo shows.
		Intent intent = new Intent().putExtra("bSucess", false).putExtra("hidePrintbutton", true)
				.putExtra("strResult", "余额不足");
		FinishActivity a = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
		assertEquals("余额不足", ((TextView) a.findViewById(R.id.tvInfo)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvFail).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tvSuccess).getVisibility());
		a.findViewById(R.id.btnSubmit).performClick();
		assertTrue(a.isFinishing());
	}
}
