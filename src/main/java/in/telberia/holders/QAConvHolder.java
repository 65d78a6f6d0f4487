/*
 * Holder for a Q&A conversation entry: attachment image, file name, sent-on, title and reply
 * texts, id and separator view.
 */
package in.telberia.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class QAConvHolder {
	public ImageView attachment;
	public TextView filename;
	public TextView tvSentOn, tvTitle, tvReplyContent;
	public int qaid;
	public View seperator;
}
