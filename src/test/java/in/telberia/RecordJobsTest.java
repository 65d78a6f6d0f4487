/*
 * Drives the health-record screens end to end under Robolectric: each test logs in, opens the
 * dashboard or a screen directly, taps views, then checks what the screens show and what the
 * server object holds. Navigation reads the intent a screen started and opens the target activity
 * with it, so openMenu, openRow and openGraph chain into the path dashboard, records menu, split
 * list, graph screen, tracker pager. Background work is flushed with settle, waitForDialog,
 * waitForActivity or by idling the main looper before dialogs, files or saved records are read.
 * Chart contents are read by reflection from the chart layout's last child, and the text helpers
 * assert the view exists and trim its text.
 */
package in.telberia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import in.telberia.browsefile.FilePickerActivity;
import in.telberia.data.DbManager;
import in.telberia.fragments.CustomViewPager;
import in.telberia.wheel.WheelView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Health records, lab reports, calculators and the immunization schedule, reached from the
 * dashboard's records tile and run through their screens against the server stand-in.
 */
public class RecordJobsTest extends AppTestBase {

	/**
	 * Day-month-year pattern in the default locale; the date assertions only hold if the screens
	 * format their dates the same way, since shown and the future-date test compare against it.
	 */
	private static final SimpleDateFormat SHOWN = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

	@Test
	public void menuOpensRecordsLabReportsScheduleAndCalculators() throws Exception {
		// openMenu logs in and passes through the dashboard tile, so every row below is tapped on
		// a real menu screen.
		HealthRecordListActivity menu = openMenu();
		ListView list = (ListView) menu.findViewById(R.id_healthrcrd.lst);
		// Rows 0 to 4 are used below as records, lab reports, schedule and the two calculators.
		assertEquals("the maternity hospital's menu", 5, list.getCount());

		// clickRow only inspects the started intent; the target screen is not created here.
		assertEquals(PHRsplitActivity.class.getName(), clickRow(menu, list, 0).getComponent().getClassName());
		assertEquals(ImmunizationScheduleActivity.class.getName(), clickRow(menu, list, 2).getComponent().getClassName());
		Intent ovulation = clickRow(menu, list, 3);
		assertEquals(CalculatorsActivity.class.getName(), ovulation.getComponent().getClassName());
		// The "calc" extra picks the calculator: 1 for row 3 and 2 for row 4; the default 0 makes
		// a missing extra fail.
		assertEquals(1, ovulation.getIntExtra("calc", 0));
		assertEquals(2, clickRow(menu, list, 4).getIntExtra("calc", 0));
		// the lab reports open once the download has stored them
		assertEquals(LabReportsActivity.class.getName(), clickRow(menu, list, 1).getComponent().getClassName());
		// Row 1 is tapped last because its click also stores the downloaded reports, which the
		// local database count then shows as one.
		assertEquals(1, DbManager.getInstance(context).getLabReportsCount());
	}

	@Test
	public void recordTypeIsFetchedListedAndCharted() throws Exception {
		// Position 2 of the split list is the blood pressure type.
		HealthRecordGraphActivity graph = openGraph(2);
		assertEquals("Blood Pressure", text(graph, R.id.sub_title));
		// isShown is false when the view or any ancestor is not visible, so this checks the hint
		// is hidden when readings exist.
		assertFalse("the no-data hint beside readings", graph.findViewById(R.id.tv_nodata_hint).isShown());
		ListView list = (ListView) graph.findViewById(R.id_health_record_list.lst);
		assertEquals(2, list.getCount());
		// The row is built straight from the adapter with no recycled view, so the check does not
		// depend on a layout pass.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("118 mm/hg", text(first, R.id.sbp_value));
		assertEquals("76 mm/hg", text(first, R.id.dbp_value));
		// Two series with two points each, matching the two list rows.
		assertEquals("{Systolic=2, Diastolic=2}", chart(graph).toString());
	}

