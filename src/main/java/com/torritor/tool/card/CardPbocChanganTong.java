package com.torritor.tool.card;

// 西安长安通：选支付系统环境后选本应用 PAY.XAT，读法同 CardPboc
public final class CardPbocChanganTong extends CardPboc {
	private static final byte[] DFN_SRV = "PAY.XAT".getBytes();

	/**
	 * Reads like CardPboc once PAY.XAT is selected. The id is the 4 serial bytes ending at offset
	 * 20, shown as a decimal number. A failed info read is not fatal.
	 */
	public static final boolean getCardData(TechIso7816.Tag tag, Card card) {
		if (tag.selectByName(DFN_PSE).isOkey() && tag.selectByName(DFN_SRV).isOkey()) {
			TechIso7816.Response info = tag.readBinary(SFI_INFO);
			TechIso7816.Response cash = tag.getBalance(true);
			parseInfo(info, 4, true, card);
			parseBalance(cash, card);
			parseLog(card, readLog(tag, SFI_LOG));
			return true;
		}
		return false;
	}
}
