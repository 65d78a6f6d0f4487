/*
 * Holder for lab list views: texts, image views, a download icon and a download progress bar.
 */
package in.telberia.holders;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LabListHolder {

	public TextView date, description, category;
	public ImageView uploadby, img_view, Img_download;
	public ProgressBar download_pbr;
}
