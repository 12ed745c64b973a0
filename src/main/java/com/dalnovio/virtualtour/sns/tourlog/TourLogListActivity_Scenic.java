/*
 * Loads the travel log entries for one scenic spot, whose id comes from the intent extra "sceID",
 * and shows their titles in a pull-to-refresh list; tapping a row fetches that entry's full record
 * and opens the detail screen. onCreate, the refresh listener and the bt_func button each start an
 * InitPageTask, whose background initData fills mtList and a fresh mDataTemp. Its onPostExecute
 * then posts INIT_FINISHED to mHandler, which swaps mDataTemp into mData, builds a new adapter and
 * attaches the refresh and click listeners. A row click goes through taskExecute to
 * QueryCheckinOneMsgPageTask, which reads mtList, replaces the shared tourLogRemote with the full
 * record and passes it to TourLogInformationActivity. The mIsQuerying flag keeps list loads from
 * overlapping, and the cancel flag stops a detail result from opening a page after the screen has
 * paused.
 */
package com.dalnovio.virtualtour.sns.tourlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.TourLogRemote;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.tourlog.TourlogPersonalDataLoader;
import com.dalnovio.util.tourlog.TourlogSongInfo;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyListView;
import com.dalnovio.virtualtour.result.TourLogR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日志列表
 *
 */
public class TourLogListActivity_Scenic extends Activity implements View.OnClickListener {

    public static final String TAG = TourLogListActivity_Scenic.class
            .getSimpleName();

    TourlogPersonalDataLoader dataLoader;

    ArrayList<TourlogSongInfo> songList = new ArrayList<TourlogSongInfo>();

    /**
     * 图片缓存
     */
    private String fileName;
    /**
     * Set to true by onPause, onDestroy and a cancelled detail task, and reset by each new detail
     * task; the detail task's onPostExecute reads it to drop a result that arrives after the
     * screen has been left.
     */
    private boolean cancel;
    /**
     * Defaults to 0 when the intent carries no "sceID" extra, and is passed unchanged to
     * DataPreload.getTourLogAL.
     */
    private long sceID;
    /**
     * mHandler handles this message code alongside INIT_FINISHED; the two codes must stay
     * distinct.
     */
    private final static int UPDATE_LISTVIEW = 1025;
    /**
     * 页面数据主载体
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    /**
     * A new list is created in each InitPageTask's onPreExecute and filled on the background
     * thread. It becomes mData only on the main thread, so a later load never adds rows to the
     * list the adapter is currently reading.
     */
    private List<Map<String, Object>> mDataTemp;
    private MyListView listView;
    private ProgressDialog pdialog;
    public List<java.util.HashMap<String, String>> data = new ArrayList<java.util.HashMap<String, String>>();
    public LinearLayout layloading;
    public Button button;

    /**
     * SERVER_NO_STARTED and DIALOG_PROCESS are dialog ids for onCreateDialog, while INIT_FINISHED
     * is a message code for mHandler.
     */
    private final static int SERVER_NO_STARTED = 1;
    private final static int INIT_FINISHED = 4;
    public MyAdapter adapter;
    private final static int DIALOG_PROCESS = 0;
    private Activity mActivity;
    /**
     * True while a list load is running. Every reload path checks it first, and only
     * InitPageTask.onPostExecute clears it. onCreate sets it only when the network check passes.
     */
    private boolean mIsQuerying;
    /**
     * Marks a load started by pull-to-refresh, so that onPostExecute calls
     * listView.onRefreshComplete and resets the list header.
     */
    private boolean isRefresh;

    public int counter = 0;
    private Button btFunc;
    private ImageView ivRefreshing;
    /**
     * Raw records from the last list load. Row click positions are turned into indexes here, and
     * both reload paths set it to null before starting a new load.
     */
    private List<TourLogRemote> mtList;
    private int firstpagenumber = 0;
    /**
     * Shared by initData's loop and the detail task, which overwrites it with the full record that
     * onPostExecute then serializes into the intent.
     */
    private TourLogRemote tourLogRemote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancel = false;
        // requestFeature has to run before setContentView, otherwise Android throws when the title
        // feature is changed after the content is set.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tourlog_list_scenic);
        this.mActivity = this;
        listView = (MyListView) findViewById(R.id.mListViewxml);
        ivRefreshing = (ImageView) findViewById(R.id.refreshing);
        btFunc = (Button) findViewById(R.id.bt_func);
        btFunc.setOnClickListener(this);
        mIsQuerying = false;
        isRefresh = false;

