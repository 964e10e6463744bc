/*
 * Robolectric tests of CardShowActivity that point the "nfc.card" property at a card file, build
 * the screen and run the main looper until it has read the card. Each test checks what is shown
 * for one kind of card: a transit card, a bank card, a business card with call and mail buttons,
 * and an unknown card.
 */
package com.torritor.tool.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.allpos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A card file held to the reader screen, as Settings opens it (host.nfc.NfcCard presents it). */
@RunWith(RobolectricTestRunner.class)
public class CardShowActivityTest {
	CardShowActivity show(String card) {
		// Set before the activity is built, so the card is already present when the screen starts
		// reading.
		System.setProperty("nfc.card", "stubs/data/cards/" + card + ".card");
		CardShowActivity a = Robolectric.buildActivity(CardShowActivity.class).setup().get();
		// Reading the card finishes in posted work, so the looper must run before the views hold
		// its data.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static String text(CardShowActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@After
	public void removeCard() {
		// Cleared so that the next test's card file is the only one present.
		System.clearProperty("nfc.card");
	}

	@Test
	public void transitCardShowsNameNumberBalanceAndHistory() {
		CardShowActivity a = show("shenzhentong");
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutCard).getVisibility());
		assertEquals("深圳通", text(a, R.id.tvTitle));
		assertTrue(text(a, R.id.tvInfo), text(a, R.id.tvInfo).matches("(?s).*卡号： 29305888.*余额： 23.50 元.*"));
		ListView history = (ListView) a.findViewById(R.id.listViewHistory);
		// The transit card file holds three history records, one list row each.
		assertEquals(3, history.getAdapter().getCount());
		View first = history.getAdapter().getView(0, null, history);
		// The first row shows the trip's time to the minute and the amount spent as a negative
		// price.
		assertEquals("2026-12-15 08:30", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
		assertEquals("-5.00", ((TextView) first.findViewById(R.id.tvPrice)).getText().toString());
	}

	@Test
	public void bankCardShowsItsNumber() {
		CardShowActivity a = show("quickpass");
		assertEquals("招商银行", text(a, R.id.tvTitle));
		assertTrue(text(a, R.id.tvInfo), text(a, R.id.tvInfo).contains("卡号： 6225880123456789"));
	}

	@Test
	public void vCardShowsThePersonWithCallAndMail() {
		CardShowActivity a = show("vcard");
		assertEquals(View.VISIBLE, a.findViewById(R.id.viewBusinessCard).getVisibility());
		assertEquals("张伟", text(a, R.id.tvName));
		a.findViewById(R.id.btnMobile).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals(Uri.parse("tel:13800138000"), call.getData());
		a.findViewById(R.id.btnEmail).performClick();
		assertEquals(Uri.parse("mailto:zhangwei@allpos.example"), shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void unknownCardKeepsTheTip() {
		CardShowActivity a = show("unknown");
		// With no card data recognised, the tip layout stays shown and the card layout stays
		// hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutEmpty).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layoutCard).getVisibility());
	}
}
