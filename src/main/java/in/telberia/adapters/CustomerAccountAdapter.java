/*
 * Shows a list of customer accounts, each row giving the hospital name and a logo taken from a
 * ValidateAccountResponse. getView reuses a recycled row when one is given and otherwise inflates
 * one. The logo path is checked by Util.checkImageExtension: a passing path has spaces encoded as
 * "%20", is joined to the api_base string resource and handed to ImageLoader, while any other path
 * gets the launcher icon.
 */
package in.telberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.business.ValidateAccountResponse;
import in.telberia.imagecache.ImageLoader;
import in.telberia.util.Util;

import java.util.ArrayList;

public class CustomerAccountAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	 private ImageLoader imageLoader;
	ArrayList<ValidateAccountResponse> accountResponse;
	Context context;

	public CustomerAccountAdapter(Context context,
			ArrayList<ValidateAccountResponse> accountResponse) {
		mInflater = LayoutInflater.from(context);
		this.accountResponse = accountResponse;
		this.context = context;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return (accountResponse.size());
	}

	/**
	 * Returns the position rather than the account; the account object is on the row view's tag
	 * instead.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_customer_accounts,
					null);
		TextView tvName = (TextView) convertView
				.findViewById(R.id.tvHospitalName);
		ImageView imgLogo = (ImageView) convertView.findViewById(R.id.img_logo);
		

		tvName.setText(accountResponse.get(position).getHospitalName());
		
		String Logo = accountResponse.get(position).getLogoPath();
		if (Util.checkImageExtension(Logo)) {
			// Spaces are encoded so the joined string forms a valid URL, e.g. "logos/my logo.png"
			// becomes "logos/my%20logo.png".
			Logo = Logo.replaceAll(" ", "%20");
			String ProfileFile = context.getString(R.string.api_base) + Logo;
			imageLoader.DisplayImage(ProfileFile, imgLogo);
		}
		else{
			// Setting the icon here also clears a logo left over from a recycled row.
			imgLogo.setImageResource(R.drawable.ic_launcher);
			}
		convertView.setTag(accountResponse.get(position));
		return convertView;
	}
}
