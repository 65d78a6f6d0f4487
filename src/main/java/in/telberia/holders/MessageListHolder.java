/*
 * Holder for a message row's icon and texts, plus message category constants.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class MessageListHolder {

	/**
	 * Numeric category ids run from 1 to 6. The label strings below are separate constants, and
	 * nothing in this class maps an id to its label.
	 */
	public static final int ID_CARE_MESSAGE = 1;
	public static final int ID_PROMOTIONS = 2;
	public static final int ID_COMMUNICATION = 3;
	public static final int ID_APPOINTMENT = 4;
	public static final int ID_QNA_ALERT = 5 ;
	public static final int ID_FEEDBACK_ALERT = 6;

	public static final String CARE_MESSAGE = "Care Message";
	public static final String PROMOTIONS = "Promotions";
	public static final String COMMUNICATION = "Communication";
	public static final String APPOINTMENT = "Appointment";
	public static final String QNA_ALERT = "Q & A Alert";
	public static final String FEEDBACK_ALERT = "Feedback Alert";

	
	public ImageView ivIcon;
	public TextView tvTitle,tvSentOn,tvContentLine;
	public int recno;
	
}
