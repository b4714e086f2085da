/*
 * On the boot-completed broadcast, starts TimeTickService unless the auto_afterboot setting in
 * cacheclear_setting is false; a missing setting counts as true.
 */
package com.sollanix.HistoryClean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

//开机启动情况下所做的动作
public class BootCleanReceiver extends BroadcastReceiver {
	/**
	 * Static, so once a service start sets it false, later boot broadcasts in the same process are
	 * ignored.
	 */
	public static boolean flag = true;
	private SharedPreferences sp;
	@SuppressWarnings("static-access")
	@Override
	public void onReceive(Context context, Intent intent) {
		sp = context.getSharedPreferences("cacheclear_setting",context.MODE_PRIVATE);
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && flag) {	
			if(sp.getBoolean("auto_afterboot", true))
			{
				Intent service = new Intent(context,TimeTickService.class);
				context.startService(service);
				flag = false;
			}
		}
	}
}
