/*
 * Shows a numbered summary of four cleaned categories and the cache size from the
 * widgetCacheCleanSize extra, then closes itself after five seconds.
 */
package com.sollanix.HistoryClean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Window;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CleanListActivity extends Activity {
	private Timer timer;
	private TimerTask timerTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cleanlist);
		//获取上面传过来的值
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing, which shows a zero size.
		long widgetCacheCleanSize = intent.getLongExtra("widgetCacheCleanSize", 0);
		TextView tv_cacheclean = (TextView)findViewById(R.id.cache_clean);
		tv_cacheclean.setText("1:"+getResources().getString(R.string.cacheclean));
		TextView tv_clipboardhistory = (TextView)findViewById(R.id.clipboard_history);
		tv_clipboardhistory.setText("2:"+getResources().getString(R.string.clipboardhistory));
		TextView tv_gmailhistory = (TextView)findViewById(R.id.gmail_history);
		tv_gmailhistory.setText("3:"+getResources().getString(R.string.gmailhistory));
		TextView tv_markethistory = (TextView)findViewById(R.id.market_history);
		tv_markethistory.setText("4:"+getResources().getString(R.string.markethistory));
		TextView tv_cleanlist = (TextView)findViewById(R.id.clean_list_data_size);
		tv_cleanlist.setText(String.format(getResources().getString(R.string.message6),
							Formatter.formatFileSize(this, widgetCacheCleanSize)));
		// Each onCreate makes a new Timer. Its task calls finish() on the Timer's own thread 5000
		// ms later.
		timer = new Timer();
		timerTask = new TimerTask(){
			@Override
        	public void run() {
				finish();
        	}
		};
		timer.schedule(timerTask,5000);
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
	@Override
	protected void onDestroy() {
		// Cancelling drops the pending finish if the activity closes before five seconds pass, and
		// ends the Timer's thread.
		timer.cancel();
		super.onDestroy();
	}
}
