/*
 * Binds care-plan rows from a cursor to list items showing the plan name and an icon that, when
 * tapped, asks the owning activity to unsubscribe that plan. newView builds a holder for the two
 * views and stores it as the tag; bindView fetches it back, and both fill it through updateView.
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

import in.telberia.PostOpCareActivity;
import in.telberia.R;
import in.telberia.holders.PostOpHolder;

public class PostOpCareAdapter extends CursorAdapter {
	private final Context context;
	LayoutInflater mInflater; 
	PostOpCareActivity  mPostOpCareActivity;
	public PostOpCareAdapter(Context context, Cursor c, PostOpCareActivity mPostOpCareActivity1) {
		super(context, c,false);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mPostOpCareActivity=mPostOpCareActivity1;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor c) {
		// Relies on the view having been made by newView, since the holder tag is the only link to
		// its text and icon views.
		PostOpHolder mHolder = (PostOpHolder) convertView.getTag();
		updateView(convertView, mHolder, c);
		convertView.setTag(mHolder);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = mInflater.inflate(R.layout.postopcareadapter, null);
		PostOpHolder mHolder = new PostOpHolder();
		mHolder.Name = (TextView) convertView.findViewById(R.id_hspeciality.item_title);
		mHolder.imgUnsub = (ImageView) convertView.findViewById(R.id_hspeciality.item_img);
		updateView(convertView, mHolder, cursor);
		convertView.setTag(mHolder);
		return convertView;
	}

	private void updateView(View convertView, final PostOpHolder mHolder, Cursor c) {

		int postopName = c.getColumnIndex("rehabname");
		String Name = c.getString(postopName);
		mHolder.Name.setText(Name);
		
		int postOpId = c.getColumnIndex("postopcareid");
		mHolder.postOpId = c.getInt(postOpId);
		
		// The listener is replaced on every bind but reads postOpId from the shared holder only at
		// click time, so a recycled row unsubscribes the plan it currently shows.
		mHolder.imgUnsub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mPostOpCareActivity.unsubscribeCarePlan(mHolder.postOpId);
			}
		});

	}
}
