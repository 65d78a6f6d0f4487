/*
 * Holder for an appointment row's views and ids, plus appointment status constants.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class AppListHolder {

	/**
	 * Display labels for the four statuses are kept apart from the numeric status codes below, and
	 * nothing in this class maps one to the other.
	 */
	public static final String APT_PENDING = "Pending";
	public static final String APT_BOOKED = "Confirmed";
	public static final String APT_COMPLETED = "Completed";
	public static final String APT_CANCELLED = "Cancelled";

	public static final String APT_PENDING_STATUS = "1";
	public static final String APT_BOOKED_STATUS = "2";
	public static final String APT_COMPLETED_STATUS = "3";
	public static final String APT_CANCELLED_STATUS = "4";

	public ImageView ivIcon;
	public TextView tvname, tvDocname, tvSpeciality, tvMonth, tvDay, tvYear,
			tvTime, tvStatus, tvReason;
	public int appid,appType;
}
