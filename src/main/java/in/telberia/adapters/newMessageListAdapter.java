/*
 * Fills swipeable list rows from a message cursor: each row is set bold or normal, shows how long
 * ago it was sent, and shows a set of action areas chosen by its rehab type, task status and dcw
 * type. newView inflates the row, caches its views in a SwipeMessageListHolder stored as the
 * view's tag, and fills it. bindView takes that holder from a recycled view, so both paths go
 * through updateView. The action areas' click handlers call back into the owning
 * NewMessageListActivity with the row's record number and related ids. Refresh_using_notify swaps
 * in a new cursor.
 */
package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.telberia.NewMessageListActivity;
import in.telberia.R;
import in.telberia.holders.SwipeMessageListHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class newMessageListAdapter extends CursorAdapter {

	String[] hoursminutes;
	private final Context context;
	private LayoutInflater mInflater;
	/**
	 * Receives every action callback from the row click handlers, so it must be the activity that
	 * shows this list.
	 */
	NewMessageListActivity msgListActivity;

	@SuppressWarnings("deprecation")
	public newMessageListAdapter(Context context, Cursor c,
			NewMessageListActivity msgListActivity) {
		// With autoRequery false the cursor is not requeried on content changes; new data arrives
		// only through Refresh_using_notify.
		super(context, c, false);

		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.msgListActivity = msgListActivity;

	}

	@Override
	public void bindView(View convertView, Context context, Cursor c) {

		// The tag is set only in newView, so every view passed here must have been created by
		// newView.
		SwipeMessageListHolder mHolder = (SwipeMessageListHolder) convertView
				.getTag();
		updateView(mHolder, c, convertView);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {

		View view = mInflater.inflate(R.layout.custom_row, null);
		SwipeMessageListHolder mHolder = new SwipeMessageListHolder();

		mHolder.tvTitle = (TextView) view.findViewById(R.id.item_title);
		mHolder.tvSentOn = (TextView) view.findViewById(R.id.item_senton);
		mHolder.tvContentLine = (TextView) view
				.findViewById(R.id.item_content_line);

		mHolder.done_lay = (LinearLayout) view.findViewById(R.id.done_lay);
		mHolder.update_lay = (LinearLayout) view.findViewById(R.id.update_lay);
		mHolder.book_lay = (LinearLayout) view.findViewById(R.id.book_lay);
		mHolder.complete_lay = (LinearLayout) view
				.findViewById(R.id.complete_lay);
		mHolder.visit_lay = (LinearLayout) view.findViewById(R.id.visit_lay);

		mHolder.ignore_lay = (LinearLayout) view.findViewById(R.id.ignore_lay);
		mHolder.tv_task = (TextView) view.findViewById(R.id.tv_task_completed);
		mHolder.img_swipe = (ImageView) view.findViewById(R.id.img_swipe);
		mHolder.img_ifdone = (ImageView) view.findViewById(R.id.img_ifdone);

		mHolder.front_lay = (RelativeLayout) view.findViewById(R.id.front);
		mHolder.back_lay = (LinearLayout) view.findViewById(R.id.back);

		mHolder.dummy_lay = (LinearLayout) view.findViewById(R.id.dummy_lay);

		updateView(mHolder, c, view);
		// Storing the holder as the tag lets bindView reach the row's views without searching the
		// layout again.
		view.setTag(mHolder);
		return view;
	}

	/**
	 * Rows are recycled, so each branch sets visibility for the views it owns. The order of the
	 * blocks matters: the title cleared for a non-numeric operation is cleared again after the
	 * rehab branch writes "C" or "M", and the dcw block runs last so it overrides the done and
	 * visit areas set by the status branches.
	 */
	private void updateView(final SwipeMessageListHolder mHolder, Cursor c,
			View view) {

		// Read Status
		int indexMsgWrite = c.getColumnIndex("rwrite");
		String strReadStatus = c.getString(indexMsgWrite);

		// Only "true", in any letter case, gives bold; any other string gives normal type.
		if (strReadStatus.equalsIgnoreCase("true")) {

			mHolder.tvSentOn.setTypeface(null, Typeface.BOLD);
			mHolder.tvTitle.setTypeface(null, Typeface.BOLD);
			mHolder.tvContentLine.setTypeface(null, Typeface.BOLD);

		} else {

			mHolder.tvSentOn.setTypeface(null, Typeface.NORMAL);
			mHolder.tvTitle.setTypeface(null, Typeface.NORMAL);
			mHolder.tvContentLine.setTypeface(null, Typeface.NORMAL);

		}

		// Content Line
		int indexContentLine = c.getColumnIndex("alerttxt");
		String strTxt = c.getString(indexContentLine);

		// Sent On
		int indexSendOn = c.getColumnIndex("senton");
		String dateSentOn = c.getString(indexSendOn);

		// When senton is null, the sent-on text is left as the previous binding set it.
		if (dateSentOn != null) {
			try {

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

				Date now = new Date();
				// Now is formatted and parsed back so both times are cut to whole seconds in the
				// same pattern before subtracting.
				String Today = sdf.format(now);

				Date d1 = sdf.parse(dateSentOn);

				Date d2 = sdf.parse(Today);
				long diff = d2.getTime() - d1.getTime();

				// A diff of 93,784,000 ms splits into difD 1, diffHours 2, diffMinutes 3 and
				// diffSeconds 4.
				long diffSeconds = diff / 1000 % 60;
				long diffMinutes = diff / (60 * 1000) % 60;
				long diffHours = diff / (60 * 60 * 1000) % 24;
				long difD = diff / (24 * 60 * 60 * 1000);

				if ((difD == 0) && (diffHours == 0) && (diffMinutes == 0)) {
					mHolder.tvSentOn.setText("few secs ago");
				} else if ((difD == 0) && (diffHours == 0) && (diffMinutes == 1)) {
					diffMinutes = diff / (60 * 1000) % 60;

					mHolder.tvSentOn.setText(diffMinutes + " min ago");
				} else if ((difD == 0) && (diffHours == 0) && (diffMinutes > 1)) {
					diffMinutes = diff / (60 * 1000) % 60;

					mHolder.tvSentOn.setText(diffMinutes + " mins ago");
				} else if ((difD == 0) && (diffHours == 1)) {
					// The total hours are used here, which is 1 because difD is 0.
					diffHours = diff / (60 * 60 * 1000);

					mHolder.tvSentOn.setText(diffHours + " hour ago");
				} else if (difD == 0 && (diffHours != 0)) {

					// For 2 to 23 hours the day of month decides the text: sent at 23:30 and
					// viewed at 02:30 gives 3 hours with difD 0, but the days differ, so it shows
					// "yesterday".
					if (d2.getDate() == d1.getDate()) {
						diffHours = diff / (60 * 60 * 1000);

						mHolder.tvSentOn.setText(diffHours + " hours ago");
					}

					if (d2.getDate() != d1.getDate())
						mHolder.tvSentOn.setText("yesterday");
				} else if (difD >= 1) {

					// Reparsing with a date-only pattern counts calendar days, and rounding
					// absorbs an hour of daylight-saving shift. Sent on the 10th at 23:00 and
					// viewed on the 12th at 01:00 gives difD 1 but difD1 2, so it shows "2 days
					// ago".
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",
							Locale.getDefault());
					Date d11 = sdf1.parse(dateSentOn);
					Date d12 = sdf1.parse(Today);

					long difD1 = Math.round((d12.getTime() - d11.getTime())
							/ (24.0 * 60 * 60 * 1000));

					if (difD1 == 1) {
						mHolder.tvSentOn.setText("yesterday");
					} else {
						// The year check runs before the day count, so a message three days old
						// from the previous year shows its full date.
						if (d11.getYear() != d12.getYear()) {

							SimpleDateFormat format2 = new SimpleDateFormat(
									"MMM-dd-yyyy ", Locale.getDefault());
							String formattedDOB = format2.format(sdf
									.parse(dateSentOn));
							mHolder.tvSentOn.setText(formattedDOB);
						} else if (difD1 > 1 && difD1 <= 5) {
							mHolder.tvSentOn.setText(difD1 + " days ago");
						} else if (difD1 > 5 && difD1 <= 365) {
							SimpleDateFormat format2 = new SimpleDateFormat(
									"MMM-dd ", Locale.getDefault());
							String formattedDOB = format2.format(sdf
									.parse(dateSentOn));
							mHolder.tvSentOn.setText(formattedDOB);
						} else if (difD1 > 365) {
							SimpleDateFormat format2 = new SimpleDateFormat(
									"MMM-dd-yyyy ", Locale.getDefault());
							String formattedDOB = format2.format(sdf
									.parse(dateSentOn));
							mHolder.tvSentOn.setText(formattedDOB);
						}

					}

				} else {
					// Reached when the sent time is ahead of now: for example, 5 minutes ahead
					// gives diffMinutes -5, which matches no branch above, so the full date is
					// shown.
					SimpleDateFormat format2 = new SimpleDateFormat(
							"MMM-dd-yyyy ", Locale.getDefault());
					String formattedDOB = format2.format(sdf.parse(dateSentOn));
					mHolder.tvSentOn.setText(formattedDOB);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any parse failure shows the raw senton string.
				mHolder.tvSentOn.setText(dateSentOn);

			}
		}
		
		// Record no
		int indexRecno = c.getColumnIndex("recno");
		int mRecno = c.getInt(indexRecno);
		mHolder.recno = mRecno;

		// Operation: clear the title when it is not numeric
		int indexOperation = c.getColumnIndex("operation");
		boolean operationNotNumeric = false;
		try {
			// Integer.parseInt throws for null or non-numeric text, and that sets the flag.
			Integer.parseInt(c.getString(indexOperation));
		} catch (Exception e) {
			operationNotNumeric = true;
			mHolder.tvTitle.setText("");
		}

		// post_op id
		int postopid = c.getColumnIndex("postopid");
		mHolder.postopid = c.getInt(postopid);

		// title
		int title = c.getColumnIndex("title");
		mHolder.title = c.getString(title);

		// rehab type
		int rehab_type = c.getColumnIndex("postop_rectype");
		mHolder.rehab_type = c.getInt(rehab_type);

		// dcw_type
		int dcw_type = c.getColumnIndex("dcw_type");
		mHolder.dcw_type = c.getInt(dcw_type);

		// task status
		int task_status = c.getColumnIndex("status");
		mHolder.task_status = c.getInt(task_status);

		// Status -1 hides both panels, which leaves the row with no visible content.
		if (mHolder.task_status == -1) {
			mHolder.front_lay.setVisibility(View.GONE);
			mHolder.back_lay.setVisibility(View.GONE);
		} else {
			mHolder.front_lay.setVisibility(View.VISIBLE);
			mHolder.back_lay.setVisibility(View.VISIBLE);
		}

		// dummy layoyut

		mHolder.dummy_lay.setVisibility(View.GONE);

		// A nonzero rehab type marks the row "C" in pink; zero marks it "M" in blue.
		if (mHolder.rehab_type != 0) {

			mHolder.tvTitle.setText("C");
			mHolder.tvTitle.setBackgroundResource(R.drawable.pink);

			mHolder.tv_task.setText("Task\nCompleted");
			mHolder.ignore_lay.setVisibility(View.VISIBLE);
			mHolder.update_lay.setVisibility(View.GONE);

			// Status values other than 1, 2 and 3 leave the done, visit, task and tick views as
			// the previous binding set them.
			if (mHolder.task_status == 1) {

				mHolder.done_lay.setVisibility(View.GONE);
				mHolder.visit_lay.setVisibility(View.VISIBLE);
				mHolder.tv_task.setVisibility(View.GONE);
				mHolder.img_ifdone.setVisibility(View.GONE);
				mHolder.front_lay.setBackgroundResource(R.drawable.unread_bg);

			} else if (mHolder.task_status == 2) {

				mHolder.done_lay.setVisibility(View.GONE);
				mHolder.tv_task.setVisibility(View.GONE);
				mHolder.img_ifdone.setVisibility(View.VISIBLE);
				mHolder.dummy_lay.setVisibility(View.GONE);
				mHolder.visit_lay.setVisibility(View.VISIBLE);
				mHolder.front_lay.setBackgroundResource(R.drawable.background_front);

			} else if (mHolder.task_status == 3) {

				mHolder.done_lay.setVisibility(View.GONE);
				mHolder.visit_lay.setVisibility(View.VISIBLE);
				mHolder.tv_task.setVisibility(View.GONE);
				mHolder.img_ifdone.setVisibility(View.GONE);
				mHolder.front_lay.setBackgroundResource(R.drawable.background_front);

			}

		} else {

			mHolder.tvTitle.setText("M");
			mHolder.tvTitle.setBackgroundResource(R.drawable.blue);

			mHolder.tv_task.setText("Liked");
			mHolder.update_lay.setVisibility(View.GONE);
			mHolder.visit_lay.setVisibility(View.GONE);

			if (mHolder.task_status == 1) {

				mHolder.done_lay.setVisibility(View.VISIBLE);
				mHolder.ignore_lay.setVisibility(View.VISIBLE);
				mHolder.tv_task.setVisibility(View.GONE);
				mHolder.img_ifdone.setVisibility(View.GONE);
				mHolder.front_lay.setBackgroundResource(R.drawable.unread_bg);

			} else if (mHolder.task_status == 2) {

				mHolder.done_lay.setVisibility(View.GONE);
				mHolder.tv_task.setVisibility(View.VISIBLE);
				mHolder.img_ifdone.setVisibility(View.VISIBLE);
				mHolder.dummy_lay.setVisibility(View.VISIBLE);
				mHolder.ignore_lay.setVisibility(View.VISIBLE);

				mHolder.front_lay
						.setBackgroundResource(R.drawable.background_front);
			} else if (mHolder.task_status == 3) {
				mHolder.done_lay.setVisibility(View.VISIBLE);
				mHolder.ignore_lay.setVisibility(View.VISIBLE);
				mHolder.tv_task.setVisibility(View.GONE);
				mHolder.img_ifdone.setVisibility(View.GONE);
				mHolder.front_lay.setBackgroundResource(R.drawable.background_front);

			}

		}

		// The branch above overwrote the title with "C" or "M", so the earlier clearing is applied
		// again.
		if (operationNotNumeric) {
			mHolder.tvTitle.setText("");
		}

		// A dcw type of 1 or 2 shows the book area and hides visit and done, whatever the status
		// chose.
		if (mHolder.dcw_type == 1 || mHolder.dcw_type == 2) {

			mHolder.book_lay.setVisibility(View.VISIBLE);
			mHolder.visit_lay.setVisibility(View.GONE);
			mHolder.done_lay.setVisibility(View.GONE);

		} else {
			mHolder.book_lay.setVisibility(View.GONE);
		}

		// Set Values
		try {
			// alerttxt is shown as HTML; if that conversion throws, the plain text is shown
			// instead.
			mHolder.tvContentLine.setText(Html.fromHtml(strTxt));
		} catch (Exception e) {
			mHolder.tvContentLine.setText(strTxt);
		}

		// Compleat reading alerttxt
		mHolder.done_lay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// After notifying the activity, the row switches in place to its completed look
				// without requerying the cursor.
				msgListActivity.CompleatReadingMessage(mHolder.recno);
				mHolder.front_lay.setBackgroundResource(R.drawable.background_front);
				mHolder.done_lay.setVisibility(View.GONE);
				mHolder.img_ifdone.setVisibility(View.VISIBLE);
				mHolder.update_lay.setVisibility(View.GONE);
				mHolder.dummy_lay.setVisibility(View.VISIBLE);
				mHolder.tv_task.setVisibility(View.VISIBLE);
				// This repeats the dcw rule from the binding so the book area stays consistent
				// after the local change.
				if (mHolder.dcw_type == 1 || mHolder.dcw_type == 2)
					mHolder.book_lay.setVisibility(View.VISIBLE);
				else
					mHolder.book_lay.setVisibility(View.GONE);

				if (mHolder.rehab_type != 0) {
					mHolder.ignore_lay.setVisibility(View.GONE);
					mHolder.visit_lay.setVisibility(View.VISIBLE);

				} else {
					mHolder.ignore_lay.setVisibility(View.VISIBLE);
					mHolder.visit_lay.setVisibility(View.GONE);

				}

			}
		});

		// Delete message
		mHolder.ignore_lay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				msgListActivity.IgnoreMessage();
				// The holder and record number are passed along so the delete confirmation can act
				// on this row.
				msgListActivity.Alert_msg_list_delete("This message will be deleted",
						msgListActivity, mHolder, mHolder.recno);

			}
		});

		mHolder.complete_lay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
		
		mHolder.visit_lay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The template is opened with the ids stored on the holder by the latest binding.
				msgListActivity.openTemplate(mHolder.postopid,mHolder.rehab_type,mHolder.recno, mHolder.title);

			}
		});
		
		mHolder.book_lay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				msgListActivity.ViewBook();

			}
		});
		

	}

	public void Refresh_using_notify(Cursor c) {
		// changeCursor closes the old cursor, so callers must not use it afterwards.
		changeCursor(c);
		notifyDataSetChanged();

	}

}
