/*
 * Books an e-consultation or clinic appointment through a chain of background threads that all
 * report to one Handler, where each result unlocks the next choice. Hospital locations load first.
 * Picking a location fetches specialities, and picking a speciality fetches doctors. Tapping the
 * date field fetches bookable dates into a month calendar, and choosing an available day fetches
 * time slots whose price drives the fee display. Book validates the choices, asks the server about
 * credits, sets a payment mode, and then either books directly or validates the slot and opens a
 * payment screen; a broadcast from that flow re-enters booking on success.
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.CalendarAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.data.LocModel;
import in.telberia.data.QikwellDoctorsModel;
import in.telberia.data.QikwellSpecialityModel;
import in.telberia.data.QikwellTimeslotModel;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;
import in.telberia.threads.ApplyPromoCodeThread;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.EconsultBookThread;
import in.telberia.threads.QikWellGetEconsultDateSchedule;
import in.telberia.threads.QikwellDoctrsThread;
import in.telberia.threads.QikwellGetEconsultTimeSchedule;
import in.telberia.threads.QikwellSpecialityThread;
import in.telberia.threads.ValidatePaymentThread;
import in.telberia.threads.checkAvailQaAndEconsultThread;
import in.telberia.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * All selections, prices, promo state and payment mode live in instance fields shared by the
 * spinner listeners, the handler and the booking methods, so each step reads what the previous
 * callback stored.
 */
public class EconsultBookActivityNew extends CommonActivity {
    private static final String TAG = "EconsultNewActivity";
    /**
     * Local database used for referral-doctor ids, doctor pricing, the profile row and the stored
     * login.
     */
    private DbManager mDbMgr;
    // UI elements
    private RelativeLayout laySpeciality, layDoctors;
    private LinearLayout calendarLayout, layCode, layRemoveCode;
    private TextView tvFees, tvPriceLabel, tvOldPriceLabel, tvActualFee, tvRemoveCode;
    private Spinner spnSpeciality, spnDoctor, spnPreferredMethod, spnAptTime;
    private Spinner spnLocations;
    private ProgressBar pbrLocations, pbrSpeciality, pbrDoctor, pbrTime;
    private EditText edtCode;
    private Button btnBook, btnCancel, btnDocProfile;
    private ImageView ivIcon, ivBack;
    private TextView tvDate, tv_subtitle;
    private LinearLayout titleLayout;

    /**
     * Date text copied from tvDate by validateFields.
     */
    String doapt = "";
    /**
     * Set by bookEconsult from a local speciality lookup and not sent with the booking request.
     */
    int specId = 0;
    int docId = 0;
    /**
     * Doctor and speciality ids passed in by the launching screen; each is matched once against
     * the loaded spinner entries to preselect them.
     */
    private int doc_id;
    private String spec_id;

    /**
     * Rows behind the location, doctor and time spinners; spinner positions index straight into
     * these lists, so each adapter must be built from the matching list.
     */
    private ArrayList<LocModel> locModelList = null;
    private ArrayList<QikwellDoctorsModel> qikwellDoctolist = null;
    private ArrayList<QikwellTimeslotModel> qikWellTimelist = null;
    /**
     * Labels shown in the time spinner, either slot times or the single "No Time Slots Available"
     * placeholder.
     */
    private ArrayList<String> timelist;
    // Flags
    private boolean allowBoolingStatus = false;
    /**
     * 1 = the user has e-consult credits, 2 = the fee works out to zero, 3 = payment is required.
     * Message 215 picks the value, and it is sent with the booking.
     */
    private int paymentMode = 3;
    /**
     * Payment outcome text delivered by the payment broadcast and forwarded with the booking;
     * cleared whenever no payment step is needed.
     */
    private String paymentResponse = "";
    /**
     * First location id of the doctor shown in the profile screen.
     */
    private int LocationId;
    /**
     * Local-database fee for the selected doctor (or the default fee), and apayment is the
     * matching undiscounted fee.
     */
    private int payment = 0;
    private int apayment;
    /**
     * Promo-adjusted fee; together with promoId > 0 it replaces the slot price when booking or
     * paying.
     */
    private int discountPayment = 0;
    /**
     * Id of the applied promo code, 0 when none; reset when the doctor or time slot changes or the
     * code is removed.
     */
    private int promoId = 0;
    /**
     * Bookable dates from message 150, copied into the calendar items by calendarUpdater.
     */
    private ArrayList<String> datelist;

    /**
     * Credit count read once in onCreate; a positive value starts the screen in paymentMode 1.
     */
    private int AvailEconsult = 0;

    /**
     * One-shot flags: set when speciality and doctor ids arrive in the intent, cleared after the
     * first list that could contain them is shown.
     */
    private boolean spec_from_find_doc = false;
    private boolean doc_from_find_doc = false;

    /**
     * Server-side ids and values of the current selections, stored as strings and sent unchanged
     * to the schedule, booking and payment threads.
     */
    private String qikWellSpecId = "";
    private String qikWellLocId = "";
    private String qikWellDocId = "";
    /**
     * Chosen slot time; it may hold the no-slot placeholder text, which validation rejects.
     */
    private String qikWellTime = "";
    private String qikWellSlot_id = "";
    private String qikWellProcedureId = "";
    /**
     * Price of the selected slot as text; parsed with a fallback of 0 where a number is needed.
     */
    private String qikWellPrice = "";

    // ArrayLists
    public ArrayList<QikwellSpecialityModel> qikWellSpecialitylist = null;


    /**
     * Calendar state: the adapter draws the month in month, items holds the date strings pushed
     * into it, and handler posts calendarUpdater.
     */
    public CalendarAdapter adapter;
    public Handler handler;
    public ArrayList<String> items;
    /**
     * Referral-doctor id from the last doctor selection; a change clears the chosen date and time
     * slots.
     */
    private int selectedDrId;
    public GregorianCalendar month, itemmonth;

