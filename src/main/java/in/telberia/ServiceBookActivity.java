/*
 * Runs the service-booking screen: the user picks a service type and service, sees its price and
 * description, picks an available date from a month calendar and a time slot, optionally applies a
 * promo code, then books. Background threads are handed mHandler, and its message codes drive
 * every UI update after a request. Pricing and payment state (payment, discountPayment, promoId,
 * Paytype, paymentMode, allowBoolingStatus) is shared by the radio listener, ShowServiceDetails,
 * updatePricing and buttonclick, and read by bookService. When allowBoolingStatus is false,
 * bookService opens PaymentPagerActivity instead of booking; a PAYMENT_NOTIFY broadcast then sets
 * the flag and calls bookService again. getCalender must run before refreshCalendar, and the
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.CalendarAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.ApplyPromoCodeThread;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetEconsultDateSchedule;
import in.telberia.threads.GetServiceTimeSchedule;
import in.telberia.threads.ServiceBookThread;
import in.telberia.threads.ServiceItemListThread;
import in.telberia.util.Util;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ServiceBookActivity extends CommonActivity {

	/**
	 * Action of the payment broadcast handled by mPaymentReceiver, which reads a boolean "status"
	 * extra and a string "payment" extra from it.
	 */
	public final static String PAYMENT_NOTIFY = "in.smartrx.payment";
	private ImageView ivIcon,ivBack;
	private LinearLayout titleLayout;
	private TextView tv_subtitle;
	private Spinner spnServiceType, spnService,spnAptTime;
	private ProgressBar pbrSpeciality, pbrDoctor, pbrTime;
	private String selectedRadioValue;
	/**
	 * When true, bookService books straight away through ServiceBookThread; when false it opens
	 * the payment page first. Pay later, a free service, a full promo discount and a successful
	 * payment broadcast set it true.
	 */
	private boolean allowBoolingStatus = false;
	private RadioButton checkedRadioButton;
	/**
	 * Index of the checked payment radio button; ShowServiceDetails shows the pay-now note only
	 * when it is 0.
	 */
	private int checkedIndex;
	/**
	 * 3 when paying now, 2 when paying later or when the price is zero; passed unchanged to
	 * ServiceBookThread.
	 */
	private int paymentMode = 3;
	private ProgressDialog mProgressDialog;
	private Button btnBook, btnCancel;
	private DbManager mDbMgr;
	/**
	 * Items of the time spinner; ShowEmptyTimeSlot fills it with a single placeholder that
	 * bookService rejects.
	 */
	private ArrayList<String> timelist;
	/**
	 * Filled from the payment broadcast and forwarded to ServiceBookThread on the booking that
	 * follows.
	 */
	private String paymentResponse = "";
	private RadioGroup notification_group;
	private TextView tvDate,tvNote,tvFees,tvActualFee,tvOldPriceLabel,tvRemoveCode,tvPriceLabel;
	private EditText edtCode;
	private LinearLayout calendarLayout,layCode,layRemoveCode;
	/**
	 * Null means no stored session: the name and mobile fields are shown and validated, and their
	 * text is sent when booking; otherwise DbManager supplies the name and mobile.
	 */
	private String SessionId=null;
	private TextView tvDesc;
	public GregorianCalendar month, itemmonth;
	public CalendarAdapter adapter;
	public Handler handler;
	/**
	 * Calendar entries rebuilt from datelist by calendarUpdater and given to the CalendarAdapter.
	 */
	public ArrayList<String> items;
	/**
	 * payment is the list price from the database, apayment the aservice_amount column shown as
	 * the old price, discountPayment the price after a promo, promoId non-zero only while a promo
	 * is applied, and Paytype 1 for pay now and 0 for pay later.
	 */
	private int payment=0,discountPayment=0,promoId=0,Paytype=1,apayment;
	private EditText edt_mobile, edt_name;
	private RelativeLayout layPaylater;
    /**
     * Available dates delivered by message 150; null until then, so the calendar starts with no
     * entries.
     */
    private ArrayList<String> datelist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_service_book);
		titleLayout=(LinearLayout)findViewById(R.id.title_layout);
        tv_subtitle=(TextView)titleLayout.findViewById(R.id.sub_title);
		tv_subtitle.setText(getString(R.string.bservices));
		tvRemoveCode=(TextView)findViewById(R.id.tv_applied_code);
		tvDate=(TextView)findViewById(R.id.tv_date);
		tvDesc=(TextView)findViewById(R.id.tv_desc);
		tvDesc.setMovementMethod(new ScrollingMovementMethod());
		edt_name=(EditText) findViewById(R.id.apt_name);
		edt_mobile=(EditText)findViewById(R.id.apt_mobile);
		tvNote=(TextView)findViewById(R.id.tv_sample_code);
		SessionId=DbManager.getInstance(getApplicationContext()).getSessionId();
		notification_group=(RadioGroup)findViewById( R.id.radiogroup_for_datasettings);
		notification_group.setOnCheckedChangeListener(rg_listener);
		
		if(SessionId!=null){
			edt_name.setVisibility(View.GONE);
			edt_mobile.setVisibility(View.GONE);
		}else{
			final String Mobile=AppPref.getPref(getApplicationContext(), "mobile");
			edt_mobile.setText(Mobile);	
			final String Name=AppPref.getPref(getApplicationContext(), "patientName");
			edt_name.setText(Name);
		}
		
		ivIcon=(ImageView)titleLayout.findViewById(R.id_title.img);
		ivBack=(ImageView)titleLayout.findViewById(R.id_title.img_back);
		ivIcon.setOnClickListener(iconClickListener);
		ivBack.setOnClickListener(iconClickListener);
		layPaylater=(RelativeLayout)findViewById(R.id.lay_payrlater);
		calendarLayout=(LinearLayout)findViewById(R.id.Calender_layout);
		layCode=(LinearLayout)findViewById(R.id.lay_code);
		layRemoveCode=(LinearLayout)findViewById(R.id.lay_remove_code);
		edtCode=(EditText)findViewById(R.id.edt_code);
		tvFees=(TextView)findViewById(R.id.tv_fee);
		tvPriceLabel=(TextView)findViewById(R.id.tv_price_label);
		tvOldPriceLabel=(TextView)findViewById(R.id.tv_old_price_label);
		tvActualFee=(TextView)findViewById(R.id.tv_actual_fee);
		spnServiceType = (Spinner) findViewById(R.id.spinner_preferedmethod);
		spnServiceType.setOnItemSelectedListener(ServiceTypeItemSelectedListener);
		spnService = (Spinner) findViewById(R.id.spn_service_list);
		spnService.setOnItemSelectedListener(ServiceItemSelectedListener);
		spnAptTime = (Spinner) findViewById(R.id.spn_pick_time);
		pbrSpeciality = (ProgressBar) findViewById(R.id.pbr_service_list);
		pbrDoctor = (ProgressBar) findViewById(R.id.pbr_doctor);
		pbrTime = (ProgressBar) findViewById(R.id.pbr_pick_date);
		btnBook = (Button) findViewById(R.id.btn_book);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		tvDate.setOnClickListener(ClickListener);
		calendarLayout.setOnClickListener(ClickListener);
		btnBook.setOnClickListener(ClickListener);
		btnCancel.setOnClickListener(ClickListener);
		mDbMgr = DbManager.getInstance(getApplicationContext());
		
		// getCalender creates adapter and handler, which refreshCalendar needs once message 150
		// arrives.
		getCalender();
		// Gives the time spinner its placeholder before any date is chosen.
		ShowEmptyTimeSlot();
		initPreferedMethod();
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mPaymentReceiver, new IntentFilter(PAYMENT_NOTIFY));
	}
	/**
	 * Receives every background result; the progress dialog is dismissed first so a dialog opened
	 * by showProgress closes on any reply, success or failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (msg.what == 420) {
				// Code 420 is a loaded service list; arg1 carries the service type whose stored
				// items are shown.
				updateServiceList(msg.arg1);
			} else if (msg.what == 421) {
				// On an expired session the flag is cleared before sessionExpire starts a new
				// login, so a later failure is not mistaken for another expiry.
				if (sessionid_expired) {
					pbrSpeciality.setVisibility(View.GONE);
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(),"custid");
					sessionExpire();
				} else{
					pbrSpeciality.setVisibility(View.GONE);
					alertMessage(getResources().getString(R.string.lbl_service_list_error),false, ServiceBookActivity.this);
					showEmptyService();
				}
			}else if(msg.what == 150){
                // Code 150 carries the list of date strings for the calendar; it is shown once
                // filled.
                datelist=(ArrayList<String>) msg.obj;
                refreshCalendar();
		        calendarLayout.setVisibility(View.VISIBLE);
            }else if(msg.what == 151){
                if (sessionid_expired) {
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(),"custid");
                    sessionExpire();
                } else{
                    alertMessage(getResources().getString(R.string.lbl_no_slot),false, ServiceBookActivity.this);
                }
                
            }else if (msg.what == 155) {
				pbrTime.setVisibility(View.GONE);
				// Code 155 replaces the time list; 156 below falls back to the placeholder.
				timelist = (ArrayList<String>) msg.obj;
				showTimeSlot();
			} else if (msg.what == 156) {
				if (sessionid_expired) {
					pbrTime.setVisibility(View.GONE);
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(),"custid");
					sessionExpire();
				} else{
					pbrTime.setVisibility(View.GONE);
					alertMessage(getResources().getString(R.string.lbl_no_timeslot),false, ServiceBookActivity.this);
					ShowEmptyTimeSlot();
				}
			}else if (msg.what == 125) {
				String result = (String) msg.obj;
				// Code 125 carries the booking result text; a logged-in user gets alertMessage1
				// with an extra argument of 3.
				if(SessionId!=null){
					alertMessage1(result, true,ServiceBookActivity.this,3);	
				}else{
	    			alertMessage(result, true,ServiceBookActivity.this);	
				}
			} else if (msg.what == 126) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				} else
					alertMessage(getResources().getString(R.string.lbl_service_tbook_error), false,ServiceBookActivity.this);
			} else if (msg.what == 1) {
				// Code 1 restarts MainActivity with the back stack above it cleared.
				Intent newIntent = new Intent(getApplicationContext(),MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			} else if (msg.what == 2) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire),false, ServiceBookActivity.this);
			} else if (msg.what == 3) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire),false, ServiceBookActivity.this);
			}else if(msg.what==1111){
				// Code 1111 is the promo reply: "-3" gets one message, any two-character reply
				// such as "-1" or a "0" counts as invalid, and anything else is parsed by
				// updatePricing as "<promoId>***<percentage>".
				String promoMsg=(String) msg.obj;
				if(promoMsg.equalsIgnoreCase("-3")){
					Toast.makeText(getApplicationContext(), getString(R.string.promo_error_already), Toast.LENGTH_LONG).show();
				}else if(promoMsg.length()==2||promoMsg.equalsIgnoreCase("0")) {
					Toast.makeText(getApplicationContext(), getString(R.string.promo_error), Toast.LENGTH_LONG).show();
				}else{
					updatePricing(promoMsg);
				}
			}else if(msg.what==1112){
				Toast.makeText(getApplicationContext(), getString(R.string.promo_error_other), Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Keeps the pay-now and pay-later state consistent with the checked radio button.
	 */
	RadioGroup.OnCheckedChangeListener rg_listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			selectedRadioValue = ((RadioButton) findViewById(group
					.getCheckedRadioButtonId())).getText().toString();
			checkedRadioButton = (RadioButton) group.findViewById(checkedId);
			checkedIndex = group.indexOfChild(checkedRadioButton);
			if (checkedId == R.id.rb_now) {
				tvNote.setVisibility(View.VISIBLE);
				// The promo entry is offered only while the ser_auto_camp_count preference is 0.
				if(AppPref.getPrefInt(getApplicationContext(),"ser_auto_camp_count")==0){
					layCode.setVisibility(View.VISIBLE);
				}else{
					layCode.setVisibility(View.GONE);
				}
				allowBoolingStatus = false;
				paymentMode = 3;
				Paytype=1;
			} else if (checkedId == R.id.rb_later) {
				tvNote.setVisibility(View.GONE);
				allowBoolingStatus = true;
				paymentMode = 2;
				Paytype=0;
			}
		}
	};
	/**
	 * The service type id is the selected row id plus 2; for the ArrayAdapter used here the row id
	 * is the position, so the first entry gives 2 and shows the empty list, and position 1 gives
	 * type 3.
	 */
	final AdapterView.OnItemSelectedListener ServiceTypeItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
			int serid = (int) spnServiceType.getSelectedItemId() + 2;
			if (serid!=2) {
				initServiceList(serid);
			} else if (serid==2) {
				showEmptyService();
			} 

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};
	
	final AdapterView.OnItemSelectedListener ServiceItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// The cursor row id is mapped to the service record number through the database before
			// loading details.
			int Item = mDbMgr.getServiceItemRecno(spnService.getSelectedItemId());
			ShowServiceDetails(Item);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};
	final View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first tap on an empty date field fetches the date schedule, replied to with 150
			// or 151; after that a tap only reopens the calendar.
			if (v == tvDate) {
				if(tvDate.getText().toString().trim().length()==0){
				showProgress("Please wait");
				new GetEconsultDateSchedule(getApplicationContext(),mHandler, "",1).start();
				}else
					calendarLayout.setVisibility(View.VISIBLE);
			}else if (v == btnBook) {
				bookService();
			} else if (v == btnCancel) {
				finish();
				overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
			}
		}
	};
	
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ivIcon) {
				Intent intent = new Intent(ServiceBookActivity.this,MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein,
						R.anim.slide_out_right);
			} else if (v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim,
						R.anim.slide_out_right);
			}}
	};
 	/**
 	 * Rebuilds items from datelist and pushes them to the adapter; posted by getCalender and
 	 * refreshCalendar, so it runs on the main thread.
 	 */
 	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
			items.clear();
			updateDates();
			// update item into adapter
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}

		private void updateDates() {
			if(datelist!=null){
			for(int i=0;i<datelist.size();i++)
			{
				items.add(datelist.get(i));
			}}
		}

	};

	/**
	 * Parses "<promoId>***<percentage>" and rounds the discounted price up. Example: payment 199
	 * with "7***10" gives 199 - 19.9 = 179.1, so discountPayment 180 and promoId 7.
	 */
	private void updatePricing(String result) {
		// result is "<promoId>***<discount percentage>"
		String[] resultArray=result.split("\\*\\*\\*");
		promoId=Integer.parseInt(resultArray[0]);
		float discount_percentage=Float.parseFloat(resultArray[1]);
		discountPayment=(int)Math.ceil(payment-payment*discount_percentage/100.0f);
		tvPriceLabel.setVisibility(View.VISIBLE);
		if(discountPayment>0){
			tvFees.setText("Rs."+discountPayment);
		}else{
			tvFees.setText("Free");
			layPaylater.setVisibility(View.GONE);
			tvNote.setVisibility(View.GONE);
		}
		tvOldPriceLabel.setVisibility(View.VISIBLE);
		tvActualFee.setVisibility(View.VISIBLE);
		tvActualFee.setText("Rs."+payment);
		layRemoveCode.setVisibility(View.VISIBLE);
		tvRemoveCode.setText(edtCode.getText().toString());
		layCode.setVisibility(View.GONE);
		// A paid discounted price follows the chosen pay type; a zero price switches to mode 2 and
		// direct booking.
		if(discountPayment>0){
			if(Paytype==1){
				paymentMode=3;
			}else{
				paymentMode=2;
				allowBoolingStatus=true;
			}
		}else{
			paymentMode=2;
			if(discountPayment==0){
				allowBoolingStatus=true;
				layPaylater.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the service items stored for the given type, or the placeholder when there are none.
	 */
	private void updateServiceList(int type) {
		if(mDbMgr.getSerListCount(type)==0){
			showEmptyService();

		}else{

			Cursor c = mDbMgr.getServiceItemList(type);
			SimpleCursorAdapter mServiceAdapter = new SimpleCursorAdapter(ServiceBookActivity.this, R.layout.custom_spn_spec, c, new String[] {"service_name"}, new int[] { android.R.id.text1 },
					SimpleCursorAdapter.FLAG_AUTO_REQUERY);
			mServiceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The previous cursor is closed only after the spinner has its new adapter, so the
			// spinner never shows a closed cursor.
			Cursor oldCursor = spnService.getAdapter() instanceof SimpleCursorAdapter ? ((SimpleCursorAdapter) spnService.getAdapter()).getCursor() : null;
			spnService.setAdapter(mServiceAdapter);
			if (oldCursor != null) oldCursor.close();
		}
		pbrSpeciality.setVisibility(View.GONE);
	}
	private void initPreferedMethod() {
		final ArrayAdapter<String> preferred_method_adapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.service_items));
		preferred_method_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnServiceType.setAdapter(preferred_method_adapter);
		// The service spinner starts with the placeholder until a type is chosen.
		showEmptyService();
	}
	/**
	 * Offline, the list already stored locally is shown; online, a fresh list is fetched and the
	 * reply arrives as 420 or 421.
	 */
	private void initServiceList(final int type) {
		if (!Util.isNetworkOnline(getApplicationContext()))
			updateServiceList(type);
		else {
			showProgress(getString(R.string.please_wait));
			new ServiceItemListThread(getApplicationContext(), mHandler,type).start();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void showEmptyService() {
		final ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(
				ServiceBookActivity.this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.emptyservice));
		emptyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnService.setAdapter(emptyAdapter);

	}

	/**
	 * Loads the price and description of one service and resets any applied promo, so a discount
	 * never carries over to another service. An _id of 0 matches neither price branch and only
	 * shows the no-description text.
	 */
	private void ShowServiceDetails(int _id) {
		Cursor Desc =mDbMgr.getServiceDesc(_id);
		if (Desc != null) {
			if (Desc.moveToFirst()) {
				final int desc_name_index = Desc.getColumnIndex("description");
				String desc = Desc.getString(desc_name_index);
				final int amt_name_index = Desc.getColumnIndex("service_amount");
				payment = Desc.getInt(amt_name_index);
				final int aamt_name_index = Desc.getColumnIndex("aservice_amount");
				apayment = Desc.getInt(aamt_name_index);
				discountPayment=0;
				promoId=0;
				edtCode.setText("");
				tvOldPriceLabel.setVisibility(View.GONE);
				tvActualFee.setVisibility(View.GONE);
				layRemoveCode.setVisibility(View.GONE);
				// A free service books directly with mode 2; apayment, when positive, is shown as
				// the old price.
				if(payment==0&&_id!=0){
					tvPriceLabel.setVisibility(View.VISIBLE);
					tvFees.setVisibility(View.VISIBLE);
					paymentMode = 2;
					tvFees.setText("Free");
					layPaylater.setVisibility(View.GONE);
					tvNote.setVisibility(View.GONE);
					allowBoolingStatus=true;
					if(apayment>0){
						tvOldPriceLabel.setVisibility(View.VISIBLE);
						tvActualFee.setVisibility(View.VISIBLE);
						tvActualFee.setText("Rs."+apayment);
					}
					layCode.setVisibility(View.GONE);
				}else if(payment>0&&_id!=0){
					tvPriceLabel.setVisibility(View.VISIBLE);
					tvFees.setVisibility(View.VISIBLE);
					tvFees.setText("Rs."+payment);
					layPaylater.setVisibility(View.VISIBLE);
					if(checkedIndex==0)
						tvNote.setVisibility(View.VISIBLE);
					if(AppPref.getPrefInt(getApplicationContext(),"ser_auto_camp_count")>0){
					if(apayment>payment){
						tvOldPriceLabel.setVisibility(View.VISIBLE);
						tvActualFee.setVisibility(View.VISIBLE);
						tvActualFee.setText("Rs."+apayment);
					}}
					if(AppPref.getPrefInt(getApplicationContext(),"ser_auto_camp_count")==0){
						layCode.setVisibility(View.VISIBLE);
					}else{
						layCode.setVisibility(View.GONE);
					}
				}
						
				// Descriptions are rendered as HTML; an empty one or _id 0 shows the
				// no-description string.
				if (desc.length()>0&&_id!=0) {
					tvDesc.setVisibility(View.VISIBLE);
					tvDesc.setText(Html.fromHtml(desc));
				}
				else{
					tvDesc.setVisibility(View.VISIBLE);
					tvDesc.setText(getString(R.string.no_desc));
				}
			}
			Desc.close();
		}

	}

	/**
	 * An existing dialog that is not showing is only dismissed; otherwise a new dialog is shown
	 * and stored for mHandler to dismiss.
	 */
	private void showProgress(String title) {

		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}
	/**
	 * Handles btn_apply and btn_reomve. Applying checks that a code was typed, validates name and
	 * mobile for guests, and sends the code with type 3; the reply comes back as 1111 or 1112.
	 */
	public void buttonclick(View v){
		if(v.getId()==R.id.btn_apply){
			if(edtCode.getText().toString().length()==0){
				alertMessage(getString(R.string.promo_error),false, this);
			}else {
				final String name=edt_name.getText().toString();
				final String mobile=edt_mobile.getText().toString();
				if (name.trim().equals("")&&SessionId==null) {
					alertMessage(getResources().getString(R.string.patient_name),false, this);
					edt_name.setText("");
					edt_name.requestFocus();
				}else if (!Util.isValidText(name)&&SessionId==null) {
					alertMessage(getResources().getString(R.string.lbl_newreg_error_patternnamenotvalid),false, this);
					edt_name.requestFocus();
				}else if (mobile.trim().equals("")&&SessionId==null) {
					alertMessage(getResources().getString(R.string.mobile_number),false, this);
					edt_mobile.setText("");
					edt_mobile.requestFocus();
				} else if (mobile.length()<10&&SessionId==null) {
					alertMessage(getResources().getString(R.string.mobile_number_validation),false, this);
					edt_mobile.requestFocus();
				}else {
					showProgress(getString(R.string.please_wait));
					new ApplyPromoCodeThread(this, mHandler, 3, edtCode.getText().toString(), name, mobile).start();
				}
			}
		}else if(v.getId()==R.id.btn_reomve){
			// Removing the code restores the list price, clears promoId and discountPayment, and
			// sends the next booking through the payment page.
			tvFees.setText("Rs."+payment);
			tvPriceLabel.setVisibility(View.VISIBLE);
			layCode.setVisibility(View.VISIBLE);
			layRemoveCode.setVisibility(View.GONE);
			tvOldPriceLabel.setVisibility(View.GONE);
			tvActualFee.setVisibility(View.GONE);
			tvRemoveCode.setText("");
			discountPayment=0;
			promoId=0;
			allowBoolingStatus=false;
		}
	}

	/**
	 * Logs in again with the stored mobile and MD5 password; when either is missing or there is no
	 * network, nothing happens.
	 */
	private void sessionExpire() {
		final DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		final String mobile = dbMgr.getMobile();
		final String passwordMD5 = dbMgr.getPasswordMD5();
		if (mobile != null && passwordMD5 != null
				&& Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.session_expiration));
			new CheckLoginThread(mobile, passwordMD5, mHandler,getApplicationContext(),true).start();

		}

	}

	/**
	 * Validates guest details, service, type, date and time in that order, stopping at the first
	 * failure. It runs twice when paying online: first to open the payment page, then from
	 * mPaymentReceiver with allowBoolingStatus true to book with paymentResponse.
	 */
	protected void bookService() {
		final int sertype = (int) spnServiceType.getSelectedItemId() + 2;
		final int serid = mDbMgr.getServiceItemRecno(spnService.getSelectedItemId());
		final String name=edt_name.getText().toString();
		final String mobile=edt_mobile.getText().toString();
		if (name.trim().equals("")&&SessionId==null) {
			alertMessage(getResources().getString(R.string.patient_name),false, this);
			edt_name.setText("");
			edt_name.requestFocus();
		}else if (!Util.isValidText(name)&&SessionId==null) {
			alertMessage(getResources().getString(R.string.lbl_newreg_error_patternnamenotvalid),false, this);
			edt_name.requestFocus();
		}else if (mobile.trim().equals("")&&SessionId==null) {
			alertMessage(getResources().getString(R.string.mobile_number),false, this);
			edt_mobile.setText("");
			edt_mobile.requestFocus();
		} else if (mobile.length()<10&&SessionId==null) {
			alertMessage(getResources().getString(R.string.mobile_number_validation),false, this);
			edt_mobile.requestFocus();
		}else if (serid == 0) {
			alertMessage(getString(R.string.lbl_service_invalid),false, this);
		}else if (sertype == 0) {
			alertMessage(getString(R.string.lbl_Sertype_invalid),false, this);
		} 
		else {
			String doa = tvDate.getText().toString();
			if(doa.trim().length()==0){
				alertMessage(getString(R.string.date_mandatory),false, this);
			}else {
				String time = spnAptTime.getSelectedItem().toString();
				// Rejects an empty slot and the placeholder added by ShowEmptyTimeSlot.
				if(time.trim().length()==0||time.trim().equalsIgnoreCase("No Time Slots Available")){
					alertMessage(getString(R.string.lbl_apttime_invalid),false, this);
				}else { 
					String Name,Mobile;
					if(SessionId!=null){
						 Name=DbManager.getInstance(getApplicationContext()).getDispname();
						 Mobile= DbManager.getInstance(getApplicationContext()).getMobile();
					}else{
						 Name=edt_name.getText().toString();
						 Mobile=edt_mobile.getText().toString();
					}if (allowBoolingStatus) {
						// The discounted price applies only while a promo is applied.
						int amount;
						if(promoId!=0)
						amount=discountPayment;
						else
						amount=payment;
					showProgress(getString(R.string.please_wait));	
					new ServiceBookThread(getApplicationContext(), mHandler, Name,Mobile, sertype, serid, doa, time, amount,Paytype, paymentMode,paymentResponse,promoId).start();	
				   }else{
					   Intent newIntent = new Intent(getApplicationContext(),PaymentPagerActivity.class);
							newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							if(promoId!=0)
						    newIntent.putExtra("amount", discountPayment);
							else
							newIntent.putExtra("amount", payment);	
							// Type 3 matches the type sent with the promo code.
							newIntent.putExtra("type",3);
					        startActivity(newIntent);
				   }
				
				}
			}
		}
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}
	
	/**
	 * The progress bar is hidden again by reply 155 or 156.
	 */
	private void getTimeSlot() {
		final String date = tvDate.getText().toString();
		new GetServiceTimeSchedule(getApplicationContext(), mHandler, date).start();
		pbrTime.setVisibility(View.VISIBLE);
	}
	/**
	 * Rebuilds the time adapter from whatever timelist holds now.
	 */
	private void showTimeSlot() {
		final ArrayAdapter<String> preferred_method_adapter = new ArrayAdapter<String>(
				this, R.layout.custom_spn_time,timelist);
		preferred_method_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnAptTime.setAdapter(preferred_method_adapter);

	}
	
	/**
	 * Keeps the spinner non-empty with an entry that bookService refuses.
	 */
	private void ShowEmptyTimeSlot(){
		timelist = new ArrayList<String>();
		timelist.add("No Time Slots Available");
		showTimeSlot();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mPaymentReceiver);
	}
	private BroadcastReceiver mPaymentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// getExtras() must be non-null; the status extra alone decides whether the booking
			// goes ahead.
			allowBoolingStatus = intent.getExtras().getBoolean("status");
			paymentResponse = intent.getStringExtra("payment");
			int amount;	
			if(promoId!=0)
				amount=discountPayment;
				else
				amount=payment;
			if (allowBoolingStatus) {
				Toast.makeText(getApplicationContext(), "Payment Successful", Toast.LENGTH_LONG).show();
				// With allowBoolingStatus now true, this call books directly instead of reopening
				// the payment page.
				bookService();
			} else {
				alertMessage(getResources().getString(R.string.lbl_payment_error),false, ServiceBookActivity.this);
			}

		}

	};

	/**
	 * Builds the month grid for the current month and wires the previous, next and day-click
	 * handlers. Locale.setDefault changes the default for the whole process, not only this screen.
	 */
	private void getCalender(){
		Locale.setDefault(Locale.US);
		month = (GregorianCalendar) GregorianCalendar.getInstance();
		itemmonth = (GregorianCalendar) month.clone();
		items = new ArrayList<String>();
		adapter = new CalendarAdapter(this, month);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		handler = new Handler();
		handler.post(calendarUpdater);
	TextView title = (TextView) findViewById(R.id.title);
	title.setText(DateFormat.format("MMMM yyyy", month));
	RelativeLayout previous = (RelativeLayout) findViewById(R.id.previous);
	previous.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setPreviousMonth();
			refreshCalendar();
		}
	});

	RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
	next.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setNextMonth();
			refreshCalendar();
		}
	});
	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			((CalendarAdapter) parent.getAdapter()).setSelected(v);
			// The first dash-separated part of the cell string is the day with leading zeros
			// removed, e.g. "07" becomes 7.
			String selectedGridDate = CalendarAdapter.dayString.get(position);
			String gridvalueString = selectedGridDate.split("-")[0].replaceFirst("^0*", "");
			int gridvalue = Integer.parseInt(gridvalueString);
			try {
                    // Only cells marked available are accepted; a failed lookup is printed and the
                    // date is left unchanged.
                    if (CalendarAdapter.isSlotAvailable.get(position)) {
                        tvDate.setText(selectedGridDate);
                        calendarLayout.setVisibility(View.GONE);
                        getTimeSlot();
                    }
			} catch (Exception e) {

				e.printStackTrace();
			}
			// The grid shows spill-over days from nearby months: a day above 10 in the first eight
			// cells belongs to the previous month, and a day below 7 after cell 28 to the next, so
			// the page turns. Example: cell 2 showing 29 moves back one month.
			if ((gridvalue > 10) && (position < 8)) {
				setPreviousMonth();
				refreshCalendar();
			} else if ((gridvalue < 7) && (position > 28)) {
				setNextMonth();
				refreshCalendar();
			}
			((CalendarAdapter) parent.getAdapter()).setSelected(v);
		}
	});
}
	/**
	 * In the year's last month the calendar moves to the first month of the next year on day 1;
	 * otherwise the month is incremented.
	 */
	protected void setNextMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) + 1),
					month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(GregorianCalendar.MONTH,
					month.get(GregorianCalendar.MONTH) + 1);
		}
	}
	/**
	 * In the first month the calendar moves to the last month of the previous year on day 1;
	 * otherwise the month is decremented.
	 */
	protected void setPreviousMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMinimum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) - 1),
					month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(GregorianCalendar.MONTH,
					month.get(GregorianCalendar.MONTH) - 1);
		}
	}
	/**
	 * The adapter recomputes its days for month before calendarUpdater re-adds the available dates
	 * and the title shows the new month.
	 */
	public void refreshCalendar() {
		TextView title = (TextView) findViewById(R.id.title);
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater);
		title.setText(DateFormat.format("MMMM yyyy", month));

	}

}
