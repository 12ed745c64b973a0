/*
 * Lets the signed-in tourist edit their profile and hands the edited values back to the calling
 * screen as a result with code 5, instead of saving them itself. onCreate reads the tourist from
 * MyApp, fills the form through initDate and shows the head picture through initPhoto; a missing
 * picture is downloaded, and handler redraws it when the download reports MSGGOOD. Picking a new
 * picture goes through onActivityResult, which downscales and rotates it on a background
 * AsyncTask, saves a 128-pixel copy via createFile and records its location in path. On submit,
 * the network check and validateRegister must both pass; the fields are then compared with the
 * stored tourist to set isChange, and the result is returned.
 */
package com.dalnovio.virtualtour.sns.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DateUtil;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.MD5Code;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.net.NetworkUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * 修改个人资料
 */
public class TouristModifyActivityNew_New extends Activity {

    /**
     * Also sent back in the result bundle under the key "TAG", so the receiver can tell which
     * screen produced the data.
     */
    public static final String TAG = TouristModifyActivityNew_New.class
	    .getSimpleName();
    private EditText msgm_UserEditText;
    private EditText msgm_PwdEditText;
    private EditText msgm_telEditText;
    private EditText msgm_PwdRepeatEditText;

    private RadioButton msgm_manRadioButton;
    private RadioButton msgm_womenRadioButton;

    private EditText msgm_signatureEditText;

    private Button msgm_cancle_Btn;
    private Button msgm_ok_Btn;
    private EditText msgm_ciryEditText;

    private TextView city_TV;

    private Activity mActivity;

    private TextView birthdayTV2;
    private LinearLayout uploadPicLinearLayout;
    private LinearLayout birthdayLinearLayout;

    /**
     * Tourist read from MyApp once in onCreate; it supplies the initial form values and the
     * picture URL.
     */
    private Tourist curTourist;
    /**
     * Starting nickname, taken from curTourist in onCreate; it stays "" when no tourist is signed
     * in.
     */
    private String curLookUsername = "";
    private TextView emailTextView;
    private Bitmap bitmap;
    /**
     * Birthday in the form "yyyy-MM-dd 00:00:00": loaded from the tourist in initDate, replaced in
     * onDateSet, and sent unchanged on submit.
     */
    private String birthday_my = "";
    /**
     * Location of the downscaled head picture, set by the picture AsyncTask once createFile
     * succeeds; it is returned as "path" on submit.
     */
    private String path;
    private ImageView touristHeadPic;

    private boolean isPasswordChange = false;

    /**
     * Becomes true only after a picked picture produced a path ending in jpg, png or jpeg; once
     * set, nothing in this class sets it back to false.
     */
    private boolean isSelectHeadPic = false;

    /**
     * proName, cityname and homeTownName are filled only from a result with code 5, which comes
     * from the city chooser.
     */
    private String proName;
    private String cityname;
    private String homeTownName;
    /**
     * Picture path whose download is still running; onPause hands it to FileUtil.deleteFile, and
     * handler clears it when the download finishes.
     */
    private String fileNameSdcard;

    /**
     * Folder that DataPreload.convertRemoteUrlToSdPath maps remote picture URLs into.
     */
    private static String picpath = "/sdcard/gongwan/picture/headpic/";
   

    // 日期变量
    private int m_year;
    /**
     * Zero-based month, as Calendar and DatePickerDialog use it.
     */
    private int m_month;
    private int m_day;

    private static final int MSGGOOD = 1000;

    /**
     * Local path of the stored head picture; initPhoto sets it, and handler reads it again after a
     * download.
     */
    private String sdPath = "";

    /**
     * Runs on the main thread. DownloadTask posts MSGGOOD here when it is done, and the picture is
     * then read from sdPath at up to 175x175.
     */
    private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case MSGGOOD:
		// Clearing this first keeps onPause from passing the downloaded file to
		// FileUtil.deleteFile.
		fileNameSdcard = null;
			
