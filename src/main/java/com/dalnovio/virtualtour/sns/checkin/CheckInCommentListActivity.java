/*
 * Shows one micro-tour post (author name, text and avatar) above the list of comments on it, and
 * lets the user open or delete a comment. onCreate reads the MicroTour extra, builds the header
 * through initUI and initPhoto, then fetches up to 50 comments on a worker thread. The worker
 * stores the result in the shared mtList, and handler's CLISTFINISH branch copies it into mData on
 * the main thread, where MyAdapter renders it. A tap runs QueryCheckinOneMsgPageTask to open
 * CommentDetailActivity with the matching CommentRemote. A long press asks for confirmation and,
 * only when the logged-in tourist wrote the comment, DeleteMessagePageTask deletes it on the
 * server and refresh() reloads through MyThread and MyHandler.
 */
package com.dalnovio.virtualtour.sns.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.CommentRemote;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyImageView;
import com.dalnovio.virtualtour.sns.comment.CommentDetailActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckInCommentListActivity extends ListActivity implements AdapterView.OnItemLongClickListener{
	public static final String TAG = CheckInCommentListActivity.class.getSimpleName();
	
	private Activity mActivity;	
	public MyAdapter adapter;
	
	/**
	 * Set in the background by QueryCheckinOneMsgPageTask and read in its onPostExecute; null
	 * there means no row matched the tapped position.
	 */
	private CommentRemote commentRemote;// 用于接收被取出的检票留言信息
	
	/**
	 * Ids passed to showDialog and removeDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_PROCESS = 0;
	private static final int SERVER_NO_STARTED = 1;
	private static final int DIALOG_PROCESS_CHECKINQUERY=2;
	private static final int DELETE_MESSAGE = 3;
	private static final int DIALOG_PROCESS_UPDATE = 4;
	
	/**
	 * Message codes for handler: MSGGOOD is handed to the avatar DownloadTask, and CLISTFINISH is
	 * sent once a comment list has been fetched.
	 */
	private static final int MSGGOOD = 1000;	
	private static final int CLISTFINISH = 1001;
	
	/**
	 * Set by onItemLongClick and read later by the delete dialog and DeleteMessagePageTask; -1
	 * means no row has been chosen yet.
	 */
	private int curDeletePosition=-1;
	private Long curDeleteMicroTourId=-1l;//被删除微游信息的ID
	private Long curDeleteMicroTourMemId=-1l;//被删除微游信息作者的ID
	
	private MicroTour microTour;
	
	/**
	 * Replaced in onCreate by MyApp.getTourist(); deleteCheckIn checks it for null before
	 * comparing ids.
	 */
	private Tourist curRegisterTourist = new Tourist();//当前已登录用户;	
	private ListView listView;
	private Bitmap bitmap;

	/**
	 * Created on the main thread in onCreate; it only relays MyThread's result to handler.
	 */
	public MyHandler myHandler;// 在非ui线程中使用
	private TextView tvtitle;//标题
	private ProgressDialog pdialog;
	
	/**
	 * Overwritten by worker threads and read on the main thread and in the tap task's background;
	 * its indexes line up with mData because the copy keeps order.
	 */
	private List<CommentRemote> mtList;//从服务器上获取到的总的列表;
	/**
	 * One map per comment with keys memName, info, time, comMemId, memPic and id; it is changed
	 * only on the main thread, each time followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mData=new ArrayList<Map<String, Object>>();
	public List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	
	public int pageCount=0;	
	private int firstpagenumber=0;
	/**
	 * Stays -1 unless a MicroTour extra supplies an id; a negative value skips the first fetch.
	 */
	private Long relid=-1L;	
	
	/**
	 * Base directory handed to convertRemoteUrlToSdPath for cached avatar files.
	 */
	private static String picpath = "/sdcard/gongwan/picture/headpic/";
	private TextView usernameTV;//用户名Tv
	private TextView behaviorTV;//用户在这个地点的行为
	private TextView regreviewsTV;//签到用户的签到感言
	private MyImageView touristHeadIV;//头像
	private MyImageView checkinPicIV;//用户在这地点照的照片
	private boolean isHasPhoto=false;
	/**
	 * Path of an avatar download that has started; onPause deletes it, and handler's MSGGOOD
	 * branch clears it, so a download already reported back is kept.
	 */
	private String fileNameSdcard;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		curRegisterTourist = MyApp.getTourist();
		Bundle extras = this.getIntent().getExtras();
		
		// Missing extras or a wrong type throw here and are caught, leaving microTour null, relid
		// -1, the header blank and no fetch.
		try {
			microTour=(MicroTour)extras.get("microTour");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (microTour!=null) {
			relid=microTour.getId();
			}
		
		// requestFeature must run before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.microtour_comment);
		
		mActivity = this;
		myHandler = new MyHandler();
		
		// initUI needs microTour already read, and it runs before setListAdapter below so its
		// footer view is attached first.
		initUI();	
		
		//获取微游的评论
		if (relid>=0) {
			//从服务器上获取数据				
			boolean isNetOk=DataPreload.NetWorkStatus(mActivity);
			// Without network nothing is fetched and the list stays empty without any message.
			if (isNetOk) {
				Thread thread = new Thread(new Runnable() {
					public void run() {
						// MyThread uses the same type 2 and limit 50 when refresh() reloads.
						int tpype=2;
						//获取该微游的评论列表，最多50条
						mtList=DataPreload.getCommentRemoteALById(relid, tpype, 50);
						
						Message msg = new Message();
						msg.what = CLISTFINISH;				
						// The adapter must be fed on the main thread, so this worker only stores
						// mtList and lets handler copy it into mData.
						handler.sendMessage(msg);
					}
				}); 
				thread.start();
			}
		}		
		
		// The adapter reads mData directly, so it starts empty and fills when CLISTFINISH arrives.
		adapter=new MyAdapter(this);
		setListAdapter(adapter);
		
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position goes in as a string, is parsed back in doInBackground and used as
				// an index into mtList; tapping the footer gives a position equal to the list
				// size, which ends in the no-result toast.
				new QueryCheckinOneMsgPageTask(mActivity).execute(position + "");
			}
		});
	}
	
	private void initUI() {
		usernameTV=(TextView)findViewById(R.id.usernameTV);
		behaviorTV=(TextView)findViewById(R.id.behaviorTV);
		regreviewsTV=(TextView)findViewById(R.id.regreviewsTV);
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		touristHeadIV=(MyImageView)findViewById(R.id.touristHeadPic);
		checkinPicIV=(MyImageView)findViewById(R.id.checkinPic);
		// The check-in picture is hidden here and again in both branches below.
		checkinPicIV.setVisibility(View.GONE);
		
		listView=this.getListView();
		//添加footerView footerView要在setListAdapter之前添加，否则无效
		LinearLayout listFooter=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.listview_foot_1, null);
		listView.addFooterView(listFooter);
	
		if (microTour!=null) {
			String username=microTour.getMemName();//用户名
			String curregreviews=microTour.getMtContent();//检票的评论
				
			// The avatar is loaded only when the author name and face URL are non-empty and the
			// network is up; the URL is prefixed with the photo server address before initPhoto
			// uses it.
			if (!TextUtils.isEmpty(username)) {
				String memberHeadUrl=microTour.getMemFace();
				if (!TextUtils.isEmpty(memberHeadUrl)) {
					try {
						boolean isNetOk=DataPreload.NetWorkStatus(mActivity);
						if (isNetOk) {
							memberHeadUrl=MyApp.getDns_photo_URI_PREFIX_POBING_SNS()+DataPreload.getFormatPhotoUrl(memberHeadUrl);
							initPhoto(memberHeadUrl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			
			// isHasPhoto only picks which behavior text is shown; the picture view stays hidden
			// either way.
			if (isHasPhoto) {
				checkinPicIV.setVisibility(View.GONE);
				behaviorTV.setText(R.string.checkin_detail_has_pic);
				
			}else {
				behaviorTV.setText(R.string.checkin_detail_no_pic);
				checkinPicIV.setVisibility(View.GONE);
			}
			usernameTV.setText(username);
			regreviewsTV.setText(curregreviews);
		}
		
		if (curRegisterTourist!=null) {
			Long curRegisterTouristId=curRegisterTourist.getId();
			if (curRegisterTouristId>=0) {	
				if (relid>=0) {
				}
			}
		}
		
		if (tvtitle!=null) {
			tvtitle.setText("微游评论");
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROCESS:
			final ProgressDialog pdialog_query = new ProgressDialog(mActivity);// 对话框
			pdialog_query.setMessage("查询中，请稍后..");
			pdialog_query.setTitle("查询");
			pdialog_query.setIndeterminate(false);
			pdialog_query.setCancelable(true);
			pdialog_query.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_query.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					pdialog_query.cancel();
				}
			});
			pdialog_query.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
			pdialog_query.show();
			dialog = pdialog_query;
			break;
		case DIALOG_PROCESS_CHECKINQUERY:
			ProgressDialog pdialog_init = new ProgressDialog(mActivity);// 对话框
			pdialog_init.setMessage("查询中，请稍后..");
			pdialog_init.setTitle("查询");
			pdialog_init.setIndeterminate(false);
			pdialog_init.setCancelable(true);
			pdialog_init.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancel on this dialog finishes the whole activity, not just the dialog.
			pdialog_init.setButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dialog = pdialog_init;
			break;
		case SERVER_NO_STARTED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("远程服务器正在维护中，请稍后再试试！").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
						}
					});
			dialog = builder.create();
			dialog.show();
			break;
		case DELETE_MESSAGE:
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_about)
					.setMessage(R.string.home_admires_delete)
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The ids are read from the fields at click time, so the delete always
							// targets the row long-pressed last.
							deleteCheckIn(curDeleteMicroTourId,curDeleteMicroTourMemId);
						}
					})
					.setNegativeButton(R.string.str_no,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {	
						}
					}).create();
			break;
		case DIALOG_PROCESS_UPDATE:
			final ProgressDialog pdialog_update = new ProgressDialog(mActivity);// 对话框
			pdialog_update.setMessage("更新中，请稍后..");
			pdialog_update.setTitle("更新");
			pdialog_update.setIndeterminate(false);
			pdialog_update.setCancelable(true);
			pdialog_update.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_update.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					pdialog_update.cancel();
				}
			});
			pdialog_update.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
			pdialog_update.show();
			dialog = pdialog_update;
			break;
		default:
			break;
		}
		return dialog;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 5 with isSubmitSuccess true reloads the list; requestCode is not
		// checked.
		switch (resultCode) {
		case 5:
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				boolean isSubmitSuccess = bundle.getBoolean("isSubmitSuccess");
				if (isSubmitSuccess) {
					refresh();
				}
			}
			break;
		default:
			break;
		}
	}	

	
	/**
	 * Always returns true, which consumes the long press so onItemClick does not also fire.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		curDeletePosition=position;
		if (mData!=null&&position>-1) {
			// 长按列表底部的footerView时position超出数据范围
			if (mData.size()<=curDeletePosition) {
				return true;
			}
			Map<String, Object> curMap=mData.get(position);
			if (!curMap.isEmpty()) {
				
				curDeleteMicroTourId=(Long)curMap.get("id");
				curDeleteMicroTourMemId=(Long)curMap.get("comMemId");
				// The dialog opens for any row with an id of 0 or more and an author id above 0;
				// whether the user owns the comment is checked only later, in deleteCheckIn.
				if (curDeleteMicroTourMemId!=null) {
					
					if (curDeleteMicroTourId>=0) {			
						if (curDeleteMicroTourMemId>0) {
							showDialog(DELETE_MESSAGE);
						}
					}
				}			
			}	
		}
		
		return true;
	}
	
	/**
	 * Returns an empty string when the delete was handed to the task or the network was down, both
	 * silently; otherwise it returns the error text it also toasts. Unlike the long press, an id
	 * of 0 is rejected here as a parameter error.
	 */
	private String deleteCheckIn(Long curDeleteMicroTourId,Long curDeleteMicroTourMemId){
		String msg ="";
		Tourist curregisterTourist=curRegisterTourist;
		if (curregisterTourist!=null&&curDeleteMicroTourMemId>0&&curDeleteMicroTourId>0) {
			Long curregisterTouristId=curregisterTourist.getId();
			Long curDeleteCheckInMem_Id=curDeleteMicroTourMemId;
			if (curregisterTouristId!=null&&curDeleteCheckInMem_Id!=null
					&&curregisterTouristId>0&&curDeleteCheckInMem_Id>0
					&&curregisterTouristId.equals(curDeleteCheckInMem_Id)) {
				DeleteMessagePageTask deleteAdmirePageTask = new DeleteMessagePageTask(mActivity);// 异步处理类 
				boolean isNetOk=DataPreload.NetWorkStatus(mActivity);
				if (isNetOk) {
					// The argument is ignored; the task reads curDeleteMicroTourId from the field.
					deleteAdmirePageTask.execute("");//将删除任务交给异步任务处理
				}
			}else {
				msg = getString(R.string.message_delete_no_permission);//您没有此项操作的权限
			}
		}else {
			msg = getString(R.string.message_delete_failure1);//参数错误,请重试!
		}
		if(msg!=null&&!msg.equals("")&&(!msg.equalsIgnoreCase("null"))){
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();	
		}
		return msg;
	}
	
	//函数回调 主线程执行的更新
	private Handler handler = new Handler() { 
		// Created during field setup on the main thread, so it handles messages there and may
		// touch views.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSGGOOD:	
				//成功加载头像
				fileNameSdcard=null;
				if (!TextUtils.isEmpty(sdPath)) {
					bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath,175,175,true);
					if (bitmap!=null) {
						if (touristHeadIV!=null) {
							touristHeadIV.setImageBitmap(bitmap);
							MyLog.i("dalnovio_CommentDetailActivity:remoteFinished:"+sdPath);						
						}	
					}				
				}				
				break;
			case CLISTFINISH:					
				if (mtList!=null) {
					// Rows are appended, not replaced, so callers that reload must clear mData
					// first, as refresh() does.
					firstpagenumber=mtList.size();	
				}
				if (firstpagenumber>0) {
					if (mtList!=null) {
						if (mData!=null) {
							for (int i = 0; i < firstpagenumber; i++) {
								CommentRemote commentRemote=mtList.get(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("memName", commentRemote.getComMemName());
								map.put("info", commentRemote.getComContent());
								map.put("time", commentRemote.getCreateTime());
								map.put("comMemId", commentRemote.getComMemId());
								map.put("memPic", commentRemote.getMemPic());
								map.put("id", commentRemote.getId());
								mData.add(map);
							}	
						}						
					}
				}
				if (adapter!=null) {
					// Runs even when nothing was added, so a list just cleared is redrawn.
					adapter.notifyDataSetChanged();
				}				
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * getCount covers only mData; the footer is added by the ListView. getItem returns null and
	 * getItemId 0, so callers work from positions.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return mData.size();
		}
		public Object getItem(int arg0) {
			return null;
		}
		public long getItemId(int arg0) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 页面刷新一次就会调用一次getView()
			if (convertView == null) {
				// 获得容器
				holder = new ViewHolder();
				// 获得布局填充器
				convertView = mInflater.inflate(R.layout.list_item_template_2,null);
				holder.memName = (TextView) convertView.findViewById(R.id.text);
				holder.info = (TextView) convertView.findViewById(R.id.text1);
				holder.time = (TextView) convertView.findViewById(R.id.text2);
				// 给容器设置Tag，供重复调用迅速得到容器
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			// Each value is cast to String, so memName, info and time must be stored as strings or
			// this throws.
			holder.memName.setText((String) mData.get(position).get("memName"));
			holder.info.setText((String) mData.get(position).get("info"));
			holder.time.setText((String) mData.get(position).get("time"));
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView memName;
		public TextView info;	
		public TextView time;
	}

	/**
	 * On "1" it forwards CLISTFINISH to handler; "2" is received and ignored.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
			super();
		}
		public MyHandler(Looper L) {
			super(L);
		}
		// 接收数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rmsg = msg.getData().getString("rmsg");

			if ("1".equals(rmsg)) {
				handler.sendEmptyMessage(CLISTFINISH);
			} else if ("2".equals(rmsg)) {
			}
		}
	}

	/**
	 * Refetches the same list as onCreate, stores it in mtList, then posts "1" and "2" to
	 * myHandler in that order.
	 */
	class MyThread implements Runnable {// 内部类
		public void run() {
			mtList=DataPreload.getCommentRemoteALById(relid, 2, 50);
			
			String msglist = "1";
			
			// 构建消息
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("rmsg", msglist);
			msg.setData(b);
			// 把消息交给handler（消息队列）
			myHandler.sendMessage(msg);
			
			msglist = "2";
			// 构建消息
			Message msg1 = new Message();
			Bundle b1 = new Bundle();
			b1.putString("rmsg", msglist);
			msg1.setData(b1);
			// 把消息交给handler（消息队列）
			myHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * mData is cleared and the adapter notified first so the old rows vanish at once; unlike
	 * onCreate, there is no network check before the fetch.
	 */
	public void refresh() {
		mData.clear();//清空列表数据
		adapter.notifyDataSetChanged();
		
		// 耗时操作可以在这里进行操作，放在子线程中
		MyThread task = new MyThread();
		new Thread(task).start();
	}
	
	// 查询一条留言，异步任务处理
	public class QueryCheckinOneMsgPageTask extends AsyncTask<String, Integer, String> {

		public QueryCheckinOneMsgPageTask(Context context) {
			super();
			showDialog(DIALOG_PROCESS);
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			String checkids = params[0];
			int positon=-1;
			if (checkids!=null) {
				try {
					// A value that does not parse leaves -1, which skips the lookup and returns an
					// empty result.
					positon=Integer.parseInt(checkids);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String msg = "";
			
			commentRemote=null;
			if (positon>=0) {
			
				try {
					// A null mtList or an out-of-range index throws here and is caught, so msg
					// stays empty and the no-result toast follows.
					commentRemote=mtList.get(positon);
					if (commentRemote!=null) {
						msg = "1";
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return msg;
			
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			System.out.println("" + progress[0]);
			pdialog.setProgress(progress[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// 任务完成后，关闭进度条
			removeDialog(DIALOG_PROCESS);
			// 查找成功后，开始进行页面跳转
			if (!TextUtils.isEmpty(result) && result.equals("1") && commentRemote!=null) {
				Bundle mbundle = new Bundle();
				try {
					mbundle.putSerializable("commentRemote", commentRemote);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
				Intent intent = new Intent(mActivity, CommentDetailActivity.class);
				if (mbundle != null) {
					intent.putExtras(mbundle);
				}
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), R.string.str_query_no,Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class DeleteMessagePageTask extends AsyncTask <String,Integer,String>{
		public DeleteMessagePageTask(Context context) {
			super();
			showDialog(DIALOG_PROCESS_UPDATE);
		}
		@Override 
		protected void onPreExecute() { 
			 
		}

		@Override
		//在后台线程中执行
		protected String doInBackground(String... params) {
			// Reads the fields set by the long press rather than params; both ids must be above 0
			// or no request is made.
			Long TL_Id=curDeleteMicroTourId;
			Long uid=curRegisterTourist.getId();
			String msgAll="";
			if (TL_Id>0&&uid>0) {			
				boolean isNetOk=DataPreload.NetWorkStatusSimple(mActivity);
				if (isNetOk) {
					// onPostExecute treats only "1" as success; the empty string left when no
					// request is made is reported as a failed delete.
					msgAll=DataPreload.deleteCheckIn(TL_Id, uid);//从服务器删除
				}
			}
		    
			return msgAll;
			
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			System.out.println("" + progress[0]);
			pdialog.setProgress(progress[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		//onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		protected void onPostExecute(String result) {
			removeDialog(DIALOG_PROCESS_UPDATE);
			String msg =result;
			if (!TextUtils.isEmpty(msg)&&msg.equals("1")) {
				Toast.makeText(mActivity, getText(R.string.home_admires_delete_sucess),
						Toast.LENGTH_LONG).show();
				// After a successful delete, the comments are loaded again.
				refresh();
			}else {
				Toast.makeText(mActivity, getText(R.string.home_admires_delete_fault),
						Toast.LENGTH_LONG).show();
			}		
		}
      }
	
	
	
	private String sdPath="";
	/**
	 * Tries the cached file first and downloads into the same path only when no bitmap could be
	 * decoded from it.
	 */
	private void initPhoto(String curMem_Pic_url){
		try {
			if (!TextUtils.isEmpty(curMem_Pic_url)) {
				// Maps the remote URL to a file path under picpath; the same path is used for
				// reading the cache, the download target and the later delete.
				sdPath = DataPreload.convertRemoteUrlToSdPath(picpath, curMem_Pic_url,
						1);
				
				if (!TextUtils.isEmpty(sdPath)) {
					// The MSGGOOD branch decodes with the same 175 by 175 limits, so cached and
					// downloaded avatars look alike.
					bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath,175,175,true);
				}
				
				// 1.先从本地获取附件
				// 2.如果本地不存在，则从远程服务器获取
				
				if (bitmap!=null) {
					//本地
					touristHeadIV.setImageBitmap(bitmap);
					MyLog.i("dalnovio_CommentDetailActivity:local:sdPath:"+sdPath);
				} else {
					//远程
					if (!TextUtils.isEmpty(curMem_Pic_url)) {
						// Keeps everything through the last slash, e.g. "/a/b/c.jpg" gives
						// "/a/b/", and creates that directory so the download has somewhere to
						// write.
						String filepath = sdPath.substring(0, sdPath.lastIndexOf("/") + 1);
						File file = new File(filepath);
						if (!file.exists()) {
							file.mkdirs();
						}
						
						String attPic=curMem_Pic_url;
						// Passes handler and MSGGOOD so completion can reach handler's MSGGOOD
						// branch, which loads the file from sdPath.
						new DownloadTask(attPic, 5, sdPath, handler, MSGGOOD, 0).start();
						MyLog.i("dalnovio_CommentDetailActivity:local_remote:"+sdPath);
						
						//下载的临时文件,在onPause中删除
						fileNameSdcard=sdPath;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onPause() {
		MyLog.i("dalnovio_CommentDetailActivity:onPause:start");
		if (!TextUtils.isEmpty(fileNameSdcard)) {
			try {
				MyLog.i("dalnovio_CommentDetailActivity:onPause:start222");
				//临时文件的删除
				FileUtil.deleteFile(fileNameSdcard);
			} catch (IOException e) {

				e.printStackTrace();
			}
		} 
		super.onPause();
	}
}
