/*
 * Binds post-operative care content rows from a cursor to list items with a title and a type icon.
 * newView creates a holder for the title and icon views and stores it as the row tag; bindView
 * reuses that holder. Both call updateView, which copies the row's text, ids, record type and icon
 * type into the holder and picks the icon.
 */
package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.PostOpSubHolder;

public class PostOpCareSubAdapter extends CursorAdapter {
	private final Context context;
	LayoutInflater mInflater;

	public PostOpCareSubAdapter(Context context, Cursor c) {
		super(context, c,false);
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor c) {
		// The tag set in newView is required here; a view without a PostOpSubHolder tag would give
		// a null holder.
		PostOpSubHolder mHolder = (PostOpSubHolder) convertView.getTag();
		updateView(convertView, mHolder, c);
		convertView.setTag(mHolder);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = mInflater.inflate(R.layout.item_postop_sub, null);
		PostOpSubHolder mHolder = new PostOpSubHolder();
		mHolder.Name = (TextView) convertView.findViewById(R.id.item_title);
		mHolder.iv_subimg = (ImageView) convertView.findViewById(R.id.item_img);
		updateView(convertView, mHolder, cursor);
		convertView.setTag(mHolder);
		return convertView;
	}

	/**
	 * Each column is looked up by name on every bind; the ids kept in the holder let code that
	 * holds the row view find the content behind it.
	 */
	private void updateView(View convertView, PostOpSubHolder mHolder, Cursor c) {

		int rehabName = c.getColumnIndex("post_care_tab_text");
		String Name = c.getString(rehabName);
		mHolder.Name.setText(Name);

		int careId = c.getColumnIndex("postcareid");
		mHolder.postOpId = c.getInt(careId);

		int contentid = c.getColumnIndex("contentid");
		mHolder.contentid = c.getInt(contentid);

		int rectype = c.getColumnIndex("rectype");
		mHolder.rectype = c.getInt(rectype);

		int iconType = c.getColumnIndex("icontype");
		mHolder.icontype = c.getInt(iconType);

		// Icon types 1 to 11 each map to one drawable, for example 5 selects medicine and 9
		// selects nutrision; 0, negatives and anything above 11 fall to the unknown icon.
		switch (mHolder.icontype) {
		case 1:
			mHolder.iv_subimg.setImageResource(R.drawable.alaram);
			break;
			
		case 2:
			mHolder.iv_subimg.setImageResource(R.drawable.surgery_info);
			break;
			
		case 3:
			mHolder.iv_subimg.setImageResource(R.drawable.excersice);
			break;

		case 4:
			mHolder.iv_subimg.setImageResource(R.drawable.note);
			break;

		case 5:
			mHolder.iv_subimg.setImageResource(R.drawable.medicine);
			break;

		case 6:
			mHolder.iv_subimg.setImageResource(R.drawable.lifestyle);
			break;
			
		case 7:
			mHolder.iv_subimg.setImageResource(R.drawable.follow_up);
			break;
			
		case 8:
			mHolder.iv_subimg.setImageResource(R.drawable.what_except);
			break;
			
		case 9:
			mHolder.iv_subimg.setImageResource(R.drawable.nutrision);
			break;
		case 10:
			mHolder.iv_subimg.setImageResource(R.drawable.about_condition);
			break;
		case 11:
			mHolder.iv_subimg.setImageResource(R.drawable.symptoms);
			break;

		default:
			mHolder.iv_subimg.setImageResource(R.drawable.unknown);
			break;
		}

	}
}
