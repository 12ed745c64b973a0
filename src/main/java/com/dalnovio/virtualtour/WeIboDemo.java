/*
 * Runs the third-party weibo OAuth login inside a WebView, picks the token out of the callback URL
 * and registers it with the server for the current tourist. onCreate sets up the page and its
 * client, then loads the authorize URL. When the callback URL first starts loading, the client
 * reads access_token, expires_in and an id from the fragment and hands them to
 * BindInfoToServerAsyncTask. The task's onPostExecute dismisses the shared progress dialog, sets
 * resultCode only when the server answers "1", and always finishes the activity.
 */
package com.dalnovio.virtualtour;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnovio.datastruct.ConfigUtil;
import com.dalnovio.datastruct.OAuth;
import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.result.Result;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MyLog;

public class WeIboDemo extends Activity{
	/**
	 * Result handed back to the caller only after a bind that the server answered with "1"; any
	 * other outcome finishes with the default result.
	 */
	public static final int resultCode = 1;
	private WebView mWebView;
	private ProgressDialog processDialog = null;
	
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// QQ resizes the window for the keyboard while other providers pan it, and both start with
		// the keyboard hidden.
		if(ConfigUtil.getInstance().getCurWeibo().equalsIgnoreCase("qq_weibo")){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}else{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}	
		processDialog = new ProgressDialog(this);
		processDialog.setMessage(getString(R.string.process_msg));
		processDialog.setIndeterminate(true);
		// Not cancelable, so the dialog stays up until onPostExecute or onDestroy dismisses it.
		processDialog.setCancelable(false);
		this.setContentView(R.layout.weibo_test);
		mWebView = (WebView) this.findViewById(R.id.browser);
		WebSettings webSettings = mWebView.getSettings();
		//JavaScript Switch is open
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			// Counts callback hits, so the token is parsed and bound only once per activity even
			// if the callback URL starts loading again.
			private int index = 0;
			@Override
		     public boolean shouldOverrideUrlLoading(WebView view, String url){
		    	 view.loadUrl(url);
		    	 return true;
		     }
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Only the part before '#' is logged, which keeps the token-bearing fragment out
				// of the log.
				MyLog.d("KOP", "onPageStarted url = " + url.split("#")[0]);
				if(url.startsWith(ConfigUtil.callBackUrl)&&index==0){
					index++;
					// An error callback finishes without setting a result.
					if(url.contains("error_uri")){
						WeIboDemo.this.finish();
					}else{
						String access_token = "";
						String expires_in = "";
						String openid = "";
						if(ConfigUtil.getInstance().getCurWeibo().equalsIgnoreCase("qq_weibo")){
							String[] paramsTemp = url.split("#");
							// Needs exactly one '#'; otherwise nothing is parsed and all three
							// values are sent as empty strings.
							if(paramsTemp!=null&&paramsTemp.length==2){
								String[] params = paramsTemp[1].split("&");
								if(params!=null&&params.length>0){
									for(int i=0;i<params.length;i++){
										String[] values = params[i].split("=");
										// Pairs without exactly one '=' are skipped, e.g.
										// "expires_in=" splits to length 1 because trailing empty
										// strings are dropped.
										if(values!=null&&values.length==2){
											if("access_token".equals(values[0])){
												access_token = values[1];
											}else if("expires_in".equals(values[0])){
												expires_in = values[1];
											}else if("openid".equals(values[0])){
												openid = values[1];
											}else if("openkey".equals(values[0])){
												
											}else if("refresh_token".equals(values[0])){
												
											}else if("name".equals(values[0])){
												
											}else if("nick".equals(values[0])){
												
											}
										}
									}
								}
							}
						}else if(ConfigUtil.getInstance().getCurWeibo().equalsIgnoreCase("sina")){//新浪
					    	String[] paramsTemp = url.split("#");
							if(paramsTemp!=null&&paramsTemp.length==2){
								String[] params = paramsTemp[1].split("&");
								if(params!=null&&params.length>0){
									for(int i=0;i<params.length;i++){
										String[] values = params[i].split("=");
										if(values!=null&&values.length==2){
											if("access_token".equals(values[0])){
												access_token = values[1];
											}else if("expires_in".equals(values[0])){
												expires_in = values[1];
											}else if("uid".equals(values[0])){
												// Sina's uid is placed in the openid slot, so it
												// reaches the server as the third bind parameter.
												openid = values[1];
											}
										}
									}
								}
							}
				        }
						// Logs only whether a token arrived, not the token itself.
						MyLog.d("KOP", "oauth success access_token received=>"+(access_token.length()>0));
						MyLog.d("KOP", "oauth success expires_in=>"+expires_in);
						MyLog.d("KOP", "oauth success openid=>"+openid);
						processDialog.show();//显示进度条
						new BindInfoToServerAsyncTask().execute(new String[]{access_token,expires_in,openid});
					}
				}
			}		
		});
		OAuth oAuth = OAuth.getInstance();
        String url = oAuth.getOAuth2AuthorizUrl();
        mWebView.loadUrl(url);
	}

	/**
	 * 销毁的时候
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//隐藏进度框
		processDialog.dismiss();
		// Nulled here, which is why onPostExecute checks for null before dismissing.
		processDialog = null;
	}



	/*
	 * 把微博授权信息绑定到服务器上去
	 * */
	private class BindInfoToServerAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// Expects exactly token, expires_in and openid, in the order onPageStarted passes
			// them.
			if(params!=null&&params.length==3){
				String access_token = params[0];
				String expires_in = params[1];
				String openid = params[2];
				Tourist curTourist = MyApp.getTourist();
				long uid = curTourist.getId();
				String type = ConfigUtil.getInstance().getCurWeibo();
				// The current provider name is sent as the bind type.
				Result result = DataPreload.thridBind(uid, type, expires_in, access_token, openid);
				if(result!=null){
					MyLog.d("KOP", "BindInfoToServerAsyncTask=>"+result.getCode());
					return result.getCode();
				}
			}
			// A null result makes onPostExecute finish without setting resultCode.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//隐藏进度框
			if(processDialog!=null&&processDialog.isShowing()){
				processDialog.dismiss();
			}
			if("1".equals(result)){
				WeIboDemo.this.setResult(resultCode);
			}
			WeIboDemo.this.finish();
		}
	}
	
}
