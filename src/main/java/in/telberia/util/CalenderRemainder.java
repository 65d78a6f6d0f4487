/*
 * Keeps appointment entries for eConsult sessions in a local device calendar through the calendar
 * content provider. CreateCalendar inserts the local calendar row, and getSmartRxCalendarId finds
 * it again by the account name and local account type written there. Every other method starts
 * with that lookup and does nothing, or reports no event, when it yields -1, so CreateCalendar has
 * to run before AddReminder can store anything. Each event is keyed by the consult id stored in
 * its original_id column, which is how checkEventExists, UpdateEvent and RemoveRemainder find the
 * row AddReminder created.
 */
package in.telberia.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.Calendar;
import java.util.TimeZone;

public class CalenderRemainder {

	/**
	 * Inserts a new calendar row on every call without checking for an existing one, so repeated
	 * calls can leave several rows matching getSmartRxCalendarId's query, which then takes
	 * whichever row the cursor returns first.
	 */
	@SuppressLint("InlinedApi")
	public static void CreateCalendar(Context m_context) {

		// content://com.android.calendar/calendars
		Uri calUri = Calendars.CONTENT_URI;
		ContentValues cv = new ContentValues();
		cv.put(Calendars.ACCOUNT_NAME, "SmartRxCalender");
		cv.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		cv.put(Calendars.NAME, "SmartRx");

		cv.put(Calendars.CALENDAR_DISPLAY_NAME, "SmartRx");

		cv.put(Calendars.CALENDAR_COLOR, 0xFFFF0000);
		cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);

		cv.put(Calendars.OWNER_ACCOUNT, "eConsult");
		cv.put(Calendars.VISIBLE, 1);
		cv.put(Calendars.SYNC_EVENTS, 1);

		ContentResolver resolver = m_context.getContentResolver();

		// The calendar provider accepts inserts into the calendars table only from a sync adapter,
		// so the URI is marked as a sync-adapter call and carries an account name and type.
		calUri = calUri
				.buildUpon()
				.appendQueryParameter(
						android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,
						"true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, "SmartRx")
				.appendQueryParameter(Calendars.ACCOUNT_TYPE,
						CalendarContract.ACCOUNT_TYPE_LOCAL).build();
		resolver.insert(calUri, cv);
	}

	/**
	 * Returns the _ID of the first calendar row whose account name and type equal the values
	 * CreateCalendar writes into the row, or -1 when none matches; the cursor is closed on both
	 * paths.
	 */
	@SuppressLint("NewApi")
	public static long getSmartRxCalendarId(Context m_context) {

		String[] projection = new String[] { Calendars._ID };
		String selection = Calendars.ACCOUNT_NAME + " = ? AND "
				+ Calendars.ACCOUNT_TYPE + " = ? ";
		// use the same values as above:
		String[] selArgs = new String[] { "SmartRxCalender",
				CalendarContract.ACCOUNT_TYPE_LOCAL };
		Cursor cursor = m_context.getContentResolver().query(
				Calendars.CONTENT_URI, projection, selection, selArgs, null);
		// no need to create it
		if (cursor.moveToFirst()) {
			long id = cursor.getLong(0);
			cursor.close();
			return id;
		}

		else {
			cursor.close();
		}
		return -1;

	}

	/**
	 * Reports whether any event in the app's calendar has original_id equal to EConId; it also
	 * returns false when the calendar itself is missing, so callers need no separate calendar
	 * check.
	 */
	private static boolean checkEventExists(Context m_context, int EConId) {
		Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");

		String WHERE_EVENT = "calendar_id = ? AND " + "original_id = ? ";
		long calId = getSmartRxCalendarId(m_context);
		if (calId == -1) {

			return false;
		} else {
			String[] selArgs = new String[] { "" + calId, "" + EConId };
			Cursor cursor = m_context.getContentResolver().query(EVENTS_URI,
					null, WHERE_EVENT, selArgs, null);
			if (cursor.moveToFirst()) {
				cursor.close();
				return true;
			} else {

				cursor.close();
				return false;
			}
		}

	}

