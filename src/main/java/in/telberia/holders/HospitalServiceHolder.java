/*
 * Holder for a hospital service row: its layout, master title, title and ids.
 */
package in.telberia.holders;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class HospitalServiceHolder {
	public RelativeLayout MasterLay;
	public TextView MasterTitle;
	public TextView Title;
	public int master_id,service_id;
}
