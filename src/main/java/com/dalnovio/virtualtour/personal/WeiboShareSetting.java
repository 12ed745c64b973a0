/*
 * Shows two on/off switches for the current tourist's Sina and QQ Weibo share bindings and toggles
 * them. The tourist's comma-joined thirdbind string is read once to set the switch images and the
 * sina_bind and qq_bind flags. A tap on an unbound switch opens WeIboDemo for a result, and a tap
 * on a bound switch runs an unbind request on a worker thread. Both result paths learn which
 * account was tapped from ConfigUtil's current weibo, so gotoOauthActivity must set it before
 * either starts; both paths then update the flag, the image and thirdbind together.
 */
package com.dalnovio.virtualtour.personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dalnovio.datastruct.ConfigUtil;
import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.result.Result;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MyLog;
import com.dalnovio.virtualtour.BaseActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.WeIboDemo;

public class WeiboShareSetting extends BaseActivity {
	/**
	 * These flags mirror whether thirdbind names each account, and they decide whether the next
	 * tap binds or unbinds.
	 */
	private boolean sina_bind = false;
	private boolean qq_bind = false;
	private Tourist curTourist;
	private Button sinaButton;
	private Button qqButton;
	/**
	 * The same code is passed to startActivityForResult and checked again in onActivityResult.
	 */
	public static final int requestCode = 10;
	/**
	 * This modal spinner is shown while an unbind request runs and cannot be cancelled, so only
	 * onPostExecute or onDestroy dismisses it.
	 */
	private ProgressDialog processDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processDialog = new ProgressDialog(this);
		processDialog.setMessage(this.getString(R.string.process_msg));
		processDialog.setIndeterminate(true);
		processDialog.setCancelable(false);

		setContentView(R.layout.weibo_share_setting_activity);

		sinaButton = (Button) this.findViewById(R.id.button_sina);
		qqButton = (Button) this.findViewById(R.id.button_qq);

