/*
 * Keeps small app settings in one private SharedPreferences file named app_prefs. The constants
 * are key names: callers pass one to updatePref to save a String or an int, and read it back with
 * getPref or getPrefInt. These return null or 0 when nothing is stored.
 */
package in.telberia.data;

import android.content.Context;

public class AppPref {

    //private parent pref
    private static final String APP_PREF = "app_prefs";

    //secondary pref for data settings
    public static final String DATA_SETTINGS = "data_settings";
    /**
     * Every constant here names a key in the same single file, whatever the grouping comments say.
     * Each value must therefore stay distinct, or two settings would overwrite each other.
     */
    public static final String SPLASH_SETTINGS = "splash_screen";
    public static final String PAGE_SETTINGS = "enabled";

    //hospital info
    public static final String APP_VERSION = "android_app_version";
    public static final String ALERTED_APP_VERSION = "alerted_android_app_version";
    /**
     * A key must be read with the getter that matches the type it was written with. Reading an int
     * key through getPref, or a String key through getPrefInt, throws ClassCastException.
     */
    public static final String CID = "custid";
    public static final String CUSTOMER_TYPE = "custtype";
    public static final String CUST_CODE = "cust_code";
    public static final String EDIT_PROFILE_PATH = "profile_pic";
    public static final String PATIENT_NAME = "patientName";
    public static final String REG_ID = "regId";
    public static final String HOSPITAL_NAME = "hospitalName";
    public static final String LOGO_PATH = "mlogo";
    public static final String FRONT_DESK = "frontDeskNo";
    public static final String EMERGENCY_CONTACT = "emergency_contact";
    public static final String CITRUS_ENVIRONMENT = "citrus_env";
    public static final String MAIN_FLAG = "main_flag";

    public static final String QuickWellID = "quickwellid";
    public static final String QikwellAppUrl = "QikwellAppUrl";


    //user info
    public static final String MOBILE = "mobile";
    public static final String EMAIL = "mail";
    public static final String COOKIE_NAME = "cname";
    public static final String COOKIE_VALUE = "cvalue";

    //payment info
    public static final String CAREPLAN_PRIZING= "cost";
    public static final String CAREPLAN_ACTUAL_PRIZING= "acost";
    public static final String PAYMENT_ID = "ecostid";
    public static final String PAYMENT_AMOUNT = "ecost";

    //auto camp update
    public static final String ECON_CAMP_COUNT = "econ_auto_camp_count";
    public static final String CP_CAMP_COUNT = "cp_auto_camp_count";
    public static final String SER_CAMP_COUNT = "ser_auto_camp_count";

    //qna constants
    public static final String AVAIL_QNA_COUNT = "availqna_count";
    public static final String QNA_COUNT = "qna_count";
    public static final String QA_FLAG = "qa_flag";


    //messages constants
    public static final String MSG_COUNT = "msg_count";
    public static final String UNREAD_MSG = "unreadmsg";
    public static final String MSG_FLAG = "msg_flag";

    //appointment constants
    public static final String APT_COUNT = "apt_count";
    public static final String APT_FLAG = "apt_flag";

    //listing counts
    public static final String ACCOUNT_COUNT = "mcount";
    public static final String CARE_COUNT = "carecount";
    public static final String ECON_COUNT = "econ_count";
    public static final String AVAIL_ECONSULT_COUNT = "availeconsult_count";

    //pat service info
    public static final String PAT_SERVICE_UPDATED  = "msupdated";
    public static final String LOCATION_UPDATED  = "lupdated";

    //hospital service info
    public static final String HOSPITAL_SERVICE_UPDATED  = "supdated";
    //pat service info
    public static final String PAT_SERVICE_COUNT  = "ser_count";

    //hospital service info
    public static final String HOSPITAL_SERVICE_COUNT  = "msname_count";

    public static final String MATERNITY = "is_maternity";

    //last updated service time
    public static final String HOSPITAL_LAST_SERVICE_UPDATED  = "msname_updated";
    public static final String HOSPITAL_LAST_SERV  = "msname_recno";

    /**
     * The stored key text is what matters on disk. Changing any of these strings orphans values
     * already saved under the old text.
     */
    public static final String PAT_LAST_SERV  = "scon";
    public static final String LAST_QA  = "lqa";
    public static final String LAST_APT  = "lapp";
    public static final String LAST_MSG  = "lmsg";
    public static final String LAST_LAB  = "llab";
    public static final String LAST_PHR  = "lphr";
    public static final String LAST_ECON  = "lcon";
    public static final String LAST_CAREID  = "lcareid";

    public static final String ECON_LAST_UPDATED  = "elupdt";
    public static final String EONLINE  = "eonline";
    //end updated services time

    /**
     * Save value in shared preferences with key
     */
    public static void updatePref(Context context, String key, String value) {
        // commit writes synchronously on the calling thread and returns only after the value is
        // stored, so a read right afterwards sees the new value.
        context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).edit()
                .putString(key, value)
                .commit();
    }

    /**
     * This overwrites whatever is under the key, even a String. After that, the key is readable
     * only through getPrefInt.
     */
    public static void updatePref(Context context, String key, int value) {
        context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).edit()
                .putInt(key, value)
                .commit();
    }

    /**
     * Get value
     */
    public static int getPrefInt(Context context, String key) {
        // Missing keys yield 0, so an unset count and a stored 0 look the same.
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    /**
     * Missing keys yield null, so callers must check for null before using the result.
     */
    public static String getPref(Context context, String key) {
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
