package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import in.telberia.R;

/**
 * Lists hospital specialties by title. Each row's tag is its _id as a decimal string, which the
 * list's click handler parses to open that specialty.
 */
public class HospitalSpecialityAdapter extends CursorAdapter {
	LayoutInflater mInflater;

	public HospitalSpecialityAdapter(Context context, Cursor c) {
		super(context, c, false);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		updateView(convertView, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.item_hspeciality, null);
		updateView(v, cursor);
		return v;
	}

	private void updateView(View v, Cursor c) {
		TextView tvTitle = (TextView) v.findViewById(R.id.item_title);
		tvTitle.setText(c.getString(c.getColumnIndex("title")));

		v.setTag("" + c.getInt(c.getColumnIndex("_id")));
	}
}
