/*
 * Holder keeping a hospital's title view, its numeric id, and its address, contact, details, map,
 * video, customer and image strings.
 */
package in.telberia.holders;

import android.widget.TextView;

public class HospitalListHolder {
	public TextView tv_title;
	public int Hospital_id;
	public String Hospital_address;
	public String Hospital_contact;
	public String Hospital_details;
	public String MapUrl;
	public String VideoUrl;
	public String CustId;
	public String ImhUrl;
}
