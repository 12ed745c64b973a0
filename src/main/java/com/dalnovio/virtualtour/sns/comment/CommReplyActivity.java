/*
 * Lets the user reply to a message whose text, ids and name arrive as intent extras, and posts the
 * reply to the server. The edit box shows how many of 140 characters remain, and the submit button
 * starts ReplyAsyncTask only when the box is not empty. The task shows the progress dialog from
 * onCreateDialog, builds the request map on a background thread and sends it through
 * DataPreload.getSimpleMsg. It then removes the dialog and reads the returned code: "1" shows a
 * success toast and closes the screen, and any other code, or none, shows a network-error toast.
 */
package com.dalnovio.virtualtour.sns.comment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.result.BaseR;

import java.util.HashMap;
import java.util.Map;

public class CommReplyActivity extends Activity{
	
	/**
	 * Dialog id passed to showDialog and removeDialog, so that onCreateDialog builds the progress
	 * dialog.
	 */
	private static final int PROGRESSDIALOG = 0;
	private TextView qiandao_char_num;
	protected EditText qiandao_edit;
	/**
	 * Read from the "memid" extra but sent to the server under the "uid" key.
	 */
	private long uid;
	private long cMemId;
	private String cMemName;
	private long relid ;
	
	private ProgressDialog regPdialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_reply);
		
		Bundle resBundle = new Bundle();
		resBundle =this.getIntent().getExtras();
		
		//获取被回复的内容
		final TextView tvmsgcontent = (TextView)findViewById(R.id.textViewMsgcontent);
		// The replied-to text is hidden, although setText below still fills it when the extra is
		// non-empty.
		tvmsgcontent.setVisibility(View.GONE);
		String content = resBundle.getString("msgcontent");
		
		uid = resBundle.getLong("memid");
		cMemId=resBundle.getLong("cMemId");
		relid = resBundle.getLong("relid");
		cMemName = resBundle.getString("cMemName");
		
		if(!TextUtils.isEmpty(content)){
			tvmsgcontent.setText(content);
		}
		//初始化输入框
		qiandao_edit = (EditText)findViewById(R.id.qiandao_content);
		qiandao_char_num = (TextView)findViewById(R.id.qiandao_char_num);
		qiandao_edit.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Remaining count is 140 minus the current length, so 25 characters show "115"; at
				// 140 or more it shows "0" rather than a negative number.
				if (s.length() >= 140) {
					qiandao_char_num.setText("0");
				} else {
					qiandao_char_num.setText(140 - s.length() + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Repeats the clamp once the edit is applied, so the counter stays at "0" past the
				// limit.
				if (s.length() >= 140) {
					qiandao_char_num.setText("0");
				}
			}
		});
		
		ImageView btnreply = (ImageView)findViewById(R.id.submitCommImageView);
		btnreply.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty only tests for length zero, so text made only of spaces still
				// starts the task.
				if(!TextUtils.isEmpty(qiandao_edit.getText().toString())){
					new ReplyAsyncTask().execute();
				}else{
					Toast.makeText(CommReplyActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
				}
			}
    		
    	});
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// The dialog is indeterminate and cannot be cancelled by the user; only removeDialog
			// in onPostExecute dismisses it.
			case PROGRESSDIALOG:
				regPdialog = new ProgressDialog(this);
				regPdialog.setMessage(getString(R.string.process_msg));
				regPdialog.setIndeterminate(true);
				regPdialog.setCancelable(false);
				regPdialog.show();
				dialog = regPdialog;
				break;
		}
		return dialog;
	}
	private class ReplyAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(PROGRESSDIALOG);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread and returns the server code, or "" when any step fails.
			return saveComment();
		}
		@Override
		protected void onPostExecute(String result) {
			removeDialog(PROGRESSDIALOG);
			// An empty result covers a null map, no network and a null response, and all three
			// give the same network-error toast.
			if (!TextUtils.isEmpty(result)) {
				if(result.equals("1")){
					Toast.makeText(CommReplyActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					CommReplyActivity.this.finish();
				}else{
					Toast.makeText(CommReplyActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CommReplyActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
		private String saveComment(){
			// Starts as "" so that every failure path produces an empty result.
			String result = "";
			Map<String, Object> map = getMapAddComment();
			if(map!=null){
				boolean isNetOk = DataPreload.NetWorkStatusSimple(CommReplyActivity.this);
				if (isNetOk) {
					// The field map is sent with two fixed string arguments, and the code of the
					// returned BaseR becomes the task result.
					BaseR baseR = DataPreload.getSimpleMsg("JHKIHJKN", "MSCCommentAdd", map);
					if(baseR!=null){
						result=baseR.getCode();
					}
				}
			}
			return result;
		}
		
		private Map<String, Object> getMapAddComment() {
			String regreviews = "";
			Map<String, Object> map =null;
			if (qiandao_edit != null) {
				regreviews = qiandao_edit.getText().toString();
			}
			
			map = new HashMap<String, Object>();
			if (TextUtils.isEmpty(regreviews)) {
				Toast.makeText(getApplicationContext(), R.string.alert_comment_empty,
						Toast.LENGTH_SHORT).show();
				map = null;
			} else {
				map.put("uid", uid);
				// A negative relid is sent as 0; for example, -5 becomes 0.
				if (relid >= 0) {
					map.put("relid", relid);
				} else {
					map.put("relid", 0);
				}
				// This screen always sends type 2.
				map.put("type", 2);
				map.put("content", regreviews);
				map.put("cMemId",cMemId);
				map.put("cMemName",cMemName);
			}
			return map;
		}
	}
}
