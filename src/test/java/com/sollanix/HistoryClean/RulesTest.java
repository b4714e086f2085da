/*
 * Checks the rules behind the features through direct calls and controlled inputs. Auto clean is
 * driven by calling TimeTickReceiver.onReceive on a plain thread at a clock set by clockAt, then
 * counting new rows in the clean records. Each such test installs an app with cache, because a
 * clean that frees nothing writes no record. The other tests cover which apps the cache scan
 * lists, refresh, records added while the record screen is stopped, and the dialog for turning off
 * the boot switch.
 */
package com.sollanix.HistoryClean;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.function.IntPredicate;

/** The rules that the jobs rest on: auto clean's time and frequency, the cache scan, the records, settings. */
public class RulesTest extends HostTest {

	private SharedPreferences settings() {
		return app.getSharedPreferences("cacheclear_setting", Context.MODE_PRIVATE);
	}

	/** Delivers the minute tick at the given local time, off the main thread as the service does. */
	private int cleansAt(int hour, int minute, IntPredicate dayOfYear) throws Exception {
		// Counting rows before and after gives the number of cleans this one tick caused.
		int before = records().size();
		clockAt(hour, minute, dayOfYear);
		// Runs on a separate thread because the receiver waits for size callbacks that arrive on
		// the main thread; until keeps the main looper running so the thread can finish.
		Thread receiver = new Thread(() -> new TimeTickReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK)));
		receiver.start();
		until(() -> !receiver.isAlive());
		return records().size() - before;
	}

	@Test
	public void twiceADayAlsoCleansTwelveHoursOn() throws Exception {
		install("com.example.mail", "Mail", 1_000_000);
		settings().edit().putString("clean_frequency", "1").putString("auto_clean_time", "9:15").commit();
		// Frequency "1" at 9:15 cleans at 9:15 and at 21:15, twelve hours on, but not at 10:15.
		assertEquals(1, cleansAt(9, 15, day -> true));
		assertEquals(1, cleansAt(21, 15, day -> true));
		assertEquals(0, cleansAt(10, 15, day -> true));
		settings().edit().putString("auto_clean_time", "12:30").commit();
		// 12:30 wraps around: twelve hours on is 0:30.
		assertEquals(1, cleansAt(0, 30, day -> true));
		assertEquals(1, cleansAt(12, 30, day -> true));
		// A saved time without a colon, "930", gives no clean at 21:30.
		settings().edit().putString("auto_clean_time", "930").commit();
		assertEquals(0, cleansAt(21, 30, day -> true));
	}

	@Test
	public void longerFrequenciesFollowTheDayOfTheYear() throws Exception {
		install("com.example.mail", "Mail", 1_000_000);
		settings().edit().putString("auto_clean_time", "9:00").commit();
		settings().edit().putString("clean_frequency", "3").commit();
		// Frequency "3" cleans on days of the year divisible by 2, "4" on those divisible by 3,
		// "5" on those divisible by 7; other days get none at 9:00.
		assertEquals(1, cleansAt(9, 0, day -> day % 2 == 0));
		assertEquals(0, cleansAt(9, 0, day -> day % 2 == 1));
		settings().edit().putString("clean_frequency", "4").commit();
		assertEquals(1, cleansAt(9, 0, day -> day % 3 == 0));
		assertEquals(0, cleansAt(9, 0, day -> day % 3 == 1));
		settings().edit().putString("clean_frequency", "5").commit();
		assertEquals(1, cleansAt(9, 0, day -> day % 7 == 0));
		assertEquals(0, cleansAt(9, 0, day -> day % 7 == 3));
	}

	@Test
	public void unsavedFrequencyCleansOnceADayAndAutoCleanOffNever() throws Exception {
		install("com.example.mail", "Mail", 1_000_000);
		// With nothing saved, 9:00 cleans and 21:00 does not.
		assertEquals(1, cleansAt(9, 0, day -> true));
		assertEquals(0, cleansAt(21, 0, day -> true));
		settings().edit().putBoolean("auto_clean", false).commit();
		// auto_clean false stops even the 9:00 clean.
		assertEquals(0, cleansAt(9, 0, day -> true));
	}

	/**
	 * The have_cache summary showing marks the end of the scan.
	 */
	private CacheListActivity scanned() throws Exception {
		CacheListActivity list = open(CacheListActivity.class, null);
		until(() -> shown(list.findViewById(R.id.have_cache)));
		return list;
	}

	private static String listed(CacheListActivity list) {
		ListView apps = list.findViewById(R.id.cache_list);
		StringBuilder names = new StringBuilder();
		// Reads child views, so it sees only rows that are laid out.
		for (int i = 0; i < apps.getCount(); i++)
			names.append(text((ViewGroup) apps.getChildAt(i), R.id.app_name)).append(' ');
		return names.toString().trim();
	}

	@Test
	public void scanLeavesOutThisAppAndAppsWithoutCache() throws Exception {
		// This app's own package gets a 5,000,000-byte cache; it must be neither listed nor
		// counted.
		PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		PackageStats ownStats = new PackageStats(own.packageName);
		ownStats.cacheSize = 5_000_000;
		shadowOf(app.getPackageManager()).addPackage(own, ownStats);
		install("com.example.a", "Maps", 3_000_000);
		// -1 leaves Unreadable with no stats and 0 leaves Empty with nothing to clean; neither is
		// listed.
		install("com.example.b", "Unreadable", -1);
		install("com.example.c", "Empty", 0);
		CacheListActivity list = scanned();
		assertEquals("Maps", listed(list));
		// Only Maps's 3,000,000 bytes count: 3.00 MB.
		assertEquals("1 apps hold 3.00 MB of cache", text(list, R.id.have_cache));
	}

	@Test
	public void refreshDropsEveryAppWhoseCacheIsGone() throws Exception {
		install("com.example.a", "Maps", 1_000_000);
		install("com.example.b", "Mail", 2_000_000);
		install("com.example.c", "Music", 3_000_000);
		CacheListActivity list = scanned();
		assertEquals("Maps Mail Music", listed(list));
		// Two apps lose their cache at once, so refresh must drop both, not just the first it
		// meets.
		install("com.example.a", "Maps", 0);
		install("com.example.b", "Mail", 0);
		click(list, R.id.btn_refresh);
		until(() -> shown(list.findViewById(R.id.have_cache)));
		assertEquals("Music", listed(list));
		assertEquals("1 apps hold 3.00 MB of cache", text(list, R.id.have_cache));
	}

	@Test
	public void oneTapCleanWithNothingToFreeRecordsNothing() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.clean_all);
		answer(BUTTON_POSITIVE);
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The extra is 0 rather than the -1 default, so it is sent even when nothing was freed,
		// yet no record is written.
		assertEquals(0, shadowOf(main).getNextStartedActivity().getLongExtra("widgetCacheCleanSize", -1));
		assertTrue(records().isEmpty());
	}

	@Test
	public void recordsAddedWhileAwayAreListedFirstOnReturn() {
		// autoSaveData adds a record directly, with no clean.
		new TimeTickReceiver().autoSaveData(app, 1_000_000);
		ActivityController<CleanDataActivity> controller = Robolectric.buildActivity(CleanDataActivity.class).setup();
		// The second record arrives while the screen is stopped; restart and resume must reload
		// the list and put it first.
		controller.pause().stop();
		new TimeTickReceiver().autoSaveData(app, 2_000_000);
		controller.restart().resume();
		idle();
		ListView list = controller.get().findViewById(R.id.lv_cleanData);
		assertEquals(2, list.getCount());
		assertEquals("1:Cleaned: 2.00 MB", text((ViewGroup) list.getChildAt(0), R.id.tv_cleansize));
	}

	@Test
	public void afterBootOffWhileAutoCleanIsOnAsksFirst() {
		SettingActivity settings = open(SettingActivity.class, null);
		CheckBoxPreference afterBoot = (CheckBoxPreference) settings.findPreference("auto_afterboot");
		CheckBoxPreference autoClean = (CheckBoxPreference) settings.findPreference("auto_clean");
		// With auto_clean on, turning off auto_afterboot asks first; the neutral button leaves
		// both the checkbox and the saved value on.
		pick(settings, "auto_afterboot");
		answer(BUTTON_NEUTRAL);
		assertTrue(afterBoot.isChecked());
		assertTrue(settings().getBoolean("auto_afterboot", true));

		pick(settings, "auto_afterboot");
		// The positive button turns off both switches, on screen and in the saved settings.
		answer(BUTTON_POSITIVE);
		assertFalse(afterBoot.isChecked());
		assertFalse(autoClean.isChecked());
		assertFalse(settings().getBoolean("auto_afterboot", true));
		assertFalse(settings().getBoolean("auto_clean", true));
	}
}
