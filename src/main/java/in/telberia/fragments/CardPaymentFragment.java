/*
 * Collects card and customer details on a payment screen, validates them, and charges the card
 * through the Citrus payment library in two asynchronous steps. A tap on pay runs proceedPayment,
 * which checks the form, fills the shared customer JSON and starts a background thread to fetch a
 * bill for the amount; that thread reports back through mHandler. On success, makePayment builds
 * Card, Bill and UserDetails into a PG and calls charge, whose callback ends in processresponse,
 * which opens a redirect page or shows the raw response. One mProgressDialog field is shown across
 * both steps and cleared before each result is handled.
 */
package in.telberia.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.citrus.card.Card;
import com.citrus.mobile.Config;
import com.citrus.payment.Bill;
import com.citrus.payment.PG;
import com.citrus.payment.UserDetails;

import in.telberia.PaymentGatewayActivity;
import in.telberia.R;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.getPaymentBillThread;
import in.telberia.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPaymentFragment extends Fragment{

	
	private EditText edtEmail, edtCardNumber, edtExpDate, edtCVV, edtNameOnCard, edtAmount;
	private Button btnPay;
	private final static String BILL_URL = "https://engage.vendor.example/api/mbill";
	JSONObject customer;
	DbManager dbmgr;
	private ProgressDialog mProgressDialog;
	private String cardType;
	
	public CardPaymentFragment() {
	}

	/**
	 * Stores the card type in the arguments bundle as well as the field, so a fragment rebuilt
	 * through the no-argument constructor still gets it; onCreateView reads it back from the
	 * arguments, so this constructor is the one that must be used.
	 */
	public CardPaymentFragment(String cardType) {
		this.cardType = cardType;
		Bundle args = new Bundle();
		args.putString("cardType", cardType);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_card_payment, container,
				false);
		// Re-reading from the arguments overrides the field, keeping the value correct after the
		// fragment is recreated.
		cardType = getArguments().getString("cardType");
		customer = new JSONObject();
		dbmgr = DbManager.getInstance(getActivity().getApplicationContext());
		edtEmail = (EditText) rootView.findViewById(R.id.edt_email);
		edtEmail.setText(dbmgr.getEmailId());
		
		// The email falls back from the database to the "mail" preference only when the database
		// value leaves the field empty.
		if(edtEmail.getText().toString().length() == 0){
			String Email = AppPref.getPref(getActivity().getApplicationContext(), "mail");
			if(Email != null){
				edtEmail.setText(Email);
			}
		}
		
		edtCardNumber = (EditText) rootView.findViewById(R.id.edt_cardnumber);
		edtExpDate = (EditText) rootView.findViewById(R.id.edt_expdate);
		edtCVV = (EditText) rootView.findViewById(R.id.edt_cvv);
		edtNameOnCard = (EditText) rootView.findViewById(R.id.edt_name);
		edtAmount = (EditText) rootView.findViewById(R.id.edt_amount);
		
		// The amount comes from the host activity's intent as a whole number and defaults to 1
		// when the extra is missing; proceedPayment reads the same extra again, so editing this
		// field does not change what is billed.
		int amount = getActivity().getIntent().getIntExtra("amount", 1);
		edtAmount.setText(amount+"");
		btnPay = (Button) rootView.findViewById(R.id.btn_card_pay);
		btnPay.setOnClickListener(payListner);
		// init sets the payment environment here, so it is in place before any charge can be
		// started.
		init();
		return rootView;
	}

	View.OnClickListener payListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			proceedPayment();
		}
	};
	
	/**
	 * Nothing happens, not even a message, when the network is offline. Checks run in order and
	 * stop at the first failure, focusing the field at fault.
	 */
	public void proceedPayment(){
		if(Util.isNetworkOnline(getActivity().getApplicationContext())){
			String email = edtEmail.getText().toString();
			String cardNo = edtCardNumber.getText().toString().replace(" ", "");
			String[] expDate = edtExpDate.getText().toString().split("/");
			String cvv = edtCVV.getText().toString();
			String nameOnCard = edtNameOnCard.getText().toString();
			
			// A blank email is accepted; only a non-blank, malformed one is rejected.
			if(email.trim().length() != 0 && !Util.isValidEmail(email)){
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.email_validation), Toast.LENGTH_LONG).show();
				edtEmail.requestFocus();
			}else if(cardNo.length() == 0 ){
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.invalid_card_number), Toast.LENGTH_LONG).show();
				edtCardNumber.requestFocus();
			}else if(expDate.length != 2 ){
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.invalid_expiry_date), Toast.LENGTH_LONG).show();
				edtExpDate.requestFocus();
			}else if(expDate[1].length() < 2 ){
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.invalid_expiry_date), Toast.LENGTH_LONG).show();
				edtExpDate.requestFocus();
			}else if(cvv.length() == 0 ){
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.invalid_cvv), Toast.LENGTH_LONG).show();
				edtCVV.requestFocus();
			}else if(nameOnCard.length() == 0 ){
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.invalid_card_name), Toast.LENGTH_LONG).show();
				edtNameOnCard.requestFocus();
			}else{
				filluserDetails();
				int amount = getActivity().getIntent().getIntExtra("amount", 1);
				showProgress(getString(R.string.please_wait));
				new getPaymentBillThread(getActivity().getApplicationContext(), mHandler, amount+"").start();
			}
		}
	}
	
	/**
	 * Created as a field with the default constructor, it is tied to the looper of the thread that
	 * builds the fragment, so messages from the bill thread reach it on that thread. The dialog is
	 * dismissed before the activity check, so it never outlives a detached fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (getActivity() == null)
				return;
			
			// 346: bill generated, 347: bill generation failed
			if (msg.what == 346){
				String billString = (String)msg.obj;
				makePayment(billString);
			} else if(msg.what == 347){
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.error_bill_generat), Toast.LENGTH_LONG)
				.show();
			}
		}
	};
	
	private void makePayment(String bill_string){
		
		Bill bill = new Bill(bill_string);
		
		// CREATING USER INPUT CARD DETAILS MODEL FROM ACTIVITY INPUT DATA
		String cardNo = edtCardNumber.getText().toString().replace(" ", "");
		String[] expDate = edtExpDate.getText().toString().split("/");
		String cvv = edtCVV.getText().toString();
		String nameOnCard = edtNameOnCard.getText().toString();
		// A four-digit year is cut to its last two digits, so "12/2025" gives "25"; a two-digit
		// year passes unchanged.
		String expYear = expDate[1];
		if(expYear.length() > 2){
			expYear = expYear.substring(expYear.length()-2);
		}else{
			expYear = expDate[1];
		}
		
		Card card = new Card(cardNo, expDate[0], expYear, cvv, nameOnCard, cardType);

		// CREATING USER INPUT CUSTOMER DETAILS MODEL FROM ACTIVITY INPUT DATA
		UserDetails userDetails = new UserDetails(customer);

		// CREATING PG WITH OUR MODELS AND PARAMS
		PG paymentgateway = new PG(card, bill, userDetails);

		// MAKING API CALL TO CHARGE THE USER'S CARD
		showProgress(getString(R.string.please_wait));
		paymentgateway.charge(new com.citrus.mobile.Callback() { 
			@Override
			public void onTaskexecuted(String successResponse, String errorResponse) {
				processresponse(successResponse, errorResponse);
			}
		});
	}
	
	/**
	 * Failure text is shown only when the success response is null or empty; any non-empty success
	 * text takes the JSON path. Finishing the activity after starting the redirect page removes
	 * this form from the back stack.
	 */
	private void processresponse(String sucesponse, String errorResponse){
		
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (getActivity() == null)
			return;
		
		if(!TextUtils.isEmpty(sucesponse)){
			try {
				JSONObject redirect = new JSONObject(sucesponse);
				Intent i = new Intent(getActivity().getApplicationContext(), PaymentGatewayActivity.class);
				// getString throws when "redirectUrl" is absent. The response is then shown as
				// raw text, as an empty one is below.
				if(!TextUtils.isEmpty(redirect.getString("redirectUrl"))){
					i.putExtra("url", redirect.getString("redirectUrl"));
					startActivity(i);
					getActivity().finish();
				}else{
					Toast.makeText(getActivity().getApplicationContext(), sucesponse, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity().getApplicationContext(), sucesponse, Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(getActivity().getApplicationContext(), errorResponse, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Name and mobile fall back from the database to preferences when null or empty; the address
	 * fields are fixed literals. Because customer is reused, a second attempt overwrites the same
	 * keys. A JSONException is only printed, which can leave customer partly filled.
	 */
	private void filluserDetails(){
		try {
			String name = dbmgr.getDispname();
			if(name == null || name.length() == 0){
				name =  AppPref.getPref(getActivity().getApplicationContext(), "patientName");
			}
			
			customer.put("firstName", name);
			customer.put("lastName", "lastname");
			customer.put("email", edtEmail.getText().toString());
			String mobile = dbmgr.getMobile();
			if(mobile == null || mobile.length() == 0){
				mobile = AppPref.getPref(getActivity().getApplicationContext(), "mobile");
			}
			customer.put("mobileNo", mobile);
			customer.put("street1", "streetone");
			customer.put("street2", "streettwo");
			customer.put("city", "city");
			customer.put("state", "state");
			customer.put("country", "India");
			customer.put("zip", "zip");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	private void showProgress(String title) {
		// A new dialog is created when none exists or the current one is showing; a dialog that
		// exists but is hidden is dismissed instead, and no new one is shown.
		if (mProgressDialog == null || mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					title, false);
		} else {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * To change Environment to sandbox / production
	 */
	private void init() {
		String citrusEnv = AppPref.getPref(getActivity().getApplicationContext(), "citrus_env");
		System.out.println("citrusEnv==="+citrusEnv);
		// With no stored environment the library is set to "sandbox"; any stored value is passed
		// to it unchanged.
		if (citrusEnv == null) {
			Config.setEnv("sandbox");
		} else {
			Config.setEnv(citrusEnv);
		}
	}
}
