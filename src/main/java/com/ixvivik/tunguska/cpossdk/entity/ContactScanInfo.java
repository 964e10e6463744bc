/*
 * Mutable holder that pairs a contactless CardType with a ContactlessEvent. The constructor stores
 * both references as given, and each setter replaces one of them.
 */
package com.ixvivik.tunguska.cpossdk.entity;

import com.cloudpos.apidemo.jniinterface.ContactlessEvent;
import com.ixvivik.tunguska.cpossdk.service.IContactService.CardType;

public class ContactScanInfo {
	private CardType cardType = null;
	private ContactlessEvent contactEvent = null;
	public ContactScanInfo(CardType cardType,ContactlessEvent contactEvent){
		this.cardType = cardType;
		this.contactEvent = contactEvent;
	}
	public CardType getCardType() {
		return cardType;
	}
	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}
	public ContactlessEvent getContactEvent() {
		return contactEvent;
	}
	public void setContactEvent(ContactlessEvent contactEvent) {
		this.contactEvent = contactEvent;
	}

}
