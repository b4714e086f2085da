/*
 * Drives each user-facing feature end to end through the real screens and broadcasts. HostTest's
 * helpers set the inputs: installed apps, clipboard text, the clock and saved preferences. They
 * also read the outputs: clean records, deleted suggestion-provider URIs, started intents,
 * dialogs, toasts and notifications. Screens are reached as a user reaches them: open the main
 * screen, click, then follow the started intent. Background cleaning is awaited with until, which
 * keeps the main looper running while the app's threads finish.
 */
package com.sollanix.HistoryClean;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.sollanix.HistoryClean.db.DataBaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** One test for each thing the app does for its user, from the screen or broadcast that a user reaches it by. */
public class JobsTest extends HostTest {

	/**
	 * Puts known text on the clipboard, so a test can see a clean empty it or a declined clean
	 * leave it.
	 */
	private ClipboardManager clipboard() {
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText("secret");
		return clipboard;
	}

	@Test
	public void launcherOpensMainScreenAndStartsService() {
		// Uses the manifest's launcher intent, so this also checks which screen the launcher
		// reaches.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = open(MainActivity.class, launch);
		assertTrue(main.getApplication() instanceof AdcApplication);
		assertEquals("Clean all", text(main, R.id.clean_all));
		assertEquals("Clean cache", text(main, R.id.clean_cache));
		assertEquals("Clean history", text(main, R.id.clean_history));
		assertEquals("Settings", text(main, R.id.settings));
		assertTrue(shown(main.findViewById(R.id.openxad)));
		// Opening the main screen is expected to start TimeTickService, read from the shadow's
		// record of started services.
		assertEquals(TimeTickService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void oneTapCleanAsksThenCleansRecordsAndShowsResult() throws Exception {
		install("com.example.mail", "Mail", 3_000_000);
		ClipboardManager clipboard = clipboard();
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.clean_all);
		// Declining must start nothing and leave the clipboard as it was; the clean begins only on
		// the positive button.
		answer(BUTTON_NEGATIVE);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("secret", clipboard.getText().toString());

		click(main, R.id.clean_all);
		answer(BUTTON_POSITIVE);
		// peek rather than get, so polling does not consume the intent that is read next.
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent result = shadowOf(main).getNextStartedActivity();
		assertEquals(CleanListActivity.class.getName(), result.getComponent().getClassName());
		// The freed size goes to the result screen as the extra widgetCacheCleanSize and equals
		// the one app's 3,000,000-byte cache.
		assertEquals(3_000_000L, result.getLongExtra("widgetCacheCleanSize", 0));
		assertEquals(Arrays.asList(3_000_000L), records());
		assertEquals("", clipboard.getText().toString());
		// containsAll lets the one-tap clean send deletes beyond these two authorities.
		assertTrue(deletedAuthorities().containsAll(Arrays.asList("com.google.android.gmail.SuggestionProvider",
				"com.android.vending.SuggestionsProvider")));
	}

	@Test
	public void resultScreenListsWhatWasCleanedAndClosesItself() throws Exception {
		CleanListActivity result = open(CleanListActivity.class,
				new Intent(app, CleanListActivity.class).putExtra("widgetCacheCleanSize", 3_000_000L));
		assertEquals("1:App cache", text(result, R.id.cache_clean));
		assertEquals("2:Clipboard", text(result, R.id.clipboard_history));
		assertEquals("3:Gmail search history", text(result, R.id.gmail_history));
		assertEquals("4:Market search history", text(result, R.id.market_history));
		// 3,000,000 bytes shows as 3.00 MB, so a megabyte here is 1,000,000 bytes, shown with two
		// decimals.
		assertEquals("Cleaned 3.00 MB", text(result, R.id.clean_list_data_size));
		// The screen finishes by itself, so the test waits for isFinishing with no click.
		until(result::isFinishing);
	}

	@Test
	public void cacheListShowsAppsWithCacheAndCleansThem() throws Exception {
		install("com.example.gallery", "Gallery of holiday pictures", 1_500_000);
		// An app with a zero-byte cache must be left out of the list and the total.
		install("com.example.clock", "Clock", 0);
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.clean_cache);
		CacheListActivity list = follow(main, CacheListActivity.class);
		ListView apps = list.findViewById(R.id.cache_list);
		// while the scan runs, the list holds what its adapter last told it
		until(() -> {
			// Asserted on every poll, not only at the end, so the list view and its adapter must
			// agree at each step of the scan.
			assertEquals(apps.getCount(), apps.getAdapter().getCount());
			return shown(list.findViewById(R.id.have_cache));
		});
		// Only Gallery counts: 1,500,000 bytes gives 1.50 MB.
		assertEquals("1 apps hold 1.50 MB of cache", text(list, R.id.have_cache));
		assertEquals(1, apps.getCount());
		ViewGroup row = (ViewGroup) apps.getChildAt(0);
		// The 27-character label is cut to its first 12 characters followed by three dots.
		assertEquals("Gallery of h...", text(row, R.id.app_name));
		assertEquals("Cache: 1.50 MB", text(row, R.id.app_cache_size));

		// Tapping a row opens the system app-details screen for that package through a package:
		// URI.
		shadowOf(apps).performItemClick(0);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.example.gallery", details.getDataString());

		// After confirming clean all, the freed bytes become one record, the empty-state view
		// shows and the button is disabled.
		click(list, R.id.btn_cleanall);
		answer(BUTTON_POSITIVE);
		until(() -> shown(list.findViewById(R.id.no_cache)));
		assertEquals(Arrays.asList(1_500_000L), records());
		assertEquals("No app has cache to clean.", text(list, R.id.no_cache));
		assertFalse(list.findViewById(R.id.btn_cleanall).isEnabled());
		assertEquals(0, apps.getCount());
	}

