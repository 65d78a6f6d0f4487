/*
 * Holder for a post-op entry: a name view, its id and an image view.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class PostOpHolder {
	public TextView Name;
	public  int postOpId;
	public ImageView imgUnsub;
}
