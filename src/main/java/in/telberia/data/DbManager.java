/*
 * Keeps a local SQLite store of health and appointment data: a key/value login session, messages,
 * question threads, appointments, doctors, locations, services, post-operative care content and
 * vital-sign readings. One DbManager, created lazily by getInstance, holds a single writable
 * connection opened through the inner DatabaseHelper, which creates the tables on first open and,
 * when the version rises, drops and rebuilds every table except login. Public methods wrap single
 * statements: save methods insert one row each (saveHInfo updates first), clear methods delete,
 * lookups return one value or a default, and list methods hand back cursors that callers must
 * close. Counts come either from compiled statements cached in fields on first use or from
 * DatabaseUtils.queryNumEntries. The prune methods parse stored dates as dd-MMM-yyyy and delete or
 * collect rows older than a cutoff in milliseconds.
 */
package in.telberia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import in.telberia.business.QalistBusinessClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * All reads and writes go through the one SQLiteDatabase in mDB, so every caller sees the same
 * rows and shares the cached count statements declared below.
 */
public class DbManager {
    public static final String TAG = "DbManager";

    // table names
    private static final String TABLE_LOGIN = "login";
    /**
     * SQLite sees the string values, not the constant names; onCreate runs only for a new file and
     * onUpgrade only when DB_VERSION rises, so changing a value here without raising the version
     * leaves existing installs with the old table name.
     */
    public static final String TABLE_MSG = "msg";
    public static final String TABLE_QALIST = "qalist";
    public static final String TABLE_QAVIEW = "qaview";
    public static final String TABLE_DOCS = "docs";
    public static final String TABLE_TIMEZONE = "timezone";
    public static final String TABLE_REFERAL_DOCTOR = "referaldoc";
    public static final String TABLE_HINFO = "hinfo";
    public static final String TABLE_HSPEC = "speciality";
    public static final String TABLE_SER_LIST = "service_list";
    public static final String TABLE_APTLIST = "aptlist_modified";
    public static final String TABLE_PAT_SER_LIST = "serlist_modified";
    public static final String TABLE_APTLOC = "aptloc";
    public static final String TABLE_APTSPECDOC = "specdoc";
    public static final String TABLE_DOCSCHED = "doc_sched";
    public static final String TABLE_EDIT_PROFILE = "editprofile";
    public static final String TABLE_POST_OPCARE_LIST = "postopcarelist";
    public static final String TABLE_POSTOP_SUBLIST = "postopsublist";
    /**
     * No CREATE statement in DatabaseHelper uses this name; onUpgrade drops it with IF EXISTS,
     * which does nothing when the table is absent.
     */
    public static final String TABLE_PHR = "healthrecord";
    public static final String TABLE_LAB_RECORD = "lab_record";
    public static final String TABLE_MULTI_USER = "multi_user";
    public static final String TABLE_HOSPITAL_SERVICE = "hospital_service";
    public static final String TABLE_LOCATION_DOCTORS = "spec_doctors";
    public static final String TABLE_BMI = "bmi";
    public static final String TABLE_BLOOD_SUGAR = "bloodsugar";
    public static final String TABLE_BP = "bloodpressure";
    public static final String TABLE_PULSE = "pulse";
    public static final String TABLE_TEMPERATURE = "temperature";
    public static final String TABLE_ACTIVITY = "activity";
    public static final String TABLE_ABOUT_US = "about_us";

    // login columns
    public final static String COL_LOGIN_ID = "_id";
    /**
     * The login table is a key/value list: each session field is a separate row whose key column
     * holds the field name, such as sessionid or recno, and whose value column holds its text.
     */
    public final static String COL_LOGIN_KEY = "key";
    public final static String COL_LOGIN_VALUE = "value";

    // message columns
    public final static String COL_MSG_ID = "_id";
    /**
     * recno is the message number passed to addMessage, separate from the local _id; deletes,
     * lookups and status updates all match on recno, so rows sharing a recno change together.
     */
    public final static String COL_MSG_RECNO = "recno";
    public final static String COL_MSG_PATID = "patid";
    public final static String COL_MSG_OPID = "opid";
    public final static String COL_MSG_OPERATION = "operation";
    public final static String COL_MSG_UPDATEDATE = "updateddate";
    /**
     * senton is stored as text and parsed as dd-MMM-yyyy by DeleteSelectedRowFromAppointmentList
     * and deleteMessageList when pruning old messages.
     */
    public final static String COL_MSG_SENTON = "senton";
    public final static String COL_MSG_RWRITE = "rwrite";
    public final static String COL_MSG_ALERTMETHOD = "alertmethod";
    public final static String COL_MSG_ALERTTXT = "alerttxt";
    public final static String COL_MSG_TITLE = "title";
    /**
     * The status column holds the task state: rows equal to CONST_MSG_UNREAD are counted as
     * unread, updateMsgTaskCompleted writes CONST_ISFEEDBACK and updateMsgTaskRead writes the
     * literal 3.
     */
    public final static String COL_MSG_TASK_STATUS = "status";
    public final static String COL_MSG_POSTOPID = "postopid";
    public final static String COL_MSG_REHAB_TYPE = "postop_rectype";
    public final static String COL_MSG_DCW_TYPE = "dcw_type";

    // qa list columns
    public final static String COL_QALIST_ID = "_id";
    /**
     * Question rows are found by qid, not by _id; CheckQAIdExists, getQAItem and every update on
     * this table match on this column.
     */
    public final static String COL_QALIST_QAID = "qid";
    public final static String COL_QALIST_CUSTID = "custid";
    public final static String COL_QALIST_ASKRFEED = "askrfeed";
    public final static String COL_QALIST_PATID = "patid";
    public final static String COL_QALIST_DOCID = "docid";
    public final static String COL_QALIST_QTITLE = "qtitle";
    public final static String COL_QALIST_QDESC = "qdesc";
    /**
     * docreadstatus holds CONST_DOCREADSTATUS_UNREAD or CONST_DOCREADSTATUS_READ;
     * getQAListUnreadCount counts the rows that are still zero.
     */
    public final static String COL_QALIST_DOCREADSTATUS = "docreadstatus";
    public final static String COL_QALIST_ISCOMPLETED = "iscompleted";
    public final static String COL_QALIST_CREATED = "created";
    /**
     * modified is text that the pruning methods and Modified_QAList parse as dd-MMM-yyyy before
     * comparing it with a cutoff.
     */
    public final static String COL_QALIST_MODIFIED = "modified";
    public final static String COL_QALIST_TURNAROUNDTIME = "turnaround";
    public final static String COL_QALIST_TRCOLOUR = "trcolor";
    public final static String COL_QALIST_ATACHMENT = "flocation";
    public final static String COL_QALIST_STATUS = "status";
    /**
     * This column is declared integer in CREATE_IDLIST and filled from the last_repid argument of
     * saveQAList.
     */
    public final static String COL_QALIST_LAST_REPLYID = "lans";

    // qa view columns
    public final static String COL_QAVIEW_ID = "_id";
    public final static String COL_QAVIEW_RECNO = "recno";
    /**
     * A reply row links to its question by holding the same value that the question row keeps in
     * its qid column; the column names differ, but the values match.
     */
    public final static String COL_QAVIEW_QAID = "qaid";
    /**
     * repid is declared text, so checkReplyIdExists, which passes an int turned into a string,
     * matches it as text.
     */
    public final static String COL_QAVIEW_REPLYID = "repid";
    public final static String COL_QAVIEW_SENTMSG = "sentmsg";
    public final static String COL_QAVIEW_SENTON = "senton";
    public final static String COL_QAVIEW_DISPNAME = "dispname";
    public final static String COL_QAVIEW_READSTATUS = "readstatus";
    public final static String COL_QAVIEW_ATTACHMENT = "flocation";

    // docs columns
    public final static String COL_DOCS_ID = "_id";
    /**
     * docid is the external doctor number; the list methods expose _id to the UI and getDocId maps
     * a chosen _id back to this value.
     */
    public final static String COL_DOCS_DOCID = "docid";
    public final static String COL_DOCS_NAME = "name";

    // timezone columns
    public final static String COL_TIMEZONE_ID = "_id";
    /**
     * selectvalue is an integer the list is sorted by and that getTimeZoneId returns; selectshow
     * is the text shown in the list.
     */
    public final static String COL_TIMEZONE_VALUE = "selectvalue";
    public final static String COL_TIMEZONE_NAME = "selectshow";

    // referal doctor columns
    public final static String COL_REFERAL_DOCTOR_ID = "_id";
    public final static String COL_REFERAL_DOCTOR_RECNO = "recno";
    /**
     * A referral doctor saved with specid 0 is returned by getReferalDocListBySpecid for every
     * speciality, because that query matches the requested specid or 0.
     */
    public final static String COL_REFERAL_DOCTOR_SPECID = "specid";
    public final static String COL_REFERAL_DOCTOR_NAME = "dispname";
    /**
     * The plain amount columns feed getRefralDocDefaultPrizing and getRefralDocEconPrizing, while
     * the a-prefixed columns feed the getActual variants.
     */
    public final static String COL_REFERAL_DOCTOR_DEFAULT_AMOUNT = "service_amount";
    public final static String COL_REFERAL_DOCTOR_ECONSULT_AMOUNT = "econsult_amount";
    public final static String COL_REFERAL_DOCTOR_ADEFAULT_AMOUNT = "aservice_amount";
    public final static String COL_REFERAL_DOCTOR_AECONSULT_AMOUNT = "aeconsult_amount";
    public final static String COL_REFERAL_DOCTORS_SPEC_NAME = "deptname";
    public final static String COL_REFERAL_DOCTORS_SUMMARY = "profsummary";
    public final static String COL_REFERAL_DOCTORS_SPECIALITY = "speciality";
    public final static String COL_REFERAL_DOCTORS_BIOGRAPHY = "biography";
    public final static String COL_REFERAL_DOCTORS_EXPERTISE = "expertise";
    public final static String COL_REFERAL_DOCTORS_EXPERIENCE = "experience";
    public final static String COL_REFERAL_DOCTORS_QUALI = "qualification";
    public final static String COL_REFERAL_DOCTORS_IMAGE = "profilepic";
    /**
     * locationid is declared text here but integer in the spec_doctors table, so the two tables
     * hold it with different column types.
     */
    public final static String COL_REFERAL_DOCTORS_LOCATIONID = "locationid";
    public final static String COL_REFERAL_DOCTORS_DOCDETAILS = "doc_details";
    public final static String COL_REFERAL_DOCTORS_ECON_FLAG = "enable_econsult";

    // hinfo columns
    public final static String COL_HINFO_ID = "_id";
    /**
     * infoid holds one of the CONST_INFOID values; saveHInfo keeps one data row per infoid by
     * updating before it inserts.
     */
    public final static String COL_HINFO_INFOID = "infoid";
    public final static String COL_HINFO_DATA = "data";

    // speciality columns
    public final static String COL_HSPEC_ID = "_id";
    /**
     * recno is the external speciality number; getHSpecRecno maps a list _id back to it.
     */
    public final static String COL_HSPEC_RECNO = "recno";
    public final static String COL_HSPEC_TITLE = "title";
    public final static String COL_HSPEC_DEPTNAME = "deptname";
    public final static String COL_HSPEC_DESC = "description";
    public final static String COL_HSPEC_ABOUT = "AboutSpeciality";

    // service list columns
    public final static String COL_SER_LIST_ID = "_id";
    public final static String COL_SER_LIST_RECNO = "recno";
    public final static String COL_SER_LIST_TITLE = "service_name";
    public final static String COL_SER_LIST_DESC = "description";
    public final static String COL_SER_LIST_AMT = "service_amount";
    /**
     * treatment_type is declared text; the per-type methods pass an int turned into a string,
     * which matches the stored text form of the same number.
     */
    public final static String COL_SER_LIST_TYPE = "treatment_type";
    /**
     * modified is read by getHosSerLastModifideDate, which returns the largest value in text
     * order.
     */
    public final static String COL_SER_LIST_MODIFIED = "modified";
    public final static String COL_SER_LIST_AAMT = "aservice_amount";

    // appointment list columns
    public final static String COL_APTLIST_ID = "_id";
    /**
     * appid identifies appointments and conid identifies the related record; CheckAptIdExists,
     * getAppointmentItem and updateSymptoms match appid, while CheckEconIdExists and
     * updateEconsultStatus match conid.
     */
    public final static String COL_APTLIST_APPID = "appid";
    public final static String COL_APTLIST_DISPNAME = "dispname";
    /**
     * appdate is text parsed as dd-MMM-yyyy by the pruning methods; getAptList for type 2 also
     * skips rows whose appdate is the text 0000-00-00.
     */
    public final static String COL_APTLIST_APPDATE = "appdate";
    public final static String COL_APTLIST_APPTIME = "apptime";
    /**
     * apptype values 1, 2 and 3 are used by the shown queries: type 1 stands alone, while requests
     * for type 2 also take in type 3 rows.
     */
    public final static String COL_APTLIST_APPTYPE = "apptype";
    public final static String COL_APTLIST_APPSTATUS = "status";
    public final static String COL_APTLIST_APPREASON = "reason";
    public final static String COL_APTLIST_ECONID = "conid";
    public final static String COL_APTLIST_SPECIALITY_NAME = "deptname";
    public final static String COL_APTLIST_ECON_METHOD = "app_method";
    public final static String COL_APTLIST_ECON_VSESSION = "vsession";
    public final static String COL_APTLIST_ECON_SYMPTOMS = "symptom";
    public final static String COL_APTLIST_ECON_SUGGESTIONS = "suggestion";
    /**
     * updated is the text that getEconsultLastModifideDate sorts in descending text order for rows
     * of type 2 or 3.
     */
    public final static String COL_APTLIST_ECON_LAST_UPDATED = "updated";

    // patient service columns
    public final static String COL_PATSER_ID = "_id";
    /**
     * The constant is named SERVICE_ID but the column is recno; CheckPatSerIdExists and
     * getPatServItem match on it.
     */
    public final static String COL_PATSER_SERVICE_ID = "recno";
    public final static String COL_PATSER_SERVICE_NAME = "service_name";
    public final static String COL_PATSER_SERVICE_DATE = "service_date";
    public final static String COL_PATSER_SERVICE_TIME = "service_time";
    public final static String COL_PATSER_SERVICE_AMT = "paid_amount";
    public final static String COL_PATSER_SERVICE_PAY_STATUS = "paystatus";
    public final static String COL_PATSER_SERVICE_STATUS = "appstatus";
    public final static String COL_PATSER_SERVICE_DISCOUNT = "disc";
    /**
     * modified is read by getPatSerLastModifideDate as the largest value in text order.
     */
    public final static String COL_PATSER_SERVICE_PAY_MODIFIED = "modified";
    public final static String COL_PATSER_SERVICE_OAMT = "service_amount";
    public final static String COL_PATSER_DOC_INPUT = "doc_sugg";

    // appointment location columns
    public final static String COL_APTLOC_ID = "_id";
    /**
     * Rows with recno 0 are left out by getAptLocation and both per-custid queries, but kept by
     * getAptLocationWhileRegistration.
     */
    public final static String COL_APTLOC_RECNO = "recno";
    public final static String COL_APTLOC_LOCATIONNAME = "locationname";
    /**
     * custid is text and splits locations: getServiceLocationForCollege keeps rows equal to a
     * given value, getAptLocationForCollege keeps rows that differ from it.
     */
    public final static String COL_APTLOC_LOCATION_CID = "custid";
    public final static String COL_APTLOC_LOCATIONDETAILS = "locdetails";
    public final static String COL_APTLOC_LOCATIONADDRESS = "locationaddress";
    public final static String COL_APTLOC_LOCATIONCONTACT = "loccontact";
    public final static String COL_APTLOC_IMGURL = "locationimg";
    public final static String COL_APTLOC_MAPURL = "locationmap";
    public final static String COL_APTLOC_VIDEOURL = "locationvideo";
    /**
     * modified is read by getLocationLastModifideDate in descending text order.
     */
    public final static String COL_APTLOC_UPDATED = "modified";

    // speciality doctor columns
    public final static String COL_APTSPECDOC_ID = "_id";
    public final static String COL_APTSPECDOC_RECNO = "recno";
    public final static String COL_APTSPECDOC_DISPNAME = "dispname";

    // doctor schedule columns
    public final static String COL_DOCSCHED_ID = "_id";
    /**
     * keyno groups schedule rows; getDocSchedList returns one row per keyno in ascending order.
     */
    public final static String COL_DOCSCHED_KEYNO = "keyno";
    public final static String COL_DOCSCHED_SLOTS = "slots";

    // edit profile columns
    public final static String COL_EDIT_PROFILE_ID = "_id";
    public final static String COL_EDIT_PROFILE_RECNO = "recno";
    public final static String COL_EDIT_PROFILE_NAME = "name";
    public final static String COL_EDIT_PROFILE_EMAIL = "email";
    public final static String COL_EDIT_PROFILE_PHONE = "primaryphone";
    public final static String COL_EDIT_PROFILE_DOB = "dob";
    public final static String COL_EDIT_PROFILE_EDD = "dod";
    public final static String COL_EDIT_PROFILE_PIC = "profile_pic";
    public final static String COL_EDIT_PROFILE_GENDER = "gender";
    public final static String COL_EDIT_PROFILE_NOTIFY = "mnotify";
    public final static String COL_EDIT_PROFILE_WEEKS = "mweek";
    /**
     * referal_doc and location are the only integer columns in the profile table besides recno and
     * _id; the rest are text.
     */
    public final static String COL_EDIT_PROFILE_REFERALDOC = "referal_doc";
    public final static String COL_EDIT_PROFILE_LOCATION = "location";

    // post op care list columns
    public final static String COL_POST_OPCARE_LIST_ID = "_id";
    public final static String COL_POST_OPCARE_LIST_REHAB = "rehabname";
    public final static String COL_POST_OPCARE_LIST_DEPTNAME = "deptname";
    public final static String COL_POST_OPCARE_LIST_DATEASSIGNED = "date_assigned";
    /**
     * postopcareid is the value that post-op sublist rows repeat in their postcareid column,
     * linking sublist content to a main list row.
     */
    public final static String COL_POST_OPCARE_LIST_POSTOPID = "postopcareid";

