package in.telberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.business.NavDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer, each an icon and a title, in the order of the given list.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.mInflater = LayoutInflater.from(context);
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}

		NavDrawerItem item = navDrawerItems.get(position);

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.nav_icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.nav_title);

		imgIcon.setImageResource(item.getIcon());
		txtTitle.setText(item.getTitle());

		return convertView;
	}

	/**
	 * The action code of the row at this position, not the position itself, because the menus
	 * hold their items in a different order.
	 */
	public int getaction(int position) {
		return navDrawerItems.get(position).getAction();
	}
}
