/*
 * Handles a broadcast that carries an appointment id and opens that consultation's reply screen,
 * unless the call screen is already on top. If the id is not yet in the local database, it first
 * refreshes the appointment list on a background thread, and the screen opens once that thread
 * reports back through mHandler. The fields income_flag and income_econ_id carry the pending id
 * from onReceive to the handler, and OpenEconsultDetails clears them.
 */
package in.telberia.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import in.telberia.AppDelegate;
import in.telberia.ConsultationPagerActivity;
import in.telberia.EconsultPostReplyActivity;
import in.telberia.R;
import in.telberia.data.DbManager;
import in.telberia.threads.GetAppointmentListThread;
import in.telberia.util.Util;

public class IncomingCallReceiver extends BroadcastReceiver
{
    private Context mContext;
    AppDelegate delegate;
    public static final String ECON_NOTIFY = "econ_call";
    private boolean income_flag = false;
    private int income_econ_id = 0;
    /**
     * OpenEconsultDetails casts mContext to AppDelegate, so the context given here must be the
     * application's AppDelegate instance.
     */
    public IncomingCallReceiver(Context context)
    {
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // key_id arrives as a string and is parsed, so a non-numeric value throws
        // NumberFormatException before anything else runs.
        int recId = Integer.parseInt(intent.getExtras().getString("key_id"));
        int make_call = intent.getExtras().getInt("make_call");
        String NotificationTxt = intent.getExtras().getString("showtxt");
        Cursor appCursor = DbManager.getInstance(mContext).getAppointmentItem(recId);
        int appCount = appCursor.getCount();
        appCursor.close();
        if(appCount == 0){// We are fetching Apoitment list here.
            if(Util.isNetworkOnline(mContext)){
                if(Util.isNetworkOnline(mContext)){
                    // These are set before the thread starts so that, when message 110 comes back,
                    // the handler opens this id instead of showing the list.
                    income_flag = true;
                    income_econ_id = recId;
                    new GetAppointmentListThread(mContext, mHandler, 2).start();
                }
            }
        }else {
            try{
                ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
                // getRunningTasks(1) returns the most recent task, and the match against the
                // call_activity string ignores case. If anything in this block throws, no screen
                // is opened.
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                if(!cn.getClassName().equalsIgnoreCase(mContext.getString(R.string.call_activity))) {
                    OpenEconsultDetails(recId);
                }
            }catch(Exception ex){}
        }
    }

    /**
     * With no Looper argument this Handler binds to the looper of the thread that builds the
     * receiver, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 110)
            {
                if(income_flag){
                    OpenEconsultDetails(income_econ_id);
                }else{
                    showAppList();
                }
            }
            else if(msg.what == 111)
            {

            }
        }
    };
    private void OpenEconsultDetails(int econid){
        delegate = (AppDelegate) mContext;
        delegate.mRoom = null;
        delegate.mStream=null;
        delegate.isStreamResume = false;
        income_flag = false;
        income_econ_id = 0;
        Intent newintent = new Intent(mContext, EconsultPostReplyActivity.class);
        newintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        newintent.putExtra("appid",econid);
        mContext.startActivity(newintent);
    }

    private void showAppList(){
        Intent newIntent = new Intent(mContext, ConsultationPagerActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("flag", false);
        newIntent.putExtra("type", 2);
        mContext.startActivity(newIntent);
    }
}
