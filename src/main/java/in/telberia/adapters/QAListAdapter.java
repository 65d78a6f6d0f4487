/*
 * Binds question rows from a cursor to list items showing the title, an HTML-rendered description,
 * how long ago the question changed, a status icon and an optional turnaround badge. newView makes
 * a holder for the six views and tags the row with it; bindView reuses that holder, and both fill
 * it through updateView. Text weight, icon and badge are decided from cursor columns on each bind.
 */
package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.QAlistHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QAListAdapter extends CursorAdapter {
	private final Context context;
	LayoutInflater mInflater;
	String hoursminutes[];

	public QAListAdapter(Cursor c, Context context) {
		super(context, c, false);
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor c) {
		QAlistHolder mHolder = (QAlistHolder) convertView.getTag();
		updateView(convertView, mHolder, c);
		convertView.setTag(mHolder);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = mInflater.inflate(R.layout.item_qalist, null);
		QAlistHolder mHolder = new QAlistHolder();
		mHolder.tvTitle = (TextView) convertView.findViewById(R.id_qalist.item_title);
		mHolder.tvDesc = (TextView) convertView
				.findViewById(R.id_qalist.item_content_line);
		mHolder.tvModified = (TextView) convertView
				.findViewById(R.id_qalist.item_senton);
		mHolder.ivImg = (ImageView) convertView.findViewById(R.id_qalist.item_img);
		mHolder.tvETA=(TextView)convertView.findViewById(R.id_qalist.eta);
		mHolder.EtaLable=(TextView)convertView.findViewById(R.id_qalist.Tview);
		updateView(convertView, mHolder, cursor);
		convertView.setTag(mHolder);
		return convertView;
	}

	private void updateView(View convertView, QAlistHolder mHolder, Cursor c) {
		int indexTitle = c.getColumnIndex("qtitle");
		String strTitle = c.getString(indexTitle);
		mHolder.tvTitle.setText(strTitle);

		int indexDesc = c.getColumnIndex("qdesc");
		String strDesc = c.getString(indexDesc);
		mHolder.tvDesc.setText(Html.fromHtml(strDesc));

		int indexModified = c.getColumnIndex("modified");
		String strModified = c.getString(indexModified);

		// A null modified leaves the time label empty.
		mHolder.tvModified.setText("");
		if (strModified != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss",Locale.getDefault());
				Date now = new Date();

				// Formatting now and parsing it back with the same pattern drops milliseconds, so
				// both times are whole seconds in the default time zone before they are
				// subtracted.
				String Today = sdf.format(now);

				Date d1 = sdf.parse(strModified);
				Date d2 = sdf.parse(Today);

				// in milliseconds
				long diff = d2.getTime() - d1.getTime();

				long l = (diff / 1000) % 60;
				// The difference splits into whole days, hours within the day and minutes within
				// the hour; 26 hours 5 minutes gives difD 1, difH 2, difM 5.
				long difM = (diff / (60 * 1000)) % 60;
				long difH = (diff / (60 * 60 * 1000)) % 24;
				long difD = diff / (24 * 60 * 60 * 1000);
				
				
				// The branches below cover every zero or positive difference; only a modified time
				// at least a minute after now reaches the final else and shows the full date.
				if((difD==0)&&(difH==0)&&(difM==0)){
					mHolder.tvModified.setText("few secs ago");
				}
				
				else if((difD==0)&&(difH==0)&&(difM==1)){
					mHolder.tvModified.setText(difM+" min ago");
				}
				else if((difD==0)&&(difH==0)&&(difM>1)){
					mHolder.tvModified.setText(difM+" mins ago");
				}
				
				else if((difD==0)&&(difH==1)){
					mHolder.tvModified.setText(difH+" hour ago");
				}
				
				else if((difD==0)&&(difH!=0)){
					// A gap of 2 to 23 hours still reads yesterday when the day of month changed:
					// 23:30 to 02:10 gives difH 2 with differing dates.
					if(d2.getDate()==(d1.getDate())){
						mHolder.tvModified.setText(difH+" hours ago");	
					}
					if(d2.getDate()!=(d1.getDate())){
						mHolder.tvModified.setText("yesterday");
					}
				}
				
				else if(difD>=1){
					
					// From a day onward, calendar days are counted on date-only values, and
					// rounding absorbs 23- or 25-hour days; changed at 23:00 and viewed at 01:00
					// two days later, difD is 1 but difD1 is 2.
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
					
					Date d11=null,d12=null;				
					
					d11=sdf1.parse(strModified);
					d12 = sdf1.parse(Today);
					
					long difD1 = Math.round((d12.getTime() - d11.getTime())
							/ (24.0 * 60 * 60 * 1000));

					String formattedDOB = null;
					
					// Order matters: a one-day gap says yesterday even across a year change, while
					// any other year change shows the full date before the 5-day and 365-day rules
					// are tried.
					if(difD1==1){
						mHolder.tvModified.setText("yesterday");
					}
					
					else if(d11.getYear()!=d12.getYear()){  
						 formattedDOB = new SimpleDateFormat("dd-MMM-yyyy ",Locale.getDefault()).format(sdf.parse(strModified));
						 mHolder.tvModified.setText(formattedDOB);
					}
					
					else if((difD1>1)&&(difD1<=5)){
						mHolder.tvModified.setText(difD1+" days ago");	
					}
					
					else if((difD1>5)&&(difD1<=365)){
						formattedDOB = new SimpleDateFormat("dd-MMM ",Locale.getDefault()).format(sdf.parse(strModified));
						 mHolder.tvModified.setText(formattedDOB);
					}
					else if(difD1>365){
						 formattedDOB = new SimpleDateFormat("dd-MMM-yyyy ",Locale.getDefault()).format(sdf.parse(strModified));
						 mHolder.tvModified.setText(formattedDOB);	
					}
				
				}
				
				else {
					 String formattedDOB = new SimpleDateFormat("dd-MMM-yyyy ",Locale.getDefault()).format(sdf.parse(strModified));
					 mHolder.tvModified.setText(formattedDOB);	
				}
				
			} catch (Exception e) {
				// Any parse or other failure inside the block falls back to showing the stored
				// string unchanged.
				e.printStackTrace();
				mHolder.tvModified.setText(strModified);
			}
		}

		int indexDocReadStatus = c.getColumnIndex("docreadstatus");
		int docReadStatus = c.getInt(indexDocReadStatus);
		
		// Both branches set the style because recycled rows keep their last typeface;
		// docreadstatus 1 gives normal text and any other value bold.
		if (docReadStatus == 1) {
			mHolder.tvDesc.setTypeface(null, Typeface.NORMAL);
			mHolder.tvTitle.setTypeface(null, Typeface.NORMAL);
			mHolder.tvModified.setTypeface(null, Typeface.NORMAL);
		} else {
			mHolder.tvDesc.setTypeface(null, Typeface.BOLD);
			mHolder.tvTitle.setTypeface(null, Typeface.BOLD);
			mHolder.tvModified.setTypeface(null, Typeface.BOLD);
		}

		int indexFeed = c.getColumnIndex("askrfeed");
		int feedback = c.getInt(indexFeed);
		
		int indexMarkedAnswer = c.getColumnIndex("iscompleted");
		int markedAnswer = c.getInt(indexMarkedAnswer);
		
		// iscompleted 1 wins over askrfeed 2, so a completed question never shows the feedback
		// icon.
		if (markedAnswer == 1) {
			mHolder.ivImg.setImageResource(R.drawable.answered);
		} else if (feedback == 2) {
			mHolder.ivImg.setImageResource(R.drawable.feedback_blue);
		} else {
			mHolder.ivImg.setImageResource(R.drawable.qna);
		}

		int indexRecno = c.getColumnIndex("qid");
		// qid is read as text and parsed, so a non-numeric value throws NumberFormatException out
		// of updateView.
		mHolder.recno = Integer.parseInt(c.getString(indexRecno));

		int last_repid = c.getColumnIndex("lans");
		mHolder.last_repid = c.getInt(last_repid);

		int indexCompleted = c.getColumnIndex("iscompleted");
		mHolder.completedStatus = c.getString(indexCompleted);
		
		int indexeta=c.getColumnIndex("turnaround");
		String ETA=c.getString(indexeta);
		
		// An empty turnaround hides the badge and its label; otherwise they show only for status
		// Pending, compared ignoring case, with trcolor "0" giving red and any other value green.
		// Every path sets visibility so a recycled row cannot keep a stale badge.
		if(ETA.equalsIgnoreCase("")){
			mHolder.tvETA.setVisibility(View.GONE);
			mHolder.EtaLable.setVisibility(View.GONE);
		}else{
		int status=c.getColumnIndex("status");
		String Status=c.getString(status);
		
		if(Status.equalsIgnoreCase("Pending")){
			mHolder.tvETA.setVisibility(View.VISIBLE);
			mHolder.EtaLable.setVisibility(View.VISIBLE);
			mHolder.tvETA.setText(ETA);
			
			int indexeTrcolour=c.getColumnIndex("trcolor");
			String TRcolour=c.getString(indexeTrcolour);
		
			if(TRcolour.equalsIgnoreCase("0")){
				 mHolder.tvETA.setBackgroundColor(Color.RED);	
			}
			else{
				 mHolder.tvETA.setBackgroundColor(Color.GREEN);	
			}
		}
		else{
			mHolder.tvETA.setVisibility(View.GONE);
			mHolder.EtaLable.setVisibility(View.GONE);
		}
		}
	}
}
