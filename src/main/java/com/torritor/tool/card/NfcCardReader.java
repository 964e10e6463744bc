/*
 * Wraps one Card and fills it from an NFC tag intent by trying each card reader in turn; the
 * getters expose the result of the last read.
 */
package com.torritor.tool.card;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcF;

public final class NfcCardReader {

	NfcConfigure mNfcManager;
	Card mCard;

	public Card getCard() {
		return mCard;
	}

	public String getStringCardId() {
		return mCard.getCardId();
	}

	public String getStringCardName() {
		return mCard.getCardName();
	}

	public String getStringDealHistory() {
		return mCard.getDealHistoryString();
	}

	public String getStringBaseInfo() {
		return mCard.getInfoString();
	}

	public NfcCardReader(Activity ctx, NfcConfigure manager) {
		mNfcManager = manager;
		mCard = new Card(ctx.getResources());
	}

	public boolean getCardDataWithCardBin(Intent intent, String cardBin) {
		// Short-circuits, so the BIN is checked only after a successful read.
		return getCardData(intent) && mCard.checkCardBin(cardBin);
	}

	public boolean getCardData(Intent intent) {
		boolean result = false;
		if (mNfcManager.isEnabled() && intent != null) {

			// Cleared before probing so fields from an earlier tag cannot mix with this one; it is
			// cleared even when the intent holds no tag.
			mCard.clear();

			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (tag != null) {
				NfcF mFeli = null;
				mFeli = NfcF.get(tag);
				// Order matters: NfcF first, then MIFARE Classic, then the ISO-DEP readers in the
				// listed order ending with CardPboc. The first reader that returns true wins and
				// the rest are skipped.
				if (mFeli != null && CardOctopus.getCardData(mFeli, mCard)) {
					result = true;
				} else {
					MifareClassic mfc = MifareClassic.get(tag);
					if (mfc != null && CardTietie.getCardData(mfc, mCard)) {
						result = true;
					} else {
						IsoDep isoDep = IsoDep.get(tag);
						if (isoDep != null) {
							TechIso7816.Tag dep = new TechIso7816.Tag(isoDep);
							if (dep.connect()) {
								if (CardPbocQuickPass.getCardData(dep, mCard)) {
									result = true;
								} else if (CardPbocBeijingBus.getCardData(dep, mCard)) {
									result = true;
								} else if (CardPbocShenzhenTong.getCardData(dep, mCard)) {
									result = true;
								} else if (CardPbocChanganTong.getCardData(dep, mCard)) {
									result = true;
								} else if (CardPbocWuhanTong.getCardData(dep, mCard)) {
									result = true;
								} else if (CardPbocYangchengTong.getCardData(dep, mCard)) {
									result = true;
								} else if (CardPboc.getCardData(dep, mCard)) {
									result = true;
								}
							}
							// Closed whether or not connect succeeded or any reader matched.
							dep.close();
						}
					}
				}
			}
		}
		return result;
	}
}
