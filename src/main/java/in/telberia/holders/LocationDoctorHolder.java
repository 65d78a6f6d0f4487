/*
 * Holder that links a doctor row's views and layouts to the doctor's id, flag and profile strings.
 * The row carries its detail data alongside its views, so no separate lookup is needed when it is
 * read back.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LocationDoctorHolder {
	public ImageView img_icon;
	public TextView tv_Docname;
	public TextView tv_Specility;
	public RelativeLayout DrLay;
	public RelativeLayout MasterLay;
	public int doc_id, econ_flag;
	public String dspeciality;
	public String dqualification;
	public String dexperience;
	public String dsummary;
	public String dprofilepic;
	public String dbiography;
	public String dexpertise;
	public String docdetails;
	public String spec_id;

}
