/*
 * Lists scenic spots read from external storage and, when a row is tapped, loads that scene's map
 * through the native library before opening MainActivity. init fills mylist from DataPreload,
 * binds it to the ListView through MyAdapter and routes clicks to taskExecute. taskExecute clears
 * the MyApp flag, asks the native side for the scene config, shows a progress dialog and starts
 * mHandler polling. mHandler checks the flag once a second, sharing the mRemain budget with
 * taskExecute, and either times out or opens the map. onPause clears list so that onResume
 * rebuilds everything through init.
 */
package com.dalnovio.virtualtour.scenic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.util.DataPreload;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MyScenicList extends Activity {
	private ArrayList<HashMap<String, String>> mylist;
	private ListView list;
	private Context context;
	private static final int MSG_WAIT_MAP = 1;
	private static final int MSG_HAS_MAP = 2;
	private static final int DIALOG_PROCESSING = 0;
	/**
	 * Milliseconds left to wait for map data. taskExecute sets it to 8000 and each failed poll
	 * subtracts 1000, so polls run at about 0, 1, …, 8 seconds, and the ninth failed check, at 0,
	 * times out.
	 */
	private int mRemain;
	private Drawable drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scenic_list_left);
		context = getApplicationContext();
		init();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROCESSING: {
			// The dialog is built on the parent activity, so this screen is expected to run
			// embedded inside another activity.
			ProgressDialog pdialog = new ProgressDialog(getParent());
			pdialog.setMessage("处理中，请稍侯..");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(false);
			dialog = pdialog;
			break;
		}

		}

		return dialog;

	}

	private void taskExecute(int id) {
		try {
			// id is the clicked row position. The row's "id" text is parsed as a long, and a parse
			// failure or bad index ends in the outer catch without any message.
			if (id >= 0 && mylist != null && mylist.size() > 0
					&& mylist.size() >= id) {

				HashMap<String, String> curMap = mylist.get(id);
				String ids = curMap.get("id");

				if (!TextUtils.isEmpty(ids)) {
					long sceId = Long.parseLong(ids);
					showDialog(DIALOG_PROCESSING);
					// Clears the flag before the native request so that a flag left set by an
					// earlier scene cannot end the wait at once.
					MyApp.setIsDatcreated(false);

					try {
						jni.DrAPIMgrGetSceneConfigInfo(sceId);
					} catch (UnsatisfiedLinkError e) {
						removeDialog(DIALOG_PROCESSING);
						Intent intent = new Intent(this, IndexActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						return;
					}

					mRemain = 8000;// 8秒
					// curMap rides in msg.obj through every re-posted poll, so MSG_HAS_MAP still
					// knows which row was chosen.
					mHandler.obtainMessage(MSG_WAIT_MAP, curMap).sendToTarget();

				} else {
					Toast.makeText(this, "景点ID不存在！", Toast.LENGTH_SHORT).show();
				}

			}

		} catch (Exception e) {
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_WAIT_MAP: {

				// poll once a second until the native side has created the map data
				if (MyApp.getIsDatcreated()) {
					mHandler.obtainMessage(MSG_HAS_MAP, msg.obj).sendToTarget();
				} else {
					// Stops polling once the budget reaches zero; otherwise it takes 1000 off and
					// re-posts the same row one second later.
					if(mRemain<=0){
						dismissDialog(DIALOG_PROCESSING);
						Toast.makeText(MyScenicList.this, "响应超时！", Toast.LENGTH_SHORT)
						.show();
					}else{
						mRemain-=1000;
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(MSG_WAIT_MAP, msg.obj), 1000);
					}
				}

				break;

			}
			case MSG_HAS_MAP: 
				dismissDialog(DIALOG_PROCESSING);

				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;

				// Switches the native current map to this scene before MainActivity starts.
				jni.DrResetCurrentMap(map.get("id"));
				
				Intent mapintent = new Intent(MyScenicList.this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", map.get("ItemTitle"));
				bundle.putLong("sceId", Long.parseLong(map.get("id")));
				bundle.putInt("initx", -1);
				bundle.putInt("inity", -1);
				mapintent.putExtras(bundle);
				startActivity(mapintent);

				break;

			}

		}
	};

	@Override
	protected void onResume() {
		// onPause nulls list, so init runs again after every pause. On first start onCreate has
		// already set list, so it is not built twice.
		if (list == null) {
			init();
		}

		super.onResume();
	}


	public void init() {
		drawable = getResources().getDrawable(R.drawable.listview_itembg_selector);
		list = (ListView) findViewById(R.id.ScenicListView);
		// Starts empty so that, without mounted storage, the size check below skips the adapter
		// and click listener.
		mylist = new ArrayList<HashMap<String, String>>();
		
		String sDStateString = android.os.Environment.getExternalStorageState();
		if(!TextUtils.isEmpty(sDStateString)){
			if(sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)){
				mylist = DataPreload.queryAll(context, 10);	
			}else{
				Toast.makeText(this, R.string.str_err_nosd, Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, R.string.str_err_nosd, Toast.LENGTH_LONG).show();
		}

		if (mylist != null && mylist.size() > 0) {
			MyAdapter adapter = new MyAdapter(this);
			if(adapter!=null){
				try{
					adapter.notifyDataSetChanged();
					list.setAdapter(adapter);
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			list.setSelector(drawable);
			// The listener's third argument is the row position, and it is used as the index into
			// mylist.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int id,
						long rowId) {
					taskExecute(id);
				}

			});
		}
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (mylist != null ? mylist.size() : 0);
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
			ViewHolder holder = null;
			// Inflated rows keep their ViewHolder in the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scenic_list_item, null);

				holder.ItemTitle = (TextView) convertView
						.findViewById(R.id.ItemTitle);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, String> item_map = new HashMap<String, String>();
			if (mylist != null && mylist.size() > position) {
				try {
					item_map = mylist.get(position);
					if (item_map != null) {
						String curSceName = item_map.get("ItemTitle");
						String mapHave = item_map.get("mapHave");

						// An empty title leaves a recycled row showing its previous text.
						if (!TextUtils.isEmpty(curSceName)) {
							holder.ItemTitle.setText(curSceName);
						}
						Log.d("dalnovio", "mapHave_2=" + mapHave);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

	}

	@Override
	protected void onPause() {
		// Drops the view and selector references; onResume sees list as null and calls init.
		list = null;
		drawable = null;
		super.onPause();
	}

	public final class ViewHolder {

		public TextView ItemTitle;

		public ImageView imageView1;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips this activity's default handling of Back and
		// Menu, leaving those keys unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
