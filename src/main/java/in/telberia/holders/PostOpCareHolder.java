/*
 * Holder for a care plan row: heading view, next-button image and record number.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class PostOpCareHolder {
	public TextView heading_Name_Rehab;
	public ImageView next_Button;
	public  int postoprecno;
}
