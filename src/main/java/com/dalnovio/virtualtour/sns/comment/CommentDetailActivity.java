/*
 * Shows the detail page for one comment, taken from a CommentRemote passed in the launching
 * intent's extras. initComment copies the comment's ids and names into the fields used for a
 * reply. Then, only when the network is up, initTourist loads the commenter's tourist record
 * through DataPreload. It shows either that record or the logged-in tourist, with the comment's
 * time, its content and a default title. The head picture is read from an sdcard cache or
 * downloaded by DownloadTask, whose MSGGOOD message makes the handler decode it again. Two
 * AsyncTasks post favorite or reply form data and turn the server's short code into a toast.
 */
package com.dalnovio.virtualtour.sns.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.CommentRemote;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.HttpUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyImageViewTwo;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 点评详情页
 */
public class CommentDetailActivity extends Activity {

	public static final String TAG = CommentDetailActivity.class
			.getSimpleName();
	// 数据层对象
	private CommentRemote commentRemote;// 点评对象
	private Activity mActivity;
	private String username;
	/**
	 * Only source of the gallery adapter's item count and image URLs; getView opens each entry as
	 * a URL.
	 */
	private ArrayList<String> picAL = new ArrayList<String>(); // 画廊显示的网络图片地址
	String touristMsg = "";
	String curUri = "";
	String curHeadPicUri = "";

	private String curLookUsername = "";
	private String cur_Signature = "";
	private String cur_tel = "";
	private String cur_email = "";
	private String cur_password = "";

	private Tourist curTourist;// 当前的游客
	private Tourist curLookforTourist;// 查询的游客的信息
	/**
	 * Stays null when MyApp had no tourist when onCreate ran, which sends initTourist down its
	 * fallback branches.
	 */
	private Long register_tourist_id;// 登录者的ID
	private Long cur_true_Lookfor_uid;// 真实的当前查询的游客的ID

	/**
	 * Starts at -1 and gets the comment's own id in initComment; it is sent as Rel_Id when a reply
	 * is saved.
	 */
	private Long Rel_Id = -1L;// 关联ID
	private int Com_Type = 0;// 点评类型
	private Long Com_MemId;// 点评人ID
	private String Com_MemName = "";// 点评人名
	private String Com_Content = "";// 点评内容
	private Long Com_RepMemId;// 被回复人ID
	private String Com_RepMemName = "";// 被回复人名
	private String Com_Reply = "";// 被回复内容
	private String Com_Datetime = "";

	/**
	 * These four fields are read only by makeFavoriteEntity. The Longs are joined with "" there,
	 * so a null one is sent as the text "null".
	 */
	private Long Rel_Id_submit;// 关联ID
	private Long Mem_Id_submit;// 会员ID
	private int Fav_Type_submit;// 收藏类型
	private String Fav_Datetime_submit;

	private TextView TL_TitleTV;
	private TextView TL_ContentTV;
	private TextView TL_DatetimeTV;
	private TextView signatureTV;

	private MyImageViewTwo touristHeadPic; // 头像
	private TextView usernameTV;

	private ProgressDialog pdialog;
	private ProgressDialog pdialog_init; // 初始化进度条
	/**
	 * Passed to DownloadTask as the message code to send when it finishes, and matched by the
	 * handler to reload the head picture.
	 */
	private static final int MSGGOOD = 1000;

	/**
	 * These ids are the keys for showDialog and removeDialog, and onCreateDialog switches on them,
	 * so each must be distinct.
	 */
	private static final int DIALOG_PROCESS_UPDATE = 4;// 正在更新的进度条
	private static final int DIALOG_PROCESS_TOURISTQUERY = 5;// 正在查询的进度条

	private static final int SERVER_NO_STARTED = 1;// 错误显示
	private static final int INIT_DIALOG_PROCESS = 2;// 初始化进度条
	private static final int DIALOG_PROCESS = 0;// 正在上传的进度条