	@Test
	public void historyCleanClearsTheCheckedItems() {
		ClipboardManager clipboard = clipboard();
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.clean_history);
		HistoryCleanActivity history = follow(main, HistoryCleanActivity.class);
		ListView items = history.findViewById(R.id.history_list);
		assertFalse(history.findViewById(R.id.btn_clean).isEnabled());
		// Item 2 toggles: the clean button turns on while an item is checked and off again when
		// none is.
		shadowOf(items).performItemClick(2);
		assertTrue(history.findViewById(R.id.btn_clean).isEnabled());
		shadowOf(items).performItemClick(2);
		assertFalse(history.findViewById(R.id.btn_clean).isEnabled());

		// Select all checks all three items.
		click(history, R.id.btn_allchoice);
		assertEquals(3, items.getCheckedItemCount());
		click(history, R.id.btn_clean);
		assertEquals("", clipboard.getText().toString());
		// Here the deletes must be exactly these two, in this order.
		assertEquals(Arrays.asList("com.google.android.gmail.SuggestionProvider", "com.android.vending.SuggestionsProvider"),
				deletedAuthorities());
		assertEquals("Clean complete", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsSaveFrequencyTimeAndSwitches() {
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.settings);
		SettingActivity settings = follow(main, SettingActivity.class);
		SharedPreferences sp = app.getSharedPreferences("cacheclear_setting", Context.MODE_PRIVATE);
		ListPreference frequency = (ListPreference) settings.findPreference("clean_frequency");
		// With nothing saved, the summary shows Once a day.
		assertEquals("Once a day", frequency.getSummary());
		assertEquals(5, frequency.getEntries().length);
		pick(settings, "clean_frequency");
		// Item 4, the fifth and last entry, saves the string "5" and is summarised as Once a week.
		shadowOf(dialog()).clickOnItem(4);
		idle();
		assertEquals("Once a week", frequency.getSummary());
		assertEquals("5", sp.getString("clean_frequency", null));

		pick(settings, "clean_time");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 7:05 is saved as the string "7:05": the hour unpadded, the minute padded to two digits.
		picker.updateTime(7, 5);
		picker.getButton(BUTTON_POSITIVE).performClick();
		assertEquals("7:05", sp.getString("auto_clean_time", null));
		assertEquals("7:05", settings.findPreference("clean_time").getSummary());

		// Unchecking auto_clean saves false and disables the frequency and time rows.
		pick(settings, "auto_clean");
		assertFalse(sp.getBoolean("auto_clean", true));
		assertFalse(frequency.isEnabled());
		assertFalse(settings.findPreference("clean_time").isEnabled());
		// auto_afterboot turns off here with no dialog because auto_clean is already off;
		// RulesTest covers the dialog when auto_clean is on.
		pick(settings, "auto_afterboot");
		assertFalse(sp.getBoolean("auto_afterboot", true));

		pick(settings, "inter_ad");
		// The clean_data row opens the record list screen.
		pick(settings, "clean_data");
		follow(settings, CleanDataActivity.class);
	}

