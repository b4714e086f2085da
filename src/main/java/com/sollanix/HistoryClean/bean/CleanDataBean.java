/*
 * Holds one row of the record list as display text, with no parsing or checks; both fields stay
 * null until set.
 */
package com.sollanix.HistoryClean.bean;

/**
 * One clean record as shown: the freed size and the date, both already formatted.
 */
public class CleanDataBean {
	private String cleansize;
	private String cleandate;

	public String getCleansize() {
		return cleansize;
	}
	public void setCleansize(String cleansize) {
		this.cleansize = cleansize;
	}
	public String getCleandate() {
		return cleandate;
	}
	public void setCleandate(String cleandate) {
		this.cleandate = cleandate;
	}
}
