/*
 * Shows the logged-in tourist's profile page and lets them change the portrait and the signature.
 * onCreate binds the views, shows a blocking progress dialog and a spinning refresh icon, then
 * calls init. init reloads the tourist on a background thread and posts INIT_FINISH or DEFAULT to
 * the MyHandle handler, which fills in the name, counts and sex icon, then calls initPhoto to show
 * a cached portrait or start a DownloadTask that reports back to the same handler. A camera shot
 * is downscaled, rotated by its EXIF orientation and sent to a crop activity; that result, and a
 * gallery pick, return with request code 1, are uploaded, and the member record is updated. The
 * cancel flag is set in onDestroy and cleared in onResume, and it gates the background fetch, the
 * download and every handler branch.
 */
package com.dalnovio.virtualtour.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.PhotoEntity;
import com.dalnovio.datastruct.result.MessageNoReadNumResult;
import com.dalnovio.datastruct.result.Result;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DateUtil;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.NotifyListActivity;
import com.dalnovio.virtualtour.PortraitViewScreanActivity;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyImageViewTwo;
import com.dalnovio.virtualtour.microtourhall.MicroTourListActivity;
import com.dalnovio.virtualtour.sns.follow.AdmireActivity;
import com.dalnovio.virtualtour.sns.follow.MemberListActivity;
import com.dalnovio.virtualtour.sns.home.SnsIndexActivity;
import com.dalnovio.virtualtour.tourvirtual.FootPrintActivity;
import com.dalnovio.virtualtour.travelnote.MyTravelActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人首页
 * 
 */
public class PersonalActivity extends Activity implements View.OnClickListener{

	// 参数
	private Bitmap bitmap;//显示图片的bitmap对象
	/**
	 * Declared as ImageView but filled with a MyImageViewTwo cast in onCreate; the
	 * DOWNLOAD_FINISHED branch looks it up again when it is null.
	 */
	private ImageView ivPortrait;//我的头像
	private NotificationManager notiManager;
	private TextView tvUsername;
	private TextView tv_place;// 所在地
	private RelativeLayout rlsearch;
	/**
	 * Unread-message badge; QueryMessageTask shows it with the count when the total is above zero
	 * and hides it at zero.
	 */
	private TextView xiaoxinum;
	private LinearLayout llAttenton;//关注的数字
	private LinearLayout llFans;//粉丝的数字
	private LinearLayout llJingqu,llDalnovio;//景区、微游的数字
	private LinearLayout llYouji;//游记的数字
	private TextView tvAttention;//关注
	private TextView tvFans;//粉丝
	private TextView tvDalnovio;//微游
	private TextView tvjingqu;//足印
	private TextView tvYouji;//游记
	private ImageView nannv;// 男女图标
	/** 系统消息通知消息按钮 */
	private ImageView tv_xiaoxi;
	
	/** 数据刷新开始按钮 */
	private ImageView ivRefresh;

	/** 数据刷新中动画 */
	private ImageView ivRefreshing;

	/** 设置 */
	private ImageView modifyImageView;

	String reviews;
	
	String touristMsg = "";
	
	/**
	 * 当前游客的信息
	**/
	private Tourist curTourist;

	// 常量
	private static final  String DEFAUALT_HEAD_IMAGE_URL = Environment.getExternalStorageDirectory().getPath()+"/gongwan_"+175+".jpg";
	
	/**
	 * What-codes for mHandler: init posts INIT_FINISH after a fetch or when offline, and DEFAULT
	 * when the fetch returned no tourist.
	 */
	private static final int INIT_FINISH = 2;
	private static final int DEFAULT=3;
	
	/**
	 * The handler branch for this code reloads the portrait from the sdPath field that initPhoto
	 * last set.
	 */
	private static final int DOWNLOAD_FINISHED =5;

	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog, together with DIALOG_SIGNATURE
	 * below.
	 */
	private static final int DIALOG = 6;

	private static final int PROGRESSDIALOG = 7;
	
	String curUri = "";
	String curHeadPicUri = "";
	
	/**
	 * Display height in pixels, set in onCreate; the camera path uses it as both the width and the
	 * height bound when picking a sample size.
	 */
	private int photoSize ;//屏幕高度
	/**
	 * Portrait edge in pixels, used for the crop output size and as the bound when loading the
	 * portrait. DEFAUALT_HEAD_IMAGE_URL hard-codes the same 175 in its file name, so the two must
	 * change together.
	 */
	private int headSize ;//头像尺寸
	
	private ImageView zhaoxiang;
	private TextView tv_gengxin;
	/**
	 * Set to true in onDestroy and back to false in onResume; the background fetch, the download
	 * start and every handler branch check it.
	 */
	private boolean cancel;
	/**
	 * Cache path of the current portrait, written by initPhoto and read by the DOWNLOAD_FINISHED
	 * handler branch.
	 */
	private String sdPath = "";	//头像本地路径
	
