/*
 * Measures app cache sizes and asks the system to free storage, calling PackageManager methods
 * looked up through reflection. Measurement runs on a worker thread while the caller blocks on a
 * CountDownLatch. The latch is counted down once per package, either by the stats observer or by
 * the catch block when the call fails. Context, package list, latches and the single-package
 * result are static fields, so two measurements must not run at the same time.
 */
package com.sollanix.HistoryClean.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;

import com.sollanix.HistoryClean.MainActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class MemoryStatusTools {

	private static List<ApplicationInfo> list;
	/**
	 * Sized 1 for a single-package lookup.
	 */
	private static CountDownLatch oneCountDownLatch;
	/**
	 * Sized to the number of installed applications, one count per package.
	 */
	private static CountDownLatch allCountDownLatch;
	private static long cachesize = 0;
	private static Context context;
	
	static class HistoryCleanObserver extends IPackageDataObserver.Stub{
		 public void onRemoveCompleted(final String packageName, final boolean succeeded) throws RemoteException {
		 }
	}
	
	static class GetCacheSizeThread extends Thread{
		
		private String packageName;
		public GetCacheSizeThread(String packageName){
			this.packageName = packageName;
		}
		
		public void getCacheSize(String packageName){
			// Uses the static context that getCacheSizeByName sets just before starting this
			// thread.
			PackageManager pm = context.getPackageManager();   
			try {
				Method method = pm.getClass().getMethod("getPackageSizeInfo", new Class[] { String.class, IPackageStatsObserver.class });   
				method.invoke(pm, new Object[] {packageName,new AppCacheSizeObserver() });   
			} catch (Exception e) {
				e.printStackTrace();
				// no observer will answer, so release the waiting caller here
				oneCountDownLatch.countDown();
			}
		}
		
		@Override
		public void run() {
			getCacheSize(packageName);
		}
		
		class AppCacheSizeObserver extends IPackageStatsObserver.Stub{
			
			public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
				if(succeeded && (null != stats)){
					cachesize = stats.cacheSize;
				}
				// release the waiting caller even when the stats could not be read
				oneCountDownLatch.countDown();
			}
		}
		
	}
	
	static class GetTotalCacheSizeThread extends Thread{
		
		public GetTotalCacheSizeThread(){
		}
		
		public void getTotalCacheSize(String packageName){
			PackageManager pm = context.getPackageManager();   
			try {
				Method method = pm.getClass().getMethod("getPackageSizeInfo", new Class[] { String.class, IPackageStatsObserver.class });   
				method.invoke(pm, new Object[] {packageName,new AppsTotalCacheSizeObserver()});   
			} catch (Exception e) {
				e.printStackTrace();
				allCountDownLatch.countDown();
			}
		}
		@Override
		public void run() {
			// Requests go out one after another without waiting for replies. The replies arrive
			// later through observer callbacks, and the caller's latch, not this loop, decides
			// when the total is complete.
			int size = list.size();
			for(int i = 0; i < size; i++ ){
				getTotalCacheSize(list.get(i).packageName);
			}
		}
		
		class AppsTotalCacheSizeObserver extends IPackageStatsObserver.Stub{
			
			public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
				if(succeeded && (null != stats)){
					// Adds onto whatever the field already holds. It is not reset here. Replies
					// can arrive on several binder threads at once.
					synchronized (MemoryStatusTools.class) {
						MainActivity.totalCacheSize += stats.cacheSize;
					}
				}
				// every package must count down, or the caller waits forever
				allCountDownLatch.countDown();
			}
			
		}
		
	}
	
	public final static void clearAllCaches(Context context){
		
		PackageManager pm = context.getPackageManager();
		    try {   
		        Method method = pm.getClass().getMethod("freeStorageAndNotify", new Class[]{long.class,IPackageDataObserver.class});   
		        // Asks for free space equal to the data partition's total size minus one byte; a
		        // failure of the reflective call is only printed.
		        method.invoke(pm, new Object[]{getEnvironmentSize()-1,new HistoryCleanObserver()});   
		    } catch (Exception e) {   
		        e.printStackTrace();   
		    }  
	}
	
	/**
	 * 获得数据分区总容量
	 */
	public static long getEnvironmentSize(){    
		long size = 0;
		File root = Environment.getDataDirectory();    
		
	    if(root!=null){
	    	StatFs sf = new StatFs(root.getPath());    
	    	// Both factors are int, so the cast to long comes first: 4,000,000 blocks of 4096
	    	// bytes is 16,384,000,000, which is past the int range. A null data directory leaves
	    	// the size at 0.
	    	size = (long)sf.getBlockCount() * sf.getBlockSize();
	    }
		return size;
	  }
	
	public final static long getCacheSizeByName(Context context,String packageName){
		MemoryStatusTools.context = context;
		// A package whose stats can't be read has size 0, not the size of the package before it.
		MemoryStatusTools.cachesize = 0;
		// The latch is created before the thread starts, because the thread counts it down.
		oneCountDownLatch = new CountDownLatch(1);
		new GetCacheSizeThread(packageName).start();
		try {
			// Blocks the calling thread until the observer or the failure path counts down. If the
			// wait is interrupted, whatever cachesize holds at that moment is returned.
			oneCountDownLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return MemoryStatusTools.cachesize;
		
	}
	
	public final static long getCacheTotalSize(Context context){
		MemoryStatusTools.context = context;
		list = context.getPackageManager().getInstalledApplications(0);   
		// An empty package list gives a count of 0, so await returns at once with the field
		// unchanged.
		allCountDownLatch = new CountDownLatch(list.size());
		new GetTotalCacheSizeThread().start();
		try {
			allCountDownLatch.await();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The total is read from MainActivity.totalCacheSize, the same field the receiver resets
		// to zero after cleaning.
		return MainActivity.totalCacheSize;
	}
	
}
