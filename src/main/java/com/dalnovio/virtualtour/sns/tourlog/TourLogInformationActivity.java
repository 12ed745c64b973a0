/*
 * Shows one travel log passed in the launching intent: its title, time, view count and HTML body,
 * plus a profile header (name, signature, head picture). onCreate reads the log and the logged-in
 * tourist, fills the comment fields through initComment, binds the views, then initTourist picks
 * whose profile to show: either the log's author fetched through DataPreload or the logged-in
 * member. Head pictures come from an SD-card cache, or DownloadTask fetches them and reports
 * MSGGOOD to handler, which redraws the picture. Writing a comment and saving a favorite both send
 * a logged-out user to login first and resume in onActivityResult. Favorites and comments are
 * posted as form entities by AsyncTasks that show and then remove the DIALOG_PROCESS_UPDATE
 * progress dialog.
 */
package com.dalnovio.virtualtour.sns.tourlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.TourLogRemote;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.HttpUtil;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyImageViewTwo;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.sns.comment.EditActivity_Comment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

// 浏览游记详情页面 
public class TourLogInformationActivity extends Activity 
{
	/**
	 * Also handed to the comment editor under the "TAG" extra so that screen knows where it was
	 * opened from.
	 */
	public final static String TAG = TourLogInformationActivity.class.getSimpleName();

	// 旅游网存在系统中的数据参数
	private TourLogRemote tourLogRemote; // 路线记录对象
	
	private Tourist curTourist; // 当前登录的对象（登录对象）
	private Tourist curLookforTourist; // 当前被浏览的对象
	/**
	 * Written in initTourist and again in initLookforTourist from the fetched tourist's id;
	 * compared with register_tourist_id to decide whose profile is shown.
	 */
	private Long cur_true_Lookfor_uid; // 当前被浏览的对象的id（被浏览对象）
	/**
	 * Stays null when nobody is logged in, which sends initTourist down the path that uses the
	 * author's id for both arguments.
	 */
	private Long register_tourist_id; // 当前登录的对象的id
	/**
	 * Assigned in onCreate after initComment has run, so it is null during initComment; later it
	 * serves as the Context for tasks, dialogs and intents.
	 */
	private Activity mActivity;
	
	// 用于控制在onCreateDialog里显示成哪一个视图
	private static final int DIALOG_PROCESS = 0; // 正在上传中
	/**
	 * These ids go to showDialog; onCreateDialog builds the matching dialog the first time an id
	 * is shown.
	 */
	private static final int INIT_DIALOG_PROCESS = 2; // 正在数据查询中
	private static final int DIALOG_PROCESS_UPDATE = 4; // 正在更新处理中
	private static final int DIALOG_PROCESS_TOURISTQUERY = 5; // 正在查询查看的游客信息中
	private static final int DIALOG_CHECKIN_COMMENT_ENTRY = 6; // 填写评论的内容
												
	/**
	 * Message code given to DownloadTask; handler's MSGGOOD case is the only one that reacts.
	 */
	private static final int MSGGOOD = 1000; // 表示正常通讯状态

	/**
	 * Used as a dialog id in the same switch as the DIALOG_ constants, so its value 1 must not
	 * collide with them.
	 */
	private static final int SERVER_NO_STARTED = 1; // 服务器未开启

	private Bitmap bitmap; // 本地用到的头像
	/**
	 * Holds the download target while a head-picture download is pending; handler clears it on
	 * MSGGOOD, and onPause deletes any file still named here.
	 */
	private String fileNameSdcard; // 要删除的文件
	private ProgressDialog pdialog, pdialog_init;
	
	private MyImageViewTwo touristHeadPic;
	/**
	 * Shared between initPhoto, which computes it, and handler, which decodes the file at this
	 * path once the download reports in.
	 */
	private String sdPath = ""; // 下载到SD卡上文本的路径
	/**
	 * Base directory passed to DataPreload.convertRemoteUrlToSdPath when mapping a picture URL to
	 * a cache file.
	 */
	private static String picpath = "/sdcard/gongwan/picture/headpic/";
	private TextView usernameTV, signatureTV; // 游记的
	private TextView TL_TitleTV;
	private WebView WV_ContentWV;

	private String path; 
	/**
	 * The only data source of myInternetGalleryAdapter; each entry is read as a URL string.
	 */
	private ArrayList<String> picAL = new ArrayList<String>(); // 本地游客相册专用
	
	// 旅游网存在系统中的数据参数
	String touristMsg = "";
	/**
	 * Both this and curHeadPicUri receive the picked image URI in onActivityResult's fallback
	 * branch.
	 */
	String curUri = ""; // 当前获取相册图片的uri地址
	String curHeadPicUri = ""; // 当前获取头像图片的uri地址
	String reviews;
	/**
	 * The next five fields are filled by initRegisterTourist, with placeholder strings when the
	 * tourist's value is missing.
	 */
	private String curLookUsername = ""; // 当前看的用户姓名(注册或查看其他用户)
	private String cur_Signature = ""; // 当前看的个性签名
	private String cur_tel = ""; // 当前看的用户手机
	private String cur_email = ""; // 当前看的用户邮箱
	private String cur_password = ""; // 当前看的用户密码

