/*
 * Changes the logged-in tourist's password. On submit, the old password is MD5-hashed and compared
 * with the stored one, and the two new entries are validated. If the network is up, an AsyncTask
 * runs. Its background step hashes the new password into `pwd`, sends it with the user id through
 * DataPreload.register, and returns the response code. When the code is "1", onPostExecute writes
 * `pwd` into the app-wide Tourist and closes the screen. Any other code shows a failure toast. The
 * progress dialog opens in the task's constructor and closes in onPostExecute.
 */
package com.dalnovio.virtualtour.sns.personal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MD5Code;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.result.TouristR;

import java.util.HashMap;
import java.util.Map;

public class PwdChangeActivity extends Activity {
	private static final int DIALOG_PROCESS = 0;
	/**
	 * MD5 of the new password, written during background work and read in onPostExecute to update
	 * the cached tourist.
	 */
	private String pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pwd_modify);
		init();
	}

	private void init() {
		final EditText oldEditText = (EditText) findViewById(R.id.oldEditText);
		final EditText pwdEditText = (EditText) findViewById(R.id.newPwdEditText);
		final EditText pwdRepeatEditText = (EditText) findViewById(R.id.newPwdRepeatEditText);
		ImageView pwdSubmitImageView = (ImageView) findViewById(R.id.pwdSubmitImageView);
		if (pwdSubmitImageView != null) {
			pwdSubmitImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pwdEditText != null && pwdRepeatEditText != null && oldEditText != null) {
						String oldpwd = oldEditText.getText().toString();
						String curpwd = pwdEditText.getText().toString();
						String pwdRepeat = pwdRepeatEditText.getText().toString();
						// An empty msg means nothing to report, and "1" means validation passed.
						// Any other value is shown as a toast.
						String msg = "";
						if (!TextUtils.isEmpty(oldpwd)) {
							String secreted_oldpwd = "";
							MD5Code md5;
							try {
								md5 = new MD5Code();
								secreted_oldpwd = md5.getMD5ofStr(oldpwd.trim());
							} catch (Exception e) {
								e.printStackTrace();
							}
							Tourist curTourist = MyApp.getTourist();
							if (curTourist != null) {
								String pwd_now = curTourist.getPassword();
								// The comparison ignores case, so upper- and lower-case hex digits
								// of the stored hash both match.
								if (!secreted_oldpwd.equalsIgnoreCase(pwd_now)) {
									msg = "旧密码输入错误";
								} else {
									msg = isValidate(curpwd, pwdRepeat);
									if (msg.equals("1")) {
										// Trimmed before sending, matching the trimmed length
										// check in isValidate.
										curpwd = curpwd.trim();
										boolean isNetOk = DataPreload.NetWorkStatus(PwdChangeActivity.this);
										// With no network, no task starts and no toast is shown,
										// because msg is "1".
										if (isNetOk) {
											SaveTouristPwdPageTask task = new SaveTouristPwdPageTask(PwdChangeActivity.this);
											task.execute(curpwd);
										}
									}
								}
							}
						} else {
							msg = "旧密码不能为空";
						}
						if (!TextUtils.isEmpty(msg) && !msg.equals("1")) {
							Toast.makeText(PwdChangeActivity.this, msg, Toast.LENGTH_SHORT).show();
						}

					}

				}
			});
		}
	}

	/**
	 * Returns "1" if the passwords are valid, otherwise an error message.
	 */
	private String isValidate(String pwd, String pwdRepeat) {
		String temp;
		if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdRepeat)) {
			temp = "输入串为空";
		} else {
			pwd = pwd.trim();
			pwdRepeat = pwdRepeat.trim();
			// Both entries are compared after trimming. For example, "abc123 " and "abc123" match,
			// and a length of 6 lies in 6..14, giving "1". Entries of 5 or 15 characters fail.
			if (pwd.equals(pwdRepeat)) {
				int length = pwd.length();
				if (length >= 6 && length <= 14) {
					temp = "1";
				} else {
					temp = "密码长度不合要求";
				}
			} else {
				temp = "两次输入不一致";
			}

		}
		return temp;
	}

	class SaveTouristPwdPageTask extends AsyncTask<String, Integer, String> {
		public SaveTouristPwdPageTask(Context context) {
			// Runs on the UI thread when the click handler creates the task, so the dialog is up
			// before execute.
			showDialog(DIALOG_PROCESS);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String pwdTemp = params[0];
			String msgAll = pwdModifyDo(pwdTemp);
			return msgAll;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// removeDialog discards the dialog, so the next showDialog builds a fresh one through
			// onCreateDialog.
			removeDialog(DIALOG_PROCESS);
			String msg = result;
			// When the network was down or no response came back, result is "", which leads to the
			// failure toast.
			if (msg != null && msg.equals("1")) {
				// pwd stays empty if hashing threw or no tourist was logged in when the map was
				// built.
				if (!TextUtils.isEmpty(pwd)) {
					Tourist curTourist = MyApp.getTourist();
					if (curTourist != null) {
						curTourist.setPassword(pwd);
						MyApp.setTourist(curTourist);
						Toast.makeText(PwdChangeActivity.this, getText(R.string.reresh_success_msg), Toast.LENGTH_SHORT).show();
						PwdChangeActivity.this.finish();
					} else {
						Toast.makeText(PwdChangeActivity.this, "用户登录异常", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(PwdChangeActivity.this, "密码串为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(PwdChangeActivity.this, getText(R.string.reresh_fault_msg), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pdialog;
		switch (id) {
		case DIALOG_PROCESS: {
			pdialog = new ProgressDialog(this);
			pdialog.setMessage(getString(R.string.process_msg));
			pdialog.setIndeterminate(true);
			pdialog.setCancelable(false);
			pdialog.show();
			break;
		}
		default:
			pdialog = null;
		}
		return pdialog;

	}

	private String pwdModifyDo(String pwdTemp) {
		String result = "";
		Map<String, Object> map = getMapUpdateMemberPwd(pwdTemp);
		TouristR touristR = null;
		// The network is checked again on the background thread. If it is down, this returns "".
		boolean isNetOk = DataPreload.NetWorkStatus(PwdChangeActivity.this);
		if (isNetOk) {
			touristR = DataPreload.register("JHKIHJKN", "MSUUserPWDUpdate", map);
			if (touristR != null) {
				String msg = touristR.getCodeMsg();
				Tourist tourist = touristR.getTourist();
				String code = touristR.getCode();
				String codeT = touristR.getCodeT();
				// Only the response code is passed on; onPostExecute treats "1" as success.
				result = code;
			}
		}
		return result;
	}

	/**
	 * Holds "pwd" (MD5 of the new password) and "uid" (the tourist id as text). The map is empty
	 * if no tourist is logged in or hashing throws before the puts.
	 */
	private Map<String, Object> getMapUpdateMemberPwd(String pwdTemp) {
		Map<String, Object> map = new HashMap<String, Object>();
		Tourist curTourist = MyApp.getTourist();
		if (curTourist != null) {
			Long uid = curTourist.getId();
			MD5Code md5;
			String encryptionPwd;
			try {
				md5 = new MD5Code();
				encryptionPwd = md5.getMD5ofStr(pwdTemp);
				pwd = encryptionPwd;
				map.put("pwd", encryptionPwd);
				map.put("uid", "" + uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
