/*
 * Runs a login and registration screen against a remote member service, then optionally lets a new
 * member pick, crop and upload a head picture, and finally routes to the screen the caller named
 * in the "toPage" extra. Three layouts are inflated once and swapped with setContentView: login,
 * register and upload-picture. Each one must be re-wired by its init method after the swap.
 * Network work runs on plain threads or AsyncTasks. Results pass back through fields such as str
 * and registerResult plus an empty message to mHandler, which clears the progress dialog and picks
 * the next step. toWantPage is the common exit: it either returns RESULT_OK to the caller or
 * starts another activity, then finishes.
 */
package com.dalnovio.virtualtour.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.remote.PhotoEntity;
import com.dalnovio.datastruct.result.Result;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.HttpUtil;
import com.dalnovio.util.MD5Code;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;
import com.dalnovio.virtualtour.microtourhall.EditActivity_CheckIn;
import com.dalnovio.virtualtour.microtourhall.hall.activity.HallIndexActivity;
import com.dalnovio.virtualtour.result.TouristR;
import com.dalnovio.virtualtour.scenic.AllCityList;
import com.dalnovio.virtualtour.scenic.MyScenicGridActivity;
import com.dalnovio.virtualtour.sns.comment.EditActivity_Comment;
import com.dalnovio.virtualtour.sns.follow.MemberPositionActivity;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;
import com.dalnovio.virtualtour.tourvirtual.TourVirtualIndexActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity_Two extends Activity{
	/**
	 * Dialog ids for showDialog/onCreateDialog. DIALOG picks the picture source, DIALOG_UPDATE_PIC
	 * asks the user to set a head picture, DIALOG_PROCESS_LOGIN is the spinner shown during login,
	 * registration, upload and head download, and SERVER_NO_STARTED is the maintenance notice.
	 */
	private static final int DIALOG=3;
    private static final int DIALOG_UPDATE_PIC=2;
    private static final int DIALOG_PROCESS_LOGIN=1;
    private static final int SERVER_NO_STARTED=0;
    /**
     * Bound only in inituploadpic, so it stays null until the upload layout is shown; mHandler
     * case 0 and initPhoto check it before use.
     */
    private ImageView imageViewhead;
    /**
     * Tourist whose head picture is displayed; filled from MyApp after a successful upload so
     * initPhoto can build the picture path.
     */
    private Tourist curTourist;
    private EditText userEditText,pwdEditText;
    private EditText regUserEditText,regPwdEditText,emailEditText,regRepeatPwdEditText;
    private Button loginBtn,regRegisteeBtn,cancelRegisteeBtn,checkusernamebtn,bt_uploadok,bt_myscenicgrid,bt_allcity;
    private TextView registeeBtn,getPwd_tv;
    private TextView ignoreTv;
    /**
     * l1 is the login layout, l2 the register layout and r1 the upload-picture layout, all
     * inflated once in onCreate and reused whenever the screen switches.
     */
    private RelativeLayout l1,l2,r1;
    /**
     * Credentials written to preferences after a successful login or registration; login() sets
     * them from the login fields, getMapAddMember from the register fields.
     */
    private String validateEmail,validatePwd;
    private TouristR touristR;
    /**
     * isServerProblem starts true, which sends a failed login in mHandler case 1 to the toast
     * messages; hassethead marks that a head picture is on screen; isregister is true only while
     * the register layout is showing and decides what Back does.
     */
    private boolean isServerProblem=true,hassethead,isregister;
    /**
     * Login outcome written by the worker thread and read by mHandler case 1: "1" success, "0"
     * wrong credentials, "-1" forbidden, empty treated as a timeout.
     */
    private String str;
    /**
     * Registration outcome written by the registerDo thread and read by mHandler case 3: "1",
     * "-1", "-2", "timeout", or null when no response object came back.
     */
    private String registerResult="";
    /**
     * Destination key matched case-insensitively in toWantPage; an empty or null value simply
     * finishes the activity.
     */
    private String toPage="";
    /**
     * Display height in pixels, used as the bound when down-sampling camera photos before saving.
     */
    private int photoSize;
    /**
     * The launching intent, handed back unchanged through setResult in the branches of toWantPage
     * that return to the caller.
     */
    private Intent intent;
    /**
     * sceId, attractionID and facid start at -1, but Bundle.getLong returns 0 for a missing key,
     * so once any extras exist an absent id becomes 0 rather than -1.
     */
    private long sceId=-1;
    private String attractionName;
    private long attractionID = -1;
    private long facid = -1;
    /**
     * Caller's "TAG" extra; toWantPage uses it to choose which ids to forward to the comment
     * editor and how to find the tourist to show.
     */
    private String temp = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // requestFeature has to run before any setContentView call, otherwise the window throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        photoSize=this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        
        Bundle bundel = null;
        intent = getIntent();
        if(intent!=null){          
        	temp = intent.getStringExtra("TAG");
            // The string extra and the Bundle entry below read the same "toPage" key from the same
            // extras, so the second read gives the same value.
            toPage=intent.getStringExtra("toPage");
            bundel = intent.getExtras();
        }
        if(bundel!=null){
        	facid = bundel.getLong("relid");
        	sceId = bundel.getLong("sceId");
        	attractionID = bundel.getLong("attractionID");
        	attractionName = bundel.getString("attractionName");
        	toPage = bundel.getString("toPage");
        }
        // All three screens are inflated up front so switching between them only swaps the content
        // view; each switch must be followed by the matching init method because findViewById
        // searches the current content.
        l1=(RelativeLayout) this.getLayoutInflater().inflate(R.layout.login_ui, null);
        l2=(RelativeLayout) this.getLayoutInflater().inflate(R.layout.register_ui, null);
        r1=(RelativeLayout) this.getLayoutInflater().inflate(R.layout.upload_pic_after_reg, null);
        isregister=false;
        // Without the login layout there is nothing to show, so the activity closes immediately.
        if(l1!=null){
        	setContentView(l1);
        	initLogin();
        }else{
        	finish();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    protected void onResume() {
    	MyApp.setNeedLocate(false);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view holds focus, and a window token cannot be taken
        // from null.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops references to views and strings when the activity is destroyed; mHandler and any
        // running thread keep their own references.
        l1=null;
        l2=null;
        loginBtn=null;
        registeeBtn=null;
        getPwd_tv=null;
        cancelRegisteeBtn=null;
        regRegisteeBtn=null;
        checkusernamebtn=null;
        userEditText=null;
        pwdEditText=null;
        regUserEditText=null;
        regPwdEditText=null;
        emailEditText=null;
        regRepeatPwdEditText=null;
        registerResult=null;
        toPage=null;
        intent=null;
        str=null;
        validateEmail=null;
        validatePwd=null;
        temp=null;
        touristR=null;
        attractionName=null;
        super.onDestroy();
    }
    
     /**
      * Created on the main thread during construction, so handleMessage runs on the UI thread;
      * background threads store results in fields first and then post an empty message whose what
      * value selects the case.
      */
     private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 0 follows the head-picture download that initPhoto starts with this
                // handler: it repeats the local lookup and shows the file if it can now be decoded
                // within 175x175.
                case 0://get pic
                	removeDialog(DIALOG_PROCESS_LOGIN);
                	if(curTourist!=null){
                		String url = DataPreload.getMem_Pic_url(curTourist,64);
                		if(!TextUtils.isEmpty(url)){
                			// Uses the same directory, url and flag as initPhoto, so both resolve
                			// the same local file.
                			String sdFilePath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/", url,1);
                			Bitmap bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdFilePath, 175, 175, true);
                			if(bitmap!=null&&imageViewhead!=null){
                				imageViewhead.setImageBitmap(bitmap);
                				hassethead=true;
                			}
                		}
                	}
                    break;
            	case 1:
            		removeDialog(DIALOG_PROCESS_LOGIN);
	                // Only "1" counts as success; the trimmed credentials go to the preferences
	                // file that initLogin reads to prefill the fields next time.
	                if (!TextUtils.isEmpty(str)&&str.equals("1")) {//有网络的登录
	                	if(!TextUtils.isEmpty(validateEmail)&&!TextUtils.isEmpty(validatePwd)){
	                		SharedPreferences appPrefs=getSharedPreferences("com.dalnovio.virtualtour_preferences",Context.MODE_PRIVATE);
	                		SharedPreferences.Editor prefsEditor = appPrefs.edit();
	                        prefsEditor.putString("userEmail",validateEmail.trim());
	                        prefsEditor.putString("userPwd",validatePwd.trim());
	                        prefsEditor.commit();
	                	}
	                	toWantPage();
	                }else{
	                    if(!isServerProblem){
		                    showDialog(SERVER_NO_STARTED);
	                    }
	                    else{
	                        // Example: str "0" shows login_error, "-1" shows login_error_forbid,
	                        // "" shows network_time_out, and any other non-empty value shows no
	                        // message.
	                        if (!TextUtils.isEmpty(str)&&str.equals("0")) 
		                      Toast.makeText(LoginActivity_Two.this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
	                        else if (!TextUtils.isEmpty(str)&&str.equals("-1")) 
		                      Toast.makeText(LoginActivity_Two.this, getString(R.string.login_error_forbid), Toast.LENGTH_SHORT).show();
	                        else if(TextUtils.isEmpty(str))
	                          Toast.makeText(LoginActivity_Two.this,getString(R.string.network_time_out), Toast.LENGTH_SHORT).show();
	                    }
	                }
	                break;
            	// Case 2 is posted by case 3 after a successful registration: it saves the
            	// credentials, then swaps to the upload layout and wires it, or goes straight to
            	// the destination if that layout is missing.
            	case 2:
            		if(!TextUtils.isEmpty(validateEmail)&&!TextUtils.isEmpty(validatePwd)){
                		SharedPreferences appPrefs=getSharedPreferences("com.dalnovio.virtualtour_preferences",Context.MODE_PRIVATE);
                		SharedPreferences.Editor prefsEditor = appPrefs.edit();
                        prefsEditor.putString("userEmail",validateEmail.trim());
                        prefsEditor.putString("userPwd",validatePwd.trim());
                        prefsEditor.commit();
                	}
            		if(r1!=null){
            			setContentView(r1);
            			// Has to follow setContentView(r1), since inituploadpic looks up views in
            			// the current content.
            			inituploadpic();
            		}else{
		            	toWantPage();
		            }
            		break;
            	case 3:
            		removeDialog(DIALOG_PROCESS_LOGIN);
            		// Maps the registration outcome to a toast; any value not listed, including
            		// null, falls through to register_failure.
            		if(registerResult!=null&&registerResult.equals("1")){
            			// Posting rather than calling directly lets case 2 run on a later pass of
            			// the message loop, after the spinner is removed.
            			mHandler.sendEmptyMessage(2);
            		}else if(registerResult!=null&&registerResult.equals("-1")){//username
            			Toast.makeText(getBaseContext(), R.string.register_username_same, Toast.LENGTH_SHORT).show();
            		}else if(registerResult!=null&&registerResult.equals("-2")){//email
            			Toast.makeText(getBaseContext(), R.string.register_email_same, Toast.LENGTH_SHORT).show();
            		}else if(registerResult!=null&&registerResult.equals("timeout")){
                		Toast.makeText(LoginActivity_Two.this, getText(R.string.network_time_out), Toast.LENGTH_SHORT).show();
                	}else{
                		Toast.makeText(LoginActivity_Two.this, getText(R.string.register_failure), Toast.LENGTH_SHORT).show();
                	}
            		break;
            }
        }

    };
    
    /**
     * Runs on the login worker thread: it reads both fields, hashes the trimmed password with
     * MD5Code and passes it to query. It returns "" when either field is missing. The untrimmed
     * text is kept for saving; it is trimmed only when written to preferences.
     */
    private String login() {
    	String result="";
        if (null != userEditText && null != pwdEditText) {
            String username= userEditText.getText().toString().trim();
            String pwd = pwdEditText.getText().toString().trim();
            validateEmail=userEditText.getText().toString();
            validatePwd=pwdEditText.getText().toString();
            //encryption the pwd by the md5
            MD5Code md5 = new MD5Code();
            String encryptionPwd=md5.getMD5ofStr(pwd);
            result=query(username, encryptionPwd);
        }
        return result;
    }
     /**
      * Collects every problem into one toast message and returns false if any check failed.
      * Example: empty email and empty password produce the email message and the password message
      * joined by a full-width comma.
      */
     private boolean validate(){
       boolean isValidate=true;
       String msglogin="";
       Boolean hasNetWorkStatus=DataPreload.NetWorkStatusSimple(LoginActivity_Two.this);
       if(hasNetWorkStatus==true){
          if(null != userEditText && null != pwdEditText){
              String username=userEditText.getText().toString().trim();
              if(TextUtils.isEmpty(username)){
                  msglogin+="邮箱不能为空";
                  isValidate=false;
              }
              else if(!DataPreload.isEmail(username)){
                  msglogin+="邮箱不合法";
                  isValidate=false;
              }else if(isChangeSame(username)==true)
            	  isValidate=true;
              String pwd=pwdEditText.getText().toString().trim();
              // Password is checked after trimming, so a password made only of spaces counts as
              // empty.
              if(pwd.trim().equals("")){
	                  if(msglogin!=null && !msglogin.equals(""))msglogin+="，密码不能为空";
	                  else msglogin+="密码不能为空";
	                  isValidate=false; 
              }
          }else{
              isValidate=false;
          }
       }else{
          msglogin+="请检查网络连接";
       }
      if (!msglogin.equals("")) {
        Toast.makeText(this, msglogin, Toast.LENGTH_SHORT).show();
      }
      return isValidate;
    }
    
    /**
     * Performs the network login and turns the response into the string read by mHandler case 1.
     * The local touristR hides the field of the same name, so the login response is not kept on
     * the activity.
     */
    private String query(String username,String password){
    	String result="";
    	TouristR touristR=null;
    	Boolean isNetOk = DataPreload.NetWorkStatusSimple(LoginActivity_Two.this);
    	if(isNetOk){
    		try{
    			
    			String hostIP = HttpUtil.getLocalIpAddress();
    			// The device's local IP address is sent along with the hashed password.
    			touristR=DataPreload.login(username, password,hostIP);
    			
    		 }catch(ExceptionInInitializerError e){

    		 }
    	}
    	if(touristR!=null){
    		touristR.getCodeMsg();
        	Tourist tourist=touristR.getTourist();//if tourist!=null,then login successfully 
        	String code=touristR.getCode();
        	String codeT=touristR.getCodeT();
        	// code "1" yields "1" and stores the tourist app-wide. code "0" with a non-empty codeT
        	// yields codeT, for example "-1" leading to the forbidden toast. Any other response
        	// yields "", which case 1 reports as a timeout.
        	if(!TextUtils.isEmpty(code)){
        		if(code.equals("0")&&!TextUtils.isEmpty(codeT)){
        			result=codeT;
        		}
        		if(code.equals("1")){
        			result="1";
        			if(tourist!=null){
        				MyApp.setTourist(tourist);
        				try{
        					DataPreload.setNormalObjectToTour(tourist,"isloading");
        				}catch(Exception e1){
        					e1.printStackTrace();
        				}
        				String username1=tourist.getUsername();
        				if(!TextUtils.isEmpty(username1))
        					MyApp.setUsername(username1);
        			}
        		}
	        }
    	}
    	return result;
    }
    
