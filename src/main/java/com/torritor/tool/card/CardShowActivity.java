/*
 * Screen that shows what an NFC tag holds. While in the foreground it receives tag intents through
 * NFC foreground dispatch and asks NfcCardReader to read them as a card; on success it shows the
 * card name, the info text and a deal history list. Otherwise it reads the tag's NDEF records and
 * shows a vCard as a business card with dial and mail buttons, or else a tips layout. The Card
 * object belongs to the reader and is shared with the list adapter, so a refresh followed by
 * notifyDataSetChanged updates the list.
 */
package com.torritor.tool.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.tool.util.TitleBar;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class CardShowActivity extends BaseActivity {
	static final int CONTENT_TYPE_WWW = 0;
	static final int CONTENT_TYPE_PHONE = 1;
	static final int CONTENT_TYPE_EMAIL = 2;

	private AllPosApp mApp;
	private NfcConfigure mNfcConfigure;
	private TextView mTextViewInfo;
	private TextView mTextViewCardName;
	private ListView mListView;
	private ItemListAdapter mAdapter;
	private RelativeLayout mLayoutTips;
	private LinearLayout mLayoutCard;
	ScrollView mLayoutBusinessCard;
	Card mCard;
	NfcCardReader mNfcCardReader;
	TitleBar mTitleBar;

	ImageView imgHead;
	TextView tvName;
	Button btnPhone, btnMobile, btnEmail;
	TextView tvCompany, tvTitle;

	ImageView imgScan;
	TextView tvScanResult;

	BusinessCard mBusinessCard;

	/**
	 * Both arrays are indexed by AllPosApp.mIntSkin, so that value must be 0 or 1 or onCreate and
	 * getView throw.
	 */
	int[] itemArray = { R.layout.item_card_deal_history, R.layout.item_card_deal_history_1 };
	int[] layoutArray = { R.layout.activity_card_show, R.layout.activity_card_show_1 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mApp = AllPosApp.getInstance();
		setContentView(layoutArray[AllPosApp.mIntSkin]);

		this.mNfcConfigure = mApp.getNfcConfigure();
		this.mNfcCardReader = new NfcCardReader(this, mNfcConfigure);
		mNfcConfigure.setForegroundDispatcher(this);
		// Keeps the reader's own Card instance; the adapter reads deal history from it, and
		// getCardData refills that same object for each tag.
		this.mCard = mNfcCardReader.getCard();

		this.mLayoutTips = (RelativeLayout) findViewById(R.id.layoutEmpty);
		this.mLayoutCard = (LinearLayout) findViewById(R.id.layoutCard);
		this.mLayoutBusinessCard = (ScrollView) findViewById(R.id.viewBusinessCard);

		this.mListView = (ListView) findViewById(R.id.listViewHistory);
		this.mListView.setItemsCanFocus(false);

		this.mAdapter = new ItemListAdapter(this);
		this.mListView.setAdapter(this.mAdapter);

		this.mTextViewInfo = (TextView) findViewById(R.id.tvInfo);
		this.mTextViewCardName = (TextView) findViewById(R.id.tvTitle);

		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setTitle(false, R.string.title_card);

		imgHead = (ImageView) findViewById(R.id.imgHead);
		tvName = (TextView) findViewById(R.id.tvName);
		btnPhone = (Button) findViewById(R.id.btnPhone);
		btnMobile = (Button) findViewById(R.id.btnMobile);
		btnEmail = (Button) findViewById(R.id.btnEmail);

		btnPhone.setOnClickListener(new Click());
		btnEmail.setOnClickListener(new Click());
		btnMobile.setOnClickListener(new Click());

		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvTitle = (TextView) findViewById(R.id.tvComapnyTitle);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在页面暂停的时候关闭NFC前台处理事件
		mNfcConfigure.disableForegroundDispatch(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Only stores the intent. With foreground dispatch the activity is paused while the tag
		// intent arrives, so onResume follows and refreshData reads the intent through getIntent.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在页面唤醒的时候开启NFC前台处理事件
		mNfcConfigure.enableForegroundDispatch(this);
		// Also runs on first launch with the starting intent; a non-NFC intent yields no card and
		// no records, so no layout is switched.
		refreshData(getIntent());
	}

	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The button text, set from the parsed vCard, becomes the tel: or mailto: target.
			Button item = (Button) v;
			if (id == R.id.btnPhone || id == R.id.btnMobile) {
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getText()));
				startActivity(call);
			} else if (id == R.id.btnEmail) {
				Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.getText()));
				startActivity(mailto);
			}
		}
	}

	/**
	 * Makes the given one of the three layouts visible and hides the other two; passing any other
	 * view hides all three.
	 */
	private void show(View v) {
		mLayoutCard.setVisibility(mLayoutCard == v ? View.VISIBLE : View.GONE);
		mLayoutTips.setVisibility(mLayoutTips == v ? View.VISIBLE : View.GONE);
		mLayoutBusinessCard.setVisibility(mLayoutBusinessCard == v ? View.VISIBLE : View.GONE);
	}

	private void showBusinessCard(String vcard) {
		mBusinessCard = BusinessCard.parseFromVCard(vcard);
		tvName.setText(mBusinessCard.getName());
		btnPhone.setText(mBusinessCard.getPhone());
		btnMobile.setText(mBusinessCard.getMobile());
		btnEmail.setText(mBusinessCard.getEmail());
		tvTitle.setText(mBusinessCard.getTitle());
		tvCompany.setText(mBusinessCard.getCompany());
		show(mLayoutBusinessCard);
	}

	public void refreshData(Intent intent) {
		if (intent != null) {
			// A card read takes priority; NDEF records are examined only when no card reader
			// recognised the tag.
			if (mNfcCardReader.getCardData(intent)) {
				mAdapter.notifyDataSetChanged();
				mTextViewCardName.setText(mNfcCardReader.getStringCardName());
				mTextViewInfo.setText(Html.fromHtml(mNfcCardReader.getStringBaseInfo()));
				show(mLayoutCard);
			} else {
				NdefRecord[] recordList = NdefMaker.getNdefRecordsArray(intent);
				String cardContent = "";
				if (recordList != null && recordList.length > 0) {
					short tnf = recordList[0].getTnf();
					String type = new String(recordList[0].getType(), Charset.forName("UTF-8"));
					cardContent = new String(recordList[0].getPayload(), 0, recordList[0].getPayload().length,
							Charset.forName("UTF-8"));

					// Only the first record decides the view, and its MIME type is compared
					// case-insensitively.
					if (type.equalsIgnoreCase("text/x-vcard")) {
						showBusinessCard(cardContent);
					} else {
						parseNdefRecord(recordList[0]);
						show(mLayoutTips);
					}
				}
			}
		}
	}

	/**
	 * Decodes well-known records only. It returns text for RTD_TEXT records and null in every
	 * other case, including URI and smart poster records and an unsupported encoding.
	 */
	public static String parseNdefRecord(NdefRecord ndefRecord) {
		if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
			return null;
		}
		try {
			byte[] payload = ndefRecord.getPayload();
			byte[] recordType = ndefRecord.getType();
			String payloadStr = new String(payload);

			if (Arrays.equals(recordType, NdefRecord.RTD_URI)) {
				Uri.parse(payloadStr);
			} else if (Arrays.equals(recordType, NdefRecord.RTD_SMART_POSTER)) {
				Uri.parse(payloadStr);
			} else if (Arrays.equals(recordType, NdefRecord.RTD_TEXT)) {

				String text = "";
				if (payload == null || payload.length == 0) {
					return null;
				}
				// In the status byte, bit 7 (octal 0200) picks UTF-16 over UTF-8 and the low six
				// bits (octal 0077) give the language code length. For example, payload 0x02 'e'
				// 'n' 'H' 'i' gives length 2 and the text "Hi" starting at index 3.
				String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
				int languageCodeLength = payload[0] & 0077;
				// Rejects a language length that runs past the payload, which would make the
				// String constructors throw.
				if (languageCodeLength + 1 > payload.length) {
					return null;
				}
				String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
				text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
				return text;
			}
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	/**
	 * Caches a row's three text views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView tvTime;
		public TextView tvPrice;
		public TextView tvPos;
	}

	/**
	 * Rows come straight from mCard's deal history. getItem and getItemId return placeholders, so
	 * callers must index the history themselves.
	 */
	public class ItemListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ItemListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mCard.getDealHistory().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent, so layout params from the row's root view are not
				// applied.
				convertView = mInflater.inflate(itemArray[AllPosApp.mIntSkin], null);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.tvPos = (TextView) convertView.findViewById(R.id.tvPos);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Each history entry is a string array whose indices 0, 1 and 2 fill tvTime, tvPrice
			// and tvPos.
			String[] item = mCard.getDealHistory().get(position);
			holder.tvTime.setText(item[0]);
			holder.tvPrice.setText(item[1]);
			holder.tvPos.setText(item[2]);
			return convertView;
		}
	}
}
