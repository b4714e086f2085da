/*
 * Preference screen for automatic cleaning. The auto-clean and after-boot checkboxes, the
 * frequency list and the time string are copied into the private "cacheclear_setting" file through
 * one shared editor, committing on each change. Checkbox changes come through onPreferenceChange,
 * and list changes through a listener on the default preferences. Chosen times come from a 24-hour
 * picker that writes an "H:MM" string. Turning auto-clean off disables the frequency and time
 * entries. The screen also shows a banner and the shared interstitial, which is shown again when
 * the screen is destroyed.
 */
package com.sollanix.HistoryClean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.menue.adlibs.admob.AdMob;
import com.menue.adlibs.admob.AdMobInterstitial;

import java.util.Calendar;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	private CheckBoxPreference auto_clean;// CheckClean
	private ListPreference clean_frequency;// clean frequency
	private CheckBoxPreference auto_afterboot;// AfterBootStart
	private Preference clean_data;// CleanData

	private Preference clean_time;
	private Preference inter_ad;

	/**
	 * Last time chosen in the picker, formatted with a zero-padded minute.
	 */
	private String auto_clean_time = "";

	/**
	 * sp reads and editor writes the same "cacheclear_setting" file.
	 */
	private SharedPreferences sp;
	private Editor editor;

	/**
	 * Starts at the current time, so the picker opens at now rather than at the stored time until
	 * one is chosen.
	 */
	private Calendar cleantime;

	private AdMob adMob;
	private AdcApplication adcApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		addPreferencesFromResource(R.xml.setting);

		editor = getSharedPreferences("cacheclear_setting", Activity.MODE_PRIVATE).edit();
		sp = getSharedPreferences("cacheclear_setting", Activity.MODE_PRIVATE);

		PreferenceManager preferenceManager = this.getPreferenceManager();

		auto_clean = (CheckBoxPreference) findPreference("auto_clean");
		// An unset value counts as checked; the same holds for auto_afterboot.
		auto_clean.setChecked(sp.getBoolean("auto_clean", true));
		clean_frequency = (ListPreference) preferenceManager.findPreference("clean_frequency");
		if (auto_clean.isChecked()) {
			clean_frequency.setEnabled(true);
		} else {
			clean_frequency.setEnabled(false);
		}

		// The frequency is stored as a 1-based string index with default "2", while the entries
		// array is 0-based: "2" gives array[1], the second entry.
		String str_clean_frequency = getSharedPreferences("cacheclear_setting", Activity.MODE_PRIVATE).getString("clean_frequency",
				String.valueOf(2));
		CharSequence[] array = clean_frequency.getEntries();
		int i = Integer.parseInt(str_clean_frequency);
		clean_frequency.setSummary(array[i - 1]);
		// The ListPreference saves to the default preferences, so this listener picks up its
		// changes; onDestroy unregisters it.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		auto_afterboot = (CheckBoxPreference) findPreference("auto_afterboot");
		auto_afterboot.setChecked(sp.getBoolean("auto_afterboot", true));
		clean_data = findPreference("clean_data");

		clean_time = findPreference("clean_time");

		inter_ad = findPreference("inter_ad");

		if (auto_clean.isChecked()) {
			clean_time.setEnabled(true);
		} else {
			clean_time.setEnabled(false);
		}
		cleantime = Calendar.getInstance();
		// Shows "9:00" until a time has been stored.
		clean_time.setSummary(sp.getString("auto_clean_time", "9:00"));

		auto_clean.setOnPreferenceChangeListener(this);
		auto_afterboot.setOnPreferenceChangeListener(this);

		clean_data.setOnPreferenceClickListener(this);
		clean_time.setOnPreferenceClickListener(this);
		inter_ad.setOnPreferenceClickListener(this);

		adMob = new AdMob(this);
		adMob.set("ca-app-pub-0000000000000000/0000000000");
		adMob.buildAd();
		adMob.start((LinearLayout) findViewById(R.id.openxad));

		adcApp = (AdcApplication) getApplication();
		adcApp.setAdMobInterstitial(new AdMobInterstitial(this, "ca-app-pub-0000000000000000/1111111111").load());

	}

	/**
	 * Returning true lets the framework apply newValue to the checkbox, even while the
	 * confirmation dialog below is still open.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, final Object newValue) {
		if (preference.getKey().equals(auto_clean.getKey())) {
			auto_clean.setChecked((Boolean) newValue);
			editor.putBoolean("auto_clean", (Boolean) newValue);
			if (!auto_clean.isChecked()) {
				clean_frequency.setEnabled(false);
				clean_time.setEnabled(false);
			} else {
				clean_frequency.setEnabled(true);
				clean_time.setEnabled(true);
			}
			editor.commit();
		}
		if (preference.getKey().equals(auto_afterboot.getKey())) {
			// isChecked still holds the old state here, so this branch runs when after-boot is
			// being turned off while auto-clean is on; confirming clears both and disables
			// frequency and time, while the neutral button re-checks after-boot.
			if (auto_afterboot.isChecked() && auto_clean.isChecked()) {
				new AlertDialog.Builder(SettingActivity.this)
						.setTitle(getResources().getString(R.string.remind))
						.setMessage(getResources().getString(R.string.message8))
						.setPositiveButton(getResources().getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										clean_frequency.setEnabled(false);
										clean_time.setEnabled(false);
										auto_clean.setChecked((Boolean) newValue);
										editor.putBoolean("auto_clean", (Boolean) newValue);
										auto_afterboot.setChecked((Boolean) newValue);
										editor.putBoolean("auto_afterboot", (Boolean) newValue);
										editor.commit();
									}
								})
						.setNeutralButton(getResources().getString(R.string.console),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										auto_afterboot.setChecked(true);
									}
								}).show();
			} else {
				// Any other after-boot change is stored at once.
				auto_afterboot.setChecked((Boolean) newValue);
				editor.putBoolean("auto_afterboot", (Boolean) newValue);
				editor.commit();
			}
		}
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("clean_time")) {
			// The final true argument selects 24-hour mode, matching the "H:MM" format written in
			// onTimeSet.
			new TimePickerDialog(SettingActivity.this, timepicker, cleantime.get(Calendar.HOUR_OF_DAY),
					cleantime.get(Calendar.MINUTE), true).show();
		} else if (preference.getKey().equals("clean_data")) {
			startActivity(new Intent(SettingActivity.this, CleanDataActivity.class));
		} else if (preference.getKey().equals("inter_ad")) {
			// The same show-then-reload pattern as after a full clean: a new interstitial is
			// loaded once the shown one reports onLoaded.
			adcApp.getAdMobInterstitial().show(new AdMobInterstitial.OnLoadCallback() {
				@Override
				public void onLoading() {

				}

				@Override
				public void onLoaded() {
					adcApp = (AdcApplication) getApplication();
					adcApp.setAdMobInterstitial(new AdMobInterstitial(SettingActivity.this, "ca-app-pub-0000000000000000/1111111111").load());
				}

				@Override
				public void onFail() {
				}
			});
		}
		return true;
	}

	/**
	 * The key is ignored, so any change in the default preferences refreshes the summary and
	 * copies the current list value into "cacheclear_setting".
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		clean_frequency.setSummary(clean_frequency.getEntry());
		editor.putString("clean_frequency", clean_frequency.getValue());
		editor.commit();
	}

	TimePickerDialog.OnTimeSetListener timepicker = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			cleantime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cleantime.set(Calendar.MINUTE, minute);
			// Only the minute is padded: 7:05 gives "7:05" and 14:30 gives "14:30"; the hour is
			// never padded.
			if (cleantime.get(Calendar.MINUTE) < 10) {
				auto_clean_time = cleantime.get(Calendar.HOUR_OF_DAY) + ":0" + cleantime.get(Calendar.MINUTE);
			} else {
				auto_clean_time = cleantime.get(Calendar.HOUR_OF_DAY) + ":" + cleantime.get(Calendar.MINUTE);
			}

			clean_time.setSummary(auto_clean_time);
			editor.putString("auto_clean_time", auto_clean_time);
			editor.commit();
		}
	};

	protected void onResume() {
		super.onResume();
		adMob.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		adMob.pause();
	}

	@Override
	public void onDestroy() {
		// The listener is removed, the banner is destroyed and the interstitial is shown; each of
		// its onLoaded and onFail callbacks calls finish.
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		adMob.destroy();
		adcApp.getAdMobInterstitial().show(new AdMobInterstitial.OnLoadCallback() {
			@Override
			public void onLoading() {

			}

			@Override
			public void onLoaded() {
				finish();
			}

			@Override
			public void onFail() {
				finish();
			}
		});
	}

}