/**
 * Checks the register form without stopping at the first problem, so one toast can list several.
 * Offline the form is rejected with a single offline message.
 */
private boolean validateRegister(){
    boolean isValidate=true;
    String msglogin="";
    if(DataPreload.NetWorkStatusSimple(LoginActivity_Two.this)){
       if(null != emailEditText && null != regPwdEditText && null!=regRepeatPwdEditText){
          String regUser=emailEditText.getText().toString().trim();
          String regPwd=regPwdEditText.getText().toString().trim();
          String regRepeatPwd=regRepeatPwdEditText.getText().toString().trim();
          if(TextUtils.isEmpty(regUser)){//无邮箱
              msglogin+="邮箱不能为空\t";
              isValidate=false;
          }else if(!DataPreload.isEmail(regUser)){//邮箱格式不正确
              msglogin+="邮箱不合法     ";
              isValidate=false;
          }
          if(TextUtils.isEmpty(regPwd)){
        	  msglogin+="密码不能为空\t";
              isValidate=false;  
          }
          if(TextUtils.isEmpty(regRepeatPwd)){
        	  msglogin+="确认密码不能为空\t";
              isValidate=false;  
          }
          // The 6-14 length rule is applied to the repeated password, inclusive at both ends.
          // Example: a 5-character entry fails, a 14-character entry passes. The equality check
          // below then bounds the first password too.
          if(TextUtils.isEmpty(regRepeatPwd)||regRepeatPwd.length()<6||regRepeatPwd.length()>14){
              msglogin+="密码需6-14位    ";//密码在6~14位
              isValidate=false;
          } 
          Boolean pswIsCorrect=regRepeatPwd.trim().equals(regPwd.trim());
          // A mismatch is reported only when both passwords are non-empty, so an empty field is
          // not also reported as a mismatch.
          if(!pswIsCorrect && !regPwd.trim().equals("") && !regRepeatPwd.trim().equals("")){
              msglogin+="两次输入的密码不一致！";
              isValidate=false;
          }
      }else{
          isValidate=false;
      }
    }else{
    	isValidate=false;
        msglogin+="离线无法注册！";
    }
     if(!msglogin.equals("")){
         Toast.makeText(getBaseContext(),msglogin, Toast.LENGTH_SHORT).show();
     }
     return isValidate;
}
/**
 * Single exit after login, registration or skipping the picture. It matches toPage
 * case-insensitively and either hands the launching intent back with RESULT_OK, starts the named
 * screen, or just finishes. A toPage that matches no branch leaves the activity open.
 */
