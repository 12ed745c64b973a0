/*
 * Feedback form: the user types text, a counter shows how many of 300 characters remain, and the
 * submit button sends the text in the background and reports the outcome. On submit the click
 * handler checks the network, stores the text in TL_Content, validates it and cuts it to 300
 * characters, then creates SaveCommentPageTask, whose constructor shows the progress dialog.
 * doInBackground calls saveComment, which sends TL_Content with the logged-in tourist's id through
 * DataPreload.addFeedback. onPostExecute removes the progress dialog and, from the returned
 * string, picks a toast, the server-maintenance dialog, or finishing the activity. Both dialogs
 * are built in onCreateDialog.
 */
package com.dalnovio.virtualtour;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.util.DataPreload;

/**
 * 意见反馈页面
 * 
 * 
 */
public class EditActivity_FeedBack extends Activity {
	/**
	 * 进度条
	 */
	private static final int DIALOG_PROCESS = 0;

	/**
	 * 远程服务器未启动
	 */
	private static final int SERVER_NO_STARTED = 1;

	/**
	 * 标题栏 提交评论
	 */
	private ImageView submitCommImageView;
	/**
	 * 评论栏 评论
	 */
	private EditText TL_ContentET;
	/**
	 * Snapshot of the input taken on the UI thread just before the task starts; saveComment reads
	 * it on the background thread.
	 */
	String TL_Content;//反馈内容
	/**
	 * 进度条
	 */
	private ProgressDialog pdialog;
	

