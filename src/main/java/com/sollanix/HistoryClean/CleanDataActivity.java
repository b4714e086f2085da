/*
 * Shows the history of clear-all runs stored in table_cleandata of cacheclear.db and lets the user
 * delete all of it after confirming. One writable connection is opened in onCreate, reused by
 * every onStart query and by the delete, and closed in onDestroy. When opened from the clean
 * notification, it first cancels notification 0 through TimeTickReceiver's static manager.
 */
package com.sollanix.HistoryClean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sollanix.HistoryClean.bean.CleanDataBean;
import com.sollanix.HistoryClean.db.DataBaseHelper;
import com.sollanix.HistoryClean.tools.CleanDataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CleanDataActivity extends Activity implements View.OnClickListener{
	private ListView lv_cleanData;
	private Button btn_cleanData;
	private CleanDataBean cleandataInfo;
	private List<CleanDataBean> cleandataList;
	private CleanDataAdapter cleandataAdapter;
	
	public static final String DB_NAME = "cacheclear.db";
	public static final int VERSION = 1;		//数据库版本
	private SQLiteDatabase db;
	private DataBaseHelper dbHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// TimeTickReceiver.flag is reset so later launches do not touch m_NotificationManager
		// again.
		if (TimeTickReceiver.flag) {	//如果是从通知信息中单击查看清理信息，则取消该通知信息
			TimeTickReceiver.m_NotificationManager.cancel(0);
			TimeTickReceiver.flag = false;
		}
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clean_data);
		btn_cleanData = (Button)findViewById(R.id.btn_cleanData);
		btn_cleanData.setOnClickListener(this);
		lv_cleanData = (ListView)findViewById(R.id.lv_cleanData);
		cleandataList = new ArrayList<CleanDataBean>();
		cleandataAdapter = new CleanDataAdapter(this,cleandataList);
		lv_cleanData.setAdapter(cleandataAdapter);
		//实例化 CacheClear数据库
		dbHelper = new DataBaseHelper(this, DB_NAME, null, VERSION);
		db = dbHelper.getWritableDatabase();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		queryData();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}

	//从DB数据库中读取数据并显示，也就是读取table_cleandata中的数据,动态获取
	private List<CleanDataBean> queryData(){
		cleandataList.clear();
		// Reads every row on each onStart, so rows saved by CacheListActivity while this screen
		// was stopped appear on return.
		Cursor cursor = db.rawQuery("select * from "+"table_cleandata", null);
		if(cursor.getCount() > 0)
		{
			btn_cleanData.setEnabled(true);
			lv_cleanData.setVisibility(View.VISIBLE);
			// Walks the cursor from last to first, so the list shows the query's rows in reverse
			// order.
			if(cursor.moveToLast())
			{
				do{
					cleandataInfo = new CleanDataBean();
					// cleansize is a byte count, turned into a readable size string.
					long clean_size = cursor.getLong(cursor.getColumnIndex("cleansize"));
					String str_cleansize = Formatter.formatFileSize(this, clean_size);
					Log.i("clean...",str_cleansize);
					cleandataInfo.setCleansize(str_cleansize);
					
					long clean_date = cursor.getLong(cursor.getColumnIndex("cleandate"));
					//clean_date转化成int型时间
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(clean_date);
					int int_minute = calendar.get(Calendar.MINUTE);
					String str_minute;
					// Minute 5 becomes "05"; hour, month and day stay unpadded.
					if(int_minute < 10)
						str_minute = "0"+int_minute;
					else
						str_minute = String.valueOf(int_minute);
					
					// Calendar.MONTH is zero-based, hence +1. The result reads year/month/day
					// hour:minute in the device time zone.
					String str_cleandate = new StringBuilder().append(calendar.get(Calendar.YEAR)).append("/")
					.append((calendar.get(Calendar.MONTH)+1)).append("/").append(calendar.get(Calendar.DAY_OF_MONTH))
					.append(" ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(str_minute).toString();
					
					cleandataInfo.setCleandate(str_cleandate);
					Log.i("clean...", str_cleandate);
					cleandataList.add(cleandataInfo);
				}while(cursor.moveToPrevious());
			}
		}
		else{
			// With no rows, the delete button is disabled and the list keeps its current
			// visibility.
			btn_cleanData.setEnabled(false);
		}
		cursor.close();//关闭数据库游标
		cleandataAdapter.notifyDataSetChanged();
		return cleandataList;
	}
	
	//清空数据库中的数据
	private void deleteData(){
		// A null where clause removes every row. The list view is hidden rather than refreshed,
		// and queryData shows it again once rows exist.
		db.delete("table_cleandata", null,null);
		cleandataList.clear();
		lv_cleanData.setVisibility(View.GONE);
		btn_cleanData.setEnabled(false);
		Toast.makeText(this, R.string.cleancomplete, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onClick(View v) {
		// Not cancellable, so the dialog closes only through one of its two buttons.
		new AlertDialog.Builder(this).setMessage(R.string.msg_cleandata).setCancelable(false)
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {
				deleteData();
			}
		}).setNegativeButton(R.string.console, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		}).show();
	}
	@Override
	protected void onDestroy() {
		// Closes the helper and the connection opened in onCreate.
		dbHelper.close();
		db.close();
		super.onDestroy();
	}
}
