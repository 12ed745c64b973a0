/*
 * Lists pending upload records from the local upload pool and lets a long press delete one.
 * Loading and deleting both run in AsyncTasks that query MicroTourDBManager in the background.
 * They replace arrayList only in onPostExecute, on the UI thread, and then notify the adapter. A
 * receiver registered in onCreate and unregistered in onDestroy reloads the list whenever the
 * upload action is broadcast while the screen is alive.
 */
package com.dalnovio.virtualtour.personal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.database.MicroTourDBManager;
import com.dalnovio.util.MyLog;
import com.dalnovio.virtualtour.BaseActivity;
import com.dalnovio.virtualtour.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UploadPoolListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener{

	private ListView listView;

	/**
	 * Each row map holds _ID, pic, insertTime and Content. The field is null until the first load,
	 * and the adapter treats null as an empty list.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;

	private UploadPoolListViewAdapter mAdapter;

	private UIUpdateReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mReceiver = new UIUpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalnovio.action.upload");
		registerReceiver(mReceiver, filter);
		setContentView(R.layout.uploadpool_list_activity);
		listView = (ListView) findViewById(R.id.upload_listview);
		mAdapter = new UploadPoolListViewAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemLongClickListener(this);
	new GetUploadPoolTask().execute("");
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Dialog item 0 deletes the pressed row and item 1 closes the dialog. Returning false
		// leaves the long press unconsumed.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("上传任务管理");
		alertDialog.setItems(R.array.uploadPoolList_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					new DeleteUploadPoolTask().execute(position);
				} else if (which == 1) {
					dialog.dismiss();
				}
			}
		});
		alertDialog.show();
		return false;
	}

	class DeleteUploadPoolTask extends AsyncTask<Integer, Integer, String> {

			private ArrayList<HashMap<String, Object>> loaded;

			@Override
			protected String doInBackground(Integer... params) {
				int pos  = params[0];
				// The size check covers a list that has shrunk since the long press; the list is
				// reloaded either way.
				if(arrayList != null && arrayList.size() > pos){
					HashMap<String, Object> map = arrayList.get(pos);
					if (map != null) {
						Long id = (Long) map.get("_ID");
						String picPath = (String) map.get("pic");
						// The picture file is removed before its database row; an empty path skips
						// the file step.
						if(!TextUtils.isEmpty(picPath)){
							File file = new File(picPath);
							if(file.exists())
								file.delete();
						}
						MicroTourDBManager.deleteMicroTourParamInToUploadPoolById(getApplication(), id);
					}
				}
				// The whole pool is reloaded rather than dropping one entry, so row positions
				// match the database again.
				loaded = MicroTourDBManager.getMicroTourParamInToUploadPool(getApplication());
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// The list is replaced only on the UI thread, where the adapter reads it.
				arrayList = loaded;
				mAdapter.notifyDataSetChanged();
			}
		}
	
	class GetUploadPoolTask extends AsyncTask<String, Integer, String> {

		private ArrayList<HashMap<String, Object>> loaded;

		@Override
		protected String doInBackground(String... params) {
			loaded = MicroTourDBManager.getMicroTourParamInToUploadPool(getApplication());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			arrayList = loaded;
			mAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * 广播接收者
     *  
     */
    public class UIUpdateReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if(intent.getAction().equals("com.dalnovio.action.upload")){  
                MyLog.d("KOP","UIUpdateReceiver onReceive()");    
                    
        	new GetUploadPoolTask().execute("");

            }  
        }  
    }  
    
    private class UploadPoolListViewAdapter extends BaseAdapter {

    	/**
    	 * Formats timestamps as month-day hour:minute, with no year.
    	 */
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM-dd HH:mm");
		public int getCount() {
			return arrayList == null ? 0 : arrayList.size();
		}

		/**
		 * Returns null, and getItemId returns 0, so rows are identified only by their position in
		 * arrayList.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when one is given. For each row it decodes the picture file at full
		 * size if a path exists, or shows the default spot image. An empty Content is replaced by
		 * a grey placeholder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(UploadPoolListActivity.this).inflate(
						R.layout.upload_list_item, null);
			}

			HashMap<String, Object> map = arrayList.get(position);
			String picPath = (String) map.get("pic");
			// Unboxed directly, so each row must carry a non-null Long insertTime.
			long insertTime = (Long) map.get("insertTime");
			String Content  = (String) map.get("Content");
			String dateString = "";
			try {
				dateString = simpleDateFormat.format(new Date(insertTime));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_avatar);
			TextView textViewContent = (TextView) convertView.findViewById(R.id.text);
			TextView textViewInsertTime = (TextView) convertView.findViewById(R.id.text1);
			if (!TextUtils.isEmpty(picPath)) {
				Bitmap bitmap = BitmapFactory.decodeFile(picPath);
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.scene_default_photo_spot);
			}
			if(TextUtils.isEmpty(Content)){
				Content = "无文字记录";
				textViewContent.setText(Content);
				textViewContent.setTextColor(0xffc0c0c0);
			}else{
				textViewContent.setText(Content);
				textViewContent.setTextColor(0xFF000000);
			}
			textViewInsertTime.setText(dateString);

			return convertView;
		}

	}
}