	/**
	 * Base folder passed to DataPreload.convertRemoteUrlToSdPath to map a remote head-picture URL
	 * to its local cache file.
	 */
	private static String picpath = "/sdcard/gongwan/picture/headpic/";
	/**
	 * Holds the cache path while a download is running and is cleared by the handler when it ends.
	 * onPause deletes any file still named here, so an unfinished download is not kept.
	 */
	private String fileNameSdcard;
	private boolean isLogin = false;
	private Long curLookTouristId = -1L;// 当前查看的游客的ID

	/**
	 * Shared by initPhoto and the handler: the handler decodes the finished download from this
	 * path, so it must keep the value initPhoto last set.
	 */
	private String sdPath = "";
	private Bitmap bitmap;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, otherwise Android throws when the window
		// feature is requested.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 获取传递过来的值
		Bundle extras = getIntent().getExtras();
		// If there are no extras, or the value is not a CommentRemote, the exception is caught and
		// commentRemote stays null, so initComment and the comment text views are skipped.
		try {
			commentRemote = (CommentRemote) extras.get("commentRemote");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取当前的游客
		curTourist = MyApp.getTourist();
		if (curTourist != null) {
			register_tourist_id = curTourist.getId();
		}
		setContentView(R.layout.comment_detail);
		// Must run after curTourist is set above, because initComment copies the logged-in
		// tourist's id and name into the reply fields.
		initComment();
		this.mActivity = this;
		this.username = MyApp.getUsername();
		touristHeadPic = (MyImageViewTwo) findViewById(R.id.touristHeadPic);
		usernameTV = (TextView) findViewById(R.id.usernameTV);
		signatureTV = (TextView) findViewById(R.id.signatureTV);
		TL_TitleTV = (TextView) findViewById(R.id.TL_TitleTV);
		TL_ContentTV = (TextView) findViewById(R.id.TL_ContentTV);
		TL_DatetimeTV = (TextView) findViewById(R.id.TL_DatetimeTV);
		// With no network, initTourist is skipped, so the views keep their layout defaults and no
		// click listener is put on the head picture.
		boolean isNetOk = DataPreload.NetWorkStatus(mActivity);
		// 如果网络正常
		if (isNetOk) {
			initTourist();
		}
	}

