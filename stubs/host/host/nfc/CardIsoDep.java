/*
 * Stands in for the ISO-DEP link to the card on the antenna (a Robolectric shadow of IsoDep, part of the NFC
 * stand-in, see NfcCard): each APDU the app sends goes to the presented card (CardFile), which answers from its
 * card file; with no card presented the tag is lost.
 */
package host.nfc;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class CardIsoDep extends ShadowIsoDep {
	@Override
	@Implementation
	protected byte[] transceive(byte[] data) throws IOException {
		CardFile card = NfcCard.current;
		if (card == null || card.isNdef()) {
			throw new TagLostException();
		}
		byte[] r = card.answer(data);
		NfcCard.record(card.log.get(card.log.size() - 1));
		return r;
	}
}
