/*
 * Shows the recorded tracks of one scenic area as a list and loads the points of the track the
 * user taps. In onCreate it hands its id and time lists and itself as listener to jnisetprogress,
 * then asks jni for the area's track list. jnisetprogress calls back through notifyRefreshData to
 * redraw the rows, and through notifyLocusPointDataFinish to close the screen with result 10.
 * onDestroy removes all three registrations.
 */
package com.dalnovio.virtualtour.tourvirtual;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.BaseActivity;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.scenic.jnisetprogress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordLocuActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, jnisetprogress.LocuDataFinishNotifyListener {
	private ListView listView;
	private RecordLocuListViewAdapter adapter;
	private long sceID;// 景区的ID
	private ArrayList<Integer> locuIdArrayList = new ArrayList<Integer>();
	private ArrayList<String> locuTimeArrayList = new ArrayList<String>();
	private String today;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration comes before the track list request at the end of onCreate, so the lists
		// and the listener are already set when results come back.
		jnisetprogress.setLocuIdArrayList(locuIdArrayList);
		jnisetprogress.setLocuTimeArrayList(locuTimeArrayList);
		jnisetprogress.setListener(RecordLocuActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_locus);

		// Only the month and day are kept, because getView compares them with the first
		// space-separated token of each time string.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
		today = simpleDateFormat.format(new Date());

		listView = (ListView) findViewById(R.id.locus_listview);
		adapter = new RecordLocuListViewAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(RecordLocuActivity.this);
		// A missing extra gives 0, and the cast to int drops any high bits before the native call.
		sceID = getIntent().getLongExtra("sceID", 0);
		// 拉取景区的历史轨迹列表
		 jni.DrAPIMgrGetSceneTrackList((int) sceID);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting these to null keeps jnisetprogress from holding on to this finished activity.
		jnisetprogress.setLocuIdArrayList(null);
		jnisetprogress.setLocuTimeArrayList(null);
		jnisetprogress.setListener(null);
	}

	private class RecordLocuListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the id list; the time list may be shorter, and getView handles
			// that.
			return locuIdArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView = LayoutInflater.from(RecordLocuActivity.this)
						.inflate(R.layout.lacus_list_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			// Labels are 1-based, so position 0 shows "录制路线1".
			textView.setText("录制路线"+(position+1));
			TextView textView1 = (TextView) convertView.findViewById(R.id.text1);
			// The time text is shown only once a time exists for this row; otherwise it is hidden
			// but still takes up space.
			if (locuTimeArrayList.size() > position) {
				String locuTime = locuTimeArrayList.get(position);
				String[] times = locuTime.split(" ");
				textView1.setText(locuTime);
				if (today.equals(times[0])) {
					// For example, if today is "03-15", a time of "03-15 10:20" turns the label
					// cyan.
					textView.setTextColor(0xFF18D6D6);
				} else {
					textView.setTextColor(0xFF000000);
				}
				textView1.setVisibility(View.VISIBLE);
			}else {
				// Recycled rows may still carry the cyan color, so it is reset here.
				textView.setTextColor(0xFF000000);
				textView1.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

	}

	@Override
	public void notifyRefreshData() {
		 adapter.notifyDataSetChanged();
	}

	@Override
	public void notifyLocusPointDataFinish() {
		// 设置标示

		// 退回到之前的页面

		MainActivity.isDrawlocusPosition = true;
		// Result code 10 sets this path apart from gotoMapActivityForRecord, which returns 11.
		RecordLocuActivity.this.setResult(10);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Points from an earlier selection are dropped before new ones are requested.
		if (MainActivity.locusPositionlist == null) {
			MainActivity.locusPositionlist = new ArrayList<>();
		} else {
			MainActivity.locusPositionlist.clear();
		}

		// The flag stays false until notifyLocusPointDataFinish sets it after the points arrive.
		MainActivity.isDrawlocusPosition = false;
		int tarceId = locuIdArrayList.get(position);
		// 拉取轨迹点
		 jni.DrAPIMgrGetTrackPointList(tarceId);
	}
	/**
	 * 返回到地图界面
	 * 
	 * @param view
	 */
	public void gotoMapActivityForRecord(View view) {
		RecordLocuActivity.this.setResult(11);
		finish();
	}
}
