/*
 * Shows a two-tab scenic-area screen whose first tab hosts MyScenicList at once, while the second
 * tab, AllScenicList, is added only after a background task finishes. onCreate adds the first tab,
 * starts QueryScenicPageTask (whose constructor shows a progress dialog) and wires a radio group
 * that switches tabs by tag. The task copies the isCityVersionUpgrade flag from the launching
 * intent into a field. onPostExecute then posts SCELIST_QUERY_FINISHED to mHandler, which removes
 * the dialog and adds the list tab with that flag forwarded. The flag is written in the background
 * and read in the handler, and this order is what makes the forwarded value current.
 */
package com.dalnovio.virtualtour.scenic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.dalnovio.util.MyLog;
import com.dalnovio.util.net.NetworkUtil;
import com.dalnovio.virtualtour.R;

/**
 * 景区
 */
public class ScenicActivity extends TabActivity {

	/**
	 * 页签显示的文本内容
	 */
	public static final String TAB_ALL = "景区列表";
	public static final String TAB_MYS = "我的景区";

	public TabHost mth;
	private TabHost.TabSpec ts1;
	private TabHost.TabSpec ts2;
	/**
	 * Filled by QueryScenicPageTask.doInBackground from the launching intent and forwarded to
	 * AllScenicList; it stays false when the intent carries no extras.
	 */
	private boolean isCityVersionUpgrade;

	/**
	 * Created on the main thread, so its messages run there; only SCELIST_QUERY_FINISHED is acted
	 * on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCELIST_QUERY_FINISHED:
				try {
					// The catch keeps a dialog that is already gone from stopping the list tab
					// being added.
					removeDialog(DIALOG_PROCESS_CHECKINQUERY);
				} catch (IllegalArgumentException e) {
				}
				Intent intentAllScenicList = new Intent(mActivity, AllScenicList.class);
				Bundle mbundle2 = new Bundle();
				try {
					mbundle2.putBoolean("isCityVersionUpgrade", isCityVersionUpgrade);
					MyLog.i("ScenicActivity set isCityVersionUpgrade:  "+isCityVersionUpgrade);
					intentAllScenicList.putExtras(mbundle2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list tab is added only here, so it follows the tab added in onCreate and
				// exists only once the task has reported.
				ts2.setContent(intentAllScenicList);
				mth.addTab(ts2);
				break;
			default:
				break;
			}
		}
	};

	public RadioGroup radioGroup;
	private RadioButton radio_button0;
	private RadioButton radio_button1;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Assigned first, because onCreateDialog (reached from the task's constructor) and
		// onPostExecute both use mActivity.
		mActivity = this;
		setContentView(R.layout.home_scenic_index);
		mth = getTabHost();
		ts1 = mth.newTabSpec("我的景区").setIndicator("我的景区");
		ts2 = mth.newTabSpec("景区列表").setIndicator("景区列表");
		ts1.setContent(new Intent(this, MyScenicList.class));
		mth.addTab(ts1);
		// The constructor already calls showDialog, so the progress dialog is up before execute
		// starts the background work.
		QueryScenicPageTask uts = new QueryScenicPageTask(mActivity);
		uts.execute("");

		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		// Tabs are chosen by the literal tag strings passed to newTabSpec above; the checked
		// button is drawn white and the other black.
		radioGroup.setOnCheckedChangeListener(new
		RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_button0:
					mth.setCurrentTabByTag("我的景区");
					radio_button0.setTextColor(Color.WHITE);
					radio_button1.setTextColor(Color.BLACK);

					break;
				case R.id.radio_button1:
					mth.setCurrentTabByTag("景区列表");
					radio_button1.setTextColor(Color.WHITE);
					radio_button0.setTextColor(Color.BLACK);

					break;

				default:
					break;
				}
			}
		});
		// Sets the starting colours by hand, because the listener only recolours when the checked
		// button changes.
		radio_button0.setTextColor(Color.WHITE);
		radio_button1.setTextColor(Color.BLACK);
	}

	private ProgressDialog pdialog;
	private static final int DIALOG_PROCESS = 0;
	private Activity mActivity;

	/********** 服务器是否发生异常,程序提示 **********/
	private boolean isServerProblem = true;
	private static final int SERVER_NO_STARTED = 1;
	private static final int SCELIST_QUERY_FINISHED = 3;

	private static final int DIALOG_PROCESS_CHECKINQUERY = 2;

	private ProgressDialog pdialog_init;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

