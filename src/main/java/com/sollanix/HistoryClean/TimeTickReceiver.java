/*
 * Runs a scheduled cleanup from the once-a-minute time-tick broadcast. Each tick formats the
 * current time as "H:MM" and compares it with the saved "auto_clean_time" under the chosen
 * "clean_frequency". On a match it measures the total cache size of installed apps and stores that
 * size in the cleanup history table. It then clears app caches, the clipboard and two
 * search-suggestion histories, and posts a notification that opens CleanDataActivity. The size is
 * read before clearing, so the figure stored and shown is the size before cleaning. Preferences
 * are reread from "cacheclear_setting" on every broadcast, so setting changes apply from the next
 * tick.
 */
package com.sollanix.HistoryClean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Formatter;
import android.util.Log;

import com.sollanix.HistoryClean.db.DataBaseHelper;
import com.sollanix.HistoryClean.tools.HistoryStatusTools;
import com.sollanix.HistoryClean.tools.MemoryStatusTools;

import java.util.Calendar;

public class TimeTickReceiver extends BroadcastReceiver{

	private Calendar calendar;
	private HistoryStatusTools historystatus;
	private PendingIntent m_PendingIntent;
	private Notification m_Notification;
	/**
	 * Public and static, and reassigned from the system service on every broadcast.
	 */
	public static NotificationManager m_NotificationManager;
	private Intent m_Intent;
	
	/**
	 * Set to true after any automatic cleanup; nothing in this class sets it back to false.
	 */
	public static boolean flag = false;
	private long currentTime;
	private String strTime;
	private SharedPreferences sp;
	private String setTime;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("hyman", "receive...");
		sp = context.getSharedPreferences("cacheclear_setting", Context.MODE_PRIVATE);
		
		calendar = Calendar.getInstance();
		historystatus = new HistoryStatusTools(context);
		m_NotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		m_Intent = new Intent(context,CleanDataActivity.class);
		m_PendingIntent = PendingIntent.getActivity(context, 0, m_Intent, 0);
		m_Notification = new Notification();
	
