/*
 * Holder for a patient service row's views and id, plus service status constants.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class PatSerListHolder {

	/**
	 * Display labels for the four statuses; the codes "1" to "4" below are separate strings, and
	 * nothing here maps one to the other.
	 */
	public static final String SER_PENDING = "Pending";
	public static final String SER_BOOKED = "Confirmed";
	public static final String SER_COMPLETED = "Completed";
	public static final String SER_CANCELLED = "Cancelled";

	public static final String SER_PENDING_STATUS = "1";
	public static final String SER_BOOKED_STATUS = "2";
	public static final String SER_COMPLETED_STATUS = "3";
	public static final String SER_CANCELLED_STATUS = "4";

	public ImageView ivIcon;
	public TextView tvname, tvDocname, tvDisc, tvMonth, tvDay, tvYear, tvTime,
			tvStatus, tvAmt, tvPayStatus;
	public int serid;
}
