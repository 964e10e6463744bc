/*
 * A card's read data, with its labels coming from the Resources given at construction. setCardBin
 * names the card from a prefix table, and addDeal collects transaction records. getInfoString
 * builds HTML with one line per known field, formatting the balance from cents. clear returns the
 * card to its initial state so it can be reused for the next read.
 */
package com.torritor.tool.card;

import android.content.res.Resources;

import com.torritor.allpos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 读到的一张卡：卡号、卡名、余额、有效期和交易记录（每条为 {时间, 金额, 终端}）。
 */
public class Card {
	private final Resources mRes;
	private String mCardId, mCardName, mCityId, mCardBin, mVersion, mDate;
	/**
	 * Null means the balance was not read, and getInfoString then leaves the balance line out.
	 */
	private Long mBalance; // 单位：分
	private int mCurrencyId = R.string.lbl_card_cur_cny;
	private final ArrayList<String[]> mDealHistory = new ArrayList<String[]>();

	public Card(Resources res) {
		mRes = res;
	}

	public void clear() {
		mCardId = mCardName = mCityId = mCardBin = mVersion = mDate = null;
		mBalance = null;
		// Resets the currency to CNY along with the other fields, matching a new Card.
		mCurrencyId = R.string.lbl_card_cur_cny;
		mDealHistory.clear();
	}

	public String getCardId() {
		return mCardId;
	}

	public void setCardId(String id) {
		mCardId = id;
	}

	public String getCardName() {
		return mCardName;
	}

	public String getCityId() {
		return mCityId;
	}

	public void setCityId(String id) {
		mCityId = id;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public void setBalance(long cents, int currencyId) {
		mBalance = cents;
		mCurrencyId = currencyId;
	}

	/**
	 * 记下卡 BIN 并由它定卡名：公交卡查 card_bus_array（城市代码），银行卡查 card_bank_array（卡号前几位）；
	 * 数组每项为“前缀:名称”。查不到时公交卡为未知卡，银行卡为闪付卡。
	 */
	public void setCardBin(String bin, boolean isBus) {
		mCardBin = bin;
		// The default name holds unless a table entry matches below.
		mCardName = mRes.getString(isBus ? R.string.card_name_unknown : R.string.card_name_quickpass);
		for (String item : mRes.getStringArray(isBus ? R.array.card_bus_array : R.array.card_bank_array)) {
			int i = item.indexOf(':');
			// The first entry whose prefix starts the BIN wins, so longer, more specific prefixes
			// must come earlier in the array. Each entry needs a colon; an entry without one makes
			// substring throw.
			if (bin != null && bin.startsWith(item.substring(0, i))) {
				mCardName = item.substring(i + 1);
				break;
			}
		}
	}

	public boolean checkCardBin(String cardBin) {
		// True when the stored BIN begins with the given text, and false if either is null.
		return mCardBin != null && cardBin != null && mCardBin.startsWith(cardBin);
	}

	public void addDeal(String time, String price, String pos) {
		// Each record is stored as {time, price, pos}, the order getDealHistoryString prints it
		// in.
		mDealHistory.add(new String[] { time, price, pos });
	}

	public List<String[]> getDealHistory() {
		return mDealHistory;
	}

	public String getDealHistoryString() {
		StringBuilder sb = new StringBuilder();
		for (String[] deal : mDealHistory) {
			sb.append(deal[0]).append(' ').append(deal[1]).append(' ').append(deal[2]).append('\n');
		}
		return sb.toString();
	}

	public static String formatMoney(long cents) {
		// Works on the absolute value so the sign appears once, before the yuan. For example,
		// -1234 gives "-12.34" and 5 gives "0.05".
		return String.format("%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
	}

	// 卡片信息，HTML 格式
	public String getInfoString() {
		StringBuilder sb = new StringBuilder();
		line(sb, R.string.lbl_card_id, mCardId);
		if (mBalance != null) {
			line(sb, R.string.lbl_card_balance, formatMoney(mBalance) + " " + mRes.getString(mCurrencyId));
		}
		line(sb, R.string.lbl_card_date, mDate);
		line(sb, R.string.lbl_card_ver, mVersion);
		return sb.toString();
	}

	private void line(StringBuilder sb, int labelId, String value) {
		// Null values print nothing, so fields that were not read leave no empty label behind.
		if (value != null) {
			sb.append("<b>").append(mRes.getString(labelId)).append("</b> ").append(value).append("<br/>");
		}
	}
}