	/**
	 * First set by initComment to the log's member name, then overwritten in onCreate by
	 * MyApp.getUsername().
	 */
	private String username; // 普通用户登录时的用户名
	
	// 评论数据属性
	private Long Rel_Id=-1L; // 关联对象
	private String reply = ""; // 对象回复内容
	private int Com_Type=0; // 评论类型
	/**
	 * Stays null when nobody is logged in; string concatenation then posts the text "null" for it.
	 */
	private Long Com_MemId; // 评论会员id
	private String Com_MemName=""; // 评论会员名称
	private String Com_Content=""; // 评论内容
	private Long Com_RepMemId; // 回复的会员id
	private String Com_RepMemName=""; // 回复的会员名称
	private String Com_Reply=""; // 具体回复的内容
	/**
	 * Copied from the log's own time string, not the current time.
	 */
	private String Com_Datetime=""; // 评论时间
	private Long curLookTouristId = -1L; // 当期你查看的游客的id
	/**
	 * Empty until toNextActivity sends the user to login; onActivityResult then uses it to resume
	 * the comment flow.
	 */
	private String toPage = "";
	private TextView TL_DatetimeTV,TL_ViewTV;
	
	//favorite(收藏东西)数据属性
	private Long Rel_Id_submit;// 关联对象
	private Long Mem_Id_submit;// 会员id
	private int Fav_Type_submit;// 收藏类型
	private String Fav_Datetime_submit;// 收藏时间

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must be called before setContentView; Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		Bundle extras = getIntent().getExtras();
		// If the intent has no extras, extras is null and the NullPointerException lands in the
		// catch, leaving tourLogRemote null so every log-dependent step is skipped.
		try {
			tourLogRemote = (TourLogRemote) extras.get("tourLogRemote");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Null when no one is logged in; register_tourist_id then stays null.
		this.curTourist = MyApp.getTourist(); // 当前登录的游客
		if (curTourist != null) {
			this.register_tourist_id = curTourist.getId();
		}
		// Views must be inflated before the findViewById calls below and before initTourist writes
		// text into them.
		setContentView(R.layout.tourlog_information);
		
		// Depends on tourLogRemote and curTourist, both set above.
		initComment(); // 初始化评论的内容
		
		// 全局的对象
		mActivity = this;
		// Replaces the author name initComment stored in this field with the logged-in user's
		// name.
		username = MyApp.getUsername(); // 当前用户username(如果普通用户登录则会有username)
		
		touristHeadPic = (MyImageViewTwo) this.findViewById(R.id.touristHeadPic); // 个人头像
		usernameTV = (TextView) this.findViewById(R.id.usernameTV);
		signatureTV = (TextView) this.findViewById(R.id.signatureTV);
		TL_TitleTV = (TextView) this.findViewById(R.id.TL_TitleTV); // 游记记录标题
		
		WV_ContentWV = (WebView) this.findViewById(R.id.WV_ContentWV); // 游记内容
		// Returning true for every URL means links inside the log body neither load in this
		// WebView nor open a browser.
		WV_ContentWV.setWebViewClient(new WebViewClient(){   
	        @Override    
	        public boolean shouldOverrideUrlLoading(WebView view, String url) 
	        {
	            return true;   
	        }
	    });
		WebSettings webSettings = WV_ContentWV.getSettings();
		// SINGLE_COLUMN fits the log's HTML to the screen width.
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		
		TL_ViewTV = (TextView) this.findViewById(R.id.TL_ViewTV); // 查看多少次
		TL_DatetimeTV = (TextView) this.findViewById(R.id.TL_DatetimeTV); // 游记时间
		
		// 初始化游客相关信息
		initTourist();
	}	
	
