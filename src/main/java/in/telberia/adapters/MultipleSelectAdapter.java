/*
 * Lists names from a cursor as checkable rows and records which rows are checked. Each row's
 * MultipleSelectHolder keeps the selected names and recno values; updateView sets the checkbox
 * from whether the row's recno is in that selection and attaches a listener that adds or removes
 * the name and recno on each toggle.
 */
package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.MultipleSelectHolder;

public class MultipleSelectAdapter extends CursorAdapter{

	private Context context;

	public MultipleSelectAdapter(Context context,Cursor c) {
		super(context,c,false);
		this.context = context;

	}

	@Override
	public void bindView(View view,Context context, Cursor cursor) {

		MultipleSelectHolder mHolder=(MultipleSelectHolder)view.getTag();
		updateView(cursor, mHolder);
		view.setTag(mHolder);

	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View convertView=View.inflate(context, R.layout.item_multiple_select, null);

		MultipleSelectHolder mHolder =new MultipleSelectHolder();

		mHolder.tvName = (TextView) convertView.findViewById(R.id.value);

		mHolder.check=(CheckBox)convertView.findViewById(R.id.checkBox1);


		updateView(cursor,mHolder);
		convertView.setTag(mHolder);
		return convertView;

	}

	private void updateView(Cursor c,final MultipleSelectHolder mHolder){
		
		final int indexName=c.getColumnIndex("dispname");
		final String name = c.getString(indexName);
		mHolder.tvName.setText(name);

		int indexRecnoe=c.getColumnIndex("recno");
		final String Recno = c.getString(indexRecnoe);
		// The old listener is removed before setChecked, so restoring a recycled row's state
		// doesn't add or remove the previous row's name and recno.
		mHolder.check.setOnCheckedChangeListener(null);
		// recno is read as a string, so the selection holds and is checked against the column's
		// string form.
		mHolder.check.setChecked(mHolder.selectedValue.contains(Recno));
		
		mHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				if(isChecked){
					mHolder.selectedName.add(name);
					mHolder.selectedValue.add(Recno);
				}
				else{

					mHolder.selectedName.remove(name);
					mHolder.selectedValue.remove(Recno);


				}

			}
		});

	}
}
