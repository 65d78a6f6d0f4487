// Stand-in for the Citrus card payments SDK (a billing service no registry serves): charges a card for a bill; with no payment service behind it, every charge is refused.
package com.citrus.payment;

import android.os.Handler;
import android.os.Looper;

import com.citrus.card.Card;
import com.citrus.mobile.Callback;
import com.citrus.mobile.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class PG {

	/** Answers one charge with {successResponse, errorResponse}. */
	interface Gateway {
		String[] charge(Card card, Bill bill, UserDetails user);
	}

	/** Where every charge is answered. Nothing in the app's build replaces it. */
	static Gateway gateway = new Gateway() {
		@Override
		public String[] charge(Card card, Bill bill, UserDetails user) {
			return new String[] { null, refusal(card, bill) };
		}
	};

	private final Card mCard;
	private final Bill mBill;
	private final UserDetails mUser;

	public PG(Card card, Bill bill, UserDetails user) {
		mCard = card;
		mBill = bill;
		mUser = user;
	}

	/** The answer reaches the callback on the main thread, after this returns. */
	public void charge(final Callback callback) {
		final String[] answer = gateway.charge(mCard, mBill, mUser);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onTaskexecuted(answer[0], answer[1]);
			}
		});
	}

	/** The error JSON: the bill is invalid, or else the charge was declined. */
	static String refusal(Card card, Bill bill) {
		String number = card.getCardNumber() == null ? "" : card.getCardNumber();
		String message;
		if (!bill.isValid()) {
			message = "Invalid bill";
		} else {
			message = "Transaction declined: the " + card.getCardType() + " card ending "
					+ number.substring(Math.max(0, number.length() - 4)) + " was not charged " + bill.getCurrency() + " "
					+ bill.getAmount() + " (" + Config.getEnv() + ")";
		}
		JSONObject error = new JSONObject();
		try {
			error.put("type", "errorResponse");
			error.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error.toString();
	}
}