	/**
	 * Takes the text after the first dot and accepts only lowercase "jpg", "png" or "jpeg". For
	 * example "/sdcard/gongwan.png" gives "png" and passes; "a.b.png" gives "b.png" and fails; a
	 * name without a dot uses the whole name because indexOf returns -1.
	 */
	private boolean validate(String fileName)
	{
		boolean validate = false;
		if(fileName != null && !fileName.equals("")){
			int idx = fileName.indexOf(".");
	    	String subfix = fileName.substring(idx+1);
	    	if(subfix != null){
		    	if(subfix.equals("jpg") 
		    			|| subfix.equals("png") 
		    					|| subfix.equals("jpeg")
		    			)
		    	{
		    		validate = true;
		    	}
	    	}
		}
    	return validate;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("dalnovio", "TourLogInformationActivity=in 1");
		// Only RESULT_OK results are handled; a cancelled login or picker goes straight to super.
		if(resultCode == RESULT_OK){
			Log.d("dalnovio", "TourLogInformationActivity=in 2");
			// Request code 1 is used only by the favorite button's login, so replaying that click
			// saves the favorite now that a tourist is logged in.
			if(requestCode == 1){
				// 登录后收藏
				onClick(findViewById(R.id.favorite_number));
			} else if(!TextUtils.isEmpty(toPage) && toPage.equalsIgnoreCase(TourLogInformationActivity.class.getSimpleName())){
				// 普通用户的评论(如果为普通登陆则显示评论内容)
				Log.d("dalnovio", "TourLogInformationActivity=login in  return ok");
				toNextActivity();
			} else {
				// Any other OK result is treated as an image pick whose URI arrives as the
				// intent's data string.
				String uri = data.getDataString();
				curHeadPicUri = uri;
				curUri = uri;
				
				try {
					// Decoding happens off the main thread; onPreExecute grabs the ContentResolver
					// on the main thread first.
					new AsyncTask<String, Integer, Bitmap>(){
						private ContentResolver cr; 
						String filename = "gongwan";
						
						@Override
						protected void onPreExecute(){
							cr = getContentResolver();
						}
						
						@Override
						protected Bitmap doInBackground(String... params) {
							Bitmap bitmap = null;
							
							if(params!=null && params.length==1
									&& !TextUtils.isEmpty(params[0]))
							{
								try {
									// Reads the picked content URI and decodes it, then stores the
									// bitmap under the name held in filename.
									bitmap = BitmapFactory.decodeStream(cr.openInputStream(Uri.parse(params[0])));						
									PhotoUtil.saveMyBitmap(filename, bitmap);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							return bitmap;
						}
						
						@Override
						protected void onPostExecute(Bitmap result){
							// Builds the path from the same filename passed to
							// PhotoUtil.saveMyBitmap, giving "/sdcard/gongwan.png".
							path = "/sdcard/" + filename + ".png";
							
							String fileName = path;
							
							validate(fileName);
							// result is null when decoding failed, which clears the head picture.
							touristHeadPic.setImageBitmap(result);
						}
					}.execute(uri);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	    // Called for every result, handled or not.
	    super.onActivityResult(requestCode, resultCode, data);
	}
		
	 @Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		AlertDialog.Builder builder;
		AlertDialog alert;

		// showDialog calls this once per id and caches the dialog; removeDialog drops it so the
		// next showDialog builds a fresh one.
		switch (id) {
		case INIT_DIALOG_PROCESS:
			// 数据查询，、
			pdialog_init = new ProgressDialog(this);
			pdialog_init.setMessage("查询中...");
			pdialog_init.setIndeterminate(false);
			pdialog_init.setCancelable(true);
			pdialog_init.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_init.show();
			dialog = pdialog_init;
			return dialog;
		case DIALOG_PROCESS_UPDATE:
			// 更新ing，、
			ProgressDialog pdialog_update = new ProgressDialog(this);
			pdialog_update.setMessage("更新中，请稍后..");
			pdialog_update.setTitle("更新");
			pdialog_update.setIndeterminate(false);
			pdialog_update.setCancelable(true);
			pdialog_update.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_update.setButton(DialogInterface.BUTTON_POSITIVE,
					"取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Closes the dialog only; a running save task still finishes, calls
							// removeDialog and shows its toast.
							pdialog_update.cancel();
						}
					});
			pdialog_update.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			pdialog_update.show();
			dialog = pdialog_update;
			return dialog;
		// Non-cancelable notice; the empty click handler still closes it because AlertDialog
		// buttons dismiss by default.
		case SERVER_NO_STARTED:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("远程服务器正在维护中，请稍后再试试！")
					.setCancelable(false)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			alert = builder.create();
			alert.show();
			return alert;
		case DIALOG_PROCESS:
			// 上传照片
			ProgressDialog pdialog = new ProgressDialog(this);
			pdialog.setMessage("上传中，请稍后..");
			pdialog.setTitle("上传");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(true);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog
					.setButton(
							DialogInterface.BUTTON_POSITIVE,
							"取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									pdialog.cancel();
								}
							});
			pdialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			pdialog.show();
			dialog = pdialog;
			return dialog;
		case DIALOG_PROCESS_TOURISTQUERY:
			// 查询游客
			ProgressDialog pdialogTouristQuery = new ProgressDialog(mActivity);
			pdialogTouristQuery.setMessage("查询中，请稍后..");
			pdialogTouristQuery.setTitle("查询");
			pdialogTouristQuery.setIndeterminate(false);
			pdialogTouristQuery.setCancelable(true);
			pdialogTouristQuery.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialogTouristQuery.setButton(DialogInterface.BUTTON_POSITIVE,
					"取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling the tourist query leaves the screen entirely.
							finish();
						}
					});
			pdialogTouristQuery.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			pdialogTouristQuery.show();
			dialog = pdialogTouristQuery;
			return dialog;
			