	@Test
	public void newBmiPickedOnTheWheelsIsSavedListedAndCharted() throws Exception {
		HealthRecordGraphActivity graph = openGraph(0);
		// Two BMI points before the add; the refreshed screen below must show three.
		assertEquals("{BMI=2}", chart(graph).toString());
		// The title image is the add button that opens the tracker pager for a new record.
		click(graph.findViewById(R.id_title.img));
		PHRPagerActivity pager = (PHRPagerActivity) follow(graph);
		assertEquals("BMI", text(pager, R.id.sub_title));
		// the height starts from the last record's, 160 Cm
		assertEquals("160 Cm", text(pager, R.id.tv_height));
		// Tapping the height field shows its wheel while the weight wheel stays hidden until the
		// weight field is tapped.
		click(pager.findViewById(R.id.tv_height));
		assertFalse("the weight wheel beside the height's", pager.findViewById(R.id.w1).isShown());
		((WheelView) pager.findViewById(R.id.h1)).setCurrentItem(170);
		click(pager.findViewById(R.id.tv_weight));
		// Weight starts at 70 Kg before its wheel is moved to 68.
		assertEquals("70 Kg", text(pager, R.id.tv_weight));
		((WheelView) pager.findViewById(R.id.w1)).setCurrentItem(68);
		assertEquals("170 Cm", text(pager, R.id.tv_height));
		assertEquals("68 Kg", text(pager, R.id.tv_weight));

		// settle lets the save finish before the result dialog is read.
		click(pager.findViewById(R.id.update_btn));
		settle();
		Dialog result = ShadowDialog.getLatestDialog();
		// 68 / (1.7 * 1.7)
		assertEquals("23.53", ((TextView) result.findViewById(R.id.tv_bmi)).getText().toString());
		JSONObject saved = newestRecord();
		assertEquals("170", saved.getString("height"));
		assertEquals("68", saved.getString("weightkg"));
		// The stored date is today in yyyy-MM-dd with English digits, not the dd-MMM-yyyy text
		// shown on screen.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()), saved.getString("checked_date"));

		// OK opens a fresh graph screen, which lists and charts three BMI readings.
		click(result.findViewById(R.id.btn_ok));
		HealthRecordGraphActivity refreshed = (HealthRecordGraphActivity) follow(pager);
		assertEquals(3, ((ListView) refreshed.findViewById(R.id_health_record_list.lst)).getCount());
		assertEquals("{BMI=3}", chart(refreshed).toString());
	}

