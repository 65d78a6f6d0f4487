/*
 * Shows the details of one booked service. onCreate reads the service recno from the intent, binds
 * every view and then calls updateServiceDetails, which reads that row through DbManager and fills
 * the text views. statusLabel turns the stored status code into the label the service list uses.
 * The views must be bound before updateServiceDetails runs, because it writes to all of them. When
 * no row matches, only the not-found alert is shown, and the back button just finishes the
 * activity.
 */
package in.telberia;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.telberia.data.DbManager;
import in.telberia.holders.PatSerListHolder;
import in.telberia.util.Util;


/**
 * Shows one booked service, found by the "appid" extra (the service recno) in the local patient
 * service list: name, date and time, status, payment, fees and the doctor's suggestion.
 */
public class ServicePostReplyActivity extends CommonActivity {

	protected static final String TAG = "ServicePostReplyActivity";
	public static final String APPID = "appid";

	private int serid;

	private TextView tvTitle, tvName, tvDate, tvTime, tvStatus, tvPayStatus, tvFees, tvSuggestion;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_post_reply);

		// The recno defaults to -1 when the intent carries no "appid" extra.
		serid = getIntent().getIntExtra(APPID, -1);

		tvTitle = (TextView) findViewById(R.id.spr_tv_title);
		tvTitle.setText(getString(R.string.spr_title));
		tvName = (TextView) findViewById(R.id.spr_tv_name);
		tvDate = (TextView) findViewById(R.id.spr_tv_date);
		tvTime = (TextView) findViewById(R.id.spr_tv_time);
		tvStatus = (TextView) findViewById(R.id.spr_tv_status);
		tvPayStatus = (TextView) findViewById(R.id.spr_tv_pay_status);
		tvFees = (TextView) findViewById(R.id.spr_tv_fees);
		tvSuggestion = (TextView) findViewById(R.id.spr_tv_suggestion);

		btnBack = (Button) findViewById(R.id.spr_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A false result means the cursor had no row, so every detail view keeps the contents its
		// layout gave it.
		if (!updateServiceDetails()) {
			alertMessage(getString(R.string.spr_not_found), true, this);
		}
	}

	/**
	 * Fills the screen from the stored service row. Returns false when serid has no row.
	 */
	private boolean updateServiceDetails() {
		// The cursor is closed in the finally block on every path out, including the early return
		// false.
		Cursor c = DbManager.getInstance(getApplicationContext()).getPatServItem(serid);
		try {
			if (!c.moveToFirst()) {
				return false;
			}
			tvName.setText(c.getString(c.getColumnIndex("service_name")));
			tvDate.setText(getString(R.string.spr_date,
					EconsultPostReplyActivity.format(c.getString(c.getColumnIndex("service_date")), "yyyy-MM-dd", Util.APP_DATE_FORMAT)));
			tvTime.setText(getString(R.string.spr_time, c.getString(c.getColumnIndex("service_time"))));
			tvStatus.setText(getString(R.string.spr_status,
					statusLabel(c.getString(c.getColumnIndex("appstatus")))));
			tvPayStatus.setText(getString(R.string.spr_pay_status,
					c.getString(c.getColumnIndex("paystatus"))));

			// Discount is service_amount minus paid_amount, as in the service list.
			int pamt = c.getInt(c.getColumnIndex("paid_amount"));
			// For example, service_amount 500 and paid_amount 300 give a discount of 200 and the
			// paid-with-discount text; paid 0 gives the free text with 500; service 300 and paid
			// 300 give 0, so the plain fees text shows 300.
			int discount = c.getInt(c.getColumnIndex("service_amount")) - pamt;
			if (discount > 0) {
				if (pamt > 0) {
					tvFees.setText(getString(R.string.spr_fees_discount, pamt, discount));
				} else if (pamt == 0) {
					tvFees.setText(getString(R.string.spr_free_discount, discount));
				}
			} else {
				tvFees.setText(getString(R.string.spr_fees, pamt));
			}

			String suggestion = c.getString(c.getColumnIndex("doc_sugg"));
			// A missing, blank or literal "null" suggestion (in any case) hides the suggestion
			// line entirely.
			if (suggestion == null || suggestion.trim().length() == 0
					|| suggestion.trim().equalsIgnoreCase("null")) {
				tvSuggestion.setVisibility(View.GONE);
			} else {
				tvSuggestion.setText(getString(R.string.spr_suggestion, suggestion));
				tvSuggestion.setVisibility(View.VISIBLE);
			}
			return true;
		} finally {
			c.close();
		}
	}

	// Status codes as in the list: 1 Pending, 2 Confirmed, 3 Completed, anything else Cancelled.
	private static String statusLabel(String status) {
		// Comparing from the constant side means a null status falls through to Cancelled.
		if (PatSerListHolder.SER_PENDING_STATUS.equals(status)) {
			return PatSerListHolder.SER_PENDING;
		} else if (PatSerListHolder.SER_BOOKED_STATUS.equals(status)) {
			return PatSerListHolder.SER_BOOKED;
		} else if (PatSerListHolder.SER_COMPLETED_STATUS.equals(status)) {
			return PatSerListHolder.SER_COMPLETED;
		}
		return PatSerListHolder.SER_CANCELLED;
	}
}
