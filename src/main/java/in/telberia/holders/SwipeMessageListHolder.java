/*
 * Holder for a swipeable message row. It keeps a front layout, a set of action layouts, text
 * views, and the ids and status for the message and its related task.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SwipeMessageListHolder {

	/**
	 * Ids 1 to 6 have the same values as MessageListHolder's ids but are declared again here, so
	 * changing one class does not change the other.
	 */
	public static final int ID_CARE_MESSAGE = 1;
	public static final int ID_PROMOTIONS = 2;
	public static final int ID_COMMUNICATION = 3;
	public static final int ID_APPOINTMENT = 4;
	public static final int ID_QNA_ALERT = 5;
	public static final int ID_FEEDBACK_ALERT = 6;

	public static final String CARE_MESSAGE = "Care Message";
	public static final String PROMOTIONS = "Promotions";
	public static final String COMMUNICATION = "Communication";
	public static final String APPOINTMENT = "Appointment";
	public static final String QNA_ALERT = "Q & A Alert";
	public static final String FEEDBACK_ALERT = "Feedback Alert";
	/**
	 * These two labels have no id constant, unlike the six above.
	 */
	public static final String TEMPLATE = "Care Alert";
	public static final String TRACKER = "Tracker to-do";
	
	public ImageView img_swipe,img_ifdone;
	public TextView tvTitle, tvSentOn, tvContentLine,tv_task;
	public LinearLayout visit_lay,book_lay, done_lay, complete_lay, update_lay, dummy_lay, ignore_lay,back_lay;
	public RelativeLayout front_lay;
	public int recno;
	public int postopid,dcw_type,rehab_type,task_status;
	public String title;
}
