/*
 * Plain holder pairing an icon and title view with image, summary and record number data.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class AboutUsHolder {
	public ImageView iv_icon;
	public TextView tv_title;
	public String img, summary;
	public int recno;

}