	/**
	 * Moves every event in the app's calendar with this consult id to the new start and keeps the
	 * 15-minute length; title, description and reminder rows are not touched.
	 */
	private static void UpdateEvent(Context m_context, int EConId,
			long StartMilSeconds) {
		Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");
		ContentResolver cr = m_context.getContentResolver();
		String WHERE_EVENT = "calendar_id = ? AND " + "original_id = ? ";
		long calId = getSmartRxCalendarId(m_context);
		if (calId == -1) {
			// do nothing
		} else {
			String[] selArgs = new String[] { "" + calId, "" + EConId };
			ContentValues values = new ContentValues();
			values.put(Events.DTSTART, StartMilSeconds);
			// 15 * 60 * 1000 = 900000 ms, so a start of 1000000 ms gives an end of 1900000 ms.
			values.put(Events.DTEND, StartMilSeconds + 15 * 60 * 1000);
			cr.update(EVENTS_URI, values, WHERE_EVENT, selArgs);

		}

	}

	/**
	 * Creates or reschedules the event for one consult: with no calendar nothing happens, with an
	 * existing event only its times change, and otherwise a new 15-minute event is inserted with
	 * one alert reminder attached.
	 */
	public static void AddReminder(Context m_context, int EConId,
			long StartMilSeconds, String DrName) {

		Calendar.getInstance();
		Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");
		ContentResolver cr = m_context.getContentResolver();
		long calId = getSmartRxCalendarId(m_context);
		if (calId == -1) { // no calendar account

		} else {

			// if event already exist, just update
			if (checkEventExists(m_context, EConId)) {
				UpdateEvent(m_context, EConId, StartMilSeconds);
			} else {
				ContentValues values = new ContentValues();
				values.put(Events.CALENDAR_ID, calId);
				values.put(Events.TITLE, "SmartRx eConsult");
				values.put(Events.ALL_DAY, 0);

				// An event that is not all-day needs a time zone; DTSTART and DTEND themselves are
				// absolute epoch milliseconds.
				values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault()
						.getID());

				values.put(Events.DTSTART, StartMilSeconds);

				values.put(Events.DTEND, StartMilSeconds + 15 * 60 * 1000);

				values.put(Events.DESCRIPTION, "econsult schedule with "
						+ DrName);

				// Storing the consult id here lets later calls find the event without keeping the
				// provider's own event id.
				values.put(Events.ORIGINAL_ID, EConId);

				values.put(Events.HAS_ALARM, 1);

				Uri event = cr.insert(EVENTS_URI, values);

				// The insert returns the new event's URI, whose last path segment is the row id
				// the reminder must reference.
				long eventid = Long.parseLong(event.getLastPathSegment());

				Uri REMINDERS_URI = Uri
						.parse("content://com.android.calendar/reminders");

				ContentValues values2 = new ContentValues();

				values2.put(Reminders.EVENT_ID, eventid);

				values2.put(Reminders.METHOD, Reminders.METHOD_ALERT);

				// The alert fires 15 minutes before the event's start; HAS_ALARM was set above
				// because this reminder row follows.
				values2.put(Reminders.MINUTES, 15);

				cr.insert(REMINDERS_URI, values2);

			}
		}
	}

	/**
	 * Deletes every event in the app's calendar whose original_id is EConId, returning early when
	 * the calendar or the event is absent.
	 */
	public static void RemoveRemainder(Context m_context, int EConId) {
		long calId = getSmartRxCalendarId(m_context);

		if (calId == -1)
			return;

		if (checkEventExists(m_context, EConId) == false)
			return;

		Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");
		ContentResolver cr = m_context.getContentResolver();
		cr.delete(EVENTS_URI, "calendar_id=? AND original_id=?",
				new String[] { "" + calId, "" + EConId });

	}
}
