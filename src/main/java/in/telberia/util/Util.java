/*
 * Collects helpers used across the app: the device phone number, MD5 hex digests, logging off and
 * returning to main screens, date formatting and comparison, downloading a URL into app-private
 * storage, loading bitmaps from private files or sampled from disk, a network check that also
 * shows a toast, input validation, rounding and file-name parsing. Shared state is kept in a few
 * static fields, chiefly the splash bitmap cached by getAppSplash and the split array reused by
 * getIconName. Many methods swallow I/O and parse errors and return an empty string, null, false
 * or a default value instead.
 */
package in.telberia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.widget.Toast;

import in.telberia.LoginActivity;
import in.telberia.MainActivity;
import in.telberia.QAListActivity;
import in.telberia.R;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;

public class Util {
    public static final String APP_DATE_FORMAT = "dd-MMM-yyyy";
    public static final String APP_TIME_FORMAT = "hh:mm a";
    private static final String TAG = "Util";
    public static final String MIME_TYPE_PDF = "application/pdf";
    private static Bitmap mAppIcon = null;
    private static Bitmap mProfileIcon = null;
    /**
     * Overwritten by every getIconName call.
     */
    private static String[] IconNameSplit;
    private static Bitmap mSpalshIcon = null;
    /**
     * Drops the first two characters of the line number, so a 12-character value of two prefix
     * characters plus ten digits returns the ten digits. A null number, a value shorter than two
     * characters or any exception, such as a missing phone permission, yields "".
     */
    public static String getMy10DigitPhoneNumber(Context context) {
        String s = "";
        try {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String str_phone_full=   mTelephonyMgr.getLine1Number();
            if(str_phone_full!=null)
            {
                return   s = str_phone_full.substring(2);

            }

        } catch (Exception e) { /* eat */ }
        return s;
    }
    /**
     * Hashes the bytes of s in the platform default charset and returns 32 lowercase hex
     * characters; null is returned only when no MD5 provider exists.
     */
    public static final String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF stops sign extension, and the loop pads to two digits: byte -1
				// becomes "ff" and byte 10 becomes "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Clears the local session first, then opens the login screen. CLEAR_TOP finishes any
     * activities above an existing login instance, and NEW_TASK lets a non-Activity context start
     * it.
     */
    public static void initLogOff(Context m_context) {
        DbManager.getInstance(m_context).logoff();
        Intent intent = new Intent(m_context, LoginActivity.class);
        intent.putExtra("finish", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_context.startActivity(intent);

    }

    /**
     * Falls back to the app_name string when no hospital name has been stored.
     */
    public static String getAppTitle(Context m_context) {
        String sAppTitle = AppPref.getPref(m_context, "hospitalName");
        if (sAppTitle == null) {
            sAppTitle = m_context.getString(R.string.app_name);
        }
        return sAppTitle;
    }

    /**
     * miliSecond must be a decimal epoch value in milliseconds; a non-numeric string throws
     * NumberFormatException to the caller.
     */
    public static String convertDate(String miliSecond, String expectedPattern) {
        return DateFormat.format(expectedPattern, Long.parseLong(miliSecond))
                .toString();
    }

    /**
     * Reads the whole response into memory before opening the output file, so a failure while
     * reading leaves any earlier file of that name unchanged. The data is written in private mode,
     * replacing the file, and I/O errors are swallowed without any result.
     */
    public static void DownloadFromUrl(Context m_context, String DownloadUrl, String fileName) {
        InputStream is = null;
        BufferedInputStream bis = null;
        try {

            URL url = new URL(DownloadUrl);
            long startTime = System.currentTimeMillis();
            URLConnection ucon = url.openConnection();

            //Define InputStreams to read from the URLConnection.
             is = ucon.getInputStream();
             bis = new BufferedInputStream(is);

            // 5000 is only the starting capacity; the buffer grows as bytes are appended.
            ByteArrayBuffer baf = new ByteArrayBuffer(5000);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            FileOutputStream fos = m_context.openFileOutput(fileName, m_context.MODE_PRIVATE);
            try {
                fos.write(baf.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (IOException e) {


        }
        finally {
            try {
                if (bis!=null) {
                    bis.close();
                }
                if (is!=null) {
                    is.close();
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Both branches reread and decode the file, so the cached bitmap is refreshed on every call;
     * when the file is missing, the previously cached bitmap, or null, is returned.
     */
    public static Bitmap getAppSplash(Context m_context) {
        InputStream is;

        try {
            if (mSpalshIcon == null) {
                is = m_context.openFileInput(m_context.getString(R.string.splash_img));
                try {
                    mSpalshIcon = BitmapFactory.decodeStream(is);
                } finally {
                    closeQuietly(is);
                }
            } else {
                is = m_context.openFileInput(m_context.getString(R.string.splash_img));
                try {
                    mSpalshIcon = BitmapFactory.decodeStream(is);
                } finally {
                    closeQuietly(is);
                }
            }
        } catch (FileNotFoundException e) {
        }
        return mSpalshIcon;
    }

    /**
     * Returns null when the private file is missing or cannot be decoded.
     */
    public static Bitmap getInfoImage(Context m_context, String Filename) {
        InputStream is;
        Bitmap m_bitmap = null;
        try {

            is = m_context.openFileInput(Filename);
            try {
                m_bitmap = BitmapFactory.decodeStream(is);
            } finally {
                closeQuietly(is);
            }

        } catch (FileNotFoundException e) {
        }

        return m_bitmap;
    }

    /**
     * Only builds the path and creates neither file nor folder; the timestamp has one-second
     * resolution, so two calls within the same second return the same path.
     */
    public static String getNewAttachmentFilePath(Context ctx) {

        File aFile = new File(Environment.getExternalStorageDirectory()
                + File.separator + ctx.getString(R.string.app_name)
                + File.separator
                + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault())
                .format(new Date()) + ".jpg");
        return aFile.getAbsolutePath();
    }

    /**
     * Treats a network that is connected or still connecting as online; when offline it shows a
     * short toast as a side effect, so it must run where a toast can be shown.
     */
    public static boolean isNetworkOnline(Context c) {
        boolean status = false;
        ConnectivityManager cm = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            status = true;
        } else {
            Toast.makeText(c, c.getString(R.string.lbl_network_unavailable),
                    Toast.LENGTH_SHORT).show();
        }

        return status;

    }

    public static void backToHome(Activity activity) {
        Intent backToHomeIntent = new Intent(activity, MainActivity.class);
        // If MainActivity is already in the back stack, CLEAR_TOP finishes the activities above it
        // instead of stacking a new copy on top.
        backToHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(backToHomeIntent);


    }
    public static void backToQAList(Activity activity) {
         Intent backToQAIntent = new Intent(activity, QAListActivity.class);
        backToQAIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         // The extra tells QAListActivity it was reached by this return path.
         backToQAIntent.putExtra("flag", true);
        activity.startActivity(backToQAIntent);


    }
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches();
        }
    }

    /**
     * True only for one or more ASCII letters or spaces: "ab c" passes, while "a1" and "" fail.
     */
    public final static boolean isValidText(CharSequence target) {

        boolean result = false;
        if (target == null) {
            return false;
        } else {
            final Pattern ps = Pattern.compile("^[a-zA-Z ]+$");
            final Matcher ms = ps.matcher(target);
            return result = ms.matches();

        }
    }

    /**
     * Day must follow dd-MMM-yyyy with month names in the default locale; the same formatter is
     * then switched to EEE to give the short day name.
     */
    public static String getDayOfWeak(String Day) {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = null;
        try {
            date = df.parse(Day);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        df.applyPattern("EEE");
        return df.format(date);
    }
    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed, and any
     * exception silently ends the copy with the bytes written so far kept in os.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }

    public static Bitmap decodeFile(File f){
        Bitmap b = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(fis, null, o);
            } finally {
                closeQuietly(fis);
            }

            // Halve the size while both sides stay at least 1024 pixels
            int scale = 1;
            // For a 4000 x 3000 image: 2000 and 1500 are both at least 1024, so scale becomes 2;
            // then 1000 is below 1024, so decoding uses a sample size of 2 and gives about 2000 x
            // 1500.
            while (o.outWidth / scale / 2 >= 1024 && o.outHeight / scale / 2 >= 1024) {
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream fis2 = new FileInputStream(f);
            try {
                b = BitmapFactory.decodeStream(fis2, null, o2);
            } finally {
                closeQuietly(fis2);
            }
        } catch (FileNotFoundException e) {}
        return b;
    }

    /** Closes the stream, if there is one, and drops an error in closing it. */
    public static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * Returns true for every context; c is not consulted.
     */
    public static boolean canDisplayPdf(Context c) {
        return true;
    }

    /**
     * Multiplies by 10^places, rounds half up with Math.round and divides back: round(1.25, 1)
     * gives 12.5, then 13, then 1.3, and round(-1.25, 1) gives -12.5, then -12, then -1.2. A
     * negative places value throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
    /**
     * Encodes spaces as %20, then keeps the text after the last underscore if there is one,
     * otherwise after the last slash: "img/a b_c.png" gives "c.png", and "img/ab.png" gives
     * "ab.png".
     */
    public static String getIconName(String IconPath) {
        String Icon_name = IconPath.replaceAll(" ", "%20");
        if (Icon_name.contains("_")) {
            IconNameSplit = Icon_name.split("_");


        }
        else {
            IconNameSplit = Icon_name.split("/");

        }

        return IconNameSplit[IconNameSplit.length - 1];

    }
    /**
     * epoch is in seconds and is scaled to milliseconds; the date is formatted in the default time
     * zone.
     */
    public static String usingDateFormatter(long epoch)
    {
        java.util.Date date = new java.util.Date(epoch * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(date);
    }
    /**
     * Both strings must match yyyy-MM-dd HH:mm:ss. The result is 1 when the first time is later,
     * -1 when it is earlier and 0 when they are equal; any parse failure leaves the default of 1.
     */
    public static int compateTime(String smartrx_max_time,String current_timem)
    {
        int result=1;
        try {
            String string1 = smartrx_max_time;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = sdf.parse(string1);

            String string2 = current_timem;

            Date date2 = sdf.parse(string2);

            if(date1.compareTo(date2)>0)
            {


            }else if(date1.compareTo(date2)<0)
            {
                result=-1;
            }else if(date1.compareTo(date2)==0)
            {

                result=0;

            }
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        return result;

    }
    /**
     * Matches the suffix of the whole string, in all lowercase or all uppercase only, so ".Png"
     * returns false.
     */
    public static boolean checkImageExtension(String extension) {
        return extension.endsWith(".png")
                || extension.endsWith(".gif")
                || extension.endsWith(".jpg")
                || extension.endsWith(".jpeg")
                || extension.endsWith(".bmp")
                || extension.endsWith(".tif")

                || extension.endsWith(".PNG")
                || extension.endsWith(".GIF")
                || extension.endsWith(".JPG")
                || extension.endsWith(".JPEG")
                || extension.endsWith(".BMP")
                || extension.endsWith(".TIF");
    }


}