		if(!TextUtils.isEmpty(sdPath)){
		    bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath,175, 175,true);		    
		    if(bitmap != null && touristHeadPic != null){
			touristHeadPic.setImageBitmap(bitmap);
			
			MyLog.i("vtour_CommentDetailActivity:remoteFinished:"+sdPath);
		    }
		}

		break;
	    }
	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Android requires requestFeature before setContentView; the other order throws.
	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.touristinformation_modify);

	mActivity = this;

	File file = new File("/sdcard/a.jpg");

	Calendar calendar = Calendar.getInstance();
	m_year = calendar.get(Calendar.YEAR);
	m_month = calendar.get(Calendar.MONTH);
	m_day = calendar.get(Calendar.DAY_OF_MONTH);

	// Must be found before initPhoto runs, because initPhoto may set the picture right away.
	touristHeadPic = (MyImageView) this.findViewById(R.id.touristHeadPic);
	curTourist = MyApp.getTourist();
	if (curTourist != null) {
	    curLookUsername = curTourist.getUsername();
	    initPhoto(curTourist);
	}

	uploadPicLinearLayout = (LinearLayout) this
		.findViewById(R.id.uploadPicLinearLayout);

	birthdayLinearLayout = (LinearLayout) this
		.findViewById(R.id.birthdayLinearLayout);

	msgm_UserEditText = (EditText) this.findViewById(R.id.nicknameEditText);
	city_TV = (TextView) this.findViewById(R.id.city_TV);

	// initDate below overwrites this with the tourist's username when that value is not empty.
	msgm_UserEditText.setText(curLookUsername);

	msgm_PwdEditText = (EditText) this.findViewById(R.id.pwdEditText);
	msgm_telEditText = (EditText) this.findViewById(R.id.telephoneEditText);
	msgm_PwdRepeatEditText = (EditText) this
		.findViewById(R.id.pwdRepeatEditText);
	emailTextView = (TextView) this.findViewById(R.id.emailTV2);
	birthdayTV2 = (TextView) this.findViewById(R.id.birthdayTV2);
	msgm_signatureEditText = (EditText) this
		.findViewById(R.id.msgm_signatureEditText);
	msgm_ciryEditText = (EditText) this.findViewById(R.id.cityEditText);
	msgm_manRadioButton = (RadioButton) this.findViewById(R.id.boyRadioButton);
	msgm_womenRadioButton = (RadioButton) this
		.findViewById(R.id.girlRadioButton);

	// Must run after all the views above are found, because it writes into them.
	initDate();

	city_TV.setClickable(true);
	city_TV.setFocusable(true);

	city_TV.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(mActivity, CityChoiceActivity.class);
		// The picture picker also uses request code 1, so onActivityResult tells the two replies
		// apart by resultCode: RESULT_OK means a picture, 5 means a city.
		startActivityForResult(intent, 1);
	    }
	});

	uploadPicLinearLayout.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {

		// The "output" extra points at /sdcard/a.jpg; onActivityResult falls back to that file
		// when the reply carries no data URI.
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		intent.putExtra("output", Uri.fromFile(new File("/sdcard/a.jpg")));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, 1);
	    }
	});

	birthdayLinearLayout.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Id 0 makes onCreateDialog build the birthday DatePickerDialog.
		showDialog(0);

	    }
	});

	msgm_cancle_Btn = (Button) this.findViewById(R.id.cancelButton);
	msgm_ok_Btn = (Button) this.findViewById(R.id.submitButton);

	msgm_cancle_Btn.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
		finish();
	    }
	});
	msgm_ok_Btn.setOnClickListener(new OnClickListener() {

	    public void onClick(View v) {
		// When there is no network this call also shows the settings dialog, and nothing is sent
		// back.
		boolean netOk = NetWorkStatus();
		try {
		    if (netOk) {
			if (validateRegister()) {

			    String birthday = birthday_my;

			    String password = msgm_PwdEditText
				    .getText().toString().trim();
			    String tel = msgm_telEditText
				    .getText().toString().trim();
			    String username = msgm_UserEditText.getText()
				    .toString().trim();

			    String city = city_TV.getText()
				    .toString().trim();

			    String signature = msgm_signatureEditText.getText()
				    .toString().trim();

			    int memSex = 0;

			    // A local copy that hides the field; it is read from MyApp again and supplies the
			    // old values compared below.
			    Tourist curTourist = MyApp.getTourist();
			    if (curTourist != null) {
				memSex = curTourist.getMemSex();
			    }

			    // The stored sex is kept only if neither radio button is checked; a checked button
			    // overrides it, with women as 0 and man as 1.
			    if (msgm_womenRadioButton.isChecked()) {
				memSex = 0;
			    }
			    if (msgm_manRadioButton.isChecked()) {
				memSex = 1;
			    }

			    if (TextUtils.isEmpty(tel)) {
				tel = "";
			    }

			    if (TextUtils.isEmpty(city)) {
				city = "";
			    }

			    if (TextUtils.isEmpty(signature)) {
				signature = "";
			    }

			    if (TextUtils.isEmpty(birthday)) {
				birthday = "";
			    }

			    if (TextUtils.isEmpty(username)) {
				username = "";
			    }

			    if (TextUtils.isEmpty(username)) {
				if (!TextUtils.isEmpty(curLookUsername)) {
				    username = curLookUsername;
				} else {
				    username = "";
				}

			    }

			    // 得到上一级intent
			    Intent intent = getIntent();
			    // Every string key below is written even when empty, so the receiver never gets a
			    // missing key for these fields.
			    Bundle bundle = new Bundle();

			    if (TextUtils.isEmpty(username)) {
				bundle.putString("curLookUsername", "");
			    } else {
				bundle.putString("curLookUsername", username);
			    }
			    if (TextUtils.isEmpty(tel)) {
				bundle.putString("tel", "");
			    } else {
				bundle.putString("tel", tel);
			    }

			    // Hometown, province and city name come only from the city chooser; if it was
			    // never used they go out as "".
			    if (TextUtils.isEmpty(homeTownName)) {
				bundle.putString("homeTownName", "");
			    } else {
				bundle.putString("homeTownName", homeTownName);
			    }

			    if (TextUtils.isEmpty(signature)) {
				bundle.putString("signature", "");
			    } else {
				bundle.putString("signature", signature);
			    }

			    if (TextUtils.isEmpty(birthday)) {
				bundle.putString("birthday", "");
			    } else {
				bundle.putString("birthday", birthday);
			    }

			    if (TextUtils.isEmpty(proName)) {
				bundle.putString("proName", "");
			    } else {
				bundle.putString("proName", proName);
			    }

			    if (TextUtils.isEmpty(cityname)) {
				bundle.putString("cityname", "");
			    } else {
				bundle.putString("cityname", cityname);
			    }

			    if (TextUtils.isEmpty(city)) {
				bundle.putString("city", "");
			    } else {
				bundle.putString("city", city);
			    }
			    // memSex is sent as an int: 1 for man, 0 otherwise.
			    bundle.putInt("memSex", memSex);

			    String oldpassword = "";
			    String oldtel = "";
			    String oldcity = "";
			    String oldbirthday = "";
			    String oldsignature = "";
			    int oldmemSex = 0;
			    String oldUsername = "";

			    if (curTourist != null) {
				oldUsername = curTourist.getUsername();
				oldpassword = curTourist
					.getPassword();
				oldtel = curTourist.getTel();
				oldcity = curTourist.getCityName();
				oldbirthday = curTourist
					.getMemBirthday();
				oldsignature = curTourist
					.getSignature();
				oldmemSex = curTourist.getMemSex();

				if (TextUtils.isEmpty(oldtel)) {
				    oldtel = "";
				}

				if (TextUtils.isEmpty(oldcity)) {
				    oldcity = "";
				}

				if (TextUtils.isEmpty(oldsignature)) {
				    oldsignature = "";
				}

				if (TextUtils.isEmpty(oldbirthday)) {
				    oldbirthday = "";
				}

				if (TextUtils.isEmpty(oldUsername)) {
				    oldUsername = "";
				}

				// An empty password field means "keep the old one", so the stored value goes out;
				// otherwise the MD5 hash goes out, and the stored value is used again if hashing
				// gave nothing.
				String encryptionPwd = "";
				if (TextUtils.isEmpty(password)) {
				    password = oldpassword;
				} else {
				    try {
					MD5Code md5 = new MD5Code();
					encryptionPwd = md5
						.getMD5ofStr(password);
				    } catch (Exception e) {
					e.printStackTrace();
				    }

				    if (!TextUtils
					    .isEmpty(encryptionPwd)) {
					password = encryptionPwd;
				    } else {
					password = oldpassword;
				    }
				}

				// The "password" key is set only inside this tourist branch, so with no signed-in
				// tourist the bundle has no password.
				if (TextUtils.isEmpty(password)) {
				    bundle.putString("password",
					    oldpassword);
				} else {
				    bundle.putString("password", password);
				}

			    }

			    // isChange becomes false only if every compared field, after trimming, equals the
			    // stored one. For example, editing only the signature from "hi" to "hello" keeps
			    // it true. The new password is compared as its hash against the stored value.
			    boolean isChange = true;

			    if (password.trim().equals(
				    oldpassword.trim())
				    && city.trim().equals(
					    oldcity.trim())
				    && signature.trim().equals(
					    oldsignature.trim())
				    && birthday.trim().equals(
					    oldbirthday.trim())
				    && tel.trim().equals(
					    oldtel.trim())
				    && memSex == oldmemSex
				    && username.trim().equals(
					    oldUsername.trim())) {
				isChange = false;
			    }
			    
			    bundle.putBoolean("isChange", isChange);
			    bundle.putBoolean("isSelectHeadPic",
				    isSelectHeadPic);

			    bundle.putString("TAG", TAG);

			    // May be null if no picture was processed in this session.
			    bundle.putString("path", path);


			    intent.putExtras(bundle);
			    getIntent().putExtras(bundle);

			    // The result code 5 is the same value that onActivityResult here accepts from the
			    // city chooser.
			    mActivity.setResult(5, intent);
			    mActivity.finish();
			}
		    }

		} catch (Exception ex) {
		    ex.printStackTrace();
		}

	    }

	});

    }

    /**
     * Returns whether an active network is available. If not, it shows a dialog whose OK button
     * opens the wireless settings with request code 0.
     */
    private boolean NetWorkStatus() {
	boolean netStatus = false;
	ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
	cwjManager.getActiveNetworkInfo();
	// getActiveNetworkInfo returns null when there is no active network, so netStatus stays false
	// in that case.
	if (cwjManager.getActiveNetworkInfo() != null)
	    netStatus = cwjManager.getActiveNetworkInfo().isAvailable();
	if (!netStatus) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
		    R.string.dialogtitle_netservice_no).setMessage(
		    R.string.search_netservice_no);
	    builder.setPositiveButton(R.string.str_ok,
		    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
				int whichButton) {
			    Intent mIntent = NetworkUtil.getWirelessSettingsIntent();
			    startActivityForResult(mIntent, 0);
			}
		    }).setNeutralButton(R.string.str_no,
		    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
				int whichButton) {
			    dialog.cancel();
			}
		    }).show();
	}
	return netStatus;
    }

    /**
     * Copies the stored tourist's fields into the form; empty values become "". Both password
     * fields are cleared, so an unchanged form means "keep the password".
     */
    private void initDate() {

	String tel = "";
	String city = "";
	String birthday = "";
	String email = "";
	String signature = "";
	String username = "";

	try {
	    if (curTourist != null) {
		tel = curTourist.getTel();
		city = curTourist.getCityName();
		birthday = curTourist.getMemBirthday();
		email = curTourist.getMemEmail();
		signature = curTourist.getSignature();
		username = curTourist.getUsername();

		msgm_PwdEditText.setText("");
		msgm_PwdRepeatEditText.setText("");

		if (TextUtils.isEmpty(tel)) {
		    msgm_telEditText.setText("");
		} else {
		    msgm_telEditText.setText(tel);
		}
		
		if (TextUtils.isEmpty(username)) {
		    msgm_UserEditText.setText("");
		} else {
		    msgm_UserEditText.setText(username);
		}

		if (TextUtils.isEmpty(birthday)) {
		    this.birthdayTV2.setText("");
		} else {
		    birthday_my = birthday;
		    // Shows only the first 11 characters; for "1990-05-07 00:00:00" that is "1990-05-07 ",
		    // with the trailing space. birthday_my keeps the full value.
		    birthday = birthday.substring(0, 11);
		    this.birthdayTV2.setText(birthday);
		}

		if (TextUtils.isEmpty(email)) {
		    emailTextView.setText("");
		} else {
		    emailTextView.setText(email);

		}

		if (TextUtils.isEmpty(signature)) {
		    msgm_signatureEditText.setText("");
		} else {
		    msgm_signatureEditText.setText(signature);
		}

		if (TextUtils.isEmpty(city)) {
		    msgm_ciryEditText.setText("");
		} else {
		    msgm_ciryEditText.setText(city);
		}
		
		if (TextUtils.isEmpty(city)) {
		    city_TV.setText("");
		} else {
		    city_TV.setText(city);
		}

		// Only 1 checks the man button, so any other stored value shows as women.
		int memSex = curTourist.getMemSex();

		if (memSex == 1) {
		    msgm_manRadioButton.setChecked(true);
		} else {
		    msgm_womenRadioButton.setChecked(true);
		}

	    }

	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * Collects every problem into one toast message and returns false if any check failed.
     */
    private boolean validateRegister() {

	boolean isValidate = true;
	String msglogin = "";

	String regPwd = msgm_PwdEditText.getText().toString().trim();
	String regRepeatPwd = msgm_PwdRepeatEditText.getText().toString()
		.trim();

	// A password change counts as requested when either field has text, so typing in only one
	// field fails validation.
	if (TextUtils.isEmpty(regPwd) && TextUtils.isEmpty(regRepeatPwd)) {
	    isPasswordChange = false;
	} else {
	    isPasswordChange = true;
	}

	if (isPasswordChange) {
	    if (regPwd.trim().equals("")) {
		msglogin = msglogin + "密码不能为空\t";
		isValidate = false;
	    }

	    if (regRepeatPwd.trim().equals("")) {
		msglogin = msglogin + "确认密码不能为空\t";
		isValidate = false;
	    }

	    // The mismatch message is added only when both fields have text. For example, "abc" and ""
	    // gives only the "confirm password is empty" message.
	    Boolean pswIsCorrect = regRepeatPwd.trim().equals(regPwd.trim());
	    if (!pswIsCorrect && !regPwd.trim().equals("")
		    && !regRepeatPwd.trim().equals("")) {
		msglogin = msglogin + "两次输入的密码不一致！";
		isValidate = false;
	    }
	}

	String tel = msgm_telEditText.getText().toString().trim();
	if (!TextUtils.isEmpty(tel)) {
	    // The phone number is optional; it is checked with DataPreload.isMobileNO only when it is
	    // not empty.
	    boolean isTelephoneNumber = DataPreload.isMobileNO(tel);
	    if (!isTelephoneNumber) {
		msglogin = msglogin + "手机号码不合法！";
		isValidate = false;
	    }
	}
	
	String username = msgm_UserEditText.getText().toString().trim();
	if (TextUtils.isEmpty(username)) {
	    msglogin = msglogin + "昵称不能为空，请重新输入！";
	    isValidate = false;
	}

	// Messages are joined in check order, so a form with both an empty nickname and a bad phone
	// number shows both at once.
	if (!TextUtils.isEmpty(msglogin)) {
	    Toast.makeText(getBaseContext(), msglogin, Toast.LENGTH_LONG).show();
	}
	return isValidate;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	Dialog dialog = null;
	switch (id) {
	// Seeded with today's date, set in onCreate, or with the date picked last.
	case 0:
	    dialog = new DatePickerDialog(this, birthdayDateSetListener,
		    m_year, m_month, m_day);
	}
	return dialog;
    }

    private OnDateSetListener birthdayDateSetListener = new OnDateSetListener() {
	

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
		int dayOfMonth) {
	    
	    int m_year_t = year;
	    int m_month_t = monthOfYear;
	    int m_day_t = dayOfMonth;
	    
	    String month_str_t = "";
	    String day_str_t = "";
	    
	    // Pads month and day to two digits. For example, year 1990, monthOfYear 4 and day 7 give
	    // "1990-05-07", because monthOfYear is zero-based.
	    if ((m_month_t + 1) < 10) {
		month_str_t = "0" + (m_month_t + 1);
	    } else {
		month_str_t = "" + (m_month_t + 1);
	    }

	    if (m_day_t < 10) {
		day_str_t = "0" + m_day_t;
	    } else {
		day_str_t = "" + m_day_t;
	    }
	    
	    Date selectDate = DateUtil.toDate(m_year_t + "-" + month_str_t + "-"
		    + day_str_t);
	    Long selectDateLong = selectDate.getTime();
	    // If DateUtil.lessThanDateTime reports true for the picked time, an error toast is shown,
	    // and the stored date and the label stay as they were.
	    boolean isLessThanSysDate = DateUtil.lessThanDateTime(selectDateLong);
	    if(isLessThanSysDate){
		Toast.makeText(getBaseContext(),TouristModifyActivityNew_New.this.getText(R.string.tourist_birthday_modify_error), Toast.LENGTH_SHORT).show();
	    }else{
		// Saving the picked values means a newly built dialog starts from them.
		m_year = year;
		m_month = monthOfYear;
		m_day = dayOfMonth;

		birthday_my = "";
		String month_str = "";
		String day_str = "";
		if ((m_month + 1) < 10) {
		    month_str = "0" + (m_month + 1);
		} else {
		    month_str = "" + (m_month + 1);
		}

		if (m_day < 10) {
		    day_str = "0" + m_day;
		} else {
		    day_str = "" + m_day;
		}


		birthday_my = m_year + "-" + month_str + "-" + day_str;

		birthdayTV2.setText(birthday_my);

		// The label shows only the date, while birthday_my gets the time appended, matching the
		// format initDate loads.
		birthday_my = birthday_my + " 00:00:00";
	    }
	    
	}
    };

    /**
     * RESULT_OK carries a picked image, and result code 5 carries the city chooser's province,
     * city and hometown. Any other result only reaches the superclass.
     */
    protected void onActivityResult(int requestCode, int resultCode,
	    final Intent data) {

	if (resultCode == RESULT_OK) {
	    String uri = data.getDataString();

	    // With no data URI, the picker is assumed to have written to the /sdcard/a.jpg file named
	    // in its "output" extra.
	    if (uri == null) {
		uri = "/sdcard/a.jpg";
	    } else {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Turns a content URI into a file path by reading the MediaStore DATA column. If that
		// column or row is missing, the method returns early and no picture is processed.
		Cursor cursor = managedQuery(Uri.parse(uri), proj, null, null,
			null);
		if (cursor == null
			|| cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0
			|| !cursor.moveToFirst()) {
		    super.onActivityResult(requestCode, resultCode, data);
		    return;
		}
		int column_index = cursor
			.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		uri = cursor.getString(column_index);
	    }
	    final String furi = uri;
	    uri = "file://" + uri;
	    try {
		new AsyncTask<String, Integer, Bitmap>() {

		    String filename = "gongwan";
		    private ContentResolver cr;

		    @Override
		    protected void onPreExecute() {
			cr = TouristModifyActivityNew_New.this
				.getContentResolver();
		    }

		    protected Bitmap doInBackground(String... params) {
			// Writes the shared bitmap field from the background thread; onPostExecute gets the
			// same value as result.
			bitmap = null;
			if (params != null && params.length == 1
				&& !TextUtils.isEmpty(params[0])) {
			    try {

				ExifInterface exif = null;

				try {
				    // If EXIF cannot be read, sOri stays "" and no rotation is applied.
				    exif = new ExifInterface(furi);
				} catch (IOException ioEx) {
				    ioEx.printStackTrace();
				}
				String sOri = "";
				if (exif != null) {
				    sOri = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				}

				InputStream in = cr.openInputStream(Uri
					.parse(params[0]));

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only the width and height are read. The stream is
				// then used up, so it is closed and opened again for the real decode.
				BitmapFactory.decodeStream(in, null, options);

				try {
				    in.close();
				} catch (IOException e) {
				    e.printStackTrace();
				}

				int mWidth = options.outWidth;
				int mHeight = options.outHeight;

				// Doubles the sample size until both sides are at most 800. For example, 3000x2000
				// gives s=2 (1500x1000), then s=4 (750x500), so the loop stops at 4.
				int s = 1;
				while (true) {
				    if ((mWidth / s > 800 || mHeight / s > 800)) {
					s *= 2;
				    } else {
					break;
				    }
				}

				// A fresh Options object without inJustDecodeBounds, so this pass returns pixels
				// at about 1/s scale.
				BitmapFactory.Options options1 = new BitmapFactory.Options();
				options1.inSampleSize = s;

				in = cr.openInputStream(Uri.parse(params[0]));
				bitmap = BitmapFactory.decodeStream(in, null,
					options1);

				// Standard EXIF orientation codes: 6 needs a 90° rotation, 3 needs 180° and 8
				// needs -90° to show the picture upright.
				if (sOri != null && !sOri.equals("")) {
				    if (sOri.equals("6")) {
					Matrix matrix = new Matrix();
					matrix.setRotate(90);

					bitmap = Bitmap
						.createBitmap(
							bitmap,
							0,
							0,
							bitmap.getWidth(),
							bitmap.getHeight(),
							matrix,
							true);
				    } else if (sOri.equals("3")) {
					Matrix matrix = new Matrix();
					matrix.setRotate(180);

					bitmap = Bitmap
						.createBitmap(
							bitmap,
							0,
							0,
							bitmap.getWidth(),
							bitmap.getHeight(),
							matrix,
							true);
				    } else if (sOri.equals("8")) {
					Matrix matrix = new Matrix();
					matrix.setRotate(-90);

					bitmap = Bitmap
						.createBitmap(
							bitmap,
							0,
							0,
							bitmap.getWidth(),
							bitmap.getHeight(),
							matrix,
							true);
				    }
				}

				try {
				    in.close();
				} catch (IOException e) {
				    e.printStackTrace();
				}
				

				// createFile shrinks the picture to 128 pixels on its longer side and saves it.
				// path is set only when that returns a bitmap, so a failure leaves the earlier
				// path in place.
				if (bitmap != null) {
				    bitmap = createFile(bitmap, filename, 128);
				    if (bitmap != null)
					path = "/sdcard/" + filename + "_128" + ".jpg";				    
				}
			    } catch (FileNotFoundException e) {
				e.printStackTrace();
			    }
			}
			return bitmap;
		    }

		    protected void onPostExecute(Bitmap result) {
			// Runs on the main thread. It marks a new picture as selected only if path has an
			// accepted image extension.
			String fileName = path;
			boolean isValidateSucess = validate(fileName);
			if (isValidateSucess) {
			    isSelectHeadPic = true;
			}
			
			touristHeadPic.setImageBitmap(result);			

		    };
		}.execute(uri);

	    } catch (Exception ex) {
		ex.printStackTrace();
	    }

	} else if (resultCode == 5) {
	    proName = data.getStringExtra("proName");
	    cityname = data.getStringExtra("cityname");
	    homeTownName = data.getStringExtra("homeTownName");

	    if (city_TV != null && !TextUtils.isEmpty(cityname)) {
		city_TV.setText(cityname);
	    }
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the text after the first dot. "/sdcard/gongwan_128.jpg" gives "jpg" and passes; null
     * or "" fails.
     */
    private boolean validate(String fileName) {

	boolean isValid = false;
	if (fileName != null && !fileName.equals("")) {
	    int idx = fileName.indexOf(".");
	    String subfix = fileName.substring(idx + 1);

	    if (subfix.equals("jpg") || subfix.equals("png")
		    || subfix.equals("jpeg")) {
		isValid = true;
	    }
	}
	return isValid;
    }

    /**
     * Scales the bitmap so its longer side equals bitmapLimitSize, keeping the aspect ratio, and
     * saves it through PhotoUtil under filename plus "_" plus the limit. It returns the scaled
     * bitmap, or null if any step throws.
     */
    public Bitmap createFile(Bitmap bitmapOrg, String filename,
	    final int bitmapLimitSize) {
	Bitmap resizedBitmap = null;
	try {

	    int width = bitmapOrg.getWidth();
	    int height = bitmapOrg.getHeight();

	    double srcWidthHeight = 1.0 * height / width;
	    double deskWidthHeight = 1.0;

	    int deskWidth = 0;
	    int deskHeight = 0;

	    int newWidth = 0;
	    int newHeight = 0;

	    // A picture already within the limit on both sides keeps its size. For example, 100x100
	    // with limit 128 is not scaled.
	    if (height > bitmapLimitSize || width > bitmapLimitSize) {
		// A tall or square picture fixes the height. For example, 500x750 gives a height of 128
		// and a width of 128*500/750 = 85. A wide 750x500 picture instead gives a width of 128 and
		// a height of 85.
		if (srcWidthHeight >= deskWidthHeight
			|| (1.0 / srcWidthHeight) > deskWidthHeight) {
		    if (srcWidthHeight >= deskWidthHeight) {
			deskHeight = bitmapLimitSize;

			deskWidth = deskHeight * width / height;

		    } else {
			deskWidth = bitmapLimitSize;

			deskHeight = height * deskWidth / width;

		    }
		} else {

		    if (height > bitmapLimitSize) {
			deskHeight = bitmapLimitSize;

			deskWidth = deskHeight * width / height;

		    } else {
			deskWidth = bitmapLimitSize;

			deskHeight = height * deskWidth / width;
		    }
		}
	    } else {
		deskWidth = width;
		deskHeight = height;
	    }

	    newWidth = deskWidth;
	    newHeight = deskHeight;

	    // Per-axis factors from the integer target size; for 750x500 to 128x85 they are about
	    // 0.171 and 0.170.
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    // 取得想要缩放的matrix参数
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	    // 得到新的图片
	    Bitmap scaledBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
		    matrix, true);
	    // The saved name, here "gongwan_128", matches the path the AsyncTask records afterwards.
	    PhotoUtil.saveMyBitmap(filename + "_" + bitmapLimitSize, scaledBitmap);
	    resizedBitmap = scaledBitmap;
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} catch (Exception e1) {
	    e1.printStackTrace();
	}

	return resizedBitmap;
    }

    /**
     * Frees the shared bitmap's pixels once. It checks isRecycled first, because recycling twice
     * is not allowed.
     */
    public void distoryBitmap() {
	if (bitmap != null && !bitmap.isRecycled()) {
	    bitmap.recycle();
	}
    }

    protected void onDestroy() {

	super.onDestroy();
	// Runs after the activity is torn down, so the view no longer draws the recycled bitmap.
	distoryBitmap();

    }	
    
    /**
     * Shows the tourist's head picture from local storage if it is there. Otherwise it creates the
     * folder and starts DownloadTask, whose MSGGOOD message makes handler load the picture later.
     */
    private void initPhoto(Tourist curLookforTourist) {

	if (curLookforTourist != null) {
	   
           
            try {
        	// The URL is requested at size 64, while the local file is read at up to 175x175.
        	String curMem_Pic_url = DataPreload.getMem_Pic_url(curLookforTourist, 64);
        	
		if (!TextUtils.isEmpty(curMem_Pic_url)) {
		    sdPath = DataPreload.convertRemoteUrlToSdPath(picpath,curMem_Pic_url, 1);
		    if(!TextUtils.isEmpty(sdPath)){
			    bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath,175, 175,true);
		    }
		    // A null bitmap means the local file is missing or unreadable, so it is fetched again
		    // from the remote URL.
		    if (bitmap == null) {
			if(!TextUtils.isEmpty(curMem_Pic_url)){
			    // Keeps everything up to and including the last slash, so
			    // "/sdcard/gongwan/picture/headpic/x.jpg" gives
			    // "/sdcard/gongwan/picture/headpic/".
			    String filepath= sdPath.substring(0,sdPath.lastIndexOf("/")+1);		    
			    File file = new File(filepath);
			    if (!file.exists()) {
				file.mkdirs();
			    }

			    String attPic = curMem_Pic_url;
			    new DownloadTask(attPic, 5, sdPath, handler,MSGGOOD, 0).start();
			    
			    MyLog.i("vtour_CommentDetailActivity:local_remote:"+sdPath);
			    // Marks the download as still running until handler clears this value.
			    fileNameSdcard = sdPath;
			}
		    } else {
			touristHeadPic.setImageBitmap(bitmap);
			MyLog.i("vtour_CommentDetailActivity:local:sdPath:"+sdPath);
		    }
		}

            } catch (Exception e) {
        	e.printStackTrace();
            }

	}
    }
    
    protected void onPause() {

	MyLog.i("vtour_CommentDetailActivity:onPause:start");
	
	// A non-empty value means a download started in initPhoto has not reported back, so that path
	// goes to FileUtil.deleteFile when the screen pauses.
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
