// Stand-in for the system's calendar provider (com.android.calendar), which Robolectric lacks: calendars, events and reminders kept in an in-memory database.
package in.telberia.stubcalendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

/**
 * Answers content://com.android.calendar/calendars, /events and /reminders (and a row of each by
 * its id) as the system's provider does for the calls the app makes: a calendar is added only by a
 * sync adapter (CALLER_IS_SYNCADAPTER=true), an event needs its calendar, start and time zone, and
 * deleting an event deletes its reminders. Register it from a test with
 * Robolectric.setupContentProvider(StubCalendarProvider.class, CalendarContract.AUTHORITY).
 */
public class StubCalendarProvider extends ContentProvider {

	private static final String[] TABLES = { "Calendars", "Events", "Reminders" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i].toLowerCase(), 2 * i);
			MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i].toLowerCase() + "/#", 2 * i + 1);
		}
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE Calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Calendars.ACCOUNT_NAME + " TEXT, " + Calendars.ACCOUNT_TYPE + " TEXT, " + Calendars.NAME + " TEXT, "
						+ Calendars.CALENDAR_DISPLAY_NAME + " TEXT, " + Calendars.CALENDAR_COLOR + " INTEGER, "
						+ Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, " + Calendars.OWNER_ACCOUNT + " TEXT, "
						+ Calendars.VISIBLE + " INTEGER, " + Calendars.SYNC_EVENTS + " INTEGER)");
				db.execSQL("CREATE TABLE Events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, " + Events.ALL_DAY + " INTEGER, "
						+ Events.EVENT_TIMEZONE + " TEXT, " + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
						+ Events.DESCRIPTION + " TEXT, " + Events.ORIGINAL_ID + " TEXT, " + Events.HAS_ALARM + " INTEGER)");
				db.execSQL("CREATE TABLE Reminders (" + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Reminders.EVENT_ID + " INTEGER, " + Reminders.METHOD + " INTEGER, " + Reminders.MINUTES + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The table of the uri; for a row's uri the selection is narrowed to that row. */
	private static String table(Uri uri) {
		int match = MATCHER.match(uri);
		if (match < 0)
			throw new IllegalArgumentException("Unknown URL " + uri);
		return TABLES[match / 2];
	}

	private static String where(Uri uri, String selection) {
		if (MATCHER.match(uri) % 2 == 0)
			return selection;
		String row = "_id=" + ContentUris.parseId(uri);
		return selection == null || selection.trim().length() == 0 ? row : "(" + selection + ") AND " + row;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (table.equals("Calendars") && !uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false))
			throw new IllegalArgumentException("only sync adapters may write to " + uri);
		// The system provider also wants dtend for an event that does not repeat, or duration for
		// one that does; this stub checks only calendar_id, dtstart and eventTimezone.
		if (table.equals("Events") && (!values.containsKey(Events.CALENDAR_ID) || !values.containsKey(Events.DTSTART)
				|| !values.containsKey(Events.EVENT_TIMEZONE)))
			throw new IllegalArgumentException("an event needs calendar_id, dtstart and eventTimezone");
		long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (table.equals("Events")) {
			Cursor events = db.query(table, new String[] { Events._ID }, where(uri, selection), selectionArgs, null, null, null);
			while (events.moveToNext())
				db.delete("Reminders", Reminders.EVENT_ID + "=?", new String[] { events.getString(0) });
			events.close();
		}
		// This stub removes the rows at once. The system provider, when the caller is not a sync
		// adapter, only marks an event deleted (DELETED=1) and leaves the row until a sync removes
		// it.
		return db.delete(table, where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// The system provider gives each of these uris a MIME type; this stub gives null for all
		// of them.
		return null;
	}
}