    /**
     * Broadcast action the payment screen uses to report its result to mPaymentReceiver.
     */
    public static final String PAYMENT_NOTIFY = "in.smartrx.payment";
    /**
     * Every worker thread posts here, so all UI changes run on the main thread. The what-codes are
     * the thread constants plus literal codes shared with those threads.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any reply ends the current wait, so the progress dialog is dismissed before
            // dispatching on the code.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // Speciality list arrived: an empty list shows the placeholder entry, otherwise the
            // spinner is filled and its selection triggers the doctor request.
            if (msg.what == QikwellSpecialityThread.QikwellSpecialityThread_SUCCESS) {
                qikWellSpecialitylist = (ArrayList<QikwellSpecialityModel>) msg.obj;
                pbrSpeciality.setVisibility(View.GONE);
                if (qikWellSpecialitylist.size() == 0)
                    showEmptySpeciality();
                else
                    updateSpeciality();
            } else if (msg.what == QikwellSpecialityThread.QikwellSpecialityThread_FAIL) {
                // sessionid_expired marks a failure caused by an expired session; the flag is
                // reset and a silent re-login is tried instead of an error alert.
                if (sessionid_expired) {
                    pbrSpeciality.setVisibility(View.GONE);
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                } else {
                    pbrSpeciality.setVisibility(View.GONE);
                    alertMessage(getResources().getString(R.string.lbl_speciality_error), false, EconsultBookActivityNew.this);
                    showEmptySpeciality();
                }
            } else if (msg.what == 111) {
                pbrTime.setVisibility(View.GONE);
                locModelList = (ArrayList<LocModel>) msg.obj;
                updateLocations(locModelList);
            } else if (msg.what == 112) {
                pbrLocations.setVisibility(View.GONE);
                alertMessage(getResources().getString(R.string.lbl_network_error), false, EconsultBookActivityNew.this);
                showEmptyLocations();
            } else if (msg.what == 111) {
                pbrTime.setVisibility(View.GONE);
                locModelList = (ArrayList<LocModel>) msg.obj;
                updateLocations(locModelList);
            } else if (msg.what == 112) {
                pbrLocations.setVisibility(View.GONE);
                alertMessage(getResources().getString(R.string.lbl_network_error), false, EconsultBookActivityNew.this);
                showEmptyLocations();
            } else if (msg.what == QikwellDoctrsThread.QikwellDoctrsThread_SUCCESS) {
                pbrDoctor.setVisibility(View.GONE);
                qikwellDoctolist = (ArrayList<QikwellDoctorsModel>) msg.obj;
                if (qikwellDoctolist.size() == 0)
                    showEmptyDocs();
                else
                    updateQikWellDoctos();
            } else if (msg.what == QikwellDoctrsThread.QikwellDoctrsThread_FAIL) {
                // The doctor spinner falls back to the placeholder after any failure, including
                // the session-expiry path.
                pbrDoctor.setVisibility(View.GONE);
                if (sessionid_expired) {
                    sessionid_expired = false;
                    sessionExpire();
                } else
                    alertMessage(getResources().getString(R.string.lbl_network_error), false, EconsultBookActivityNew.this);
                showEmptyDocs();
            } else if (msg.what == 150) {
                datelist = (ArrayList<String>) msg.obj;
                refreshCalendar();
                calendarLayout.setVisibility(View.VISIBLE);
            } else if (msg.what == 151) {
                if (sessionid_expired) {
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                } else
                    alertMessage(getResources().getString(R.string.lbl_no_slot), false, EconsultBookActivityNew.this);
            } else if (msg.what == 155) {
                pbrTime.setVisibility(View.GONE);
                qikWellTimelist = (ArrayList<QikwellTimeslotModel>) msg.obj;
                Log.d(TAG, "qikWellTimelist =" + qikWellTimelist);
                if (qikWellTimelist.isEmpty() || qikWellTimelist == null || qikWellTimelist.size() == 0) {
                    ShowEmptyTimeSlot();
                    qikWellTime = "No Time Slots Availaible";
                } else
                    showTimeSlot();
            } else if (msg.what == 156) {
                if (sessionid_expired) {
                    pbrTime.setVisibility(View.GONE);
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                } else {
                    qikWellTimelist = (ArrayList<QikwellTimeslotModel>) msg.obj;
                    pbrTime.setVisibility(View.GONE);
                    alertMessage(getResources().getString(R.string.lbl_no_timeslot), false, EconsultBookActivityNew.this);
                    ShowEmptyTimeSlot();
                }
            } else if (msg.what == 125) {
                alertMessage1(getResources().getString(R.string.lbl_econsultbook_success), true, EconsultBookActivityNew.this, 2);
            } else if (msg.what == 127) {
                String mobile = AppPref.getPref(getApplicationContext(), "frontDeskNo");
                AlertmsgToMakeCall(getResources().getString(R.string.no_econsultcredits_avail), true, EconsultBookActivityNew.this, mobile);
            } else if (msg.what == 126) {
                if (sessionid_expired) {
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                } else
                    alertMessage(getResources().getString(R.string.lbl_econsultbook_error), false, EconsultBookActivityNew.this);
            } else if (msg.what == 215) {
                AppPref.getPrefInt(getApplicationContext(), "ecost");
                qikwellDoctolist.get(spnDoctor.getSelectedItemPosition()).getRecno();
                if (AppPref.getPrefInt(getApplicationContext(), "availeconsult_count") > 0) {
                    allowBoolingStatus = true;
                    paymentMode = 1;
                    paymentResponse = "";
                } else if (promoId > 0 && discountPayment == 0) {
                    allowBoolingStatus = true;
                    paymentMode = 2;
                    paymentResponse = "";
                    if (apayment > 0) {
                        tvOldPriceLabel.setVisibility(View.VISIBLE);
                        tvActualFee.setVisibility(View.VISIBLE);
                        tvActualFee.setText("Rs." + apayment);
                    }
                } else if (qikWellPrice.equalsIgnoreCase("0") && promoId == 0) {
                    allowBoolingStatus = true;
                    paymentMode = 2;
                    paymentResponse = "";
                    if (apayment > 0) {
                        tvOldPriceLabel.setVisibility(View.VISIBLE);
                        tvActualFee.setVisibility(View.VISIBLE);
                        tvActualFee.setText("Rs." + apayment);
                    }

                } else {
                    allowBoolingStatus = false;
                    paymentMode = 3;
                }

                bookEconsult();
            } else if (msg.what == 216) {
                if (sessionid_expired) {
                    sessionid_expired = false;
                    sessionExpire();
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_invalid_tryagain), Toast.LENGTH_LONG)
                            .show();
            } else if (msg.what == 1) {// Navigate to payment page

                Intent newIntent = new Intent(getApplicationContext(), PaymentPagerActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                int myprice = 0;
                if(promoId!=0) newIntent.putExtra("amount",discountPayment);
                else {
                    // An unparseable price leaves the amount at 0.
                    try {
                        myprice = Integer.parseInt(qikWellPrice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    newIntent.putExtra("amount", myprice);
                }
                startActivity(newIntent);
            }
            else if(msg.what==0){
                String errMsg = (String)msg.obj;
                if(errMsg.equalsIgnoreCase("-4")){
                    alertMessage(getResources().getString(R.string.slot_unavailaible), false, EconsultBookActivityNew.this);
                }else{
                    alertMessage(getResources().getString(R.string.error_occured), false, EconsultBookActivityNew.this);
                }
            }
            else if (msg.what == 1) {// back to home page
                Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
            } else if (msg.what == 2) {
                alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, EconsultBookActivityNew.this);
            } else if (msg.what == 3) {
                alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, EconsultBookActivityNew.this);
            } else if (msg.what == 1111) {
                String result = (String) msg.obj;
                paymentMode = 3;
                if (result.length() == 1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.promo_error), Toast.LENGTH_LONG).show();
                } else {
                    updatePricing(result);
                }

            } else if (msg.what == 1112) {
                Toast.makeText(getApplicationContext(), getString(R.string.promo_error_other), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * 1 shows the e-consult subtitle, any other value shows the appointment subtitle; read from
     * the "cont_type" extra.
     */
    int conType = 1;

