/*
 * Shows the comments on a tour log as a list under a header with the author's name, title and
 * avatar. onCreate reads the log, fills the header through initUI and starts MyThread, which
 * fetches the comments off the main thread and posts to myHandler; message "1" copies them into
 * mData through initData and redraws the list. MyAdapter draws mData rows and fetches missing
 * avatars one at a time, reporting through the handler field. A tap opens the comment's detail
 * screen through QueryCheckinOneMsgPageTask. A long press offers deletion, which goes ahead only
 * when the signed-in tourist wrote the comment, and then reloads the list.
 */
package com.dalnovio.virtualtour.sns.tourlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.CommentRemote;
import com.dalnovio.datastruct.remote.TourLogRemote;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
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

/**
 * Shows the comments on one tour log. The log arrives as the serializable extra "tourLogRemote",
 * and only the first page of comments is loaded, by the MyThread that onCreate starts.
 */
public class TourLogCommentListActivity extends ListActivity implements
		OnItemLongClickListener {

	public static final String TAG = TourLogCommentListActivity.class.getSimpleName();
	public MyHandler myHandler;

	private TextView tvtitle;

	private Activity mActivity;
	//注册用户
	private Tourist curRegisterTourist = new Tourist();

	/**
	 * One map per comment row, with keys memName, info, time, comMemId, memPic and id. initData
	 * appends to it and MyAdapter reads it, both on the main thread. Row positions match mtList
	 * indexes only because initData appends to a list that starts empty or was just cleared by
	 * refresh.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	public MyAdapter adapter;

	public List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	public int pageIndex = 0;

	private static final int DIALOG_PROCESS = 0;
	private static final int SERVER_NO_STARTED = 1;
	private static final int DIALOG_PROCESS_CHECKINQUERY = 2;
	private static final int DELETE_MESSAGE = 3;
	private static final int DIALOG_PROCESS_UPDATE = 4;
	private static final int CLISTFINISH = 13;
	private static final int MSGGOOD = 1000;
	
	private ListView listView;
	private ProgressDialog pdialog;

	private int firstpagenumber = 0;
	private TourLogRemote tourLogRemote;
	/**
	 * Written by the MyThread worker and read on the main thread by initData and
	 * QueryCheckinOneMsgPageTask. It is assigned only when the network check passes, so a refresh
	 * without network re-adds the previous list.
	 */
	private List<CommentRemote> mtList;
	/**
	 * Set in QueryCheckinOneMsgPageTask.doInBackground and read in its onPostExecute to decide
	 * whether to open the detail screen.
	 */
	private CommentRemote commentRemote;
	/**
	 * Id of the tour log. It stays -1 when no log arrived, and both MyThread and initData skip
	 * loading while it is negative.
	 */
	private Long relid = -1L;
	
	private MyImageView touristHeadIV;
	private MyImageView checkinPicIV;
	private TextView usernameTV;
	private TextView behaviorTV;
	private TextView regreviewsTV;
	
	//header bitmap
	private String fileNameSdcard;
	private Bitmap bitmap;
	/**
	 * Gate that lets only one avatar download run at a time. It is cleared when a download starts
	 * and set again by handler message CLISTFINISH.
	 */
	private boolean candownload;
	Drawable mHeadDefault = null;
	
    // local folder for downloaded head pictures
    private   static String picpath="/sdcard/gongwan/picture/headpic/";
	private String sdPath = "";

	/**
	 * Ids of the comment and its author picked by the last long press. They are held until the
	 * delete dialog's OK button passes them to deleteCheckIn.
	 */
	private Long curDeleteMicroTourId = -1L;
	private Long curDeleteMicroTourMemId = -1L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		try {
			// With no extras at all, extras is null and this throws. The catch leaves
			// tourLogRemote null, so relid stays -1 and nothing is loaded.
			tourLogRemote = (TourLogRemote) extras.get("tourLogRemote");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (tourLogRemote != null) {
			relid = tourLogRemote.getId();
		}

		// Android requires window features to be requested before setContentView, which is why
		// this comes first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.microtour_comment);

		mActivity = this;

		myHandler = new MyHandler();

		curRegisterTourist = MyApp.getTourist();

		mHeadDefault = getResources().getDrawable(R.drawable.attrcomment_girl);

		candownload = true;
		
		initUI();

		// The thread starts before the adapter exists. myHandler runs on the main thread, so its
		// messages are handled only after onCreate returns, and by then the adapter is set.
		new Thread(new MyThread()).start();

		adapter = new MyAdapter(this);

		setListAdapter(adapter);

		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is passed as text and parsed back in doInBackground. A tap on
				// the footer row gives position mData.size(), which has no entry in mtList.
				new QueryCheckinOneMsgPageTask(mActivity).execute(position + "");
			}
		});
	}

	private void initData() {
		if (relid >= 0) {
			// This is the number of fetched comments, or 0 when the fetch was skipped or returned
			// null.
			firstpagenumber = mtList == null ? 0 : mtList.size();
			
			if (firstpagenumber > 0) {
				for (int i = 0; i < firstpagenumber; i++) {
					CommentRemote commentRemote = mtList.get(i);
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

	private void initUI() {
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.tourlog_comment_list));
		
		usernameTV = (TextView) findViewById(R.id.usernameTV);
		behaviorTV = (TextView) findViewById(R.id.behaviorTV);
		regreviewsTV = (TextView) findViewById(R.id.regreviewsTV);
		touristHeadIV = (MyImageView) findViewById(R.id.touristHeadPic);
		checkinPicIV = (MyImageView) findViewById(R.id.checkinPic);
		
		listView = getListView();

		LinearLayout listFooter = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.listview_foot_1, null);
		// The footer adds one row after the comments, at position mData.size(). Both click
		// handlers have to cope with that extra position.
		listView.addFooterView(listFooter);
		
		if (tourLogRemote != null) {
			String username = tourLogRemote.getMemName();
			String curregreviews = tourLogRemote.getTlTitle();
	
			if (!TextUtils.isEmpty(username)) {
				String memberHeadUrl = tourLogRemote.getMemPic();
				if (!TextUtils.isEmpty(memberHeadUrl)) {
				    // The relative picture path is formatted and prefixed with the photo server
				    // address to form the full URL.
				    memberHeadUrl = MyApp.getDns_photo_URI_PREFIX_POBING_SNS()+DataPreload.getFormatPhotoUrl(memberHeadUrl);

				    try {
				    	boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
				    	if (isNetOk) {
				    	    initPhoto(memberHeadUrl);
				    	}
				    } catch(Exception e){
				        e.printStackTrace();
				    }			
				}
			}
			// The header always shows the no-picture text and hides the check-in image, whatever
			// the log holds.
			behaviorTV.setText(R.string.tourlog_detail_no_pic);
			checkinPicIV.setVisibility(View.GONE);
			
			usernameTV.setText(username);
			regreviewsTV.setText(curregreviews);			
		}		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// showDialog keeps each created dialog by id. The progress dialogs are dropped with
		// removeDialog after use, so each query builds a new one.
		case DIALOG_PROCESS:
			ProgressDialog pdialog = new ProgressDialog(mActivity);
			pdialog.setMessage("查询中，请稍后..");
			pdialog.setTitle("查询");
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
			dialog = pdialog;
			break;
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
			dialog = builder.create();
			dialog.show();
			break;
		case DIALOG_PROCESS_CHECKINQUERY:
			ProgressDialog pdialog_init = new ProgressDialog(mActivity);
			pdialog_init.setMessage("查询中，请稍后..");
			pdialog_init.setTitle("查询");
			pdialog_init.setIndeterminate(false);
			pdialog_init.setCancelable(true);
			pdialog_init.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_init.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling this dialog closes the whole screen, not just the dialog.
							finish();
						}
					});
			dialog = pdialog_init;
			break;
		case DELETE_MESSAGE:
			// This dialog is built once and reused. Its OK button reads the two id fields only
			// when clicked, so it always acts on the latest long press.
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_about)
					.setMessage(R.string.home_admires_delete)
					.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									deleteCheckIn(curDeleteMicroTourId, curDeleteMicroTourMemId);
								}
							})
					.setNegativeButton(R.string.str_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
								}

							}).create();
			break;
		case DIALOG_PROCESS_UPDATE:
			ProgressDialog pdialog_update = new ProgressDialog(mActivity);
			pdialog_update.setMessage("更新中，请稍后..");
			pdialog_update.setTitle("更新");
			pdialog_update.setIndeterminate(false);
			pdialog_update.setCancelable(true);
			pdialog_update.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_update.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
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
		}
		return dialog;
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Only result code 5 is handled. The list reloads only when the returned extras report
		// isSubmitSuccess as true.
		case 5:
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				boolean isSubmitSuccess = bundle.getBoolean("isSubmitSuccess");
				if (isSubmitSuccess) {
					refresh();
				}
			}
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The footer row has no comment.
		if (position < mData.size()) {
			// initData stored these values as Long objects taken from the CommentRemote, so the
			// casts match.
			curDeleteMicroTourId = (Long) mData.get(position).get("id");
			curDeleteMicroTourMemId = (Long) mData.get(position).get("comMemId");
			showDialog(DELETE_MESSAGE);
		}
		return true;
	}

	private String deleteCheckIn(Long curDeleteMicroTourId, Long curDeleteMicroTourMemId) {
		String msg = "";
		Tourist curregisterTourist = curRegisterTourist;

		// Missing user or non-positive ids are refused with a failure toast before any permission
		// check.
		if (curregisterTourist == null || curDeleteMicroTourMemId <= 0 || curDeleteMicroTourId <= 0) {
			msg = getString(R.string.message_delete_failure1);
		} else {
			Long curregisterTouristId = curregisterTourist.getId();
			Long curDeleteCheckInMem_Id = curDeleteMicroTourMemId;

			// Only the comment's author may delete it. The ids are compared with equals, because
			// == on Long objects compares references for values outside the small cached range.
			if (curregisterTouristId == null || curDeleteCheckInMem_Id == null || curregisterTouristId <= 0 || curDeleteCheckInMem_Id <= 0 || !curregisterTouristId.equals(curDeleteCheckInMem_Id)) {
				msg = getString(R.string.message_delete_no_permission);
			} else {

				// The task's constructor shows the update progress dialog. The task reads
				// curDeleteMicroTourId from the field, not from this method's parameters.
				DeleteMessagePageTask deleteAdmirePageTask = new DeleteMessagePageTask(mActivity);
				deleteAdmirePageTask.execute("");
			}
		}
		
		// A toast appears only on the two refusal paths. When the task starts, msg stays empty and
		// the task reports the outcome itself.
		if (msg != null && !msg.equals("") && !msg.equalsIgnoreCase("null")) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
		return msg;

	}
	
	/**
	 * Empties the rows and fetches the comments again on a background thread, which posts messages
	 * "1" and "2" to myHandler; "1" adds them as rows.
	 */
	public void refresh() {
		// The list is cleared and redrawn before the new fetch, so it shows no rows until message
		// "1" arrives.
		mData.clear();
		adapter.notifyDataSetChanged();
		MyThread thread = new MyThread();
		new Thread(thread).start();
	}
    
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_template_3, null);
				holder.memName = (TextView) convertView.findViewById(R.id.text);
				holder.info = (TextView) convertView.findViewById(R.id.text1);
				holder.time = (TextView) convertView.findViewById(R.id.text2);
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String memName = (String) mData.get(position).get("memName");
			// Long names are cut to 8 characters plus an ellipsis, so a 10-character name shows
			// its first 8 followed by "...".
			if (!TextUtils.isEmpty(memName) && memName.length() > 8) {
				memName = memName.substring(0, 8) + "...";
			}
			holder.memName.setText(memName);
			holder.info.setText((String) mData.get(position).get("info"));
			holder.time.setText((String) mData.get(position).get("time"));

			String url = (String) mData.get(position).get("memPic");
			if (!TextUtils.isEmpty(url)) {
				// The URL is rebuilt with the head width, height and quality constants. An empty
				// result falls back to the default picture.
				url = DataPreload.getRemoteUrl(url, ConstantUtil.HEAD_WIDTH_REMOTE, ConstantUtil.HEAD_HEIGHT_REMOTE, ConstantUtil.HEAD_QUATITY_REMOTE);
				if (TextUtils.isEmpty(url)) {
				    holder.avatar.setImageDrawable(mHeadDefault);
				} else {
				    // A null result means the avatar is not cached yet, so the default picture is
				    // shown for now.
				    Bitmap bitmap = BitmapManager.getBitmap(url);
				    if (bitmap == null) {
				    	holder.avatar.setImageDrawable(mHeadDefault);
				    	// Only the first uncached avatar met starts a download. When message CLISTFINISH
				    	// arrives, the list is redrawn, so the next missing avatar starts on a
				    	// later pass.
				    	if (candownload) {
                            String path = DataPreload.convertRemoteUrlToSdPath(picpath, url, 1);
                            DownloadTask task = new DownloadTask(url, 5, path, handler, CLISTFINISH, 2, 175, 175);
						    task.start();
						    candownload = false;
						}
				    } else {
				    	holder.avatar.setImageBitmap(bitmap);
				    }
			    }
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView avatar;
		public TextView memName;
		public TextView info;
		public TextView time;

	}

	class DeleteMessagePageTask extends AsyncTask<String, Integer, String> {

		public DeleteMessagePageTask(Context context) {
			showDialog(DIALOG_PROCESS_UPDATE);
		}

		@Override
		protected String doInBackground(String... params) {

			Long TL_Id = curDeleteMicroTourId;
			Long uid = curRegisterTourist.getId();

			String msgAll = "";
			// An invalid id or user skips the request, so the empty result leads to the failure
			// toast.
			if (TL_Id <= 0 || uid <= 0) {
			} else {
				boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
				if (isNetOk) {
					// The result stays empty when the network check fails. onPostExecute treats
					// only "1" as success.
					msgAll = DataPreload.deleteCheckIn(TL_Id, uid);
				}
			}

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
			// On success the list is reloaded from the server so that the deleted comment
			// disappears.
			if (!TextUtils.isEmpty(msg) && msg.equals("1")) {
				Toast.makeText(mActivity, getText(R.string.home_admires_delete_sucess), Toast.LENGTH_LONG).show();
				refresh();
			} else {
				Toast.makeText(mActivity, getText(R.string.home_admires_delete_fault), Toast.LENGTH_LONG).show();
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
	
	public class QueryCheckinOneMsgPageTask extends
	AsyncTask<String, Integer, String> {
   public QueryCheckinOneMsgPageTask(Context context) {
	   showDialog(DIALOG_PROCESS);
   }

   @Override
   protected String doInBackground(String... params) {

	   String checkids = params[0];
	   int positon = -1;
	   if (checkids != null) {
           try {
			    // Malformed text leaves positon at -1, which skips the lookup and ends in the "no
			    // result" toast.
			    positon = Integer.parseInt(checkids);
           } catch(Exception e) {
        	   e.printStackTrace();
           }		
	   }
	   String msg="";
 	   commentRemote = null;
       if (positon >= 0 ) {
    	   try {
   		       // For the footer position this throws an index exception. It is caught, msg stays
   		       // empty, and the toast follows.
   		       commentRemote = mtList.get(positon);
   		       if (commentRemote != null) {
   	    	       msg = "1";
   		       }
    	   }catch (Exception e) {
			    e.printStackTrace();
		   }
      }
       return msg;
   }
   @Override
   protected void onCancelled() {
       super.onCancelled();
   }

   @Override
   protected void onPostExecute(String result) {
	   removeDialog(DIALOG_PROCESS);
	   // A detail screen opens only when the lookup returned "1" and found a comment.
	   if (TextUtils.isEmpty(result) || !result.equals("1") || commentRemote == null) {
		   Toast.makeText(getApplicationContext(), R.string.str_query_no,Toast.LENGTH_SHORT).show();
	   } else {
    	   Bundle mbundle = new Bundle();
           try {
     		   // CommentDetailActivity receives the comment under the key "commentRemote".
     		   mbundle.putSerializable("commentRemote", commentRemote);
           } catch(Exception e) {
        	   e.printStackTrace();
           }

           Intent intent = new Intent(mActivity, CommentDetailActivity.class);
           if (mbundle != null){
               intent.putExtras(mbundle);	
           }
           startActivity(intent); 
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
	 * Receives download results: CLISTFINISH for list avatars and MSGGOOD for the header picture.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CLISTFINISH:
				// Re-opening the gate before redrawing lets the next getView pass start a download
				// for the next avatar that is still missing.
				candownload = true;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case MSGGOOD: {//remote
				// Clearing this tells onPause that the header download finished, so the file is no
				// longer deleted.
				fileNameSdcard = null;
	            if (!TextUtils.isEmpty(sdPath)) {
	                // The picture is read from the path that initPhoto gave to the download.
	                bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath, 175,175, true);
	                if (bitmap != null && touristHeadIV != null) {
	                	touristHeadIV.setImageBitmap(bitmap);
	                	MyLog.i("vtour_CommentDetailActivity:remoteFinished:"+sdPath);
	                }
                }
	            break;
			}
			}
		}
	};

	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// MyThread puts its status under the key "rmsg". Message "1" merges the fetched
			// comments, and "2" is currently ignored.
			String rmsg = msg.getData().getString("rmsg");

			if ("1".equals(rmsg)) {
				initData();
				adapter.notifyDataSetChanged();
			} else if ("2".equals(rmsg)) {

			}
		}
	}

	class MyThread implements Runnable {
		public void run() {
			// When the network check fails, mtList keeps its previous value. Message "1" is still
			// sent, so initData re-adds those rows.
			if (relid >= 0) {
				boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
				if (isNetOk)
				    mtList =	DataPreload.getCommentRemoteALById(relid, 1, 50);
			}

			// 处理完毕。我们需要把消息传递给handler。

			String msglist = "1";
			// Both messages are always sent, in this order. The handler receives them in that
			// order, so "1" is handled before "2".
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("rmsg", msglist);
			msg.setData(bundle);
			myHandler.sendMessage(msg); // 发送消息


			msglist = "2";
			Message msg2 = new Message();
			Bundle bundle2 = new Bundle();
			bundle2.putString("rmsg", msglist);
			msg2.setData(bundle2);
			myHandler.sendMessage(msg2);
		}
	}
	
	/**
	 * Shows the header picture from the local copy when one exists. Otherwise it downloads the
	 * picture into that path and finishes in handler case MSGGOOD.
	 */
	private void initPhoto(String curMem_Pic_url) {
		try {
	        if (!TextUtils.isEmpty(curMem_Pic_url)) {
	            // The local file path comes from the picture folder and the remote URL, so a given
	            // URL always maps to the same file.
	            sdPath = DataPreload.convertRemoteUrlToSdPath(picpath, curMem_Pic_url, 1);
	    		if (!TextUtils.isEmpty(sdPath)) {
	                bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath, 175,175, true);
	    		}
	    		if (bitmap != null) {
	    			touristHeadIV.setImageBitmap(bitmap);
	    			MyLog.i("vtour_CommentDetailActivity:local:sdPath:"+sdPath);
	    		} else {		
            		if (!TextUtils.isEmpty(curMem_Pic_url)) {
                  		// This keeps the directory part up to and including the last slash, so
                  		// "/a/b/c.jpg" gives "/a/b/". Any missing folders are created so the
                  		// download can write the file.
                  		String filepath = sdPath.substring(0,sdPath.lastIndexOf("/")+1);
                  		File file = new File(filepath);
                  		if (!file.exists()) {
                  			file.mkdirs();
                  		}
                  		String attPic =  curMem_Pic_url;
                  		new DownloadTask(attPic, 5, sdPath, handler, MSGGOOD, 0).start();
                  		MyLog.i("vtour_CommentDetailActivity:local_remote:"+sdPath);
                  		// Marks the file as still downloading. If the activity pauses before
                  		// message MSGGOOD arrives, onPause deletes this file.
                  		fileNameSdcard = sdPath;
            		}
    			}
	        }
	    } catch(Exception e) {
		    e.printStackTrace();
	    }
	}
	@Override
	protected void onPause() {
		MyLog.i("vtour_CommentDetailActivity:onPause:start");
		// fileNameSdcard is non-empty only between the start of the header download and message
		// MSGGOOD. Only a file that may be incomplete is deleted here.
		if (!TextUtils.isEmpty(fileNameSdcard)) {
			try {
				MyLog.i("vtour_CommentDetailActivity:onPause:start222");
				FileUtil.deleteFile(fileNameSdcard);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onPause(); 
	}
}
