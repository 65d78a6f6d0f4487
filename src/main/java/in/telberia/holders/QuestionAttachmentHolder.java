/*
 * Holder pairing a download image view with a file name text view.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class QuestionAttachmentHolder {
	public ImageView download;
	public TextView filename;
}