		// Built but not shown here; showDialog shows the returned dialog.
		case DIALOG_CHECKIN_COMMENT_ENTRY:
			// 评论、
			LayoutInflater factoryCheckInComment = LayoutInflater.from(this);
			View textEntryViewCheckInComment = factoryCheckInComment
					.inflate(R.layout.checkincomment_alert_dialog_text, null);
			final EditText checkincomment_edit = (EditText) textEntryViewCheckInComment
					.findViewById(R.id.checkincomment_edit);
			alert = new AlertDialog.Builder(mActivity)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.checkin_comment_alert_dialog)
					.setView(textEntryViewCheckInComment)
					.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 保存文本.....
									reply = checkincomment_edit.getText().toString().trim();
									// The text is trimmed first, so "  nice " posts "nice"; empty
									// input or the literal text "null" posts nothing.
									if (reply != null && !reply.equals("") && !reply.equals("null")) {
										// 上传评论内容
										Com_Content = reply;
										// The constructor already opens the progress dialog; the
										// string argument is ignored by doInBackground.
										SaveCommentPageTask saveAdmirePageTask = new SaveCommentPageTask(mActivity);
										saveAdmirePageTask.execute("");
									}
								}
							})
					.setNegativeButton(R.string.str_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			return alert;
		}
		// Unknown ids return null, so showDialog with them shows nothing.
		return null;
	}
	
	// 初始化对象（刚进来时初始化旅游记录）
	
	private void initTourist()
	{
		// With no log, curLookforTourist stays null and the method ends in initRegisterTourist.
		if (this.tourLogRemote != null) {
			
			// The log author's member id; the viewed profile is this person's.
			this.curLookTouristId = tourLogRemote.getMemId();
			
			// 进入路线详情，当前登录用户（注册或普通登录）
			if (curLookTouristId != null && register_tourist_id != null
					&& register_tourist_id >= 0 && curLookTouristId >= 0) {
				// Offline, curLookforTourist stays null and the logged-in member's own profile is
				// shown instead.
				boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
				if (isNetOk) {
					// The fetch is called on the main thread and its return value is used
					// directly; the logged-in id goes first as the viewer.
					curLookforTourist = DataPreload.getTourist(register_tourist_id, curLookTouristId);
				}
			}
			// 进入路线详情，当前登录用户为其他用户指定的用户
			else if (curLookTouristId != null && curLookTouristId >= 0) {
				boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
				if (isNetOk) {
					// With nobody logged in, the author id fills both arguments.
					curLookforTourist = DataPreload.getTourist(curLookTouristId,curLookTouristId);
				}
			}
		}
		
		// Examples: logged in as 5 viewing author 7 goes to initLookforTourist; logged in as 7
		// viewing author 7 goes to initRegisterTourist; not logged in with author 7 fails both
		// tests and reaches the final initLookforTourist; logged in as 0 with author 7 fails the
		// first test (needs > 0) and passes the second, so initRegisterTourist runs.
		if (curLookforTourist != null) {
			this.cur_true_Lookfor_uid = curLookforTourist.getId();
			
			// 被查看的是其他用户
			if (this.register_tourist_id != null
					&& this.cur_true_Lookfor_uid != null
					&& this.register_tourist_id > 0
					&& this.cur_true_Lookfor_uid > 0
					&& !this.cur_true_Lookfor_uid.equals(register_tourist_id))
			{		
				initLookforTourist();
			}
			// 当前登录用户为本人或被查看对象的id无效
			else if ((this.register_tourist_id != null
					&& this.register_tourist_id >= 0) || this.cur_true_Lookfor_uid == null
					|| this.cur_true_Lookfor_uid <= 0) 
			{
				initRegisterTourist();
			}
			else
			{
				initLookforTourist();
			}
		}else
		{
			// Reached when no log was passed, the network was down or the fetch returned null.
			initRegisterTourist();
		}		
	}
	
	// 当前登陆用户为注册用户(本人)
	private void initRegisterTourist()
	{
		// Without a logged-in tourist there is no profile to show, so the screen closes; return
		// stops the view updates below.
		if (this.curTourist == null)
		{
			finish();
			return;
		}
		
		this.curLookUsername = curTourist.getUsername();
		this.cur_Signature = curTourist.getSignature();
		this.cur_tel = curTourist.getTel();
		this.cur_email = curTourist.getMemEmail();
		this.cur_password = curTourist.getPassword();

		// Each missing, empty or literal "null" value is replaced by a placeholder string and
		// written back onto curTourist, so later reads of that object see the placeholder.
		if (cur_Signature == null || cur_Signature.equals("")
				|| cur_Signature.equals("null")) {
			cur_Signature = this.getString(R.string.home_signature_null);
			curTourist.setSignature(cur_Signature);
		}
		if (cur_tel == null || cur_tel.equals("") || cur_tel.equals("null")) {
			cur_tel = this.getString(R.string.home_null);
			curTourist.setTel(cur_tel);
		}
		if (cur_email == null || cur_email.equals("")
				|| cur_email.equals("null")) {
			cur_email = this.getString(R.string.home_null);
			curTourist.setMemEmail(cur_email);
		}
		if (curLookUsername == null || curLookUsername.equals("")
				|| curLookUsername.equals("null")) {
			curLookUsername = this.getString(R.string.home_username_null);
			curTourist.setUsername(curLookUsername);
		}
		if (this.cur_password == null || this.cur_password.equals("")
				|| this.cur_password.equals("null")) {
			this.cur_password = this.getString(R.string.home_username_null);
			curTourist.setPassword(cur_password);
		}
		
		if (this.curTourist != null) {
			
			String username = this.curTourist.getUsername();
			String signature = this.curTourist.getSignature();

			if (!TextUtils.isEmpty(username)) {
				this.usernameTV.setText(this.curTourist.getUsername());
			}

			if (!TextUtils.isEmpty(signature)) {
				this.signatureTV.setText(this.curTourist.getSignature());
			}
		}
		
		if (this.tourLogRemote != null) {

			// The log part below is the same as in initLookforTourist, except the view-count and
			// content checks differ slightly.
			String curTL_Content = this.tourLogRemote.getTlContent();
			String curTL_Datetime = this.tourLogRemote.getStrTime();
			int TL_View = this.tourLogRemote.getTlView();
			String TL_Title = this.tourLogRemote.getTlTitle();
			// 暂不对路线标题进行美化与编码
	
			if (curTL_Datetime != null && !curTL_Datetime.equals("")
					&& !curTL_Datetime.equalsIgnoreCase("null"))
			{
				this.TL_DatetimeTV.setText(curTL_Datetime);
			}
		
			if (!TextUtils.isEmpty(curTL_Content)) {
				// The log body is placed raw inside a minimal XHTML page, so any markup in it
				// renders as HTML.
				String html="<!DOCTYPE html PUBLIC " +
	        	"-//W3C//DTD XHTML 1.0 Transitional//EN" +
	        	"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd>" +
	        	"<html xmlns=http://www.w3.org/1999/xhtml>" +
	        	"<head><meta http-equiv=Content-Type content=text/html;" +
	        			" charset=utf-8/><body>" + curTL_Content +
	        	"</body></html>";
	        	// Passing "utf-8" together with the charset meta keeps non-ASCII text in the body
	        	// readable.
	        	WV_ContentWV.loadDataWithBaseURL(null, new String(html), "text/html", "utf-8", null);
			}

			// Uses >= 0, so a count of zero is still shown; initLookforTourist shows it only when
			// above zero.
			if (TL_View >= 0) {
				this.TL_ViewTV.setText("浏览" + TL_View + "次");
			}
			if (TL_Title != null && !TL_Title.equals("")
					&& !TL_Title.equalsIgnoreCase("null"))
			{
				this.TL_TitleTV.setText(TL_Title);
			}
		}
		
		//网络检查
		if (this.curTourist != null) {
			// The head picture is loaded only when the network is up; otherwise the view keeps its
			// layout default.
			boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
			if (isNetOk) {
				initPhoto(curTourist); // 加载头像
			}		
		}
	}
	
	// 如果当前登陆用户不为本人则取被查看的人的对象(平台上存在的对象)
	public void initLookforTourist() 
	{
		// Reached from initTourist only when curLookforTourist was non-null.
		if (curLookforTourist == null) 
		{
			finish();
		}
		
		String tempUsername = curLookforTourist.getUsername();
		// 个性签名
		String temp_Signature = curLookforTourist
				.getSignature();
		// 手机
		String temp_tel = curLookforTourist.getTel();
		// email
		String temp_email = curLookforTourist.getMemEmail();

		String temp_password = curLookforTourist
				.getPassword();

		// Same placeholder rule as initRegisterTourist, applied to the fetched author object.
		if (temp_Signature == null || temp_Signature.equals("")
				|| temp_Signature.equals("null")) {
			temp_Signature = this.getString(R.string.home_signature_null);
			curLookforTourist.setSignature(temp_Signature);
		}
		if (temp_tel == null || temp_tel.equals("") || temp_tel.equals("null")) {
			temp_tel = this.getString(R.string.home_null);
			curLookforTourist.setTel(temp_tel);
		}
		if (temp_email == null || temp_email.equals("")
				|| temp_email.equals("null")) {
			temp_email = this.getString(R.string.home_null);
			curLookforTourist.setMemEmail(temp_email);
		}
		if (tempUsername == null || tempUsername.equals("")
				|| tempUsername.equals("null")) {
			tempUsername = this.getString(R.string.home_username_null);
			curLookforTourist.setUsername(tempUsername);
		}
		if (temp_password == null || temp_password.equals("")
				|| temp_password.equals("null")) {
			temp_password = this.getString(R.string.home_username_null);
			curLookforTourist.setPassword(temp_password);
		}
		
		int memSex = curLookforTourist.getMemSex();
		DataPreload.memSexToString(memSex);
		// 设置当前被查看用户的id
		this.cur_true_Lookfor_uid = curLookforTourist.getId();
		this.usernameTV.setText(curLookforTourist.getUsername());
		
		
		if (!TextUtils.isEmpty(temp_Signature)) {
			this.signatureTV.setText(temp_Signature);
		}
		
		if (this.tourLogRemote != null) {
			
			String curTL_Content = this.tourLogRemote.getTlContent();
			String curTL_Datetime = this.tourLogRemote.getStrTime();
			int TL_View = this.tourLogRemote.getTlView();
			String TL_Title = this.tourLogRemote.getTlTitle();
			
			if (curTL_Datetime != null && !curTL_Datetime.equals("")
					&& !curTL_Datetime.equalsIgnoreCase("null"))
			{
				this.TL_DatetimeTV.setText(curTL_Datetime);
			}
			
			// Unlike initRegisterTourist, this also skips a body that is the literal text "null".
			if(curTL_Content != null && !curTL_Content.equals("")
					&& !curTL_Content.equalsIgnoreCase("null"))
			{
				String html="<!DOCTYPE html PUBLIC " +
	        	"-//W3C//DTD XHTML 1.0 Transitional//EN" +
	        	"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd>" +
	        	"<html xmlns=http://www.w3.org/1999/xhtml>" +
	        	"<head><meta http-equiv=Content-Type content=text/html;" +
	        			" charset=utf-8/><body>" + curTL_Content +
	        	"</body></html>";
	        	WV_ContentWV.loadDataWithBaseURL(null, new String(html), "text/html", "utf-8", null);
			}
			// Zero views leaves the count view at its layout default.
			if (TL_View > 0) {
				
				this.TL_ViewTV.setText("浏览" + TL_View + "次");
			}
			
			if (TL_Title != null && !TL_Title.equals("")
					&& !TL_Title.equalsIgnoreCase("null"))
			{
				this.TL_TitleTV.setText(TL_Title);
			}
		}
		
		if (this.curLookforTourist != null) {
			boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
			if (isNetOk) {
				// Shows the author's picture rather than the logged-in member's.
				initPhoto(curLookforTourist); // 登录并是否刷新个人照片
			}
		}		
	}
	
	// 收藏功能保存用户信息使用
	private UrlEncodedFormEntity makeFavoriteEntity() {
		// Long and int values are concatenated with "", so a null Long is sent as the text "null".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("Rel_Id", Rel_Id_submit+""));
		params.add(new BasicNameValuePair("Mem_Id", Mem_Id_submit+""));
		params.add(new BasicNameValuePair("Fav_Type", Fav_Type_submit + ""));
		params.add(new BasicNameValuePair("Fav_Datetime", Fav_Datetime_submit));
		
		UrlEncodedFormEntity entity = null;
		try {
			// If UTF-8 were unsupported the entity would stay null and the request would be sent
			// without a body.
			entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return entity;
	}
	
	// favorite收藏使用
	private String favoriteSave() {
		String url = "http://192.168.16.104:8001/yc_0916_json_start/servlet/FavoriteSaveServlet";
		// Runs inside SaveFavoritePageTask.doInBackground, so the blocking POST stays off the main
		// thread; the server's reply string is returned as is.
		HttpPost request = HttpUtil.getHttpPost(url);
		request.setEntity(makeFavoriteEntity());
		String result = HttpUtil.queryStringForPost(request);
		return result;
	}
	
	// 上传评论的信息
	private String commentSave() {
		String url = "http://192.168.16.104:8001/yc_0916_json_start/servlet/CommentSaveServlet";
		// Runs inside SaveCommentPageTask.doInBackground; the reply string goes to onPostExecute.
		HttpPost request = HttpUtil.getHttpPost(url);
		request.setEntity(makeCheckinCommentEntity());
		String result = HttpUtil.queryStringForPost(request);
		return result;
	}
	
	private UrlEncodedFormEntity makeCheckinCommentEntity() {
		// Posts the nine comment fields set by initComment, plus Com_Content from the comment
		// dialog.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("Rel_Id", Rel_Id+""));
		params.add(new BasicNameValuePair("Com_Type", Com_Type+""));
		params.add(new BasicNameValuePair("Com_MemId",  Com_MemId+""));
		params.add(new BasicNameValuePair("Com_MemName", Com_MemName));

		params.add(new BasicNameValuePair("Com_Content", Com_Content));
		params.add(new BasicNameValuePair("Com_RepMemId", Com_RepMemId + ""));
		params.add(new BasicNameValuePair("Com_RepMemName", Com_RepMemName));

		params.add(new BasicNameValuePair("Com_Reply", Com_Reply));
		params.add(new BasicNameValuePair("Com_Datetime", Com_Datetime));
		 
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return entity;
	}	
	
	// 初始化对象的评论相关的参数
	private void initComment()
	{
		// With no log, every comment field keeps its declared default.
		if (tourLogRemote != null) {

			this.username = tourLogRemote.getMemName();
			this.Rel_Id = tourLogRemote.getId();
			
			if (this.username == null || this.username.equals("")
					|| this.username.equals("null")) {
				// A missing, empty or "null" author name becomes "anonymous".
				this.username = "anonymous";
			}
			
			// 关联对象
			this.Rel_Id = tourLogRemote.getId();
			// 评论类型
			this.Com_Type = 0;
			
			// 当前在线用户(先登录然后再对路线发表评论)
			if(curTourist != null){
				// 评论会员id
				Com_MemId = curTourist.getId();
				// 评论会员名称
				Com_MemName = curTourist.getUsername();
			}	
			
			// 回复的会员id
			Com_RepMemId = tourLogRemote.getMemId(); // 当前游记对象的管理者id
			// 回复的会员名称
			Com_RepMemName = tourLogRemote.getMemName(); // 被管理游记对象的管理者名称

			// 回复的内容
			Com_Reply = "null";
			// 评论时间
			Com_Datetime = tourLogRemote.getStrTime();

		} 
	}		
	
	// 普通用户评论时需要（进入评论页面的路径）
	private void toNextActivity() {
		// A NullPointerException from getUsername() returning null is swallowed by the catch, so
		// nothing happens in that case.
		try {
			Tourist curTourist = MyApp.getTourist();
			
			// A tourist named "anonymous" counts as not logged in and is sent to login.
			if (curTourist != null && !curTourist.getUsername().equalsIgnoreCase("anonymous")) {
				// 去往评论页面
				
				Intent intent_writeComment = new Intent(mActivity,EditActivity_Comment.class);
				Bundle mbundle = new Bundle();
				if (this.tourLogRemote != null) {
					// The editor receives the log so the comment is attached to it.
					mbundle.putSerializable("tourLogRemote",tourLogRemote);
				}
				
				mbundle.putString("TAG", TAG);
				intent_writeComment.putExtras(mbundle);
				startActivity(intent_writeComment);
			} else {
				// 先登录然后再评论
				toPage = TourLogInformationActivity.class.getSimpleName();
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("toPage", toPage);
				intent.putExtras(bundle);
				intent.setClass(mActivity, LoginActivity_Two.class);
				// Request code 0 keeps this result out of the favorite branch, which checks for 1.
				startActivityForResult(intent, 0); 
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 布局中按钮的点击（android:onClick）：写评论、查看评论、收藏
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_write:
			toNextActivity();
			break;
		case R.id.tv_comments:
			// The comment list receives the same log object.
			Intent intent = new Intent(mActivity, TourLogCommentListActivity.class);
			intent.putExtra("tourLogRemote", tourLogRemote);
			startActivity(intent);
			break;
		case R.id.favorite_number:
			// Read again because a login since onCreate may have changed the current tourist.
			curTourist = MyApp.getTourist();
			if (curTourist == null) {
				// 先登录然后再收藏
				startActivityForResult(new Intent(mActivity, LoginActivity_Two.class).putExtra("toPage", TourLogInformationActivity.class.getSimpleName()), 1);
				break;
			}
			Rel_Id_submit = tourLogRemote.getId();
			Mem_Id_submit = curTourist.getId();
			// The favorite type 1 is sent with this log's id as the related object.
			Fav_Type_submit = 1;
			// Local device time in 24-hour "yyyy-MM-dd HH:mm:ss" form.
			Fav_Datetime_submit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// favoriteSave() waits for an AsyncTask of its own, which would never start behind this
			// task on the serial executor
			new SaveFavoritePageTask(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			break;
		}
	}
	
	// 加载游客头像
	private void initPhoto(Tourist curLookforTourist) {
		// 这里主要加载用户游客的图片信息
		try {
			if (curLookforTourist != null) {
				// Asks for the 64-size variant of the member's picture URL.
				String curMem_Pic_url = DataPreload
						.getMem_Pic_url(curLookforTourist,64); // 采用压缩的小图
				if (!TextUtils.isEmpty(curMem_Pic_url)) {
					// 将网络图片保存的地址转换为本地SD卡上文本保存的路径
					sdPath = DataPreload.convertRemoteUrlToSdPath(picpath,
							curMem_Pic_url, 1);
					// 当头像文件存在，将SD卡上的头像图片转换成可以播放的图片
					if (!TextUtils.isEmpty(sdPath)) {
						// 限制宽高，避免OOM
						bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath, 175,175, true);
					}
					// 显示在界面上并在本地实现缓存
					if (bitmap != null) {
						touristHeadPic.setImageBitmap(bitmap);
					}
					// 当本地头像文件不存在的情况
					else {
						if (!TextUtils.isEmpty(curMem_Pic_url)) {
							// Keeps the directory part up to the last slash, e.g. "/a/b/c.png"
							// becomes "/a/b/", and creates it so the download can write the file.
							String filepath = sdPath.substring(0,
									sdPath.lastIndexOf("/") + 1);
							File file = new File(filepath);
							if (!file.exists()) {
								file.mkdirs();
							}
							String attPic = curMem_Pic_url;
							// 如果头像url路径不为空，则进行远程图片下载
							new DownloadTask(attPic, 5, sdPath, handler,MSGGOOD, 0).start();
							// Marks the file as pending so onPause deletes it if the screen is
							// left before MSGGOOD arrives.
							fileNameSdcard = sdPath;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case MSGGOOD:
				// 如果服务器是正常运行的
				fileNameSdcard = null;
				// 本地SD卡是否存在文本,存在则显示出来
				if (!TextUtils.isEmpty(sdPath)) {
					// 解决异常oom，不足的情况
					bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath,175, 175, true);
					if (bitmap != null) {
						if (null != touristHeadPic) {
							touristHeadPic.setImageBitmap(bitmap);
						}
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
		// 不能进行彻底杀死的时候
		if (!TextUtils.isEmpty(fileNameSdcard)) {
			try {
				FileUtil.deleteFile(fileNameSdcard);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}
	
	// 收藏对象的多项参数
	class SaveFavoritePageTask extends AsyncTask<String, Integer, String> {

		/**
		 * Opens the progress dialog from the constructor, so the task must be created on the main
		 * thread; onPostExecute removes it.
		 */
		public SaveFavoritePageTask(Context context) 
		{
			TourLogInformationActivity.this.showDialog(DIALOG_PROCESS_UPDATE);
		}

		@Override
		protected void onPreExecute() 
		{

		}

		// This method runs on a background thread(后台线程) and must not interact with
		// the user interface.
		@Override
		protected String doInBackground(String... params) 
		{
			// The server reply drives the toast choice in onPostExecute.
			String msgAll = favoriteSave();
			return msgAll;
		}

		// 返回运行进度
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			System.out.println("" + values[0]);
			pdialog.setProgress(values[0]);
		}

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}

		// UI运行
		@Override
		protected void onPostExecute(String result) 
		{
			try {
				// removeDialog also drops the cached instance, so the next task's showDialog
				// builds a new dialog.
				removeDialog(DIALOG_PROCESS_UPDATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String msg = result;
			// 返回1表示保存成功，0表示失败，2表示已收藏
			if (msg != null && !msg.equalsIgnoreCase("")
					&& !msg.equals("null")) {
				if (msg.equals("1")) {
					Toast.makeText(TourLogInformationActivity.this,TourLogInformationActivity.this.getText(R.string.favorite_save_success), Toast.LENGTH_LONG).show();
				} else if (msg.equals("0")) {
					Toast.makeText(TourLogInformationActivity.this,TourLogInformationActivity.this.getText(R.string.favorite_save_fault), Toast.LENGTH_LONG).show();
				} else if (msg.equals("2")) {
					Toast.makeText(TourLogInformationActivity.this,TourLogInformationActivity.this.getText(R.string.favorite_save_same), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(TourLogInformationActivity.this, TourLogInformationActivity.this.getText(R.string.favorite_save_fault), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	// 上传评论对象多项参数
	class SaveCommentPageTask extends AsyncTask<String, Integer, String> 
	{
		public SaveCommentPageTask(Context context) 
		{
			// Same dialog id as the favorite task, so both share one cached progress dialog.
			TourLogInformationActivity.this.showDialog(DIALOG_PROCESS_UPDATE);
		}

		@Override
		protected void onPreExecute() 
		{

		}

		// This method runs on a background thread(后台线程) and must not interact with
		// the user interface.
		@Override
		protected String doInBackground(String... params) 
		{
			// Posts the fields gathered by initComment and the comment dialog.
			String msgAll = commentSave();
			return msgAll;
		}

		// 返回运行进度
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			System.out.println("" + values[0]);
			pdialog.setProgress(values[0]);
		}

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}

		// UI运行
		@Override
		protected void onPostExecute(String result) 
		{
			try {
				removeDialog(DIALOG_PROCESS_UPDATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String msg = result;
			// 返回1表示保存成功，0表示失败
			if (msg != null && !msg.equalsIgnoreCase("")
					&& !msg.equals("null")) {
				if (msg.equals("1")) {
					Toast.makeText(mActivity, TourLogInformationActivity.this.getText(R.string.checkincomment_save_success), Toast.LENGTH_LONG).show();
				} else if (msg.equals("0")) {
					Toast.makeText(mActivity, TourLogInformationActivity.this.getText(R.string.checkincomment_save_fault), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mActivity, TourLogInformationActivity.this.getText(R.string.checkincomment_save_fault), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	// 网络相册适配器
	public class myInternetGalleryAdapter extends BaseAdapter 
	{
		private Context myContext;

		// 需要调用系统资源，设置风格
		private int mGalleryItemBackground;

		public myInternetGalleryAdapter(Context c) 
		{
			this.myContext = c;
			// Reads the first attribute of the Gallery styleable as the item background, then
			// recycles the TypedArray as required.
			TypedArray a = myContext.obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() 
		{
			return picAL.size();
		}

		public Object getItem(int position) 
		{
			// Returns the position itself instead of the URL.
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public float getScale(boolean focused, int offset) 
		{
			// Scale halves with each step from the center: offset 0 gives 1.0, 1 gives 0.5, 2
			// gives 0.25.
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A fresh ImageView is built on every call; convertView is not reused.
			ImageView imageView = new ImageView(myContext);
			try {
				// Opens a connection to the entry's URL and decodes the image right inside
				// getView.
				URL aryURI = new URL(picAL.get(position));
				URLConnection conn = aryURI.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				if (bm != null) {
					imageView.setImageBitmap(bm);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// Items are fixed at 200x150 pixels and FIT_XY stretches the picture to fill
					// them.
					imageView.setLayoutParams(new Gallery.LayoutParams(200, 150));
					imageView.setBackgroundResource(mGalleryItemBackground);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returned even when loading failed, as an empty ImageView without layout params.
			return imageView;
		}
	}
}
