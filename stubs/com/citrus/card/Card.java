// Stand-in for the Citrus card payments SDK (a billing service no registry serves): the card details a payment is made with.
package com.citrus.card;

public class Card {

	private final String mNumber;
	private final String mType;

	/** The year has two digits; the type is "debit" or "credit". */
	public Card(String number, String expiryMonth, String expiryYear, String cvv, String nameOnCard, String cardType) {
		mNumber = number;
		mType = cardType;
	}

	public String getCardNumber() {
		return mNumber;
	}

	public String getCardType() {
		return mType;
	}
}