		// With no tourist, the switches keep their layout images and both flags stay false.
		curTourist = MyApp.getTourist();
		if (curTourist != null) {
			String thirdbind = curTourist.getThirdbind();
			String sina_str = "sina";
			String qq_str = "qq_weibo";
			// Matching is a case-insensitive substring test, so "Sina,qq_weibo" turns both
			// switches on; a null or empty string turns both off.
			if (!TextUtils.isEmpty(thirdbind)) {
				if (!thirdbind.toLowerCase().contains(sina_str.toLowerCase())) {
					sinaButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.switch_off_ad));
					sina_bind = false;
				} else {
					sinaButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.switch_on_ad));
					sina_bind = true;
				}
				if (!thirdbind.toLowerCase().contains(qq_str.toLowerCase())) {
					qqButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.switch_off_ad));
					qq_bind = false;
				} else {
					qqButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.switch_on_ad));
					qq_bind = true;
				}
			} else {
				qqButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.switch_off_ad));
				sinaButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.switch_off_ad));
				qq_bind = false;
				sina_bind = false;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the dialog lets a late onPostExecute see that it is gone and skip dismissing it.
		processDialog.dismiss();
		processDialog = null;
	}

	/**
	 * Handles taps on either switch by view id. Each branch loads that account's config and
	 * records it as ConfigUtil's current weibo before starting anything, because both the bind
	 * result and the unbind result branch on that value.
	 */
	public void gotoOauthActivity(View view) {
		switch (view.getId()) {
		case R.id.button_sina:
			ConfigUtil conf = ConfigUtil.getInstance();
			conf.initSinaData();
			conf.setCurWeibo("sina");
			// 如果!sina_bind则重新绑定
			if (!sina_bind) {
				Intent intent = new Intent(this, WeIboDemo.class);
				startActivityForResult(intent, requestCode);
			} else {
				//如果已经绑了 则点了之后就解绑
				processDialog.show();
				new UnBindWeiboInfoToServerAsyncTask().execute("sina");
			}
			
			break;
		case R.id.button_qq:
			ConfigUtil conf2 = ConfigUtil.getInstance();
			conf2.initQqData();
			conf2.setCurWeibo("qq_weibo");
			
			// 如果!qq_bind则重新绑定
			if (!qq_bind) {
				Intent intent = new Intent(this, WeIboDemo.class);
				startActivityForResult(intent, requestCode);
			} else {
				//如果已经绑了 则点了之后就解绑
				processDialog.show();
				new UnBindWeiboInfoToServerAsyncTask().execute("qq_weibo");
			}
			break;
		default:
			break;
		}
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from WeIboDemo counts as a successful bind; any other code leaves the
		// switch, the flag and thirdbind unchanged.
		if (requestCode == WeiboShareSetting.requestCode
				&& resultCode == 1) {
			if (ConfigUtil.getInstance().getCurWeibo()
					.equalsIgnoreCase("qq_weibo")) {
				qqButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.switch_on_ad));
				qq_bind = true;
				if (curTourist != null) {
					// 绑定成功后，更新
					String thirdbind = curTourist.getThirdbind();
					// Appends the account name after a comma, e.g. "sina" becomes "sina,qq_weibo";
					// a null or empty string takes the bare name.
					if (thirdbind == null || thirdbind.length() == 0)
						thirdbind = "qq_weibo";
					else
						thirdbind = thirdbind + ",qq_weibo";
					curTourist.setThirdbind(thirdbind);
				}
			} else if (ConfigUtil.getInstance().getCurWeibo()
					.equalsIgnoreCase("sina")) {
				sinaButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.switch_on_ad));
				sina_bind = true;
				if (curTourist != null) {
					// 绑定成功后，更新
					String thirdbind = curTourist.getThirdbind();
					if (thirdbind == null || thirdbind.length() == 0)
						thirdbind = "sina";
					else
						thirdbind = thirdbind + ",sina";
					curTourist.setThirdbind(thirdbind);
				}
			}
		}
	}
	
	/**
	 * 异步任务将微博解绑信息传送至服务器端
	 */
	private class UnBindWeiboInfoToServerAsyncTask extends
			AsyncTask<String, Void, String> {
		/**
		 * Expects exactly one argument, the account type, and returns null for any other count.
		 * Returns the server Result code as a string, or null when DataPreload gives no result.
		 */
		@Override
		protected String doInBackground(String... params) {
			if (null == params || params.length != 1) {
				return null;
			}

			String type = params[0];
			// The uid comes from the app's current tourist, read again here rather than taken from
			// the activity field.
			Tourist curTourist = MyApp.getTourist();
			long uid = curTourist.getId();

			Result result = DataPreload.thridUnBind(uid, type);
			if (null != result) {
				MyLog.d("KOP", "UnBindWeiboInfoToServerAsyncTask=>"
						+ result.getCode());
				return result.getCode();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(processDialog != null && processDialog.isShowing()) {
				processDialog.dismiss();
			}
			// Only code "1" counts as success; on any other result, including null, the dialog is
			// dismissed but the switch stays on and the flag is unchanged.
			if ("1".equals(result)) {

				if (ConfigUtil.getInstance().getCurWeibo()
						.equalsIgnoreCase("qq_weibo")) {
					qqButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.switch_off_ad));
					qq_bind = false;
					if (curTourist != null) {
						String thirdbind = curTourist.getThirdbind();
						// Removes the last occurrence of the name from thirdbind. At index 0 the
						// text after it is kept, in the middle the text before and after is
						// joined, and at the end only the text before is kept.
						int lastIndex = thirdbind.lastIndexOf("qq_weibo");
						int allLength = thirdbind.length();
						if(lastIndex!=-1) {
							if(lastIndex == 0) {
								thirdbind=thirdbind.substring(lastIndex+"qq_weibo".length(), allLength);
							} else if(lastIndex > 0 && lastIndex+"qq_weibo".length() < allLength) {
								thirdbind=thirdbind.substring(0,lastIndex)+thirdbind.substring(lastIndex+"qq_weibo".length(),allLength);
							} else if(lastIndex > 0) {
								thirdbind=thirdbind.substring(0,lastIndex);
							}
						}
						
						curTourist.setThirdbind(thirdbind);
					}
				} else if (ConfigUtil.getInstance().getCurWeibo()
						.equalsIgnoreCase("sina")) {
					sinaButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.switch_off_ad));
					sina_bind = false;
					if (curTourist != null) {
						String thirdbind = curTourist.getThirdbind();
						// This is the same removal as for qq_weibo, using the length of "sina".
						int lastIndex = thirdbind.lastIndexOf("sina");
						int allLength = thirdbind.length();
						if(lastIndex!=-1) {
							if(lastIndex == 0) {
								thirdbind=thirdbind.substring(lastIndex+"sina".length(),allLength);
							} else if(lastIndex > 0 && lastIndex+"sina".length() < allLength) {
								thirdbind=thirdbind.substring(0,lastIndex)+thirdbind.substring(lastIndex+"sina".length(),allLength);
							} else if(lastIndex > 0) {
								thirdbind=thirdbind.substring(0,lastIndex);
							}
						} 
						
						curTourist.setThirdbind(thirdbind);
					}
				}
			}
		}
	}
}