private void toWantPage(){
	if(TextUtils.isEmpty(toPage)){
		finish();
	}else if(toPage.equalsIgnoreCase("uncertain")){
		MyApp.setMine(true);
		// These return branches need the launching intent; when it is null they do nothing and the
		// activity stays on screen.
		if(intent!=null){          
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	else if(toPage.equalsIgnoreCase("EditActivity_CheckIn")){
		MyApp.setMine(true);
		Intent intent=new Intent(this, EditActivity_CheckIn.class);
        intent.putExtra("toPage", "MicroTourListActivity");
		startActivity(intent);
		finish();
	}
	else if(toPage.equalsIgnoreCase("IndexActivity_pub")){
		MyApp.setMine(true);
		if(intent!=null){          
			setResult(RESULT_OK,intent);
			finish();
		}
	}else if(toPage.equalsIgnoreCase("MicroTourListActivity")){
		MyApp.setMine(true);
		if(intent!=null){          
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	else if(toPage.equalsIgnoreCase("IndexActivity_per")){
		MyApp.setMine(true);
		if(intent!=null){          
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	else if(toPage.equalsIgnoreCase("MainActivity")){
		// Opens the check-in editor with the scenic id taken from the extras.
		Intent itent = new Intent(this, EditActivity_CheckIn.class);
		Bundle bundle=new Bundle();
		itent.putExtra("toPage", "MainActivity"); 
		bundle.putLong("sceId", sceId);
		itent.putExtras(bundle);
		startActivity(itent);
		finish();
	}else if(toPage.equalsIgnoreCase("TouristInformationActivityfornewui")){
		Tourist curRegisterTourist=MyApp.getTourist();
		Bundle bundel=getIntent().getExtras();
		Tourist curLookTourist=null;
		// When the caller's TAG is one of these three, the viewed tourist is fetched by id for the
		// signed-in tourist. Otherwise the tourist comes serialized in the "tourist" extra. A
		// missing id unboxes null and throws, which the catch absorbs, leaving no tourist.
		if(!TextUtils.isEmpty(temp)&&(temp.equals(MainActivity.TAG)||temp.equals(HallIndexActivity.class.getSimpleName())||temp.equals("MicroTourListActivity"))){
			try{
				Long curLookTouristId=(Long)bundel.get("curLookTouristId");
				if(curRegisterTourist!=null&&curRegisterTourist.getId()>0&&curLookTouristId>0){
					curLookTourist=DataPreload.getTourist(Long.valueOf(curRegisterTourist.getId()), curLookTouristId);
					if(curLookTourist!=null){
						MyApp.setLookforTourist(curLookTourist);
					}
				}
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}else{
			try{
    			curLookTourist=(Tourist) bundel.get("tourist");
    		}catch(Exception e1){
    			curLookTourist=null;
    			e1.printStackTrace();
    		}
		}
		Bundle mbundle = new Bundle(); 
		if(curLookTourist!=null){
			mbundle.putSerializable("curLookforTourist", curLookTourist); 
		}
		// Member details open only when both tourists are known; the "disableJump" extra selects
		// the overload that takes the extra boolean.
		if(curRegisterTourist!=null&&curLookTourist!=null){
			if(getIntent().hasExtra("disableJump")){
				DataPreload.toMemberDetailInformation(curLookTourist.getId(), LoginActivity_Two.this,true);
			}else DataPreload.toMemberDetailInformation(curLookTourist.getId(), LoginActivity_Two.this);
		}
		finish();
	}
	else if(toPage.equalsIgnoreCase("EditActivity_Comment")){
		Intent intent = new Intent();
    	intent.setClass(this, EditActivity_Comment.class);
        Bundle bundle = new Bundle();
        if(temp!=null){
	        // Facility-style callers get the facility id under "relid"; attraction comments get
	        // the attraction id and name. Each also gets TAG. Any other TAG sends an empty bundle.
	        if(temp.equals("FacilitiescommentActivity")||temp.equals("SceIndex")||temp.equals("CheckInDetailActivity")){//设施评论
	        	bundle.putLong("relid",facid);
	        	bundle.putString("TAG", temp);
	        }else if(temp.equals("AttractionCommentActivity")){//景点评论
	        	bundle.putLong("attractionID",attractionID);
	        	if(!TextUtils.isEmpty(attractionName))bundle.putString("attractionName",attractionName);
	        	bundle.putString("TAG", temp);
	        }
        }
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    	finish();
	}else if(toPage.equalsIgnoreCase("MemberPositionActivity")){
		Intent intent = new Intent();
    	intent.setClass(this, MemberPositionActivity.class);
    	startActivity(intent);
    	finish();
	}else if(toPage.equalsIgnoreCase("TourVirtualIndexActivity")){
		Intent intent = new Intent();
    	intent.setClass(this, TourVirtualIndexActivity.class);
    	startActivity(intent);
    	finish();
	}else if(toPage.equalsIgnoreCase("FacilitiescommentActivity")){//调用评论时判断登陆页面
		finish();
	}else if(toPage.equalsIgnoreCase("AttractionCommentActivity")){//调用景点评论时判断登陆页面
		finish();
	}else if(toPage.equalsIgnoreCase("TourLogInformationActivity")){//个人游记页面
		MyApp.setMine(true);
		if(intent!=null){          
			setResult(RESULT_OK,intent);
			Log.d("tourapp","LoginActivity_Two=start to back");
			finish();
		}
	}else if(toPage.equalsIgnoreCase("PersonalActivity")){
		Intent intent = new Intent();
    	intent.setClass(this, PersonalActivity.class);
    	startActivity(intent);
    	finish();
	}else if(toPage.equalsIgnoreCase("MyScenicGridActivity")){//参照IndexActivity_per的登陆结束页面
		setResult(RESULT_OK);
		finish();
	}else if(toPage.equalsIgnoreCase("ScenicPositionActivity")){//参照IndexActivity_per的登陆结束页面
		setResult(RESULT_OK);
		finish();
	}else if(toPage.equalsIgnoreCase("HallIndexActivity")){//微游厅行程登陆
		setResult(RESULT_OK);
		finish();
	}else if(toPage.equalsIgnoreCase("CheckInDetailActivity")){//首页行程喜欢等的登陆成功后再显示
		Intent intent = new Intent();
    	intent.setClass(this, CheckInDetailActivity.class);
    	
    	// Forwards the serialized microTour, if present, and the "wtype" extra, defaulting to 3
    	// when the caller did not send one.
    	Bundle extras=getIntent().getExtras();
		MicroTour microTour=null;
		try{
			microTour=(MicroTour) extras.get("microTour");
    	}catch(Exception e1){
    		microTour=null;
    		e1.printStackTrace();
    	}
		Bundle mbundle = new Bundle();
		if(microTour!=null)mbundle.putSerializable("microTour", microTour);
        intent.putExtras(mbundle);
        intent.putExtra("wtype", getIntent().getIntExtra("wtype", 3));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    	finish();
	}else if(toPage.equalsIgnoreCase("TravelActivity")){//微游通过web web图片登陆结束页面
		setResult(RESULT_OK);
		finish();
	}
}
    /**
     * Android calls this only the first time each id is shown; the spinner is removed with
     * removeDialog after every use, so each showDialog builds it anew.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch (id) {
            case SERVER_NO_STARTED:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("远程服务器正在维护中，请稍后再试试！").setCancelable(false)
                       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                           // The button does nothing itself; the alert closes on click.
                           public void onClick(DialogInterface dialog, int id) {
                           }
                       });
                dialog = builder.create();
                dialog.show();
                break;
            case DIALOG_PROCESS_LOGIN:
                ProgressDialog pdialog_init_my = new ProgressDialog(this);
                pdialog_init_my.setMessage(getString(R.string.process_msg));
                pdialog_init_my.setIndeterminate(true);
                pdialog_init_my.setCancelable(false);
                dialog = pdialog_init_my;
                dialog.show();
                break;
            case DIALOG_UPDATE_PIC:
            	AlertDialog.Builder builder_update = new AlertDialog.Builder(this);
            	builder_update.setMessage("设置您的头像，拉近真实距离。").setTitle("设置头像")
            		.setCancelable(false)
            		.setPositiveButton("设置头像", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Accepting moves on to the picture-source chooser; declining goes to
							// the destination without a picture.
							showDialog(DIALOG);
						}
            		}).setNegativeButton("不，谢谢", new DialogInterface.OnClickListener(){
            			public void onClick(DialogInterface dialog, int id) {
                           toWantPage();
                       }
            		});
            	dialog=builder_update.create();
            	dialog.show();
            	break;
            case DIALOG:
                AlertDialog.Builder selectorPicBuilder = new AlertDialog.Builder(this);
            	selectorPicBuilder.setTitle("上传图片");
                // Item 0 takes a camera photo into the shared file under request code 3. Item 1
                // picks a gallery image with crop extras asking for a square 175x175 output in the
                // same file, under request code 1.
                selectorPicBuilder.setItems(R.array.uploadpic, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	if(which==0){
                    		// confirmSpace results: 1 shows the no-space toast, 2 shows the
                    		// no-SD-card toast, 0 launches the camera; other values do nothing.
                    		int isSpace=PhotoUtil.confirmSpace();
                    		if(isSpace==1){//SD卡空间不足
                    		 Toast.makeText(LoginActivity_Two.this.getApplicationContext(), R.string.str_err_nospase, Toast.LENGTH_SHORT).show();	
                    		}
                    		else if(isSpace==2){
                    		 Toast.makeText(LoginActivity_Two.this.getApplicationContext(), R.string.str_err_nosd, Toast.LENGTH_SHORT).show();		
                    		}
                    		else if(isSpace==0){
                    		Intent it =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    		it.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(new File("/sdcard/gongwan_175.jpg")));
                    		startActivityForResult(it, 3);
                    		}
                    	}else if(which==1){
	                    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	                        intent.setType("image/*");
	                        intent.putExtra("crop", "true");
	                        intent.putExtra("aspectX", 1);
	                        intent.putExtra("aspectY", 1);
	                        intent.putExtra("outputX", 175);
	                        intent.putExtra("outputY", 175);
	                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/gongwan_175.jpg")));
	                        startActivityForResult(intent, 1);
                    	}
                    }
                });
                // Unlike the other dialogs this one is not shown here; showDialog shows it after
                // it is returned.
                dialog=selectorPicBuilder.create();
                break;
            default:
            	dialog=null;
                break;
        }
        return dialog;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Cancelled or failed picks are ignored entirely.
        if (resultCode == RESULT_OK) {
        	String uri = null;
            // Request 1 is a crop or gallery result. With no data string the cropped image is the
            // shared file. Otherwise the MediaStore DATA column gives the file path, falling back
            // to the URI's own path when the column or row is missing.
            if(requestCode==1){
            	uri=data.getDataString();
            	if(uri==null){
    				uri="/sdcard/gongwan_175.jpg";
    			}else{
    				String[] proj={MediaStore.Images.Media.DATA};
    				Cursor	cursor=managedQuery(Uri.parse(uri), proj, null, null, null);
    				if(cursor!=null){
    				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    				if(column_index>=0&&cursor.moveToFirst()) uri=cursor.getString(column_index);
    				else uri=Uri.parse(uri).getPath();
    				}else uri=Uri.parse(uri).getPath();
    			}
            }else if(requestCode==3){
            	uri="/sdcard/gongwan_175.jpg";
            }
            // Copied into a final variable so the background tasks can read the path for its EXIF
            // data.
            final String furi = uri;
			if(requestCode==1){
				// Uploading needs the network; without it the selected picture is silently left
				// unused.
				if(DataPreload.NetWorkStatus(this)){
                	showDialog(DIALOG_PROCESS_LOGIN);
                	try{
                                // Decodes, rotates, re-saves and uploads the chosen picture off
                                // the UI thread. Returns 0 for bad input, a missing file or a
                                // failed decode, 1 for success, 2 when saving fails, 3 when the
                                // upload or member update fails, and 4 when no tourist is signed
                                // in.
                                new AsyncTask<String,Integer,Integer>(){
                                        private ContentResolver cr;
                                        private String headPicUrl;
                                        String filename="gongwan";
                                        @Override
                                        protected void onPreExecute() {
                                                cr = LoginActivity_Two.this.getContentResolver();
                                                
                                        }
                                        
                                        @Override
                                        protected Integer doInBackground(String... params) {
                                                if(params==null||params.length!=1||TextUtils.isEmpty(params[0]))
                                                        return 0;
                                                try {
                                                	String sOri="";//拍照旋转角度
													ExifInterface exif = null;
													try {
														exif = new ExifInterface(furi);
													} catch (IOException e) {
														e.printStackTrace();
													}
													// A missing or unreadable EXIF orientation becomes
													// "", which skips rotation.
													if(exif!=null)sOri = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
													if(sOri==null)sOri="";
                                                	InputStream in = cr.openInputStream(Uri.parse("file://"+params[0]));
                                                     Bitmap bitmap=null;
                        							try{
                        								bitmap=BitmapFactory.decodeStream(in);
                        								if(!sOri.equals("")&&bitmap!=null){
                        									// Standard EXIF orientation values: 6 needs a 90
                        									// degree turn, 3 needs 180 and 8 needs -90 to show
                        									// the picture upright.
                        									if (sOri.equals("6")) {
                            									Matrix matrix = new Matrix();
                                								matrix.setRotate(90);
                                								bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                							}
                                							else if (sOri.equals("3")) {
                                								Matrix matrix = new Matrix();
                                								matrix.setRotate(180);
                                								bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                							}
                                							else if (sOri.equals("8")) {
                                								Matrix matrix = new Matrix();
                                								matrix.setRotate(-90);
                                								bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                							}
                        								}
                        							}catch(OutOfMemoryError outE){
                        								bitmap=null;
                        							}
                        							try {
                        								in.close();
                        							} catch (IOException e) {
                        								e.printStackTrace();
                        							}
                        							if(bitmap!=null){
	                        							try{
	                        								FileUtil.deleteFile("/sdcard/gongwan_175.jpg");
	                        							}catch(Exception e){
	                        								e.printStackTrace();
	                        							}
	                        							boolean isSave=true;
	                        							try{
	                        								// The name built here is "gongwan" + "_" + 175 =
	                        								// "gongwan_175", the same file name the upload below
	                        								// reads.
	                        								PhotoUtil.saveMyBitmap(new StringBuilder(String.valueOf(filename)).append("_").append(175).toString(), bitmap);
	                        							}catch(Exception e){
	                        								isSave=false;
	                        							}catch(Error e){
	                        								isSave=false;
	                        							}
	                        							if(!isSave)return 2;//处理异常
	                        							else{//图片处理完毕
	                        								String urlStr="http://img.tourapp.example/upload_head_pic.htm";
	                        								PhotoEntity photoEntity=DataPreload.uploadFile("/sdcard/gongwan_175.jpg", urlStr);
	                        		                		if(photoEntity!=null){
	                        		                			if(MyApp.getTourist()!=null){
	                        		                				Map<String,Object> map=new HashMap<String,Object>();
	                        		                				map.put("uid", MyApp.getTourist().getId());
	                        		                				map.put("memPic", photoEntity.getPhotoBig());
	                        		                				// The big-photo URL is kept for onPostExecute, which
	                        		                				// writes it into the cached tourist and redisplays
	                        		                				// it.
	                        		                				headPicUrl=photoEntity.getPhotoBig();
	                        		                				Result result=DataPreload.updateMember(map);
	                        		                				if(result.getCode().equals("1")){
	                        		                					return 1;
	                        		                				}
	                        		                				else return 3;
	                        		                			}
	                        		                			return 4;//用户登录异常
	                        		                		}
	                        		                		return 3;//上传头像异常
	                        							}
                        							}
												} catch (FileNotFoundException e) {
													e.printStackTrace();
												}
                                                return 0;
                                        }
                                        
                                        @Override
										protected void onPostExecute(Integer result) {
                                        	removeDialog(DIALOG_PROCESS_LOGIN);
                                        	if(result==0)Toast.makeText(LoginActivity_Two.this, "未知错误", Toast.LENGTH_SHORT).show();
                                        	else if(result==1){
                                        		Toast.makeText(LoginActivity_Two.this, "上传成功", Toast.LENGTH_SHORT).show();
                                        		ignoreTv.setVisibility(View.INVISIBLE);
                                        		if(!TextUtils.isEmpty(headPicUrl)){//更新内存中当前用户信息       		                			
		                			               	// After a successful upload, the cached tourist
		                			               	// takes the new photo URL, is stored app-wide again,
		                			               	// and initPhoto loads it from the local copy or
		                			               	// downloads it.
		                			               	if(curTourist==null){
		                			            		curTourist=MyApp.getTourist();
		                			            	}
		                			              	if(curTourist!=null){
		                			              		curTourist.setPhotodir(headPicUrl);
		                			            		MyApp.setTourist(curTourist);
		                			            		initPhoto();//显示头像                      	
		                			            	}
                                        		}
                                        	}
                                        	else if(result==2)Toast.makeText(LoginActivity_Two.this, "处理图片异常", Toast.LENGTH_SHORT).show();
                                        	else if(result==3)Toast.makeText(LoginActivity_Two.this, "图片上传异常", Toast.LENGTH_SHORT).show();
                                        	else if(result==4)Toast.makeText(LoginActivity_Two.this, "用户登录异常", Toast.LENGTH_SHORT).show();
                                        }
                                }.execute(uri);
                    	}catch(Exception e){
                    		e.printStackTrace();
                    	}
                    }
			}
			else if(requestCode==3){
				// Camera photos are first shrunk and saved locally, then sent through the crop
				// screen; its result returns as request 1 and takes the upload path above.
				showDialog(DIALOG_PROCESS_LOGIN);
				try{
					new AsyncTask<String,Integer,Integer>(){
						private ContentResolver cr;
						String filename="gongwan";
						@Override
						protected void onPreExecute(){
							cr=LoginActivity_Two.this.getContentResolver();
						}
						@Override
						protected Integer doInBackground(String... params) {
							if(params==null||params.length!=1||TextUtils.isEmpty(params[0]))
								return 0;
							try{
								String sOri="";//拍照旋转角度
								ExifInterface exif = null;
								try {
									exif = new ExifInterface(furi);
								} catch (IOException e) {
									e.printStackTrace();
								}
								if(exif!=null)sOri = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
								if(sOri==null)sOri="";
								InputStream in = cr.openInputStream(Uri.parse("file://"+params[0]));
								BitmapFactory.Options opt = new BitmapFactory.Options();  
								opt.inJustDecodeBounds = true;  
								// Decoding with inJustDecodeBounds reads only the size and
								// consumes the stream, which is why the file is reopened below
								// before the real decode.
								BitmapFactory.decodeStream(in, null, opt); //只读取图片尺寸
								try{
									in.close();
								}catch(IOException e){
									e.printStackTrace();
								}
								int mWidth=opt.outWidth;
								int mHeight=opt.outHeight;
								int sWidth=photoSize;
								int sHeight=photoSize;
								int scaleFactor=1;
								// Doubles the sample factor until both sides are at most twice
								// photoSize. Example: a 3264x2448 photo with photoSize 800 goes 1
								// to 2 to 4, because 3264/2 = 1632 still exceeds 1600, so it
								// decodes at about 816x612.
								while((mWidth/scaleFactor)>sWidth*2||(mHeight/scaleFactor)>sHeight*2){
								   scaleFactor*=2;
								}
								BitmapFactory.Options opt1 = new BitmapFactory.Options(); 
								opt1.inSampleSize=scaleFactor;
								in = cr.openInputStream(Uri.parse("file://"+params[0]));
								Bitmap bitmap1=null;
								try{
									bitmap1=BitmapFactory.decodeStream(in, null, opt1);
									if(!sOri.equals("")&&bitmap1!=null){
										if (sOri.equals("6")) {//竖着拍照
											Matrix matrix = new Matrix();
											matrix.setRotate(90);
											bitmap1 = Bitmap.createBitmap(bitmap1,0,0,bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
										}
										else if (sOri.equals("3")) {//反向横屏
											Matrix matrix = new Matrix();
											matrix.setRotate(180);
											bitmap1 = Bitmap.createBitmap(bitmap1,0,0,bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
										}
										else if (sOri.equals("8")) {//正向横屏
											Matrix matrix = new Matrix();
											matrix.setRotate(-90);
											bitmap1 = Bitmap.createBitmap(bitmap1,0,0,bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
										}
									}
								}catch(OutOfMemoryError outE){
									bitmap1=null;
								}
								try{
									in.close();
								}catch(IOException e){
									e.printStackTrace();
								}
								if(bitmap1!=null){
									try{
										FileUtil.deleteFile("/sdcard/gongwan_175.jpg");
									}catch(Exception e){
										e.printStackTrace();
									}
									int rs=PhotoUtil.createFile(bitmap1,filename, photoSize,175);
									// createFile returning 0 is reported as result 2; any other
									// value continues to cropping.
									if(rs==0)return 2;//处理异常
									else{
										return 1;
										}
								}
							}catch(FileNotFoundException e){
								e.printStackTrace();
							}
							return 0;
						}
						@Override
						protected void onPostExecute(Integer result){
							removeDialog(DIALOG_PROCESS_LOGIN);
							if(result==0)Toast.makeText(LoginActivity_Two.this, "未知错误", Toast.LENGTH_SHORT).show();
							else if(result==1){
								// Inserts the saved picture into MediaStore, which the crop screen
								// then reads. It asks for a square 175x175 crop written back to
								// the shared file under request 1. The local file is deleted
								// afterwards, since the crop output recreates it.
								Intent i = new Intent("com.android.camera.action.CROP");
								try{
									i.setData(Uri.parse(MediaStore.Images.Media.insertImage(LoginActivity_Two.this.getContentResolver(), "/sdcard/gongwan_175.jpg",null, null)));
								}catch(FileNotFoundException e){
									e.printStackTrace();									
									Toast.makeText(LoginActivity_Two.this, "读取照片错误", Toast.LENGTH_SHORT).show();
								}
							    i.putExtra("crop", "true");
							    i.putExtra("aspectX", 1);
							    i.putExtra("aspectY", 1);
							    i.putExtra("outputX", 175);
							    i.putExtra("outputY", 175);
							    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/gongwan_175.jpg")));
							    startActivityForResult(i, 1);
							    File camera=new File("/sdcard/gongwan_175.jpg");
								if(camera.exists())camera.delete();
							}
						    else if(result==2)Toast.makeText(LoginActivity_Two.this, "处理图片异常", Toast.LENGTH_SHORT).show();
						}
					}.execute(uri);
				}catch(Exception e){
					// If the task cannot be started, the spinner is removed so the screen does not
					// stay blocked.
					removeDialog(DIALOG_PROCESS_LOGIN);
					e.printStackTrace();
				}
			}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
/**
 * Wires the upload-picture layout and must run after setContentView(r1). OK goes on only once a
 * head picture is shown and otherwise prompts for one. Tapping the avatar opens the source
 * chooser, and the ignore link skips straight to the destination.
 */
public void inituploadpic(){
	hassethead=false;
	isregister=false;
	bt_uploadok=(Button)findViewById(R.id.buttonok);
	bt_uploadok.setOnClickListener(new Button.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(hassethead){
				toWantPage();
			}
			else{
				showDialog(DIALOG_UPDATE_PIC);
			}
		}
	});
	
	imageViewhead=(ImageView)findViewById(R.id.imageViewhead);
	imageViewhead.setImageResource(R.drawable.avatar);
	imageViewhead.setOnClickListener(new ImageView.OnClickListener(){
		@Override
		public void onClick(View v) {
		 	showDialog(DIALOG);
		}
	});
	ignoreTv=(TextView)findViewById(R.id.textViewignore);
	ignoreTv.setOnClickListener(new TextView.OnClickListener(){
		@Override
		public void onClick(View v) {
			toWantPage();
		}
	});
}
/**
 * Shows the current tourist's head picture from its local copy when that decodes. Otherwise it
 * creates the local directory and, if online, downloads the picture; mHandler case 0 then retries
 * the display.
 */
private void initPhoto(){
	 try{
    	 if(curTourist!=null){
    		 String url = DataPreload.getMem_Pic_url(curTourist,64);
     		if(!TextUtils.isEmpty(url)){
     			String sdFilePath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/", url,1);
     			Bitmap bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdFilePath, 175, 175, true);
     			if(bitmap!=null&&imageViewhead!=null)
     			{
     				hassethead=true;
     				imageViewhead.setImageBitmap(bitmap);
     			}else{
     				// Keeps everything up to and including the last slash. Example:
     				// "/sdcard/gongwan/picture/headpic/a.jpg" gives
     				// "/sdcard/gongwan/picture/headpic/".
     				String filepath=sdFilePath.substring(0, sdFilePath.lastIndexOf("/")+1);
     				File file=new File(filepath);
	         		if(!file.exists())file.mkdirs();
	             	if(DataPreload.NetWorkStatusSimple(this)){
	             		showDialog(DIALOG_PROCESS_LOGIN);
	            		new DownloadTask(url,5,sdFilePath,mHandler,0,0).start();//下载头像            	
	            	}
     			}
     		}
    	 }
	}catch(Exception e){
			e.printStackTrace();
	}
}
/**
 * Rebinds every login view each time the login layout is shown, since listeners attach to the
 * views found in the current content. The credential fields are prefilled from the preferences
 * saved after the last successful login or registration.
 */
public void initLogin(){
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	bt_myscenicgrid = (Button) findViewById(R.id.bt_myscenicgrid);
	bt_myscenicgrid.setOnClickListener(new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity_Two.this,MyScenicGridActivity.class);
			startActivity(intent);
		}
	});
	bt_allcity = (Button) findViewById(R.id.bt_allcity);
	bt_allcity.setOnClickListener(new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity_Two.this,AllCityList.class);
			startActivity(intent);
		}
	});
	loginBtn=(Button)findViewById(R.id.loginButton);
	loginBtn.setOnClickListener(new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The spinner appears before validation so the toast and the spinner never overlap for
			// long; a failed validation removes it again.
			if (DataPreload.NetWorkStatus(LoginActivity_Two.this) == true) {
				showDialog(DIALOG_PROCESS_LOGIN);
				if(validate()==true){
					Thread thread = new Thread(new Runnable () {
					public void run () {
						// Cleared first so a value left from an earlier attempt is not read if
						// login fails.
						str="";
						str= login();
						mHandler.sendEmptyMessage(1);
					}});
					thread.start();
				}
				else{
					try{
						LoginActivity_Two.this.removeDialog(DIALOG_PROCESS_LOGIN);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	});
	registeeBtn=(TextView)findViewById(R.id.registerButton);
	registeeBtn.setOnClickListener(new Button.OnClickListener(){
		@Override
		public void onClick(View v) {
			isregister=true;
			if(l2!=null){
				setContentView(l2);
			    initRegister();
			}
		}
	});
	getPwd_tv=(TextView)findViewById(R.id.getPwd_tv);
	getPwd_tv.setOnClickListener(new TextView.OnClickListener(){
		@Override
		public void onClick(View v){
			startActivity(new Intent(LoginActivity_Two.this, PwdGetActivity.class));
		}
	});
	userEditText=(EditText)findViewById(R.id.userEditText);
	pwdEditText=(EditText)findViewById(R.id.pwdEditText);
	SharedPreferences appPrefs=getSharedPreferences("com.dalnovio.virtualtour_preferences",Context.MODE_PRIVATE);
	userEditText.setText(appPrefs.getString("userEmail",""));
	pwdEditText.setText(appPrefs.getString("userPwd", ""));
	}
/**
 * Wires the register layout and clears its fields each time it is shown. The button id
 * registerButton is also used by the login layout's register link; findViewById resolves it
 * against the current content, so here it is the submit button.
 */
public void initRegister(){
    regUserEditText=(EditText)findViewById(R.id.regUserEditText);
    regPwdEditText=(EditText)findViewById(R.id.regPwdEditText);
    emailEditText=(EditText)findViewById(R.id.emailEditText);
    regRepeatPwdEditText=(EditText)findViewById(R.id.regRepeatPwdEditText);
    
    regUserEditText.setText("");
    regPwdEditText.setText("");
    emailEditText.setText("");
    regRepeatPwdEditText.setText("");
    cancelRegisteeBtn=(Button)findViewById(R.id.cancelRegBtn);
    regRegisteeBtn=(Button)findViewById(R.id.registerButton);
    // Cancel returns to the login layout and rewires it.
    cancelRegisteeBtn.setOnClickListener(new Button.OnClickListener(){
        @Override
        public void onClick(View v) {
			isregister=false;
            if(l1!=null){
            	setContentView(l1);
                initLogin();
            }
        }
    });
    
    checkusernamebtn=(Button)findViewById(R.id.checkusernamebtn);
    checkusernamebtn.setVisibility(View.GONE);
    checkusernamebtn.setOnClickListener(new Button.OnClickListener()
    { @Override
      public void onClick(View v) {
      
      String curUsername = null;
      if(regUserEditText!=null)
      {
        curUsername=regUserEditText.getText().toString();     
      }
      
      if( curUsername!=null && !curUsername.equals(""))
      {        
        boolean isUsernameExist = false;
        if(isUsernameExist)
        Toast.makeText(LoginActivity_Two.this, getText(R.string.register_username_same), Toast.LENGTH_SHORT).show();
        else
        Toast.makeText(LoginActivity_Two.this, getText(R.string.register_username_same_no), Toast.LENGTH_SHORT).show();
      }
      else
      {
        Toast.makeText(LoginActivity_Two.this, getText(R.string.register_username_no), Toast.LENGTH_SHORT).show();       
      }
      
      
    }});
 regRegisteeBtn.setOnClickListener(new Button.OnClickListener(){
      @Override
      public void onClick(View v) {
      	// Only a form that passes every check hides the keyboard and starts registration.
      	if (validateRegister() == true) {
      		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
      		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      		registerDo();
      	}
      }
 });
    }
  /**
   * Back is always consumed. On the register screen it returns to login. Elsewhere it closes the
   * activity when nobody is signed in and otherwise goes to the destination. This includes the
   * upload screen, since inituploadpic clears isregister.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	if (isregister==false){
	    		if(MyApp.getTourist()==null)finish();
	    		else toWantPage();
	    	}else{
	    		isregister=false;
	    		if(l1!=null){
					setContentView(l1);
					initLogin();
				}
	    	}
	    	return true;
	    }else{
	    	return super.onKeyDown(keyCode, event);
	    }
	}

  /**
   * Sends the registration on a worker thread and always posts message 3 when done. A response of
   * null leaves registerResult null, which case 3 reports as a failure.
   */
  private void registerDo(){
	  touristR=null;
      Boolean hasNetWorkStatus=DataPreload.NetWorkStatusSimple(LoginActivity_Two.this);
      if(hasNetWorkStatus==true){
             showDialog(DIALOG_PROCESS_LOGIN);
             Thread thread = new Thread(new Runnable () {
             public void run () {
             Map<String, Object> map = getMapAddMember();
             // Fixed string arguments go to DataPreload.register together with the member map.
             touristR=DataPreload.register("JHKIHJKN","MSUReg", map);
             registerResult=null;
			       if(touristR!=null){
						   touristR.getCodeMsg();
						   Tourist tourist=touristR.getTourist();
						   String code=touristR.getCode();
						   String codeT=touristR.getCodeT();
				           // The checks run in order, so later ones overwrite earlier ones.
				           // Example: empty codeT with code "1" becomes "timeout" then "1". codeT
				           // "-2" with code "0" stays "-2".
				           if(TextUtils.isEmpty(codeT))registerResult="timeout";
				           if(!TextUtils.isEmpty(codeT)&&codeT.equals("-1"))registerResult="-1";
				           if(!TextUtils.isEmpty(codeT)&&codeT.equals("-2"))registerResult="-2";
				           if(!TextUtils.isEmpty(code)&&code.equals("1"))registerResult="1";
			           			if(tourist!=null)MyApp.setTourist(tourist);
						}
			       mHandler.sendEmptyMessage(3);
             }});
             thread.start();
         }else{
            Toast.makeText(getBaseContext(), R.string.search_netservice_no, Toast.LENGTH_SHORT).show();
         }
	  }
	
	/**
	 * Builds the registration request: "ip" only when a local address is found, plus "email",
	 * "nickName" and the MD5 of the trimmed password under "pwd". The plain email and password are
	 * kept in validateEmail and validatePwd so case 2 can save them. If any field is missing the
	 * map is returned empty.
	 */
	private Map<String, Object> getMapAddMember() {
		Map<String, Object> map = new HashMap<String,Object>();
		if(null != regUserEditText && null != regPwdEditText && null!=emailEditText){
			
			String username=regUserEditText.getText().toString().trim();
			String password=regPwdEditText.getText().toString().trim();
			String email=emailEditText.getText().toString().trim();
			validateEmail=email;//登录传递参数
			validatePwd=password;
	        MD5Code md5 = new MD5Code();
	        String encryptionPwd=md5.getMD5ofStr(password);
			String hostIP = HttpUtil.getLocalIpAddress();
			if(!TextUtils.isEmpty(hostIP))map.put("ip", hostIP); 
			try{
				map.put("email", email);
				map.put("nickName", username);
				map.put("pwd", encryptionPwd);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * True only when the trimmed new email equals the trimmed email of the tourist currently
	 * stored app-wide; it is false when either email is empty or nobody is signed in.
	 */
	public boolean isChangeSame(String newEmail){
		boolean isSame=false;
		if(!TextUtils.isEmpty(newEmail)){
			Tourist curRegisterTourist=MyApp.getTourist();
			if(curRegisterTourist!=null){
				String oldEmail=curRegisterTourist.getMemEmail();
				if(!TextUtils.isEmpty(oldEmail)&&newEmail.trim().equals(oldEmail.trim())){
					isSame=true;
				}
			}
		}
		return isSame;
	}
}
