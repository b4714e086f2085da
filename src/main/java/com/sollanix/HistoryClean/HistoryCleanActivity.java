/*
 * Offers three history types in a multi-choice list and clears the checked ones through
 * HistoryStatusTools. The clean button is enabled only while at least one row is checked, which is
 * rechecked after each row tap. Select-all checks every row and enables the button.
 */
package com.sollanix.HistoryClean;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sollanix.HistoryClean.tools.HistoryStatusTools;
import com.menue.adlibs.admob.AdMob;

public class HistoryCleanActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button btn_allchoice,btn_clean;
	private ListView lv_historyclean;
	private SparseBooleanArray itemsChecked;
	private AdMob adMob;
	/**
	 * The field initializer runs at construction, before onCreate, and passes the activity as
	 * context.
	 */
	private HistoryStatusTools historystatus = new HistoryStatusTools(HistoryCleanActivity.this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_clean);
		lv_historyclean = (ListView)findViewById(R.id.history_list);
		lv_historyclean.setOnItemClickListener(this);
		final String[] items = new String[]{getResources().getString(R.string.gmailhistory), getResources()
									.getString(R.string.markethistory),getResources().getString(R.string.clipboardhistory)};
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice,items);
		lv_historyclean.setAdapter(adapter);
		lv_historyclean.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//默认是不选择
		btn_allchoice = (Button)findViewById(R.id.btn_allchoice);
		btn_clean = (Button)findViewById(R.id.btn_clean);
		btn_allchoice.setOnClickListener(this);
		btn_clean.setEnabled(false);
		btn_clean.setOnClickListener(this);
		// Fetched after setChoiceMode, since with no choice mode it is null. The array is the
		// list's live check state, so later reads see current checks.
		itemsChecked = lv_historyclean.getCheckedItemPositions();
		//广告
		adMob = new AdMob(this);
		adMob.set(AdcApplication.adMobKey);
		adMob.buildAd();
		adMob.start((LinearLayout)findViewById(R.id.openxad));
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_allchoice)
		{
			// Counts the adapter's items, whether or not their rows are laid out.
			int n = lv_historyclean.getCount();
			for(int i=0;i<n;i++){
				lv_historyclean.setItemChecked(i, true);
				btn_clean.setEnabled(true);
			}
		}
		if(v.getId() == R.id.btn_clean)
		{
			// Positions 0, 1 and 2 follow the order of items in onCreate; positions never checked
			// read false.
			if(itemsChecked.get(0)){
				historystatus.cleanGmail();
			}
			if(itemsChecked.get(1)){
				historystatus.cleanMarket();
			}
			if(itemsChecked.get(2)){
				historystatus.cleanClipboard();
			}
			Toast.makeText(HistoryCleanActivity.this, getResources().
									getString(R.string.cleancomplete), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		boolean flag=false;
		// 3 is the item count, and any checked position enables the button.
		for(int i=0;i<3;i++){
			if(itemsChecked.get(i) == true)
			{
				flag=true;
			}
		}
		if(flag)
			btn_clean.setEnabled(true);
		else
			btn_clean.setEnabled(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adMob.resume();
	}
	@Override
    public void onPause() {
        super.onPause();
        adMob.pause();
    }
	
	@Override
	protected void onDestroy() {
		adMob.destroy();
		super.onDestroy();
	}
}
