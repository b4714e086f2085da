/*
 * Lists installed apps that hold cache, lets the user clear all of it, and records each clear-all
 * in a cacheclear.db table. Each onStart, refresh tap or clear-all runs AppCacheTask. The first
 * run after onCreate scans every installed package. Later runs recheck only the packages already
 * listed and drop those now at zero. The task builds its result on a copy and swaps it into the
 * list the adapter shares only in onPostExecute. Tapping a row opens the system details screen for
 * that package.
 */
package com.sollanix.HistoryClean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollanix.HistoryClean.bean.AppCacheBean;
import com.sollanix.HistoryClean.db.DataBaseHelper;
import com.sollanix.HistoryClean.tools.CacheInfoAdapter;
import com.sollanix.HistoryClean.tools.MemoryStatusTools;
import com.menue.adlibs.admob.AdMob;

import java.util.ArrayList;
import java.util.List;

public class CacheListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private Button btn_cleanall,btn_refresh;
	private TextView tv_nocache,tv_havecache;
	private ListView lv_cachelist;
	private AppCacheBean appCacheInfo;
	private List<AppCacheBean> cacheinfoList;
	private CacheInfoAdapter cacheinfoAdapter;
	/**
	 * Set true in onCreate and cleared by the first full scan, so a later onStart or refresh only
	 * rechecks the listed apps and never picks up other packages until the activity is created
	 * again.
	 */
	private boolean isFirst=false;
	private ProgressDialog progressDialog;
	/**
	 * Same name and version as CleanDataActivity, so both open one database file through
	 * DataBaseHelper.
	 */
	public static final String DB_NAME = "cacheclear.db";
	public static final int VERSION = 1;		//数据库版本
	private SQLiteDatabase db;
	private DataBaseHelper dbHelper;
	private AdMob adMob;
	
	private void findViews(){
		btn_cleanall = (Button)findViewById(R.id.btn_cleanall);
		btn_refresh = (Button)findViewById(R.id.btn_refresh);
		tv_nocache = (TextView)findViewById(R.id.no_cache);
		tv_havecache = (TextView)findViewById(R.id.have_cache);
		lv_cachelist = (ListView)findViewById(R.id.cache_list);
		// The adapter keeps this same list object, so onPostExecute refills it in place instead of
		// replacing it.
		cacheinfoList = new ArrayList<AppCacheBean>();
		cacheinfoAdapter = new CacheInfoAdapter(this, cacheinfoList);
		lv_cachelist.setAdapter(cacheinfoAdapter);
	}
	private void addListener()
	{
		btn_cleanall.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		lv_cachelist.setOnItemClickListener(this);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cache_clean);
		isFirst=true;
		findViews();
		addListener();
		adMob = new AdMob(this);
		adMob.set(AdcApplication.adMobKey);
		adMob.buildAd();
		adMob.start((LinearLayout)findViewById(R.id.openxad));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, including the return from a details screen opened by a row tap,
		// so listed sizes are rechecked then.
		new AppCacheTask().execute(new Integer[]{0});
	}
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adMob.destroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_cleanall)
		{
			new AlertDialog.Builder(CacheListActivity.this)
			.setTitle(getResources().getString(R.string.remind))
			.setMessage(getResources().getString(R.string.message1))
			.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					MemoryStatusTools.clearAllCaches(CacheListActivity.this);
					// saveData runs before the list is cleared, so it reads the adapter's total
					// while the pre-clear entries are still there.
					saveData();
					// With isFirst already false, the next task rechecks an empty copy, returns no
					// entries, and the screen switches to the no-cache message.
					cacheinfoList.clear();
					new AppCacheTask().execute(new Integer[]{0});
				}
			})
			.setNeutralButton(getResources().getString(R.string.console), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}
		if(v.getId() == R.id.btn_refresh)
		{
			new AppCacheTask().execute(new Integer[]{0});
		}
	}
	
	//保存、更新清理缓存后的数据
	private void saveData(){
		// Opens a new helper and writable connection on each save and closes the database at the
		// end. It writes one row per clear-all: cleansize is the adapter's byte total and
		// cleandate is epoch milliseconds, both read back by CleanDataActivity.
		dbHelper = new DataBaseHelper(this, DB_NAME, null, VERSION);
		db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("cleansize", cacheinfoAdapter.getTotalSize());
		values.put("cleandate", System.currentTimeMillis());
		db.insert("table_cleandata", null, values);
		values.clear();//清空ContentVlaues中的所有缓存数据，再次使用
		db.close();//关闭当前数据库连接
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppCacheBean acb = (AppCacheBean)cacheinfoAdapter.getItem(position);
		showInstalledAppDetails(CacheListActivity.this, acb.getPackagename());
	}
	
	 public void showInstalledAppDetails(Context context, String packageName) {
		    Intent intent = new Intent();
		    final int apiLevel = Build.VERSION.SDK_INT;
		    if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
		        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		        Uri uri = Uri.fromParts("package", packageName, null);
		        intent.setData(uri);
		    } 
		    else  // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
		    {
		        // Level 8 reads the key "pkg"; lower levels read the full key name.
		        final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		        intent.putExtra(appPkgName, packageName);
		    }
		    context.startActivity(intent);
		}
	
	/**
	 * Progress values are app labels shown in the dialog. The scan works on a copy of
	 * cacheinfoList, and onPostExecute puts the result back into it on the UI thread.
	 */
	class AppCacheTask extends AsyncTask<Integer[], String, List<AppCacheBean>> {
		/**
		 * The dialog cannot be dismissed with back and is closed only in onPostExecute.
		 */
		protected void onPreExecute() {
			tv_nocache.setVisibility(View.GONE);
			tv_havecache.setVisibility(View.GONE);
			progressDialog = new ProgressDialog(CacheListActivity.this);
			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setIcon(R.drawable.search);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		/**
		 * params is not read; callers pass {0}.
		 */
		protected List<AppCacheBean> doInBackground(Integer[]... params) {
			PackageManager pm = getPackageManager();
			// Works on a copy so the adapter's list is not changed off the UI thread. On the first
			// run the copy starts empty, because the list was just created in onCreate.
			List<AppCacheBean> scanList = new ArrayList<AppCacheBean>(cacheinfoList);
			if (isFirst) { // 查询所有已安装程序
				List<ApplicationInfo> allApplist = pm.getInstalledApplications(0);
				int n = allApplist.size();
				for (int i = 0; i < n; i++) {
					ApplicationInfo appinfo = allApplist.get(i);
					Log.i("hyman...app...package...", "    " + appinfo.packageName);
					long appcachesize = MemoryStatusTools.getCacheSizeByName(CacheListActivity.this,
							appinfo.packageName);
					// Skips this app's own package and any package whose measured cache is not
					// above zero.
					if (!appinfo.packageName.equals("com.sollanix.HistoryClean") && appcachesize > 0) {
						appCacheInfo = new AppCacheBean();
						if (appinfo.loadIcon(pm).equals(null))
							appCacheInfo.setIcon(pm.getDefaultActivityIcon());
						else
							appCacheInfo.setIcon(appinfo.loadIcon(pm));
						appCacheInfo.setName(appinfo.loadLabel(pm).toString());
						appCacheInfo.setCachesize(appcachesize);
						appCacheInfo.setPackagename(appinfo.packageName);
						scanList.add(appCacheInfo);
					}
					// Published for every package, kept or not, so the dialog names each app as it
					// is scanned.
					publishProgress(appinfo.loadLabel(pm).toString());
					// Percent of packages done before this one. With 200 apps, i=50 gives 25, and
					// the last package gives 99, not 100.
					int j = (i * 100) / allApplist.size();
					progressDialog.setProgress(j);
				}
				isFirst = false;
			} else { // 不是第一个程序运行，重新刷新
				for (int i = 0; i < scanList.size(); i++) {
					AppCacheBean appInfo = scanList.get(i);
					long appcachesize = MemoryStatusTools.getCacheSizeByName(CacheListActivity.this,
							appInfo.getPackagename());
					// Removing at i and stepping i back keeps the entry that shifted into slot i
					// from being skipped. For sizes [5, 0, 0, 7], both zeros go and [5, 7] remain.
					// Kept entries keep the size stored at the first scan.
					if (appcachesize <= 0)
						scanList.remove(i--);
					publishProgress(appInfo.getName());
				}
			}
			return scanList;
		}

		/**
		 * Refills the shared list and notifies the adapter. It then shows the count and formatted
		 * total, or the no-cache message.
		 */
		protected void onPostExecute(List<AppCacheBean> result) {
			progressDialog.dismiss();
			progressDialog = null;
			cacheinfoList.clear();
			cacheinfoList.addAll(result);
			cacheinfoAdapter.notifyDataSetChanged();
			if (result != null && result.size() > 0) {
				tv_havecache.setVisibility(View.VISIBLE);
				tv_havecache.setText(String.format(
						getResources().getString(R.string.message2),
						cacheinfoAdapter.getCount(), Formatter
								.formatFileSize(CacheListActivity.this,
										cacheinfoAdapter.getTotalSize())));
				tv_nocache.setVisibility(View.GONE);
			} else {
				// Nothing in this class enables clean-all again, so it stays off until the
				// activity is recreated.
				btn_cleanall.setEnabled(false);
				tv_havecache.setVisibility(View.GONE);
				tv_nocache.setVisibility(View.VISIBLE);
				tv_nocache.setText(getResources().getString(R.string.message4));
			}
			super.onPostExecute(result);
		}

		/**
		 * values[0] is the label passed to publishProgress, appended to the message5 text.
		 */
		protected void onProgressUpdate(String... values) {
			progressDialog.setMessage(getResources().getString(R.string.message5)+values[0]);
			super.onProgressUpdate(values);
		}

	}
}