	private static final int DIALOG_SIGNATURE=8;//qiandao
	protected EditText qiandao_edit;
	private TextView qiandao_char_num;
	private Button qiandao_button;
	/**
	 * Trimmed signature text that was submitted; read back in onPostExecute once the server update
	 * succeeds.
	 */
	private String signature_ok;
	/**
	 * True from the start of init until the handler processes INIT_FINISH or DEFAULT; the refresh
	 * click shows a toast instead of starting a second load while it is set.
	 */
	private  boolean mIsQuerying = false;//正在请求数据的标志位 
	/**
	 * Created during field initialisation, so the no-argument Handler binds to the thread that
	 * builds the activity, the main thread, and handleMessage can touch views.
	 */
	private Handler mHandler = new MyHandle();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.personal);
		ivPortrait = (MyImageViewTwo) findViewById(R.id.miv_portrait);// 我的头像
		tvUsername = (TextView) findViewById(R.id.tv_name);// 我的名字
		tvUsername.setOnClickListener(this);
		tv_gengxin = (TextView) findViewById(R.id.tv_gengxin);// 签名
		rlsearch = (RelativeLayout) findViewById(R.id.rl_search);
		rlsearch.setOnClickListener(this);
		xiaoxinum = (TextView)findViewById(R.id.xiaoxinum);
		tv_place = (TextView) findViewById(R.id.tv_place);// 所在地

		llAttenton = (LinearLayout) findViewById(R.id.ll_attention);//
		llAttenton.setOnClickListener(this);
		llFans = (LinearLayout) findViewById(R.id.ll_fans);//
		llFans.setOnClickListener(this);
		llDalnovio = (LinearLayout) findViewById(R.id.ll_dalnovio);//
		llJingqu = (LinearLayout) findViewById(R.id.ll_jingqu);//
		llDalnovio.setOnClickListener(this);
		llJingqu.setOnClickListener(this);
		llYouji = (LinearLayout) findViewById(R.id.ll_youji);//
		llYouji.setOnClickListener(this);

		tvAttention = (TextView) findViewById(R.id.tv_attention);// 关注
		tvFans = (TextView) findViewById(R.id.tv_fans);// 粉丝
		tvDalnovio = (TextView) findViewById(R.id.tv_dalnovio);// 微游
		tvjingqu = (TextView)findViewById(R.id.tv_jingqu);//
		tvYouji = (TextView) findViewById(R.id.tv_youji);// 游记

		nannv = (ImageView) findViewById(R.id.nannv);// 男女
		modifyImageView = (ImageView) findViewById(R.id.modifyImageView);//设置
		tv_xiaoxi = (ImageView) findViewById(R.id.tv_xiaoxi);// 消息
		zhaoxiang = (ImageView) findViewById(R.id.zhaoxiang);//
		// 查看头像
		if (null != ivPortrait) {
			ivPortrait.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full-screen viewer opens only when the stored photo path differs from
					// the default head image; it gets the same 64-size cache path that initPhoto
					// loads from.
					if (!MyApp.getTourist().getPhotodir()
							.equals("newImages/default_head.jpg")) {
						String curMem_Pic_url = DataPreload
								.getMem_Pic_url(curTourist,
										64);
						final String sdPath = DataPreload
								.convertRemoteUrlToSdPath(
										"/sdcard/gongwan/picture/headpic/",
										curMem_Pic_url, 1);
						Intent i_Intent = new Intent(PersonalActivity.this,
								PortraitViewScreanActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("filePath", sdPath);
						bundle.putString("username", MyApp.getTourist()
								.getUsername());
						i_Intent.putExtras(bundle);
						startActivity(i_Intent);
						// overridePendingTransition exists only from API level 5, so the call is
						// wrapped in an anonymous object and made only on those versions.
						if (Build.VERSION.SDK_INT >= 5) {
							new Object() {
								public void overridePendingTransition(
										Activity activity, int enter_anim,int exit_anim){
									activity.overridePendingTransition(enter_anim, exit_anim);
							     }
							}.overridePendingTransition(PersonalActivity.this,R.anim.zoom_portview_enter, 0);
						}
					}
				}
			});
		}
		
		if(null != modifyImageView){
			modifyImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 设置按钮
					Intent intent = new Intent(PersonalActivity.this, MoreSetActivity.class);
					// Request code 2; onActivityResult closes this page when the settings screen
					// returns RESULT_OK.
					PersonalActivity.this.startActivityForResult(intent, 2);
				}
			});
		}
		
		// 系统消息
		tv_xiaoxi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(PersonalActivity.this, NotifyListActivity.class);
				PersonalActivity.this.startActivity(it);
				if (null != notiManager) {
					notiManager
							.cancel(R.layout.message_list);
				}
			}
		});
		// 上传头像
		zhaoxiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG);
			}
		});
		// 修改个签
		tv_gengxin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_SIGNATURE);//签名编辑框
			}
		});
		
		
		// Uses the display height, not the width, as the size limit for camera photos.
		photoSize = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		headSize = 175;
		curTourist = MyApp.getTourist();
		// With no logged-in tourist the page closes, and the refresh views below are never bound.
		if (curTourist == null) {
			finish();
		} else {
			
			// An extra named disableJump hides both content holders and the search row, removing
			// the links to other pages.
			if(this.getIntent().hasExtra("disableJump")){//是否可跳转
				findViewById(R.id.content_holder_1).setVisibility(View.GONE);
				findViewById(R.id.content_holder_2).setVisibility(View.GONE);
				findViewById(R.id.rl_search).setVisibility(View.GONE);
			}
			
			ivRefresh =  (ImageView)findViewById(R.id.refresh);//刷新
			// The listener uses ivRefreshing, which is assigned a few lines below; this works
			// because a click can only come after onCreate returns.
			ivRefresh.setOnClickListener(	new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mIsQuerying) {
						Toast.makeText(PersonalActivity.this, "正在加载", Toast.LENGTH_LONG).show();
					} else {
						init();
						v.setVisibility(View.GONE);
						ivRefreshing.setVisibility(View.VISIBLE);
						// The refreshing view's background must be an AnimationDrawable, or this
						// cast fails.
						AnimationDrawable a = (AnimationDrawable) ivRefreshing.getBackground();
						a.start();
					}
				}
			});
			ivRefreshing =  (ImageView)findViewById(R.id.refreshing);
			ivRefresh.setVisibility(View.GONE);
			ivRefreshing.setVisibility(View.VISIBLE);
			/**
			 * 启动动画
			 */
			ivRefreshing.post(new Runnable() {

				@Override
				public void run() {
					AnimationDrawable a = (AnimationDrawable) ivRefreshing.getBackground();
					a.start();
				}
			});
			// The progress dialog stays up until the handler removes it on INIT_FINISH or DEFAULT.
			showDialog(PROGRESSDIALOG);
			init();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
			case PROGRESSDIALOG:
				ProgressDialog pdialog = new ProgressDialog(this);
				dialog = pdialog;
				pdialog.setMessage(this.getString(R.string.process_msg));
				pdialog.setIndeterminate(true);
				pdialog.setCancelable(false);
				pdialog.show();
				break;
			case DIALOG:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("上传图片");
				// Item 0 starts the camera and item 1 the gallery, following the order of the
				// uploadpic array.
				builder.setItems(R.array.uploadpic, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						if(which == 0){ //拍照
							//判断SD空间
				    		int n = PhotoUtil.confirmSpace();
				    		// Codes 1 and 2 show the no-space and no-SD messages; only 0 lets the
				    		// camera start.
				    		if(n==1){
				    			Toast.makeText(getApplicationContext(), R.string.str_err_nospase, Toast.LENGTH_SHORT).show();
				    		}else if(n==2){
				    			Toast.makeText(getApplicationContext(), R.string.str_err_nosd, Toast.LENGTH_SHORT).show();
				    		}else if(n==0){
				    			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes its full-size photo to the shared head image
								// path, and the result returns with request code 3.
								it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(DEFAUALT_HEAD_IMAGE_URL)));
								startActivityForResult(it, 3);
				    		}
						}else if(which == 1){//相册
							// A gallery pick with crop extras asks for a square headSize by
							// headSize image written to the same shared path; the result returns
							// with request code 1 and goes straight to upload.
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				            intent.setType("image/*");  
				            intent.putExtra("crop", "true");   
				            intent.putExtra("aspectX", 1);
				            intent.putExtra("aspectY", 1);
				            intent.putExtra("outputX", headSize);
				            intent.putExtra("outputY", headSize);    
				            intent.putExtra("output", Uri.fromFile(new File(DEFAUALT_HEAD_IMAGE_URL)));
				            startActivityForResult(intent, 1);
						}
					}
				});
				dialog = builder.create();
				break;
			case DIALOG_SIGNATURE://qiandao
				View diaView = View.inflate(PersonalActivity.this,
						R.layout.authorize_dialog, null);
				// initQiandao binds the editor, the counter and the submit button of the freshly
				// inflated view to the fields of this activity.
				initQiandao(diaView);
				dialog = new Dialog(PersonalActivity.this, R.style.dialog);
				dialog.setContentView(diaView);
				dialog.show();
				break;
		}
		return dialog;
	}
	@Override
	 protected void onResume() {
	    super.onResume();
		// Each time the page resumes and the network check passes, the unread count is queried
		// again.
		if(DataPreload.NetWorkStatusSimple(this)){
			new QueryMessageTask().execute();//获取消息数量
		}
		MyApp.setNeedLocate(false);
		cancel = false;
	}
	
	/**
	 * 获取消息数量
	 *
	 */
	private class QueryMessageTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Stays null when the network check fails, and onPostExecute then leaves the badge
		 * unchanged.
		 */
		MessageNoReadNumResult myResult = null;
		@Override
		protected Void doInBackground(Void... params) {
			if(DataPreload.NetWorkStatusSimple(PersonalActivity.this)){
				myResult = DataPreload.getMessageNoReadNumResult(curTourist.getId());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(myResult != null){
				// Only an "ok" code with a non-null count changes the badge; any other reply keeps
				// whatever it showed before.
				if(myResult.getMyCodeMsg().equals("ok") && myResult.getMessageNoReadNum()!= null){
					int totalCount = myResult.getMessageNoReadNum().getTotalNoRead();
					if(totalCount > 0){
						if (null != xiaoxinum) {
							xiaoxinum.setText(totalCount+"");
							xiaoxinum.setVisibility(View.VISIBLE);
						}
					}else{
						if (null != xiaoxinum) {
							xiaoxinum.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 点击跳转到对应页面
	 */
	@Override
	public void onClick(View v) {
		// Dispatches clicks from the views registered with this in onCreate. The micro tour and
		// travel note pages open only when NetWorkStatus passes and a tourist is loaded, while the
		// footprint page checks only for a tourist.
		switch (v.getId()) {
		case R.id.ll_attention:// 关注
			// The same AdmireActivity serves both lists: type 0 for the accounts followed and type
			// 1 for fans.
			Intent intent1 = new Intent(this, AdmireActivity.class);
			intent1.putExtra("type", 0);
			startActivity(intent1);
			break;
		case R.id.ll_fans:// 粉丝
			Intent intent2 = new Intent(this, AdmireActivity.class);
			intent2.putExtra("type", 1);
			startActivity(intent2);
			break;
		case R.id.ll_dalnovio:// 微游
			if (DataPreload.NetWorkStatus(this)) {
				Intent intent3 = new Intent(PersonalActivity.this,MicroTourListActivity.class);
				if (null != curTourist){
					intent3.putExtra("type", 1);
					startActivity(intent3);
				}
			}
			break;
		case R.id.ll_youji://游记
			if (DataPreload.NetWorkStatus(this)) {
				Intent intent4 = new Intent(PersonalActivity.this,MyTravelActivity.class);
				if(null != curTourist){
					intent4.putExtra("uid", curTourist.getId());
					startActivity(intent4);
				}
			}
			break;

		case R.id.ll_jingqu://景区
			if(null != curTourist){
				long curTouristId = curTourist.getId();
				Intent intent5 = new Intent(this,FootPrintActivity.class);
				intent5.putExtra("uid", curTouristId);
				startActivity(intent5);
			}
			break;
		case R.id.rl_search:
			startActivity(new Intent(this, MemberListActivity.class));
			break;
		case R.id.tv_name:// 我的名字打开SNS首页
			startActivity(new Intent(this, SnsIndexActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化个人信息
	 */
	private  void init(){
		// Set before the thread starts so that a second refresh click during the load is refused.
		mIsQuerying = true;
		Thread myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Replaces curTourist with a fresh copy fetched by id. If the fetch returns null,
				// curTourist becomes null and DEFAULT is posted below, which closes the page.
				if(!cancel ){
					if(curTourist != null){
						curTourist = DataPreload.getTourist(curTourist.getId());
					}
				}
				if(curTourist != null){
					// The fetched tourist is stored in MyApp even after cancel is set; only the
					// username update is skipped then.
					MyApp.setTourist(curTourist);
					if(!cancel ){
						if(!TextUtils.isEmpty(curTourist.getUsername())){
							MyApp.setUsername(curTourist.getUsername());
						}
					}
					// INIT_FINISH is posted whether or not cancel is set; the handler ignores it
					// once cancel is true.
					Message msg = new Message();
					msg.what = INIT_FINISH;
					mHandler.sendMessage(msg);
				}else {
					if(!cancel ){
						Message msg = new Message();
						msg.what = DEFAULT;
						mHandler.sendMessage(msg);
					}
				}
			}
		});
		// Offline, nothing is fetched and INIT_FINISH is queued at once, so the page shows the
		// tourist already held in curTourist.
		if (DataPreload.NetWorkStatusSimple(PersonalActivity.this)) {
			myThread.start();
		}else{
			Message msg = new Message();
			msg.what = INIT_FINISH;
			mHandler.sendMessage(msg);
		}
	}

	private void initPhoto(){
		try {
			if (curTourist != null) {
				// Resolves the 64-size portrait URL and maps it to a file under the headpic cache
				// folder; an empty URL leaves the portrait untouched.
				String curMem_Pic_url = DataPreload.getMem_Pic_url(curTourist,64);
				if (!TextUtils.isEmpty(curMem_Pic_url)) {
					sdPath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/", curMem_Pic_url,1);
					// The cached file is decoded within headSize by headSize; a missing or
					// undecodable file gives null and leads to the download branch.
					bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath,headSize,headSize,true);
					if (bitmap != null && ivPortrait!=null) {
						ivPortrait.setImageBitmap(bitmap);
					} else {
						// Takes the directory part up to and including the last slash and creates
						// it, so the download has a folder to write into.
						String filepath = sdPath.substring(0,sdPath.lastIndexOf("/") + 1);
						File file = new File(filepath);
						if (!file.exists()) {
							file.mkdirs();
						}
						if(!cancel ){
							if (DataPreload.NetWorkStatusSimple(PersonalActivity.this)) {
								// When done, DownloadTask posts message 0 (its msgWhat), and the
								// handler's code 0 branch builds the same path again from
								// curTourist and loads the picture from it.
								new DownloadTask(curMem_Pic_url, 5,sdPath, mHandler, 0,0).start();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure here is only logged, and the portrait keeps its previous image.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Set first so that handler messages still queued, and the init thread's later checks, see
		// the page as closed.
		this.cancel = true;
		// 参数
		curTourist = null;
		bitmap = null;
		ivPortrait = null;
		tvUsername = null;
		tv_place = null;
		rlsearch = null;
		xiaoxinum = null;
		llAttenton = null;
		llFans = null;
		llDalnovio = null;
		llYouji = null;
		
		tvAttention = null;
		tvFans = null;
		tvDalnovio = null;
		tvYouji = null;
		nannv = null;

		tv_xiaoxi = null;
		modifyImageView = null;
		reviews = null;
		touristMsg = null;
		
		curUri = null;
		curHeadPicUri = null;
		
		sdPath = null;
		
		zhaoxiang = null;
		tv_gengxin = null;
		
		qiandao_edit = null;
		qiandao_char_num = null;
		qiandao_button = null;
		signature_ok = null;
		tvjingqu = null;
		llJingqu = null;
		
		super.onDestroy();
	}

	/**
	 * 处理设置、拍照和相册页面的返回结果
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
			// Cancelled results do nothing. Request codes: 2 is settings (closes
			// this page), 1 is a gallery pick or a crop (upload), 3 is the camera (downscale, then
			// crop).
			if(resultCode == RESULT_OK){
				if(requestCode == 2){
					finish();
					return;
				}else{
					String uri = null;
					if(requestCode == 1){
						// A content URI from the picker is resolved to a file path through the
						// MediaStore DATA column. With no data, or no cursor, the crop output file
						// at the shared path is used instead. If the cursor has no rows or no DATA
						// column, the URI string is kept as is.
						if(data!=null)
							uri = data.getDataString();
						// No data string means the crop wrote to the shared path, so that file is
						// used.
						if(uri==null){
							uri = DEFAUALT_HEAD_IMAGE_URL;
						}else{
							String[] proj = {MediaStore.Images.Media.DATA};
							// managedQuery ties the cursor's lifecycle to this activity, so it is
							// not closed here.
							Cursor cursor = managedQuery(Uri.parse(uri), proj, null, null, null);
							if(cursor!=null){
								int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
								if(column_index>=0&&cursor.moveToFirst()){
									uri = cursor.getString(column_index);
								}
							}else{
								uri = DEFAUALT_HEAD_IMAGE_URL;
							}
						}
					}else if(requestCode == 3){
						uri = DEFAUALT_HEAD_IMAGE_URL;
					}
					// Final copy for the anonymous tasks. The EXIF data is read from furi while
					// the pixels are decoded from params[0], and both hold the same path because
					// execute is passed uri.
					final String furi = uri;
					if(requestCode == 1){
						// When NetWorkStatus fails, no upload starts and no progress dialog is
						// shown.
						if (DataPreload.NetWorkStatus(this)) {//检查网络
							showDialog(PROGRESSDIALOG);
							try{
								AsyncTask<String, Integer, Integer> at = new AsyncTask<String, Integer, Integer>(){
									private String headPicUrl ;
									String filename = "gongwan";

									@Override
									protected void onPreExecute() {
									}

									@Override
									protected Integer  doInBackground(String... params) {
										// Result codes: 0 for a missing path, a decode failure or
										// an exception; 1 for success; 2 when saving failed; 3
										// when the upload or the member update failed; 4 when
										// there is no logged-in tourist.
										int result = 0;
										if(params!=null && params.length == 1 && !TextUtils.isEmpty(params[0])){
											try{
												ExifInterface exif=null;
												try {
													exif = new ExifInterface(furi);
												} catch (IOException e) {
													e.printStackTrace();
												}
												String sOri=""; 
												if(exif!=null){
													sOri = exif.getAttribute(ExifInterface.TAG_ORIENTATION);  
												}
												Bitmap bitmap = null;
												try{
													bitmap = BitmapFactory.decodeFile(params[0]);
													// The orientation tag values 3, 6 and 8 are the EXIF
													// codes for 180, 90 clockwise and 90
													// counter-clockwise. For example, a 4000×3000 decode
													// tagged 6 becomes 3000×4000 after createBitmap with
													// the rotation matrix; any other value leaves the
													// bitmap as decoded.
													if(sOri!=null && !sOri.equals("") && bitmap!=null){
															// rotate   
															if (sOri.equals("6")) {   
																Matrix matrix = new Matrix();
																matrix.setRotate(90);  // clockwise by 90 degrees 
																bitmap= Bitmap.createBitmap(bitmap, 
																	0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
															}else if(sOri.equals("3")){   
																Matrix matrix = new Matrix();
																matrix.setRotate(180); // by 180 degrees 
																bitmap= Bitmap.createBitmap(bitmap,
																	0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
															}else if(sOri.equals("8")){ 
																Matrix matrix = new Matrix();
																matrix.setRotate(-90);  // anti-clockwise by 90 degrees 
																bitmap= Bitmap.createBitmap(bitmap,  
																		0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
															} 
													}
												}catch(OutOfMemoryError oom){
													// On out-of-memory the bitmap is dropped, nothing is
													// saved and the result stays 0.
													bitmap = null;
												}
												if(bitmap!=null){
													try{
														// The shared file is deleted and then saved again.
														// The name "gongwan_" plus headSize matches the file
														// name of DEFAUALT_HEAD_IMAGE_URL, which is the file
														// uploaded next.
														FileUtil.deleteFile(DEFAUALT_HEAD_IMAGE_URL);
													}catch(Exception e){
														e.printStackTrace();
													}
													boolean temp = true;
													try{
														PhotoUtil.saveMyBitmap(filename+"_"+headSize, bitmap);
													}catch(Exception e){
														temp = false;
													}catch(Error er){
														temp = false;
													}
													if(temp){
														final String urlStr = "http://img.photos.example/upload_head_pic.htm";
														// A non-null entity means the upload worked; its
														// big-photo URL becomes memPic in the member update
														// and is kept in headPicUrl for onPostExecute.
														PhotoEntity photoEntity = DataPreload.uploadFile(DEFAUALT_HEAD_IMAGE_URL, urlStr);
														if(photoEntity!=null){
															if(MyApp.getTourist()!=null){
																Map<String,Object> map = new HashMap<String, Object>();
																map.put("uid", MyApp.getTourist().getId());
																map.put("memPic" , photoEntity.getPhotoBig());
																headPicUrl = photoEntity.getPhotoBig();
																Result rs = DataPreload.updateMember(map);
																// The member update counts as successful only when
																// the server code is the string "1"; any other code
																// gives 3.
																if(rs.getCode().equals("1")){
																	result = 1;
																}else{
																	result = 3;
																}
															}else{
																result = 4;
															}
														}else{
															result = 3;
														}
													}else{
														result = 2;
													}
												}
									    	}catch(Exception e){
									    		e.printStackTrace();
									    	}
										}
										return result;
									}

									@Override
									protected void onPostExecute(Integer result) {
										// Removed, not dismissed, so that the next
										// showDialog(PROGRESSDIALOG) builds a new dialog.
										removeDialog(PROGRESSDIALOG);
										if(result == 0){
											Toast.makeText(PersonalActivity.this,"未知错误",Toast.LENGTH_SHORT).show();
										}else if(result==1){
											Toast.makeText(PersonalActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
											// After a successful upload the tourist's photo path
											// is set to the new URL both here and in MyApp, and
											// initPhoto then loads or downloads the portrait for
											// that URL.
											if(!TextUtils.isEmpty(headPicUrl)){
												if(curTourist==null)
													curTourist = MyApp.getTourist();
												if(curTourist!=null){
													curTourist.setPhotodir(headPicUrl);
													MyApp.setTourist(curTourist);
												}
												
												initPhoto();
											}
										}else if(result==2){
											Toast.makeText(PersonalActivity.this,"处理图片异常",Toast.LENGTH_SHORT).show();
										}else if(result==3){
											Toast.makeText(PersonalActivity.this,"图片上传异常",Toast.LENGTH_SHORT).show();
										}else if(result==4){
											Toast.makeText(PersonalActivity.this,"用户登录异常",Toast.LENGTH_SHORT).show();
										}
									}
								};
								at.execute(uri);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}else if(requestCode == 3){
						showDialog(PROGRESSDIALOG);
						try {
							AsyncTask<String, Integer, Integer> at = new AsyncTask<String, Integer, Integer>(){
								String filename = "gongwan";
								@Override
								protected void onPreExecute() {
								}

								@Override
								protected Integer doInBackground(String... params) {
									// Result codes: 1 when the scaled file was created, 2 when
									// createFile returned 0, and 0 for a missing path, a decode
									// failure or an exception.
									int result = 0;
									if(params!=null && params.length == 1 && !TextUtils.isEmpty(params[0])){
										try{
											ExifInterface exif=null;
											try {
												exif = new ExifInterface(furi);
											} catch (IOException e) {
												e.printStackTrace();
											}
											String sOri=""; 
											if(exif!=null){
												sOri = exif.getAttribute(ExifInterface.TAG_ORIENTATION);  
											}
									    	BitmapFactory.Options opts = new BitmapFactory.Options();
									 	   // With inJustDecodeBounds only the width and height are
									 	   // read, and no pixels are allocated.
									 	   opts.inJustDecodeBounds = true;
									 	   BitmapFactory.decodeFile(params[0],opts);
									 	   int mWidth = opts.outWidth;
									 	   int mHeight = opts.outHeight;
									 	   int sWidth = photoSize;
									 	   int sHeight = photoSize;
									 	   int s = 1;
									 	   // Doubles the sample size until both edges fit within
									 	   // twice the display height. For example, with photoSize
									 	   // 800 and a 3264×2448 photo: s=1 gives 3264 > 1600, s=2
									 	   // gives 1632 > 1600, and s=4 gives 816×612, which fits,
									 	   // so the photo is decoded at a quarter size.
									 	   while(mWidth/s>sWidth*2||mHeight/s>sHeight*2){
									 		   s*=2;
									 	   }
									 	   BitmapFactory.Options opts2 = new BitmapFactory.Options();
									 	   opts2.inSampleSize = s;
									 	   Bitmap bitmap = null;
									 	   bitmap = BitmapFactory.decodeFile(params[0],opts2);
										   BitmapManager.cleanBitmap();
										   bitmap = null;
									 	   try{
									 		   bitmap = BitmapFactory.decodeFile(params[0],opts2);
									 		   // Applies the same EXIF rotation as the upload path,
									 		   // to the sampled bitmap.
									 		   if(sOri!=null && !sOri.equals("") && bitmap!=null){
									 			        // rotate   
									 			        if (sOri.equals("6")) {   
									 			        	Matrix matrix = new Matrix();
									 			        	matrix.setRotate(90);  // clockwise by 90 degrees 
									 			        	bitmap= Bitmap.createBitmap(bitmap, 
									 			        		 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
									 			        }else if(sOri.equals("3")){   
									 			        	Matrix matrix = new Matrix();
									 			        	matrix.setRotate(180); // by 180 degrees 
									 			        	bitmap= Bitmap.createBitmap(bitmap,
									 			        		0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
									 			        }else if(sOri.equals("8")){ 
									 			        	Matrix matrix = new Matrix();
									 			        	matrix.setRotate(-90);  // anti-clockwise by 90 degrees 
									 			        	bitmap= Bitmap.createBitmap(bitmap,  
									 			        		0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
									 			        }
									 		   }
									 	   }catch(OutOfMemoryError oom){
									 		   bitmap = null;
									 	   }
										   if(bitmap!=null){
												try{
													FileUtil.deleteFile(DEFAUALT_HEAD_IMAGE_URL);
												}catch(Exception e){
													e.printStackTrace();
												}
											   // A return of 0 from createFile is treated as
											   // failure (code 2); any other value means the scaled
											   // file exists.
											   int temp = PhotoUtil.createFile(bitmap, filename,photoSize,headSize);
											   if(temp==0){
												   result = 2;
											   }else{
												   result = 1;
											   }
										   }
							    	}catch(Exception e){
							    		e.printStackTrace();
							    	}
								}
									return result;
								}

								@Override
								protected void onPostExecute(Integer result) {
									removeDialog(PROGRESSDIALOG);
									if(result == 0){
										Toast.makeText(PersonalActivity.this,"未知错误",Toast.LENGTH_SHORT).show();
									}else if(result==1){
										// Starts a crop of the scaled photo. The file is inserted
										// into MediaStore and the resulting content URI is the
										// crop input. The square headSize output goes back to the
										// shared path with request code 1, which leads to the
										// upload branch.
										Intent i = new Intent("com.android.camera.action.CROP");
										try {
											i.setData(Uri.parse(MediaStore.Images.Media.insertImage(PersonalActivity.this.getContentResolver(), DEFAUALT_HEAD_IMAGE_URL, null, null)));
										} catch (FileNotFoundException e) {
											e.printStackTrace();
											Toast.makeText(PersonalActivity.this, "读取照片错误", Toast.LENGTH_SHORT).show();
										}
										  i.putExtra("crop", "true");
								          i.putExtra("aspectX", 1);
								          i.putExtra("aspectY", 1);
								          i.putExtra("outputX", headSize);
								          i.putExtra("outputY", headSize);
								          i.putExtra("output", Uri.fromFile(new File(DEFAUALT_HEAD_IMAGE_URL)));
								          startActivityForResult(i, 1);
								          // The crop is given the MediaStore entry inserted above,
								          // not this file, and its output is written back to this
								          // same path.
								          File cf = new File(DEFAUALT_HEAD_IMAGE_URL);
								          if(cf.exists())
								        	  cf.delete();
									}else if(result==2){
										Toast.makeText(PersonalActivity.this,"处理图片异常",Toast.LENGTH_SHORT).show();
									}
								}
							};
							at.execute(uri);
						} catch (Exception e) {
							// If building or starting the task throws, the progress dialog shown
							// above is removed here.
							removeDialog(PROGRESSDIALOG);
							e.printStackTrace();
						}
					}
				}
			}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class MyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every branch requires cancel to be false, so messages that arrive after onDestroy
			// change nothing.
			if (msg.what == 0 && !cancel) {
				if (curTourist != null) {
					String curMem_Pic_url = DataPreload.getMem_Pic_url(curTourist,64);
					if (!TextUtils.isEmpty(curMem_Pic_url)) {
						String sdPath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/", curMem_Pic_url,1);
						bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath, headSize,headSize, true);
						if (bitmap != null && ivPortrait!=null) {
							ivPortrait.setImageBitmap(bitmap);
						}
					}
				}
				 
			}else if(msg.what == DEFAULT && !cancel){
				
				removeDialog(PROGRESSDIALOG);
				
				// Brings back the idle refresh icon and hides the spinning one only when a refresh
				// is showing.
				if(ivRefresh.getVisibility() == View.GONE)
				{
					ivRefresh.setVisibility(View.VISIBLE);
					ivRefreshing.setVisibility(View.GONE);
				}
				mIsQuerying = false;
				// DEFAULT means the fetch returned no tourist, so the page closes after resetting
				// the refresh state.
				finish();
				
			}else if (msg.what == INIT_FINISH && !cancel) {
				
				removeDialog(PROGRESSDIALOG);
				
				if(ivRefresh.getVisibility() == View.GONE)
				{
					ivRefresh.setVisibility(View.VISIBLE);
					ivRefreshing.setVisibility(View.GONE);
				}
				mIsQuerying = false;
				
				try {
					if (curTourist!=null) {

						// 0 shows the girl icon and 1 the boy icon; any other value leaves the
						// icon unchanged.
						int memSex = curTourist.getMemSex();
						if (memSex==0) {// 女
							if (null != nannv) {
								nannv.setBackgroundResource(R.drawable.default_girl);
							}
						} else if(memSex==1){
							if (null != nannv) {
								nannv.setBackgroundResource(R.drawable.default_boy);
							}
						}
						if (null != tvUsername) {
							String nickName = curTourist.getUsername();
							// Names longer than six characters are cut. For example, "abcdefghij"
							// is shown as "abcdef...", and a null or empty name shows as an empty
							// label.
							if(!TextUtils.isEmpty(nickName)&&nickName.length()>6){
								nickName = nickName.substring(0, 6)+"...";
							}else if(TextUtils.isEmpty(nickName)){
								nickName = "";
							}
							tvUsername.setText(nickName);// 昵称
						}
						String signature  = curTourist.getSignature() ;
						// Signatures longer than 27 characters are cut to 27 plus "..."; an empty
						// signature leaves the label's current text.
						if(!TextUtils.isEmpty(signature)&&signature.length()>27){
							signature=signature.substring(0, 27)+"...";
						}
						if (null != tv_gengxin&&!TextUtils.isEmpty(signature)) {
							tv_gengxin.setText(signature);
						}
						try {
							DateUtil.getAge(curTourist);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (null != tv_place) {
							tv_place.setText(curTourist.getCityName() == null ? "" : curTourist.getCityName());// 所在地区
						}
						if (null != tvAttention) {// 关注
							tvAttention.setText(Integer.toString(curTourist.getMemAttentionsCount()));
						}
						if (null != tvFans) {// 粉丝
							tvFans.setText(Integer.toString(curTourist.getMemFansCount()));
						}
						if (null != tvDalnovio) {
							tvDalnovio.setText(Integer.toString(curTourist.getMemMicroTourCount()));// 微游
						}
						if (null != tvjingqu) {
							tvjingqu.setText(Integer.toString(curTourist.getFootPtintNum()));// 足印
						}
						if (null != tvYouji) {
							tvYouji.setText(Integer.toString(curTourist.getMemMyTravelCount()));// 游记
						}
						 // The portrait is loaded only after the text fields are set, and the same
						 // tourist is then stored in MyApp with setLookforTourist.
						 initPhoto();
						 MyApp.setLookforTourist(curTourist);
					}else{
						finish();
					}
				} catch (Exception e) {
				} catch (Error e) {

				}
			}else if (msg.what == DOWNLOAD_FINISHED && !cancel){
				 try {
					// Decodes from the sdPath field that initPhoto last set, bounded by headSize.
					bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath, headSize,headSize, true);
						if (bitmap != null) {
							if (ivPortrait==null) {
								ivPortrait = (MyImageViewTwo) findViewById(R.id.miv_portrait);
							}
							if (ivPortrait!=null) {
								ivPortrait.setImageBitmap(bitmap);
							}
						}  
				 } catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Runs each time onCreateDialog builds the signature dialog. Because a successful update
	 * removes that dialog, the next open inflates a new view and rebinds the three fields.
	 */
	private void initQiandao(View diaView) {

		if (diaView != null) {
			qiandao_edit = (EditText) diaView.findViewById(R.id.qiandao_content);
			qiandao_char_num = (TextView) diaView.findViewById(R.id.qiandao_char_num);
			qiandao_button = (Button) diaView.findViewById(R.id.qiandao_submit_button);
			if(qiandao_edit!=null){
				qiandao_edit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Shows the characters left out of 70. For example, 12 typed characters
						// show "58字", and 70 or more show "0字".
						if (s.length() >= 70) {
							qiandao_char_num.setText("0字");
						} else {
							qiandao_char_num.setText(70 - s.length() + "字");
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.length() >= 70) {
							qiandao_char_num.setText("0字");
						}
					}
				});
			}

			if (qiandao_button != null) {

				qiandao_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (qiandao_edit != null && qiandao_edit.getText().toString() != null) {
							// The text is trimmed before checking it, so input made only of spaces
							// counts as empty and gets the alert toast.
							String regreviews = (qiandao_edit.getText().toString()).trim();
							if (!TextUtils.isEmpty(regreviews)) {
								signature_ok=regreviews;
								if(DataPreload.NetWorkStatus(PersonalActivity.this)){
									showDialog(PROGRESSDIALOG);
									try{
										AsyncTask<String, Integer, Integer> at = new AsyncTask<String, Integer, Integer>(){

											@Override
											protected void onPreExecute() {
												getContentResolver();
											}

											@Override
											protected Integer doInBackground(String... params) {
												int result = 0;
												// Result codes: 1 when the server code is "1", 3 for
												// any other code, 4 when there is no logged-in
												// tourist, and 0 when no usable text was passed.
												if(params!=null && params.length == 1 && !TextUtils.isEmpty(params[0])){
													String signature = params[0];
													if(!TextUtils.isEmpty(signature)){
														if(MyApp.getTourist()!=null){
															Map<String,Object> map = new HashMap<String, Object>();
															map.put("uid", MyApp.getTourist().getId());
															map.put("signature" , signature);
															Result rs = DataPreload.updateMember(map);
															if(rs.getCode().equals("1")){
																result = 1;
															}else{
																result = 3;
															}
														}else{
															result = 4;
														}
													}else{
														result = 2;
													}
												}
												return result;
											}

											@Override
											protected void onPostExecute(Integer result) {
												removeDialog(PROGRESSDIALOG);
												if(result == 0){
													Toast.makeText(PersonalActivity.this,"未知错误",Toast.LENGTH_SHORT).show();
												}else if(result==1){
													Toast.makeText(PersonalActivity.this,"更新成功",Toast.LENGTH_SHORT).show();
													// On success the signature dialog is removed, so its
													// cached view and fields are rebuilt on the next
													// open.
													removeDialog(DIALOG_SIGNATURE);
													if(!TextUtils.isEmpty(signature_ok)){
														if(curTourist==null)
															curTourist = MyApp.getTourist();
														if(curTourist!=null){
															curTourist.setSignature(signature_ok);
															MyApp.setTourist(curTourist);
															
															// This path cuts the signature after 20 characters,
															// while the INIT_FINISH handler cuts after 27. For
															// example, a 25-character signature shows 20
															// characters plus "..." here.
															if(!TextUtils.isEmpty(signature_ok) && signature_ok.length() >20){
																signature_ok=signature_ok.substring(0, 20)+"...";
															}
															if (null != tv_gengxin&&!TextUtils.isEmpty(signature_ok)) {
																tv_gengxin.setText(signature_ok);
															}
														}
													}
													
												}else if(result==2){
													Toast.makeText(PersonalActivity.this,"签名串为空",Toast.LENGTH_SHORT).show();
												}else if(result==3){
													Toast.makeText(PersonalActivity.this,"更新异常",Toast.LENGTH_SHORT).show();
												}else if(result==4){
													Toast.makeText(PersonalActivity.this,"用户登录异常",Toast.LENGTH_SHORT).show();
												}
											}
										};
										at.execute(regreviews);
									}catch(Exception e){
										// If building or starting the task throws, the progress
										// dialog is removed and an unknown-error toast is shown.
										removeDialog(PROGRESSDIALOG);
										Toast.makeText(PersonalActivity.this,"未知错误",Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
								}

							} else {
								Toast.makeText(getApplicationContext(), R.string.alert_signature_emp, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

			} else {
				// When the layout has no submit button, only a toast is shown and the dialog
				// cannot submit.
				Toast.makeText(this, "qiandao_button is null", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
