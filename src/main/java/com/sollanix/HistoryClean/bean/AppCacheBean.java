/*
 * Plain holder for one row of the cache list, filled through its setters and read through its
 * getters. Nothing is checked, so cachesize stays 0 and the other fields stay null until they are
 * set.
 */
package com.sollanix.HistoryClean.bean;

import android.graphics.drawable.Drawable;

/**
 * One app in the cache list: its icon, name, cache size in bytes and package name.
 */
public class AppCacheBean {
	private Drawable icon;
	private String name;
	private long cachesize;
	private String packagename;

	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getCachesize() {
		return cachesize;
	}
	public void setCachesize(long cachesize) {
		this.cachesize = cachesize;
	}
	public String getPackagename() {
		return packagename;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
}
