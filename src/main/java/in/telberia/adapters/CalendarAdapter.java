package in.telberia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.DateSlotHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Month grid of a booking calendar, in whole weeks starting on Sunday: the shown month's days with
 * the last days of the month before and the first days of the month after filling its first and
 * last week. dayString holds each cell's date as dd-MM-yyyy, the form of the available dates
 * handed to setItems, and isSlotAvailable tells for the same position whether that date is one of
 * them. Both lists are static, so the booking screens read them by the clicked position.
 */
public class CalendarAdapter extends BaseAdapter {

	public static ArrayList<String> dayString = new ArrayList<String>();
	public static ArrayList<Boolean> isSlotAvailable = new ArrayList<Boolean>();

	private static final int AVAILABLE_COLOR = Color.GREEN;
	private static final int SELECTED_COLOR = Color.LTGRAY;

	private LayoutInflater mInflater;
	/**
	 * The caller's own calendar: it moves this one from month to month and then calls refreshDays.
	 */
	private GregorianCalendar month;
	private ArrayList<String> items = new ArrayList<String>();
	private View previousView;
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
	private final SimpleDateFormat monthFormat = new SimpleDateFormat("MM-yyyy", Locale.US);

	public CalendarAdapter(Context context, GregorianCalendar monthCalendar) {
		mInflater = LayoutInflater.from(context);
		month = monthCalendar;
		// The calendar stands on the first of its month, so that moving it by one month never
		// overflows into the month after (31 January plus one month would be 3 March).
		month.set(GregorianCalendar.DAY_OF_MONTH, 1);
		refreshDays();
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the caller's list of available dates (dd-MM-yyyy) and marks the cells that hold one.
	 */
	public void setItems(ArrayList<String> items) {
		this.items = items;
		updateSlots();
	}

	/**
	 * Rebuilds the cells for the month the calendar now stands on, and drops the selection.
	 */
	public void refreshDays() {
		dayString.clear();
		previousView = null;

		GregorianCalendar day = (GregorianCalendar) month.clone();
		day.set(GregorianCalendar.DAY_OF_MONTH, 1);
		int leading = day.get(GregorianCalendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int cells = leading + day.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
		cells = ((cells + 6) / 7) * 7;

		day.add(GregorianCalendar.DAY_OF_MONTH, -leading);
		for (int i = 0; i < cells; i++) {
			dayString.add(dayFormat.format(day.getTime()));
			day.add(GregorianCalendar.DAY_OF_MONTH, 1);
		}
		updateSlots();
	}

	private void updateSlots() {
		isSlotAvailable.clear();
		for (int i = 0; i < dayString.size(); i++) {
			isSlotAvailable.add(items != null && items.contains(dayString.get(i)));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.calendar_item, null);
			convertView.setTag(new DateSlotHolder());
		}
		DateSlotHolder mHolder = (DateSlotHolder) convertView.getTag();
		mHolder.isSlotAvailable = isSlotAvailable.get(position);

		String date = dayString.get(position);
		TextView tvDay = (TextView) convertView.findViewById(R.id.calendar_day);
		tvDay.setText("" + Integer.parseInt(date.split("-")[0]));

		// Days of the months before and after are greyed out.
		if (date.substring(3).equals(monthFormat.format(month.getTime()))) {
			tvDay.setTextColor(Color.BLACK);
		} else {
			tvDay.setTextColor(Color.GRAY);
		}
		showSlot(convertView);
		return convertView;
	}

	private void showSlot(View v) {
		DateSlotHolder mHolder = (DateSlotHolder) v.getTag();
		v.setBackgroundColor(mHolder.isSlotAvailable ? AVAILABLE_COLOR : Color.TRANSPARENT);
	}

	/**
	 * Highlights the clicked cell and gives the one clicked before its own colour back.
	 */
	public void setSelected(View view) {
		if (previousView != null && previousView != view) {
			showSlot(previousView);
		}
		view.setBackgroundColor(SELECTED_COLOR);
		previousView = view;
	}
}
