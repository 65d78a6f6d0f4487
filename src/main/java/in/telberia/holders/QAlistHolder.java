/*
 * Holder for a question list row: text and image views, record and last reply ids, and a
 * completion status string.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class QAlistHolder {
	public TextView tvTitle, tvModified, tvDesc,tvETA,EtaLable;
	public ImageView ivImg;
	public int recno,last_repid;
	public String completedStatus;

}