		// Auto cleanup counts as on when the preference was never saved; any other broadcast
		// action does nothing.
		if(intent.getAction().equals(Intent.ACTION_TIME_TICK) && sp.getBoolean("auto_clean", true)){
			
			currentTime = System.currentTimeMillis();
			Log.i("hyman", "  "+currentTime);
			calendar.setTimeInMillis(currentTime);
			// Hours are not padded but minutes are, so 9:05 becomes "9:05" and 14:30 becomes
			// "14:30"; the saved time must use the same form, as the default "9:00" does, or
			// equals never matches.
			if(calendar.get(Calendar.MINUTE) < 10){
				strTime = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))+":"+"0"+calendar.get(Calendar.MINUTE);
			} else {
				strTime = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))+":"+calendar.get(Calendar.MINUTE);
			}
			
			setTime  = sp.getString("auto_clean_time", "9:00");
		
			// Frequency "1" fires at the saved time and again at the time twelve hours away.
			if(sp.getString("clean_frequency", String.valueOf(2)).equals(String.valueOf(1))){
				
				int length = setTime.length();
				String secondTime = "";
				int hour = 0;
				String strminute = "";
				// Splits the saved time at the colon and shifts the hour by 12: "9:00" gives
				// secondTime "21:00", and "15:30" gives "3:30". Without a colon secondTime stays
				// empty, and only the saved time can match.
				for(int i = 0; i < length; i++){
					if(setTime.substring(i, i+1).equals(":")){
						 hour = Integer.parseInt(setTime.substring(0, i));
						 strminute = setTime.substring(i+1, length);
						 if(hour < 12){
							 hour = hour + 12;
							 secondTime = hour+":" + strminute;
						 } else {
							 hour = hour - 12;
							 secondTime = hour+":" + strminute;
						 }
					}
				}
				
				if(strTime.equals(setTime) || strTime.equals(secondTime)){
					
					long appcachesize = MemoryStatusTools.getCacheTotalSize(context);
					// autoSaveData adds no row when the measured size is 0.
					autoSaveData(context,appcachesize);
					
					MemoryStatusTools.clearAllCaches(context);
					historystatus.cleanClipboard();
					historystatus.cleanGmail();
					historystatus.cleanMarket();
					
					// getCacheTotalSize adds onto this field, so resetting it here makes the next
					// measurement start from zero.
					MainActivity.totalCacheSize = 0;
					m_Notification.icon = R.drawable.icon;
					m_Notification.tickerText = context.getResources().getString(R.string.app_name);
					m_Notification.defaults = Notification.DEFAULT_SOUND;
					m_Notification.setLatestEventInfo(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.totalclean)+ Formatter.formatFileSize(context,appcachesize) ,m_PendingIntent);
					// Every branch uses id 0, so a new notification replaces the previous one
					// instead of stacking.
					m_NotificationManager.notify(0, m_Notification);
					flag = true;
					
				} 
			} 
			
			// Frequency "2", which is also the default, fires once a day at the saved time.
			if(sp.getString("clean_frequency",String.valueOf(2)).equals(String.valueOf(2))){
				if(strTime.equals(setTime)) {

					long appcachesize = MemoryStatusTools.getCacheTotalSize(context);
					autoSaveData(context,appcachesize);
					
					MemoryStatusTools.clearAllCaches(context);
					historystatus.cleanClipboard();
					historystatus.cleanGmail();
					historystatus.cleanMarket();
					
					MainActivity.totalCacheSize = 0;
					m_Notification.icon = R.drawable.icon;
					m_Notification.tickerText = context.getResources().getString(R.string.app_name);
					m_Notification.defaults = Notification.DEFAULT_SOUND;
					m_Notification.setLatestEventInfo(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.totalclean)+ Formatter.formatFileSize(context,appcachesize) ,m_PendingIntent);
					m_NotificationManager.notify(0, m_Notification);
					flag = true;
				}
			}
			
			if(sp.getString("clean_frequency", String.valueOf(2)).equals(String.valueOf(3))){
				// Frequency "3" fires only on even days of the year: day 42 at the saved time
				// matches, day 43 does not. The branches below use multiples of 3 for "4" and
				// multiples of 7 for "5".
				int day =  calendar.get(Calendar.DAY_OF_YEAR);
				if(day%2 == 0 && strTime.equals(setTime)){
					long appcachesize = MemoryStatusTools.getCacheTotalSize(context);
					autoSaveData(context,appcachesize);
					
					MemoryStatusTools.clearAllCaches(context);
					historystatus.cleanClipboard();
					historystatus.cleanGmail();
					historystatus.cleanMarket();
					
					MainActivity.totalCacheSize = 0;
					m_Notification.icon = R.drawable.icon;
					m_Notification.tickerText = context.getResources().getString(R.string.app_name);
					m_Notification.defaults = Notification.DEFAULT_SOUND;
					m_Notification.setLatestEventInfo(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.totalclean)+ Formatter.formatFileSize(context,appcachesize) ,m_PendingIntent);
					m_NotificationManager.notify(0, m_Notification);
					flag = true;
				}
			}
			
			if(sp.getString("clean_frequency", String.valueOf(2)).equals(String.valueOf(4))){
				int day =  calendar.get(Calendar.DAY_OF_YEAR);
				if(day%3 == 0 && strTime.equals(setTime)){
					
					long appcachesize = MemoryStatusTools.getCacheTotalSize(context);
					autoSaveData(context,appcachesize);
					
					MemoryStatusTools.clearAllCaches(context);
					historystatus.cleanClipboard();
					historystatus.cleanGmail();
					historystatus.cleanMarket();
					
					MainActivity.totalCacheSize = 0;
					m_Notification.icon = R.drawable.icon;
					m_Notification.tickerText = context.getResources().getString(R.string.app_name);
					m_Notification.defaults = Notification.DEFAULT_SOUND;
					m_Notification.setLatestEventInfo(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.totalclean)+ Formatter.formatFileSize(context,appcachesize) ,m_PendingIntent);
					m_NotificationManager.notify(0, m_Notification);
					flag = true;
				}
			}
			
			if(sp.getString("clean_frequency", String.valueOf(2)).equals(String.valueOf(5))){
				int day =  calendar.get(Calendar.DAY_OF_YEAR);
				if(day%7 == 0 && strTime.equals(setTime)){
					
					long appcachesize = MemoryStatusTools.getCacheTotalSize(context);
					autoSaveData(context,appcachesize);
					
					MemoryStatusTools.clearAllCaches(context);
					historystatus.cleanClipboard();
					historystatus.cleanGmail();
					historystatus.cleanMarket();
					
					MainActivity.totalCacheSize = 0;
					m_Notification.icon = R.drawable.icon;
					m_Notification.tickerText = context.getResources().getString(R.string.app_name);
					m_Notification.defaults = Notification.DEFAULT_SOUND;
					m_Notification.setLatestEventInfo(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.totalclean)+ Formatter.formatFileSize(context,appcachesize) ,m_PendingIntent);
					m_NotificationManager.notify(0, m_Notification);
					flag = true;
				}
			}
		}
	}
	
	/**
	 * Opens the cleanup history database and adds one row holding the size and the current time in
	 * milliseconds. A size of 0 or less adds nothing, but the database is still opened and closed.
	 */
	public final void autoSaveData(Context context,long cleansize){
		DataBaseHelper helper = new DataBaseHelper(context,CleanDataActivity.DB_NAME,null,CleanDataActivity.VERSION);
		SQLiteDatabase db = helper.getWritableDatabase();
		if(cleansize > 0){
			ContentValues cValue = new ContentValues();
			cValue.put("cleansize", cleansize);
			cValue.put("cleandate", System.currentTimeMillis());
			db.insert("table_cleandata", null, cValue);
			cValue.clear();
		}
		helper.close();
		db.close();
	}
	
}
