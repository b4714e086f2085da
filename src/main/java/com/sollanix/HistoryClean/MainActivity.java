/*
 * Main screen of the cleaner: three buttons open the cache list and history screens or start a
 * full clean, and a fourth button and the options menu open settings, a link or a feedback dialog.
 * A full clean is confirmed in a dialog and then runs CacheCleanTask. Its background step measures
 * the total cache size into the static totalCacheSize. Its UI-thread step wipes histories and
 * caches, records the result and opens CleanListActivity with it. A banner ad follows the activity
 * lifecycle, and an interstitial kept in AdcApplication is shown after a clean and then replaced.
 */
package com.sollanix.HistoryClean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollanix.HistoryClean.tools.HistoryStatusTools;
import com.sollanix.HistoryClean.tools.MemoryStatusTools;
import com.menue.adlibs.admob.AdMob;
import com.menue.adlibs.admob.AdMobInterstitial;

public class MainActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "MainActivity";

	/**
	 * Static, so it is shared across the process; the background loop writes it and onPostExecute
	 * resets it to 0 after cleaning.
	 */
	public static long totalCacheSize = 0;

	private HistoryStatusTools historystatus;
	private ProgressDialog progressDialog;

	private Button btn_cleanall;
	private Button btn_cleancache;
	private Button btn_cleanhistory;

	private AdcApplication adcApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// start service
		if (BootCleanReceiver.flag) {
			startService(new Intent(MainActivity.this, TimeTickService.class));
			BootCleanReceiver.flag = false;
		}

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		btn_cleanall = (Button) findViewById(R.id.clean_all);
		btn_cleancache = (Button) findViewById(R.id.clean_cache);
		btn_cleanhistory = (Button) findViewById(R.id.clean_history);

		btn_cleanall.setOnClickListener(this);
		btn_cleancache.setOnClickListener(this);
		btn_cleanhistory.setOnClickListener(this);
		Button mBut = (Button) findViewById(R.id.settings);
		mBut.setOnClickListener(this);

		historystatus = new HistoryStatusTools(MainActivity.this);

		// The banner is attached to the openxad container; onResume, onPause and onDestroy forward
		// to it, so they rely on onCreate having set adMob.
		adMob = new AdMob(this);
		adMob.set("ca-app-pub-0000000000000000/0000000000");
		adMob.buildAd();
		adMob.start((LinearLayout) findViewById(R.id.openxad));

		// The interstitial is held by the application object so this screen and SettingActivity
		// share one instance.
		adcApp = (AdcApplication) getApplication();
		adcApp.setAdMobInterstitial(new AdMobInterstitial(this, "ca-app-pub-0000000000000000/1111111111").load());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mp = getMenuInflater();
		mp.inflate(R.menu.cache_clear_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The menu's set item and the settings button both open SettingActivity.
		case R.id.set:
			Intent setting = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(setting);
			break;
		case R.id.more:
			Uri uri = Uri.parse("https://apps.example/");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case R.id.feedback:
			feedback();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The positive button sends feedback by email; the negative listener is empty, so the dialog
	 * only closes.
	 */
	private void feedback() {
		new AlertDialog.Builder(MainActivity.this).setTitle(getText(R.string.feedback))
				.setMessage(getText(R.string.feedback_info))
				.setPositiveButton(getText(R.string.feedback_send), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						feedbackSend();
					}
				}).setNegativeButton(getText(R.string.feedback_close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	private void feedbackSend() {
		// ACTION_SENDTO with a mailto URI limits the handlers to email apps; the subject is
		// pre-filled.
		Intent Email = new Intent(Intent.ACTION_SENDTO);
		Uri uri = Uri.parse("mailto:feedback@mail.example");
		Email.setData(uri);
		Email.putExtra(Intent.EXTRA_SUBJECT, "[HistoryClean]Support");
		startActivity(Email);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clean_cache:
			Intent app = new Intent(MainActivity.this, CacheListActivity.class);
			startActivity(app);
			break;
		case R.id.clean_history:
			Intent history = new Intent(MainActivity.this, HistoryCleanActivity.class);
			startActivity(history);
			break;
		case R.id.clean_all:
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			// The dialog can't be cancelled with Back, so the user must confirm or decline; the 0L
			// argument is never read by doInBackground.
			builder.setMessage(getResources().getString(R.string.dailogmessage)).setCancelable(false)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int id) {
							new CacheCleanTask().execute(0L);
						}
					}).setNegativeButton(R.string.console, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int id) {
							dialoginterface.cancel();
						}
					}).show();
			break;
		case R.id.settings:
			Intent setting = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(setting);
			break;
		}
	}

	// application cache clean
	class CacheCleanTask extends AsyncTask<Long, String, Long> {

		/**
		 * Runs on the UI thread before doInBackground and builds the horizontal dialog that the
		 * loop and onPostExecute later use.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle(R.string.cleaning);
			progressDialog.setIcon(R.drawable.icon);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(Long... params) {

			int count = 0;
			// count takes the values 0, 20, 40, 60, 80 and 100, so the size is measured six times
			// and the bar advances by 20 each pass.
			for (count = 0; count < 101; count = count + 20) {
				totalCacheSize = MemoryStatusTools.getCacheTotalSize(MainActivity.this);
				progressDialog.setProgress(count);
			}

			// Integer division drops the remainder, e.g. a last measured size of 6001 returns
			// 1000.
			return totalCacheSize / 6;
		}

		@Override
		protected void onPostExecute(Long result) {
			// Cleaning runs here on the UI thread, after measuring: clipboard, Gmail and market
			// histories, then every cache, and the shared size is reset.
			historystatus.cleanClipboard();
			historystatus.cleanGmail();
			historystatus.cleanMarket();
			MemoryStatusTools.clearAllCaches(MainActivity.this);
			totalCacheSize = 0;
			TimeTickReceiver autoCR = new TimeTickReceiver();
			autoCR.autoSaveData(MainActivity.this, result);
			progressDialog.dismiss();
			// CleanListActivity receives the computed size under the "widgetCacheCleanSize" extra.
			Intent cleanlistIntent = new Intent(MainActivity.this, CleanListActivity.class);
			cleanlistIntent.putExtra("widgetCacheCleanSize", result);
			cleanlistIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(cleanlistIntent);

			// When the callback reports onLoaded, a new interstitial is built and loaded into the
			// application object for the next show; onLoading and onFail do nothing.
			adcApp.getAdMobInterstitial().show(new AdMobInterstitial.OnLoadCallback() {
				@Override
				public void onLoading() {

				}

				@Override
				public void onLoaded() {
					adcApp = (AdcApplication) getApplication();
					adcApp.setAdMobInterstitial(new AdMobInterstitial(MainActivity.this, "ca-app-pub-0000000000000000/1111111111").load());
				}

				@Override
				public void onFail() {
				}
			});

			super.onPostExecute(result);
		}

	}

	/**
	 * Assigned only in onCreate.
	 */
	private AdMob adMob;

	@Override
	protected void onResume() {
		super.onResume();
		adMob.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		adMob.pause();
	}

	protected void onDestroy() {
		super.onDestroy();
		adMob.destroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