    // post op sublist columns
    public final static String COL_POSTOP_SUBLIST_ID = "_id";
    public final static String COL_POSTOP_SUBLIST_REHABNAME = "post_care_tab_text";
    public final static String COL_POSTOP_SUBLIST_POSTOPID = "postcareid";
    public final static String COL_POSTOP_SUBLIST_RECTYPE = "rectype";
    public final static String COL_POSTOP_SUBLIST_ICONTYPE = "icontype";
    public final static String COL_POSTOP_SUBLIST_CONTENT = "content";
    /**
     * contentid identifies one sublist content row; getCareContent and updateCareContent match on
     * it.
     */
    public final static String COL_POSTOP_SUBLIST_CONTENTID = "contentid";

    // lab record columns
    public final static String COL_LAB_RECORD_ID = "_id";
    public final static String COL_LAB_RECORD_UNIQUEID = "unique_id";
    public final static String COL_LAB_RECORD_UPLOADEDBY = "uploaded_by";
    public final static String COL_LAB_RECORD_CATEGORY = "category";
    public final static String COL_LAB_RECORD_DESCRIPTION = "description";
    public final static String COL_LAB_RECORD_DATE = "uploaded_date";
    /**
     * lkey is declared text; LabRcdIdExists passes an int turned into a string and matches the
     * stored text.
     */
    public final static String COL_LAB_RECORD_LABKEY = "lkey";
    public final static String COL_LAB_RECORD_FILE = "path";

    // multi user columns
    public final static String COL_MULTI_USER_ID = "_id";
    /**
     * The patient number is stored in a column named recno.
     */
    public final static String COL_MULTI_USER_PATID = "recno";
    public final static String COL_MULTI_USER_NAME = "dispname";
    public final static String COL_MULTI_USER_PASSWORD = "password";
    public final static String COL_MULTI_USER_PROFILEPIC = "profile_pic";
    public final static String COL_MULTI_USER_STATUS = "status";
    public final static String COL_MULTI_USER_GENDER = "gender";

    // hospital service columns
    public final static String COL_HOSPITAL_SERVICE_ID = "_id";
    /**
     * The service number is stored as schid; updateHospitalServiceDescription and the getters by
     * service id match on it.
     */
    public final static String COL_HOSPITAL_SERVICE_RECNO = "schid";
    public final static String COL_HOSPITAL_SERVICE_MASTERID = "mstrid";
    public final static String COL_HOSPITAL_SERVICE_TITLE = "service_txt";
    public final static String COL_HOSPITAL_SERVICE_MASTERNAME = "service_master_txt";
    public final static String COL_HOSPITAL_SERVICE_DESCRIPTION = "desc";
    public final static String COL_HOSPITAL_SERVICE_IMAGE = "imgsrc";
    /**
     * locid scopes services to one location; getHospitalServiceList,
     * clearHospitalService_By_location and CheckLocationIdExistsInHospitalServiceTabel all filter
     * on it.
     */
    public final static String COL_HOSPITAL_SERVICE_LOCATIONID = "locid";
    public final static String COL_HOSPITAL_SERVICE_UPDATED = "modified";

    // location doctor columns
    public final static String COL_LOC_DOCTORS_ID = "_id";
    public final static String COL_LOC_DOCTORS_DRRECNO = "recno";
    /**
     * specid is declared text in CREATE_LOC_DOCTORS, so it is compared as text in the queries that
     * filter on it.
     */
    public final static String COL_LOC_DOCTORS_SEPCID = "specid";
    public final static String COL_LOC_DOCTORS_NAME = "dispname";
    public final static String COL_LOC_DOCTORS_SPEC_NAME = "deptname";
    public final static String COL_LOC_DOCTORS_SUMMARY = "profsummary";
    public final static String COL_LOC_DOCTORS_SPECIALITY = "speciality";
    public final static String COL_LOC_DOCTORS_BIOGRAPHY = "biography";
    public final static String COL_LOC_DOCTORS_EXPERTISE = "expertise";
    public final static String COL_LOC_DOCTORS_EXPERIENCE = "experience";
    public final static String COL_LOC_DOCTORS_QUALI = "qualification";
    public final static String COL_LOC_DOCTORS_IMAGE = "profilepic";
    public final static String COL_LOC_DOCTORS_LOCATIONID = "locationid";
    public final static String COL_LOC_DOCTORS_DOCDETAILS = "doc_details";
    public final static String COL_LOC_DOCTORS_ECON_FLAG = "enable_econsult";
    /**
     * enable_appointment is read by isAvailableForApt and must equal 1 for
     * getDocList_byLocSpec_and_ByLocId to return a row.
     */
    public final static String COL_LOC_DOCTORS_AFLAG = "enable_appointment";

    // bmi columns
    public final static String COL_BMI_ID = "_id";
    /**
     * Each vital-sign table keys its rows by phrid, which the getXItem methods match; the
     * checked_date and checked_time names repeat across these tables.
     */
    public final static String COL_BMI_RECNO = "phrid";
    public final static String COL_BMI_HEIGHT = "height";
    public final static String COL_BMI_HEIGHT_UNIT = "height_unit";
    public final static String COL_BMI_WEIGHT = "weight";
    public final static String COL_BMI_WEIGHT_KG = "weightkg";
    public final static String COL_BMI_WEIGHT_UNIT = "weight_unit";
    public final static String COL_BMI_UPDATED_DATE = "checked_date";
    public final static String COL_BMI_UPDATED_TIME = "checked_time";

    // blood sugar columns
    public final static String COL_BLOOD_SUGAR_ID = "_id";
    public final static String COL_BLOOD_SUGAR_RECNO = "phrid";
    public final static String COL_BLOOD_SUGAR_VALUE = "blood_sugar";
    public final static String COL_BLOOD_SUGAR_MG = "blood_sugar_mg";
    public final static String COL_BLOOD_SUGAR_UNIT = "sugar_unit";
    public final static String COL_BLOOD_SUGAR_CHECK_AT = "sugar_check";
    public final static String COL_BLOOD_SUGAR_CHECK_WITH = "check_with";
    public final static String COL_BLOOD_SUGAR_UPDATED_DATE = "checked_date";
    public final static String COL_BLOOD_SUGAR_UPDATED_TIME = "checked_time";

    // blood pressure columns
    public final static String COL_BP_ID = "_id";
    public final static String COL_BP_RECNO = "phrid";
    public final static String COL_BP_SYSTOLIC = "bp_systolic";
    /**
     * This column holds the second reading passed to saveBPList, next to bp_systolic.
     */
    public final static String COL_BP_DISYTOLC = "bp_disambiguation";
    public final static String COL_BP_UPDATED_DATE = "checked_date";
    public final static String COL_BP_UPDATED_TIME = "checked_time";

    // pulse columns
    public final static String COL_PULSE_ID = "_id";
    public final static String COL_PULSE_RECNO = "phrid";
    public final static String COL_PULSE_RATE = "pulse";
    public final static String COL_PULSE_UPDATED_DATE = "checked_date";
    public final static String COL_PULSE_UPDATED_TIME = "checked_time";

    // temperature columns
    public final static String COL_TEMPERATURE_ID = "_id";
    public final static String COL_TEMPERATURE_RECNO = "phrid";
    public final static String COL_TEMPERATURE_VALUE = "temperature";
    public final static String COL_TEMPERATURE_UPDATED_DATE = "checked_date";
    public final static String COL_TEMPERATURE_UPDATED_TIME = "checked_time";

    // activity columns
    public final static String COL_ACTIVITY_ID = "_id";
    public final static String COL_ACTIVITY_RECNO = "phrid";
    public final static String COL_ACTIVITY_TIME = "daily_activity";
    public final static String COL_ACTIVITY_TYPE = "activity_type";
    public final static String COL_ACTIVITY_UPDATED_DATE = "checked_date";
    public final static String COL_ACTIVITY_UPDATED_TIME = "checked_time";

    // about us columns
    public final static String COL_ABOUT_US_ID = "_id";
    /**
     * About-us rows hold a record number, title, summary text and image reference, filled only by
     * saveAboutUsList.
     */
    public final static String COL_ABOUT_US_RECNO = "recno";
    public final static String COL_ABOUT_US_TITLE = "title";
    public final static String COL_ABOUT_US_SUMMARY = "desc";
    public final static String COL_ABOUT_US_IMG = "imgsrc";

    public final static int CONST_IS_Q_AND_A = 1;
    /**
     * getQAListUnreadCount counts rows equal to the unread value; updateQaReadCompleted writes 1,
     * the read value.
     */
    public final static int CONST_DOCREADSTATUS_UNREAD = 0;
    public final static int CONST_DOCREADSTATUS_READ = 1;
    /**
     * updateMarkCompleted writes the same 0 and 1 through a local variable instead of naming these
     * constants.
     */
    public final static int CONST_ISCOMPLETED_FALSE = 0;
    public final static int CONST_ISCOMPLETED_TRUE = 1;
    /**
     * Message task states: 1 counts as unread, CONST_ISFEEDBACK is written by
     * updateMsgTaskCompleted, and updateMsgTaskRead writes 3.
     */
    public final static int CONST_MSG_UNREAD = 1;
    public final static int CONST_ISFEEDBACK = 2;
    /**
     * saveHInfo_Services stores under 1, saveHInfo_About under 2 and saveHInfo_Contact under 3.
     */
    public final static int CONST_INFOID_SERVICES = 1;
    public final static int CONST_INFOID_ABOUTUS = 2;
    public final static int CONST_INFOID_CONTACTUS = 3;
    public final static int CONST_INFOID_TOURS = 4;
    /**
     * Holds the one instance that getInstance returns; it is set on the first call and never reset
     * by the code shown.
     */
    private static DbManager mDbManager = null;
    /**
     * Each count statement is compiled on its first use and reused afterwards; it is bound to mDB,
     * so it is only usable while that connection stays open.
     */
    private SQLiteStatement mMsgCountStatement = null;
    private SQLiteStatement mQAlistCountStmt = null;
    private SQLiteStatement mDoclistCountStmt = null;
    private SQLiteStatement mHSpecCountStmt = null;
    private SQLiteStatement mAptListCountStmt = null;
    private SQLiteStatement mAptLocationCountStmt = null;
    private SQLiteStatement mAptSpecialityDocCountStmt = null;
    private SQLiteStatement mDocSchedCountStmt = null;
    /**
     * Counts rows of the post-op care list table for getPostOpCareList.
     */
    private SQLiteStatement mPostOperative = null;
    /**
     * Counts rows of the question reply table for getQAReplyCount.
     */
    private SQLiteStatement qaViewCount = null;
    private SQLiteStatement mTimezoneCount = null;
    private SQLiteStatement mReferalDocCount = null;
    private SQLiteStatement PHRCount = null;
    private SQLiteStatement mLabReports = null;
    private SQLiteStatement mMultiUser = null;
    private SQLiteStatement mLocDocCountStmt = null;
    /**
     * Counts rows of the hospital service table for getHospitalServiceCount.
     */
    private SQLiteStatement mCareSericeCountStmt = null;
    /**
     * The connection opened in the constructor and shared by every method; close() is the only
     * place it is closed.
     */
    private SQLiteDatabase mDB;
    private DbManager() {
    }

    /**
     * getWritableDatabase opens or creates the file; on first creation it runs
     * DatabaseHelper.onCreate, and when DB_VERSION has risen it runs onUpgrade, both before the
     * constructor returns.
     */
    private DbManager(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        mDB = dbHelper.getWritableDatabase();
    }

    /**
     * Only the first call uses context; later calls ignore the argument and return the same
     * instance, so the connection stays bound to the context passed first.
     */
    public static DbManager getInstance(Context context) {
        if (mDbManager == null) {
            mDbManager = new DbManager(context);
        }

        return mDbManager;
    }

    /**
     * Always throws, so the single instance cannot be duplicated through clone.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Closes the shared connection; getInstance keeps returning this same instance afterwards, so
     * later calls need a database that is open.
     */
    public void close() {
        mDB.close();
    }

    /**
     * Empties the login table first, so isLoggedIn turns false, then deletes all rows from each
     * cached table named in the calls below; the tables themselves stay, and the method always
     * returns true.
     */
    public boolean logoff() {
        clearLogin();
        clearMessages();
        clearAptList();
        clearAptLocation();
        clearDocList();
        clearDocSched();
        clearHInfo();
        clearHSpec();

        clearQAlist();
        clearQAViewList();
        clearAptSpecialityDoc();
        clearPostOpCareList();
        clearPostOpSubList();

        clearEditProfileList();
        clearTimeZoneList();
        clearReferalDocList();
        clearLabRecord();
        clearMultiUser();
        clearHospitalServiceTable();
        clearLocDocTable();
        clearBMIList();
        clearBloodSugarList();
        clearBPList();
        clearPulseList();
        clearTemperatureList();
        clearActivityList();
        clearAboutUsList();
        clearSerList();

        return true;
    }

    /**
     * Logged in means at least one row exists in the login table, whatever its key; an empty table
     * after clearLogin or logoff gives false.
     */
    public boolean isLoggedIn() {
        Cursor c = mDB.query(TABLE_LOGIN, new String[]{COL_LOGIN_ID}, null, null, null, null, null);

        int rowCount = c.getCount();
        c.close();
        return rowCount > 0;
    }

    /**
     * The cursor holds only the value column, without keys, in the order the query returns; the
     * caller must close it.
     */
    public Cursor getLoggedInValues() {
        Cursor c = mDB.query(TABLE_LOGIN, new String[]{COL_LOGIN_VALUE}, null, null, null, null, null);

        return c;
    }