	private void record(long size, int year, int month, int day, int hour, int minute) {
		Calendar date = Calendar.getInstance();
		// Calendar months count from 0, hence month - 1; seconds and milliseconds keep their
		// current values, which the minute-only display hides.
		date.set(year, month - 1, day, hour, minute);
		ContentValues values = new ContentValues();
		values.put("cleansize", size);
		values.put("cleandate", date.getTimeInMillis());
		// The date is stored as epoch milliseconds in the current default zone, as the table
		// expects.
		new DataBaseHelper(app, "cacheclear.db", null, 1).getWritableDatabase().insert("table_cleandata", null, values);
	}

	@Test
	public void cleanRecordsListNewestFirstAndDeleteAll() {
		record(1_000_000, 2026, 3, 1, 21, 30);
		record(2_000_000, 2026, 3, 2, 9, 5);
		CleanDataActivity records = open(CleanDataActivity.class, null);
		ListView list = records.findViewById(R.id.lv_cleanData);
		// Newest first: the 2 March record, inserted second, is numbered 1.
		assertEquals(2, list.getCount());
		ViewGroup newest = (ViewGroup) list.getChildAt(0);
		assertEquals("1:Cleaned: 2.00 MB", text(newest, R.id.tv_cleansize));
		// Year/month/day with no padding on month, day or hour, but a two-digit minute: 9:05.
		assertEquals("2026/3/2 9:05", text(newest, R.id.tv_cleandata));
		assertEquals("2:Cleaned: 1.00 MB", text((ViewGroup) list.getChildAt(1), R.id.tv_cleansize));

		click(records, R.id.btn_cleanData);
		// Declining keeps both rows.
		answer(BUTTON_NEGATIVE);
		assertEquals(2, records().size());
		click(records, R.id.btn_cleanData);
		answer(BUTTON_POSITIVE);
		assertEquals(0, records().size());
		// With no rows left, the delete button is disabled.
		assertFalse(records.findViewById(R.id.btn_cleanData).isEnabled());
		assertEquals("Clean complete", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoCleanRunsAtTheSetTimeAndNotifies() throws Exception {
		install("com.example.mail", "Mail", 2_000_000);
		ClipboardManager clipboard = clipboard();
		// With no time or frequency saved, the app cleans once a day at 9:00, so the clock is set
		// to 9:00:30 on any day.
		clockAt(9, 0, day -> true);
		MainActivity main = open(MainActivity.class, null);
		// Builds the service from the intent the main screen started and runs only onCreate, which
		// registers the tick receiver on the service's thread.
		Robolectric.buildService(TimeTickService.class, shadowOf(app).getNextStartedService()).create();
		// The tick reaches the registered receiver on that thread; until then waits for the
		// notification to be posted.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(manager).size() == 1);
		assertEquals(Arrays.asList(2_000_000L), records());
		assertEquals("", clipboard.getText().toString());
		Notification notification = shadowOf(manager).getNotification(0);
		// 2,000,000 bytes is 2.00 MB, with no space after the colon, unlike the record list's
		// "Cleaned: ".
		assertEquals("Cleaned:2.00 MB", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Opening the record screen from the notification's tap intent is expected to clear the
		// notification.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		open(CleanDataActivity.class, opened);
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void bootStartsServiceUnlessSwitchedOff() {
		// With the flag set true by resetProcess and auto_afterboot unsaved, a boot starts the
		// service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(TimeTickService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Set true again, as before the first boot, so only the saved switch differs between the
		// two boots.
		BootCleanReceiver.flag = true;
		app.getSharedPreferences("cacheclear_setting", Context.MODE_PRIVATE).edit().putBoolean("auto_afterboot", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// With auto_afterboot false, no service is started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** Picks an item of the options menu that the activity inflates. */
	private static void choose(MainActivity main, int item) {
		// Acts on the options panel by item id without drawing the menu, then runs what that
		// posted.
		main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
		idle();
	}

	@Test
	public void mainMenuOpensSettingsAppsPageAndFeedbackMail() {
		MainActivity main = open(MainActivity.class, null);
		// The set item opens the settings screen, as the Settings button does.
		choose(main, R.id.set);
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The more item opens a web page with ACTION_VIEW.
		choose(main, R.id.more);
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("https://apps.example/", more.getDataString());

		// Feedback asks first; the positive answer starts a SENDTO mail intent with a fixed
		// subject.
		choose(main, R.id.feedback);
		assertEquals("Send us your opinion by mail?", shadowOf(dialog()).getMessage().toString());
		answer(BUTTON_POSITIVE);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		assertEquals("[HistoryClean]Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
