/*
 * Shows the cleanup history entries as numbered rows, each with the cleaned size and its date. Row
 * views are reused through a ViewHolder stored in the tag. The UI language is read once in the
 * constructor and decides whether a space separates the label from the size.
 */
package com.sollanix.HistoryClean.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollanix.HistoryClean.R;
import com.sollanix.HistoryClean.bean.CleanDataBean;

import java.util.List;

public class CleanDataAdapter extends BaseAdapter{

	private String language;
	private List<CleanDataBean> cleandatalist;
	private Context context;
	private LayoutInflater layoutinflater;
	
	public CleanDataAdapter(Context context,List<CleanDataBean> list){
		// Read only here, so a locale change made after construction does not affect this
		// adapter's rows.
		language = context.getResources().getConfiguration().locale.getLanguage();
		cleandatalist = list;
		this.context = context;
		layoutinflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return cleandatalist.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = layoutinflater.inflate(R.layout.clean_data_items, null);
			viewHolder.tv_cleansize = (TextView)convertView.findViewById(R.id.tv_cleansize);
			viewHolder.tv_cleandata = (TextView)convertView.findViewById(R.id.tv_cleandata);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		CleanDataBean cleandata = cleandatalist.get(position);
		// position+1 is added as numbers before the text is joined, so row 0 reads "1:" followed
		// by the label; English adds a space before the size.
		if(language.equals("en")){
			viewHolder.tv_cleansize.setText(position+1+":"+context.getResources().getString(R.string.totalclean)+" "+cleandata.getCleansize());
		}else{
			viewHolder.tv_cleansize.setText(position+1+":"+context.getResources().getString(R.string.totalclean)+cleandata.getCleansize());
		}
		viewHolder.tv_cleandata.setText(cleandata.getCleandate());
		
		return convertView;
	}
	
	public final class ViewHolder{
		TextView tv_cleansize;
		TextView tv_cleandata;
	}
	

}