	/**
	 * 评论栏 评论 字符数量
	 */
	private TextView qiandao_char_num;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_feedback);

		qiandao_char_num  = (TextView) findViewById(R.id.qiandao_char_num);
		TL_ContentET = (EditText) findViewById(R.id.TL_ContentET);
		TL_ContentET.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows 300 minus the length, so 120 characters gives 180; at 300 or more it shows
				// 0 instead of a negative number.
				if(s.length()>=300){
					qiandao_char_num.setText("0字");
				}else{
					qiandao_char_num.setText((300 - s.length()) + "字");
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if(s.length()>=300){
					qiandao_char_num.setText("0字");
				}
				// Estimates where the text ends: the field's left edge plus padding plus the
				// measured width of the whole text, plus a 20-pixel margin. Appending to s inside
				// afterTextChanged fires this watcher again.
				int left = TL_ContentET.getLeft() + TL_ContentET.getPaddingLeft();
				int right = (int) TL_ContentET.getPaint().measureText("" + TL_ContentET.getText());
				int sum = left + right + 20;
				// 单行文字快要碰到字数提示时换行
				if((TL_ContentET.getLineCount() == 1) && (sum > qiandao_char_num.getLeft()))
					s.append("\n");
			}

		});
		submitCommImageView = (ImageView) findViewById(R.id.submitCommImageView);
		// 提交按钮绑定事件
		submitCommImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {

				// 查看网络状态
				boolean netStatus = DataPreload
						.NetWorkStatus(EditActivity_FeedBack.this);
				// With no network the click does nothing further.
				if (netStatus) {
					// 输入的内容
					TL_Content = TL_ContentET.getText().toString();
					// 校验
					boolean flag = validate();
					if (flag) {
						
						// 创建一个异步任务，提交反馈
                        SaveCommentPageTask task = new SaveCommentPageTask(
                                        EditActivity_FeedBack.this);
                        // The argument is ignored by doInBackground; an AsyncTask can execute only
                        // once, so each click builds a new task.
                        task.execute("");
					} else {
						Toast.makeText(getBaseContext(), "内容不能为空",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		TL_ContentET.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TL_ContentET.setGravity(Gravity.TOP);
			}
		});
	}
	

	
	/**
	 * 提交反馈，向服务发请求
	 * 
	 */
	private String saveComment() {
		// null is returned when the content is empty or no tourist is logged in, and onPostExecute
		// treats null as failure.
		String msgText = null;

		if (!TextUtils.isEmpty(this.TL_Content)) {
			Tourist registerTourist = MyApp.getTourist();
			if (registerTourist != null) {
				Long uid = registerTourist.getId();
				// This request runs on the task's worker thread, and its returned string is what
				// onPostExecute inspects.
				msgText = DataPreload.addFeedback(uid, "",TL_Content);
			}
		}
		return msgText;
	}

	/**
	 * 异步向服务器提交反馈
	 */

	class SaveCommentPageTask extends AsyncTask<String, Integer, String> {
		

		/**
		 * Because the constructor runs on the UI thread before execute, the progress dialog is
		 * already up when the background work begins.
		 */
		public SaveCommentPageTask(Context context) {
			EditActivity_FeedBack.this.showDialog(DIALOG_PROCESS);
		}

		@Override
		protected String doInBackground(String... params) {
			String msgText;
			msgText = saveComment();			
			
			return msgText;
		}



		

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			// Removed rather than dismissed, so the next submit builds a fresh progress dialog
			// through onCreateDialog.
			EditActivity_FeedBack.this.removeDialog(DIALOG_PROCESS);

			String msg = result;
			// Null covers empty text, no logged-in tourist, or a null result from addFeedback.
			if (msg == null)
				Toast.makeText(EditActivity_FeedBack.this.getApplicationContext(),
						R.string.alert_comment_submit_no, Toast.LENGTH_SHORT)
						.show();
			else {
				boolean netStatus = DataPreload
						.NetWorkStatusSimple(EditActivity_FeedBack.this);
				// 联网
				if (netStatus) {
					// serverFailed becomes false only when msg equals the literal compared on the
					// next lines, and that case shows SERVER_NO_STARTED; every other string goes
					// on to the success check.
					boolean serverFailed = true;
					if (msg.equals("网络异常！"))
						serverFailed = true;
					if (msg.equals("网络异常！"))
						serverFailed = false;

					if (!serverFailed) {
						EditActivity_FeedBack.this.showDialog(SERVER_NO_STARTED);
					} else if (msg != null
							&& (msg.equals("1") || msg.equals("1$1"))) {
						// Only "1" or "1$1" count as success, and the activity then finishes; any
						// other string gives the failure toast.
						Toast.makeText(
								EditActivity_FeedBack.this.getApplicationContext(),
								"提交成功！谢谢您的反馈！", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						Toast.makeText(EditActivity_FeedBack.this.getApplicationContext(),
								R.string.alert_comment_submit_no,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (pdialog != null)
				pdialog.setProgress(values[0]);
		}
	}
	/**
	 * 创建dialog
	 * 
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROCESS:
			// Indeterminate and not cancelable, so it stays until onPostExecute removes it.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.process_msg));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			dialog = progressDialog;
			// Both cases call show() here as well as returning the dialog to showDialog.
			dialog.show();
			break;
		case SERVER_NO_STARTED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("远程服务器正在维护中，请稍后再试试！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// The button has no action of its own; AlertDialog buttons dismiss
								// the dialog by default.
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			dialog = alertDialog;
			break;
		default:
			dialog = null;
		}

		return dialog;
	}

	/**
	 * 校验输入内容
	 * 
	 * 
	 */
	private boolean validate() {
		boolean isValidate = true;
		// Null or empty text fails validation and nothing is sent.
		if (TextUtils.isEmpty(TL_Content))
			isValidate = false;

		// 文字部分不能超过300
		if (isValidate) {
			// Longer text is cut to its first 300 chars, so 350 becomes 300, and the shortened
			// TL_Content is what gets sent.
			if (TL_Content.length() > 300)
				TL_Content = TL_Content.substring(0, 300);
		}

		return isValidate;
	}

	

	@Override
	protected void onDestroy() {
		submitCommImageView = null;
		TL_ContentET = null;
		pdialog = null;
		TL_Content = null;
		qiandao_char_num =null;
		super.onDestroy();
	}

	

}
