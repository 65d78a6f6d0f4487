/*
 * Lists care-plan search results by name and gives callers each result's id and name by position.
 */
package in.telberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.business.CarePlanSearchResponse;

import java.util.ArrayList;

public class SearchCarePlanAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	ArrayList<CarePlanSearchResponse> carePlanResponse;
	Context context;

	public SearchCarePlanAdapter(Context context,
			ArrayList<CarePlanSearchResponse> carePlanResponse) {
		mInflater = LayoutInflater.from(context);
		this.carePlanResponse = carePlanResponse;
		this.context = context;

	}

	@Override
	public int getCount() {
		return carePlanResponse.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position; the CarePlanSearchResponse itself is set as the row view's tag.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; only the name text and tag are rewritten each time.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_careplan, null);

		}

		TextView tvName = (TextView) convertView.findViewById(R.id.tvcareplan_name);
		tvName.setText(carePlanResponse.get(position).getCarePlanName());
		convertView.setTag(carePlanResponse.get(position));

		return convertView;
	}

	/**
	 * Returns the care-plan id of the result at that position; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public String getRecno(int position) {
		return carePlanResponse.get(position).getCarePlanId();
	}
	
	public String getCarePLanName(int position) {
		return carePlanResponse.get(position).getCarePlanName();
	}

}
