package com.dalnovio.virtualtour;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.MessageNoReadNum;
import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.result.MessageListResult;
import com.dalnovio.datastruct.result.MessageNoReadNumResult;
import com.dalnovio.datastruct.result.MicroTourR;
import com.dalnovio.datastruct.result.Result;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.MyLog;
import com.dalnovio.virtualtour.component.MyListView;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;
import com.dalnovio.virtualtour.sns.messages.ReadMessagesActivity;
import com.dalnovio.virtualtour.sns.personal.TouristInformationActivityfornewui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotifyListActivity extends BaseActivity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener,View.OnClickListener,AdapterView.OnItemLongClickListener{
	     
	    /**
	     * Page size for each query. A reply shorter than this marks the end of the list, so it
	     * also decides when paging stops.
	     */
	    private static final int COUNT_PER_FETCH = 12;
	    /**
	     * Retry interval in milliseconds for refreshing the list while it is still flinging.
	     */
	    private static final int REFRESH_DELAY = 1000;
	    private static final int MSG_DOWNLOAD_FINISH = 0;
	    private static final int MSG_REFRESH_DATA = 1;
	    ArrayList<com.dalnovio.datastruct.Message> messageList=null;
	    Drawable mHeadDefault = null;
	    Set<String> errorUrlSet;
	    private MyAdapter mAdapter;
	    private MyListView mListView;
	    private Button btToMe;
	    private TextView tvsec;
	    private TextView tvsys;
	    private Button btFromMe;
	    private Button btAll;
	    private long uid;
	    private int mCurrent = 0;
	    private int page = 1;
	    private int type=5;
	    private int secnum=0;//未读总消息--私信
	    private int sysnum=0;//未读总消息--系统
	    /**
	     * Stays null or empty until the first successful page. It is then set from the reply and
	     * sent with every later page of the same list.
	     */
	    private String time=null;
		/**
		 * Set while a query is running, including the count query that comes before it. Scroll
		 * paging, pull-to-refresh and tab clicks all check it to avoid overlapping loads.
		 */
		private boolean mIsQuerying = false;
	    private boolean mIsQueryDone = false;
	    
	    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	    /**
	     * Only one avatar download runs at a time. getView starts the next one after this is
	     * cleared.
	     */
	    private boolean mIsDownloading = false;
	    private ArrayList<com.dalnovio.datastruct.Message> messageListTemp;
	    ProgressDialog processDialog=null;
	    View footerView = null;
	    private boolean isRefresh;

	    private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case MSG_DOWNLOAD_FINISH:
	                mIsDownloading = false;
	                // A non-null obj carries the URL that failed. It is recorded so getView never
	                // starts that download again.
	                if (msg.obj != null) {//下载失败的地址不再重试
	                    errorUrlSet.add((String) msg.obj);
	                    break;
	                }
	                //快速滑动时延迟刷新列表
	                if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
	                    mAdapter.notifyDataSetChanged();
	                    // Drops any pending delayed refresh so one refresh is not followed by
	                    // another.
	                    mHandler.removeMessages(MSG_REFRESH_DATA);
	                    break;
	                }
	                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_DATA), REFRESH_DELAY);
	                break;
	            case MSG_REFRESH_DATA:
	                if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
	                    mAdapter.notifyDataSetChanged();
	                    mHandler.removeMessages(MSG_REFRESH_DATA);
	                    break;
	                }
	                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_DATA), REFRESH_DELAY);
	                break;
	            default:
	                break;
	            }
	        }
	    };
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.notify_list);
	        this.isRefresh = false;
	        mListView = (MyListView) findViewById(R.id.mListViewxml);
			btToMe = (Button)findViewById(R.id.bt_to_me);
			btToMe.setOnClickListener(this);
			btFromMe = (Button)findViewById(R.id.bt_from_me);
			btFromMe.setOnClickListener(this);
			btAll = (Button)findViewById(R.id.bt_all);
			btAll.setOnClickListener(this);
			tvsec=(TextView) findViewById(R.id.secnum);
			tvsys=(TextView) findViewById(R.id.sysnum);
			mListView.setDivider(null);
			mListView.setOnItemClickListener(this);
			mListView.setOnItemLongClickListener(this);
			mListView.setOnScrollListener(this);
			mAdapter = new MyAdapter(this);
			mListView.setAdapter(mAdapter);

			mListView.setonRefreshListener(new MyListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					boolean isNetOk = DataPreload.NetWorkStatus(NotifyListActivity.this);
					// A refresh already in progress, or no network, ends the pull-to-refresh right
					// away.
					if(isNetOk&&mIsQuerying==false) {
						mIsQuerying = true;
						page = 1;
						// An empty time, like null, makes the next reply set a new time anchor.
						time ="";
						messageList.clear();
						mAdapter.notifyDataSetChanged();
						mIsQueryDone = false;
						mIsDownloading = false;
						isRefresh=true;
						new QueryAsyncTask().execute();
					}else{
						mListView.onRefreshComplete();
						Toast.makeText(NotifyListActivity.this, "正在加载", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			mHeadDefault = getResources().getDrawable(R.drawable.attrcomment_girl);
			processDialog = new ProgressDialog(this);
			processDialog.setMessage("处理中...");
			processDialog.setIndeterminate(true);
			processDialog.setCancelable(false);
			footerView = createFooterView();
			errorUrlSet = new HashSet<String>();
			uid = MyApp.getTourist().getId();
			page = 1;
			mIsQuerying = true;
			GetnumAsyncTask a=new GetnumAsyncTask();
			a.execute();
	    }
	    @Override
	    public void onResume() {
	        if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
	        super.onResume();
	    }
	    

	    @Override
	    protected void onDestroy() {
	        processDialog.dismiss();
	    	super.onDestroy();
	    }

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads the next page once the last row is visible. The zero check avoids firing on an
			// empty list, and mIsQueryDone stops it after a short page.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0 && !mIsQueryDone) {
	            if (!mIsQuerying) {
	            	mIsQuerying = true;
	                new QueryAsyncTask().execute();
	            }
	        }
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.mScrollState = scrollState;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is a row ahead of the data, so data rows start at 1 and are shifted down
			// by one.
			if(position>=1)
			{
			    position=position-1;
			    if(position<messageList.size()){
			        com.dalnovio.datastruct.Message message=messageList.get(position);
					// Type 1 messages, and every row on the sent tab, open a profile. Type 1 uses
					// the target id and other types use memId.
					if(message.getMsgType() == 1 || mCurrent == 1){
						//如果点击新消息，就将变量减1，然后更新变量的显示
						if(!(message.getIsRead())&& message.getMsgType() == 1){
							sysnum--;
							tvsys.setText(""+sysnum);
							if(sysnum<1){//如果系统私信全部为已读了， 就把显示为隐藏
								tvsys.setVisibility(View.GONE);
							}
						}
			        	Intent intent=new Intent(NotifyListActivity.this,TouristInformationActivityfornewui.class);
						MyApp.setMine(false);
						MyApp.setJoinAdmireBtnVisible(true);
						MyApp.setDeleteAdmireBtnVisible(true);
			        	if(message.getMsgType() == 1){
			        		intent.putExtra("curLookforTouristID", ""+message.getMsgTargetId());
			        	}else{
			        		intent.putExtra("curLookforTouristID", ""+message.getMemId());
			        	}
						startActivity(intent);
					}
					else if(message.getMsgType()==3 || message.getMsgType()==6)
					{
							//如果点击新消息，就将变量减1，然后更新变量的显示
							if(!(message.getIsRead())){
								sysnum--;
								tvsys.setText(""+sysnum);
								if(sysnum<1){//如果系统私信全部为已读了， 就把显示为隐藏
									tvsys.setVisibility(View.GONE);
								}
							}
							DetailTask t=new DetailTask();
							t.execute(message.getMsgTargetId());
					}
					else if(message.getMsgType()==5 && mCurrent==0)
					{
						//如果点击新消息，就将变量减1，然后更新变量的显示
						if(!(message.getIsRead())){
							secnum--;
							tvsec.setText(""+secnum);
							if(secnum<1){//如果系统私信全部为已读了， 就把显示为隐藏
								tvsec.setVisibility(View.GONE);
							}
						}
						Intent intent=new Intent(NotifyListActivity.this,ReadMessagesActivity.class);
						Bundle b=new Bundle();
						intent.putExtra("msgId", message.getId());
						intent.putExtra("msgcontent", message.getMsgContent());
						
						b.putLong("sendfrom", message.getMsgMemId());
						b.putLong("memid", message.getMemId());
						intent.putExtras(b);
						startActivity(intent);
						
						
						
					} 
			        // Marking the message read locally means a second click does not lower the
			        // badge again.
			        message.setIsRead(true);
			    }
			}
		}
		@Override
		public void onClick(View v) {//处理点击tab事件，行事件
			
	        // While any load is running, every click is refused, including the avatar.
	        if(mIsQuerying){
	        	Toast.makeText(NotifyListActivity.this, "正在刷新！", Toast.LENGTH_SHORT).show();
	        }else{
	        	com.dalnovio.datastruct.Message message;
	        	
				switch (v.getId()) {
				case R.id.iv_avatar:
		            // The row's message was stored on the avatar tag in getView.
		            message = (com.dalnovio.datastruct.Message) v.getTag();
		            Intent intent = new Intent(NotifyListActivity.this, TouristInformationActivityfornewui.class);
					MyApp.setMine(false);
					MyApp.setJoinAdmireBtnVisible(true);
					MyApp.setDeleteAdmireBtnVisible(true);
		            // Picks whose profile to open: the target id for type 1, the sender on tabs 0
		            // and 2, and memId on the sent tab.
		            if(message.getMsgType()==1){
		            	intent.putExtra("curLookforTouristID", ""+message.getMsgTargetId());
		            }else if(mCurrent != 1){
		            	 intent.putExtra("curLookforTouristID", ""+message.getMsgMemId());
		            }else{
			            intent.putExtra("curLookforTouristID", ""+message.getMemId());
		            }
					startActivity(intent);
					break;
				case R.id.bt_to_me://默认显示
					if(mCurrent != 0){
						btToMe.setBackgroundResource(R.drawable.tab_visited_left);
						btFromMe.setBackgroundDrawable(null);
						btAll.setBackgroundDrawable(null);
						mCurrent = 0;
						mIsQueryDone = false;
				        page = 1;
				        time=null;
				        // A null list tells QueryAsyncTask.onPostExecute to start a new list and
				        // hide the progress dialog that GetnumAsyncTask showed.
				        messageList=null;
						if(mListView.getFooterViewsCount() > 0){
					        mListView.removeFooterView(footerView);
						}
				        if(mAdapter != null){
				            mAdapter.notifyDataSetChanged();
				        }
				        // Set before the count task starts so scrolling cannot start a second
				        // query. QueryAsyncTask clears it when the page arrives.
				        mIsQuerying = true;
				        GetnumAsyncTask a=new GetnumAsyncTask();
				        a.execute();
					}
					break;
				case R.id.bt_from_me:
					if(mCurrent != 1){
						btToMe.setBackgroundDrawable(null);
						btFromMe.setBackgroundResource(R.drawable.tab_center);
						btAll.setBackgroundDrawable(null);
						mCurrent = 1;
						mIsQueryDone = false;
				        page = 1;
				        time=null;
				        messageList=null;
				        if(mListView.getFooterViewsCount() > 0){
				            mListView.removeFooterView(footerView);
				        }

				        if(mAdapter != null){
				            mAdapter.notifyDataSetChanged();
				        }
				        
				        mIsQuerying = true;
				        GetnumAsyncTask a=new GetnumAsyncTask();
				        a.execute();
					}
					break;
				case R.id.bt_all://系统消息
					if(mCurrent != 2){
						btToMe.setBackgroundDrawable(null);
						btFromMe.setBackgroundDrawable(null);
						btAll.setBackgroundResource(R.drawable.tab_visited_right);
						mCurrent = 2;
						mIsQueryDone = false;
				        page = 1;
				        time=null;
				        messageList=null;
						if(mListView.getFooterViewsCount() > 0){
					        mListView.removeFooterView(footerView);
						}
				        if(mAdapter != null){
				            mAdapter.notifyDataSetChanged();
				        }
				        mIsQuerying = true;
				        GetnumAsyncTask a=new GetnumAsyncTask();
				        a.execute();

					}
					break;
	            default:
	                break;
				}
	        }
		}
		/**
		 * 底部查询更多的加载条的视图创建
		 * @return
		 */
		private View createFooterView()
		{
			LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout layout = new LinearLayout(this);
			layout.setGravity(Gravity.CENTER);
			layout.setMinimumHeight(50);
			TextView textView = new TextView(this);
			textView.setText("加载中...");
			textView.setTextColor(Color.GRAY);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(textView,WClayoutParams);
			return layout;
		}
		/**
		 * 删除消息方法，自带询问框
		 * 
		 * @param p
		 */
		private void doDeleteMessage(final int p) {
			// Deleting is offered only while the logged-in tourist is the one whose list was
			// loaded in onCreate.
			if (MyApp.getTourist() != null
					&& uid == MyApp.getTourist().getId()) {
				new AlertDialog.Builder(NotifyListActivity.this)
						.setTitle(R.string.notice)
						.setMessage(R.string.delete_message_notice)
						.setPositiveButton(R.string.str_yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										new DeleteAsyncTask().execute(p);
									}
								})
						.setNegativeButton(R.string.str_no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Same one-row offset as onItemClick.
			int p=position-1;
			if(messageList!=null&&p<messageList.size()){
				doDeleteMessage(p);
			}
			return true;
		}

		private  class QueryAsyncTask extends AsyncTask<Void, Void, Void> {
			MessageListResult myResult=null;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Created again for each query, so only this page's items are appended to
				// messageList.
				messageListTemp=new ArrayList<com.dalnovio.datastruct.Message>();
			}


			@Override
			protected Void doInBackground(Void... params) {
				if(DataPreload.NetWorkStatusSimple(NotifyListActivity.this))
				{
					String req;
					if(mCurrent==0)
					{
						req="MCMMsgListQId";
					}
					else
					{
						if(mCurrent==1)
							req="MCMMsgSendListQId";
					else
						req="MCMSystemMsgListQId";
					}
					myResult = DataPreload.getMessageListResultNoRead(uid, type, COUNT_PER_FETCH, page, time,req);
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				List<com.dalnovio.datastruct.Message> tempList=null;
				if (messageList == null) {
					messageList = new ArrayList<com.dalnovio.datastruct.Message>();
					processDialog.hide();
				}
				// Error codes 1 and 9 are both handled as success. Anything else keeps the current
				// list and shows a network error.
				if(myResult!=null&&(myResult.getErrorCode() == ConstantUtil.RESULT_GOOD||myResult.getErrorCode()== ConstantUtil.ERROR_EMPTY_REAL)){
					if(TextUtils.isEmpty(time))
						time=myResult.getTime();
					tempList = myResult.getMessageList();
			        if (tempList != null) {
			        	// page only moves forward when a list came back. For example, 30 messages
			        	// arrive as pages of 12, 12 and 6, and the page of 6 sets mIsQueryDone.
			        	page++;
			        	int count = tempList.size();
			        	// The loading footer is shown only after a full page, when more data may
			        	// follow.
			        	if(count == COUNT_PER_FETCH && mListView.getFooterViewsCount() == 0){
		                	mListView.addFooterView(footerView);
			        	}
			        	
			            if(count < COUNT_PER_FETCH){
			            	if(mListView.getFooterViewsCount() > 0){
			            		mListView.removeFooterView(footerView);
			            	}
			            	mIsQueryDone = true;
			            }
			            
			            for (int i = 0; i < count; ++i) {
			                messageListTemp.add(tempList.get(i));
			            }
			            messageList.addAll(messageListTemp);

			            if (count > 0) {
			                mAdapter.notifyDataSetChanged();
			            }
			        }else{
			        	if(mListView.getFooterViewsCount() > 0){
		            		mListView.removeFooterView(footerView);
		            	}
		            	mIsQueryDone = true;
			        }
				}else{
					Toast.makeText(NotifyListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
				
				// Cleared whether or not the query succeeded, so paging and tab clicks can work
				// again.
				mIsQuerying = false;
				if(isRefresh){
					mListView.onRefreshComplete();
					isRefresh=false;
				}
			}
		}
		private class GetnumAsyncTask extends AsyncTask<Void, Void, Void> {

			MessageNoReadNumResult myResult=null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				processDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				if(DataPreload.NetWorkStatusSimple(NotifyListActivity.this))
				{
					myResult=DataPreload.getMessageNoReadNumResult(uid);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The message query always starts after the count request, even when the counts
				// fail.
				new QueryAsyncTask().execute();
				if(myResult!=null&&myResult.getMyCodeMsg().equals("ok")&&myResult.getMessageNoReadNum()!=null)
				{
					MessageNoReadNum sum=myResult.getMessageNoReadNum();
					secnum=sum.getPrivateMsgNoReadNumber();
					sysnum=sum.getSystemMsgNoReadNumber();
					// A count of zero or less hides its badge.
					if(secnum>0){
						tvsec.setVisibility(TextView.VISIBLE);
						tvsec.setText(""+secnum);
					}
					else{
						tvsec.setVisibility(TextView.GONE);
					}
					if(sysnum>0){
						tvsys.setVisibility(TextView.VISIBLE);
						tvsys.setText(""+sysnum);
					}
					else{
						tvsys.setVisibility(TextView.GONE);
					}
				}
				else
				{
					Toast.makeText(NotifyListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
			
		}
		
		private class MyAdapter extends BaseAdapter { 
		    private LayoutInflater mInflater = null;

		    public MyAdapter(Context context){
		        mInflater = LayoutInflater.from(context);
		    }

		    @Override
		    public int getCount() {
		        // A null list, as set during a tab switch, shows as empty.
		        int count = messageList == null ? 0 : messageList.size();
		        MyLog.d("KOP","MyAdapter,count="+count);
		        return count;
		    }

		    @Override
		    public Object getItem(int position) {
		        return null;
		    }
		    
		    @Override
		    public long getItemId(int position) {
		        return position;
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        ViewHolder holder;
		        
		        if(convertView != null){
		            holder = (ViewHolder) convertView.getTag();
		        }else{
		            convertView = mInflater.inflate(R.layout.message_list_item,null);
		            holder = new ViewHolder();
		            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		            holder.mark = (ImageView) convertView.findViewById(R.id.iv_mark);
		            holder.comment = (ImageView) convertView.findViewById(R.id.iv_comment);
		            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
		            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
		            holder.time = (TextView) convertView.findViewById(R.id.textViewtime);
		            convertView.setTag(holder);
		        }

		        com.dalnovio.datastruct.Message f = messageList.get(position);
		        
		        holder.name.setText(f.getMsgMemName());
		        // The system tab shows the message content. The other tabs show its title.
		        holder.content.setText(mCurrent==2?f.getMsgContent():f.getMsgTitle());
				try {
					// Shows the date part without its first two characters. For a value shaped
					// like yyyy-MM-dd HH:mm:ss this gives yy-MM-dd. A null or short value is
					// ignored and leaves the recycled view's earlier text.
					String s =f.getCreateTime().split(" ")[0];
					holder.time.setText(s.subSequence(2, s.length()));
				}catch (Exception e) {
				}
		        holder.avatar.setTag(f);
		        holder.avatar.setOnClickListener(NotifyListActivity.this);
		        // The unread mark shows on tabs 0 and 2 and never on the sent tab.
		        if(mCurrent == 0){
		        	holder.comment.setVisibility(View.GONE);
		        	if(f.getIsRead()){
		                holder.mark.setVisibility(View.GONE);
		            }else{
		                holder.mark.setVisibility(View.VISIBLE);
		            }
		        }else if(mCurrent == 2){
			        if(f.getIsRead()){
		                holder.mark.setVisibility(View.GONE);
		            }else{
		                holder.mark.setVisibility(View.VISIBLE);
		            }
			        holder.comment.setVisibility(View.GONE);
		        }else{
		        	holder.mark.setVisibility(View.GONE);
		        	holder.comment.setVisibility(View.GONE);
		        }

		        String url = f.getMsgMemPic();
		        if(TextUtils.isEmpty(url)){
		            holder.avatar.setImageDrawable(mHeadDefault);
		        }else{
		            Bitmap bmp = BitmapManager.getBitmap(url);
		            // Shows the default head until the bitmap is available. A finished download
		            // makes the handler refresh the list, so this lookup runs again.
		            if(bmp == null){
			           holder.avatar.setImageDrawable(mHeadDefault);
		               // Skips URLs that failed before, and waits while another download is
		               // running.
		               if(!errorUrlSet.contains(url) && !mIsDownloading){
		   					String saveDir = "/sdcard/gongwan/picture/headpic/";
		   					String savePath = DataPreload.convertRemoteUrlToSdPath(saveDir, url, 1);
		   		            new DownloadTask(url, 5, savePath, mHandler, MSG_DOWNLOAD_FINISH, 2,175,175).start();
		   		            mIsDownloading = true;
		                }
	                }else{
	                	    holder.avatar.setImageBitmap(bmp);
	                }
		        }
		        
		        return convertView;
		    }

		    
		    private class ViewHolder{
		        ImageView avatar;
		        ImageView mark;
		        ImageView comment;
		        TextView name;
		        TextView time;
		        TextView content;
		    }
		}
		private  class DeleteAsyncTask extends AsyncTask<Integer, Void, String> {
			private int pos;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				processDialog.show();
			}

			@Override
			protected String doInBackground(Integer... params) {
				pos = params[0];
				// "1" means deleted and "-1" means no logged-in tourist. Only "1" removes the row.
				String myResult="0";
				com.dalnovio.datastruct.Message myMessage=messageList.get(params[0]);
				Tourist curRegisterTourist = MyApp.getTourist();
				if(curRegisterTourist!=null)
				{
					long uid = curRegisterTourist.getId();
					Result travelRet = DataPreload.deleteMessage(myMessage.getId(),uid);
					myResult=travelRet.getCode();
				}
				else
					myResult="-1";
				return myResult;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				processDialog.hide();
				if(result.equals("1")){
					// Removes by the index captured when the task started.
					messageList.remove(pos);
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(NotifyListActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			}
			
		}
		private class DetailTask extends AsyncTask<Long, Void, Void> {
			MicroTour mTour = null;
			MicroTourR microTourR = null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				processDialog.show();
			}

			@Override
			protected Void doInBackground(Long... params) {
				if(DataPreload.NetWorkStatusSimple(NotifyListActivity.this)){
					microTourR =DataPreload.getMicroTourById(params[0]);
					if(microTourR!=null)
						mTour= microTourR.getMicroTour();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				processDialog.hide();
				if(mTour!=null){
					Intent intent = new Intent(NotifyListActivity.this, CheckInDetailActivity.class);
					intent.putExtra("microTour", mTour);
					startActivity(intent);
				}else if(microTourR!=null){
					String codeT = microTourR.getCodeT();
					// Code "-2" gets its own message. Every other failure shows the network error.
					if(TextUtils.isEmpty(codeT)==false&&codeT.equals("-2")) {
						Toast.makeText(NotifyListActivity.this, R.string.microtour_delete, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(NotifyListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(NotifyListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
			
		}
}