		case DIALOG_PROCESS:
			pdialog = new ProgressDialog(mActivity);
			pdialog.setMessage("查询中，请稍后..");
			pdialog.setTitle("查询");
			// 是否形成环形
			pdialog.setIndeterminate(false);
			// 点击退后键后,是否退掉对话框
			pdialog.setCancelable(true);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog.setButton(ProgressDialog.BUTTON_POSITIVE, "取消", new
			DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					pdialog.cancel();
				}
			});
			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
				}
			});
			pdialog.show();
			dialog = pdialog;
			break;

		case SERVER_NO_STARTED:
			AlertDialog.Builder builder = new AlertDialog.Builder(ScenicActivity.this);
			builder.setMessage("远程服务器正在维护中，请稍后再试试！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
			dialog = builder.create();
			dialog.show();
			break;

		// Unlike the other cases, this dialog is returned without show(), so the framework
		// displays it through showDialog; the handler later drops it with removeDialog.
		case DIALOG_PROCESS_CHECKINQUERY:
			pdialog_init = new ProgressDialog(mActivity);
			pdialog_init.setMessage("查询中，请稍后..");
			pdialog_init.setTitle("查询");
			// 是否形成环形
			pdialog_init.setIndeterminate(false);
			// 点击退后键后,是否退掉对话框
			pdialog_init.setCancelable(true);
			pdialog_init.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_init.setButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog = pdialog_init;
			break;

		default:
			dialog = null;
		}

		return dialog;
	}

	/**
	 * 无网络服务时，提示，开启无网配置
	 */
	private boolean NetWorkStatus() {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		// With no active network the status stays false; otherwise it takes the network's
		// isAvailable value.
		if (cwjManager.getActiveNetworkInfo() != null) {
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		}

		// Offers the wireless settings screen (request code 0) or a dismiss button; the method
		// still returns false whichever is pressed.
		if (netSataus == false) {
			AlertDialog.Builder b = new
			AlertDialog.Builder(ScenicActivity.this)
					.setTitle(R.string.dialogtitle_netservice_no)
					.setMessage(R.string.search_netservice_no);
			b.setPositiveButton(R.string.str_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int
					whichButton) {
							Intent mIntent = NetworkUtil
									.getWirelessSettingsIntent();
							startActivityForResult(mIntent, 0);
						}
					}).setNeutralButton(R.string.str_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int
					whichButton) {
						dialog.cancel();
					}
				}).show();
		}
		return netSataus;
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Back and menu return false without reaching the superclass, so this activity's default back
	 * handling is not run from here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*** 监听景区页面是否加载结束 ***/
	class QueryScenicPageTask extends AsyncTask<String, Integer, String> {

		public QueryScenicPageTask(Context context) {
			showDialog(DIALOG_PROCESS_CHECKINQUERY);
		}

		@Override
		protected String doInBackground(String... parms) {
			String result = "";

			// 接受Intent传递过来的数据
			Bundle bundel = getIntent().getExtras();
			try {
				// If the intent has no extras, bundel is null and this call throws. The catch then
				// leaves the flag false and result empty, and onPostExecute reports that with a
				// toast.
				isCityVersionUpgrade = bundel.getBoolean("isCityVersionUpgrade");
				MyLog.i("ScenicActivity get isCityVersionUpgrade:  " + isCityVersionUpgrade);
				result = "1";
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			String msg = result;
			// A result of "1" means the flag was read, and nothing more is needed before the list
			// tab is loaded.
			if (msg != null && !TextUtils.isEmpty(msg)
					&& result.equals("1")) {
				// 查询成功
			} else {
				// An empty result shows the query-failed toast.
				if (TextUtils.isEmpty(msg)) {
					Toast.makeText(mActivity,
							getText(R.string.str_query_no), Toast.LENGTH_LONG)
							.show();
				} else {
					// For any other non-empty result, SERVER_NO_STARTED is shown only when a
					// network is available and the text equals the network-error string.
					// NetWorkStatus itself prompts for settings when there is no network.
					if (NetWorkStatus()) {
						if (msg.equals("网络异常！")) {
							isServerProblem = false;
						} else {
							isServerProblem = true;
						}
						if (isServerProblem == false) {
							showDialog(SERVER_NO_STARTED);
						}
					}
				}
			}
			/*** 无论查询成功或者失败都要装载景区详情列表 **/
			mHandler.sendEmptyMessage(SCELIST_QUERY_FINISHED);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
			// pdialog belongs to DIALOG_PROCESS and is assigned only when that dialog has been
			// created.
			pdialog.setProgress(values[0]);
		}
	}
}
