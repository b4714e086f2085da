/*
 * Keeps one minute-tick receiver registered while the service lives, with its broadcasts delivered
 * on a background looper. onCreate starts the thread before registering against its looper, and
 * onDestroy undoes both in reverse order.
 */
package com.sollanix.HistoryClean;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * The minute tick reaches only receivers registered at run time, so this service holds a
 * TimeTickReceiver while it runs. The receiver runs on the service's own thread: it waits there
 * for the package manager's size callbacks, which arrive on the main thread.
 */
public class TimeTickService extends Service {
	private HandlerThread thread;
	private TimeTickReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread("TimeTickService");
		thread.start();
		receiver = new TimeTickReceiver();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK), null, new Handler(thread.getLooper()));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		// Quitting only after unregistering means no tick is posted to a looper that has already
		// quit.
		thread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
