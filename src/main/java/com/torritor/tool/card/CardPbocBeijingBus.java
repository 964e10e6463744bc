/*
 * Reads like CardPboc, with an 8-byte hex id, once PAY.BJT is also selected. A failed info read
 * does not stop it, because parseInfo then skips, so true means that both selections passed.
 */
package com.torritor.tool.card;

// 北京市政交通一卡通：选支付系统环境后选本应用 PAY.BJT，读法同 CardPboc
public final class CardPbocBeijingBus extends CardPboc {
	private static final byte[] DFN_SRV = "PAY.BJT".getBytes();

	public static final boolean getCardData(TechIso7816.Tag tag, Card card) {
		if (tag.selectByName(DFN_PSE).isOkey() && tag.selectByName(DFN_SRV).isOkey()) {
			TechIso7816.Response info = tag.readBinary(SFI_INFO);
			TechIso7816.Response cash = tag.getBalance(true);
			parseInfo(info, 8, false, card);
			parseBalance(cash, card);
			parseLog(card, readLog(tag, SFI_LOG));
			return true;
		}
		return false;
	}
}
