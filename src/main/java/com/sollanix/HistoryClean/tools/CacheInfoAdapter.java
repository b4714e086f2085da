/*
 * Feeds a list of per-app cache entries to a list view, one row per entry showing an icon, a
 * shortened name and a formatted cache size. Rows are recycled through a ViewHolder kept in each
 * view's tag, and getTotalSize sums the same list that the rows display.
 */
package com.sollanix.HistoryClean.tools;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollanix.HistoryClean.R;
import com.sollanix.HistoryClean.bean.AppCacheBean;

import java.util.List;

public class CacheInfoAdapter extends BaseAdapter{

	private List<AppCacheBean> cacheinfolist;
	private LayoutInflater layoutinflater;
	private Context context;
	private static final int MAX_LENGTH = 12;
	
	public CacheInfoAdapter(Context context,List<AppCacheBean> list){
		this.context = context;
		this.cacheinfolist = list;
		layoutinflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return cacheinfolist.size();
	}

	public Object getItem(int position) {
		return cacheinfolist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position,View convertView,ViewGroup parent) {
		
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up once; a recycled row reuses the
		// holder stored in its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = layoutinflater.inflate(R.layout.cache_clean_items, null);
			holder.app_icon = (ImageView)convertView.findViewById(R.id.app_icon);
			holder.app_name = (TextView)convertView.findViewById(R.id.app_name);
			holder.app_cache_size = (TextView)convertView.findViewById(R.id.app_cache_size);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		AppCacheBean cacheinfo = cacheinfolist.get(position);
		holder.app_icon.setImageDrawable(cacheinfo.getIcon());
		
		String viewAppName = cacheinfo.getName();
		// Names longer than 12 characters are cut to 12 and end in "...", so a 15-character name
		// shows its first 12 characters plus "..."; a name of exactly 12 characters stays whole.
		if(viewAppName.length() > MAX_LENGTH){
			viewAppName = viewAppName.substring(0, MAX_LENGTH) + "...";
		}
		
		holder.app_name.setText(viewAppName);
		holder.app_cache_size.setText(context.getResources().getString(R.string.cache)+ Formatter.formatFileSize(context,cacheinfo.getCachesize()));
		
		return convertView;
	}
	
	public final class ViewHolder{
		ImageView app_icon;
		TextView app_name;
		TextView app_cache_size;
	}
	
	/**
	 * Adds every entry's cache size; an empty list gives 0.
	 */
	public long getTotalSize(){
		long totalCacheSize = 0;
		for(int i = 0; i < cacheinfolist.size(); i++){
			totalCacheSize += cacheinfolist.get(i).getCachesize();
		}
		return totalCacheSize;
	}
	
	/**
	 * Returns the adapter's own list rather than a copy, so edits to it change what the adapter
	 * shows and sums.
	 */
	public List<AppCacheBean> getList(){
		return cacheinfolist;
	}

}
