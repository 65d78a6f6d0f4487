/*
 * Holder for a post-op sub-item: a name view, an image view, and its post-op, content, icon and
 * record type ids.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class PostOpSubHolder {
	public TextView Name;
	public  int postOpId;
	public  int contentid;
	public  int icontype;
	public ImageView iv_subimg;
	public int rectype;
}
