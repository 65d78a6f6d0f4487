/*
 * Handles Google Cloud Messaging callbacks for the app. Registration stores the id under the
 * "regId" preference, and lifecycle events and errors are passed to
 * CommonUtilities.displayMessage1. onMessage reads the "message", "type" and "key_id" extras and
 * dispatches on type. Type 3 updates an e-consult record, a calendar reminder and listening
 * screens; type 4 broadcasts a call request; type 5 and unknown types post a notification. Every
 * notification goes through generateNotification, which opens NotificationDialogActivity and
 * reuses a single notification id.
 */
package in.telberia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.util.CalenderRemainder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Method called on device registered
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {

        if (registrationId != null) {
            CommonUtilities.displayMessage1(context, "Your device registred with GCM");
            // Nothing is stored when the id is null.
            AppPref.updatePref(getApplicationContext(), "regId", registrationId);
        }
    }

    /**
     * Method called on device unregistred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {

        if (registrationId != null) {
            CommonUtilities.displayMessage1(context, getString(R.string.gcm_unregistered));
        }
    }

    /**
     * Method called on Receiving a new message
     */
    @Override
    protected void onMessage(Context context, Intent intent) {

        // Any exception drops the message and is logged. This covers missing extras, a null
        // "type", too few fields and a non-numeric key_id.
        try {
            String message = intent.getExtras().getString("message");
            String msgtype = intent.getExtras().getString("type");
            String recId = intent.getExtras().getString("key_id");
            // A null message skips only this display call; the branches below still read it.
            if (message != null) {
                CommonUtilities.displayMessage1(context, message);
            }
            // The comparison is trimmed and case-insensitive, so " 3 " also selects this branch.
            if(msgtype.trim().equalsIgnoreCase("3")){
                try{

                    // A result of -1 is taken to mean no calendar exists yet, so one is created
                    // before any reminder is added.
                    if (CalenderRemainder.getSmartRxCalendarId(getApplicationContext()) == -1){
                        CalenderRemainder.CreateCalendar(getApplicationContext());
                    }

                    // The message is split on the literal "***" and needs at least six fields.
                    // Fields 1 and 2 join into a "yyyy-MM-dd HH:mm:ss" date-time, field 4 is the
                    // status tested below and field 5 is the notification text. The database
                    // update receives fields 0, 1, 2, 4 and 3 in that order.
                    String[] econRemainderDetail = message.split("\\*\\*\\*");
                    DbManager.getInstance(context).updateEconsultStatus(econRemainderDetail[0], econRemainderDetail[1], econRemainderDetail[2], econRemainderDetail[4],econRemainderDetail[3],recId);
                    updateEconsult(context, recId,0,"");

                    // Status "2", after trimming, schedules a reminder at the parsed time, keyed
                    // by the numeric key_id. Any other status removes the reminder with that key.
                    if (econRemainderDetail[4].trim().equalsIgnoreCase("2")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date d1 = sdf.parse(econRemainderDetail[1] + " " + econRemainderDetail[2]);
                        CalenderRemainder.AddReminder(getApplicationContext(),Integer.parseInt(recId),d1.getTime(),econRemainderDetail[0]);
                    }else{
                        CalenderRemainder.RemoveRemainder(getApplicationContext(),Integer.parseInt(recId));
                    }

                    generateNotification(context, econRemainderDetail[5], msgtype);
                }catch (ParseException e){
                    e.printStackTrace();
                    String[] econRemainderDetail = message.split("\\*\\*\\*");
                    generateNotification(context, econRemainderDetail[5], msgtype);

                }

            }else if(msgtype.trim().equalsIgnoreCase("4")){
                // Type 4 only broadcasts econ_call with the message as showtxt; nothing is posted
                // to the status bar.
                updateEconsult(context, recId,1,message);
            }else if(msgtype.trim().equalsIgnoreCase("5")){
                ShowFitBit(context,message);
            }else {
                generateNotification(context, message,msgtype);
            }
        }catch(Exception e){
            Log.e(TAG, "onMessage failed", e);
        }

    }

    /**
     * Method called on receiving a deleted message
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        String message = getString(R.string.gcm_deleted, total);
        if (message != null) {
            CommonUtilities.displayMessage1(context, message);
        }
    }

    /**
     * Method called on Error
     */
    @Override
    public void onError(Context context, String errorId) {
        if (errorId != null) {
            CommonUtilities.displayMessage1(context, getString(R.string.gcm_error, errorId));
        }
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        if (errorId != null) {
            CommonUtilities.displayMessage1(context, getString(R.string.gcm_recoverable_error, errorId));
        }
        // Whether to retry is left to the base class.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message,String messageType) {

        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(icon)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(Html.fromHtml(message));

        Intent resultIntent = new Intent(context, NotificationDialogActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("msg", message);
        resultIntent.putExtra("date", "" + when);
        resultIntent.putExtra("type", "" + messageType);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(NotificationDialogActivity.class);
        stackBuilder.addNextIntent(resultIntent);


        // The request code is random from 0 to 99. FLAG_CANCEL_CURRENT cancels an earlier pending
        // intent with the same code and builds a fresh one carrying these extras.
        int id = new Random().nextInt( 100 );
        PendingIntent resultPendingIntent = PendingIntent.getActivity( context, id, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder.setAutoCancel(true);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);
        // Use the default vibration pattern
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        // Every call uses id 0, so each new notification replaces the previous one in the status
        // bar.
        int mId = 0;
        mNotificationManager.notify(mId, mBuilder.build());

    }

    /**
     * When call is 1 it broadcasts "econ_call" with the id, the call flag and the text. Any other
     * value broadcasts "econ_notify" with only the id, and msg is ignored.
     */
    private void updateEconsult(Context context, String appid, int call, String msg) {
        if (call == 1) {
            Intent newintent = new Intent("econ_call");
            newintent.putExtra("key_id", appid);
            newintent.putExtra("make_call", call);
            newintent.putExtra("showtxt", msg);
            context.sendBroadcast(newintent);
        }else{
            Intent newintent = new Intent("econ_notify");
            newintent.putExtra("key_id", appid);
            context.sendBroadcast(newintent);
        }

    }

    /**
     * The Fitbit notice: a notification whose dialog shows the message.
     */
    private void ShowFitBit(Context context, String msg) {
        generateNotification(context, msg, "5");
    }
}
