/*
 * Holder for a request row: request, sender and sent-on texts plus a separator view.
 */
package in.telberia.holders;

import android.view.View;
import android.widget.TextView;

public class RequestListHolder {

	public TextView tvRequest, tvBy, tvSentOn;
	public View seperator;
}
