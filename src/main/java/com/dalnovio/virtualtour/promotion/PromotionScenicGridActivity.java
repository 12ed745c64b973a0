/*
 * Shows the scenic spots of one promotion in a three-column grid and opens the chosen spot in
 * MainActivity once its native map data is ready. onCreate reads the promotion id and sets up the
 * grid and a progress dialog. init then runs QueryScenicPageTask, which loads the list from the
 * local database in the background and attaches MyAdapter1 on the main thread. getView fills in
 * missing picture URLs from the server and downloads thumbnails one at a time, using the shared
 * mIsDownloading flag and errorUrlSet. A tap asks the native layer for the scene's config, and
 * mHandler then polls once a second, for at most 8000 ms, until MyApp reports the data created.
 */
package com.dalnovio.virtualtour.promotion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.database.MicroTourDBManager;
import com.dalnovio.datastruct.Scenic;
import com.dalnovio.datastruct.ScenicPicUrl;
import com.dalnovio.datastruct.ScenicSimpleTwo;
import com.dalnovio.datastruct.result.ScenicPicUrlResult;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PromotionScenicGridActivity extends Activity
{

  /**
   * Sentinel for a missing "activityId" extra; when it is seen, getScenicMsgList skips the
   * database query.
   */
  private static final int INVALID_ID = -1;

  /**
   * Message code handed to each DownloadTask together with mHandler; the handler uses it to clear
   * mIsDownloading.
   */
  private static final int DOWN_PIC_FINISHED = 2;

  private long activityId;

  private String promotionName;

  private GridView gv;
  private List<ScenicSimpleTwo> scenicList;

  private MyAdapter1 adapter;

  /**
   * True while one thumbnail download is in flight; getView starts no other download until
   * DOWN_PIC_FINISHED clears it, so thumbnails arrive one by one, each refresh starting the next.
   */
  private boolean mIsDownloading;

  /**
   * Paths reported back in DOWN_PIC_FINISHED messages; getView never starts a download for them
   * again, and onDestroy deletes each one as a file.
   */
  private Set<String> errorUrlSet;

  private static final int MSG_WAIT_MAP = 17;

  private static final int MSG_HAS_MAP = 18;

  /**
   * Milliseconds left to wait for map data; a tap sets it to 8000 and each poll subtracts 1000.
   */
  private int mRemain;

  ProgressDialog processDialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // requestFeature has to run before setContentView, or the framework throws.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.promotion_scenic_grid);

    // A missing extra leaves activityId at INVALID_ID, which later yields the no-data message.
    activityId = getIntent().getLongExtra("activityId", INVALID_ID);
    promotionName = getIntent().getStringExtra("promotionName");

    gv = (GridView) findViewById(R.id.gv);
    gv.setFastScrollEnabled(true);
    gv.setNumColumns(3);

    TextView tvtitle = (TextView) findViewById(R.id.titleTextView);
    if (!TextUtils.isEmpty(promotionName))
    {
      tvtitle.setText(promotionName);
    }

    // Not cancelable; it stays up from a tap until MSG_HAS_MAP, the timeout branch, or the
    // native-load failure hides it.
    processDialog = new ProgressDialog(this);
    processDialog.setMessage(getString(R.string.process_msg));
    processDialog.setIndeterminate(true);
    processDialog.setCancelable(false);

    init();

  }

  @Override
  protected void onDestroy()
  {

    // Dismissed before teardown so the dialog window does not outlive the activity.
    processDialog.dismiss();

    //退出时删除下载失败的文件
    if (errorUrlSet != null && errorUrlSet.size() > 0)
    {
      // Each path is deleted on its own, and exceptions are only printed, so one failure does not
      // stop the rest.
      for (String sdpath : errorUrlSet)
      {
        try
        {
          FileUtil.deleteFile(sdpath);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    // With these nulled, late handler messages skip both errorUrlSet.add and notifyDataSetChanged,
    // because the handler checks both for null.
    adapter = null;
    scenicList = null;
    errorUrlSet = null;

    super.onDestroy();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back opens IndexActivity with the promotion id and finishes this activity; the event still
    // goes on to super.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      gotoHomeScreen();
    }
    return super.onKeyDown(keyCode, event);
  }

  public void gotoHomeScreen()
  {
    Intent intent = new Intent(this, IndexActivity.class);
    intent.putExtra("activityId", activityId);
    startActivity(intent);
    finish();
  }

  /**
   * @Description 异步查询活动下的景区列表
   */
  private void initScenicListSimple()
  {
    QueryScenicPageTask task = new QueryScenicPageTask(this);
    task.execute();
  }

  /**
   * @Description 初始化本地景区列表数据
   */
  private String getScenicMsgList()
  {
    String retMsgString = "";

    if (activityId == INVALID_ID)
    {
      MyLog.d("DGD", "activity is not valid");
    }
    else
    {
      // Runs on the task's background thread and writes the scenicList field that onPostExecute
      // later reads on the main thread.
      scenicList = MicroTourDBManager.getScenicListByPromotionId(getApplication(), activityId);
    }

    // Returns "1" on success or a localized error string otherwise; the caller only acts on the
    // exact value "1".
    if (scenicList == null || scenicList.size() == 0)
    {
      retMsgString = getString(R.string.str_err_nosd);
    }
    else
    {
      retMsgString = "1";
    }

    return retMsgString;
  }

  private void init()
  {

    // A new, empty errorUrlSet means nothing is blocked from downloading when the screen starts.
    mIsDownloading = false;
    //初始化下载失败的缩略图url
    errorUrlSet = new HashSet<String>();

    initScenicListSimple();
  }

  class MyAdapter1 extends BaseAdapter
  {
    private List<ScenicSimpleTwo> mDatap;

    private LayoutInflater mInflater;

    private class ViewHolder
    {
      public ImageView ivshow;

      public TextView textview;
    }

    private Context context;

    public MyAdapter1(Context ct, List<ScenicSimpleTwo> namesload)
    {
      context = ct;
      this.mDatap = namesload;
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
      // A null list counts as empty, so the grid shows no cells.
      return mDatap != null ? mDatap.size() : 0;
    }

    @Override
    public ScenicSimpleTwo getItem(int position)
    {
      // An out-of-range position or a null list only prints the exception and returns null, which
      // getView renders as an unnamed placeholder cell.
      ScenicSimpleTwo scenic = null;
      try
      {
        scenic = mDatap.get(position);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return scenic;
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
      ViewHolder holder = null;

      // A recycled view reuses its ViewHolder from the tag, so findViewById runs only when a cell
      // is first inflated.
      if (view == null)
      {
        holder = new ViewHolder();

        view = mInflater.inflate(R.layout.image_item_scenicposition, null);

        holder.ivshow = (ImageView) view.findViewById(R.id.ivshow);
        holder.textview = (TextView) view.findViewById(R.id.textview1);
        //设置景区名称的背景颜色
        holder.textview.setBackgroundColor(0x88000000);

        view.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) view.getTag();
      }

      String localpath = "";
      String sceName = "";

      ScenicSimpleTwo simpleScenic = getItem(position);
      if (simpleScenic != null)
      {
        localpath = simpleScenic.getScePicUrl();
        sceName = simpleScenic.getSceName();
        if (!TextUtils.isEmpty(sceName))
        {
          // Names longer than 7 characters are cut: "ABCDEFGHIJ" becomes "ABCDEFG..", while a
          // 7-character name stays unchanged.
          if (sceName.length() > 7)
          {
            sceName = sceName.substring(0, 7) + "..";
          }
        }
        else
        {
          sceName = "";
        }
      }

      if (sceName != null)
      {
        holder.textview.setText(sceName);
      }

      //如果picUrl为空，尝试请求服务器获取
      if (TextUtils.isEmpty(localpath) && simpleScenic != null)
      {
        // With no picture URL and a positive id, the URL is fetched in the background; on success
        // it is saved, written into the list item, and notifyDataSetChanged redraws the cell with
        // the new URL.
        long sceId = simpleScenic.getId();
        if (sceId > 0)
        {
          new AsyncTask<Long, Integer, ScenicPicUrl>()
          {
            @Override
            protected ScenicPicUrl doInBackground(Long... params)
            {
              ScenicPicUrl result = null;
              if (params != null && params.length == 1)
              {
                long sceId = params[0];
                ScenicPicUrlResult scenicPicUrlResult = DataPreload
                    .getScenicPicResult(sceId);
                // Only a result whose code is RESULT_GOOD supplies a URL; anything else leaves the
                // cell on the placeholder.
                if (scenicPicUrlResult != null
                    && scenicPicUrlResult.getErrorCode() == ConstantUtil.RESULT_GOOD)
                {
                  result = scenicPicUrlResult.getScenicPicUrl();
                }
              }
              return result;
            }

            @Override
            protected void onPostExecute(ScenicPicUrl scenicPicUrl)
            {
              if (scenicPicUrl != null)
              {
                // The id is taken from the response, while the item to update is found through the
                // position captured when the task started.
                long sceId = scenicPicUrl.getId();
                String imgUrl = scenicPicUrl.getImgUrl();
                if (sceId > 0 && !TextUtils.isEmpty(imgUrl))
                {
                  //保存获取到的图片地址
                  DataPreload.updatePicUrl(sceId, imgUrl,
                      getApplicationContext());
                  //更新界面的图片
                  ScenicSimpleTwo curMap = getItem(position);
                  if (curMap != null)
                  {
                    curMap.setScePicUrl(imgUrl);
                    if (adapter != null)
                    {
                      adapter.notifyDataSetChanged();
                    }
                  }
                }
              }
            }
          }.execute(sceId);
        }
      }

      if (!TextUtils.isEmpty(localpath))
      {
        //非http地址时从/photo截取
        if (localpath.indexOf("http") != 0)
        {
          // A non-http path is trimmed to start at "/photo", e.g. "abc/photo/1.jpg" becomes
          // "/photo/1.jpg"; a path that already starts with "/photo" (index 0) is left as it is.
          int startPos = localpath.indexOf("/photo");
          if (startPos > 0)
          {
            localpath = localpath.substring(startPos);
          }
        }

        // On a cache miss the placeholder is shown, and a download may start for the next refresh
        // to pick up.
        Bitmap bitmap = BitmapManager.getBitmap(localpath);
        if (bitmap == null)
        {
          holder.ivshow.setImageResource(R.drawable.scene_default_photo_spot);
          // A download starts only if the path is not in errorUrlSet and no other download is
          // running; otherwise the cell waits for a later getView.
          if (!errorUrlSet.contains(localpath) && !mIsDownloading)
          {
            String sdfilePath = DataPreload.convertRemoteUrlToSdPath(
                "/sdcard/gongwan/picture/scenic/",
                localpath, 1);

            mIsDownloading = true;
            // mIsDownloading is set before start so that cells drawn in the same layout pass do
            // not start downloads of their own.
            DownloadTask task = new DownloadTask(localpath,
                5, sdfilePath, mHandler,
                DOWN_PIC_FINISHED, 2, 175,
                175);
            task.start();
          }
        }
        else
        {
          holder.ivshow.setImageBitmap(bitmap);
        }
      }
      else
      {
        holder.ivshow.setImageResource(R
            .drawable.scene_default_photo_spot);
      }

      // 点击事件
      holder.ivshow.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Id, name and picture are read from the item at the position captured for this cell.
          if (mDatap != null)
          {
            long sceId = Long.valueOf(mDatap.get(position).getId());
            String sceName = mDatap.get(position).getSceName();
            String scePic = mDatap.get(position).getScePicUrl();
            if (!TextUtils.isEmpty(String.valueOf(sceId)))
            {
              processDialog.show();
              // The created flag is cleared before the native request, so the poll waits for this
              // scene's data rather than data left from an earlier tap.
              MyApp.setIsDatcreated(false);
              try
              {
                // If the native library cannot be linked, the dialog is hidden and the app returns
                // to IndexActivity with the back stack above it cleared.
                jni.DrAPIMgrGetSceneConfigInfo(sceId);
              }
              catch (UnsatisfiedLinkError ex)
              {
                processDialog.hide();
                Intent intent = new Intent(PromotionScenicGridActivity.this,
                    IndexActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
              }
              // An 8000 ms budget gives nine polls, at 8000, 7000 and so on down to 0, before the
              // timeout toast.
              mRemain = 8000;
              Scenic curScenic = new Scenic();
              curScenic.setId(sceId);
              if (!TextUtils.isEmpty(sceName))
              {
                curScenic.setSceName(sceName);
              }
              else
              {
                // A blank name falls back to a default label so MainActivity always receives a
                // name.
                curScenic.setSceName("景区");
              }
              if (!TextUtils.isEmpty(scePic))
              {
                curScenic.setScePic(scePic);
              }
              else
              {
                curScenic.setScePic("");
              }
              // Starts polling; the Scenic rides in msg.obj through every re-posted message.
              mHandler.obtainMessage(MSG_WAIT_MAP, curScenic).sendToTarget();
            }
            else
            {
              Toast.makeText(PromotionScenicGridActivity.this, "暂无数据！", Toast.LENGTH_SHORT)
                  .show();
            }
          }
        }
      });

      return view;
    }
  }

  class QueryScenicPageTask extends AsyncTask<String, Integer, String>
  {
    public QueryScenicPageTask(Context context)
    {
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected String doInBackground(String... params)
    {
      // getScenicMsgList runs here, off the main thread, and also fills scenicList.
      String scenicMsg = getScenicMsgList();
      return scenicMsg;
    }

    /** 在publishProgress()被调用以后执行，publishProgress()用于更新进度 */
    @Override
    protected void onProgressUpdate(Integer... progresses)
    {
    }

    @Override
    protected void onCancelled()
    {
      super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result)
    {
      if (gv != null)
      {
        // The adapter is attached only for "1" with a non-empty list, so an error string leaves
        // the grid empty.
        if (!TextUtils.isEmpty(result) && result.equals("1"))
        {
          if (scenicList != null && scenicList.size() > 0)
          {
            adapter = new MyAdapter1(PromotionScenicGridActivity.this, scenicList);
            gv.setAdapter(adapter);
          }
        }
        else if (TextUtils.isEmpty(result))
        {
          MyLog.d("DGD", "no valid result");
        }
      }

    }
  }

  /**
   * handle message
   */
  private Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case DOWN_PIC_FINISHED:

          // Clearing the flag and refreshing makes getView show the downloaded bitmap or start the
          // next pending download.
          mIsDownloading = false;

          if (msg.obj != null && errorUrlSet != null)
          {
            // The reported path is kept so that getView does not request it again.
            errorUrlSet.add((String) msg.obj);
          }

          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }

          break;
        case MSG_WAIT_MAP:
          //判断地图文件是否被创建
          if (MyApp.getIsDatcreated())
          {
            mHandler.obtainMessage(MSG_HAS_MAP, msg.obj).sendToTarget();
          }
          else if (mRemain > 0)
          {
            mRemain -= 1000;
            mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MSG_WAIT_MAP, msg.obj), 1000);
          }
          else
          {
            processDialog.hide();
            Toast.makeText(PromotionScenicGridActivity.this, "响应超时！", Toast.LENGTH_SHORT).show();
          }
          break;
        case MSG_HAS_MAP:
          processDialog.hide();
          Scenic sc = (Scenic) msg.obj;
          if (sc != null)
          {
            // The native layer is told which map is current, by the id as a string, before
            // MainActivity starts.
            String sceId = String.valueOf(sc.getId());
            //设置当前景区id号
            jni.DrResetCurrentMap(sceId);

            Intent intent = new Intent(PromotionScenicGridActivity.this,
                MainActivity.class);

            Bundle bundle = new Bundle();

            bundle.putString("name", sc.getSceName());
            bundle.putLong("sceId", sc.getId());
            bundle.putString("scePic", sc.getScePic());
            // Both coordinates are passed as -1 with the scene's name, id and picture.
            bundle.putInt("initx", -1);
            bundle.putInt("inity", -1);

            intent.putExtras(bundle);

            startActivity(intent);
          }
          else
          {
            Toast.makeText(PromotionScenicGridActivity.this, "该景区暂没有数据", Toast.LENGTH_SHORT)
                .show();
          }
          break;
        default:
          break;
      }
    }
  };

}
