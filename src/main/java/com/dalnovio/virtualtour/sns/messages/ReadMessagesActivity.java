/*
 * Shows a received private message with a reply box. It reads the message text and the two member
 * ids from the Intent extras and, when a "msgId" extra is present, marks that message as read on a
 * background thread. Typing updates a 140-character countdown, and the reply button runs
 * ReplyAsyncTask. That task shows a modal progress dialog, sends the reply through
 * DataPreload.addMsg, and closes the screen only when the server answers "ok".
 */
package com.dalnovio.virtualtour.sns.messages;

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

import com.dalnovio.datastruct.result.MessageResult;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.R;

import java.util.HashMap;
import java.util.Map;

public class ReadMessagesActivity extends Activity {
	
	private long memid;
	private long sendfrom;
	protected EditText qiandao_edit;
	private ProgressDialog regPdialog;
	private TextView qiandao_char_num;
	private static final int PROGRESSDIALOG = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_reply);
		TextView title_text_view = (TextView) findViewById(R.id.titleTextView);
		title_text_view.setText("私信");
		// getExtras is used directly, so the launching Intent must carry extras; a missing "memid"
		// or "sendfrom" reads as 0.
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		TextView tvmsgcontent = (TextView)findViewById(R.id.textViewMsgcontent);
		// Hidden here; the received text is set on it below, but nothing in this activity makes it
		// visible again.
		tvmsgcontent.setVisibility(View.GONE);
		String content = bundle.getString("msgcontent");
		this.memid = bundle.getLong("memid");
		this.sendfrom=bundle.getLong("sendfrom");
		if(!TextUtils.isEmpty(content))
		{
			tvmsgcontent.setText(content);
		}
		if(getIntent().hasExtra("msgId")){
			new Thread(){
				public void run() {
					Map<String, Object> context = new HashMap<String, Object>();
					context.put("mid", getIntent().getLongExtra("msgId", 0));
					DataPreload.getRefreshSuccess(context, "MCMReadOneMsg");					
				};
			}.start();
		}
		qiandao_edit = (EditText) findViewById(R.id.qiandao_content);
		qiandao_char_num = (TextView) findViewById(R.id.qiandao_char_num);
		
		qiandao_edit.addTextChangedListener(new TextWatcher() {	
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {		
				// Shows the remaining count out of 140 and never goes below zero, e.g. 30
				// characters shows "110" and 150 shows "0"; input past 140 is not blocked.
				if (s.length() >= 140) {
					qiandao_char_num.setText("0");
				} else {					
					qiandao_char_num.setText((140 - s.length()) +"");
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
 
			}
			
			public void afterTextChanged(Editable s) {
				if (s.length() >= 140) {
					qiandao_char_num.setText("0");
				}
				
				/**
				  单行文字将触及字数提示时换行
				*/
				int qiandao_edit_left = qiandao_edit.getLeft();
				// While the text is still one line, if its measured width plus the field's left
				// edge, left padding and a 20 px margin reaches the counter's left edge, a newline
				// is appended so the typing wraps before it overlaps the counter.
				int padding_left = qiandao_edit.getPaddingLeft();

				int measureText = (int) qiandao_edit.getPaint().measureText(qiandao_edit.getText() + "");
				if( qiandao_edit.getLineCount() == 1 && (padding_left + qiandao_edit_left + measureText + 20) > qiandao_char_num.getLeft()) {
					s.append("\n");
				}				
			}
		});
		
		ImageView btnreply = (ImageView) findViewById(R.id.submitCommImageView);
		btnreply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Empty input only shows a toast; no request is sent.
				if(!TextUtils.isEmpty(qiandao_edit.getText().toString())){
					new ReplyAsyncTask().execute();
				}else{
					Toast.makeText(ReadMessagesActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	private class ReplyAsyncTask extends AsyncTask<Void, Void, MessageResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showDialog builds the dialog through onCreateDialog(PROGRESSDIALOG); removeDialog in
			// onPostExecute dismisses and discards it, so the next send builds a new one.
			showDialog(PROGRESSDIALOG);

		}

		@Override
		protected MessageResult doInBackground(Void... params) {
			// Runs off the main thread and returns null or a result whose code is checked in
			// onPostExecute.
			return DataPreload.addMsg(memid,sendfrom,qiandao_edit.getText().toString());
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			removeDialog(PROGRESSDIALOG);
			// Only a code of exactly "ok" counts as success and closes the screen; a null result,
			// an empty code or any other code shows the network-error toast and keeps the typed
			// text.
			if (result == null || TextUtils.isEmpty(result.getMyCodeMsg())) {
				Toast.makeText(ReadMessagesActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				if (result.getMyCodeMsg().equals("ok")) {
					Toast.makeText(ReadMessagesActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					ReadMessagesActivity.this.finish();
				} else {
					Toast.makeText(ReadMessagesActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESSDIALOG:
			regPdialog = new ProgressDialog(this);
			regPdialog.setMessage(getString(R.string.process_msg));
			regPdialog.setIndeterminate(true);
			regPdialog.setCancelable(false);
			// The dialog is shown here when it is created, and showDialog shows it as well.
			regPdialog.show();
			dialog = regPdialog;
			break;
		default:
			break;
		}
		return dialog;
	}
}
