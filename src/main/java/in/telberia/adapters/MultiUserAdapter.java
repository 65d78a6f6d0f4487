/*
 * Shows one row per user account from a cursor: display name, a profile picture or gender
 * placeholder, and an icon for Inactive or Locked status. newView inflates the row, creates a
 * MultiUserHolder and fills it; bindView takes the holder back from the tag and refills it, and
 * since CursorAdapter calls bindView right after newView, a new row is filled twice.
 */
package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.MultiUserHolder;
import in.telberia.imagecache.ImageLoader;
import in.telberia.util.Util;

public class MultiUserAdapter extends CursorAdapter{

	private final Context context;
	private ImageLoader imageLoader;
	LayoutInflater mInflater;

	public MultiUserAdapter(Cursor c, Context context) {
		super(context, c, false);
		this.context = context;
		// One ImageLoader per adapter loads the remote profile picture of each row.
		imageLoader = new ImageLoader(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor c) {
		MultiUserHolder mHolder = (MultiUserHolder) convertView.getTag();
		updateView(convertView, mHolder, c);
		convertView.setTag(mHolder);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View convertView = mInflater.inflate(R.layout.item_multiuser, null);

		MultiUserHolder mHolder = new MultiUserHolder();
		mHolder.profile = (ImageView) convertView.findViewById(R.id_multi.profile);
		mHolder.name = (TextView) convertView.findViewById(R.id_multi.name);
		mHolder.iv_status=(ImageView) convertView.findViewById(R.id_multi.iv_status);
		updateView(convertView, mHolder, cursor);
		convertView.setTag(mHolder);

		return convertView;
	}

	private void updateView(View convertView, MultiUserHolder mHolder, Cursor c) {

		int indexDispname = c.getColumnIndex("dispname");
		String dispname = c.getString(indexDispname);
		mHolder.name.setText(dispname);

		int gender = c.getColumnIndex("gender");
		String Gender = c.getString(gender);

		int profile = c.getColumnIndex("profile_pic");
		String Profile = c.getString(profile);

		if(Util.checkImageExtension(Profile))
		{
			// Spaces are encoded as %20 before the path is appended to the api_base string to form
			// the image URL.
			Profile = Profile.replaceAll(" ","%20");
			String ProfileFile=context.getString(R.string.api_base)+Profile;
			imageLoader.DisplayImage(ProfileFile, mHolder.profile);
		}
		else
		{
			// Without a usable image extension, a "Female" gender in any case gets the female
			// drawable and every other value the camera drawable.
			if(Gender.equalsIgnoreCase("Female"))
				mHolder.profile.setImageResource(R.drawable.female);
			else
				mHolder.profile.setImageResource(R.drawable.camera_btn_click);
		}

		int pwd = c.getColumnIndex("password");
		String PWD = c.getString(pwd);
		// The password and status strings are kept on the holder, where code holding the row view
		// can read them.
		mHolder.password=PWD;
		
		int status = c.getColumnIndex("status");
		String Status = c.getString(status);
		mHolder.status=Status;
		
		// Statuses other than Inactive and Locked hide the icon, so a recycled row doesn't keep an
		// earlier user's icon.
		if(Status.equalsIgnoreCase("Inactive"))
		{
			mHolder.iv_status.setVisibility(View.VISIBLE);
			mHolder.iv_status.setImageResource(R.drawable.inactive);
		}
		else if(Status.equalsIgnoreCase("Locked"))
		{
			mHolder.iv_status.setVisibility(View.VISIBLE);
			mHolder.iv_status.setImageResource(R.drawable.locked);
		}
		else
			mHolder.iv_status.setVisibility(View.GONE);
	}
}