    /**
     * Looks up one session field by its key through a bound parameter; returns null when no row
     * has that key.
     */
    private String getLoginValue(String key) {
        Cursor c = mDB.query(TABLE_LOGIN, new String[]{COL_LOGIN_VALUE}, COL_LOGIN_KEY + "=?", new String[]{key}, null,
                null, null);

        String value = null;
        // Only the first matching row is read, so if login stored a key twice, which of the two
        // values is returned depends on the order the query gives.
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        // The value is copied into a String before the cursor is closed, so it remains usable
        // after the close.
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * This getter and those below each read one login row by a fixed key and return null when that
     * key was never stored.
     */
    public String getSessionName() {
        return getLoginValue("session_name");
    }

    public String getSessionId() {
        return getLoginValue("sessionid");
    }

    public String getDispname() {
        return getLoginValue("dispname");
    }

    public String getMobile() {
        return getLoginValue("primaryphone");
    }

    /**
     * Returns whatever text was stored under the password key; no hashing is done here.
     */
    public String getPasswordMD5() {
        return getLoginValue("password");
    }

    /**
     * The patient id is the value stored under the key recno.
     */
    public String getPatientId() {
        return getLoginValue("recno");
    }

    /**
     * The custid key is read as text even when the stored content is numeric.
     */
    public String getCustId() {
        return getLoginValue("custid");

    }

    public String getPofileImage() {
        return getLoginValue("profile_pic");
    }

    public String getGender() {
        return getLoginValue("gender");
    }

    /**
     * Reads the username key; the dispname key, which updatePatientName writes, is read by
     * getDispname instead.
     */
    public String getPatientName() {
        return getLoginValue("username");
    }

    public String getNotify() {
        return getLoginValue("mnotify");
    }

    public String getEmailId() {
        return getLoginValue("emailid");
    }

    public String getDob() {
        return getLoginValue("dob");
    }

    public String getFrontDeskNo() {
        return getLoginValue("fdeskno");
    }

    public String getHospitalName() {
        return getLoginValue("hosname");
    }

    public String getHospitalId() {
        return getLoginValue("hosid");
    }

    public String getPatReferalDocName() {
        return getLoginValue("refdocname");
    }

    /**
     * Reads referal_doc, which updateReferalDoc overwrites along with refdocname.
     */
    public String getPatReferalDocId() {
        return getLoginValue("referal_doc");
    }

    /**
     * Reads agstatus, which updateTermsStatus sets to the text 1.
     */
    public String getTermsAndConditionStatus() {
        return getLoginValue("agstatus");
    }

    /**
     * Rewrites two existing login rows, refdocname and referal_doc; update never inserts, so a key
     * that was never stored stays missing.
     */
    public void updateReferalDoc(String DrName, int DrId) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_LOGIN_VALUE, DrName);
        mDB.update(TABLE_LOGIN, mValues, COL_LOGIN_KEY + "=?",
                new String[]{"refdocname"});
        // The same ContentValues is reused and put replaces the earlier name, so the second update
        // writes only DrId into referal_doc.
        mValues.put(COL_LOGIN_VALUE, DrId);
        mDB.update(TABLE_LOGIN, mValues, COL_LOGIN_KEY + "=?",
                new String[]{"referal_doc"});
    }

    /**
     * Changes only the dispname row; if that key was never stored, nothing changes.
     */
    public void updatePatientName(String Name) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_LOGIN_VALUE, Name);
        mDB.update(TABLE_LOGIN, mValues, COL_LOGIN_KEY + "=?",
                new String[]{"dispname"});
    }

    /**
     * Sets agstatus to the text 1; the update touches only an existing row and adds none.
     */
    public void updateTermsStatus() {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_LOGIN_VALUE, "1");
        mDB.update(TABLE_LOGIN, mValues, COL_LOGIN_KEY + "=?",
                new String[]{"agstatus"});
    }

    /**
     * Each call inserts a new row and replaces nothing, so storing the same key twice leaves two
     * rows, and getLoginValue then reads whichever comes first.
     */
    public void login(String key, String value) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_LOGIN_KEY, key);
        mValues.put(COL_LOGIN_VALUE, value);
        mDB.insert(TABLE_LOGIN, null, mValues);
    }

    /**
     * Deleting every row makes isLoggedIn return false and every login getter return null.
     */
    public void clearLogin() {
        mDB.delete(TABLE_LOGIN, null, null);
    }

    /*******************
     * MESSAGE METHODS
     ****************/
    public void addMessage(int recno, int patid, int opid, String operation, String updateddate, String senton,
                           String rwrite, int alertmethod, String alerttext, String title, int status, int postopid, int rehab_type, int dcw_type) {
        // Inserts one message row as given with no check for an existing recno; CheckMsgIdExists
        // can test first, since a repeated recno adds a second row.
        ContentValues mValues = new ContentValues();
        mValues.put(COL_MSG_RECNO, recno);
        mValues.put(COL_MSG_PATID, patid);
        mValues.put(COL_MSG_OPID, opid);
        mValues.put(COL_MSG_OPERATION, operation);
        mValues.put(COL_MSG_UPDATEDATE, updateddate);
        mValues.put(COL_MSG_SENTON, senton);
        mValues.put(COL_MSG_RWRITE, rwrite);
        mValues.put(COL_MSG_ALERTMETHOD, alertmethod);
        mValues.put(COL_MSG_ALERTTXT, alerttext);
        mValues.put(COL_MSG_TASK_STATUS, status);
        mValues.put(COL_MSG_POSTOPID, postopid);
        mValues.put(COL_MSG_REHAB_TYPE, rehab_type);
        mValues.put(COL_MSG_DCW_TYPE, dcw_type);
        mValues.put(COL_MSG_TITLE, title);
        mDB.insert(TABLE_MSG, null, mValues);
    }

    public void clearMessages() {
        mDB.delete(TABLE_MSG, null, null);
    }

    /**
     * The int recno is passed as a string parameter; every row with that recno is deleted.
     */
    public void DeleteMsgAtId(int recno) {
        mDB.delete(TABLE_MSG, COL_MSG_RECNO + "=?", new String[]{recno + ""});
    }

    /**
     * Counts only rows whose status equals CONST_MSG_UNREAD; count(1) yields one row, so value
     * stays 0 only if the move fails.
     */
    public int getMsgListUnreadCount() {
        Cursor c = mDB.rawQuery("Select count(1) from " + TABLE_MSG + " where " + COL_MSG_TASK_STATUS + " =?",
                new String[]{CONST_MSG_UNREAD + ""});
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Moves every row with this recno to status CONST_ISFEEDBACK, which drops them from the unread
     * count.
     */
    public void updateMsgTaskCompleted(int recno) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_MSG_TASK_STATUS, CONST_ISFEEDBACK);
        mDB.update(TABLE_MSG, mValues, COL_MSG_RECNO + "=?", new String[]{recno + ""});
    }

    /**
     * Writes status 3, which getMsgListUnreadCount does not count.
     */
    public void updateMsgTaskRead(int recno) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_MSG_TASK_STATUS, 3);
        mDB.update(TABLE_MSG, mValues, COL_MSG_RECNO + "=?", new String[]{recno + ""});
    }

    /**
     * Returns all columns of all messages in the order the query gives; the caller owns the cursor
     * and must close it.
     */
    public Cursor getMessageList() {
        Cursor c = mDB.query(TABLE_MSG, null, null, null, null, null, null);
        return c;
    }

    /**
     * simpleQueryForString returns the single count value as text, which parseInt turns into an
     * int; a count query always yields that one value.
     */
    public int getMessageListCount() {
        if (mMsgCountStatement == null) {
            String ss = "Select count(1) from " + TABLE_MSG;
            mMsgCountStatement = mDB.compileStatement(ss);
        }
        String response = mMsgCountStatement.simpleQueryForString();
        return Integer.parseInt(response);
    }

    /**
     * position is one-based: a new cursor sits before row 0, so move(1) lands on the first row and
     * move(3) on the third; 0 or a value past the end gives null.
     */
    public String getMsgRecno(int position) {
        Cursor c = mDB.query(TABLE_MSG, new String[]{COL_MSG_RECNO}, null, null, null, null, null);
        String value = null;
        if (c.move(position)) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Returns every message row with this recno; the caller must close the cursor.
     */
    public Cursor getMessageItem(int recno) {
        Cursor c = mDB.query(TABLE_MSG, null, COL_MSG_RECNO + "=?", new String[]{recno + ""}, null, null, null);
        return c;
    }

    /**
     * True when at least one row has this recno; the cursor is closed before returning.
     */
    public boolean CheckMsgIdExists(int msgid) {
        Cursor c = mDB.query(TABLE_MSG, null, COL_MSG_RECNO + "=?", new String[]{msgid + ""}, null, null, null);
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /******************
     * QA LIST METHODS *
     *********************/
    public int getQAListCount() {
        // Same lazy compile-then-reuse count pattern as getMessageListCount, applied to the
        // question list table.
        if (mQAlistCountStmt == null) {
            String ss = "Select count(1) from " + TABLE_QALIST;
            mQAlistCountStmt = mDB.compileStatement(ss);
        }
        String response = mQAlistCountStmt.simpleQueryForString();

        return Integer.parseInt(response);
    }

    /**
     * Counts questions whose docreadstatus is still CONST_DOCREADSTATUS_UNREAD, which is 0.
     */
    public int getQAListUnreadCount() {
        Cursor c = mDB.rawQuery("Select count(1) from " + TABLE_QALIST + " where " + COL_QALIST_DOCREADSTATUS + " =?",
                new String[]{CONST_DOCREADSTATUS_UNREAD + ""});
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * True when any question row carries this qid.
     */
    public boolean CheckQAIdExists(int qid) {
        Cursor c = mDB.query(TABLE_QALIST, null, COL_QALIST_QAID + "=?", new String[]{qid + ""}, null, null, null);

        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Returns all question rows and columns; the caller must close the cursor.
     */
    public Cursor getQAList() {
        Cursor c = mDB.query(TABLE_QALIST, null, null, null, null, null, null);
        return c;
    }

    /**
     * Collects every stored qid in cursor order; an empty table gives an empty list rather than
     * null.
     */
    public ArrayList<Integer> getQaListId() {
        Cursor c = mDB.query(TABLE_QALIST, new String[]{COL_QALIST_QAID}, null, null, null, null, null);
        ArrayList<Integer> value = new ArrayList<Integer>();
        while (c.moveToNext()) {
            value.add(c.getInt(0));
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        return value;
    }

    /**
     * Returns the status text of the first row with this qid, or null when none exists.
     */
    public String getQaIdReplyStatus(int qaid) {
        Cursor c = mDB.query(TABLE_QALIST, new String[]{COL_QALIST_STATUS}, COL_QALIST_QAID + "=?",
                new String[]{qaid + ""}, null, null, null);
        String value = null;
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Defaults to 1, the read value, so an unknown qid is treated as already read rather than
     * unread.
     */
    public int getQaDocReadStatus(int qaid) {
        Cursor c = mDB.query(TABLE_QALIST, new String[]{COL_QALIST_DOCREADSTATUS}, COL_QALIST_QAID + "=?",
                new String[]{qaid + ""}, null, null, null);
        int value = 1;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Checks the reply table, not the question list, for any reply linked to this question.
     */
    public boolean QaIdExistsInDetails(int qaid) {
        Cursor c = mDB.query(TABLE_QAVIEW, null, COL_QAVIEW_QAID + "=?", new String[]{qaid + ""}, null, null, null);

        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Matches the text repid column against the id turned into a string.
     */
    public boolean checkReplyIdExists(int replyid) {
        Cursor c = mDB.query(TABLE_QAVIEW, null, COL_QAVIEW_REPLYID + "=?", new String[]{replyid + ""}, null, null,
                null);

        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Takes the repid of the last row the cursor returns for this question; with no replies the
     * text 0 is returned instead of null.
     */
    public String getReplyIDForQid(int qaid) {
        Cursor c = mDB.query(TABLE_QAVIEW, new String[]{COL_QAVIEW_REPLYID}, COL_QAVIEW_QAID + "=?",
                new String[]{qaid + ""}, null, null, null);
        String value = "0";
        if (c.moveToLast()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Despite the parameter name, the value is matched against qid; the caller must close the
     * cursor.
     */
    public Cursor getQAItem(int recno) {
        Cursor c = mDB.query(TABLE_QALIST, null, COL_QALIST_QAID + "=?", new String[]{recno + ""}, null, null, null);

        return c;
    }

    /**
     * Inserts one question row as given; no duplicate check is made here, so CheckQAIdExists must
     * be called first to avoid a second row with the same qid.
     */
    public void saveQAList(int qaid, int custid, int askrfeed, int patid, int docid, String qtitle, String qdesc,
                           int docreadstatus, int iscompleted, String created, String modified, String turnaroundtime, String trcolour,
                           String attachment, String status, int last_repid) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_QALIST_QAID, qaid);
        mValues.put(COL_QALIST_CUSTID, custid);
        mValues.put(COL_QALIST_ASKRFEED, askrfeed);
        mValues.put(COL_QALIST_PATID, patid);
        mValues.put(COL_QALIST_DOCID, docid);
        mValues.put(COL_QALIST_QTITLE, qtitle);
        mValues.put(COL_QALIST_QDESC, qdesc);
        mValues.put(COL_QALIST_DOCREADSTATUS, docreadstatus);
        mValues.put(COL_QALIST_ISCOMPLETED, iscompleted);
        mValues.put(COL_QALIST_CREATED, created);
        mValues.put(COL_QALIST_MODIFIED, modified);
        mValues.put(COL_QALIST_TURNAROUNDTIME, turnaroundtime);
        mValues.put(COL_QALIST_TRCOLOUR, trcolour);
        mValues.put(COL_QALIST_ATACHMENT, attachment);
        mValues.put(COL_QALIST_STATUS, status);
        mValues.put(COL_QALIST_LAST_REPLYID, last_repid);
        mDB.insert(TABLE_QALIST, null, mValues);
    }

    /**
     * Removes all questions but not their replies, which clearQAViewList deletes separately.
     */
    public void clearQAlist() {
        mDB.delete(TABLE_QALIST, null, null);
    }

    /*******************
     * DOCS/SPEC METHODS
     **********************/
    public Cursor getDocsList() {
        // Exposes _id, the column name Android cursor adapters need, with the name, ordered by
        // docid; getDocId maps a selected _id back to docid.
        Cursor c = mDB.query(TABLE_DOCS, new String[]{COL_DOCS_ID, COL_DOCS_NAME}, null, null, null, null,
                COL_DOCS_DOCID);
        return c;
    }

    /** Get Time zone list **/
    public Cursor getTimeZoneList() {
        // Returns _id and display text ordered by the numeric selectvalue; getTimeZoneId converts
        // a selected _id into that value.
        Cursor c = mDB.query(TABLE_TIMEZONE, new String[]{COL_TIMEZONE_ID, COL_TIMEZONE_NAME}, null, null, null, null,
                COL_TIMEZONE_VALUE);
        return c;
    }

    /**
     * Matches the requested speciality or specid 0; for example specid 4 returns rows with specid
     * 4 together with rows stored with 0, ordered by _id.
     */
    public Cursor getReferalDocListBySpecid(int specid) {
        Cursor c = mDB.query(TABLE_REFERAL_DOCTOR, null, "specid =? OR specid =?", new String[]{specid + "", "0"}, null,
                null, COL_REFERAL_DOCTOR_ID);
        return c;
    }

    /**
     * All referral doctors in insertion order by _id; the caller must close the cursor.
     */
    public Cursor getReferalDocList() {
        Cursor c = mDB.query(TABLE_REFERAL_DOCTOR, null, null, null, null,
                null, COL_REFERAL_DOCTOR_ID);
        return c;
    }

    /**
     * Maps a list _id back to docid, returning 0 when no row has that _id.
     */
    public int getDocId(long _id) {
        Cursor c = mDB.query(TABLE_DOCS, new String[]{COL_DOCS_DOCID}, COL_DOCS_ID + "=?", new String[]{_id + ""},
                null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Maps a list _id to its selectvalue, or 0 when absent.
     */
    public int getTimeZoneId(long _id) {
        Cursor c = mDB.query(TABLE_TIMEZONE, new String[]{COL_TIMEZONE_VALUE}, COL_TIMEZONE_ID + "=?", new String[]{_id + ""},
                null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Maps a referral list _id to the doctor's recno, or 0 when absent.
     */
    public int getRefralDocId(long _id) {
        Cursor c = mDB.query(TABLE_REFERAL_DOCTOR, new String[]{COL_REFERAL_DOCTOR_RECNO}, COL_REFERAL_DOCTOR_ID + "=?",
                new String[]{_id + ""}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Both recno and specid must match, so one doctor saved under several specialities yields only
     * the chosen row.
     */
    public Cursor getRefralDocProfile(int docId, int specid) {
        Cursor c = mDB.query(TABLE_REFERAL_DOCTOR, null, COL_REFERAL_DOCTOR_RECNO + "=? AND " + COL_REFERAL_DOCTOR_SPECID + "=? ", new String[]{docId + "", specid + ""},
                null, null, null);
        return c;
    }

    /**
     * Reads service_amount for one referral row by _id, returning 0 when the row is absent.
     */
    public int getRefralDocDefaultPrizing(long _id) {
        Cursor c = mDB.query(TABLE_REFERAL_DOCTOR, new String[]{COL_REFERAL_DOCTOR_DEFAULT_AMOUNT},
                COL_REFERAL_DOCTOR_ID + "=?", new String[]{_id + ""}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Looks up service rows by recno, not by _id; the caller must close the cursor.
     */
    public Cursor getServiceDesc(int _id) {
        Cursor c = mDB.query(TABLE_SER_LIST, null, COL_SER_LIST_RECNO + "=?", new String[]{_id + ""}, null, null,
                null);
        return c;
    }

    /**
     * Without an _id this reads service_amount from the first row whose recno is not -1, in the
     * order the query returns, or 0 for an empty table.
     */
    public int getRefralDocDefaultPrizing() {
        Cursor c = mDB.query(TABLE_REFERAL_DOCTOR, new String[]{COL_REFERAL_DOCTOR_DEFAULT_AMOUNT},
                COL_REFERAL_DOCTOR_RECNO + "!=?", new String[]{"-1"}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Reads econsult_amount for one referral row by _id, returning 0 when absent.
     */
    public int getRefralDocEconPrizing(long _id) {
        Cursor c = mDB.query(TABLE_REFERAL_DOCTOR, new String[]{COL_REFERAL_DOCTOR_ECONSULT_AMOUNT},
                COL_REFERAL_DOCTOR_ID + "=?", new String[]{_id + ""}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Same first-row rule as the no-argument getRefralDocDefaultPrizing, but reads
     * aservice_amount.
     */
    public int getActualRefralDocDefaultPrizing() {
        Cursor c = mDB.query(TABLE_REFERAL_DOCTOR, new String[]{COL_REFERAL_DOCTOR_ADEFAULT_AMOUNT},
                COL_REFERAL_DOCTOR_RECNO + "!=?", new String[]{"-1"}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Reads aeconsult_amount for one row by _id, returning 0 when absent.
     */
    public int getActualRefralDocEconPrizing(long _id) {
        Cursor c = mDB.query(TABLE_REFERAL_DOCTOR, new String[]{COL_REFERAL_DOCTOR_AECONSULT_AMOUNT},
                COL_REFERAL_DOCTOR_ID + "=?", new String[]{_id + ""}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Returns the referral doctor's dispname for a list _id, or null when absent.
     */
    public String getRefralDocName(long _id) {
        Cursor c = mDB.query(TABLE_REFERAL_DOCTOR, new String[]{COL_REFERAL_DOCTOR_NAME},
                COL_REFERAL_DOCTOR_ID + "=?", new String[]{_id + ""}, null, null, null);
        String value = null;
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Lazily compiled count of the docs table, reused on later calls.
     */
    public int getDocsListCount() {
        if (mDoclistCountStmt == null) {
            String ss = "Select count(1) from " + TABLE_DOCS;
            mDoclistCountStmt = mDB.compileStatement(ss);
        }
        String response = mDoclistCountStmt.simpleQueryForString();

        return Integer.parseInt(response);
    }

    /**
     * Lazily compiled count of the timezone table.
     */
    public int getTimeZoneCount() {
        if (mTimezoneCount == null) {
            String ss = "Select count(1) from " + TABLE_TIMEZONE;
            mTimezoneCount = mDB.compileStatement(ss);
        }
        String response = mTimezoneCount.simpleQueryForString();

        return Integer.parseInt(response);
    }

    /**
     * Lazily compiled count of the referral doctor table.
     */
    public int getReferalDocCount() {
        if (mReferalDocCount == null) {
            String ss = "Select count(1) from " + TABLE_REFERAL_DOCTOR;
            mReferalDocCount = mDB.compileStatement(ss);
        }
        String response = mReferalDocCount.simpleQueryForString();

        return Integer.parseInt(response);
    }

    /**
     * Plain insert; the table grows on each call, so clearDocList is needed before reloading a
     * full list.
     */
    public void saveDocsList(int docid, String docname) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_DOCS_DOCID, docid);
        mValues.put(COL_DOCS_NAME, docname);
        mDB.insert(TABLE_DOCS, null, mValues);
    }

    /**
     * Plain insert of one time zone entry; duplicates are not checked.
     */
    public void saveTimeZoneList(int value, String name) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_TIMEZONE_VALUE, value);
        mValues.put(COL_TIMEZONE_NAME, name);
        mDB.insert(TABLE_TIMEZONE, null, mValues);
    }

    /**
     * Inserts one referral row per call; locationid is passed as a String because the column is
     * declared text.
     */
    public void saveReferalDocList(int value, int specid, String name, int defaultAmount, int econAmount, int adefaultAmount,
                                   int aeconAmount, String deptname, String profsummary, String speciality, String biography, String expertise,
                                   String experience, String qualification, String profilepic, String locationid, String doc_details, int econ_flag) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_REFERAL_DOCTOR_RECNO, value);
        mValues.put(COL_REFERAL_DOCTOR_SPECID, specid);
        mValues.put(COL_REFERAL_DOCTOR_NAME, name);
        mValues.put(COL_REFERAL_DOCTOR_DEFAULT_AMOUNT, defaultAmount);
        mValues.put(COL_REFERAL_DOCTOR_ECONSULT_AMOUNT, econAmount);
        mValues.put(COL_REFERAL_DOCTOR_ADEFAULT_AMOUNT, adefaultAmount);
        mValues.put(COL_REFERAL_DOCTOR_AECONSULT_AMOUNT, aeconAmount);
        mValues.put(COL_REFERAL_DOCTORS_SPEC_NAME, deptname);
        mValues.put(COL_REFERAL_DOCTORS_SUMMARY, profsummary);
        mValues.put(COL_REFERAL_DOCTORS_SPECIALITY, speciality);
        mValues.put(COL_REFERAL_DOCTORS_BIOGRAPHY, biography);
        mValues.put(COL_REFERAL_DOCTORS_EXPERTISE, expertise);
        mValues.put(COL_REFERAL_DOCTORS_EXPERIENCE, experience);
        mValues.put(COL_REFERAL_DOCTORS_QUALI, qualification);
        mValues.put(COL_REFERAL_DOCTORS_IMAGE, profilepic);
        mValues.put(COL_REFERAL_DOCTORS_LOCATIONID, locationid);
        mValues.put(COL_REFERAL_DOCTORS_DOCDETAILS, doc_details);
        mValues.put(COL_REFERAL_DOCTORS_ECON_FLAG, econ_flag);
        mDB.insert(TABLE_REFERAL_DOCTOR, null, mValues);
    }

    public void clearDocList() {
        mDB.delete(TABLE_DOCS, null, null);
    }

    public void clearTimeZoneList() {
        mDB.delete(TABLE_TIMEZONE, null, null);
    }

    public void clearReferalDocList() {
        mDB.delete(TABLE_REFERAL_DOCTOR, null, null);
    }

    /**
     * Converts the flag to 1 for true and 0 for false and writes it into iscompleted for every row
     * with this qid.
     */
    public void updateMarkCompleted(int qaid, boolean checked) {
        ContentValues mValues = new ContentValues();
        int markedStatus = 0;
        if (checked) {
            markedStatus = 1;
        }

        mValues.put(COL_QALIST_ISCOMPLETED, markedStatus);

        mDB.update(TABLE_QALIST, mValues, COL_QALIST_QAID + "=?", new String[]{qaid + ""});
    }

    /**
     * Sets docreadstatus to 1 for this qid, which removes the question from getQAListUnreadCount.
     */
    public void updateQaReadCompleted(int qaid) {
        ContentValues mValues = new ContentValues();
        int markedStatus = 1;

        mValues.put(COL_QALIST_DOCREADSTATUS, markedStatus);

        mDB.update(TABLE_QALIST, mValues, COL_QALIST_QAID + "=?", new String[]{qaid + ""});
    }

    /**
     * Replaces only the attachment column of rows with this qid.
     */
    public void updateQusetionAttachment(int qaid, String attachment) {
        ContentValues mValues = new ContentValues();
        String attach = attachment;

        mValues.put(COL_QALIST_ATACHMENT, attach);

        mDB.update(TABLE_QALIST, mValues, COL_QALIST_QAID + "=?", new String[]{qaid + ""});
    }

    /**
     * Replies for one question, sorted by _id, which follows insertion order; the caller must
     * close the cursor.
     */
    public Cursor getQAViewList(int qaid) {
        Cursor c = mDB.query(
                TABLE_QAVIEW,
                new String[]{COL_QAVIEW_ID, COL_QAVIEW_RECNO, COL_QAVIEW_QAID, COL_QAVIEW_REPLYID, COL_QAVIEW_SENTMSG,
                        COL_QAVIEW_SENTON, COL_QAVIEW_DISPNAME, COL_QAVIEW_READSTATUS, COL_QAVIEW_ATTACHMENT}, COL_QAVIEW_QAID + "=?",
                new String[]{qaid + ""}, null, null, COL_QAVIEW_ID);

        return c;
    }

    /**
     * Inserts one reply linked to a question by qaid; checkReplyIdExists can be called first,
     * since repeated repid values are not rejected.
     */
    public void saveQAView(int recno, int qaid, String replyid, String sentmsg, String senton
            , String dispname, int readstatus, String attachfile) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_QAVIEW_RECNO, recno);
        mValues.put(COL_QAVIEW_QAID, qaid);
        mValues.put(COL_QAVIEW_REPLYID, replyid);
        mValues.put(COL_QAVIEW_SENTMSG, sentmsg);
        mValues.put(COL_QAVIEW_ATTACHMENT, attachfile);
        mValues.put(COL_QAVIEW_SENTON, senton);
        mValues.put(COL_QAVIEW_DISPNAME, dispname);
        mValues.put(COL_QAVIEW_READSTATUS, readstatus);
        mDB.insert(TABLE_QAVIEW, null, mValues);
    }

    public void clearQAViewList() {
        mDB.delete(TABLE_QAVIEW, null, null);
    }

    /**
     * Deletes only the replies of one question, leaving the question row in place.
     */
    public void clearQAViewItem(int qaid) {
        mDB.delete(TABLE_QAVIEW, COL_QAVIEW_QAID + "=?", new String[]{qaid + ""});
    }

    /*******************
     * HINFO METHODS
     ********************/

    public void clearHInfo() {

        // Empties all info texts, so isHInfoDataAvailable returns false for every infoid
        // afterwards.
        mDB.delete(TABLE_HINFO, null, null);
    }

    /**
     * Returns the data text of the first row with this infoid, or null when none exists.
     */
    public String getHInfoData(int hinfo) {
        Cursor c = mDB.query(TABLE_HINFO, new String[]{COL_HINFO_DATA}, COL_HINFO_INFOID + "=?",
                new String[]{hinfo + ""}, null, null, null);

        String value = null;
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * True when at least one row carries this infoid; the count query returns a single row.
     */
    public boolean isHInfoDataAvailable(int hinfo) {
        Cursor c = mDB.rawQuery("Select count(1) from " + TABLE_HINFO + " where " + COL_HINFO_INFOID + " =?",
                new String[]{hinfo + ""});
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value > 0;
    }

    /**
     * Stores the services text under CONST_INFOID_SERVICES, replacing any earlier text.
     */
    public void saveHInfo_Services(String data) {
        saveHInfo(CONST_INFOID_SERVICES, data);
    }

    public void saveHInfo_Contact(String data) {
        saveHInfo(CONST_INFOID_CONTACTUS, data);
    }

    public void saveHInfo_About(String data) {
        saveHInfo(CONST_INFOID_ABOUTUS, data);
    }

    /**
     * Keeps at most one row per infoid when every write goes through here: the first call for an
     * id inserts, and later calls overwrite the data.
     */
    private void saveHInfo(int infoid, String data) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_HINFO_DATA, data);

        // update the existing row, insert one if none exists yet
        int rowsAffected = mDB.update(TABLE_HINFO, mValues, COL_HINFO_INFOID + "=?", new String[]{infoid + ""});
        if (rowsAffected <= 0) {
            // infoid is added only for the insert, because the update's where clause already fixes
            // it; for example a first saveHInfo(3, text) updates 0 rows and then inserts infoid 3.
            mValues.put(COL_HINFO_INFOID, infoid);
            mDB.insert(TABLE_HINFO, null, mValues);
        }
    }

    /****************************************
     * HSPEC LIST METHODS
     *************************************/

    public int getHSpecCount() {
        // Lazily compiled count of the speciality table.
        if (mHSpecCountStmt == null) {
            String ss = "Select count(1) from " + TABLE_HSPEC;
            mHSpecCountStmt = mDB.compileStatement(ss);
        }
        String response = mHSpecCountStmt.simpleQueryForString();

        return Integer.parseInt(response);
    }


    /**
     * A distinct query over all columns, which include the unique _id, so the count equals the
     * number of rows in the service list.
     */
    public int getSerListCounts() {

        Cursor cursor = mDB.query(true, TABLE_SER_LIST, null, null, null, null, null, null,
                null, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts service rows whose treatment_type equals the given type written as text; distinct
     * over all columns includes _id.
     */
    public int getSerListCount(int type) {

        Cursor cursor = mDB.query(true, TABLE_SER_LIST, null, COL_SER_LIST_TYPE + " = ?", new String[]{type + ""}, null, null, null,
                null, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * One speciality by its local _id; the trailing null is the limit argument, so no limit
     * applies.
     */
    public Cursor getHSpec(int _id) {
        Cursor c = mDB.query(TABLE_HSPEC, null, COL_HSPEC_ID + "=?", new String[]{_id + ""}, null, null, null, null);
        return c;

    }

    /**
     * Maps a speciality list _id to its recno, or 0 when absent.
     */
    public int getHSpecRecno(long _id) {
        Cursor c = mDB.query(TABLE_HSPEC, new String[]{COL_HSPEC_RECNO}, COL_HSPEC_ID + "=?", new String[]{_id + ""},
                null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Amounts are stored as text as given; no row is replaced, so CheckHosSerIdExists can be
     * called first to avoid a repeated recno.
     */
    public void saveServiceList(int recno, String service_name, String description, String service_amount, String treatment_type, String modified, String aamt) {

        ContentValues mValues = new ContentValues();
        mValues.put(COL_SER_LIST_RECNO, recno);
        mValues.put(COL_SER_LIST_TITLE, service_name);
        mValues.put(COL_SER_LIST_DESC, description);
        mValues.put(COL_SER_LIST_AMT, service_amount);
        mValues.put(COL_SER_LIST_TYPE, treatment_type);
        mValues.put(COL_SER_LIST_MODIFIED, modified);
        mValues.put(COL_SER_LIST_AAMT, aamt);
        mDB.insert(TABLE_SER_LIST, null, mValues);

    }

    /**
     * Deletes only the rows of one treatment type, leaving the other types cached.
     */
    public void clearServiceListByType(int type) {

        mDB.delete(TABLE_SER_LIST, COL_SER_LIST_TYPE + " =?", new String[]{type + ""});
    }

    /**
     * Plain insert of one speciality row; duplicates are not checked.
     */
    public void saveHSpec(int recno, String title, String deptname, String desc, String about) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_HSPEC_RECNO, recno);
        mValues.put(COL_HSPEC_TITLE, title);
        mValues.put(COL_HSPEC_DEPTNAME, deptname);
        mValues.put(COL_HSPEC_DESC, desc);
        mValues.put(COL_HSPEC_ABOUT, about);
        mDB.insert(TABLE_HSPEC, null, mValues);
    }

    /**
     * All specialities in insertion order by _id; the caller must close the cursor.
     */
    public Cursor getHSpecList() {
        Cursor c = mDB.query(TABLE_HSPEC, null, null, null, null, null, COL_HSPEC_ID);
        return c;
    }

    /**
     * Maps a service list _id to its recno, or 0 when absent.
     */
    public int getServiceItemRecno(long _id) {
        Cursor c = mDB.query(TABLE_SER_LIST, new String[]{COL_SER_LIST_RECNO}, COL_SER_LIST_ID + "=?",
                new String[]{_id + ""}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Service rows of one treatment type in query order; the caller must close the cursor.
     */
    public Cursor getServiceItemList(int type) {
        Cursor c = mDB.query(TABLE_SER_LIST, null, COL_SER_LIST_TYPE + "=?", new String[]{type + ""}, null, null, null);
        return c;
    }

    /**
     * Profile rows ordered by _id; the caller must close the cursor.
     */
    public Cursor getProfileList() {
        Cursor c = mDB.query(TABLE_EDIT_PROFILE, null, null, null, null, null, COL_EDIT_PROFILE_ID);
        return c;
    }

    public void clearHSpec() {
        mDB.delete(TABLE_HSPEC, null, null);
    }

    /*****************
     * post op care List
     **********/

    public int getPostOpCareList() {
        // Despite the name, returns the row count of the post-op care list table, compiled on
        // first use.
        if (mPostOperative == null) {
            String ss = "Select count(1) from " + TABLE_POST_OPCARE_LIST;
            mPostOperative = mDB.compileStatement(ss);
        }
        String response = mPostOperative.simpleQueryForString();

        return Integer.parseInt(response);
    }

    /**
     * Counts every reply across all questions, not the replies of one question.
     */
    public int getQAReplyCount() {
        if (qaViewCount == null) {
            String ss = "Select count(1) from " + TABLE_QAVIEW;
            qaViewCount = mDB.compileStatement(ss);
        }
        String response = qaViewCount.simpleQueryForString();

        return Integer.parseInt(response);
    }

    /**
     * All post-op care list rows; the caller must close the cursor.
     */
    public Cursor getPostValues() {
        Cursor c = mDB.query(TABLE_POST_OPCARE_LIST, null, null, null, null, null, null);

        return c;
    }

    /**
     * True when any main list row has this postopcareid.
     */
    public boolean CheckPostOpIdExists(int careid) {
        Cursor c = mDB.query(TABLE_POST_OPCARE_LIST, null, COL_POST_OPCARE_LIST_POSTOPID + "=?",
                new String[]{careid + ""}, null, null, null);

        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    public void clearEditProfileList() {

        mDB.delete(TABLE_EDIT_PROFILE, null, null);
    }

    public void clearPostOpCareList() {
        mDB.delete(TABLE_POST_OPCARE_LIST, null, null);
    }

    /**
     * Deletes main list rows for one care id; the matching sublist rows are removed separately by
     * clearPostOpSubItem.
     */
    public void clearPostOpItem(int careid) {
        mDB.delete(TABLE_POST_OPCARE_LIST, COL_POST_OPCARE_LIST_POSTOPID + "=?", new String[]{careid + ""});
    }

    /*******************
     * APPOINTMENT LOCATION LIST METHODS
     *********************/
    public int getAptLocationCount() {
        // Lazily compiled count of the appointment location table, including rows with recno 0.
        if (mAptLocationCountStmt == null) {
            String ss = "Select count(1) from " + TABLE_APTLOC;
            mAptLocationCountStmt = mDB.compileStatement(ss);
        }
        String response = mAptLocationCountStmt.simpleQueryForString();

        return Integer.parseInt(response);
    }

    /**
     * Sorts modified descending as text and returns the first value, or an empty string when the
     * table is empty; the order is string order.
     */
    public String getLocationLastModifideDate() {

        Cursor c = mDB.query(TABLE_APTLOC, new String[]{COL_APTLOC_UPDATED},

                null,

                null, null, null, COL_APTLOC_UPDATED + " DESC");
        String value = "";
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Maps a location list _id to its recno, or 0 when absent.
     */
    public int getAptLocationRecno(long l) {
        Cursor c = mDB.query(TABLE_APTLOC, new String[]{COL_APTLOC_RECNO}, COL_APTLOC_ID + "=?", new String[]{l + ""},
                null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Returns the custid text for a location _id, or an empty string when absent.
     */
    public String getAptLocationCustId(long l) {
        Cursor c = mDB.query(TABLE_APTLOC, new String[]{COL_APTLOC_LOCATION_CID}, COL_APTLOC_ID + "=?", new String[]{l + ""},
                null, null, null);
        String value = "";
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * The largest service list modified value in text order, or an empty string when the table is
     * empty.
     */
    public String getHosSerLastModifideDate() {

        Cursor c = mDB.query(TABLE_SER_LIST, new String[]{COL_SER_LIST_MODIFIED},

                null,

                null, null, null, COL_SER_LIST_MODIFIED + " DESC");
        String value = "";
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Plain insert of one location row; recno 0 rows are stored too and later filtered by the read
     * queries.
     */
    public void saveAptLocation(int recno, String locationname, String cid, String details, String address,
                                String contact, String imgurl, String mapurl, String videourl, String updated) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_APTLOC_RECNO, recno);
        mValues.put(COL_APTLOC_LOCATIONNAME, locationname);
        mValues.put(COL_APTLOC_LOCATION_CID, cid);
        mValues.put(COL_APTLOC_LOCATIONDETAILS, details);
        mValues.put(COL_APTLOC_LOCATIONADDRESS, address);
        mValues.put(COL_APTLOC_LOCATIONCONTACT, contact);
        mValues.put(COL_APTLOC_IMGURL, imgurl);
        mValues.put(COL_APTLOC_MAPURL, mapurl);
        mValues.put(COL_APTLOC_VIDEOURL, videourl);
        mValues.put(COL_APTLOC_UPDATED, updated);
        mDB.insert(TABLE_APTLOC, null, mValues);
    }

    /**
     * Skips rows with recno 0 and orders by _id; the caller must close the cursor.
     */
    public Cursor getAptLocation() {
        Cursor c = mDB.query(TABLE_APTLOC, null, COL_APTLOC_RECNO + "!=?", new String[]{0 + ""}, null, null,
                COL_APTLOC_ID);
        return c;

    }

    /**
     * Keeps locations whose custid equals Cid, again skipping recno 0.
     */
    public Cursor getServiceLocationForCollege(String Cid) {
        Cursor c = mDB.query(TABLE_APTLOC, null, COL_APTLOC_RECNO + "!=? AND " + COL_APTLOC_LOCATION_CID + " =?",
                new String[]{0 + "", Cid}, null, null,
                COL_APTLOC_ID);
        return c;
    }

    /**
     * The complement of getServiceLocationForCollege: locations whose custid differs from Cid,
     * still skipping recno 0.
     */
    public Cursor getAptLocationForCollege(String Cid) {
        Cursor c = mDB.query(TABLE_APTLOC, null, COL_APTLOC_RECNO + "!=? AND " + COL_APTLOC_LOCATION_CID + " !=?",
                new String[]{0 + "", Cid}, null, null,
                COL_APTLOC_ID);
        return c;
    }

    /**
     * Unlike getAptLocation, includes rows with recno 0.
     */
    public Cursor getAptLocationWhileRegistration() {
        Cursor c = mDB.query(TABLE_APTLOC, null, null, null, null, null,
                COL_APTLOC_ID);
        return c;
    }

    public void clearAptLocation() {
        mDB.delete(TABLE_APTLOC, null, null);
    }

    /*******************
     * APPOINTMENT SPECIALITY DOC LIST METHODS
     *********************/
    public int getAptSpecialityDocCount() {
        // Lazily compiled count of the speciality doctor table.
        if (mAptSpecialityDocCountStmt == null) {
            String ss = "Select count(1) from " + TABLE_APTSPECDOC;
            mAptSpecialityDocCountStmt = mDB.compileStatement(ss);
        }
        String response = mAptSpecialityDocCountStmt.simpleQueryForString();

        return Integer.parseInt(response);
    }

    /**
     * Maps a speciality doctor list _id to its recno, or 0 when absent.
     */
    public int getDocRecno(long l) {
        Cursor c = mDB.query(TABLE_APTSPECDOC, new String[]{COL_APTSPECDOC_RECNO}, COL_APTSPECDOC_ID + "=?",
                new String[]{l + ""}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Plain insert of one speciality doctor row.
     */
    public void saveAptSpecialityDoc(int recno, String dispname) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_APTSPECDOC_RECNO, recno);
        mValues.put(COL_APTSPECDOC_DISPNAME, dispname);
        mDB.insert(TABLE_APTSPECDOC, null, mValues);
    }

    /**
     * Inserts one profile row with refdoc and location as integers; nothing is replaced, so
     * clearEditProfileList is needed to keep a single profile.
     */
    public void saveEditProfile(int recno, String name, String email, String phone, String dob, String edd,
                                String picture, String gender, String notify, String mweek, int refdoc, int location) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_EDIT_PROFILE_RECNO, recno);
        mValues.put(COL_EDIT_PROFILE_NAME, name);
        mValues.put(COL_EDIT_PROFILE_EMAIL, email);
        mValues.put(COL_EDIT_PROFILE_PHONE, phone);
        mValues.put(COL_EDIT_PROFILE_DOB, dob);
        mValues.put(COL_EDIT_PROFILE_EDD, edd);
        mValues.put(COL_EDIT_PROFILE_PIC, picture);
        mValues.put(COL_EDIT_PROFILE_GENDER, gender);
        mValues.put(COL_EDIT_PROFILE_NOTIFY, notify);
        mValues.put(COL_EDIT_PROFILE_WEEKS, mweek);
        mValues.put(COL_EDIT_PROFILE_REFERALDOC, refdoc);
        mValues.put(COL_EDIT_PROFILE_LOCATION, location);
        mDB.insert(TABLE_EDIT_PROFILE, null, mValues);
    }

    /**
     * Speciality doctors in insertion order by _id; the caller must close the cursor.
     */
    public Cursor getAptSpecialityDoc() {
        Cursor c = mDB.query(TABLE_APTSPECDOC, null, null, null, null, null, COL_APTSPECDOC_ID);
        return c;

    }

    public void clearAptSpecialityDoc() {
        mDB.delete(TABLE_APTSPECDOC, null, null);
    }

    /*------------------------------------ APPOINTMENT - DOC  SCHED -----------------------------------------------*/
    public int getDocSchedCount() {
        // Counts every schedule row, while getDocSchedList returns one row per keyno, so the two
        // numbers differ when a keyno was saved more than once.
        if (mDocSchedCountStmt == null) {
            String ss = "Select count(1) from " + TABLE_DOCSCHED;

            mDocSchedCountStmt = mDB.compileStatement(ss);
        }
        String response = mDocSchedCountStmt.simpleQueryForString();

        return Integer.parseInt(response);
    }

    /**
     * Plain insert; a repeated keyno adds another row rather than replacing the slots.
     */
    public void saveDocSched(int keyno, String avail) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_DOCSCHED_SLOTS, avail);
        mValues.put(COL_DOCSCHED_KEYNO, keyno);
        mDB.insert(TABLE_DOCSCHED, null, mValues);
    }

    /**
     * Distinct, grouped by keyno and ordered ascending; when a keyno has several rows, SQLite
     * takes the other columns from one row of the group.
     */
    public Cursor getDocSchedList() {
        Cursor c = mDB.query(true, TABLE_DOCSCHED, null, null, null, COL_DOCSCHED_KEYNO, null, COL_DOCSCHED_KEYNO
                + " ASC", null);
        return c;

    }

    public void clearDocSched() {
        mDB.delete(TABLE_DOCSCHED, null, null);
    }

    //Lab Records
    public void SaveLabRecord(String uniqueid, String uploadedby, String category, String description,
                              String date, String lkey, String file) {
        // Plain insert of one lab record with every value as text; LabRcdIdExists can test lkey
        // first.
        ContentValues mValues = new ContentValues();
        mValues.put(COL_LAB_RECORD_UNIQUEID, uniqueid);
        mValues.put(COL_LAB_RECORD_UPLOADEDBY, uploadedby);
        mValues.put(COL_LAB_RECORD_CATEGORY, category);
        mValues.put(COL_LAB_RECORD_DESCRIPTION, description);
        mValues.put(COL_LAB_RECORD_DATE, date);
        mValues.put(COL_LAB_RECORD_LABKEY, lkey);
        mValues.put(COL_LAB_RECORD_FILE, file);
        mDB.insert(TABLE_LAB_RECORD, null, mValues);
    }

    /**
     * Lazily compiled count of the lab record table.
     */
    public int getLabReportsCount() {
        if (mLabReports == null) {
            String ss = "Select count(1) from " + TABLE_LAB_RECORD;
            mLabReports = mDB.compileStatement(ss);
        }
        String response = mLabReports.simpleQueryForString();
        return Integer.parseInt(response);
    }

    /**
     * Lab records ordered by _id; the caller must close the cursor.
     */
    public Cursor getLabReportsList() {
        Cursor c = mDB.query(TABLE_LAB_RECORD, null, null, null, null, null, COL_LAB_RECORD_ID);
        return c;
    }

    public void clearLabRecord() {
        mDB.delete(TABLE_LAB_RECORD, null, null);
    }

    // Check for existence of LabRecordId in lab table
    public boolean LabRcdIdExists(int labRcdId) {
        // True when any record's lkey equals the id written as text.
        Cursor c = mDB.query(TABLE_LAB_RECORD, null, COL_LAB_RECORD_LABKEY
                + "=?", new String[]{labRcdId + ""}, null, null, null);

        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    //Multi User

    public void SaveMultiUser(int patid, String name, String pwd, String profilepic, String status, String gender) {
        // Plain insert of one user entry; repeated patid values are not rejected.
        ContentValues mValues = new ContentValues();
        mValues.put(COL_MULTI_USER_PATID, patid);
        mValues.put(COL_MULTI_USER_NAME, name);
        mValues.put(COL_MULTI_USER_PASSWORD, pwd);
        mValues.put(COL_MULTI_USER_PROFILEPIC, profilepic);
        mValues.put(COL_MULTI_USER_STATUS, status);
        mValues.put(COL_MULTI_USER_GENDER, gender);
        mDB.insert(TABLE_MULTI_USER, null, mValues);
    }

    /**
     * Lazily compiled count of the multi user table.
     */
    public int getMultiUserCount() {
        if (mMultiUser == null) {
            String ss = "Select count(1) from " + TABLE_MULTI_USER;
            mMultiUser = mDB.compileStatement(ss);
        }
        String response = mMultiUser.simpleQueryForString();
        return Integer.parseInt(response);
    }

    /**
     * Users in insertion order by _id; the caller must close the cursor.
     */
    public Cursor getMultiUserList() {
        Cursor c = mDB.query(TABLE_MULTI_USER, null, null, null, null, null, COL_MULTI_USER_ID);
        return c;
    }

    public void clearMultiUser() {
        mDB.delete(TABLE_MULTI_USER, null, null);
    }

    /**
     * Never throws: anything raised while building or inserting the row is caught and discarded,
     * and insert's own failure result is not returned.
     */
    public void savePostCareList(String rehab, String deptname, String datesettings, int postopid) {
        try {
            ContentValues mValues = new ContentValues();
            mValues.put(COL_POST_OPCARE_LIST_REHAB, rehab);
            mValues.put(COL_POST_OPCARE_LIST_DEPTNAME, deptname);
            mValues.put(COL_POST_OPCARE_LIST_DATEASSIGNED, datesettings);
            mValues.put(COL_POST_OPCARE_LIST_POSTOPID, postopid);
            mDB.insert(TABLE_POST_OPCARE_LIST, null, mValues);
        } catch (Exception ex) {

        }
    }

    public void clearPostOpSubList() {
        mDB.delete(TABLE_POSTOP_SUBLIST, null, null);
    }

    /**
     * True when any sublist row carries this care id in postcareid.
     */
    public boolean CheckPostOpIdExistsInSubView(int careid) {
        Cursor c = mDB.query(TABLE_POSTOP_SUBLIST, null, COL_POSTOP_SUBLIST_POSTOPID + "=?",
                new String[]{careid + ""}, null, null, null);

        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Deletes the sublist rows of one care id only.
     */
    public void clearPostOpSubItem(int careid) {
        mDB.delete(TABLE_POSTOP_SUBLIST, COL_POSTOP_SUBLIST_POSTOPID + "=?", new String[]{careid + ""});
    }

    /**
     * Sublist rows for one care id in insertion order by _id; the caller must close the cursor.
     */
    public Cursor getPostOpSubList(int careid) {
        Cursor c = mDB
                .query(TABLE_POSTOP_SUBLIST, null, COL_POSTOP_SUBLIST_POSTOPID + "=?", new String[]{careid + ""}, null,
                        null, COL_POSTOP_SUBLIST_ID);

        return c;
    }
    //--post op care sublist methods ------
    public String getCareContent(int contentid) {

        // Returns the content text of the first row with this contentid, or null when none exists.
        Cursor c = mDB
                .query(TABLE_POSTOP_SUBLIST, new String[]{COL_POSTOP_SUBLIST_CONTENT}, COL_POSTOP_SUBLIST_CONTENTID + "=?",
                        new String[]{contentid + ""}, null, null, null);


        String value = null;
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Collects the contentid of each sublist row for this care id in cursor order; no rows gives
     * an empty list.
     */
    public ArrayList<Integer> getContentIdList(int careid) {

        Cursor c = mDB
                .query(TABLE_POSTOP_SUBLIST, new String[]{COL_POSTOP_SUBLIST_CONTENTID}, COL_POSTOP_SUBLIST_POSTOPID + "=?", new String[]{careid + ""}, null,
                        null, null);


        ArrayList<Integer> value = new ArrayList<Integer>();

        while (c.moveToNext()) {
            value.add(c.getInt(0));
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return value;
    }

    /**
     * Collects rectype values for one care id, from a separate query with no ORDER BY.
     */
    public ArrayList<Integer> getCareTypeIdList(int careid) {

        Cursor c = mDB
                .query(TABLE_POSTOP_SUBLIST, new String[]{COL_POSTOP_SUBLIST_RECTYPE}, COL_POSTOP_SUBLIST_POSTOPID + "=?", new String[]{careid + ""}, null,
                        null, null);


        ArrayList<Integer> value = new ArrayList<Integer>();

        while (c.moveToNext()) {

            value.add(c.getInt(0));

        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return value;
    }

    /**
     * Rewrites only the content text of rows with this contentid.
     */
    public void updateCareContent(int contentid, String content) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_POSTOP_SUBLIST_CONTENT, content);

        mDB.update(TABLE_POSTOP_SUBLIST, mValues,
                COL_POSTOP_SUBLIST_CONTENTID + "=?", new String[]{contentid
                        + ""});
    }

    /**
     * Like savePostCareList, catches and discards any exception, so a failed insert is silent to
     * the caller.
     */
    public void savePostOpSubList(String rehab, int postopid, int rectype, int icontype, int contentid, String content) {
        try {
            ContentValues mValues = new ContentValues();
            mValues.put(COL_POSTOP_SUBLIST_REHABNAME, rehab);
            mValues.put(COL_POSTOP_SUBLIST_POSTOPID, postopid);
            mValues.put(COL_POSTOP_SUBLIST_RECTYPE, rectype);
            mValues.put(COL_POSTOP_SUBLIST_ICONTYPE, icontype);
            mValues.put(COL_POSTOP_SUBLIST_CONTENT, content);
            mValues.put(COL_POSTOP_SUBLIST_CONTENTID, contentid);
            mDB.insert(TABLE_POSTOP_SUBLIST, null, mValues);
        } catch (Exception ex) {

        }
    }

    /**
     * Counts through DatabaseUtils.queryNumEntries instead of a cached compiled statement; both
     * give the full row count.
     */
    public int countQAList() {
        return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_QALIST);

    }

    public int countMessageList() {
        return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_MSG);

    }

    public int countPostOpList() {
        return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_POST_OPCARE_LIST);

    }

    /**
     * Collects every postopcareid from the main list in cursor order.
     */
    public ArrayList<Integer> getCareIdList() {

        Cursor c = mDB
                .query(TABLE_POST_OPCARE_LIST, new String[]{COL_POST_OPCARE_LIST_POSTOPID}, null, null, null,
                        null, null);


        ArrayList<Integer> value = new ArrayList<Integer>();

        while (c.moveToNext()) {

            value.add(c.getInt(0));

        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return value;
    }

    // Removes appointments, questions and messages dated before the given time
    public void DeleteSelectedRowFromAppointmentList(long deletedDatemilliseconds) {

        // Runs three independent passes over appointments by appdate, questions by modified and
        // messages by senton, each reading a cursor it closes before the next pass.
        Cursor cursor = mDB.query(TABLE_APTLIST, null, null, null, null, null, null);

        // moveToFirst positions the cursor before the do/while, which runs only when getCount is
        // above zero, so an empty table skips the loop.
        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {

            do {

                String data = cursor.getString(cursor.getColumnIndex(COL_APTLIST_APPDATE));

                try {

                    // The English locale makes the month abbreviation parse the same on any device
                    // language; the parsed time is the start of that day in the default time zone.
                    Date dates = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(data);

                    long milliseconds = dates.getTime();

                    // The test is strict, so a row whose date parses to exactly the cutoff
                    // millisecond is kept.
                    if (deletedDatemilliseconds > milliseconds) {

                        // Deletes by the exact date text, so every row sharing that appdate goes
                        // at once; later rows with the same text then delete nothing more.
                        mDB.delete(TABLE_APTLIST, COL_APTLIST_APPDATE + "=?", new String[]{String.valueOf(data)});

                    }

                } catch (ParseException e) {
                    // A date that does not fit the pattern is logged and its row kept; the loop
                    // moves on to the next row.
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());

        }

        cursor.close();

        // Same pass for questions, using the modified column as the row date.
        Cursor cursorQA = mDB.query(TABLE_QALIST, null, null, null, null, null, null);

        cursorQA.moveToFirst();

        if (cursorQA != null && cursorQA.getCount() > 0) {

            do {

                String data = cursorQA.getString(cursorQA.getColumnIndex(COL_QALIST_MODIFIED));

                try {

                    Date dates = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(data);

                    long millisecondsQA = dates.getTime();

                    if (deletedDatemilliseconds > millisecondsQA) {

                        mDB.delete(TABLE_QALIST, COL_QALIST_MODIFIED + "=?", new String[]{String.valueOf(data)});

                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } while (cursorQA.moveToNext());

        }

        cursorQA.close();

        // Same pass for messages, using senton as the row date.
        Cursor cursorMSG = mDB.query(TABLE_MSG, null, null, null, null, null, null);

        cursorMSG.moveToFirst();

        if (cursorMSG != null && cursorMSG.getCount() > 0) {

            do {

                String data = cursorMSG.getString(cursorMSG.getColumnIndex(COL_MSG_SENTON));

                try {

                    Date dates = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(data);

                    long millisecondsMSG = dates.getTime();

                    if (deletedDatemilliseconds > millisecondsMSG) {

                        mDB.delete(TABLE_MSG, COL_MSG_SENTON + "=?", new String[]{String.valueOf(data)});

                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } while (cursorMSG.moveToNext());

        }

        cursorMSG.close();

    }

    /**
     * The message-only part of DeleteSelectedRowFromAppointmentList: deletes rows whose senton
     * parses to a time before the cutoff, matching by the same text.
     */
    public void deleteMessageList(long deletedDatemilliseconds) {

        Cursor cursorMSG = mDB.query(TABLE_MSG, null, null, null, null, null, null);

        cursorMSG.moveToFirst();

        if (cursorMSG != null && cursorMSG.getCount() > 0) {

            do {

                String data = cursorMSG.getString(cursorMSG.getColumnIndex(COL_MSG_SENTON));

                try {

                    Date dates = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(data);

                    long millisecondsMSG = dates.getTime();

                    if (deletedDatemilliseconds > millisecondsMSG) {

                        mDB.delete(TABLE_MSG, COL_MSG_SENTON + "=?", new String[]{String.valueOf(data)});

                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } while (cursorMSG.moveToNext());

        }

        cursorMSG.close();

    }

    /**
     * The question-only pass: deletes questions whose modified text parses to a time before the
     * cutoff.
     */
    public void deleteQAList(long deletedDatemilliseconds) {

        Cursor cursorQA = mDB.query(TABLE_QALIST, null, null, null, null, null, null);

        cursorQA.moveToFirst();

        if (cursorQA != null && cursorQA.getCount() > 0) {

            do {

                String data = cursorQA.getString(cursorQA.getColumnIndex(COL_QALIST_MODIFIED));

                try {

                    Date dates = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(data);

                    long millisecondsQA = dates.getTime();

                    if (deletedDatemilliseconds > millisecondsQA) {

                        mDB.delete(TABLE_QALIST, COL_QALIST_MODIFIED + "=?", new String[]{String.valueOf(data)});

                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } while (cursorQA.moveToNext());

        }

        cursorQA.close();

    }

    /**
     * The appointment-only pass: deletes appointments whose appdate parses to a time before the
     * cutoff.
     */
    public void deleteAppointmentList(long deletedDatemilliseconds) {

        Cursor cursor = mDB.query(TABLE_APTLIST, null, null, null, null, null, null);

        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {

            do {

                String data = cursor.getString(cursor.getColumnIndex(COL_APTLIST_APPDATE));

                try {

                    Date dates = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(data);

                    long milliseconds = dates.getTime();

                    if (deletedDatemilliseconds > milliseconds) {

                        mDB.delete(TABLE_APTLIST, COL_APTLIST_APPDATE + "=?", new String[]{String.valueOf(data)});

                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());

        }

        cursor.close();

    }

    /**
     * Reads rather than deletes: builds one QalistBusinessClass for each question whose modified
     * date is before the cutoff and returns them in cursor order.
     */
    public ArrayList<QalistBusinessClass> Modified_QAList(long deletedDatemilliseconds) {

        Cursor cursorQA = mDB.query(TABLE_QALIST, null, null, null, null, null, null);
        ArrayList<QalistBusinessClass> qalist = new ArrayList<QalistBusinessClass>();

        cursorQA.moveToFirst();

        if (cursorQA != null && cursorQA.getCount() > 0) {
            do {

                String data = cursorQA.getString(cursorQA.getColumnIndex(COL_QALIST_MODIFIED));

                try {

                    Date dates = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(data);

                    long millisecondsQA = dates.getTime();

                    // Same strict comparison as the delete passes, so a row dated exactly at the
                    // cutoff is not collected.
                    if (deletedDatemilliseconds > millisecondsQA) {
                        QalistBusinessClass qaListBusiness = new QalistBusinessClass();

                        // Walks every column and fills a field when the column name matches one of
                        // the constants below, ignoring case; columns without a match are left
                        // unset.
                        for (int k = 0; k < cursorQA.getColumnCount(); k++) {
                            if (cursorQA
                                    .getColumnName(k)
                                    .equalsIgnoreCase(
                                            COL_QALIST_QTITLE)) {
                                qaListBusiness
                                        .setQtitle(
                                                cursorQA.getString(
                                                        cursorQA
                                                                .getColumnIndex(COL_QALIST_QTITLE)));
                            } else if (cursorQA
                                    .getColumnName(k)
                                    .equalsIgnoreCase(
                                            COL_QALIST_QDESC)) {
                                qaListBusiness
                                        .setQdesc(cursorQA.getString(cursorQA
                                                .getColumnIndex(COL_QALIST_QDESC)));
                            } else if (cursorQA
                                    .getColumnName(k)
                                    .equalsIgnoreCase(
                                            COL_QALIST_MODIFIED)) {
                                qaListBusiness.setModified(
                                        cursorQA.getString(cursorQA
                                                .getColumnIndex(COL_QALIST_MODIFIED)));
                            } else if (cursorQA.getColumnName(k).equalsIgnoreCase(COL_QALIST_DOCREADSTATUS)) {
                                qaListBusiness.setDocreadstatus(cursorQA.getString(cursorQA.getColumnIndex(COL_QALIST_DOCREADSTATUS)));
                            } else if (cursorQA.getColumnName(k).equalsIgnoreCase(COL_QALIST_ASKRFEED)) {
                                qaListBusiness.setAskrfeed(cursorQA.getString(cursorQA.getColumnIndex(COL_QALIST_ASKRFEED)));
                            } else if (cursorQA
                                    .getColumnName(k)
                                    .equalsIgnoreCase(
                                            COL_QALIST_ISCOMPLETED)) {
                                qaListBusiness
                                        .setIscompleted(
                                                cursorQA.getString(cursorQA
                                                        .getColumnIndex(COL_QALIST_ISCOMPLETED)));
                            } else if (cursorQA.getColumnName(k).equalsIgnoreCase(COL_QALIST_QAID)) {
                                // The qid value is handed to setRecno, so the returned object's
                                // record number is the question id.
                                qaListBusiness.setRecno(cursorQA.getString(cursorQA.getColumnIndex(COL_QALIST_QAID)));
                            }

                        }
                        qalist.add(qaListBusiness);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } while (cursorQA.moveToNext());

        }

        cursorQA.close();

        return qalist;

    }


    //-----Patient Service----------------

    public void savePatServiceList(int service_id, String sername, String serdate, String sertime, String amt, String pay_status,
                                   String status, String disc, String modified, String aamt, String dsuggest) {
        // Plain insert; amt goes to paid_amount while aamt goes to service_amount, so the two
        // amounts can differ.
        ContentValues mValues = new ContentValues();
        mValues.put(COL_PATSER_SERVICE_ID, service_id);
        mValues.put(COL_PATSER_SERVICE_NAME, sername);
        mValues.put(COL_PATSER_SERVICE_DATE, serdate);
        mValues.put(COL_PATSER_SERVICE_TIME, sertime);
        mValues.put(COL_PATSER_SERVICE_AMT, amt);
        mValues.put(COL_PATSER_SERVICE_PAY_STATUS, pay_status);
        mValues.put(COL_PATSER_SERVICE_STATUS, status);
        mValues.put(COL_PATSER_SERVICE_DISCOUNT, disc);
        mValues.put(COL_PATSER_SERVICE_PAY_MODIFIED, modified);
        mValues.put(COL_PATSER_SERVICE_OAMT, aamt);
        mValues.put(COL_PATSER_DOC_INPUT, dsuggest);
        mDB.insert(TABLE_PAT_SER_LIST, null, mValues);
    }

    public void saveAptList(int appid, String dispname, String date, String time, int apptype, String status,
                            String reason, String econId, String specName, String method, String vSession, String symptoms, String Suggestion, String econLastUpdATED) {
        // Plain insert of one appointment row; CheckAptIdExists or CheckEconIdExists can be called
        // first, since repeats are not rejected.
        ContentValues mValues = new ContentValues();
        mValues.put(COL_APTLIST_APPID, appid);
        mValues.put(COL_APTLIST_DISPNAME, dispname);
        mValues.put(COL_APTLIST_APPDATE, date);
        mValues.put(COL_APTLIST_APPTIME, time);
        mValues.put(COL_APTLIST_APPTYPE, apptype);
        mValues.put(COL_APTLIST_APPSTATUS, status);
        mValues.put(COL_APTLIST_APPREASON, reason);
        mValues.put(COL_APTLIST_ECONID, econId);
        mValues.put(COL_APTLIST_SPECIALITY_NAME, specName);
        mValues.put(COL_APTLIST_ECON_METHOD, method);
        mValues.put(COL_APTLIST_ECON_VSESSION, vSession);
        mValues.put(COL_APTLIST_ECON_SYMPTOMS, symptoms);
        mValues.put(COL_APTLIST_ECON_SUGGESTIONS, Suggestion);
        mValues.put(COL_APTLIST_ECON_LAST_UPDATED, econLastUpdATED);
        mDB.insert(TABLE_APTLIST, null, mValues);
    }

    /**
     * True when any appointment row has this appid.
     */
    public boolean CheckAptIdExists(int aptid) {
        Cursor c = mDB.query(TABLE_APTLIST, null, COL_APTLIST_APPID + "=?", new String[]{aptid + ""}, null, null, null);

        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * conid is a text column, so the int is matched in its text form.
     */
    public boolean CheckEconIdExists(int conid) {
        Cursor c = mDB.query(TABLE_APTLIST, null, COL_APTLIST_ECONID + "=?", new String[]{conid + ""}, null, null, null);

        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Checks the patient service table by its recno column.
     */
    public boolean CheckPatSerIdExists(int conid) {
        Cursor c = mDB.query(TABLE_PAT_SER_LIST, null, COL_PATSER_SERVICE_ID + "=?", new String[]{conid + ""}, null, null, null);

        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Checks the service list by recno, usable before saveServiceList.
     */
    public boolean CheckHosSerIdExists(int conid) {
        Cursor c = mDB.query(TABLE_SER_LIST, null, COL_SER_LIST_RECNO + "=?", new String[]{conid + ""}, null, null, null);
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * All patient service rows; the caller must close the cursor.
     */
    public Cursor getPatSerList() {
        Cursor c = mDB.query(TABLE_PAT_SER_LIST, null, null, null, null, null, null);
        return c;
    }

    /**
     * Only types 1 and 2 produce a query; any other value returns null.
     */
    public Cursor getAptList(int aptType) {
        Cursor c = null;
        if (aptType == 1) {
            c = mDB.query(TABLE_APTLIST, null, COL_APTLIST_APPTYPE + " =?",
                    new String[]{aptType + ""}, null, null, COL_APTLIST_ID);
        } else if (aptType == 2) {
            // For type 2 the arguments are 2, 3 and 0000-00-00, so rows of type 2 or 3 are
            // returned unless their appdate is that placeholder text, ordered by _id.
            c = mDB.query(TABLE_APTLIST, null, "( " + COL_APTLIST_APPTYPE + " =? OR " + COL_APTLIST_APPTYPE + " =? ) AND " + COL_APTLIST_APPDATE + " !=?",
                    new String[]{aptType + "", "3", "0000-00-00"}, null, null, COL_APTLIST_ID);
        }
        return c;
    }

    /**
     * Rows with this appid; the caller must close the cursor.
     */
    public Cursor getAppointmentItem(int appid) {
        Cursor c = mDB.query(TABLE_APTLIST, null, COL_APTLIST_APPID + "=?",
                new String[]{appid + ""}, null, null, null);
        return c;
    }

    /**
     * Patient service rows matched by the recno column; the caller must close the cursor.
     */
    public Cursor getPatServItem(int appid) {
        Cursor c = mDB.query(TABLE_PAT_SER_LIST, null, COL_PATSER_SERVICE_ID + "=?",
                new String[]{appid + ""}, null, null, null);
        return c;
    }

    /**
     * Type 1 deletes type 1 rows; type 2 deletes types 2 and 3 with no date condition; any other
     * value deletes nothing.
     */
    public void clearAptListByType(int type) {
        if (type == 1) {
            mDB.delete(TABLE_APTLIST, COL_APTLIST_APPTYPE + " =?", new String[]{type + ""});
        } else if (type == 2) {
            mDB.delete(TABLE_APTLIST, COL_APTLIST_APPTYPE + " =? OR " + COL_APTLIST_APPTYPE + " =?", new String[]{type + "", 3 + ""});
        }
    }

    public void clearAptList() {
        mDB.delete(TABLE_APTLIST, null, null);
    }

    /**
     * Empties the service list, not the patient service list.
     */
    public void clearSerList() {

        mDB.delete(TABLE_SER_LIST, null, null);
    }

    public void clearPatSerList() {
        mDB.delete(TABLE_PAT_SER_LIST, null, null);
    }

    /**
     * Lazily compiled count of all appointment rows of every type.
     */
    public int getAptListCount() {
        if (mAptListCountStmt == null) {
            String ss = "Select count(1) from " + TABLE_APTLIST;
            mAptListCountStmt = mDB.compileStatement(ss);
        }
        String response = mAptListCountStmt.simpleQueryForString();

        return Integer.parseInt(response);
    }

    public int countAppointmentList() {
        return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_APTLIST);

    }

    /** The number of rows that getAptList gives for the type, read from a cursor it closes. */
    public int countAptList(int aptType) {
        // aptType must be 1 or 2, since getAptList returns null for other values and getCount is
        // called on the result.
        Cursor c = getAptList(aptType);
        int count = c.getCount();
        c.close();
        return count;
    }

    public int countPatSerList() {
        return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_PAT_SER_LIST);

    }

    /**
     * Replaces the symptom text of rows with this appid.
     */
    public void updateSymptoms(int appid, String symptoms) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_APTLIST_ECON_SYMPTOMS, symptoms);
        mDB.update(TABLE_APTLIST, mValues, COL_APTLIST_APPID + "=?", new String[]{appid + ""});
    }

    /**
     * Rewrites name, date, time, status and method of the rows whose conid equals econid; symptoms
     * and other columns keep their values.
     */
    public void updateEconsultStatus(String dispname, String date, String time, String status, String method, String econid) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_APTLIST_DISPNAME, dispname);
        mValues.put(COL_APTLIST_APPDATE, date);
        mValues.put(COL_APTLIST_APPTIME, time);
        mValues.put(COL_APTLIST_APPSTATUS, status);
        mValues.put(COL_APTLIST_ECON_METHOD, method);
        mDB.update(TABLE_APTLIST, mValues, COL_APTLIST_ECONID + "=?", new String[]{econid + ""});
    }

    /**
     * Looks only at types 2 and 3 and returns the largest updated value in text order, or an empty
     * string when none exists.
     */
    public String getEconsultLastModifideDate() {

        Cursor c = mDB.query(TABLE_APTLIST, new String[]{COL_APTLIST_ECON_LAST_UPDATED},

                COL_APTLIST_APPTYPE + "=? OR " + COL_APTLIST_APPTYPE + " =?",

                new String[]{"2", "3"}, null, null, COL_APTLIST_ECON_LAST_UPDATED + " DESC");
        String value = "";
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * The largest modified value among patient service rows in text order, or an empty string for
     * an empty table.
     */
    public String getPatSerLastModifideDate() {

        Cursor c = mDB.query(TABLE_PAT_SER_LIST, new String[]{COL_PATSER_SERVICE_PAY_MODIFIED},

                null,

                null, null, null, COL_PATSER_SERVICE_PAY_MODIFIED + " DESC");
        String value = "";
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Plain insert of one hospital service with an integer location id.
     */
    public void saveHospitalService(int recno, int masterid, String title, String masterName,
                                    String description, String imgurl, int locid, String updated) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_HOSPITAL_SERVICE_RECNO, recno);
        mValues.put(COL_HOSPITAL_SERVICE_MASTERID, masterid);
        mValues.put(COL_HOSPITAL_SERVICE_TITLE, title);
        mValues.put(COL_HOSPITAL_SERVICE_MASTERNAME, masterName);
        mValues.put(COL_HOSPITAL_SERVICE_DESCRIPTION, description);
        mValues.put(COL_HOSPITAL_SERVICE_IMAGE, imgurl);
        mValues.put(COL_HOSPITAL_SERVICE_LOCATIONID, locid);
        mValues.put(COL_HOSPITAL_SERVICE_UPDATED, updated);
        mDB.insert(TABLE_HOSPITAL_SERVICE, null, mValues);

    }

    /**
     * Services at one location sorted by title ascending; the caller must close the cursor.
     */
    public Cursor getHospitalServiceList(int locationid) {
        Cursor c = mDB.query(TABLE_HOSPITAL_SERVICE, null, COL_HOSPITAL_SERVICE_LOCATIONID + " = ?", new String[]{locationid + ""}, null, null, COL_HOSPITAL_SERVICE_TITLE + " ASC");
        return c;
    }

    public void clearHospitalServiceTable() {
        mDB.delete(TABLE_HOSPITAL_SERVICE, null, null);
    }

    /**
     * Deletes only the services of one location, so other locations stay cached.
     */
    public void clearHospitalService_By_location(int locationid) {
        mDB.delete(TABLE_HOSPITAL_SERVICE, COL_HOSPITAL_SERVICE_LOCATIONID + "=?", new String[]{locationid + ""});

    }

    /**
     * Lazily compiled count of the hospital service table across all locations.
     */
    public int getHospitalServiceCount() {
        if (mCareSericeCountStmt == null) {
            String ss = "Select count(1) from " + TABLE_HOSPITAL_SERVICE;
            mCareSericeCountStmt = mDB.compileStatement(ss);
        }
        String response = mCareSericeCountStmt.simpleQueryForString();

        return Integer.parseInt(response);
    }

    /**
     * Updates description and image of rows whose schid matches, at every location that lists that
     * service.
     */
    public void updateHospitalServiceDescription(int Serviceid, String Description, String imgurl) {

        ContentValues mValues = new ContentValues();
        mValues.put(COL_HOSPITAL_SERVICE_DESCRIPTION, Description);
        mValues.put(COL_HOSPITAL_SERVICE_IMAGE, imgurl);
        mDB.update(TABLE_HOSPITAL_SERVICE, mValues, COL_HOSPITAL_SERVICE_RECNO + "=?", new String[]{Serviceid + ""});

    }

    /**
     * Collects every schid in cursor order; a service listed at two locations appears twice.
     */
    public ArrayList<Integer> getHospitalServiceListId() {

        Cursor c = mDB
                .query(TABLE_HOSPITAL_SERVICE, new String[]{COL_HOSPITAL_SERVICE_RECNO}, null, null, null,
                        null, null);


        ArrayList<Integer> value = new ArrayList<Integer>();

        while (c.moveToNext()) {
            value.add(c.getInt(0));
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return value;
    }

    /**
     * True when any service is stored for this location.
     */
    public boolean CheckLocationIdExistsInHospitalServiceTabel(int locationid) {
        Cursor c = mDB.query(TABLE_HOSPITAL_SERVICE, null, COL_HOSPITAL_SERVICE_LOCATIONID + "=?", new String[]{locationid + ""}, null, null, null);

        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Description of the first row with this schid, or null when absent.
     */
    public String getHospitalServiceDescription(int serviceid) {
        Cursor c = mDB.query(TABLE_HOSPITAL_SERVICE, new String[]{COL_HOSPITAL_SERVICE_DESCRIPTION}, COL_HOSPITAL_SERVICE_RECNO + "=?", new String[]{serviceid + ""}, null, null, null);
        String value = null;
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Image reference of the first row with this schid, or null when absent.
     */
    public String getHospitalServiceimgurl(int serviceid) {
        Cursor c = mDB.query(TABLE_HOSPITAL_SERVICE, new String[]{COL_HOSPITAL_SERVICE_IMAGE}, COL_HOSPITAL_SERVICE_RECNO + "=?", new String[]{serviceid + ""}, null, null, null);
        String value = null;
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    //----Doc Profile---------------------

    public void saveLocDOC(int recno, String specid, String dispname, String deptname, String profsummary, String speciality, String biography, String expertise, String experience,
                           String qualification, String profilepic, int locationid, String doc_details, int econ_flag, int aflag) {
        // Inserts one row per call, so one doctor listed at several locations has one row per
        // location.
        ContentValues mValues = new ContentValues();
        mValues.put(COL_LOC_DOCTORS_DRRECNO, recno);
        mValues.put(COL_LOC_DOCTORS_SEPCID, specid);
        mValues.put(COL_LOC_DOCTORS_NAME, dispname);
        mValues.put(COL_LOC_DOCTORS_SPEC_NAME, deptname);
        mValues.put(COL_LOC_DOCTORS_SUMMARY, profsummary);
        mValues.put(COL_LOC_DOCTORS_SPECIALITY, speciality);
        mValues.put(COL_LOC_DOCTORS_BIOGRAPHY, biography);
        mValues.put(COL_LOC_DOCTORS_EXPERTISE, expertise);
        mValues.put(COL_LOC_DOCTORS_EXPERIENCE, experience);
        mValues.put(COL_LOC_DOCTORS_QUALI, qualification);
        mValues.put(COL_LOC_DOCTORS_IMAGE, profilepic);
        mValues.put(COL_LOC_DOCTORS_LOCATIONID, locationid);
        mValues.put(COL_LOC_DOCTORS_DOCDETAILS, doc_details);
        mValues.put(COL_LOC_DOCTORS_ECON_FLAG, econ_flag);
        mValues.put(COL_LOC_DOCTORS_AFLAG, aflag);
        mDB.insert(TABLE_LOCATION_DOCTORS, null, mValues);
    }

    /**
     * The search text is wrapped as %srch% for LIKE, so it matches anywhere in the name, and
     * SQLite LIKE ignores case for ASCII; an empty srch matches every name, with recno 0 rows
     * excluded.
     */
    public Cursor getLocDoctorList(String srch, int locationid) {
        Cursor c = mDB.query(TABLE_LOCATION_DOCTORS, null, COL_LOC_DOCTORS_NAME + " Like ? AND " + COL_LOC_DOCTORS_LOCATIONID + " = ? AND " + COL_LOC_DOCTORS_DRRECNO + " != ?", new String[]{"%" + srch + "%", locationid + "", 0 + ""}, null, null, COL_LOC_DOCTORS_SPEC_NAME + " ASC");
        return c;
    }

    /**
     * One row per specid at the location, skipping specid 0, sorted by department name; the other
     * columns come from one row of each group.
     */
    public Cursor getLocSpecialityListByLocId(int locationid) {
        Cursor c = mDB.query(true, TABLE_LOCATION_DOCTORS, null, COL_LOC_DOCTORS_LOCATIONID + " = ? AND " + COL_LOC_DOCTORS_SEPCID + " != ?", new String[]{locationid + "", 0 + ""}, COL_LOC_DOCTORS_SEPCID, null, COL_LOC_DOCTORS_SPEC_NAME + " ASC", null);
        return c;
    }

    /**
     * Doctors of one speciality at one location whose enable_appointment is 1, in insertion order.
     */
    public Cursor getDocList_byLocSpec_and_ByLocId(String specid, int locationid) {
        Cursor c = mDB.query(TABLE_LOCATION_DOCTORS, null, COL_LOC_DOCTORS_SEPCID + "=? AND " + COL_LOC_DOCTORS_LOCATIONID + " = ? AND " + COL_LOC_DOCTORS_AFLAG + "=?", new String[]{specid, locationid + "", "1"}, null, null, COL_LOC_DOCTORS_ID);
        return c;
    }

    /**
     * Reads enable_appointment from the first row for this doctor recno; a doctor at several
     * locations uses whichever row comes first, and an unknown doctor gives 0.
     */
    public int isAvailableForApt(int _id) {
        Cursor c = mDB.query(TABLE_LOCATION_DOCTORS, new String[]{COL_LOC_DOCTORS_AFLAG}, COL_LOC_DOCTORS_DRRECNO + "=?", new String[]{_id + ""}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Same first-row rule as isAvailableForApt, reading enable_econsult instead.
     */
    public int isAvailableForEconsult(int _id) {
        Cursor c = mDB.query(TABLE_LOCATION_DOCTORS, new String[]{COL_LOC_DOCTORS_ECON_FLAG}, COL_LOC_DOCTORS_DRRECNO + "=?", new String[]{_id + ""}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Every row for this doctor recno, one per stored location; the caller must close the cursor.
     */
    public Cursor getDoctorLocationByDoctorID(int doctorId) {
        Cursor cursor = mDB.query(true, TABLE_LOCATION_DOCTORS, null, COL_LOC_DOCTORS_DRRECNO + " = ?",
                new String[]{doctorId + ""},
                null, null, null, null, null);
        return cursor;
    }

    /**
     * One row per doctor recno at the location, sorted by name; the other columns come from one
     * row of each group.
     */
    public Cursor getDocList_ByLocId(int locationid) {
        Cursor c = mDB.query(true, TABLE_LOCATION_DOCTORS, null, COL_LOC_DOCTORS_LOCATIONID + " = ?", new String[]{locationid + ""}, COL_LOC_DOCTORS_DRRECNO, null, COL_LOC_DOCTORS_NAME + " ASC", null);
        return c;
    }

    /**
     * Maps a list _id to specid read as an int, or 0 when absent.
     */
    public int getLocSpecRecno(int _id) {
        Cursor c = mDB.query(TABLE_LOCATION_DOCTORS, new String[]{COL_LOC_DOCTORS_SEPCID}, COL_LOC_DOCTORS_ID + "=?", new String[]{_id + ""}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Maps a list _id to the doctor recno, or 0 when absent.
     */
    public int getLocDocId(long l) {
        Cursor c = mDB.query(TABLE_LOCATION_DOCTORS, new String[]{COL_LOC_DOCTORS_DRRECNO}, COL_LOC_DOCTORS_ID + "=?",
                new String[]{l + ""}, null, null, null);
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Same lookup as getLocSpecRecno but returns the specid text, with an empty string when
     * absent.
     */
    public String getLocSpecId(long l) {
        Cursor c = mDB.query(TABLE_LOCATION_DOCTORS, new String[]{COL_LOC_DOCTORS_SEPCID}, COL_LOC_DOCTORS_ID + "=?", new String[]{l + ""}, null, null, null);
        String value = "";
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    public void clearLocDocTable() {
        mDB.delete(TABLE_LOCATION_DOCTORS, null, null);
    }

    /**
     * Deletes only the doctors of one location.
     */
    public void clearDoctors_By_location(int locationid) {
        mDB.delete(TABLE_LOCATION_DOCTORS, COL_LOC_DOCTORS_LOCATIONID + "=?", new String[]{locationid + ""});

    }

    /**
     * True when any doctor row is stored for this location.
     */
    public boolean CheckLocationIdExistsInLocDrTabel(int locationid) {
        Cursor c = mDB.query(TABLE_LOCATION_DOCTORS, null, COL_LOC_DOCTORS_LOCATIONID + "=?", new String[]{locationid + ""}, null, null, null);
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Lazily compiled count of all location doctor rows.
     */
    public int getLocationDoctorCount() {
        if (mLocDocCountStmt == null) {
            String ss = "Select count(1) from " + TABLE_LOCATION_DOCTORS;
            mLocDocCountStmt = mDB.compileStatement(ss);
        }
        String response = mLocDocCountStmt.simpleQueryForString();

        return Integer.parseInt(response);
    }

    //--------------------BMI---------------------------

    public void clearBMIList() {
        // The vital-sign sections below share one shape: clear deletes all rows, count uses
        // queryNumEntries, list and item methods return cursors the caller must close, and save
        // inserts without a duplicate check.
        mDB.delete(TABLE_BMI, null, null);
    }

    public int countBMIList() {
        return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_BMI);
    }

    public Cursor getBMIList() {
        Cursor c = mDB.query(TABLE_BMI, null, null, null, null, null, null);
        return c;
    }

    /**
     * Rows whose phrid equals the given id.
     */
    public Cursor getBMIItem(int phrid) {
        Cursor c = mDB.query(TABLE_BMI, null, COL_BMI_RECNO + "=?", new String[]{phrid + ""}, null, null, null);
        return c;
    }

    /**
     * Stores height and weight as text with integer unit codes, plus a separate weightkg text.
     */
    public void saveBMIList(int phrid, String height, int height_unit, String weight, String weightkg, int weigt_unit, String date, String Time) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_BMI_RECNO, phrid);
        mValues.put(COL_BMI_HEIGHT, height);
        mValues.put(COL_BMI_HEIGHT_UNIT, height_unit);
        mValues.put(COL_BMI_WEIGHT, weight);
        mValues.put(COL_BMI_WEIGHT_KG, weightkg);
        mValues.put(COL_BMI_WEIGHT_UNIT, weigt_unit);
        mValues.put(COL_BMI_UPDATED_DATE, date);
        mValues.put(COL_BMI_UPDATED_TIME, Time);
        mDB.insert(TABLE_BMI, null, mValues);
    }

    //--------------------BMI END---------------------------

    //  -----------Blood Sugar ---------------------------
    public void clearBloodSugarList() {
        mDB.delete(TABLE_BLOOD_SUGAR, null, null);
    }

    public int countBloodSugarList() {
        return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_BLOOD_SUGAR);
    }

    public Cursor getBloodSugarList() {
        Cursor c = mDB.query(TABLE_BLOOD_SUGAR, null, null, null, null, null, null);
        return c;
    }

    public Cursor getBloodSugarItem(int phrid) {
        Cursor c = mDB.query(TABLE_BLOOD_SUGAR, null, COL_BLOOD_SUGAR_RECNO + "=?", new String[]{phrid + ""}, null, null, null);
        return c;
    }

    /**
     * Stores the sugar value and its mg value as separate text fields, with unit and check codes
     * as integers.
     */
    public void saveBloodSugarList(int phrid, String sugar, String sugarmg, int sugar_unit, int sugar_check_at, int sugar_check_with, String date, String Time) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_BLOOD_SUGAR_RECNO, phrid);
        mValues.put(COL_BLOOD_SUGAR_VALUE, sugar);
        mValues.put(COL_BLOOD_SUGAR_MG, sugarmg);
        mValues.put(COL_BLOOD_SUGAR_UNIT, sugar_unit);
        mValues.put(COL_BLOOD_SUGAR_CHECK_AT, sugar_check_at);
        mValues.put(COL_BLOOD_SUGAR_CHECK_WITH, sugar_check_with);
        mValues.put(COL_BLOOD_SUGAR_UPDATED_DATE, date);
        mValues.put(COL_BLOOD_SUGAR_UPDATED_TIME, Time);
        mDB.insert(TABLE_BLOOD_SUGAR, null, mValues);
    }

    //  -----------BP Measure ---------------------------
    public void clearBPList() {
        mDB.delete(TABLE_BP, null, null);
    }

    public int countBPList() {
        return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_BP);
    }

    public Cursor getBPList() {
        Cursor c = mDB.query(TABLE_BP, null, null, null, null, null, null);
        return c;
    }

    public Cursor getBPItem(int phrid) {
        Cursor c = mDB.query(TABLE_BP, null, COL_BP_RECNO + "=?", new String[]{phrid + ""}, null, null, null);
        return c;
    }

    /**
     * The second reading goes into the column named by COL_BP_DISYTOLC.
     */
    public void saveBPList(int phrid, String systolic, String dysistolic, String date, String Time) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_BP_RECNO, phrid);
        mValues.put(COL_BP_SYSTOLIC, systolic);
        mValues.put(COL_BP_DISYTOLC, dysistolic);
        mValues.put(COL_BP_UPDATED_DATE, date);
        mValues.put(COL_BP_UPDATED_TIME, Time);
        mDB.insert(TABLE_BP, null, mValues);
    }

    //---------------Pulse-----------------------------------------
    public void clearPulseList() {
        mDB.delete(TABLE_PULSE, null, null);
    }

    public int countPulseList() {
        return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_PULSE);
    }

    public Cursor getPulseList() {
        Cursor c = mDB.query(TABLE_PULSE, null, null, null, null, null, null);
        return c;
    }

    public Cursor getPulseItem(int phrid) {
        Cursor c = mDB.query(TABLE_PULSE, null, COL_PULSE_RECNO + "=?", new String[]{phrid + ""}, null, null, null);
        return c;
    }

    /**
     * Stores the pulse reading as text with its date and time.
     */
    public void savePulseList(int phrid, String pulse, String date, String Time) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_PULSE_RECNO, phrid);
        mValues.put(COL_PULSE_RATE, pulse);
        mValues.put(COL_PULSE_UPDATED_DATE, date);
        mValues.put(COL_PULSE_UPDATED_TIME, Time);
        mDB.insert(TABLE_PULSE, null, mValues);
    }

    /* ---------------------------Temperature Measure----------------------*/

    public void clearTemperatureList() {
        mDB.delete(TABLE_TEMPERATURE, null, null);
    }

    public int countTemperatureList() {
        return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_TEMPERATURE);
    }

    public Cursor getTemperatureList() {
        Cursor c = mDB.query(TABLE_TEMPERATURE, null, null, null, null, null, null);
        return c;
    }

    public Cursor getTemperatureItem(int phrid) {
        Cursor c = mDB.query(TABLE_TEMPERATURE, null, COL_TEMPERATURE_RECNO + "=?", new String[]{phrid + ""}, null, null, null);
        return c;
    }

    /**
     * Stores the temperature as text with its date and time.
     */
    public void saveTemperatureList(int phrid, String temp, String date, String Time) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_TEMPERATURE_RECNO, phrid);
        mValues.put(COL_TEMPERATURE_VALUE, temp);
        mValues.put(COL_TEMPERATURE_UPDATED_DATE, date);
        mValues.put(COL_TEMPERATURE_UPDATED_TIME, Time);
        mDB.insert(TABLE_TEMPERATURE, null, mValues);
    }

    /* ---------------------------Temperature Measure End ----------------------*/

    /* ---------------------------Activity Measure ----------------------*/

    public void clearActivityList() {
        mDB.delete(TABLE_ACTIVITY, null, null);
    }

    public int countActivityList() {
        return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_ACTIVITY);
    }

    public Cursor getActivityList() {
        Cursor c = mDB.query(TABLE_ACTIVITY, null, null, null, null, null, null);
        return c;
    }

    public Cursor getActivityItem(int phrid) {
        Cursor c = mDB.query(TABLE_ACTIVITY, null, COL_ACTIVITY_RECNO + "=?", new String[]{phrid + ""}, null, null, null);
        return c;
    }

    /**
     * The activity value goes into the daily_activity column and its type into activity_type.
     */
    public void saveActivityList(int phrid, String activity, String activity_type, String date, String Time) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_ACTIVITY_RECNO, phrid);
        mValues.put(COL_ACTIVITY_TIME, activity);
        mValues.put(COL_ACTIVITY_TYPE, activity_type);
        mValues.put(COL_ACTIVITY_UPDATED_DATE, date);
        mValues.put(COL_ACTIVITY_UPDATED_TIME, Time);
        mDB.insert(TABLE_ACTIVITY, null, mValues);
    }

    /* ---------------------------Activity Measure End ----------------------*/

    /* ---------------------------About Us ----------------------*/

    public Cursor getAboutList() {
        // All about-us rows in query order; the caller must close the cursor.
        Cursor c = mDB.query(TABLE_ABOUT_US, null, null, null, null, null, null);
        return c;
    }

    public void clearAboutUsList() {
        mDB.delete(TABLE_ABOUT_US, null, null);
    }

    /**
     * The largest hospital service modified value in text order, or an empty string when the table
     * is empty.
     */
    public String getServiceLastModifideDate() {

        Cursor c = mDB.query(TABLE_HOSPITAL_SERVICE, new String[]{COL_HOSPITAL_SERVICE_UPDATED},

                null,

                null, null, null, COL_HOSPITAL_SERVICE_UPDATED + " DESC");
        String value = "";
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return value;
    }

    /**
     * Plain insert of one about-us row; clearAboutUsList is needed before reloading.
     */
    public void saveAboutUsList(int recno, String title, String summary, String img) {
        ContentValues mValues = new ContentValues();
        mValues.put(COL_ABOUT_US_RECNO, recno);
        mValues.put(COL_ABOUT_US_TITLE, title);
        mValues.put(COL_ABOUT_US_SUMMARY, summary);
        mValues.put(COL_ABOUT_US_IMG, img);
        mDB.insert(TABLE_ABOUT_US, null, mValues);
    }

    /**
     * Inner class that facilitates the creation of tables
     */
    final class DatabaseHelper extends SQLiteOpenHelper {

        // table create queries
        private static final String CREATE_LOGIN = "Create table if not exists " + TABLE_LOGIN + " ( " + COL_LOGIN_ID
                + " integer primary key autoincrement," + COL_LOGIN_KEY + " text," + COL_LOGIN_VALUE + " text" + ");";

        /**
         * Unlike CREATE_LOGIN, this and the statements below lack IF NOT EXISTS, so onUpgrade must
         * drop each table before onCreate runs again.
         */
        private static final String CREATE_MSG = "Create table " + TABLE_MSG + " ( " + COL_MSG_ID
                + " integer primary key autoincrement," + COL_MSG_RECNO + " integer," + COL_MSG_PATID + " integer,"
                + COL_MSG_TITLE + " text," + COL_MSG_OPID + " integer," + COL_MSG_OPERATION + " text,"
                + COL_MSG_UPDATEDATE + " text," + COL_MSG_SENTON + " text," + COL_MSG_RWRITE + " text,"
                + COL_MSG_TASK_STATUS + " integer," + COL_MSG_ALERTMETHOD + " integer," + COL_MSG_POSTOPID
                + " integer," + COL_MSG_DCW_TYPE + " integer," + COL_MSG_REHAB_TYPE + " integer,"
                + COL_MSG_ALERTTXT + " text" + ");";

        /**
         * Creates the question list table; the methods read columns by name, so their order here
         * does not matter.
         */
        private static final String CREATE_IDLIST = "Create table " + TABLE_QALIST + " ( " + COL_QALIST_ID
                + " integer primary key autoincrement," + COL_QALIST_QAID + " integer," + COL_QALIST_CUSTID
                + " integer," + COL_QALIST_ASKRFEED + " integer," + COL_QALIST_PATID + " integer, " + COL_QALIST_DOCID
                + " integer," + COL_QALIST_QTITLE + " text," + COL_QALIST_QDESC + " text,"
                + COL_QALIST_DOCREADSTATUS + " integer," + COL_QALIST_ISCOMPLETED + " integer," + COL_QALIST_CREATED
                + " text," + COL_QALIST_ATACHMENT + " text," + COL_QALIST_TURNAROUNDTIME + " text,"
                + COL_QALIST_TRCOLOUR + " text," + COL_QALIST_STATUS + " text," + COL_QALIST_LAST_REPLYID
                + " integer," + COL_QALIST_MODIFIED + " text" + ");";

        private static final String CREATE_POSTOPCARE = "Create table " + TABLE_POST_OPCARE_LIST + " ( " + COL_POST_OPCARE_LIST_ID
                + " integer primary key autoincrement," + COL_POST_OPCARE_LIST_REHAB + " text, "
                + COL_POST_OPCARE_LIST_DEPTNAME + " text, " + COL_POST_OPCARE_LIST_DATEASSIGNED + " text, "
                + COL_POST_OPCARE_LIST_POSTOPID + " integer" + ");";

        private static final String CREATE_POSTOP_SUBLIST = "Create table " + TABLE_POSTOP_SUBLIST + " ( " + COL_POSTOP_SUBLIST_ID
                + " integer primary key autoincrement," + COL_POSTOP_SUBLIST_REHABNAME + " text, "
                + COL_POSTOP_SUBLIST_POSTOPID + " integer, " + COL_POSTOP_SUBLIST_RECTYPE + " integer, "
                + COL_POSTOP_SUBLIST_CONTENT + " text, " + COL_POSTOP_SUBLIST_CONTENTID + " integer, "
                + COL_POSTOP_SUBLIST_ICONTYPE + " integer" + ");";

        private static final String CREATE_DOCS = "Create table " + TABLE_DOCS + " ( " + COL_DOCS_ID
                + " integer primary key autoincrement," + COL_DOCS_DOCID + " integer, " + COL_DOCS_NAME + " text"
                + ");";

        //-------Timezone-------
        private static final String CREATE_TIMEZONE = "Create table " + TABLE_TIMEZONE + " ( " + COL_TIMEZONE_ID
                + " integer primary key autoincrement," + COL_TIMEZONE_VALUE + " integer, "
                + COL_TIMEZONE_NAME + " text" + ");";
        //----- Timezone End -----

        private static final String CREATE_QAVIEW = "Create table " + TABLE_QAVIEW + " ( " + COL_QAVIEW_ID
                + " integer primary key autoincrement," + COL_QAVIEW_RECNO + " integer," + COL_QAVIEW_QAID
                + " integer," + COL_QAVIEW_REPLYID + " text," + COL_QAVIEW_SENTMSG + " text,"
                + COL_QAVIEW_SENTON + " text," + COL_QAVIEW_ATTACHMENT + " text," + COL_QAVIEW_DISPNAME
                + " text," + COL_QAVIEW_READSTATUS + " integer" + ");";

        /**
         * No unique constraint on infoid; one row per id is kept only by saveHInfo's
         * update-then-insert.
         */
        private static final String CREATE_HINFO = "Create table " + TABLE_HINFO + " ( " + COL_HINFO_ID
                + " integer primary key autoincrement," + COL_HINFO_INFOID + " integer," + COL_HINFO_DATA
                + " text" + ");";

        private static final String CREATE_HSPEC = "Create table " + TABLE_HSPEC + " ( " + COL_HSPEC_ID
                + " integer primary key autoincrement," + COL_HSPEC_RECNO + " integer," + COL_HSPEC_TITLE
                + " text, " + COL_HSPEC_DEPTNAME + " text, " + COL_HSPEC_DESC + " text, " + COL_HSPEC_ABOUT
                + " text" + ");";

        private static final String CREATE_SER_LIST = "Create table " + TABLE_SER_LIST + " ( " + COL_SER_LIST_ID
                + " integer primary key autoincrement," + COL_SER_LIST_RECNO + " integer," + COL_SER_LIST_TITLE
                + " text, " + COL_SER_LIST_DESC + " text, " + COL_SER_LIST_AMT + " text, " + COL_SER_LIST_TYPE
                + " text, " + COL_SER_LIST_MODIFIED + " text," + COL_SER_LIST_AAMT + " text" + ");";

        /**
         * Every appointment date and time column is text, which the pruning methods parse.
         */
        private static final String CREATE_APTLIST = "Create table " + TABLE_APTLIST + " ( " + COL_APTLIST_ID
                + " integer primary key autoincrement, " + COL_APTLIST_APPID + " integer, " + COL_APTLIST_DISPNAME
                + " text," + COL_APTLIST_APPDATE + " text, " + COL_APTLIST_APPTIME + " text,"
                + COL_APTLIST_APPTYPE + " integer," + COL_APTLIST_APPSTATUS + " text," + COL_APTLIST_APPREASON
                + " text," + COL_APTLIST_ECONID + " text," + COL_APTLIST_SPECIALITY_NAME + " text,"
                + COL_APTLIST_ECON_METHOD + " text," + COL_APTLIST_ECON_VSESSION + " text,"
                + COL_APTLIST_ECON_SYMPTOMS + " text," + COL_APTLIST_ECON_SUGGESTIONS + " text,"
                + COL_APTLIST_ECON_LAST_UPDATED + " text" + ");";

        private static final String CREATE_PAT_SERLIST = "Create table " + TABLE_PAT_SER_LIST + " ( " + COL_PATSER_ID
                + " integer primary key autoincrement, " + COL_PATSER_SERVICE_ID + " integer, " + COL_PATSER_SERVICE_NAME
                + " text," + COL_PATSER_SERVICE_DATE + " text, " + COL_PATSER_DOC_INPUT + " text, " + COL_PATSER_SERVICE_TIME + " text,"
                + COL_PATSER_SERVICE_AMT + " text," + COL_PATSER_SERVICE_PAY_STATUS + " text," + COL_PATSER_SERVICE_STATUS
                + " text," + COL_PATSER_SERVICE_DISCOUNT + " text," + COL_PATSER_SERVICE_OAMT + " text," + COL_PATSER_SERVICE_PAY_MODIFIED + " text" + ");";

        private static final String CREATE_APTLOC = "Create table " + TABLE_APTLOC + " ( " + COL_APTLOC_ID
                + " integer primary key autoincrement," + COL_APTLOC_RECNO + " integer," + COL_APTLOC_LOCATIONDETAILS
                + " text," + COL_APTLOC_LOCATION_CID + " text," + COL_APTLOC_LOCATIONADDRESS + " text,"
                + COL_APTLOC_LOCATIONCONTACT + " text," + COL_APTLOC_IMGURL + " text," + COL_APTLOC_MAPURL
                + " text," + COL_APTLOC_VIDEOURL + " text," + COL_APTLOC_LOCATIONNAME + " text,"
                + COL_APTLOC_UPDATED + " text" + ");";

        private static final String CREATE_APTSPECDOC = "Create table " + TABLE_APTSPECDOC + " ( " + COL_APTSPECDOC_ID
                + " integer primary key autoincrement," + COL_APTSPECDOC_RECNO + " integer," + COL_APTSPECDOC_DISPNAME
                + " text" + ");";

        private static final String CREATE_EDITPROFILE = "Create table " + TABLE_EDIT_PROFILE + " ( " + COL_EDIT_PROFILE_ID
                + " integer primary key autoincrement," + COL_EDIT_PROFILE_RECNO + " integer, "
                + COL_EDIT_PROFILE_NAME + " text, " + COL_EDIT_PROFILE_EMAIL + " text, "
                + COL_EDIT_PROFILE_PHONE + " text, " + COL_EDIT_PROFILE_DOB + " text, "
                + COL_EDIT_PROFILE_EDD + " text, " + COL_EDIT_PROFILE_PIC + " text, "
                + COL_EDIT_PROFILE_GENDER + " text, " + COL_EDIT_PROFILE_NOTIFY + " text,"
                + COL_EDIT_PROFILE_REFERALDOC + " integer," + COL_EDIT_PROFILE_LOCATION + " integer," + COL_EDIT_PROFILE_WEEKS + " text" + ");";

        /**
         * Amounts are integer columns here, while the service list stores its amounts as text.
         */
        private static final String CREATE_REFERALDOC = "Create table " + TABLE_REFERAL_DOCTOR + " ( " + COL_REFERAL_DOCTOR_ID
                + " integer primary key autoincrement," + COL_REFERAL_DOCTOR_RECNO + " integer, "
                + COL_REFERAL_DOCTOR_SPECID + " integer, "
                + COL_REFERAL_DOCTOR_NAME + " text, "
                + COL_REFERAL_DOCTOR_DEFAULT_AMOUNT + " integer, " + COL_REFERAL_DOCTOR_ECONSULT_AMOUNT + " integer, "
                + COL_REFERAL_DOCTOR_ADEFAULT_AMOUNT + " integer, " + COL_REFERAL_DOCTOR_AECONSULT_AMOUNT + " integer, "
                + COL_REFERAL_DOCTORS_SPEC_NAME + " text, " + COL_REFERAL_DOCTORS_SUMMARY + " text, "
                + COL_REFERAL_DOCTORS_SPECIALITY + " text, " + COL_REFERAL_DOCTORS_BIOGRAPHY + " text, "
                + COL_REFERAL_DOCTORS_EXPERTISE + " text, " + COL_REFERAL_DOCTORS_EXPERIENCE + " text, "
                + COL_REFERAL_DOCTORS_QUALI + " text, " + COL_REFERAL_DOCTORS_DOCDETAILS + " text, "
                + COL_REFERAL_DOCTORS_LOCATIONID + " text, "
                + COL_REFERAL_DOCTORS_ECON_FLAG + " integer, " + COL_REFERAL_DOCTORS_IMAGE + " text" + ");";

        private static final String CREATE_DOCSCHED = "Create table " + TABLE_DOCSCHED + " ( " + COL_DOCSCHED_ID
                + " integer primary key autoincrement," + COL_DOCSCHED_KEYNO + " integer, "
                + COL_DOCSCHED_SLOTS + " text" + ");";

        private static final String CREATE_LABRECORD = "Create table " + TABLE_LAB_RECORD + " ( " + COL_LAB_RECORD_ID
                + " integer primary key autoincrement," + COL_LAB_RECORD_UNIQUEID + " text,"
                + COL_LAB_RECORD_CATEGORY + " text," + COL_LAB_RECORD_DATE + " text,"
                + COL_LAB_RECORD_UPLOADEDBY + " text," + COL_LAB_RECORD_DESCRIPTION + " text,"
                + COL_LAB_RECORD_LABKEY + " text," + COL_LAB_RECORD_FILE + " text" + ");";

        private static final String CREATE_MULTIPLEUSER = "Create table " + TABLE_MULTI_USER + " ( " + COL_MULTI_USER_ID
                + " integer primary key autoincrement," + COL_MULTI_USER_PATID + " integer,"
                + COL_MULTI_USER_NAME + " text," + COL_MULTI_USER_STATUS + " text,"
                + COL_MULTI_USER_GENDER + " text," + COL_MULTI_USER_PASSWORD + " text,"
                + COL_MULTI_USER_PROFILEPIC + " text" + ");";

        private static final String CREATE_HOSPITAL_SERVICE = "Create table " + TABLE_HOSPITAL_SERVICE + " ( " + COL_HOSPITAL_SERVICE_ID
                + " integer primary key autoincrement," + COL_HOSPITAL_SERVICE_RECNO + " integer," + COL_HOSPITAL_SERVICE_MASTERID + " integer, " + COL_HOSPITAL_SERVICE_TITLE
                + " text, " + COL_HOSPITAL_SERVICE_MASTERNAME + " text, " + COL_HOSPITAL_SERVICE_IMAGE + " text, "
                + COL_HOSPITAL_SERVICE_LOCATIONID + " integer, " + COL_HOSPITAL_SERVICE_DESCRIPTION + " text,"
                + COL_HOSPITAL_SERVICE_UPDATED + " text" + ");";

        /**
         * specid is text and locationid integer, unlike the referral table where locationid is
         * text.
         */
        private static final String CREATE_LOC_DOCTORS = "Create table " + TABLE_LOCATION_DOCTORS + " ( " + COL_LOC_DOCTORS_ID
                + " integer primary key autoincrement," + COL_LOC_DOCTORS_DRRECNO + " integer,"
                + COL_LOC_DOCTORS_SEPCID + " text, " + COL_LOC_DOCTORS_NAME + " text, "
                + COL_LOC_DOCTORS_SPEC_NAME + " text, " + COL_LOC_DOCTORS_SUMMARY + " text, "
                + COL_LOC_DOCTORS_SPECIALITY + " text, " + COL_LOC_DOCTORS_BIOGRAPHY + " text, "
                + COL_LOC_DOCTORS_EXPERTISE + " text, " + COL_LOC_DOCTORS_EXPERIENCE + " text, "
                + COL_LOC_DOCTORS_QUALI + " text, " + COL_LOC_DOCTORS_DOCDETAILS + " text, "
                + COL_LOC_DOCTORS_LOCATIONID + " integer, " + COL_LOC_DOCTORS_ECON_FLAG + " integer, " + COL_LOC_DOCTORS_AFLAG + " integer, "
                + COL_LOC_DOCTORS_IMAGE + " text" + ");";

        private static final String CREATE_BMI = "Create table " + TABLE_BMI + " ( " + COL_BMI_ID + " integer primary key autoincrement,"
                + COL_BMI_RECNO + " integer,"
                + COL_BMI_HEIGHT + " text," + COL_BMI_HEIGHT_UNIT + " integer,"
                + COL_BMI_WEIGHT + " text," + COL_BMI_WEIGHT_KG + " text," + COL_BMI_WEIGHT_UNIT + " integer,"
                + COL_BMI_UPDATED_DATE + " text," + COL_BMI_UPDATED_TIME + " text" + ");";

        private static final String CREATE_BLOOD_SUGAR = "Create table " + TABLE_BLOOD_SUGAR + " ( " + COL_BLOOD_SUGAR_ID + " integer primary key autoincrement,"
                + COL_BLOOD_SUGAR_RECNO + " integer,"
                + COL_BLOOD_SUGAR_VALUE + " text," + COL_BLOOD_SUGAR_MG + " text," + COL_BLOOD_SUGAR_UNIT + " integer,"
                + COL_BLOOD_SUGAR_CHECK_AT + " integer," + COL_BLOOD_SUGAR_CHECK_WITH + " integer,"
                + COL_BLOOD_SUGAR_UPDATED_DATE + " text," + COL_BLOOD_SUGAR_UPDATED_TIME + " text" + ");";

        private static final String CREATE_TABLE_BP = "Create table " + TABLE_BP + " ( " + COL_BP_ID + " integer primary key autoincrement,"
                + COL_BP_RECNO + " integer,"
                + COL_BP_SYSTOLIC + " text," + COL_BP_DISYTOLC + " text,"
                + COL_BP_UPDATED_DATE + " text," + COL_BP_UPDATED_TIME + " text" + ");";

        private static final String CREATE_TABLE_PULSE = "Create table " + TABLE_PULSE + " ( " + COL_PULSE_ID + " integer primary key autoincrement,"
                + COL_PULSE_RECNO + " integer,"
                + COL_PULSE_RATE + " text,"
                + COL_PULSE_UPDATED_DATE + " text," + COL_PULSE_UPDATED_TIME + " text" + ");";

        private static final String CREATE_TABLE_TEMPERATURE = "Create table " + TABLE_TEMPERATURE + " ( " + COL_TEMPERATURE_ID + " integer primary key autoincrement,"
                + COL_TEMPERATURE_RECNO + " integer,"
                + COL_TEMPERATURE_VALUE + " text,"
                + COL_TEMPERATURE_UPDATED_DATE + " text," + COL_TEMPERATURE_UPDATED_TIME + " text" + ");";

        private static final String CREATE_TABLE_ACTIVITY = "Create table " + TABLE_ACTIVITY + " ( " + COL_ACTIVITY_ID + " integer primary key autoincrement,"
                + COL_ACTIVITY_RECNO + " integer,"
                + COL_ACTIVITY_TIME + " text,"
                + COL_ACTIVITY_TYPE + " text,"
                + COL_ACTIVITY_UPDATED_DATE + " text," + COL_ACTIVITY_UPDATED_TIME + " text" + ");";

        private static final String CREATE_TABLE_ABOUTUS = "Create table " + TABLE_ABOUT_US + " ( " + COL_ABOUT_US_ID + " integer primary key autoincrement,"
                + COL_ABOUT_US_RECNO + " integer,"
                + COL_ABOUT_US_TITLE + " text,"
                + COL_ABOUT_US_SUMMARY + " text,"
                + COL_ABOUT_US_IMG + " text" + ");";

        /**
         * The file name opened through SQLiteOpenHelper in the app's database directory.
         */
        private static final String DB_NAME = "smartrx_db";

        /**
         * IF REQUIRED MODIFY DATABASE VERSION TO "FORCE" UPGRADE
         */
        private static final int DB_VERSION = 7;

        /**
         * Stored by the constructor; no method shown reads it.
         */
        private Context mContext;

        /**
         * A null cursor factory gives the default cursors; the name and version decide whether
         * onCreate or onUpgrade runs on first open.
         */
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            mContext = context;
        }

        /**
         * Runs once when the database file does not exist yet, inside the first
         * getWritableDatabase call.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // creating required tables
            db.execSQL(CREATE_LOGIN);
            db.execSQL(CREATE_MSG);
            db.execSQL(CREATE_IDLIST);
            db.execSQL(CREATE_POSTOPCARE);
            db.execSQL(CREATE_POSTOP_SUBLIST);
            db.execSQL(CREATE_DOCS);
            db.execSQL(CREATE_TIMEZONE);
            db.execSQL(CREATE_QAVIEW);
            db.execSQL(CREATE_HINFO);
            db.execSQL(CREATE_HSPEC);
            db.execSQL(CREATE_SER_LIST);
            db.execSQL(CREATE_APTLIST);
            db.execSQL(CREATE_PAT_SERLIST);
            db.execSQL(CREATE_APTLOC);
            db.execSQL(CREATE_APTSPECDOC);
            db.execSQL(CREATE_DOCSCHED);
            db.execSQL(CREATE_EDITPROFILE);
            db.execSQL(CREATE_REFERALDOC);
            db.execSQL(CREATE_LABRECORD);
            db.execSQL(CREATE_MULTIPLEUSER);
            db.execSQL(CREATE_HOSPITAL_SERVICE);
            db.execSQL(CREATE_LOC_DOCTORS);
            db.execSQL(CREATE_BMI);
            db.execSQL(CREATE_BLOOD_SUGAR);
            db.execSQL(CREATE_TABLE_BP);
            db.execSQL(CREATE_TABLE_PULSE);
            db.execSQL(CREATE_TABLE_TEMPERATURE);
            db.execSQL(CREATE_TABLE_ACTIVITY);
            db.execSQL(CREATE_TABLE_ABOUTUS);
        }

        /**
         * Runs when the stored version is below DB_VERSION; all cached data except the login table
         * is lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // removing old tables
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MSG);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_QALIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST_OPCARE_LIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_POSTOP_SUBLIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMEZONE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_QAVIEW);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HINFO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HSPEC);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_APTLIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAT_SER_LIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SER_LIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_APTLOC);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_APTSPECDOC);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCSCHED);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EDIT_PROFILE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_REFERAL_DOCTOR);
            // IF EXISTS keeps this drop harmless when the table was never created.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHR);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAB_RECORD);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MULTI_USER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOSPITAL_SERVICE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION_DOCTORS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BMI);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOOD_SUGAR);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BP);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PULSE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMPERATURE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIVITY);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ABOUT_US);

            // creating the new ones
            onCreate(db);
        }
    }
}
