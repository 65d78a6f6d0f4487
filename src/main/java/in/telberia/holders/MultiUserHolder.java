/*
 * Holder for a user entry: profile and status images, a name view, and status, password and
 * patient id strings.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class MultiUserHolder {
	public ImageView profile, iv_status;
	public TextView name;
	public String status, password, patid;

}
