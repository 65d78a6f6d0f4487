/*
 * Binds message rows from a database cursor into list items, and can limit how many rows are
 * shown. newView builds a MessageListHolder for each inflated row and bindView reuses it from the
 * view's tag. Both fill the holder through updateView, which sets bold or normal text from the
 * read flag, a relative sent time, a title and icon from the operation code, and the HTML message
 * body. The count field caps the rows reported by getCount, and updateMoremsg lifts that cap to
 * the cursor's full size.
 */
package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.MessageListHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageListAdapter extends CursorAdapter{
	
	private final Context context;
	/**
	 * Row limit, where 0 means no limit; it also decides the body's ellipsizing and line count in
	 * newView and updateView.
	 */
	private int count;
	private LayoutInflater mInflater;
	String[] hoursminutes;
	public MessageListAdapter(Context context , Cursor cursor , int count) {
		super(context, cursor, false);
		this.context = context;
		this.count = count;
		mInflater = LayoutInflater.from(context);
	}


	@Override
	public void bindView(View convertView, Context context, Cursor c) {
		MessageListHolder mHolder = (MessageListHolder) convertView.getTag();

		updateView (mHolder, c);
	}

	@Override
	public View newView(Context context, Cursor c , ViewGroup parent) {

		View view = mInflater.inflate(R.layout.item_messagelist, null);
		MessageListHolder mHolder = new MessageListHolder();

		mHolder.tvTitle = (TextView) view.findViewById(R.id_msglst.item_title);
		mHolder.tvSentOn = (TextView) view.findViewById(R.id_msglst.item_senton);
		mHolder.tvContentLine = (TextView) view.findViewById(R.id_msglst.item_content_line);
		if (count != 3)
			mHolder.tvContentLine.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mHolder.ivIcon = (ImageView) view.findViewById(R.id_msglst.item_img);

		updateView (mHolder, c);

		view.setTag(mHolder);

		return view;
	}

	@Override
	public int getCount() {

		// Returns the smaller of the cursor size and count unless count is 0; e.g. 10 rows with
		// count 3 gives 3, with count 0 gives 10, and 2 rows with count 3 gives 2.
		return (super.getCount() >= count && count != 0) ? count : super.getCount();
	}
	
	private void  updateView (final MessageListHolder mHolder, Cursor c) {

		int indexMsgWrite = c.getColumnIndex("rwrite");
		String strReadStatus = c.getString (indexMsgWrite);
		
		// An rwrite value of "true", in any case, draws all three text views in bold; anything
		// else resets them to normal, which matters because recycled views keep their last
		// typeface.
		if (strReadStatus.equalsIgnoreCase("true")) {
			
			mHolder.tvSentOn.setTypeface(null, Typeface.BOLD);
			mHolder.tvTitle.setTypeface(null, Typeface.BOLD);
			mHolder.tvContentLine.setTypeface(null, Typeface.BOLD);
		} else {
			mHolder.tvSentOn.setTypeface(null, Typeface.NORMAL);
			mHolder.tvTitle.setTypeface(null, Typeface.NORMAL);
			mHolder.tvContentLine.setTypeface(null, Typeface.NORMAL);
		}
		
		int indexContentLine = c.getColumnIndex ("alerttxt");
		String strTxt = c.getString (indexContentLine);
		
		int indexSendOn = c.getColumnIndex ("senton");
		String dateSentOn  = c.getString (indexSendOn);
		// Cleared first so a recycled row never shows the previous message's time when senton is
		// null.
		mHolder.tvSentOn.setText("");
		
		if (dateSentOn != null) {
			try{	
			      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			      Date now = new Date();
			      String Today = sdf.format(now);
			      Date d1 = sdf.parse(dateSentOn.toString());
			      Date d2 = sdf.parse(Today);
			      //in milliseconds
			      long diff = d2.getTime() - d1.getTime();
			      long l = diff / 1000 % 60;
			      // Both times pass through the same pattern, so diff has whole-second precision
			      // and splits into minutes and hours within the day plus whole days; e.g. 90
			      // minutes gives difD 0, difH 1, difM 30, which selects "1 hour ago".
			      long difM = diff / (60 * 1000) % 60;
			      long difH = diff / (60 * 60 * 1000) % 24;
			      long difD = diff / (24 * 60 * 60 * 1000);
			      
			     if(difD == 0 && difH == 0 && difM == 0) {
			  	   mHolder.tvSentOn.setText("few secs ago");
			     }
			     else if(difD == 0 && difH == 0 && difM == 1){
			    	mHolder.tvSentOn.setText( difM + " min ago");
			   } else if(difD == 0 && difH == 0 && difM > 1){
			    mHolder.tvSentOn.setText(difM + " mins ago");
			   } else if(difD == 0 && difH == 1){
				   mHolder.tvSentOn.setText(difH + " hour ago");
			   } else if (difD == 0 && difH != 0){
			    // With under a day but several hours elapsed, a different day of the month means
			    // the message was sent before midnight, so it reads "yesterday"; e.g. sent at
			    // 22:00 and viewed at 03:00.
			    if(d2.getDate() == d1.getDate()){
			    	mHolder.tvSentOn.setText(difH + " hours ago");
			    }if(d2.getDate() != d1.getDate()) {
			    	mHolder.tvSentOn.setText( "yesterday");
			    }
			   }else if(difD >= 1) {
			      // Reparsing with the date-only pattern counts calendar days instead of 24-hour
			      // spans, so 30 hours that start at 23:00 cross two midnights and give difD1 2.
			      SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			      Date d11 =sdf1.parse(dateSentOn.toString());
			      Date d12 = sdf1.parse(Today);
			       long difD1 = (d12.getTime() - d11.getTime())/ (86400 * 1000 );
	
				    // One calendar day is always "yesterday"; a different year then shows the full
				    // date before the 2 to 5 "days ago" range, and 6 to 365 days shows day and
				    // month only.
				    if(difD1 == 1) {
				    	mHolder.tvSentOn.setText( "yesterday");
				    }else if(d11.getYear() != d12.getYear()) {
				    	String formattedDOB = new SimpleDateFormat("dd-MMM-yyyy ", Locale.getDefault()).format(sdf.parse(dateSentOn.toString()));
						mHolder.tvSentOn.setText(formattedDOB);
				    }else if (difD1 > 1 && difD1 <= 5) {							    
				    mHolder.tvSentOn.setText(difD1 + " days ago");
					}else if(difD1 > 5 && difD1 <= 365){
					  String formattedDOB = new SimpleDateFormat("dd-MMM ", Locale.getDefault()).format(sdf.parse(dateSentOn.toString()));
					  mHolder.tvSentOn.setText(formattedDOB); 
				 	} else if(difD1 > 365){
	              		String formattedDOB = new SimpleDateFormat("dd-MMM-yyyy ", Locale.getDefault()).format(sdf.parse(dateSentOn.toString()));
	              		mHolder.tvSentOn.setText(formattedDOB);
	            	 }
			   } else{
			     // Reached by some negative differences, where the sent time is later than now,
			     // e.g. 30 minutes ahead.
			     String formattedDOB = new SimpleDateFormat("dd-MMM-yyyy ", Locale.getDefault()).format(sdf.parse(dateSentOn.toString()));
			     mHolder.tvSentOn.setText(formattedDOB);
			   }
		   } catch(Exception e) {
			e.printStackTrace();
			// Any parse failure falls back to the raw senton text.
			mHolder.tvSentOn.setText(dateSentOn);
		   }
		}		
		
		int indexRecno = c.getColumnIndex ("recno");
		int mRecno = c.getInt (indexRecno);

		mHolder.recno = mRecno;

		int indexOperation = c.getColumnIndex ("operation");

		// Stays -1 when the operation column isn't a number, so none of the branches below match.
		int operation = -1;
		try {
			operation = Integer.parseInt(c.getString (indexOperation));
		}  catch (Exception nfe) {
			mHolder.tvTitle.setText("");
			mHolder.ivIcon.setImageResource(R.drawable.ic_launcher);
		}

		if (operation == 1) {

			mHolder.tvTitle.setText("Care Message");
			mHolder.ivIcon.setImageResource(R.drawable.care_message);
		}else if (operation == 2) {

			mHolder.tvTitle.setText("Promotions");
			mHolder.ivIcon.setImageResource(R.drawable.promotions);
		}else if (operation == 3) {

			mHolder.tvTitle.setText("Communication");
			mHolder.ivIcon.setImageResource(R.drawable.communication);
		}
		else if (operation == 4){

			mHolder.tvTitle.setText("Appointment");
			mHolder.ivIcon.setImageResource(R.drawable.appointment);
		}
		else if(operation == 5){

			mHolder.tvTitle.setText("Q & A Alert");
			mHolder.ivIcon.setImageResource(R.drawable.qna);}
		else if(operation == 6){

			mHolder.tvTitle.setText("Feedback Alert");
			mHolder.ivIcon.setImageResource(R.drawable.feedback);
		}

		mHolder.tvContentLine.setText(Html.fromHtml(strTxt));

		try {
			ViewTreeObserver vto = mHolder.tvContentLine.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
			{
				@Override
				public void onGlobalLayout() {
					ViewTreeObserver obs = mHolder.tvContentLine.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
					
					
					if (mHolder.tvContentLine.getLineCount() > 4) {
						
						// getLineEnd(3) is the end offset of the fourth line; four characters are
						// cut from it to make room for the ellipsis, e.g. an offset of 200 keeps
						// 196 characters plus "...".
						int lineEndIndex = mHolder.tvContentLine.getLayout().getLineEnd(3);
	                    String text = mHolder.tvContentLine.getText().subSequence(0, lineEndIndex-4) + "...";
	                    mHolder.tvContentLine.setText(text);
					}
					
				}
			});
		}catch(Exception e) {

		}
		
		// With a limit above 3 the body is held at three lines with marquee ellipsizing.
		if (count > 3) {
			
			mHolder.tvContentLine.setLines(3);
			mHolder.tvContentLine.setMinEms(3);
			mHolder.tvContentLine.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		}
	}
	
	public void updateMoremsg(){
		
		// Raising count to the cursor's size makes getCount report every row, and the redraw then
		// shows them.
		count = super.getCount();
		notifyDataSetChanged();
	}
}
