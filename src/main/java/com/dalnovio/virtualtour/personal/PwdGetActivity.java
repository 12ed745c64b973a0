/*
 * Password-recovery screen. On submit it checks the typed email locally, checks connectivity, and
 * then runs GetPwdAsyncTask. The task shows the shared progress dialog, calls DataPreload.getPwd
 * on a background thread and maps the result codes to toasts. A code of "1" closes the screen,
 * known codeT values get their own messages, and anything else ends in a generic data-error toast.
 */
package com.dalnovio.virtualtour.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.R;

public class PwdGetActivity extends Activity  {
	/**
	 * 发送数据过程对话框
	 */
	private ProgressDialog processDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.pwdget);
      final Button btn = (Button)findViewById(R.id.submitButton);
      
      final EditText emailEdit = (EditText)findViewById(R.id.emailEditText);
      //发送数据过程对话框
      processDialog = new ProgressDialog(this);
      processDialog.setMessage("处理中...");
      processDialog.setIndeterminate(true);
      processDialog.setCancelable(false);

      
      btn.setOnClickListener(new View.OnClickListener() {

  		@Override
  		public void onClick(View v) {
  			String email = emailEdit.getText().toString(); 
  			// Checks run in this order: empty, email format, then network. Each failure shows its
  			// own toast and sends no request.
  			if (!TextUtils.isEmpty(email)) {
  				
				boolean isEmail = DataPreload.isEmail(email);
				if (isEmail) {
					// 网络检测
					boolean isNetOk = DataPreload.NetWorkStatusSimple(PwdGetActivity.this);
					if (isNetOk) {
						//发送邮箱
						GetPwdAsyncTask getPwd = new GetPwdAsyncTask();
						getPwd.execute(email);
					} else {
						Toast.makeText(PwdGetActivity.this, R.string.search_netservice_no,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PwdGetActivity.this, "邮箱不合法", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(PwdGetActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
			}
  		}
      	
      });
    }
    
    @Override
       protected void onDestroy() {
    	processDialog.dismiss();
      super.onDestroy();
    }
    
    /**
     * Each tap runs a new instance, so myemail holds only that request's address.
     */
    private class GetPwdAsyncTask extends
		AsyncTask<String, Void, com.dalnovio.datastruct.result.Result> {
    	
    	private String myemail;

		@Override
		protected void onPreExecute() {
	      super.onPreExecute();
	      PwdGetActivity.this.processDialog.show();
		}		
		
		@Override
		protected com.dalnovio.datastruct.result.Result doInBackground(String... params) {
		  myemail = params[0];
		  com.dalnovio.datastruct.result.Result travelRet = DataPreload.getPwd(myemail);
	      return travelRet;
		}
		
		@Override
		protected void onPostExecute(com.dalnovio.datastruct.result.Result result) {
			super.onPostExecute(result);
			// Hidden rather than dismissed so the next task can show the same dialog again.
			PwdGetActivity.this.processDialog.hide();
			// Stays true when the result is null, the code is empty, or the code is not "1" and
			// codeT is empty or not -2, -3 or -4. For example, codeT "-5" ends in the generic
			// toast.
			boolean isShowMsg = true;
			if (result != null) {
				String code = result.getCode();
				if (!TextUtils.isEmpty(code)) {
					if (code.equals("1")) {
						Toast.makeText(PwdGetActivity.this, 
								"邮件已经发出请及时查看", Toast.LENGTH_SHORT).show();
						isShowMsg = false;
						PwdGetActivity.this.finish();
					} else {		
					  String codeT = result.getCodeT();
					  if (!TextUtils.isEmpty(codeT)) {
						  if (codeT.equals("-2")) {
							  Toast.makeText(PwdGetActivity.this, 
										"邮箱为空", Toast.LENGTH_SHORT).show();
							  isShowMsg = false;
						  } else if (codeT.equals("-3")) {
							  Toast.makeText(PwdGetActivity.this, 
										"邮箱格式不合法", Toast.LENGTH_SHORT).show();
							  isShowMsg = false;
						  } else if (codeT.equals("-4")) {
							  Toast.makeText(PwdGetActivity.this, 
										"该邮箱未被注册", Toast.LENGTH_SHORT).show();
							  isShowMsg = false;
						  }
					  }		
					}
				}
			}
			if (isShowMsg) {
				Toast.makeText(PwdGetActivity.this, 
						"数据错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
    
}