	// 初始化Dialog的时候执行
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each case builds its dialog and calls show() itself, then returns it so the activity can
		// cache it until removeDialog is called for that id.
		switch (id) {
		// 更新的进度条
		case DIALOG_PROCESS_UPDATE:
			ProgressDialog pdialog_update = new ProgressDialog(this);
			pdialog_update.setMessage("更新中，请稍后..");
			pdialog_update.setTitle("更新");
			pdialog_update.setIndeterminate(false);
			pdialog_update.setCancelable(true);
			pdialog_update.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// This button only cancels the dialog. A running save task keeps going, and its
			// onPostExecute removes the dialog by id.
			pdialog_update.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pdialog_update.cancel();

						}
					});

			pdialog_update
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {

						}
					});
			pdialog_update.show();
			return pdialog_update;
		// 初始化进度条
		case INIT_DIALOG_PROCESS:
			pdialog_init = new ProgressDialog(this);
			pdialog_init.setMessage("查询中...");
			pdialog_init.setIndeterminate(false);
			pdialog_init.setCancelable(true);
			pdialog_init.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_init.show();
			return pdialog_init;
		// 查询的进度条
		case DIALOG_PROCESS_TOURISTQUERY:
			ProgressDialog pdialogTouristQuery = new ProgressDialog(mActivity);
			pdialogTouristQuery.setMessage("查询中，请稍后..");
			pdialogTouristQuery.setTitle("查询");
			pdialogTouristQuery.setIndeterminate(false);
			pdialogTouristQuery.setCancelable(true);
			pdialogTouristQuery.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Unlike the other dialogs, this button closes the whole activity, not just the
			// dialog.
			pdialogTouristQuery.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			pdialogTouristQuery.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
						}
					});
			pdialogTouristQuery.show();
			return pdialogTouristQuery;
		// 上传的进度条
		case DIALOG_PROCESS:
			ProgressDialog pdialog = new ProgressDialog(this);
			pdialog.setMessage("上传中，请稍后..");
			pdialog.setTitle("上传");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(true);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pdialog.cancel();
						}
					});

			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {

				}
			});
			pdialog.show();
			return pdialog;
		// Cannot be dismissed with back; the OK button only closes the alert.
		case SERVER_NO_STARTED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("远程服务器正在维护中，请稍后再试试！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return alert;
		}
		// Ids not listed above give no dialog.
		return null;
	}

	/**
	 * 初始化当前查看游客的用户信息
	 * 
	 * 
	 */
	private void initTourist() {
		// 获取补充的值
		if (commentRemote != null) {
			// The commenter's member id; it is the tourist whose profile the page should show.
			curLookTouristId = commentRemote.getComMemId();
			// 登录者ID有效则以登录者身份读取游客数据；否则以被查看者ID读取
			if ((curLookTouristId != null) && (register_tourist_id != null)
					&& (register_tourist_id >= 0)
					&& (curLookTouristId >= 0)) {
				curLookforTourist = DataPreload.getTourist(
						register_tourist_id, curLookTouristId);
			} else if ((curLookTouristId != null) && (curLookTouristId >= 0)) {
				// Example: viewer 5 and commenter 9 fetch getTourist(5, 9); with no logged-in
				// viewer, commenter 9 fetches getTourist(9, 9). A null or negative commenter id
				// fetches nothing.
				curLookforTourist = DataPreload
						.getTourist(curLookTouristId, curLookTouristId);
			}
		}
		
		// 如果查询到的游客不为空则显示
		if (curLookforTourist != null) {
			// The id the server returned is used for the choice below, not the requested commenter
			// id.
			cur_true_Lookfor_uid = curLookforTourist.getId();
			// 查询的当前的游客数据与登录人的游客数据不一样，则显示查询游客数据；否则显示登录者数据
			if ((register_tourist_id != null) && 
					(cur_true_Lookfor_uid != null)
					&& (register_tourist_id > 0)
					&& (cur_true_Lookfor_uid > 0)
					&& !cur_true_Lookfor_uid.equals(register_tourist_id)) {
				initLookforTourist();
			} else if (((register_tourist_id != null) 
					&& (register_tourist_id >= 0))
					|| (cur_true_Lookfor_uid == null)
					|| (cur_true_Lookfor_uid <= 0)) {
				// Traced cases: registered 5 and looked-up 9 show the looked-up tourist.
				// Registered 5 and 5 fall here. Registered 0 and 9 also fall here, since 0 fails
				// "> 0" above but passes ">= 0". Registered null and 9 reach the final else and
				// show the looked-up tourist.
				initRegisterTourist();
			} else {
				initLookforTourist();
			}
		} else {
			// No profile was found, so the logged-in tourist is shown; initRegisterTourist closes
			// the page if there is none.
			initRegisterTourist();
		}

	}
	/**
	 * 此方法业务范畴：初始化注册时用户的信息
	 * 
	 * 
	 */
	private void initRegisterTourist() {
		// With no logged-in tourist there is nothing to display, so the page closes and nothing
		// below runs.
		if (curTourist == null) {
			finish();
			return;
		}
		curLookUsername = curTourist.getUsername();
		cur_Signature = curTourist.getSignature();
		cur_tel = curTourist.getTel();
		cur_email = curTourist.getMemEmail();
		cur_password = curTourist.getPassword();
		// Each field that is null, empty or the literal text "null" gets a placeholder string
		// resource. The placeholder is also written back into curTourist, so later reads of that
		// object see it instead of the blank value.
		if (cur_Signature == null || cur_Signature.equals("")
				|| cur_Signature.equals("null")) {
			cur_Signature = getString(R.string.home_signature_null);
			curTourist.setSignature(cur_Signature);
		}
		if (cur_tel == null || cur_tel.equals("")
				|| cur_tel.equals("null")) {
			cur_tel = getString(R.string.home_null);
			curTourist.setTel(cur_tel);
		}
		if (cur_email == null || cur_email.equals("")
				|| cur_email.equals("null")) {
			cur_email = getString(R.string.home_null);
			curTourist.setMemEmail(cur_email);
		}
		if (curLookUsername == null || curLookUsername.equals("")
				|| curLookUsername.equals("null")) {
			curLookUsername = getString(R.string.home_username_null);
			curTourist.setUsername(curLookUsername);
		}
		if (cur_password == null || cur_password.equals("")
				|| cur_password.equals("null")) {
			cur_password = getString(R.string.home_username_null);
			curTourist.setPassword(cur_password);
		}
		if (curTourist != null) {
			String username = curTourist.getUsername();
			String signature = curTourist.getSignature();
			if (!TextUtils.isEmpty(username)) {
				usernameTV.setText(curTourist.getUsername());
			}
			if (!TextUtils.isEmpty(signature)) {
				signatureTV.setText(curTourist.getSignature());
			}
		}

		// The title is always the default string resource. Only the time and content come from the
		// comment, and each is set only when present.
		if (commentRemote != null) {
			String curTL_Content = commentRemote.getComContent();
			String curTL_Datetime = commentRemote.getCreateTime();
			String TL_Title = getString(R.string.comment_title_default);
			if (curTL_Datetime != null && !curTL_Datetime.equals("")
					&& !curTL_Datetime.equalsIgnoreCase("null")) {
				TL_DatetimeTV.setText(curTL_Datetime);
			}
			if (!TextUtils.isEmpty(curTL_Content)) {
				// Eight leading spaces indent the first line of the content.
				TL_ContentTV.setText("        " + curTL_Content);
			}
			if (TL_Title != null && !TL_Title.equals("")
					&& !TL_Title.equalsIgnoreCase("null")) {
				TL_TitleTV.setText(TL_Title);
			}
		}

		// 如果用户照片存在则显示即可
		if (curTourist != null) {
			initPhoto(curTourist);
			touristHeadPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// isLogin is reset first so an earlier success cannot carry over. getLogin
					// sets it to true only when a tourist is found; otherwise it opens the login
					// screen and the lookup below is skipped.
					isLogin = false;
					getLogin("TouristInformationActivityfornewui",curTourist);
					if (isLogin) {
						// Target is the looked-up tourist when one was loaded, otherwise the
						// logged-in tourist.
						Long curTourist_tempId = -1L;
						if (curLookforTourist != null) {
							curTourist_tempId = curLookforTourist.getId();
						} else {
							curTourist_tempId = curTourist.getId();
						}
						Long curTouristId = -1L;
						Tourist curTouristTemp = null;
						if (curTourist != null) {
							curTouristId = curTourist.getId();
						}
						// The lookup needs a positive viewer id. A null result means the viewer
						// may not see that member, so a toast from home_infomation_secret is shown
						// instead of opening the details.
						if ((curTouristId > 0) && (curTourist_tempId >= 0)) {
							curTouristTemp = DataPreload.getTourist(
									curTouristId, curTourist_tempId);
						}
						if (curTouristTemp != null) {
							DataPreload.toMemberDetailInformation(curTouristTemp.getId(), CommentDetailActivity.this);
						} else {
							Toast.makeText(mActivity, getText(R.string.home_infomation_secret),
									Toast.LENGTH_SHORT).show();
						}

					}
				}
			});
		}
	}
	/**
	 * 此方法业务范畴：根据游客ID初始化游客的对象信息
	 * 
	 * 
	 */
	public void initLookforTourist() {
		// Same flow as initRegisterTourist, but it uses curLookforTourist and writes the
		// placeholders back into that object.
		Tourist tempTourist = curLookforTourist;
		// 如果查询游客为空则关闭页面
		if (tempTourist == null) {
			finish();
		}
		String tempUsername = tempTourist.getUsername();
		String temp_Signature = tempTourist.getSignature();
		String temp_tel = tempTourist.getTel();
		String temp_email = tempTourist.getMemEmail();
		String temp_password = tempTourist.getPassword();
		if (temp_Signature == null || temp_Signature.equals("")
				|| temp_Signature.equals("null")) {
			temp_Signature = getString(R.string.home_signature_null);
			tempTourist.setSignature(temp_Signature);
		}
		if (temp_tel == null || temp_tel.equals("")
				|| temp_tel.equals("null")) {
			temp_tel = getString(R.string.home_null);
			tempTourist.setTel(temp_tel);
		}
		if (temp_email == null || temp_email.equals("")
				|| temp_email.equals("null")) {
			temp_email = getString(R.string.home_null);
			tempTourist.setMemEmail(temp_email);
		}
		if (tempUsername == null || tempUsername.equals("")
				|| tempUsername.equals("null")) {
			tempUsername = getString(R.string.home_username_null);
			tempTourist.setUsername(tempUsername);
		}
		if (temp_password == null || temp_password.equals("")
				|| temp_password.equals("null")) {
			temp_password = getString(R.string.home_username_null);
			tempTourist.setPassword(temp_password);
		}
		
		int memSex = tempTourist.getMemSex();
		DataPreload.memSexToString(memSex);
		// Refreshed from the record actually displayed, so it matches the tourist shown.
		cur_true_Lookfor_uid = tempTourist.getId();
		usernameTV.setText(tempTourist.getUsername());
		if (!TextUtils.isEmpty(temp_Signature)) {
			signatureTV.setText(temp_Signature);
		}

		if (commentRemote != null) {
			String curTL_Content = commentRemote.getComContent();
			String curTL_Datetime = commentRemote.getCreateTime();
			String TL_Title = getString(R.string.comment_title_default);
			if (curTL_Datetime != null && !curTL_Datetime.equals("")
					&& !curTL_Datetime.equalsIgnoreCase("null")) {
				TL_DatetimeTV.setText(curTL_Datetime);
			}
			if (curTL_Content != null && !curTL_Content.equals("")
					&& !curTL_Content.equalsIgnoreCase("null")) {
				TL_ContentTV.setText("        " + curTL_Content);
			}
			if (TL_Title != null && !TL_Title.equals("")
					&& !TL_Title.equalsIgnoreCase("null")) {
				TL_TitleTV.setText(TL_Title);
			}
		}

		// 如果用户照片存在则显示即可
		if (tempTourist != null) {
			initPhoto(tempTourist);
			touristHeadPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isLogin = false;
					// Unlike the logged-in variant, a null detail lookup here shows no toast.
					getLogin("TouristInformationActivityfornewui",curLookforTourist);
					if (isLogin) {
						Long curTourist_tempId = curLookforTourist.getId();
						Long curTouristId = -1L;
						Tourist curTouristTemp = null;
						if (curTourist != null) {
							curTouristId = curTourist.getId();
						}
						if ((curTouristId > 0) && (curTourist_tempId >= 0)) {
							curTouristTemp = DataPreload.getTourist(
									curTouristId, curTourist_tempId);
						}
						if (curTouristTemp != null) {
							DataPreload.toMemberDetailInformation(curTouristTemp.getId(), CommentDetailActivity.this);
						}
					}
				}
			});
		}
	}
	
	// 保存收藏 实例化Entity==========
	private UrlEncodedFormEntity makeFavoriteEntity() {
		// Sends Rel_Id, Mem_Id, Fav_Type and Fav_Datetime as a UTF-8 form. UTF-8 is a charset
		// every Java platform must support, so the catch does not fire in practice.
		UrlEncodedFormEntity entity = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Rel_Id", Rel_Id_submit + ""));
		params.add(new BasicNameValuePair("Mem_Id", Mem_Id_submit + ""));
		params.add(new BasicNameValuePair("Fav_Type",new StringBuilder(String.valueOf(Fav_Type_submit)).toString()));
		params.add(new BasicNameValuePair("Fav_Datetime", Fav_Datetime_submit));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	/**
	 * Blocking network call that returns whatever text HttpUtil reads back; it is called only from
	 * SaveFavoritePageTask.doInBackground, off the main thread.
	 */
	private String favoriteSave() {
		String url = "http://203.0.113.10:8001/yc_0916_json_start/servlet/FavoriteSaveServlet";
		HttpPost request = HttpUtil.getHttpPost(url);
		request.setEntity(makeFavoriteEntity());
		String result = HttpUtil.queryStringForPost(request);
		return result;
	}

	/**
	 * 此方法业务范畴：保存收藏
	 * 
	 * 
	 */
	class SaveFavoritePageTask extends AsyncTask<String, Integer, String> {
		/**
		 * Shows the progress dialog at construction, so the task must be created on the main
		 * thread.
		 */
		public SaveFavoritePageTask(Context context) {
			showDialog(DIALOG_PROCESS_UPDATE);
		}

		@Override
		protected String doInBackground(String... params) {
			String msgAll = favoriteSave();
			return msgAll;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// removeDialog drops the cached dialog, so the next showDialog for this id builds a
			// new one.
			removeDialog(DIALOG_PROCESS_UPDATE);
			String msg = result;
			// Server codes: "1" saved, "0" failed, "2" already saved. A null, empty or "null"
			// reply counts as failure, and any other text shows no toast.
			if ((null != msg) && (!msg.equalsIgnoreCase(""))
					&& (!msg.equals("null"))) {
				if (msg.equals("1")) {
					Toast.makeText(CommentDetailActivity.this, getText(R.string.favorite_save_success),
							Toast.LENGTH_LONG).show();
				} else if (msg.equals("0")) {
					Toast.makeText(CommentDetailActivity.this, getText(R.string.favorite_save_fault),
							Toast.LENGTH_LONG).show();
				} else if (msg.equals("2")) {
					Toast.makeText(CommentDetailActivity.this, getText(R.string.favorite_save_same),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CommentDetailActivity.this, getText(R.string.favorite_save_fault),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
			pdialog.setProgress(values[0]);
		}
	}
	// 保存点评 实例化Entity==========
	private UrlEncodedFormEntity makeCheckinCommentEntity() {
		// Nine form fields, all filled by initComment. Com_Reply is the literal text "null", and a
		// missing Com_MemId or Com_RepMemId is sent as "null" too.
		UrlEncodedFormEntity entity = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Rel_Id", Rel_Id + ""));
		params.add(new BasicNameValuePair("Com_Type", new StringBuilder(String.valueOf(Com_Type)).toString()));
		params.add(new BasicNameValuePair("Com_MemId", Com_MemId + ""));
		params.add(new BasicNameValuePair("Com_MemName", Com_MemName));
		params.add(new BasicNameValuePair("Com_Content", Com_Content));
		params.add(new BasicNameValuePair("Com_RepMemId", Com_RepMemId + ""));
		params.add(new BasicNameValuePair("Com_RepMemName", Com_RepMemName));
		params.add(new BasicNameValuePair("Com_Reply", Com_Reply));
		params.add(new BasicNameValuePair("Com_Datetime", Com_Datetime));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	/**
	 * Same blocking POST pattern as favoriteSave, but to the comment servlet; it is called from
	 * SaveCommentPageTask.doInBackground.
	 */
	private String commentSave() {
		String url = "http://203.0.113.10:8001/yc_0916_json_start/servlet/CommentSaveServlet";
		HttpPost request = HttpUtil.getHttpPost(url);
		request.setEntity(makeCheckinCommentEntity());
		String result = HttpUtil.queryStringForPost(request);
		return result;
	}
	/**
	 * 此方法业务范畴：保存执行点评
	 * 
	 * 
	 */
	class SaveCommentPageTask extends AsyncTask<String, Integer, String> {
		/**
		 * Like the favorite task, it shows the update dialog when constructed and removes it in
		 * onPostExecute.
		 */
		public SaveCommentPageTask(Context context) {
			showDialog(DIALOG_PROCESS_UPDATE);
		}

		@Override
		protected String doInBackground(String... params) {
			String msgAll = commentSave();
			return msgAll;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			removeDialog(DIALOG_PROCESS_UPDATE);
			String msg = result;
			// Only "1" and "0" are recognised here. Other non-empty replies show nothing, while
			// null, empty or "null" show the failure toast.
			if ((null != msg) && (!msg.equalsIgnoreCase(""))
					&& (!msg.equals("null"))) {
				if (msg.equals("1")) {
					Toast.makeText(mActivity, getText(R.string.checkincomment_save_success),
							Toast.LENGTH_LONG).show();
				} else if (msg.equals("0")) {
					Toast.makeText(mActivity, getText(R.string.checkincomment_save_fault),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mActivity, getText(R.string.checkincomment_save_fault),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
			pdialog.setProgress(values[0]);
		}
	}
	/**
	 * 此方法业务范畴：初始化点评提交的数据
	 * 
	 *
	 */
	private void initComment() {
		// 获取点评信息
		if (commentRemote != null) {
			//插入点评结构
			username = commentRemote.getMemName();
			// The username set in this method is replaced by MyApp.getUsername() in onCreate,
			// which runs after this call.
			this.Rel_Id = commentRemote.getId();
			if ((null == username) || (username.equals("")) || (username.equals("null"))) {
				// Example: a member name of null, "" or "null" becomes "anonymous".
				username = "anonymous";
			}
			Rel_Id = commentRemote.getId();
			this.Com_Type = 0;
			// With no logged-in tourist, Com_MemId stays null and Com_MemName stays "", so the
			// reply is sent without an author.
			if (curTourist != null) {
				this.Com_MemId = curTourist.getId();
				this.Com_MemName = curTourist.getUsername();
			}
			// The reply is addressed to the comment's author, so the commenter becomes the person
			// being replied to.
			this.Com_RepMemId = commentRemote.getComMemId();
			this.Com_RepMemName = commentRemote.getMemName();
			this.Com_Reply = "null";
			// The submitted time comes from getStrTime, while the screen shows getCreateTime.
			this.Com_Datetime = commentRemote.getStrTime();
			
		}
	}
	
	/**
	 * Reports its result through the isLogin field, not a return value. It works synchronously, so
	 * callers reset isLogin first and test it right after the call.
	 */
	private void getLogin(String toPage, Tourist tourist) {
		// 如果当前APP没有存储用户名密码的缓存文件，则跳转登录界面
		String appDir = MyApp.getAppDir();
		// This local shadows the field of the same name. A tourist restored from the cache file
		// below sets isLogin but does not replace the activity's curTourist.
		Tourist curTourist = MyApp.getTourist();
		if (curTourist == null) {
			// The login cache is the file isloading.dat in the app folder, read back into a
			// Tourist by DatDeal.
			String datPath = appDir + File.separator + "isloading"
					+ ".dat";
			if (!TextUtils.isEmpty(datPath)
					&& FileUtil.isExist(datPath)) {
				try {
					DatDeal<Tourist> datDeal = new DatDeal<Tourist>();
					curTourist = datDeal.getObjectFromCacche(datPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (curTourist == null) {
				Intent intent = new Intent();
				// Nobody is logged in. The login screen gets the page name to continue to and,
				// when given, the tourist being viewed.
				intent.setClass(mActivity, LoginActivity_Two.class);
				intent.putExtra("toPage", toPage);
				Bundle mbundle = new Bundle();
				if (tourist != null) {
					try {
						mbundle.putSerializable("tourist", tourist);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				intent.putExtras(mbundle);
				// 执行跳转操作
				startActivity(intent);
			} else {
				isLogin = true;
			}
		} else {
			isLogin = true;
		}
	}
	/**
	 * 此方法业务范畴：initPhoto
	 * 
	 *
	 */
	private void initPhoto(Tourist curLookforTourist){

		// The parameter shadows the field of the same name. Any tourist passed in is handled the
		// same way.
		if (curLookforTourist != null) {
			try {

				String curMem_Pic_url = DataPreload.getMem_Pic_url(curLookforTourist, 64);
				if (!TextUtils.isEmpty(curMem_Pic_url)) {
					// Maps the remote URL to a file under picpath. A file already present there is
					// decoded within 175 by 175 and shown without any network access.
					sdPath = DataPreload.convertRemoteUrlToSdPath(picpath,curMem_Pic_url, 1);
					if (!TextUtils.isEmpty(sdPath)) {
						bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath, 175, 175, true);
					}
					if (bitmap != null) {
						touristHeadPic.setImageBitmap(bitmap);
						MyLog.i("dalnovio_CommentDetailActivity:local:sdPath:" + sdPath);
					} else {
						if(!TextUtils.isEmpty(curMem_Pic_url)){

							// Keeps everything up to and including the last slash so the folder
							// can be created. For example, "/sdcard/gongwan/picture/headpic/a.jpg"
							// gives "/sdcard/gongwan/picture/headpic/".
							String filepath = sdPath.substring(0, sdPath.lastIndexOf("/") + 1);
							File file = new File(filepath);
							if (!file.exists()) {
								file.mkdirs();
							}
							String attPic = curMem_Pic_url;
							// The download runs on its own and reports back through handler with
							// MSGGOOD. The picture stays as the layout default until then.
							new DownloadTask(attPic, 5, sdPath, handler, MSGGOOD, 0).start();
							MyLog.i("dalnovio_CommentDetailActivity:local_remote:" + sdPath);
							// Marks the file as still downloading, so onPause will delete it if
							// the user leaves first.
							fileNameSdcard = sdPath;

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created as the activity is built on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSGGOOD:
				// 下载完成后保留sdcard缓存，不在onPause中删除
				fileNameSdcard = null;
				if (!TextUtils.isEmpty(sdPath)) {
					bitmap = PhotoUtil
					.getBitMapFromSdcardHWLimit(sdPath, 175, 175, true);
					if (bitmap != null && touristHeadPic != null) {
						touristHeadPic.setImageBitmap(bitmap);
						MyLog.i("dalnovio_CommentDetailActivity:remoteFinished:"
								+ sdPath);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onPause() {
		MyLog.i("dalnovio_CommentDetailActivity:onPause:start");
		// Deletes only the file of a download that has not reported completion; finished files
		// stay cached.
		if(!TextUtils.isEmpty(fileNameSdcard))
		{
			try {
				MyLog.i("dalnovio_CommentDetailActivity:onPause:start222");
				FileUtil.deleteFile(fileNameSdcard);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}
	// 画廊适配器
	public class myInternetGalleryAdapter extends BaseAdapter {
		private Context myContext;
		private int mGalleryItemBackground;

		public myInternetGalleryAdapter(Context c) {
			this.myContext = c;
			TypedArray typedArray = myContext
					.obtainStyledAttributes(R.styleable.Gallery);
			// Reads the first attribute of the Gallery styleable as the background resource for
			// each item; 0 if it is not set.
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
			// 回收
			typedArray.recycle();
		}

		public int getCount() {
			return picAL.size();
		}

		/**
		 * Returns the position, not the URL; the adapter looks up picAL itself in getView.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Halves with each step away from the centre: offset 0 gives 1, ±1 gives 0.5, ±2 gives
		 * 0.25. The value is always positive.
		 */
		public float getScale(boolean focused, int offset) {
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

		/**
		 * A new ImageView is made for every call and convertView is not reused. The image is
		 * fetched and decoded on the calling thread. Size, scaling and background are set only
		 * when decoding succeeds, so a failed load returns an empty, unsized view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(myContext);
			try {
				URL aryURI;
				Bitmap bm = null;
				aryURI = new URL(picAL.get(position));
				URLConnection conn = aryURI.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				bm = BitmapFactory.decodeStream(is);
				is.close();
				if (bm != null) {
					imageView.setImageBitmap(bm);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(new Gallery.LayoutParams(200, 150));
					imageView.setBackgroundResource(mGalleryItemBackground);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return imageView;
		}
	}
}
