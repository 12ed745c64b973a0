/*
 * Settings screen that sends each row tap to another screen, a share chooser, a version check or
 * logout, and stores a Wi-Fi upload switch. Network and database work runs on plain background
 * threads: the version lookup, the profile save and the upload-pool count. These threads write
 * results into fields or message objects and then post to mHandler, which turns each message into
 * a toast, an update dialog or a label change. The version check depends on getServerVerCode
 * filling newVerCode and newVerName before message 0 is sent. Each path that calls
 * showDialog(PROGRESSDIALOG) depends on the handler removing that dialog.
 */
package com.dalnovio.virtualtour.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.database.MicroTourDBManager;
import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.PhotoEntity;
import com.dalnovio.util.Config;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.HttpUtil;
import com.dalnovio.util.SharedPreferencesUtil;
import com.dalnovio.virtualtour.EditActivity_FeedBack;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.sns.personal.PwdChangeActivity;
import com.dalnovio.virtualtour.sns.personal.TouristModifyActivityNew_New;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MoreSetActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rLresetpsw, rLinvent, rLfeedback, rl_logout, rLcheckinRefresh,
			rLinformationmodify, shareSettingLayout,upload_layout;

	private TextView upload_textView;
	
	/**
	 * Result of the last getServerVerCode call. The worker thread writes it and the handler reads
	 * it when message 0 arrives.
	 */
	private boolean isgetServerVerCode;
	// 更新VersionCode
	private double newVerCode = 0;
	// 更新VersionName
	private String newVerName = "";
	// 本服VersionCode
	private int vercode;

	/**
	 * Shows the saved Wi-Fi upload flag by swapping its background between the on and off
	 * drawables.
	 */
	private Button wiffSetButton;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moreset);
		// Cached before init so the handler can compare the installed version code with
		// newVerCode.
		vercode = Config.getVerCode(this);
		init();
	}
	
	


	
	private static final int PROGRESSDIALOG = 0;
	private static final int UPDATE_UPLOAD_TEXTVIEW = 1;
	private static final int UPDATE_INFORMATION = 2;

	/**
	 * Only PROGRESSDIALOG produces a dialog; any other id returns null. The spinner cannot be
	 * cancelled, so it stays up until the handler calls removeDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog Pdialog = null;
		switch (id) {
		case PROGRESSDIALOG:
			Pdialog = new ProgressDialog(this);
			Pdialog.setMessage(getString(R.string.process_msg));
			Pdialog.setIndeterminate(true);
			Pdialog.setCancelable(false);
			dialog = Pdialog;
			break;
		}

		return dialog;
	}

	/**
	 * Flips the stored flag, which reads as false when absent, and shows the new value on the
	 * button. For example, stored false becomes true and the button gets the on drawable.
	 */
	public void changeUploadState(View view){
		boolean state = SharedPreferencesUtil.getBooleanSPValue(getApplicationContext(), 
				"com_dalnovio_virtualtour_preferences_wiff_stade_setting", "wiffStade", false);
		if(!state){
			SharedPreferencesUtil.saveBooleanSPValue(getApplicationContext(), 
					"com_dalnovio_virtualtour_preferences_wiff_stade_setting", "wiffStade", true);	
			wiffSetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_on_ad));
			
		}else{
			SharedPreferencesUtil.saveBooleanSPValue(getApplicationContext(), 
					"com_dalnovio_virtualtour_preferences_wiff_stade_setting", "wiffStade", false);
			wiffSetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off_ad));
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_layout:{
			Intent uploadIntent = new Intent();
			uploadIntent.setClass(MoreSetActivity.this, UploadPoolListActivity.class);
			startActivity(uploadIntent);
		}
		break;
		case R.id.rLresetpsw:
			Intent modifypwd_i = new Intent(this, PwdChangeActivity.class);
			startActivity(modifypwd_i);
			break;
		// 账号信息修改
		case R.id.rLinformationmodify:
			Intent intent_modify_infomation = new Intent();
			intent_modify_infomation.setClass(MoreSetActivity.this,
					TouristModifyActivityNew_New.class);
			startActivityForResult(intent_modify_infomation, 5);
			break;
		// 用户反馈界面
		case R.id.rLfeedback:
			Intent feedback_i = new Intent(this, EditActivity_FeedBack.class);
			startActivity(feedback_i);
			break;
		case R.id.sharesetting:{
			Intent shareIntent = new Intent();
			shareIntent.setClass(MoreSetActivity.this, WeiboShareSetting.class);
			startActivity(shareIntent);
		}
			break; 
		// 版本更新
		case R.id.rLcheckinRefresh: {
			// 检测网络是否连接上
			boolean isNetOk = DataPreload.NetWorkStatus(this);
			// When the network check fails, this branch starts no dialog and no thread.
			if (isNetOk) {
				showDialog(PROGRESSDIALOG);
				new Thread(new Runnable() {
					public void run() {
						// The outcome goes into a field rather than into the message, so the
						// handler reads isgetServerVerCode and newVerCode after this thread has
						// written them.
						isgetServerVerCode = getServerVerCode("http://img.tourapp.example/download/");
						mHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		}
		break;
		// 好友邀请
		case R.id.rLinvent: {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "好友邀请");
			intent.putExtra(Intent.EXTRA_TEXT,
					"嗨，我发现微游真心的不错，来试试吧！http://www.tourapp.example/appdownload.htm");
			startActivityForResult(Intent.createChooser(intent, "推荐给好友"),
					100);
			break;
		}
		// 退出
		case R.id.rl_logout: {
			// Clears the in-memory user, the loading marker and the username, and cancels the
			// notification kept under the message_list id. It then returns RESULT_OK so the caller
			// can react to the logout.
			MyApp.setTourist(null);
			DataPreload.setNormalObjectToTour("", "isloading");
			MyApp.setUsername("");
			NotificationManager notification = (NotificationManager) this
					.getSystemService(this.NOTIFICATION_SERVICE);
	        notification.cancel(R.layout.message_list);
			this.setResult(RESULT_OK);
			finish();
			break;
		}

		default:
			break;
		}
	}

	/**
	 * 资料修改页以结果码5返回修改后的资料，保存到服务器
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A save starts only for result code 5 with at least one change flag set. For example,
		// isChange false and isSelectHeadPic true still saves.
		if (resultCode == 5 && (data.getBooleanExtra("isChange", false) || data.getBooleanExtra("isSelectHeadPic", false))) {
			showDialog(PROGRESSDIALOG);
			new Thread(new Runnable() {
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>();
					// MyApp.getTourist() must be non-null here, because its id is read without a
					// check.
					map.put("uid", MyApp.getTourist().getId());
					map.put("memName", data.getStringExtra("curLookUsername"));
					map.put("pwd", data.getStringExtra("password"));
					map.put("memMobile", data.getStringExtra("tel"));
					map.put("memSex", data.getIntExtra("memSex", 0));
					map.put("memBirthday", data.getStringExtra("birthday"));
					map.put("cityName", data.getStringExtra("city"));
					map.put("signature", data.getStringExtra("signature"));
					// A new head picture is uploaded first so its large-photo address can be sent
					// as memPic. If the upload returns null, memPic is left out and the other
					// fields are still saved.
					if (data.getBooleanExtra("isSelectHeadPic", false)) {
						PhotoEntity photoEntity = DataPreload.uploadFile(data.getStringExtra("path"), "http://img.tourapp.example/upload_head_pic.htm");
						if (photoEntity != null) {
							map.put("memPic", photoEntity.getPhotoBig());
						}
					}
					// The stored tourist is replaced only when one comes back. The handler gets
					// the returned value, possibly null, and uses it to choose the success or
					// failure toast.
					Tourist tourist = DataPreload.register("JHKIHJKN", "MSUUserUpdate", map).getTourist();
					if (tourist != null) {
						MyApp.setTourist(tourist);
					}
					mHandler.obtainMessage(UPDATE_INFORMATION, tourist).sendToTarget();
				}
			}).start();
		}
	}

	/**
	 * Removes the progress dialog for every message, including the upload count, before it
	 * branches on msg.what.
	 */
	private class MyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			removeDialog(PROGRESSDIALOG);
			switch (msg.what) {

			// Update Check
			case 0:
				if (isgetServerVerCode) {
					// Example: server code 12 against local 11 opens the update dialog, while 11
					// against 11 shows the no-update toast.
					if (newVerCode > vercode) {
						doNewVersionUpdate();
					} else {
						Toast.makeText(getBaseContext(),
								getText(R.string.refresh_no), Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(getBaseContext(),
							getText(R.string.network_error),
							Toast.LENGTH_SHORT).show();

				}
				break;
			case UPDATE_INFORMATION:
				Toast.makeText(getBaseContext(), getText(msg.obj != null ? R.string.reresh_success_msg : R.string.reresh_fault_msg),
						Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_UPLOAD_TEXTVIEW:{
				// The count arrives boxed as a Long from init's worker; any other object type is
				// ignored.
				if(msg.obj instanceof Long){
					long num = (Long)msg.obj;
					upload_textView.setText(""+num);
				}
			}
					
				break;
			default:
				break;
			}
		}
	}

	private void init() {
		

		rLresetpsw = (RelativeLayout) findViewById(R.id.rLresetpsw);
		rLresetpsw.setOnClickListener(this);
		rLinformationmodify = (RelativeLayout) findViewById(R.id.rLinformationmodify);
		rLinformationmodify.setOnClickListener(this);
		rLfeedback = (RelativeLayout) findViewById(R.id.rLfeedback);
		rLfeedback.setOnClickListener(this);
		rLinvent = (RelativeLayout) findViewById(R.id.rLinvent);
		rLinvent.setOnClickListener(this);
		rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);
		rl_logout.setOnClickListener(this);
		rLcheckinRefresh = (RelativeLayout) findViewById(R.id.rLcheckinRefresh);
		rLcheckinRefresh.setOnClickListener(this);
		
		
		upload_layout = (RelativeLayout) findViewById(R.id.upload_layout);
		upload_layout.setOnClickListener(this);
		upload_textView =  (TextView) findViewById(R.id.upload_textView);
		
		shareSettingLayout = (RelativeLayout) findViewById(R.id.sharesetting);
		shareSettingLayout.setOnClickListener(this);
		
		wiffSetButton = (Button) findViewById(R.id.button_wiffset);
		boolean state = SharedPreferencesUtil.getBooleanSPValue(getApplicationContext(), 
				"com_dalnovio_virtualtour_preferences_wiff_stade_setting", "wiffStade", false);
		// Only the on drawable is applied here; when the flag is false the button keeps the
		// background set by the layout.
		if(state){
			wiffSetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_on_ad));
		}
		
		// Counts the upload pool away from the UI thread; the handler then writes the number into
		// upload_textView.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long number = MicroTourDBManager.getUploadPoolTotalNumber(getApplication());
				mHandler.obtainMessage(UPDATE_UPLOAD_TEXTVIEW, number).sendToTarget();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		rLresetpsw = null;
		rLfeedback = null;
		rLcheckinRefresh = null;
		rLinvent = null;
		rl_logout = null;
		rLinformationmodify = null;
		super.onDestroy();
	}

	/**
	 * 更新对话框
	 */
	private void doNewVersionUpdate() {
		// Reads the installed name and code again instead of using vercode, then builds the prompt
		// text. A null newVerName is left out.
		int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(", 发现新版本:");
		if (newVerName != null) {
			sb.append(newVerName);
		}
		sb.append(", 是否更新?");
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Connectivity is checked again when the button is tapped. If the
								// network is down, the tap only closes the dialog.
								boolean isNetOk = DataPreload.NetWorkStatusSimple(MoreSetActivity.this);
								if (isNetOk) {
									// 点击"更新"后的操作
									Uri uri = Uri.parse(MyApp.getDns_UPDATE_SERVER()+"dalnovio.apk");
									Intent web = new Intent(Intent.ACTION_VIEW,
											uri);
									startActivity(web);
								}
							}
						})
				.setNegativeButton("暂不更新",// 设置取消按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}

						}).create();// 创建
		// 显示对话框
		dialog.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 获取服务器端的版本信息
	 * @return 返回true 成功，否则失败
	 */
	private boolean getServerVerCode(String vwcURL) {
		// Fetches ver.json under the given base address, parses it as a JSON array and reads
		// verCode and verName from its first object. If verCode does not parse, newVerCode becomes
		// -1 and the method returns false; any other exception also returns false. An empty array
		// or a failed network check leaves the fields unchanged and returns true.
		boolean flag = false;
		String json;
		try {
			// 检测网络是否连接上
			boolean isNetOk = DataPreload.NetWorkStatus(this);
			if (isNetOk) {
				// 根据服务器获取版本信息
				json = HttpUtil.getContent(vwcURL + "ver.json");
				JSONArray array = new JSONArray(json);
				if (array.length() > 0) {
					JSONObject obj = array.getJSONObject(0);
					try {
						// verCode is read as a string and parsed as an int, so 12 parses but 12.0
						// fails and takes the -1 path.
						newVerCode = Integer.parseInt(obj.getString("verCode"));
						newVerName = obj.getString("verName");
					} catch (Exception e) {
						newVerCode = -1;
						newVerName = "";
						return flag;
					}
				}
			}
			flag = true;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	//更新失败和更新成功的处理Handler
	private Handler mHandler = new MyHandle();
}
