/*
 * Shows one kind of stored health record, chosen by the "type" extra, as a list and, except for
 * daily activities, as a time chart. When the "refresh" extra is set and the device is online,
 * GetPhrThread fetches records in the background and posts to mHandler, whose success branch
 * re-runs chechIfDataExists, updateList and UpdateGraph. Otherwise the stored rows are charted
 * from onResume. The list and the chart each run the same DbManager query for the type. The
 * progress dialog started before a fetch or a re-login is dismissed by whichever message arrives
 * next.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.HealthecordListAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.graphsupport.BloodSugarGraphClass;
import in.telberia.graphsupport.BmiGraphClass;
import in.telberia.graphsupport.PulseGraphClass;
import in.telberia.graphsupport.TempGraphClass;
import in.telberia.graphsupport.bpGraphClass;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetPhrThread;
import in.telberia.util.Util;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class HealthRecordGraphActivity extends CommonActivity {

	private LinearLayout titleLayout, NoRecordLayout, grapLayout;
	private ImageView ivIcon, ivBack;
	private TextView tvSubTitle;

	/**
	 * Selects the DbManager count and list queries, the subtitle, the hint suffix and the graph
	 * class; a value outside 1 to 6 leaves the cursor null, the subtitle unchanged and the chart
	 * area hidden.
	 */
	private int Type = 1;// 1:bmi,2:blood sugar,3:daily activities,4:bp,5:pulse,6:temp
	private String TAG = "PHR Graph";
	private ListView Record_list;
	private HealthecordListAdapter mAdapter;
	/**
	 * While true, onResume never draws the chart, so the chart then comes only from the
	 * fetch-complete message.
	 */
	private boolean refresh = false;
	private GraphicalView mChartView;
	private ProgressDialog mProgressDialog;
	private Bitmap bitmap;
	private TextView tv_nodata;
	/**
	 * The hint text as loaded from the layout, kept so each check can start from it before
	 * appending the suffix for the type.
	 */
	private String noDataHint;

	/**
	 * Built during field initialisation on the main thread, so its messages run on the UI thread
	 * and only after onCreate has returned; mAdapter therefore exists before the success branch
	 * calls updateList.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the current wait, whether it reports success, failure or a login
			// result.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (msg.what == 535) {
				// records fetched: refresh the views
				chechIfDataExists();

				updateList();

				UpdateGraph();
			} else if (msg.what == 536) {
				// When the failure came from an expired session, the flag is cleared and a
				// background re-login is attempted; any other failure only shows a toast.
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.lbl_for_phr_error),
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 1) {
				// Message 1 starts MainActivity with the activities above it cleared and closes
				// this screen; messages 2 and 3 both show the same session-expire alert.
				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			} else if (msg.what == 2) {
				alertMessage(
						getResources().getString(R.string.lbl_for_session_expire),
						false, HealthRecordGraphActivity.this);
			} else if (msg.what == 3) {
				alertMessage(
						getResources().getString(R.string.lbl_for_session_expire),
						false, HealthRecordGraphActivity.this);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_phr_record_list);

		titleLayout = (LinearLayout) findViewById(R.id_health_record_list.title_layout);
		tvSubTitle = (TextView) titleLayout.findViewById(R.id.sub_title);
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		grapLayout = (LinearLayout) findViewById(R.id.chart_lay);

		// The type defaults to 1 when the extra is absent.
		Type = getIntent().getIntExtra("type", 1);
		refresh = getIntent().getExtras().getBoolean("refresh");

		ivIcon.setOnClickListener(iconClickListener);
		ivBack.setOnClickListener(iconClickListener);

		tv_nodata = (TextView) findViewById(R.id.tv_nodata_hint);
		noDataHint = tv_nodata.getText().toString();

		Record_list = (ListView) findViewById(R.id_health_record_list.lst);
		NoRecordLayout = (LinearLayout) findViewById(R.id.no_record_layout);

		// When a refresh is asked for while offline, no fetch starts and the stored records are
		// shown and charted as usual.
		if (refresh && !Util.isNetworkOnline(getApplicationContext()))
			refresh = false;
		// The fetch thread starts before the stored records are listed, so the list first shows
		// what is already stored and is refreshed when message 535 arrives.
		if (refresh) {
			showProgress(getString(R.string.please_wait));
			new GetPhrThread(getApplicationContext(), mHandler, Type).start();
		}
		chechIfDataExists();
		updateList();
		// updateList creates mAdapter on its first call, so it must run before the adapter is
		// attached here.
		Record_list.setAdapter(mAdapter);

	}

	/**
	 * Shows the no-record layout when the count for the current type is zero and hides it
	 * otherwise, then sets the subtitle and the hint text for that type.
	 */
	private void chechIfDataExists() {

		tv_nodata.setText(noDataHint);
		if (Type == 1) {

			if (DbManager.getInstance(getApplicationContext()).countBMIList() == 0) {
				NoRecordLayout.setVisibility(View.VISIBLE);
			} else {
				NoRecordLayout.setVisibility(View.GONE);
			}
			tvSubTitle.setText("BMI");
			// The hint is reset to its layout text above, so each call adds the suffix once.
			tv_nodata.append(" add weight and height");

		} else if (Type == 2) {
			if (DbManager.getInstance(getApplicationContext())
					.countBloodSugarList() == 0) {
				NoRecordLayout.setVisibility(View.VISIBLE);
			} else {
				NoRecordLayout.setVisibility(View.GONE);
			}
			tvSubTitle.setText("Blood Sugar");
			tv_nodata.append(" Blood Sugar");
		} else if (Type == 3) {
			if (DbManager.getInstance(getApplicationContext())
					.countActivityList() == 0) {
				NoRecordLayout.setVisibility(View.VISIBLE);
			} else {
				NoRecordLayout.setVisibility(View.GONE);
			}
			tvSubTitle.setText("Daily Activities");
			// Daily activities are never charted, so the chart area is hidden here and UpdateGraph
			// skips this type.
			grapLayout.setVisibility(View.GONE);

			tv_nodata.append(" Daily Activities");
		}

		else if (Type == 4) {
			if (DbManager.getInstance(getApplicationContext()).countBPList() == 0) {
				NoRecordLayout.setVisibility(View.VISIBLE);
			} else {
				NoRecordLayout.setVisibility(View.GONE);
			}
			tvSubTitle.setText("Blood Pressure");
			tv_nodata.append(" Blood Pressure");

		} else if (Type == 5) {
			if (DbManager.getInstance(getApplicationContext()).countPulseList() == 0) {
				NoRecordLayout.setVisibility(View.VISIBLE);
			} else {
				NoRecordLayout.setVisibility(View.GONE);
			}
			tvSubTitle.setText("Pulse");
			tv_nodata.append(" Pulse");

		} else if (Type == 6) {
			if (DbManager.getInstance(getApplicationContext())
					.countTemperatureList() == 0) {
				NoRecordLayout.setVisibility(View.VISIBLE);
			} else {
				NoRecordLayout.setVisibility(View.GONE);
			}
			tvSubTitle.setText("Temperature");
			tv_nodata.append(" Temperature");

		}
	}

	/**
	 * Queries the rows for the current type and either builds the adapter around them or swaps the
	 * new cursor into the existing adapter; re-running it after a fetch is what makes new records
	 * appear in the list.
	 */
	private void updateList() {
		Cursor c = null;
		if (Type == 1) {
			c = DbManager.getInstance(getApplicationContext()).getBMIList();
		} else if (Type == 2) {
			c = DbManager.getInstance(getApplicationContext())
					.getBloodSugarList();
		} else if (Type == 3) {
			c = DbManager.getInstance(getApplicationContext()).getActivityList();
		}

		else if (Type == 4) {
			c = DbManager.getInstance(getApplicationContext()).getBPList();
		} else if (Type == 5) {
			c = DbManager.getInstance(getApplicationContext()).getPulseList();
		} else if (Type == 6) {
			c = DbManager.getInstance(getApplicationContext())
					.getTemperatureList();
		}

		if (mAdapter == null) {
			mAdapter = new HealthecordListAdapter(getApplicationContext(), c,
					Type);
		} else {
			mAdapter.changeCursor(c);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When a fetch was started, the chart is drawn by the success message instead; because
		// refresh stays true afterwards, coming back to this screen does not redraw it.
		if (!refresh)
			UpdateGraph();

	}

	/**
	 * Runs its own query for the type, separate from the list's cursor, and closes it at the end;
	 * each graph class supplies the renderer and turns the cursor rows into the dataset.
	 */
	private void UpdateGraph() {
		if (Type != 3) {
			XYMultipleSeriesRenderer renderer = null;
			XYMultipleSeriesDataset dataset = null;
			Cursor c = null;
			if (Type == 1) {
				c = DbManager.getInstance(getApplicationContext()).getBMIList();
				renderer = new BmiGraphClass().getRenderer(getApplicationContext());
				dataset = new BmiGraphClass().getDataset(c);
			}
			if (Type == 2) {
				c = DbManager.getInstance(getApplicationContext())
						.getBloodSugarList();
				renderer = new BloodSugarGraphClass().getRenderer(getApplicationContext());
				dataset = new BloodSugarGraphClass().getDataset(c);
			}
			if (Type == 4) {

				c = DbManager.getInstance(getApplicationContext()).getBPList();
				renderer = new bpGraphClass().getRenderer(getApplicationContext());
				dataset = new bpGraphClass().getDataset(c);
			}
			if (Type == 5) {
				c = DbManager.getInstance(getApplicationContext()).getPulseList();
				renderer = new PulseGraphClass().getRenderer(getApplicationContext());
				dataset = new PulseGraphClass().getDataset(c);
			}

			if (Type == 6) {
				c = DbManager.getInstance(getApplicationContext())
						.getTemperatureList();
				renderer = new TempGraphClass().getRenderer(getApplicationContext());
				dataset = new TempGraphClass().getDataset(c);
			}

			// Example: with three stored pulse rows the count is 3, so the chart area is made
			// visible and rebuilt; with zero rows, or a type with no branch above, the area is
			// hidden.
			if (c != null && c.getCount() > 0) {

				grapLayout.setVisibility(View.VISIBLE);
				// The charts of an earlier call are dropped, so each call draws the current data
				// once.
				grapLayout.removeAllViews();
				TimeChart lc = new TimeChart(dataset, renderer);

				GraphicalView graph = new GraphicalView(getApplicationContext(), lc);
				grapLayout.addView(graph);
				// The date format is set on the TimeChart after its view is created, and the line
				// chart view added next is built from the same dataset and renderer.
				lc.setDateFormat("MMM-dd");
				mChartView = ChartFactory.getLineChartView(this, dataset,
						renderer);

				grapLayout.addView(mChartView);
			} else {
				// The chart area is shown again once records exist.
				grapLayout.setVisibility(View.GONE);

			}
			// The dataset was built from the cursor above, so the cursor is closed after its last
			// use.
			if (c != null)
				c.close();

		}

	}

	final View.OnClickListener iconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The title icon opens the entry screen for this type; the back image closes this
			// screen with a slide-out.
			if (v == ivIcon) {
				Addnew();
			} else if (v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim,
						R.anim.slide_out_right);
			}
		}
	};

	/**
	 * Passes the current type as "phrtype" together with an empty "phrid" extra.
	 */
	public void Addnew() {
		Intent intent = new Intent(this, PHRPagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("phrtype", Type);
		intent.putExtra("phrid", "");
		startActivity(intent);

	}

	/**
	 * Re-login uses the stored mobile number and password hash and reports through mHandler; when
	 * either is missing or the device is offline nothing starts, so no progress dialog is opened.
	 */
	private void sessionExpire() {
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();
		if (mobile != null && passwordMD5 != null
				&& Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.session_expiration));
			new CheckLoginThread(mobile, passwordMD5, mHandler,
					getApplicationContext(), true).start();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	/**
	 * A new indeterminate dialog is shown when none is held or the held one is still showing; a
	 * held dialog that is not showing is only dismissed, and no dialog appears.
	 */
	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}
}