    /**
     * Attached only after real locations are loaded, so positions always index locModelList. Each
     * selection reloads specialities for that location.
     */
    final AdapterView.OnItemSelectedListener spnLocationsItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            qikWellLocId = locModelList.get(
                    spnLocations.getSelectedItemPosition()).getRecno();
            System.out.println("Called when speciality -specId---- "
                    + qikWellSpecId);
            System.out
                    .println("Called when speciality -deptname---- "
                            + locModelList.get(
                            spnLocations.getSelectedItemPosition())
                            .getLocationname());
            initSpeciality();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Attached in showTimeSlot. Copies the chosen slot's time, procedure id and price, then resets
     * pricing to that price and drops any applied promo.
     */
    final AdapterView.OnItemSelectedListener spnTimeslotItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            // Errors such as an index outside qikWellTimelist are printed and the selection is
            // ignored.
            try {

                qikWellTime = qikWellTimelist.get(
                        spnAptTime.getSelectedItemPosition()).getApt_time();
                System.out.println("Called when qikWellTime -qikWellTime---- "
                        + qikWellTime);

                qikWellProcedureId = qikWellTimelist.get(
                        spnAptTime.getSelectedItemPosition()).getPerform_procedure_id();
                System.out.println("Called when qikWellProcedureId -qikWellProcedureId---- "
                        + qikWellProcedureId);

                qikWellPrice = qikWellTimelist.get(
                        spnAptTime.getSelectedItemPosition()).getPrice();
                System.out.println("Called when qikWellPrice -qikWellPrice---- "
                        + qikWellPrice);
                initPricing();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    protected String qikWellSpecName = "";
    /**
     * Stores the chosen speciality's id and name and requests doctors for the current location and
     * speciality.
     */
    final AdapterView.OnItemSelectedListener specialityItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // The list is null until the first speciality reply, while the spinner may still hold
            // the placeholder adapter.
            if (qikWellSpecialitylist == null)
                return;
            qikWellSpecId = qikWellSpecialitylist.get(
                    spnSpeciality.getSelectedItemPosition()).getRecno();
            qikWellSpecName = qikWellSpecialitylist.get(
                    spnSpeciality.getSelectedItemPosition()).getDeptname();

            System.out.println("Called when speciality -specId---- "
                    + qikWellSpecId);
            System.out
                    .println("Called when speciality -deptname---- "
                            + qikWellSpecialitylist.get(
                            spnSpeciality.getSelectedItemPosition())
                            .getDeptname());
            initDoctors();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    protected String qikwellDocName = "";
    /**
     * Runs on each doctor change. It stores the doctor's id and name, clears any promo, decides
     * whether the profile button shows, and sets fee labels from local pricing.
     */
    final AdapterView.OnItemSelectedListener DoctorItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position,
                                   long id) {
            qikwellDocName = qikwellDoctolist
                    .get(spnDoctor.getSelectedItemPosition()).getDispname();
            qikWellDocId = qikwellDoctolist
                    .get(spnDoctor.getSelectedItemPosition()).getRecno();

            // A promo belongs to the previous price, so it is cleared together with its input and
            // labels.
            promoId = discountPayment = 0;
            edtCode.setText("");
            tvOldPriceLabel.setVisibility(View.GONE);
            tvActualFee.setVisibility(View.GONE);
            layRemoveCode.setVisibility(View.GONE);

            // -1 means no local referral-doctor row for this spinner id, which hides the profile
            // button.
            int docId = mDbMgr.getRefralDocId(spnDoctor.getSelectedItemId());

            if (docId == -1) {
                btnDocProfile.setVisibility(View.GONE);
            } else {
                btnDocProfile.setVisibility(View.VISIBLE);
            }

            // Switching doctor drops the chosen date and slots, since those belong to the previous
            // doctor.
            if (selectedDrId != docId) {
                selectedDrId = mDbMgr.getRefralDocId(spnDoctor
                        .getSelectedItemId());
                tvDate.setText("");
                ShowEmptyTimeSlot();
            }

            // A positive doctor-specific fee wins over the default, e.g. doctor 300 and default
            // 500 gives payment 300, while doctor 0 falls back to 500. The "actual" fees are the
            // undiscounted counterparts.
            int defaultPrizing = mDbMgr.getRefralDocDefaultPrizing();
            int doctorPrizing = mDbMgr.getRefralDocEconPrizing(spnDoctor
                    .getSelectedItemId());
            int adefaultPrizing = mDbMgr.getActualRefralDocDefaultPrizing();
            int adoctorPrizing = mDbMgr.getActualRefralDocEconPrizing(spnDoctor
                    .getSelectedItemId());


            if (doctorPrizing > 0) {
                payment = doctorPrizing;
                apayment = adoctorPrizing;

            } else {
                payment = defaultPrizing;
                apayment = adefaultPrizing;

            }

            // A zero fee shows "Free", with the undiscounted fee for comparison when one exists,
            // and hides promo entry.
            if (payment == 0) {
                tvPriceLabel.setVisibility(View.VISIBLE);
                tvFees.setVisibility(View.VISIBLE);
                tvFees.setText("Free");
                if (adoctorPrizing > 0 && docId != -1) {
                    tvOldPriceLabel.setVisibility(View.VISIBLE);
                    tvActualFee.setVisibility(View.VISIBLE);
                    tvActualFee.setText("Rs." + adoctorPrizing);
                } else if (adefaultPrizing > 0 && docId == -1) {
                    tvOldPriceLabel.setVisibility(View.VISIBLE);
                    tvActualFee.setVisibility(View.VISIBLE);
                    tvActualFee.setText("Rs." + adefaultPrizing);
                }
                layCode.setVisibility(View.GONE);
            } else if (paymentMode == 1
                    || (paymentMode == 2 && AppPref.getPrefInt(
                    getApplicationContext(), "availeconsult_count") > 0)) {
                // Credit-based booking shows no price at all.
                tvPriceLabel.setVisibility(View.GONE);
                tvFees.setVisibility(View.GONE);
                tvOldPriceLabel.setVisibility(View.GONE);
                tvActualFee.setVisibility(View.GONE);

            } else {
                // Paid case: only the second setText takes effect, so the label reads the
                // consultation-fee string, " Rs: " and the amount.
                tvPriceLabel.setVisibility(View.VISIBLE);
                tvFees.setVisibility(View.VISIBLE);
                tvFees.setText("Rs." + payment);
                tvFees.setText(getString(R.string.title_consultation_fee)
                        + " Rs: " + payment);

                // With an auto campaign running, the higher actual fee is shown beside the reduced
                // one.
                if (AppPref.getPrefInt(getApplicationContext(),
                        "econ_auto_camp_count") > 0 && apayment>payment) {
                    tvOldPriceLabel.setVisibility(View.VISIBLE);
                    tvActualFee.setVisibility(View.VISIBLE);
                    tvActualFee.setText("Rs." + apayment);
                }

                // Promo entry is offered only when no auto campaign is counted.
                if (AppPref.getPrefInt(getApplicationContext(),
                        "econ_auto_camp_count") == 0)
                    layCode.setVisibility(View.VISIBLE);
                else
                    layCode.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Copies datelist into items and hands them to the calendar adapter; posted on handler after
     * every calendar refresh so the highlighted dates follow the loaded schedule.
     */
    public Runnable calendarUpdater = new Runnable() {

        @Override
        public void run() {
            items.clear();
            updateDates();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        // A null datelist, before any dates load, leaves items empty.
        private void updateDates() {
            if (datelist != null) {
                for (int i = 0; i < datelist.size(); i++) {
                    items.add(datelist.get(i));
                }
            }

        }

    };
    /**
     * Handles the date field, Book and Cancel.
     */
    final View.OnClickListener ClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == tvDate) {

                // An empty date means no schedule has been loaded yet, so one is fetched;
                // otherwise the already-filled calendar is just reopened.
                if (tvDate.getText().toString().trim().length() == 0) {
                    showProgress("Please wait");
                    int docId = mDbMgr.getRefralDocId(spnDoctor
                            .getSelectedItemId());

                    // With a local referral-doctor id the schedule request is for that doctor
                    // (type 2); otherwise an empty id is sent with type 1.
                    if (docId > 0) {
                        int doctorId = mDbMgr.getRefralDocId(spnDoctor
                                .getSelectedItemId());
                        new QikWellGetEconsultDateSchedule(
                                getApplicationContext(), mHandler, ""
                                + doctorId, 2).start();
                    } else {
                        new QikWellGetEconsultDateSchedule(
                                getApplicationContext(), mHandler, "", 1)
                                .start();
                    }
                } else
                    calendarLayout.setVisibility(View.VISIBLE);
            } else if (v == btnBook)
                validateFields();
            else if (v == btnCancel) {
                finish();
                overridePendingTransition(R.anim.empty_anim,
                        R.anim.slide_out_right);
            }
        }
    };
    /**
     * Home clears the stack back to MainActivity; back closes just this screen.
     */
    final View.OnClickListener iconClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == ivIcon) {
                Intent intent = new Intent(EconsultBookActivityNew.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
            } else if (v == ivBack) {
                finish();
                overridePendingTransition(R.anim.empty_anim,
                        R.anim.slide_out_right);
            }
        }
    };
    /**
     * Receives PAYMENT_NOTIFY. The "status" extra becomes allowBoolingStatus, so on success
     * bookEconsult takes the direct-booking path with paymentMode 3 and the payment response
     * attached.
     */
    private BroadcastReceiver mPaymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            allowBoolingStatus = intent.getExtras().getBoolean("status");
            paymentResponse = intent.getStringExtra("payment");
            if (allowBoolingStatus) {
                Toast.makeText(getApplicationContext(), "Payment Successful",
                        Toast.LENGTH_LONG).show();
                bookEconsult();
            } else {
                alertMessage(
                        getResources().getString(R.string.lbl_payment_error),
                        false, EconsultBookActivityNew.this);
            }
        }
    };
    /**
     * Shared by showProgress and the handler; null when no dialog is tracked.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Wires all views and listeners, prepares the calendar, then starts the location fetch that
     * begins the selection chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
        setContentView(R.layout.activity_econsult_booknew);
        // A missing extras bundle throws here and leaves conType at 1.
        try {
            conType = getIntent().getExtras().getInt("cont_type", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);

        tv_subtitle = (TextView) titleLayout.findViewById(R.id.sub_title);
        if (conType == 1)
            tv_subtitle.setText(getString(R.string.e_consult));
        else
            tv_subtitle.setText(getString(R.string.book_appointment));

        tvRemoveCode = (TextView) findViewById(R.id.tv_applied_code); // for removing applied code
        tvDate = (TextView) findViewById(R.id.tv_date);

        ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
        ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);

        ivIcon.setOnClickListener(iconClickListener);
        ivBack.setOnClickListener(iconClickListener);

        laySpeciality = (RelativeLayout) findViewById(R.id.lay_speciality);
        layDoctors = (RelativeLayout) findViewById(R.id.lay_doctor);
        calendarLayout = (LinearLayout) findViewById(R.id.Calender_layout);

        layCode = (LinearLayout) findViewById(R.id.lay_code);
        layRemoveCode = (LinearLayout) findViewById(R.id.lay_remove_code);
        edtCode = (EditText) findViewById(R.id.edt_code);

        tvFees = (TextView) findViewById(R.id.tv_fee);
        tvPriceLabel = (TextView) findViewById(R.id.tv_price_label);
        tvOldPriceLabel = (TextView) findViewById(R.id.tv_old_price_label);
        tvActualFee = (TextView) findViewById(R.id.tv_actual_fee);

        spnSpeciality = (Spinner) findViewById(R.id.spn_speciality);
        spnSpeciality.setOnItemSelectedListener(specialityItemSelectedListener);
        spnDoctor = (Spinner) findViewById(R.id.spn_doctor);

        spnPreferredMethod = (Spinner) findViewById(R.id.spinner_preferedmethod);
        spnAptTime = (Spinner) findViewById(R.id.spn_pick_time);
        spnLocations = (Spinner) findViewById(R.id.spn_locations);
        pbrSpeciality = (ProgressBar) findViewById(R.id.pbr_speciality);
        pbrDoctor = (ProgressBar) findViewById(R.id.pbr_doctor);
        pbrTime = (ProgressBar) findViewById(R.id.pbr_pick_date);
        pbrLocations = (ProgressBar) findViewById(R.id.pbr_locations);

        btnBook = (Button) findViewById(R.id.btn_book);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnDocProfile = (Button) findViewById(R.id.btn_doc_profile);

        tvDate.setOnClickListener(ClickListener);
        calendarLayout.setOnClickListener(ClickListener);
        btnBook.setOnClickListener(ClickListener);
        btnCancel.setOnClickListener(ClickListener);

        mDbMgr = DbManager.getInstance(getApplicationContext());
        // The calendar must exist before any date reply can refresh it. Clearing the
        // referral-doctor list and showing the placeholder slot start every visit with no doctor
        // data or slot.
        getCalender();
        mDbMgr.clearReferalDocList();
        ShowEmptyTimeSlot();
        // Arriving from a doctor search turns on one-shot preselection of that speciality and
        // doctor.
        if (getIntent().hasExtra("speciality_id")) {
            spec_id = getIntent().getStringExtra("speciality_id");
            doc_id = getIntent().getIntExtra("doctor_id", 0);
            spec_from_find_doc = true;
            doc_from_find_doc = true;
        }

        // Fetch hospital locations
        new ThreadFetchHospitalLocaitons(getApplicationContext(), mHandler)
                .start();
        initPreferedMethod();
        // The credit count decides the initial mode; message 215 re-reads it at booking time.
        AvailEconsult = AppPref.getPrefInt(getApplicationContext(),
                "availeconsult_count");
        if (AvailEconsult > 0)
            paymentMode = 1;
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(mPaymentReceiver, new IntentFilter(PAYMENT_NOTIFY));
    } // onCreate

    /**
     * Applies a promo result of the form "<id>***<percent>". The discounted fee is price minus
     * percent, rounded up to whole rupees, e.g. "7***10" on price 500 gives 500 - 50 = 450, and
     * 15% of 333 gives ceil(283.05) = 284. Afterwards the applied code is shown with a remove
     * option.
     */
    private void updatePricing(String result) {
        System.out.println("PROMO-------------" + result);
        System.out.println("qikWellPrice-------------" + qikWellPrice);

        // The pattern escapes each asterisk so the separator is the literal "***".
        String[] resultArray = result.split("\\*\\*\\*");
        promoId = Integer.parseInt(resultArray[0]);
        System.out.println("PROMO-------------" + promoId);
        float discount_percentage = Float.parseFloat(resultArray[1]);
        int finalPric = 0;
        try {
            // A non-numeric price counts as 0, so the discounted fee also becomes 0.
            finalPric = Integer.parseInt(qikWellPrice);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        discountPayment = (int) Math.ceil(finalPric
                - (finalPric * discount_percentage / 100));

        tvPriceLabel.setVisibility(View.VISIBLE);
        tvFees.setText("Rs." + discountPayment);
        tvOldPriceLabel.setVisibility(View.VISIBLE);
        tvActualFee.setVisibility(View.VISIBLE);
        tvActualFee.setText("Rs." + qikWellPrice);
        layRemoveCode.setVisibility(View.VISIBLE);
        tvRemoveCode.setText(edtCode.getText().toString());
        layCode.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills the preferred-method spinner from a string array; bookEconsult turns its position into
     * a 1-based method id.
     */
    private void initPreferedMethod() {
        ArrayAdapter<String> preferred_method_adapter = new ArrayAdapter<String>(
                this, R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.preferred_method));
        preferred_method_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnPreferredMethod.setAdapter(preferred_method_adapter);
    }

    /**
     * Always reads the location from the spinner, so it is only valid once locModelList is loaded.
     */
    private void initSpeciality() {
        pbrSpeciality.setVisibility(View.VISIBLE);
        qikWellLocId = locModelList
                .get(spnLocations.getSelectedItemPosition()).getRecno();
        System.out.println("locId---" + qikWellLocId);
        new QikwellSpecialityThread(getApplicationContext(), mHandler,
                qikWellLocId).start();

    }

    /**
     * Requests doctors for the current location and the last stored speciality id.
     */
    private void initDoctors() {
        pbrDoctor.setVisibility(View.VISIBLE);
        qikWellLocId = locModelList
                .get(spnLocations.getSelectedItemPosition()).getRecno();
        System.out.println("locId---" + qikWellLocId);
        new QikwellDoctrsThread(getApplicationContext(), mHandler,
                qikWellLocId, qikWellSpecId).start();
    }

    /**
     * Builds the spinner from department names in list order, so positions match
     * qikWellSpecialitylist.
     */
    private void updateSpeciality() {
        if (qikWellSpecialitylist.size() == 0)
            showEmptySpeciality();
        else {
            ArrayList<String> myNamelist = new ArrayList<String>();

            for (int i = 0; i < qikWellSpecialitylist.size(); i++) {
                myNamelist.add(qikWellSpecialitylist.get(i).getDeptname());
            }

            ArrayAdapter<String> mSpecAdapter = new ArrayAdapter<String>(this,
                    R.layout.custom_spn_spec, myNamelist);
            mSpecAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSpeciality.setAdapter(mSpecAdapter);
            // Preselection happens only for the first loaded list; later lists keep the default
            // first entry.
            if (spec_from_find_doc) {
                setSpecialtyFromFindDoctors(qikWellSpecialitylist);
                spec_from_find_doc = false;
            }
        }
        pbrSpeciality.setVisibility(View.GONE);
    }

    /**
     * The location listener is attached only when real locations exist, so the placeholder entry
     * never triggers a speciality request.
     */
    private void updateLocations(ArrayList<LocModel> mlocation) {
        if (mlocation.size() == 0)
            showEmptyLocations();
        else {
            ArrayList<String> myNamelist = new ArrayList<String>();

            for (int i = 0; i < mlocation.size(); i++) {
                myNamelist.add(mlocation.get(i).getLocationname());
            }

            ArrayAdapter<String> mLocAdapter = new ArrayAdapter<String>(this,
                    R.layout.custom_spinner_item, myNamelist);
            mLocAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnLocations.setAdapter(mLocAdapter);
            spnLocations
                    .setOnItemSelectedListener(spnLocationsItemSelectedListener);
        }
        pbrLocations.setVisibility(View.GONE);
    }

    /**
     * The placeholder adapters carry fixed resource strings and no backing list entries.
     */
    private void showEmptySpeciality() {
        ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
                R.layout.custom_spinner_item, getResources().getStringArray(
                R.array.emptyspeciality));
        emptyAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSpeciality.setAdapter(emptyAdapter);
    }

    private void showEmptyLocations() {
        ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
                R.layout.custom_spinner_item, getResources().getStringArray(
                R.array.emptylocations));
        emptyAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnLocations.setAdapter(emptyAdapter);
    }

    /**
     * Same pattern as updateSpeciality: display names in list order, with one-time preselection of
     * the doctor passed in the intent.
     */
    private void updateQikWellDoctos() {
        if (qikwellDoctolist.size() == 0)
            showEmptyDocs();
        else {
            ArrayList<String> myNamelist = new ArrayList<String>();

            for (int i = 0; i < qikwellDoctolist.size(); i++) {
                myNamelist.add(qikwellDoctolist.get(i).getDispname());
            }

            ArrayAdapter<String> mDocAdapter = new ArrayAdapter<String>(this,
                    R.layout.custom_spinner_item, myNamelist);
            mDocAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnDoctor.setAdapter(mDocAdapter);
            if (doc_from_find_doc) {
                setDoctorsFromFindDoctors(qikwellDoctolist);
                doc_from_find_doc = false;
            }
        }
        pbrDoctor.setVisibility(View.GONE);
    }

    /**
     * Shows the plain slot price and drops any applied promo, because a discount was computed on
     * the previous price.
     */
    protected void initPricing() {

        tvFees.setText("Rs." + qikWellPrice);
        tvFees.setVisibility(View.VISIBLE);
        tvPriceLabel.setVisibility(View.VISIBLE);
        layCode.setVisibility(View.VISIBLE);
        layRemoveCode.setVisibility(View.GONE);
        tvOldPriceLabel.setVisibility(View.GONE);
        tvActualFee.setVisibility(View.GONE);

        discountPayment = 0;
        promoId = 0;
    }

    /**
     * Compares trimmed ids case-insensitively; with duplicate ids the last match stays selected.
     */
    private void setSpecialtyFromFindDoctors(ArrayList<QikwellSpecialityModel> specList) {
        String specId;
        for (int i = 0; i < specList.size(); i++) {
            specId = specList.get(i).getRecno();
            specId = specId.trim();
            if (specId.equalsIgnoreCase(spec_id)) {
                spnSpeciality.setSelection(i);
            }
        }

    }

    /**
     * The int doctor id is turned into text to compare with each trimmed recno.
     */
    private void setDoctorsFromFindDoctors(ArrayList<QikwellDoctorsModel> docList) {
        String docid;
        for (int i = 0; i < docList.size(); i++) {
            docid = docList.get(i).getRecno();

            if (docid.trim().equals("" + doc_id)) {
                spnDoctor.setSelection(i);
            }
        }

    }

    private void showEmptyDocs() {
        pbrDoctor.setVisibility(View.GONE);
        ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
                R.layout.custom_spinner_dr, getResources().getStringArray(
                R.array.emptydocs));
        emptyAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDoctor.setAdapter(emptyAdapter);
    }

    /**
     * A non-null dialog that is not showing is dismissed and not replaced. Otherwise a new
     * indeterminate dialog is shown and stored for the handler to dismiss.
     */
    private void showProgress(String title) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        } else
            mProgressDialog = ProgressDialog.show(this, null, title, true);
    }

    /**
     * Dispatches on the id of the clicked view: apply promo, remove promo, or open the doctor
     * profile.
     */
    public void buttonclick(View v) {
        // An empty code is rejected locally. Otherwise the code is sent with the stored user name
        // and mobile, and the reply arrives as 1111 or 1112.
        if (v.getId() == R.id.btn_apply) {
            if (edtCode.getText().toString().length() == 0) {
                alertMessage(getString(R.string.promo_error), false, this);
            } else {
                String Name = DbManager.getInstance(getApplicationContext())
                        .getDispname();
                String Mobile = DbManager.getInstance(getApplicationContext())
                        .getMobile();
                showProgress(getString(R.string.please_wait));
                new ApplyPromoCodeThread(this, mHandler, 1, edtCode.getText()
                        .toString(), Name, Mobile).start();
            }

        } else if (v.getId() == R.id.btn_reomve) {
            // Removing the code restores the plain slot price and the code entry.
            tvFees.setText("Rs." + qikWellPrice);
            tvPriceLabel.setVisibility(View.VISIBLE);
            layCode.setVisibility(View.VISIBLE);
            layRemoveCode.setVisibility(View.GONE);
            tvOldPriceLabel.setVisibility(View.GONE);
            tvActualFee.setVisibility(View.GONE);

            discountPayment = 0;
            promoId = 0;
        } else if (v.getId() == R.id.btn_doc_profile) {
            // The profile opens only for a positive referral-doctor id whose row the cursor
            // returns.
            int docId = mDbMgr.getRefralDocId(spnDoctor.getSelectedItemId());
            int specId = mDbMgr.getHSpecRecno(spnSpeciality.getSelectedItemId());

            if (docId > 0) {
                Cursor c = mDbMgr.getRefralDocProfile(docId, specId);

                if (c != null && c.moveToFirst()) {
                    int spec_name_index = c.getColumnIndex("deptname");
                    String SpecilityName = c.getString(spec_name_index);
                    int spec_id_index = c.getColumnIndex("specid");
                    String SpecialityId = c.getString(spec_id_index);
                    int doc_name_index = c.getColumnIndex("dispname");
                    String DoctorName = c.getString(doc_name_index);
                    int dspec_id_index = c.getColumnIndex("speciality");
                    String dspeciality = c.getString(dspec_id_index);
                    int dsummary_id_index = c.getColumnIndex("profsummary");
                    c.getString(dsummary_id_index);
                    int dbiography_id_index = c.getColumnIndex("biography");
                    String dbiography = c.getString(dbiography_id_index);
                    int dqualification_id_index = c
                            .getColumnIndex("qualification");
                    String dqualification = c.getString(dqualification_id_index);
                    int ImgUrl_id_index = c.getColumnIndex("profilepic");
                    String ImgUrl = c.getString(ImgUrl_id_index);
                    int dexpertise_id_index = c.getColumnIndex("expertise");
                    String dexpertise = c.getString(dexpertise_id_index);
                    int dexperience_id_index = c.getColumnIndex("experience");
                    c.getString(dexperience_id_index);
                    int econ_flag_id_index = c
                            .getColumnIndex("enable_econsult");
                    int econ_flag = c.getInt(econ_flag_id_index);

                    int docdetails_id_index = c.getColumnIndex("doc_details");
                    String docdetails = c.getString(docdetails_id_index);

                    int locid_index = c.getColumnIndex("locationid");
                    String locdetails = c.getString(locid_index);

                    // Only the first of a comma-separated location list is used, e.g. "3,7" gives
                    // 3.
                    if (locdetails.contains(",")) {
                        String str = locdetails;
                        String[] loc_details_array = str.split(",");

                        LocationId = Integer.parseInt(loc_details_array[0]);
                    } else
                        LocationId = Integer.parseInt(locdetails);

                    // The profile screen gets the row's fields plus flag_type 1 and the resolved
                    // location id.
                    Intent newIntent = new Intent(getApplicationContext(),
                            DoctorDescriptionActivity.class);

                    newIntent.putExtra("sname", SpecilityName);
                    newIntent.putExtra("dname", DoctorName);
                    newIntent.putExtra("dqual", dqualification);
                    newIntent.putExtra("dbio", dbiography);
                    newIntent.putExtra("dspec", dspeciality);
                    newIntent.putExtra("dexpert", dexpertise);
                    newIntent.putExtra("dimg", ImgUrl);
                    newIntent.putExtra("flag_type", 1);
                    newIntent.putExtra("location_id", LocationId);
                    newIntent.putExtra("speciality_id", SpecialityId);
                    newIntent.putExtra("doctor_id", docId);
                    newIntent.putExtra("doc_details", docdetails);
                    newIntent.putExtra("decon_flag", econ_flag);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newIntent);

                }

            }
        }
    }

    /**
     * Logs in again with the stored mobile and password hash when both exist and the network is
     * up; otherwise nothing happens and the error branch is not shown.
     */
    private void sessionExpire() {
        final DbManager dbMgr = DbManager.getInstance(getApplicationContext());
        String mobile = dbMgr.getMobile();
        String passwordMD5 = dbMgr.getPasswordMD5();
        if (mobile != null && passwordMD5 != null) {
            if (Util.isNetworkOnline(getApplicationContext())) {
                showProgress(getString(R.string.session_expiration));
                new CheckLoginThread(mobile, passwordMD5, mHandler,
                        getApplicationContext(), true).start();
            }
        }
    }

    /**
     * Checks speciality, doctor, date and time slot in that order, stopping at the first alert.
     * When all pass, it asks checkAvailQaAndEconsultThread about credits, whose reply (215/216)
     * continues the booking.
     */
    protected void validateFields() {
        mDbMgr.getHSpecRecno(spnSpeciality.getSelectedItemId());
        if (qikWellSpecId.isEmpty()) {
            alertMessage(getString(R.string.lbl_aptspec_invalid), false, this);
            return;
        } else if (qikwellDoctolist == null) {
            alertMessage(getString(R.string.lbl_aptspecdoc_invalid), false,
                    this);
            return;
        } else if (qikwellDoctolist.get(spnDoctor.getSelectedItemPosition())
                .getDispname().isEmpty()) {
            alertMessage(getString(R.string.lbl_aptspecdoc_invalid), false,
                    this);
            return;
        } else {
            doapt = tvDate.getText().toString();
            if (doapt.trim().length() == 0) {
                alertMessage(getString(R.string.date_mandatory), false, this);
                return;
            } else if (qikWellTimelist == null || qikWellTimelist.isEmpty()) {
                alertMessage(getString(R.string.lbl_apttime_invalid), false,
                        this);
                qikWellTime = "No Time Slots Available";
                return;
            } else {
                // The slot id is taken from the same position as the time, so the two stay
                // consistent.
                qikWellTime = qikWellTimelist.get(
                        spnAptTime.getSelectedItemPosition()).getApt_time();
                qikWellSlot_id = qikWellTimelist.get(spnAptTime.getSelectedItemPosition()).getSlot_id();
                if ((qikWellTime.trim().length() == 0)
                        || qikWellTime.equalsIgnoreCase("No Time Slots Available") || qikWellTime.equalsIgnoreCase("")) {
                    alertMessage(getString(R.string.lbl_apttime_invalid), false,
                            this);
                    qikWellTime = "No Time Slots Availaible";
                    return;
                }
            }
        }
        // The dialog stays up until the credit reply reaches the handler.
        showProgress(getString(R.string.lbl_econsult_check));
        new checkAvailQaAndEconsultThread(getApplicationContext(), mHandler)
                .start();

    }

    /**
     * Re-checks the selections, since it also runs from the payment broadcast. It then books
     * directly when allowBoolingStatus is set, otherwise it validates the slot for payment, which
     * replies with code 1 or 0.
     */
    protected void bookEconsult() {

        int prefMethod;

        specId = mDbMgr.getHSpecRecno(spnSpeciality.getSelectedItemId());
        if (qikWellSpecId.isEmpty()) {
            alertMessage(getString(R.string.lbl_aptspec_invalid), false, this);
            return;
        }

        qikwellDoctolist.get(
                spnDoctor.getSelectedItemPosition()).getDispname();
        docId = mDbMgr.getRefralDocId(spnDoctor.getSelectedItemId());
        if (qikWellDocId.isEmpty()) {
            alertMessage(getString(R.string.lbl_aptspecdoc_invalid), false,
                    this);
            return;
        }

        String doa = tvDate.getText().toString();
        if (doa.trim().length() == 0) {
            alertMessage(getString(R.string.date_mandatory), false, this);
            return;
        }

        // Assumes qikWellTimelist is non-null, which validateFields ensured before this path
        // started.
        qikWellTime = qikWellTimelist.get(
                spnAptTime.getSelectedItemPosition()).getApt_time();
        qikWellSlot_id = qikWellTimelist.get(spnAptTime.getSelectedItemPosition()).getSlot_id();

        if (qikWellTime.trim().length() == 0
                || qikWellTime.equalsIgnoreCase("No Time Slots Available")) {
            alertMessage(getString(R.string.lbl_apttime_invalid), false, this);
            return;
        }

        // get prefered method id
        int id = (int) spnPreferredMethod.getSelectedItemId();
        // ArrayAdapter item ids equal positions, so the first method becomes 1, the second 2, and
        // so on.
        id = id + 1;
        prefMethod = id;
        if (allowBoolingStatus == true) {
            showProgress(getString(R.string.please_wait));

            qikwellDocName = qikwellDoctolist.get(
                    spnDoctor.getSelectedItemPosition()).getDispname();
            System.out.println("qikWellLocId-------" + qikWellLocId);
            System.out.println("qikWellSpecId-------" + qikWellSpecId);
            System.out.println("qikWellDocId-------" + qikWellDocId);
            System.out.println("doa-------" + doa);
            System.out.println("time-------" + qikWellTime);
            System.out.println("qikwellDocName-------" + qikwellDocName);
            System.out.println("qikWellSpecName-------" + qikWellSpecName);
            System.out.println("qikWellProcedureId-------"
                    + qikWellProcedureId);
            System.out.println("discountPayment-------" + discountPayment);
            System.out.println("qikWellPrice-------" + qikWellPrice);
            System.out.println("preferedMethod-------" + prefMethod);

            System.out.println("paymentMode-------" + paymentMode);
            System.out.println("paymentResponse-------" + paymentResponse);
            System.out.println("promoId-------" + promoId);

            new EconsultBookThread(getApplicationContext(), mHandler,
                    qikWellLocId, qikWellSpecId, qikWellDocId, doa,
                    qikWellTime, qikwellDocName, qikWellSpecName,
                    qikWellProcedureId, discountPayment + "", qikWellPrice,
                    prefMethod, paymentMode, paymentResponse, promoId, qikWellSlot_id)
                    .start();

        } else {
            // The spinner labels for doctor and location are sent along with the ids for the
            // payment validation.
            showProgress(getString(R.string.please_wait));
            new ValidatePaymentThread(getApplicationContext(), mHandler,
                    qikWellDocId, qikWellLocId, qikWellSpecId, qikWellTime, doa, spnDoctor.getSelectedItem().toString(), spnLocations.getSelectedItem().toString(), qikWellSpecName)
                    .start();

        }

    }

    /**
     * Adds the slide-out animation to the normal back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
    }

    /**
     * Fetches slots for the date chosen in the calendar using the current spinner selections; the
     * reply arrives as 155 or 156.
     */
    private void getTimeSlot() {

        String datid = tvDate.getText().toString();

        qikWellLocId = locModelList
                .get(spnLocations.getSelectedItemPosition()).getRecno();
        qikWellSpecId = qikWellSpecialitylist.get(
                spnSpeciality.getSelectedItemPosition()).getRecno();

        qikWellDocId = qikwellDoctolist
                .get(spnDoctor.getSelectedItemPosition()).getRecno();
        System.out.println("qikWellLocId--" + qikWellLocId);
        System.out.println("qikWellSpecId--" + qikWellSpecId);
        System.out.println("qikWellDocId--" + qikWellDocId);
        System.out.println("qikWellDocId--" + datid);
        new QikwellGetEconsultTimeSchedule(getApplicationContext(), mHandler,
                qikWellLocId, qikWellSpecId, qikWellDocId, datid).start();
        pbrTime.setVisibility(View.VISIBLE);

    }

    /**
     * Replaces the placeholder with real slot times and attaches the slot listener, which stores
     * the first slot's time and price when the adapter is set.
     */
    private void showTimeSlot() {
        timelist = new ArrayList<String>();
        for (int i = 0; i < qikWellTimelist.size(); i++)
            timelist.add(qikWellTimelist.get(i).getApt_time());

        ArrayAdapter<String> preferred_method_adapter = new ArrayAdapter<String>(
                this, R.layout.custom_spn_time, timelist);
        preferred_method_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnAptTime.setAdapter(preferred_method_adapter);
        spnAptTime.setOnItemSelectedListener(spnTimeslotItemSelectedListener);
        layCode.setVisibility(View.VISIBLE);
    }

    /**
     * Installs a single placeholder entry and stores the same text in qikWellTime, so
     * validateFields rejects booking until real slots load.
     */
    private void ShowEmptyTimeSlot() {
        timelist = new ArrayList<String>();
        timelist.add("No Time Slots Available");
        qikWellTime = "No Time Slots Available";
        ArrayAdapter<String> preferred_method_adapter = new ArrayAdapter<String>(
                this, R.layout.custom_spn_time, timelist);
        preferred_method_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnAptTime.setAdapter(preferred_method_adapter);

    }

    /**
     * Fetches the hospital locations. The constructor arguments are not stored; run uses the
     * enclosing activity's context and mHandler.
     */
    private class ThreadFetchHospitalLocaitons extends Thread {
        public static final int ThreadFetchHospitalLocaitons_SUCCESS = 111;
        public static final int ThreadFetchHospitalLocaitons_FAIL = 112;
        private String OPERATION = "rxdxgetloc";

        private ThreadFetchHospitalLocaitons(Context context, Handler mHandler) {
        }

        /**
         * Sends the operation with no parameters. Only a non-empty parsed list counts as success;
         * a missing, empty or "null" response, or an empty list, posts code 112.
         */
        public void run() {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            String response = RequestManager.sendRequest(
                    getApplicationContext(), OPERATION, nameValuePairs);
            if (response != null && !response.equals("")
                    && !response.equalsIgnoreCase("null")) {
                ArrayList<LocModel> loArrayList = ResponseManager
                        .parseEconsultLocatoins(getApplicationContext(),
                                response);
                if (loArrayList != null && loArrayList.size() > 0) {
                    sendSuccess(loArrayList);
                } else
                    sendFailure();
            } else
                sendFailure();
        }

        private void sendSuccess(ArrayList<LocModel> timeList) {
            Message msg = new Message();
            msg.what = ThreadFetchHospitalLocaitons_SUCCESS;
            msg.obj = timeList;
            mHandler.sendMessage(msg);
        }

        private void sendFailure() {
            mHandler.sendEmptyMessage(ThreadFetchHospitalLocaitons_FAIL);
        }
    }

    /**
     * Pairs with the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop receiving payment status
        unregisterReceiver(mPaymentReceiver);
    }

    /**
     * Sets up the month grid for the current month, with empty items until dates load. It also
     * wires month paging and date selection.
     */
    private void getCalender() {
        // Forces US as the default locale for the whole process, which also affects the month
        // title format.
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

        // Selecting a cell with a slot fills the date, hides the calendar and loads the time
        // slots.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                ((CalendarAdapter) parent.getAdapter()).setSelected(v);
                // dayString and isSlotAvailable are static lists on CalendarAdapter indexed by
                // grid position. The first dash-separated field, stripped of leading zeros, is
                // used as the cell's number.
                String selectedGridDate = CalendarAdapter.dayString.get(position);
                String gridvalueString = selectedGridDate.split("-")[0]
                        .replaceFirst("^0*", "");
                int gridvalue = Integer.parseInt(gridvalueString);
                try {
                    // Errors from the slot lookup are printed, and the paging check below still
                    // runs.
                    if (CalendarAdapter.isSlotAvailable.get(position)) {
                        tvDate.setText(selectedGridDate);
                        calendarLayout.setVisibility(View.GONE);
                        getTimeSlot();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A number above 10 in the first eight cells moves back a month, and one below 7
                // after cell 28 moves forward, e.g. 30 at position 2 pages back and 3 at position
                // 33 pages forward.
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
     * From the last month index, jumps to the first month of the next year on day 1; otherwise it
     * just advances the month field.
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
     * Mirror of setNextMonth: from the first month index it goes to the last month of the previous
     * year.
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
     * Redraws the grid for the month held in month and re-posts calendarUpdater so loaded dates
     * are applied again. The calendar values built first are only printed.
     */
    public void refreshCalendar() {
        TextView title = (TextView) findViewById(R.id.title);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 3);
        calendar.getTime();
        System.out.println("DDDDD-----" + calendar.getTime());
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 2, 5);
        System.out.println(simpleDateFormat1.format(cal.getTime()));
        cal.add(Calendar.DATE, 1);

        // Days are rebuilt before the updater runs, so the posted item update applies to the new
        // month.
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        handler.post(calendarUpdater);

        title.setText(DateFormat.format("MMMM yyyy", month));
    }
}
