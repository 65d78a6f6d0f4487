/*
 * Receives Firebase data messages and acts on them by their "type" field. Type 3 updates a stored
 * e-consult, broadcasts "econ_notify", adds or removes a calendar reminder and posts a
 * notification. Type 4 broadcasts a call request on "econ_call", which the IncomingCallReceiver
 * registered for the service's lifetime listens for. Type 5 and every other type post a
 * notification built by generateNotification. Any exception that escapes the handling is logged
 * and the message is dropped.
 */
package in.telberia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.telberia.data.DbManager;
import in.telberia.receivers.IncomingCallReceiver;
import in.telberia.util.CalenderRemainder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FcmListenerService extends FirebaseMessagingService {
    private String TAG="FcmListenerService";
    /**
     * Seeded from the clock so ids are unlikely to repeat an earlier process's. The modulo keeps
     * the seed in int range, and incrementAndGet wraps to negative past Integer.MAX_VALUE.
     */
    private static final AtomicInteger sNotificationCounter = new AtomicInteger((int) (System.currentTimeMillis() % Integer.MAX_VALUE));
    /**
     * Set in onCreate and unregistered in onDestroy; it stays null if construction throws.
     */
    private IncomingCallReceiver incomingCallReceiver;
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            incomingCallReceiver = new IncomingCallReceiver(getApplicationContext());
            registerReceiver(incomingCallReceiver, new IntentFilter("econ_call"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that exception is swallowed here.
        try {
            if (incomingCallReceiver != null) {
                unregisterReceiver(incomingCallReceiver);
            }
        } catch (java.lang.IllegalArgumentException e) {
        }
    }

    /**
     * Called when message is received.
     *
     * @param message
     *            RemoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Fields absent from the data map stay empty strings, so a message without "type" falls
        // through to the plain notification.
        String msg="",msgtype="",recId="";
        try{
            message.getFrom();
            Map<String, String> data = message.getData();
            if (data.containsKey("message")) {
                msg = data.get("message");
            }
            if (data.containsKey("type")) {
                msgtype = data.get("type");
            }
            if (data.containsKey("key_id")) {
                recId = data.get("key_id");
            }
            Log.e(TAG,"onmsg received");
            Log.e(TAG,"msg:"+msg);
            Log.e(TAG,"msgtype:"+msgtype);
            Log.e(TAG,"recId:"+recId);

            if (msg != null) {
                // The raw message text goes to CommonUtilities.displayMessage1 before any
                // type-specific handling.
                CommonUtilities.displayMessage1(getApplicationContext(), msg);
            }
            if (msgtype.trim().equalsIgnoreCase("3")) {// Econsult status update
                String[] econRemainderDetail=null;
                try {
                    // The app calendar is created on first need, when the id lookup returns -1.
                    if (CalenderRemainder.getSmartRxCalendarId(getApplicationContext()) == -1) {
                        CalenderRemainder.CreateCalendar(getApplicationContext());
                    }
                    // Splits on the literal "***" separator. Parts 0 to 5 are read, so a shorter
                    // message throws an index error that the outer catch logs. Parts 3 and 4 reach
                    // updateEconsultStatus in swapped order.
                    econRemainderDetail = msg.split("\\*\\*\\*");
                    DbManager.getInstance(getApplicationContext()).updateEconsultStatus(econRemainderDetail[0], econRemainderDetail[1], econRemainderDetail[2], econRemainderDetail[4], econRemainderDetail[3], recId);
                    updateEconsult(getApplicationContext(), recId, 0, "");
                    // Only a value of "2" in part 4 adds a reminder; any other value removes the
                    // one keyed by recId, which must parse as an int.
                    if (econRemainderDetail[4].trim().equalsIgnoreCase("2")) {
                        // Date and time parts are joined with a space and parsed in the default
                        // locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date d1 = sdf.parse(econRemainderDetail[1] + " " + econRemainderDetail[2]);
                        CalenderRemainder.AddReminder(getApplicationContext(), Integer.parseInt(recId), d1.getTime(), econRemainderDetail[0]);
                    } else {
                        CalenderRemainder.RemoveRemainder(getApplicationContext(), Integer.parseInt(recId));
                    }
                    generateNotification(getApplicationContext(), econRemainderDetail[5], msgtype);
                } catch (ParseException e) {
                    e.printStackTrace();
                    econRemainderDetail = msg.split("\\*\\*\\*");
                    generateNotification(getApplicationContext(), econRemainderDetail[5], msgtype);
                }
            } else if (msgtype.trim().equalsIgnoreCase("4")) {// Econsult
                // Request
                // Call

                updateEconsult(getApplicationContext(), recId, 1, msg);

            } else if (msgtype.trim().equalsIgnoreCase("5")) {// Fitbit
                ShowFitBit(getApplicationContext(), msg);
            } else {
                generateNotification(getApplicationContext(), msg, msgtype);
            }
        }catch (Exception e){
            Log.e(TAG, "onMessageReceived failed", e);
        }
    }
    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message, String messageType) {
        // A tap opens NotificationDialogActivity with the message, the post time in milliseconds
        // and the type as string extras.
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        // The builder and the channel created below share this id, so on Android O and later the
        // notification posts to that channel.
        String channelId = "rxdx-member";
        NotificationCompat.Builder  mBuilder = new NotificationCompat.Builder(context,channelId)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.app_name)).setContentText(Html.fromHtml(message));

        Intent resultIntent = new Intent(context, NotificationDialogActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("msg", message);
        resultIntent.putExtra("date", when + "");
        resultIntent.putExtra("type", messageType + "");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(NotificationDialogActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Each call gets a fresh id, used both as the PendingIntent request code and as the
        // notification id. Each notification therefore keeps its own extras and does not replace
        // an earlier one, and FLAG_CANCEL_CURRENT drops any older PendingIntent with the same
        // code.
        int id = sNotificationCounter.incrementAndGet();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        mBuilder.setAutoCancel(true);

        // The collapsed and expanded custom layouts carry the same icon, title and text.
        RemoteViews mContentView = new RemoteViews(
                context.getPackageName(), R.layout.custom_push
        );
        mContentView.setImageViewResource(R.id.image,icon);
        mContentView.setTextViewText(R.id.title, context.getString(R.string.app_name));
        mContentView.setTextViewText(R.id.text, Html.fromHtml(message));

        RemoteViews mBigContentView = new RemoteViews(
                context.getPackageName(), R.layout.custom_expanded_push
        );
        mBigContentView.setImageViewResource(R.id.image,icon);
        mBigContentView.setTextViewText(R.id.title, context.getString(R.string.app_name));
        mBigContentView.setTextViewText(R.id.text, Html.fromHtml(message));

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        mBuilder.setCustomContentView(mContentView);
        if (android.os.Build.VERSION.SDK_INT > 13) {
            mBuilder.setCustomBigContentView(mBigContentView);
        }
        CharSequence name = "Channel Name";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // The channel is created on every call; Android keeps the settings of an existing channel
        // id, so only the first creation takes effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, name,importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        mNotificationManager.notify(id, mBuilder.build());
    }
    /**
     * A call value of 1 sends "econ_call" with the id, the flag and the message text. Any other
     * value sends "econ_notify" with only the id.
     */
    private void updateEconsult(Context context, String appid, int call,String msg) {
        if (call == 1) {
            Intent newintent = new Intent("econ_call");
            newintent.putExtra("key_id", appid);
            newintent.putExtra("make_call", call);
            newintent.putExtra("showtxt",msg);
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
        // Same as the default branch, except that the type is fixed to "5".
        generateNotification(context, msg, "5");
    }
}