	@Test
	public void labReportIsOpenedAndANewOneIsAdded() throws Exception {
		HealthRecordListActivity menu = openMenu();
		// Row 1 of the menu opens the lab reports screen.
		LabReportsActivity reports = (LabReportsActivity) openRow(menu, (ListView) menu.findViewById(R.id_healthrcrd.lst), 1);
		ViewGroup rows = (ViewGroup) reports.findViewById(R.id_labreports.content_layout);
		// The content layout holds one child view per report.
		assertEquals(1, rows.getChildCount());
		assertEquals("Blood Test", text(rows.getChildAt(0), R.id_lab.category));
		assertEquals("Complete blood count", text(rows.getChildAt(0), R.id_lab.description));

		// opening the report downloads its picture, on a card with room, and shows it
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		click(rows.getChildAt(0).findViewById(R.id_lab.img_view));
		// The picture comes from a background download, so the dialog is awaited rather than read
		// at once.
		Dialog shown = waitForDialog(R.id.img);
		assertNotNull(((ImageView) shown.findViewById(R.id.img)).getDrawable());
		// The downloaded picture is kept under the lab reports folder on external storage under
		// the name 701cbc.png.
		assertTrue(new File(Environment.getExternalStorageDirectory() + context.getString(R.string.check_lab_reports_slash) + "701cbc.png").isFile());

		// A small file is written to external storage so the file picker lists it and the upload
		// can be compared byte for byte.
		File picked = new File(Environment.getExternalStorageDirectory(), "lipid_profile.pdf");
		byte[] bytes = "%PDF-1.4 lipid profile".getBytes("UTF-8");
		Files.write(picked.toPath(), bytes);
		click(reports.findViewById(R.id.btn_add_reports));
		AddLabReportsActivity add = (AddLabReportsActivity) follow(reports);
		click(add.findViewById(R.id_addreports.btn_attachments));
		// The sdcard button of the attachment dialog opens the file picker.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sdcard_button));
		FilePickerActivity picker = (FilePickerActivity) follow(add);
		ListView files = (ListView) picker.findViewById(R.id.file_picker_list);
		// The file's position depends on what else sits in the directory, so the row is found by
		// name.
		int row = 0;
		while (!files.getItemAtPosition(row).equals("lipid_profile.pdf"))
			row++;
		clickRow(files, row);
		// Picking a file finishes the picker.
		assertTrue(picker.isFinishing());
		// Robolectric does not pass results between activities itself, so the picker's result code
		// and intent are handed to the add screen here.
		shadowOf(add).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The attachment field shows the picked file's full path.
		assertEquals(picked.getPath(), text(add, R.id_addreports.edt_attachment));
		((Spinner) add.findViewById(R.id_addreports.spinner_category)).setSelection(2);
		((EditText) add.findViewById(R.id_addreports.edt_description)).setText("Lipid profile");
		// settle lets the upload finish before the confirmation dialog is read.
		click(add.findViewById(R.id_addreports.btn_add));
		settle();
		Dialog added = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.lbl_report_added), ((TextView) added.findViewById(R.id.textView1)).getText().toString());
		JSONObject report = newest(server.list("lab_reports"));
		// Spinner position 2 is stored as category "3"; the refreshed list shows it as X-Ray.
		assertEquals("3", report.getString("category"));
		assertEquals("Lipid profile", report.getString("description"));
		// The bytes stored under the report's file name match what was written to the card.
		assertArrayEquals(bytes, server.files.get(report.getString("file")));

		// The confirmation's button opens a refreshed reports screen with two rows.
		click(added.findViewById(R.id.button1));
		LabReportsActivity refreshed = (LabReportsActivity) follow(add);
		rows = (ViewGroup) refreshed.findViewById(R.id_labreports.content_layout);
		assertEquals(2, rows.getChildCount());
		assertEquals("X-Ray", text(rows.getChildAt(1), R.id_lab.category));
		assertEquals("Lipid profile", text(rows.getChildAt(1), R.id_lab.description));

		// the added PDF downloads and goes to a PDF viewer
		click(rows.getChildAt(1).findViewById(R.id_lab.img_view));
		// The PDF is downloaded in the background, so the main looper is polled until the viewer
		// intent appears.
		Intent viewer = waitForActivity(refreshed);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// The downloaded copy is named by the report's unique_id followed by "profile.pdf" under
		// the lab reports folder.
		assertArrayEquals(bytes, Files.readAllBytes(new File(Environment.getExternalStorageDirectory()
				+ context.getString(R.string.check_lab_reports_slash) + report.getString("unique_id") + "profile.pdf").toPath()));
	}

	@Test
	public void calculatorsComputeFromWhatTheUserGives() throws Exception {
		HealthRecordListActivity menu = openMenu();
		ListView list = (ListView) menu.findViewById(R.id_healthrcrd.lst);
		// A last period 100 days back drives both the ovulation and the due-date cases.
		Date lmp = daysFromToday(-100);

		// ovulation: the last period and a cycle of 30 days
		CalculatorsActivity ovulation = calculator(menu, list, 3);
		// The ovulation calculator hides the due-date mode radio group.
		assertFalse("the due date calculator's fields", ovulation.findViewById(R.id.rg_select_calculation_type).isShown());
		click(ovulation.findViewById(R.id.img_date));
		// pickDate works on the latest dialog, so the date icon must be tapped first to open the
		// picker.
		pickDate(lmp);
		((Spinner) ovulation.findViewById(R.id.spn_days)).setSelection(10);
		click(ovulation.findViewById(R.id.calculate_btn));
		// With spinner index 10, the 30-day cycle above, the window runs from 14 to 18 days after
		// the last period.
		assertEquals(shown(lmp, 14), text(ovulation, R.id.tv_from));
		assertEquals(shown(lmp, 18), text(ovulation, R.id.tv_to));

		// due date from the last period
		CalculatorsActivity byLmp = calculator(menu, list, 4);
		click(byLmp.findViewById(R.id.tv_date_dd_calc));
		pickDate(lmp);
		click(byLmp.findViewById(R.id.calculate_btn));
		// The due date is 280 days after the last period and conception 14 days after it.
		assertEquals(shown(lmp, 280), text(byLmp, R.id.tv_edd));
		assertEquals(shown(lmp, 14), text(byLmp, R.id.tv_conception));
		// 100 days since the last period is 14 * 7 + 2, shown as 14 weeks , 2 days.
		assertEquals("14 weeks , 2 days", text(byLmp, R.id.tv_cga));
		// The last-period field stays hidden in this mode since the user entered that date.
		assertEquals(View.GONE, byLmp.findViewById(R.id.tv_lmp).getVisibility());

		// due date from the current gestational age: 10 weeks and 3 days
		CalculatorsActivity byAge = calculator(menu, list, 4);
		((RadioGroup) byAge.findViewById(R.id.rg_select_calculation_type)).check(R.id.rb_second);
		((EditText) byAge.findViewById(R.id.edt_due_date_week)).setText("10");
		((EditText) byAge.findViewById(R.id.edt_due_date_days)).setText("3");
		// 10 weeks and 3 days is 70 + 3 = 73 days, so the last period is 73 days back and the due
		// date 280 days after that.
		click(byAge.findViewById(R.id.calculate_btn));
		Date lmpByAge = daysFromToday(-73);
		assertEquals(shown(lmpByAge, 0), text(byAge, R.id.tv_lmp));
		assertEquals(shown(lmpByAge, 280), text(byAge, R.id.tv_edd));

		// the last period from the due date
		Date due = daysFromToday(180);
		CalculatorsActivity byDue = calculator(menu, list, 4);
		((RadioGroup) byDue.findViewById(R.id.rg_select_calculation_type)).check(R.id.rb_third);
		click(byDue.findViewById(R.id.img_due_date_cals));
		pickDate(due);
		click(byDue.findViewById(R.id.calculate_btn));
		// 180 - 280 puts the last period 100 days back again, so conception is due minus 266 and
		// the age repeats 14 weeks , 2 days.
		assertEquals(shown(due, -280), text(byDue, R.id.tv_lmp));
		assertEquals(shown(due, -266), text(byDue, R.id.tv_conception));
		assertEquals("14 weeks , 2 days", text(byDue, R.id.tv_cga));
	}

	@Test
	public void immunizationTabsSwitchTheSchedule() throws Exception {
		HealthRecordListActivity menu = openMenu();
		// Row 2 opens the schedule; it is used only as a plain Activity.
		Activity schedule = openRow(menu, (ListView) menu.findViewById(R.id_healthrcrd.lst), 2);
		WebView web = (WebView) schedule.findViewById(R.id.description_view);
		// The boys' schedule is loaded first, before any tab is tapped.
		assertEquals(context.getString(R.string.Immunization_boys), shadowOf(web).getLastLoadData().data);
		click(schedule.findViewById(R.id.tgirls));
		assertEquals(context.getString(R.string.Immunization_girls), shadowOf(web).getLastLoadData().data);
		// Each tab shows its own image and hides the other.
		assertEquals(View.VISIBLE, schedule.findViewById(R.id.img_girls).getVisibility());
		assertEquals(View.GONE, schedule.findViewById(R.id.img_boys).getVisibility());
		click(schedule.findViewById(R.id.tboys));
		assertEquals(context.getString(R.string.Immunization_boys), shadowOf(web).getLastLoadData().data);
	}

	@Test
	public void editFromTheListChangesTheRecordInPlace() throws Exception {
		// Position 3 is the pulse type, whose records are type 5 on the server.
		HealthRecordGraphActivity graph = openGraph(3);
		ListView list = (ListView) graph.findViewById(R.id_health_record_list.lst);
		// The edit icon in the first row opens the tracker pager filled from that record.
		click(row(list, 0).findViewById(R.id.edt_record_img));
		PHRPagerActivity pager = (PHRPagerActivity) follow(graph);
		EditText pulse = (EditText) pager.findViewById(R.id.et_pulse);
		assertEquals("72", pulse.getText().toString());
		// The date field shows the record's stored date, not today.
		assertEquals("10-Nov-2026", text(pager, R.id.tv_date));
		pulse.setText("76");
		click(pager.findViewById(R.id.update_btn));
		settle();
		assertEquals(context.getString(R.string.phr_update_sucessful), dialogText());
		// Record 541 is changed in place: its pulse is updated, its date and time are kept, and
		// the count of type 5 records stays at two.
		JSONObject record = server.find("phr", "phrid", 541);
		assertEquals("76", record.getString("pulse"));
		assertEquals("2026-11-10", record.getString("checked_date"));
		assertEquals("07:00:00", record.getString("checked_time"));
		assertEquals(2, server.filter("phr", "type", 5).length());
	}

	@Test
	public void dailyActivityIsListedWithoutAChart() throws Exception {
		// Position 5 is daily activity, whose graph screen has no chart.
		HealthRecordGraphActivity graph = openGraph(5);
		assertEquals(View.GONE, graph.findViewById(R.id.chart_lay).getVisibility());
		click(graph.findViewById(R.id_title.img));
		PHRPagerActivity pager = (PHRPagerActivity) follow(graph);
		click(pager.findViewById(R.id.tv_activity));
		((WheelView) page(pager, R.id.tv_activity).findViewById(R.id.p3)).setCurrentItem(2);
		click(pager.findViewById(R.id.tv_activity_time));
		((WheelView) page(pager, R.id.tv_activity).findViewById(R.id.p1)).setCurrentItem(8);
		assertEquals("Cycling", text(pager, R.id.tv_activity));
		assertEquals("45 mins", text(pager, R.id.tv_activity_time));
		click(pager.findViewById(R.id.update_btn));
		settle();
		assertEquals(context.getString(R.string.phr_update_sucessful), dialogText());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		HealthRecordGraphActivity refreshed = (HealthRecordGraphActivity) follow(pager);
		ListView list = (ListView) refreshed.findViewById(R.id_health_record_list.lst);
		assertEquals(2, list.getCount());
		// The new entry is row 1 of two, shown with no space as "45mins Cycling".
		assertEquals("45mins Cycling", text(list.getAdapter().getView(1, null, list), R.id.activity_value));
		assertEquals(View.GONE, refreshed.findViewById(R.id.chart_lay).getVisibility());
	}

	@Test
	public void readingOutOfRangeWarnsAndIsStillSaved() throws Exception {
		// newRecord opens the tracker directly, so login is needed first.
		login();
		// Type 5 is pulse; 160 is out of range.
		PHRPagerActivity pulse = newRecord(5);
		((EditText) pulse.findViewById(R.id.et_pulse)).setText("160");
		click(pulse.findViewById(R.id.update_btn));
		settle();
		// The warning appears in the dialog's web view, and the reading is still stored as
		// entered.
		assertEquals(context.getString(R.string.pulse_high), trackerWarning());
		assertEquals("160", newestRecord().getString("pulse"));

		// Type 6 is temperature; 94.2 triggers the low warning.
		PHRPagerActivity temperature = newRecord(6);
		((EditText) temperature.findViewById(R.id.et_temp)).setText("94.2");
		click(temperature.findViewById(R.id.update_btn));
		settle();
		assertEquals(context.getString(R.string.temperature_Warning_low), trackerWarning());
		assertEquals("94.2", newestRecord().getString("temperature"));

		// Type 2 is blood sugar; wheel index 300 shows 300 mg/dL, and tapping the timing field
		// fills in Fasting.
		PHRPagerActivity sugar = newRecord(2);
		click(sugar.findViewById(R.id.tv_blood_sugar));
		((WheelView) page(sugar, R.id.tv_blood_sugar).findViewById(R.id.p1)).setCurrentItem(300);
		click(sugar.findViewById(R.id.tv_blood_sugar_at));
		assertEquals("300 mg/dL", text(sugar, R.id.tv_blood_sugar));
		assertEquals("Fasting", text(sugar, R.id.tv_blood_sugar_at));
		click(sugar.findViewById(R.id.update_btn));
		settle();
		assertEquals(context.getString(R.string.sugar_high), trackerWarning());
		assertEquals("300", newestRecord().getString("blood_sugar_mg"));

		// Type 4 is blood pressure, with only the systolic value entered.
		PHRPagerActivity pressure = newRecord(4);
		((EditText) pressure.findViewById(R.id.et_systolic)).setText("150");
		click(pressure.findViewById(R.id.update_btn));
		settle();
		// The result dialog echoes the systolic value that was saved.
		assertEquals("150", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sbp)));
		assertEquals("", newestRecord().getString("bp_disambiguation"));
	}

	@Test
	public void missingReadingOrFutureDateIsStoppedOnTheScreen() throws Exception {
		login();
		// The record count is taken first so that the last line can show no save got through.
		int records = server.list("phr").length();
		// No settle is needed, since the mandatory check shows its dialog before any request.
		click(newRecord(5).findViewById(R.id.update_btn));
		assertEquals(context.getString(R.string.pulse_mandatory), dialogText());
		click(newRecord(6).findViewById(R.id.update_btn));
		assertEquals(context.getString(R.string.temp_mandatory), dialogText());
		// Type 1 is weight, whose empty value is refused the same way.
		click(newRecord(1).findViewById(R.id.update_btn));
		assertEquals(context.getString(R.string.weight_mandatory), dialogText());

		// the date picker opens on today, and a later day picked on it goes back to today
		PHRPagerActivity pulse = newRecord(5);
		((EditText) pulse.findViewById(R.id.et_pulse)).setText("70");
		click(pulse.findViewById(R.id.tv_date));
		// Pressing OK without moving the picker keeps today's date.
		click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		// Idling runs the date listener before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SHOWN.format(daysFromToday(0)), text(pulse, R.id.tv_date));
		click(pulse.findViewById(R.id.tv_date));
		// Tomorrow is picked, and the field falls back to today's date.
		pickDate(daysFromToday(1));
		assertEquals(SHOWN.format(daysFromToday(0)), text(pulse, R.id.tv_date));
		// None of the refused or unsaved screens added a record.
		assertEquals(records, server.list("phr").length());
	}

	@Test
	public void aStoredWeightWithDecimalsKeepsItsBmi() throws Exception {
		// Both BMI records get a fractional weight before the screens load them.
		server.find("phr", "phrid", 501).put("weight", "70.5");
		server.find("phr", "phrid", 502).put("weight", "70.5");
		HealthRecordGraphActivity graph = openGraph(0);
		ListView list = (ListView) graph.findViewById(R.id_health_record_list.lst);
		// The first row's edit icon opens the pager filled with the 70.5 weight.
		click(row(list, 0).findViewById(R.id.edt_record_img));
		PHRPagerActivity pager = (PHRPagerActivity) follow(graph);
		// The weight field keeps its decimals.
		assertEquals("70.5 Kg", text(pager, R.id.tv_weight));
		click(pager.findViewById(R.id.update_btn));
		settle();
		// 70.5 / (1.6 * 1.6)
		assertEquals("27.54", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_bmi)).getText().toString());
		// the wheel holds whole kilograms
		click(pager.findViewById(R.id.tv_weight));
		// The wheel lands on index 70, dropping the half kilogram.
		assertEquals(70, ((WheelView) pager.findViewById(R.id.w1)).getCurrentItem());
	}

	/** A reading saved as the connection drops: the graph screen that its OK opens shows the stored readings. */
	@Test
	public void offlineTheGraphShowsTheStoredReadings() throws Exception {
		HealthRecordGraphActivity graph = openGraph(3);
		// The count is read before the new reading is added.
		int stored = ((ListView) graph.findViewById(R.id_health_record_list.lst)).getCount();
		click(graph.findViewById(R.id_title.img));
		PHRPagerActivity pulse = (PHRPagerActivity) follow(graph);
		((EditText) pulse.findViewById(R.id.et_pulse)).setText("72");
		click(pulse.findViewById(R.id.update_btn));
		settle();
		// The connection drops after the save but before OK opens the next screen.
		offline();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		HealthRecordGraphActivity shown = (HealthRecordGraphActivity) follow(pulse);
		assertEquals("Pulse", text(shown, R.id.sub_title));
		// The list and the single chart series keep the count read before the add, so the reading
		// saved just before the drop is not among them.
		assertEquals(stored, ((ListView) shown.findViewById(R.id_health_record_list.lst)).getCount());
		assertEquals("{Pulse=" + stored + "}", chart(shown).toString());
	}

	@Test
	public void labReportWithoutFileIsStopped() throws Exception {
		login();
		// Opened directly, with a description but no attachment.
		AddLabReportsActivity add = open(AddLabReportsActivity.class, new Intent(context, AddLabReportsActivity.class));
		((EditText) add.findViewById(R.id_addreports.edt_description)).setText("Thyroid panel");
		click(add.findViewById(R.id_addreports.btn_add));
		settle();
		assertEquals(context.getString(R.string.lbl_report_need_attach), dialogText());
		// The server still holds its two reports, so nothing was uploaded.
		assertEquals(2, server.list("lab_reports").length());
	}

	@Test
	public void calculatorWithoutDateOrDaysShowsItsMessage() throws Exception {
		// calc 1 opens the ovulation calculator without a date.
		CalculatorsActivity ovulation = calculator(1);
		click(ovulation.findViewById(R.id.calculate_btn));
		assertEquals(context.getString(R.string.date_mandatory), dialogText());

		CalculatorsActivity byAge = calculator(2);
		((RadioGroup) byAge.findViewById(R.id.rg_select_calculation_type)).check(R.id.rb_second);
		click(byAge.findViewById(R.id.calculate_btn));
		// The gestational-age mode with empty weeks and days is refused with the days message.
		assertEquals(context.getString(R.string.day_mandatory), dialogText());

		CalculatorsActivity byDue = calculator(2);
		((RadioGroup) byDue.findViewById(R.id.rg_select_calculation_type)).check(R.id.rb_third);
		click(byDue.findViewById(R.id.calculate_btn));
		assertEquals(context.getString(R.string.date_mandatory), dialogText());
		// The calculator layout stays visible after the refusal.
		assertEquals(View.VISIBLE, byDue.findViewById(R.id.calculator_lay).getVisibility());
	}

	@Test
	public void refusedSessionLogsInAgainAndReturnsToTheDashboard() throws Exception {
		HealthRecordListActivity menu = openMenu();
		PHRsplitActivity split = (PHRsplitActivity) openRow(menu, (ListView) menu.findViewById(R.id_healthrcrd.lst), 0);
		JSONObject patient = server.find("patients", "recno", "101");
		// Changing the server's session id makes the app's stored one stale, so the next request
		// is refused.
		patient.put("sessionid", "ended");
		// Tapping a record type then logs in again and starts the dashboard.
		Intent next = clickRow(split, (ListView) split.findViewById(R.id_healthrcrd.lst), 0);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// After logging in again, the local database holds the same session id as the server's
		// patient entry.
		assertEquals(patient.getString("sessionid"), DbManager.getInstance(context).getSessionId());

		// The session is ended again to check the lab reports row takes the same path.
		patient.put("sessionid", "ended");
		next = clickRow(menu, (ListView) menu.findViewById(R.id_healthrcrd.lst), 1);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(patient.getString("sessionid"), DbManager.getInstance(context).getSessionId());
	}

	// --- helpers ---

	/** Logs in, opens the dashboard and taps its health records tile. */
	private HealthRecordListActivity openMenu() throws Exception {
		login();
		// The "dash" extra set to true opens the dashboard, where the records tile lives.
		MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class).putExtra("dash", true));
		click(main.findViewById(R.id.record_lay));
		return (HealthRecordListActivity) follow(main);
	}

	/** Taps a row of the list, lets the threads end and returns the intent the screen started. */
	private static Intent clickRow(Activity screen, ListView list, int position) {
		// The row view is built from the adapter, and the position is also passed as the id.
		list.performItemClick(row(list, position), position, position);
		// settle lets any request behind the tap end before the started intent is read.
		settle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next == null)
			fail("row " + position + " started no activity");
		return next;
	}

	/** Taps a row of the list and opens the screen it started, as the system would. */
	private static Activity openRow(Activity screen, ListView list, int position) throws Exception {
		Intent next = clickRow(screen, list, position);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return open(type, next);
	}

	/** The graph screen of the record type at this position of the records list. */
	private HealthRecordGraphActivity openGraph(int position) throws Exception {
		HealthRecordListActivity menu = openMenu();
		// Row 0 of the menu opens the split list of record types.
		PHRsplitActivity split = (PHRsplitActivity) openRow(menu, (ListView) menu.findViewById(R.id_healthrcrd.lst), 0);
		return (HealthRecordGraphActivity) openRow(split, (ListView) split.findViewById(R.id_healthrcrd.lst), position);
	}

	/** The tracker screen as the graph screen's add button opens it. */
	private PHRPagerActivity newRecord(int type) {
		// An empty phrid opens the tracker for a new record of the given type.
		Intent intent = new Intent(context, PHRPagerActivity.class).putExtra("phrtype", type).putExtra("phrid", "");
		return open(PHRPagerActivity.class, intent);
	}

	private CalculatorsActivity calculator(HealthRecordListActivity menu, ListView list, int position) throws Exception {
		// Opens the calculator through a menu row, so the menu's own extras reach it.
		return (CalculatorsActivity) openRow(menu, list, position);
	}

	private CalculatorsActivity calculator(int calc) {
		// Opens the calculator directly with the given calc extra.
		return open(CalculatorsActivity.class, new Intent(context, CalculatorsActivity.class).putExtra("calc", calc));
	}

	/** Sets the open date picker to the date and presses its OK button. */
	private static void pickDate(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, as updateDate expects.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		// Idling runs the picker's date listener so the screen has applied the date when the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Date daysFromToday(int days) {
		// Keeps the current time of day and shifts only the date, so 0 is now and 1 is tomorrow.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		return day.getTime();
	}

	private static String shown(Date date, int plusDays) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		// Adds the offset before formatting, e.g. shown(lmp, 280) is the date 280 days after lmp.
		day.add(Calendar.DATE, plusDays);
		return SHOWN.format(day.getTime());
	}

	/** The series of the screen's line chart, by title, with their point counts. */
	private static Map<String, Integer> chart(Activity graph) throws Exception {
		ViewGroup layout = (ViewGroup) graph.findViewById(R.id.chart_lay);
		// Fails here if a screen hides its chart, so chart is only called where one is expected.
		assertEquals(View.VISIBLE, layout.getVisibility());
		// The chart view is taken as the layout's last child.
		View view = layout.getChildAt(layout.getChildCount() - 1);
		// GraphicalView and LineChart keep their chart and dataset in private fields, so
		// reflection reads them.
		Field chart = GraphicalView.class.getDeclaredField("mChart");
		chart.setAccessible(true);
		Field data = org.achartengine.chart.LineChart.class.getDeclaredField("mDataset");
		data.setAccessible(true);
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) data.get(chart.get(view));
		Map<String, Integer> series = new LinkedHashMap<String, Integer>();
		// A LinkedHashMap keeps series order, so toString gives e.g. {Systolic=2, Diastolic=2}.
		for (int i = 0; i < dataset.getSeriesCount(); i++)
			series.put(dataset.getSeriesAt(i).getTitle(), dataset.getSeriesAt(i).getItemCount());
		return series;
	}

	/** The record that the last save added. */
	private JSONObject newestRecord() throws Exception {
		return newest(server.list("phr"));
	}

	private static JSONObject newest(JSONArray list) throws Exception {
		// Takes the last entry; an empty array makes getJSONObject throw.
		return list.getJSONObject(list.length() - 1);
	}

	/** The tracker page that holds the view: the pages' wheels share ids. */
	private static View page(Activity pager, int id) {
		View view = pager.findViewById(id);
		// Climbs from the view until its parent is the pager, so the view returned is the page
		// itself.
		while (!(view.getParent() instanceof CustomViewPager))
			view = (View) view.getParent();
		return view;
	}

	/** Runs the main looper until the screen starts an activity, as the download task ends. */
	private static Intent waitForActivity(Activity screen) throws Exception {
		// Up to 500 tries with 10 ms pauses, about five seconds, before failing.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(10);
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("no activity started");
		return null;
	}

	private static String trackerWarning() {
		// Tracker warnings show as data loaded into the latest dialog's web view.
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
		return shadowOf(web).getLastLoadData().data;
	}

	private static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	private static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	private static String text(View view) {
		assertNotNull(view);
		// Trimmed so padding spaces in the layouts don't affect the comparisons.
		return ((TextView) view).getText().toString().trim();
	}
}
