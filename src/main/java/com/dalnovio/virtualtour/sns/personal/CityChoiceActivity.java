/*
 * Loads the city list from the server on a background task and shows the city names. Tapping a
 * name returns it to the caller with result code 5. cityname and homeTownName both carry the
 * chosen city's name, and proName is always an empty string. Without a network nothing loads and
 * the list stays empty.
 */
package com.dalnovio.virtualtour.sns.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.MyCity;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市: 列出服务器上的城市，选中后以结果码 5 返回 proName、cityname、homeTownName。
 */
public class CityChoiceActivity extends Activity {

	private ListView mListView;
	private List<MyCity> myCityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.citychoice);
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes myCityList directly, because the names list behind the adapter
				// was built from it in the same order.
				String cityName = myCityList.get(position).getCityName();
				Intent intent = new Intent();
				// 城市列表不带省份
				intent.putExtra("proName", "");
				intent.putExtra("cityname", cityName);
				intent.putExtra("homeTownName", cityName);
				// The caller must check for result code 5, not RESULT_OK.
				setResult(5, intent);
				finish();
			}
		});
		if (DataPreload.NetWorkStatus(this)) {
			new QueryCityTask().execute();
		}
	}

	class QueryCityTask extends AsyncTask<Void, Void, List<MyCity>> {

		@Override
		protected List<MyCity> doInBackground(Void... params) {
			return DataPreload.getMyCity();
		}

		@Override
		protected void onPostExecute(List<MyCity> result) {
			// On failure no adapter is set, so the list stays empty and the user can only go back.
			if (result == null) {
				Toast.makeText(CityChoiceActivity.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Stored before the adapter is installed, so any tap finds the city at the same
			// position.
			myCityList = result;
			List<String> names = new ArrayList<String>();
			for (MyCity city : result) {
				names.add(city.getCityName());
			}
			mListView.setAdapter(new ArrayAdapter<String>(CityChoiceActivity.this,
					R.layout.list_item_citylist_search, names));
		}
	}
}
