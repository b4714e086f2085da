/*
 * Base for the Robolectric tests: each test gets the host application, its static receiver flags
 * are reset, and the default time zone is put back afterwards. Inputs are set with install, which
 * adds packages with cache stats, and clockAt, which shifts the default zone so local time lands
 * on a chosen minute. Outputs are read back through records, deletedAuthorities, text and the
 * shadow dialogs. UI helpers idle the main looper after acting, and until polls while idling, so
 * work that background threads post back can finish.
 */
package com.sollanix.HistoryClean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollanix.HistoryClean.db.DataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

/**
 * What the tests share: the host's app, installed apps with their cache sizes as input, and the
 * clean records as output.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	protected Application app;
	/**
	 * The default zone at the start of each test, restored after it because clockAt replaces the
	 * process-wide default.
	 */
	private TimeZone zone;

	@Before
	public void resetProcess() {
		app = RuntimeEnvironment.getApplication();
		zone = TimeZone.getDefault();
		// static flags live as long as the process, and the host keeps it between tests
		BootCleanReceiver.flag = true;
		TimeTickReceiver.flag = false;
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Makes the wall clock read hour:minute:30 on a day near today whose day of the year passes
	 * the rule, by moving the default time zone.
	 */
	protected static void clockAt(int hour, int minute, IntPredicate dayOfYear) {
		// Leaves the instant alone and picks a zone offset: a UTC calendar is set to the wanted
		// time on a nearby day, and its distance from now becomes the raw offset.
		long now = System.currentTimeMillis();
		Calendar wanted = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Days are tried from ten before to ten after, so the earliest passing day wins; with a
		// rule true for every day, the local date becomes ten days back.
		for (int day = -10; day <= 10; day++) {
			wanted.setTimeInMillis(now);
			wanted.add(Calendar.DAY_OF_YEAR, day);
			wanted.set(Calendar.HOUR_OF_DAY, hour);
			wanted.set(Calendar.MINUTE, minute);
			wanted.set(Calendar.SECOND, 30);
			if (dayOfYear.test(wanted.get(Calendar.DAY_OF_YEAR))) {
				// Example: now is 10:00:00 UTC and 9:00 is wanted on the same day; 09:00:30 minus
				// 10:00:00 is an offset of -3,570,000 ms. Offsets stay within about eleven days
				// (about 950,400,000 ms), so they fit the int.
				TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - now), "test"));
				return;
			}
		}
		throw new AssertionError("no such day near today");
	}

	/** Installs an app whose cache holds the given bytes; a negative size gives no stats. */
	protected void install(String packageName, String label, long cacheSize) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = cacheSize;
		// Registers the package together with its stats, so a size query for it reports this cache
		// size.
		shadowOf(app.getPackageManager()).addPackage(info, stats);
		if (cacheSize < 0) {
			// the host keeps stats for every package it installs: drop them, so none can be read
			Field statsMap = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
			statsMap.setAccessible(true);
			((Map<?, ?>) statsMap.get(null)).remove(packageName);
		}
	}

	/** Lets the main looper run until the condition holds, as background work ends. */
	protected static void until(BooleanSupplier condition) throws InterruptedException {
		// Polls every 5 ms for at most 20 seconds, running queued main-looper work each round.
		long deadline = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
			idle();
			Thread.sleep(5);
		}
		// A last idle lets work posted by the step that met the condition run before the assert.
		// On timeout the assert fails the test instead of hanging.
		idle();
		assertTrue(condition.getAsBoolean());
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the activity is on screen
		// with its views laid out.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that the given activity started last, as the host would. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity also removes the intent from the shadow's queue, so each started
		// screen is followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the last start went to the expected screen; with nothing started, the null
		// intent throws here instead.
		assertTrue(intent.getComponent().getClassName().equals(type.getName()));
		return open(type, intent);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void answer(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(ViewGroup row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks a preference in the settings list, as a user taps it. */
	protected static void pick(SettingActivity settings, String key) {
		// Finds the row by key rather than position, then clicks it through the preference list
		// view, the path a tap takes.
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			if (screen.getPreference(i).getKey().equals(key))
				settings.getListView().performItemClick(null, i, 0);
		idle();
	}

	/** The cleansize column of table_cleandata, in insertion order. */
	protected List<Long> records() {
		// A new helper on the app's file each call; the database is closed before returning.
		SQLiteDatabase db = new DataBaseHelper(app, "cacheclear.db", null, 1).getReadableDatabase();
		List<Long> sizes = new ArrayList<Long>();
		Cursor cursor = db.rawQuery("select cleansize from table_cleandata", null);
		while (cursor.moveToNext())
			sizes.add(cursor.getLong(0));
		cursor.close();
		db.close();
		return sizes;
	}

	/** The authorities that the app sent deletes to, as the suggestion providers would get them. */
	protected List<String> deletedAuthorities() {
		List<String> authorities = new ArrayList<String>();
		// Lists every delete sent through the app's resolver, in call order, so repeated cleans
		// can repeat an authority.
		for (android.net.Uri uri : shadowOf(app.getContentResolver()).getDeletedUris())
			authorities.add(uri.getAuthority());
		return authorities;
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
