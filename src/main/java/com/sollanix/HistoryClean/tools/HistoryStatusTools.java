/*
 * Clears three kinds of recorded history through the context given at construction: the search
 * suggestions stored under two fixed provider authorities, and the clipboard text. Each method
 * works alone and can be called in any order.
 */
package com.sollanix.HistoryClean.tools;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;
import android.text.ClipboardManager;

public class HistoryStatusTools{

	private Context historyContext;
	
	public HistoryStatusTools(Context context) {
		this.historyContext = context;
	}
	
	/**
	 * 删除gmail的记录
	 */
	public void cleanGmail(){
		// clearHistory removes the saved queries held by the provider named by this authority.
		SearchRecentSuggestions  recentSuggestions = new SearchRecentSuggestions(historyContext, "com.google.android.gmail.SuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
		recentSuggestions.clearHistory();
	}
	
	/**
	 * 删除Market的记录
	 */
	public void cleanMarket(){
		SearchRecentSuggestions  recentSuggestions = new SearchRecentSuggestions(historyContext, "com.android.vending.SuggestionsProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
		recentSuggestions.clearHistory();
	}
	
	/**
	 * 删除剪贴板中的记录
	 */
	public void cleanClipboard(){
		ClipboardManager recentClipboard = (ClipboardManager)historyContext.getSystemService(Context.CLIPBOARD_SERVICE);
		recentClipboard.setText("");
	}
	
}