        sceID = this.getIntent().getLongExtra("sceID", 0L);
        // While the network check passes, the reload button is hidden and the spinner shown.
        // Posting the animation start defers it until after onCreate, when the ImageView's
        // background animation can run.
        if (this.mActivity != null) {
            boolean netwrokOK = DataPreload.NetWorkStatusSimple(this);
            if (netwrokOK) {
                btFunc.setVisibility(View.GONE);
                ivRefreshing.setVisibility(View.VISIBLE);
                ivRefreshing.post(new Runnable() {
                    public void run() {
                        AnimationDrawable animation = (AnimationDrawable) ivRefreshing
                                .getBackground();
                        animation.start();
                    }
                });
                mIsQuerying = true;
            }
            // The load starts even without a network. initData then returns "0", which leads to
            // the error toast and finish().
            InitPageTask task = new InitPageTask(this.mActivity);
            task.execute("");
        }
    }

    @Override
    // 创建指定Id 的对话框
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_PROCESS: {
                ProgressDialog loadingDialog = new ProgressDialog(this.mActivity);
                dialog = loadingDialog;
                loadingDialog.setMessage(getString(R.string.process_msg));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                break;
            }
            case SERVER_NO_STARTED:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("远程服务器正在维护中，请稍后再试试！").setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                dialog = builder.create();
                dialog.show();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    private void taskExecute(int position) {
        // Negative positions are ignored. A click on list position 0 arrives here as -1, so it
        // starts no task.
        if (position >= 0) {
            QueryCheckinOneMsgPageTask task = new QueryCheckinOneMsgPageTask(this.mActivity);
            task.execute(position + "");
        }
    }

    /**
     * 第一次启动，初始化页面
     *
     * @return
     */
    private String initData() {
        boolean netwrokOK = DataPreload.NetWorkStatusSimple(this.mActivity);
        TourLogR tourLogR = null;
        if (netwrokOK) {
            tourLogR = DataPreload.getTourLogAL(1, sceID, 10, 0);
        }
        if (tourLogR != null) {
            mtList = tourLogR.getTourLogRemoteAL();
            if (mtList != null) {
                firstpagenumber = mtList.size();
                if (firstpagenumber > 0 && mtList != null) {
                    for (int i = 0; i < firstpagenumber; i++) {
                        try {
                            tourLogRemote = mtList.get(i);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        if (tourLogRemote != null) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // Each row map carries the fields the rows and detail lookup might
                            // use, but the adapter displays only "tlTitle".
                            map.put("memId", tourLogRemote.getTlTitle());
                            map.put("id", tourLogRemote.getId());
                            map.put("memName", tourLogRemote.getMemName());
                            map.put("memPic", tourLogRemote.getMemPic());

                            String tlTitle = tourLogRemote.getTlTitle();

                            if (!TextUtils.isEmpty(tlTitle)) {
                                // Titles longer than ten characters are cut. For example, a
                                // 13-character title keeps its first 10 characters and gets "..."
                                // appended, giving 13 characters in total.
                                if (tlTitle.length() > 10) {
                                    tlTitle = tlTitle.substring(0, 10) + "...";
                                }
                            }
                            String tlContent = tourLogRemote.getTlContent();

                            // A null content becomes "", so the matcher and the length check below
                            // never see null.
                            if (tlContent == null) {
                                tlContent = "";
                            }

                            // 匹配标签之间的文本或src属性值
                            Pattern regImg = Pattern.compile(
                                    "(?<=>).*?(?=<)|(?<=src=\").*?(?=\")",
                                    Pattern.DOTALL);// 过滤图片url
                            Matcher matchImg = regImg.matcher(tlContent);

                            while (matchImg.find()) {
                                // 网上过来的图片
                                if (matchImg.group(0).startsWith("http://")) {
                                    Log.v("toulog", matchImg.group(0));
                                    map.put("coverURL", matchImg.group(0));
                                    break;
                                }
                            }
                            // Truncation runs after the URL scan, so the search above sees the
                            // full HTML and not just its first ten characters.
                            if (!TextUtils.isEmpty(tlContent)) {
                                if (tlContent.length() > 10)
                                    tlContent = tlContent.substring(0, 10)
                                            + "...";
                            }
                            map.put("tlTitle", tlTitle);
                            map.put("tlContent", tlContent);
                            //add to mDataTemp
                            mDataTemp.add(map);
                        }
                    }
                    return "1";
                } else {
                    return "1";
                }
            } else {
                return "0";
            }
        } else {
            return "0";
        }
    }

    /**
     * 异步加载日志列表
     */
    class InitPageTask extends AsyncTask<String, Integer, String> {

        /**
         * The loading dialog is shown at construction time on the calling main thread, before
         * execute. With a null context no dialog is shown, and removeDialog in onPostExecute is
         * wrapped in try.
         */
        public InitPageTask(Context context) {
            if (context != null) {
                showDialog(DIALOG_PROCESS);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return initData();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. It clears the query guard, dismisses the dialog and swaps
            // the spinner back for the button.
            mIsQuerying = false;
            try {
                removeDialog(DIALOG_PROCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (btFunc.getVisibility() == View.GONE) {
                btFunc.setVisibility(View.VISIBLE);
                ivRefreshing.setVisibility(View.GONE);
            }
            if (isRefresh) {
                listView.onRefreshComplete();
                isRefresh = false;
            }
            // Only "1" leads to a rebuilt list. Any other result shows a network error and closes
            // the activity, and this also applies to a failed refresh.
            if (result.equals("1")) {
                Message msg;
                msg = new Message();
                msg.what = INIT_FINISHED;
                // The list is rebuilt through mHandler, so the adapter swap runs in its own pass
                // of the main message loop.
                mHandler.sendMessage(msg);
            } else {
                Toast.makeText(mActivity, R.string.network_error,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so initData always appends to an
            // empty list.
            mDataTemp = new ArrayList<Map<String, Object>>();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }


    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the activity,
     * and all list updates happen there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LISTVIEW:
                    // Scales the image at fileName down to a longest side of 800 pixels, clears
                    // the path and redraws the rows.
                    PhotoUtil.resizeBitmapByMaxLongSide(fileName, 800);
                    fileName = null;
                    adapter.notifyDataSetChanged();
                    break;
                case INIT_FINISHED:
                    // mData now references the list initData just built, and the new adapter below
                    // reads it by position.
                    mData = mDataTemp;
                    if (mData == null) {
                        mData = new ArrayList<Map<String, Object>>();
                    }
                    adapter = new MyAdapter(mActivity);
                    listView.setAdapter(adapter);
                    listView.setonRefreshListener(new MyListView.OnRefreshListener() {
                        public void onRefresh() {
                            boolean netwrokOK = DataPreload.NetWorkStatus(TourLogListActivity_Scenic.this);
                            // A refresh is refused when the network is down or a load is already
                            // running. onRefreshComplete is still called so the pull header does
                            // not stay in its loading state.
                            if (!netwrokOK || mIsQuerying) {
                                listView.onRefreshComplete();
                                Toast.makeText(TourLogListActivity_Scenic.this, "正在加载", Toast.LENGTH_LONG).show();
                                return;
                            }
                            mIsQuerying = true;
                            isRefresh = true;
                            // The old records are dropped before reloading, and initData fills
                            // mtList again from the new server result.
                            mtList = null;
                            if (btFunc != null) {
                                btFunc.setVisibility(View.GONE);
                            }
                            ivRefreshing.setVisibility(View.VISIBLE);
                            InitPageTask task = new InitPageTask(mActivity);
                            task.execute("");
                        }

                    });
                    // Row clicks are wired only when this load produced rows.
                    if (listView != null && mData != null && mData.size() > 0) {
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent,
                                                    final android.view.View view, int position, long id) {
                                // The list position is shifted down by one before indexing mtList.
                                // Position 1 reads mtList index 0, and position 0 becomes -1,
                                // which taskExecute ignores.
                                taskExecute(position - 1);
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        cancel = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        cancel = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Listview 的 Adapter
     *
     */
    public class MyAdapter extends BaseAdapter {
        // 成员变量初始化
        private LayoutInflater mInflater;


        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Reads the outer mData field on each call, so after INIT_FINISHED the count follows
         * whichever list mData currently references.
         */
        public int getCount() {
            return mData.size();
        }

        /**
         * Rows are read straight from mData by position, so getItem and getItemId are not used for
         * display.
         */
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Recycled rows reuse the ViewHolder stored in the view's tag, which saves a findViewById
         * for each bind. Only the title text is set.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // 检查ConvertView是否存在
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item, null);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.searchStr);

                convertView.setTag(holder);//绑定ViewHolder对象
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // A position past the end of mData is caught and logged, and the row keeps
                // whatever text it last showed.
                holder.titleText.setText((String) mData.get(position).get(
                        "tlTitle"));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /* class ViewHolder */
    public final class ViewHolder {
        /**
         * Cached per row view by getView. Only titleText is assigned and filled.
         */
        public TextView titleText;
        public TextView commentText;
    }

    // 查询单条日志详情
    class QueryCheckinOneMsgPageTask extends
            AsyncTask<String, Integer, String> {

        public QueryCheckinOneMsgPageTask(Context context) {
            // onPause sets cancel to true, so each new task resets it. If the activity pauses
            // before the result arrives, onPostExecute removes the dialog and returns early, so no
            // detail page opens.
            cancel = false;
            // The dialog stays up until onPostExecute, which removes it on every path, including
            // the cancelled one.
            showDialog(DIALOG_PROCESS);
        }

        @Override
        protected String doInBackground(
                String... checkids) {
            // The position arrives as a decimal string from taskExecute. A null or unparsable
            // value leaves it at -1, so the task returns "".
            String ck_ids = checkids[0];
            int positon;
            positon = -1;
            if (ck_ids != null) {
                try {
                    positon = Integer.parseInt(ck_ids);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String msg = "";

            // Cleared first so that a failed lookup cannot leave an earlier record to be sent to
            // the detail screen.
            tourLogRemote = null;
            if (positon >= 0) {
                try {
                    // The index refers to mtList as filled by the most recent list load.
                    tourLogRemote = mtList.get(positon);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (tourLogRemote != null) {
                    Long id = tourLogRemote.getId();
                    TourLogR tourLogR = null;
                    //测试网络是否畅通
                    boolean netwrokOK = DataPreload
                            .NetWorkStatusSimple(TourLogListActivity_Scenic.this.mActivity);
                    if (netwrokOK) {
                        // Fetches the complete record by the summary's id. The summary in
                        // tourLogRemote is replaced only when the server returns one.
                        tourLogR = DataPreload
                                .getTourLogById(id);
                    }
                    if (tourLogR != null) {
                        tourLogRemote = tourLogR.getTourLogRemote();
                        if (tourLogRemote != null) {
                            msg = "1";
                        }
                    }
                }
            }

            // "1" only when the full record was fetched. An empty string makes onPostExecute show
            // the "no result" toast.
            return msg;
        }

        @Override
        protected void onCancelled() {
            cancel = true;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // After a pause or cancellation the dialog is still removed, but no detail page is
            // opened.
            if (cancel) {
                removeDialog(DIALOG_PROCESS);
                return;
            }
            removeDialog(DIALOG_PROCESS);

            if (!TextUtils.isEmpty(result) && result.equals("1") && tourLogRemote != null) {
                Bundle mbundle = new Bundle();
                //将日志对象传递给Intent
                try {
                    // The record is passed as a Serializable extra. If putting it fails, the
                    // exception is logged and the detail activity starts without it.
                    mbundle.putSerializable("tourLogRemote", tourLogRemote);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(TourLogListActivity_Scenic.this.mActivity,
                        TourLogInformationActivity.class);
                if (mbundle != null)
                    intent.putExtras(mbundle);
                //启动日志详情页
                TourLogListActivity_Scenic.this.startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.str_query_no, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            System.out.println("" + progress[0]);
            pdialog.setProgress(progress[0]);
        }

    }

    @Override
    public void onClick(View v) {
        boolean netwrokOK;
        switch (v.getId()) {
            case R.id.bt_func:
                netwrokOK = DataPreload.NetWorkStatus(this);
                if (!netwrokOK || mIsQuerying) {
                    Toast.makeText(this, "正在加载", Toast.LENGTH_LONG).show();
                } else {
                    mIsQuerying = true;
                    mtList = null;
                    // The button hides itself and the spinner shows. InitPageTask.onPostExecute
                    // reverses this when the load finishes.
                    v.setVisibility(View.GONE);
                    ivRefreshing.setVisibility(View.VISIBLE);
                    InitPageTask task = new InitPageTask(mActivity);
                    task.execute("");
                }
                break;
        }
    }
}
