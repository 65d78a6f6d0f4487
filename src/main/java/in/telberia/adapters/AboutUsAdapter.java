/*
 * Shows each cursor row as a list item whose only visible part is the "title" column, while the
 * row's "recno", "desc" and "imgsrc" values are copied onto an AboutUsHolder kept as the view's
 * tag. newView inflates the row and builds the holder; bindView reuses the holder found on a
 * recycled view. Both then call updateView, so every row is filled the same way whether its view
 * is new or reused.
 */
package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.AboutUsHolder;

public class AboutUsAdapter extends CursorAdapter {
	
	LayoutInflater mInflater;
	/**
	 * Passing false turns off automatic requery, so the caller must supply a fresh cursor when the
	 * data changes.
	 */
	public AboutUsAdapter(Context context, Cursor c) {
		super(context, c, false);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		// The holder is only ever attached in newView, so any view handed in here came from
		// newView and already has its TextView looked up.
		AboutUsHolder mHolder = (AboutUsHolder) convertView.getTag();

		updateView(convertView, mHolder, cursor);

		convertView.setTag(mHolder);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView;
				
		convertView = mInflater.inflate(R.layout.item_hinfo, null);
		AboutUsHolder mHolder = new AboutUsHolder();
		
		mHolder.tv_title = (TextView) convertView.findViewById(R.id.item_name);
	
		updateView(convertView, mHolder, cursor);
		convertView.setTag(mHolder);

		return convertView;
	}

	/**
	 * The values not shown on screen are kept on the holder so that code reading the row view's
	 * tag can get the record number, description and image source without going back to the
	 * cursor.
	 */
	private void updateView(View v, AboutUsHolder mHolder, Cursor c) {

		// TITLE
		int title_id = c.getColumnIndex("title");
		mHolder.tv_title.setText(c.getString(title_id));
		
		//RECNO
		int recno_id = c.getColumnIndex("recno");
		mHolder.recno = c.getInt(recno_id);
		
		
		//SUMMARY
		int summary_id = c.getColumnIndex("desc");
		mHolder.summary = c.getString(summary_id);
		
		
		//IMAGE SOURCE
		int img_id = c.getColumnIndex("imgsrc");
		mHolder.img = c.getString(img_id);
				
	}
}
