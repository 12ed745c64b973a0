/*
 * Shows a facility's photo gallery and comment list, and lets a logged-in user upload a photo or
 * open the comment editor. onCreate fetches photo URLs on a background thread, and onResume
 * fetches comments the same way; each thread hands its result to mHandler, which swaps the data in
 * on the UI thread and refreshes the matching adapter. Both adapters show a cached bitmap or a
 * default drawable, and start a new download only while the shared candownload flag is set;
 * starting one clears the flag, and the handler sets it again when a download reports back. A
 * chosen or captured photo is scaled, rotated by its EXIF orientation, saved, uploaded and
 * registered in an AsyncTask, after which the photo list is fetched again.
 */
package com.dalnovio.virtualtour.scenic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Relation;
import com.dalnovio.datastruct.remote.CommentRemote;
import com.dalnovio.datastruct.remote.PhotoEntity;
import com.dalnovio.datastruct.result.RelationListResult;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.sns.comment.EditActivity_Comment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 设施评论界面：显示设施图片和评论列表，支持上传图片和发表评论.
 */
public class FacilitiescommentActivity extends ListActivity {
	/**
	 * Values 0 to 5 split into message codes checked in mHandler (CLISTFINISH, CPICLISTFINISH,
	 * MSG_DOWNLOAD_FINISH, HEAD_DOWNLOAD_FINISH) and dialog ids checked in onCreateDialog (DIALOG,
	 * PROGRESSDIALOG).
	 */
	private static final int CLISTFINISH = 0;// 评论列表加到数据源完成
	private static final int CPICLISTFINISH = 1;// 图片列表完成
	private static final int MSG_DOWNLOAD_FINISH = 2;// 图片下载完成
	private static final int DIALOG = 3;// 对话框

	private static final int PROGRESSDIALOG = 4;// 进度对话框
	private static final int HEAD_DOWNLOAD_FINISH = 5;// 头图下载完成
	/**
	 * Facility id read from the launching intent; it keys the photo list, the comment list and the
	 * upload registration, and is the relid passed toward the comment editor.
	 */
	private int facid;

	private ImageButton microtour_comment_write;

	/**
	 * One map per comment with keys memName, info, time, comMemId, memPic and id. MyAdapter reads
	 * this field on every call, and CLISTFINISH replaces the whole list rather than editing it.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private TextView tvupload;
	private MyAdapter adapter;
	private Gallery gallery;
	private ImageAdapter imgadapter;
	/**
	 * Longest edge in pixels for uploaded photos, set to the display height; it also forms part of
	 * the saved file name.
	 */
	private int photoSize;
	/**
	 * Big photo URLs for the gallery; each fetch thread assigns a whole new list and then posts
	 * CPICLISTFINISH.
	 */
	private List<String> imageList;

	Drawable mPhotoDefault = null;
	Drawable mHeadDefault = null;

	/**
	 * Avatar URLs whose download reported back with an object; MyAdapter does not start a download
	 * for these again.
	 */
	Set<String> errorUrlSet;
	/**
	 * Download gate: a getView clears it when it starts a DownloadTask, the two finish messages
	 * and onResume set it, and onPause clears it so nothing new starts while paused.
	 */
	private boolean candownload;
	/**
	 * URLs reported back by photo downloads with an object; ImageAdapter skips downloading these.
	 */
	private Set<String> sdpathofimagetodelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The display height becomes the upload edge limit, e.g. 800 on a screen 800 pixels tall.
		WindowManager wm = this.getWindow().getWindowManager();
		int windowHeight = wm.getDefaultDisplay().getHeight();
		// 上传图片的最大边长
		photoSize = windowHeight;
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, or the platform throws.
		setContentView(R.layout.facilitiescomment);
		errorUrlSet = new HashSet<String>();
		mHeadDefault = getResources().getDrawable(R.drawable.attrcomment_girl);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Extras are read without a null check, so the activity must be started with facid and
		// facname extras.
		facid = bundle.getInt("facid");

		TextView tv = (TextView) findViewById(R.id.titleTextView);
		tv.setText(bundle.getString("facname"));
		getListView();

		candownload = true;
		imageList = new ArrayList<String>();
		sdpathofimagetodelete = new HashSet<String>();

		adapter = new MyAdapter(FacilitiescommentActivity.this);
		this.setListAdapter(adapter);
		// 图片画廊
		imgadapter = new ImageAdapter(FacilitiescommentActivity.this);

		// 上传图片按钮
		tvupload = (TextView) findViewById(R.id.tvupload);
		tvupload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uploading needs a logged-in tourist; otherwise the login screen opens with
				// toPage naming this activity, and the upload choice is not shown.
				if (MyApp.getTourist() != null) {
					showDialog(DIALOG);
				} else {
					Intent intent = new Intent(
							FacilitiescommentActivity.this,
							LoginActivity_Two.class);
					intent.putExtra("toPage", "FacilitiescommentActivity");
					FacilitiescommentActivity.this.startActivity(intent);
				}
			}
		});

		gallery = (Gallery) findViewById(R.id.myGallery01);
		gallery.setAdapter(imgadapter);
		// 设置图像默认显示图片
		mPhotoDefault = getResources().getDrawable(R.drawable.map_default);
		
		// 写评论按钮
		microtour_comment_write = (ImageButton) findViewById(R.id.microtour_comment_write);
		microtour_comment_write.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent_writeComment;
				Bundle mbundle = new Bundle();
				
				if(MyApp.getTourist() != null) {
					try {
						intent_writeComment = new Intent(
								FacilitiescommentActivity.this,
								EditActivity_Comment.class);
						
						// facid is widened to long for relid, and TAG names this activity for the
						// editor.
						mbundle.putLong("relid", facid);
						mbundle.putString("TAG", "FacilitiescommentActivity");
						intent_writeComment.putExtras(mbundle);
						FacilitiescommentActivity.this.startActivity(intent_writeComment);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// When not logged in, login opens with toPage naming the editor and carries
					// the same relid and TAG extras.
					Intent intent = new Intent(FacilitiescommentActivity.this,
					LoginActivity_Two.class);
					intent.putExtra("toPage", "EditActivity_Comment");
					mbundle.putLong("relid", facid);
					intent.putExtra("TAG", "FacilitiescommentActivity");
					intent.putExtras(mbundle);
					FacilitiescommentActivity.this.startActivity(intent);
				}

			}
		});
		
		// Keeps each non-null big picture URL in relation order, skipping null relations and null
		// URLs. A null result or an empty list returns without posting, so the gallery keeps what
		// it had. imageList is assigned before CPICLISTFINISH is sent, so the handler's refresh
		// sees the new list.
		Thread getPiclist = new Thread(new Runnable() {
			public void run() {
				RelationListResult relationListResult = DataPreload.getRelationListResult(facid,1);
				if (null == relationListResult) {
					return;
				}
				List<Relation> relationAL = relationListResult.getRelationAL();
				if (null == relationAL || relationAL.size() <= 0) {
					return;
				}
				
				List<String> tmpimageList = new ArrayList<String>();
				for (int i=0; i<relationAL.size(); ++i) {
					Relation relation = relationAL.get(i);
					if (null == relation) {
						continue;
					}
					String picUrl = relation.getBigPicUrl();
					if (null != picUrl) {
						tmpimageList.add(picUrl);
					}
				}
				
				imageList = tmpimageList;
				mHandler.sendEmptyMessage(CPICLISTFINISH);
			}
		});
		getPiclist.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id once and caches it; PROGRESSDIALOG is removed after every
		// upload and rebuilt next time, while the upload choice dialog is reused.
		Dialog dialog = null;
		switch (id) {
		case PROGRESSDIALOG:
			ProgressDialog pdialog = new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage("图片上传中...");
			pdialog.setIndeterminate(false);
			// Back can dismiss the spinner, but the upload task keeps running and onPostExecute
			// still removes the dialog.
			pdialog.setCancelable(true);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			break;
		case DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("上传图片");
			// Item 0 takes a photo with the camera and item 1 picks one from the gallery, as
			// handled below.
			builder.setItems(R.array.uploadpic,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// confirmSpace result 0 launches the camera, 1 and 2 show their
								// error toasts, and any other value does nothing.
								int n = PhotoUtil.confirmSpace();
								if (n == 1) {
									Toast.makeText(
											getApplicationContext(),
											R.string.str_err_nospase,
											Toast.LENGTH_SHORT).show();
								} else if (n == 2) {
									Toast.makeText(getApplicationContext(),
											R.string.str_err_nosd,
											Toast.LENGTH_SHORT).show();
								} else if (n == 0) {
									Intent it = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									// The camera writes its full image to /sdcard/a.jpg, and
									// request code 3 in onActivityResult reads that same path.
									it.putExtra(MediaStore.EXTRA_OUTPUT, Uri
											.fromFile(new File("/sdcard/a.jpg")));
									startActivityForResult(it, 3);
								}
							} else if (which == 1) {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								// Request code 1 marks a gallery pick in onActivityResult.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File("/sdcard/a.jpg")));
								startActivityForResult(intent, 1);
							}
						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	public void onPause() {
		candownload = false;
		super.onPause();
	}

	/**
	 * 处理拍照或相册的Intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled or failed result does nothing except the super call.
		if (resultCode == Activity.RESULT_OK) {
			// URI
			String uri = null;
			if (requestCode == 1) {
				// 相册照片
				uri = data.getDataString();
				// A pick that returns no data string falls back to the camera's fixed file path.
				if (uri == null) {
					uri = "/sdcard/a.jpg";
				} else {
					// The returned URI is queried for the DATA column to get a file path. With no
					// cursor, no such column or no row, uri keeps the raw URI string.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(Uri.parse(uri), proj, null,
							null, null);
					if (cursor != null) {
						// 获得用户选择的图片路径所在列的索引值
						int column_index = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						// 将光标移至开头 ，这个很重要，不小心很容易引起越界
						if (column_index >= 0 && cursor.moveToFirst()) {
							// 最后根据索引值获取图片路径
							uri = cursor.getString(column_index);
						}
					}
				}
			} else if (requestCode == 3) {
				// 拍照
				uri = "/sdcard/a.jpg";
			}

			// Any other request code leaves uri null; the task then sees an empty path and returns
			// 0, the unknown error toast.
			final String furi = uri;
			// Without a network nothing happens and no message is shown.
			if (DataPreload.NetWorkStatus(FacilitiescommentActivity.this)) {
				// 显示进程
				showDialog(PROGRESSDIALOG);
				// onPostExecute removes it rather than dismissing it, so it
				// is created fresh on each upload.
				try {
					// 在另外一个线程处理图片
					new AsyncTask<String, Integer, Integer>() {
						// Base name of the scaled copy; /sdcard/filename_photoSize.jpg is deleted
						// before writing, and that path is then uploaded.
						String filename = "gongwan";

						private ContentResolver cr;

						@Override
						protected void onPreExecute() {
							// The content resolver is fetched on the UI thread before the
							// background work begins.
							cr = FacilitiescommentActivity.this
									.getContentResolver();
						}

						@Override
						protected Integer doInBackground(
								String... params) {
							// Result codes: 0 is an unknown failure (empty path, missing file or
							// null bitmap), 1 success, 2 the scaled copy could not be saved, 3 the
							// upload failed or the server did not answer ok, 4 no logged-in
							// tourist.
							if (params != null) {
								if (params.length == 1
										&& !TextUtils.isEmpty(params[0])) {
									try {
										// 获取原始图片角度信息
										ExifInterface exif = null;
										// EXIF is read from the raw path; if that fails, sOri
										// stays empty and no rotation is applied.
										try {
											exif = new ExifInterface(furi);
										} catch (IOException e1) {
											e1.printStackTrace();
										}
										String sOri = "";
										if (exif != null) {
											sOri = exif
													.getAttribute(ExifInterface.TAG_ORIENTATION);
										}

										int be = 1;
										// 获得原始图像大小
										InputStream in = cr
												.openInputStream(Uri
														.parse("file://"
																+ params[0]));
										BitmapFactory.Options options = new BitmapFactory.Options();
										// The first pass decodes bounds only, filling outWidth and
										// outHeight without allocating pixels; the bitmap it
										// returns is null and is overwritten below.
										options.inJustDecodeBounds = true;
										Bitmap bitmap = BitmapFactory
												.decodeStream(in, null, options);
										try {
											in.close();
										} catch (IOException e1) {
											e1.printStackTrace();
										}

										int mWidth = options.outWidth;
										int mHeight = options.outHeight;

										int sWidth = photoSize;
										int sHeight = photoSize;

										// 计算缩放比例
										while (!(mWidth / be <= sWidth * 2 && mHeight
												/ be <= sHeight * 2)) {
											be *= 2;
										}

										// 获取图片
										BitmapFactory.Options option = new BitmapFactory.Options();
										// The stream from the bounds pass is used up, so the file
										// is opened again for the real subsampled decode.
										option.inSampleSize = be;
										in = cr
												.openInputStream(Uri
														.parse("file://"
																+ params[0]));
										try {
											bitmap = BitmapFactory.decodeStream(
													in, null, option);
											// 根据原始图片 处理角度旋转
											if (sOri != null && !sOri.equals("")) {
												if (bitmap != null) {
													// Following the standard EXIF orientation tag, 6
													// rotates 90 degrees, 3 rotates 180 and 8 rotates
													// -90. Any other value keeps the bitmap as decoded.
													// The 90-degree cases produce a bitmap with width
													// and height swapped.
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
											}
										} catch (OutOfMemoryError e) {
											// Running out of memory during decode or rotation is
											// treated as a null bitmap, which ends in code 0.
											bitmap = null;
										}
										try {
											in.close();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
										if (bitmap != null) {
											try {
												// Any older copy at the same path is removed first.
												FileUtil.deleteFile("/sdcard/"
														+ filename + "_"
														+ photoSize + ".jpg");
											} catch (Exception e) {
												e.printStackTrace();
											}
											int createBitmapFileResult = createFile(
													bitmap, filename, photoSize);
											// createFile returns 0 on any exception or error while
											// scaling or saving.
											if (createBitmapFileResult == 0) {
												return 2;
											}
											String urlStr = "http://img.upload.example/upload_pic.htm";
											PhotoEntity photoEntity = DataPreload
													.uploadFile(
															"/sdcard/" + filename
																	+ "_"
																	+ photoSize
																	+ ".jpg",
															urlStr);

											// A null PhotoEntity counts as a failed upload.
											// Otherwise its URLs and big size are registered
											// against facid with the current tourist's id and
											// name, and only a codeMsg of ok counts as success.
											if (photoEntity != null) {
												if (MyApp.getTourist() != null) {
													long createId = MyApp.getTourist().getId();
													String createNick = MyApp.getTourist().getName();
													
													return DataPreload.getFacilitieResult(facid,
															createId,
															createNick,
															photoEntity.getPhotoBig(),
															photoEntity.getThumbnail(),
															photoEntity.getPhoto(),
															photoEntity.getBigWidth(),
															photoEntity.getBigHeight()).getCodeMsg().equals("ok")?1:3;
												} else {
													return 4;
												}
											} else {
												return 3;
											}
										}
									} catch (FileNotFoundException e1) {
										e1.printStackTrace();
									}
								}
							}
							return 0;
						}

						@Override
						protected void onPostExecute(Integer result) {
							// Runs on the UI thread, so the dialog and toast calls here are
							// allowed.
							removeDialog(PROGRESSDIALOG);
							if (result == 0) {
								Toast.makeText(FacilitiescommentActivity.this,
										"未知错误", Toast.LENGTH_SHORT).show();
							} else if (result == 1) {
								Toast.makeText(FacilitiescommentActivity.this,
										"上传成功", Toast.LENGTH_SHORT).show();

								// After a successful upload the photo list is fetched again in the
								// same way as in onCreate, so the new photo can appear in the
								// gallery.
								Thread getPiclist = new Thread(new Runnable() {
									public void run() {
										RelationListResult relationListResult = DataPreload.getRelationListResult(facid,1);
										if (null == relationListResult) {
											return;
										}
										List<Relation> relationAL = relationListResult.getRelationAL();
										if (null == relationAL || relationAL.size() <= 0) {
											return;
										}
										
										List<String> tmpimageList = new ArrayList<String>();
										for (int i=0; i<relationAL.size(); ++i) {
											Relation relation = relationAL.get(i);
											if (null == relation) {
												continue;
											}
											String picUrl = relation.getBigPicUrl();
											if (null != picUrl) {
												tmpimageList.add(picUrl);
											}
										}
										
										imageList = tmpimageList;
										mHandler.sendEmptyMessage(CPICLISTFINISH);
									}
								});
								getPiclist.start();
							} else if (result == 2) {
								Toast.makeText(FacilitiescommentActivity.this,
										"处理图片异常", Toast.LENGTH_SHORT).show();
							} else if (result == 3) {
								Toast.makeText(FacilitiescommentActivity.this,
										"图片上传异常", Toast.LENGTH_SHORT).show();
							}else if (result == 4) {
								Toast.makeText(FacilitiescommentActivity.this,
										"用户登录异常", Toast.LENGTH_SHORT).show();
							}
						}
					}.execute(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		// super is called for every result, after any upload task has been started.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * bitmap按最大边长缩放后转jpg保存至sdcard
	 * 
	 * @param bitmapOrg
	 *            图片
	 * @param filename
	 *            文件名
	 * @param n
	 *            最大边长
	 * @return 成功返回1，失败返回0
	 */
	public int createFile(Bitmap bitmapOrg, String filename, int n) {
		try {
			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			// srcScale is height over width. At 1 or more (portrait or square) the height is
			// pinned to n; below 1 the width is.
			double srcScale = (double) height / width;
			double deskScale = 1.0;

			int deskWidth;
			int deskHeight;
			// 如果源长度或宽度有大于n的地方，需要进行缩放处理
			if (height > n || width > n) {
				if (srcScale >= deskScale) {
					// 原尺寸按照高度进行缩放
					deskHeight = n;
					// Integer arithmetic rounds the derived side down, e.g. 800*333/1000 gives
					// 266.
					deskWidth = deskHeight * width / height;
				} else {
					// 如果原尺寸按照宽度缩放，设置最大宽度为n
					deskWidth = n;
					deskHeight = deskWidth * height / width;
				}

			} else {
				deskHeight = height;
				deskWidth = width;
			}

			// 计算缩放比例
			float scaleWidth = ((float) deskWidth) / width;
			float scaleHeight = ((float) deskHeight) / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// createBitmap with the scale matrix returns the resized copy, with filtering on for
			// smoother scaling.
			Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
					matrix, true);

			// Saved under filename_n, the same name and size the upload path is built from.
			PhotoUtil.saveMyBitmap(
					filename + "_" + n, bitmap);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			// Catching Error as well makes an out-of-memory during scaling return 0 instead of
			// crashing.
			e.printStackTrace();
		}
		return 0;
	}

	// 此处是onResume(),显示消息内容
	@Override
	public void onResume() {
		// The network check runs on every resume. Offline, the toast shows and the current
		// comments stay. Online, downloads are allowed again after onPause cleared the flag.
		if (DataPreload.NetWorkStatusSimple(FacilitiescommentActivity.this)) {
			// mData is rebuilt on every resume, so coming back from the comment editor reloads the
			// comments. The background thread fills this new list, and CLISTFINISH then swaps it
			// in and redraws it.
			final List<Map<String, Object>> newData = new ArrayList<Map<String, Object>>();
			// 初始化界面
			candownload = true;

			// 获取评论列表
			Thread getComment = new Thread(new Runnable() {
				public void run() {
					// Fetches comments for facid with the fixed arguments shown; a null result is
					// treated as zero comments.
					List<CommentRemote> mtList = DataPreload
							.getCommentRemoteALById(new Long(facid),
									4,50);// 加入默认第一页
					int firstpagenumber=0;
					if(mtList!=null){firstpagenumber=mtList.size();}
					// Rows are added only for a non-empty fetch, but CLISTFINISH is sent in every
					// case, so an empty fetch replaces the shown list with an empty one.
					if (firstpagenumber > 0 && newData != null) {
						for (int i = 0; i < firstpagenumber; i++) {
							CommentRemote mt = mtList.get(i);

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("memName", mt.getComMemName());
							map.put("info", mt.getComContent());
							map.put("time", mt.getCreateTime());
							// 用于跳转
							map.put("comMemId", mt.getComMemId());
							map.put("memPic", mt.getMemPic());
							map.put("id", mt.getId());
							newData.add(map);
						}
					}
					// 准备数据完毕
					mHandler.obtainMessage(CLISTFINISH, newData).sendToTarget();
				}
			});
			getComment.start();
		} else// 如果网络没连上
		{
			Toast.makeText(this, "无网络连接，请检查网络状态", Toast.LENGTH_SHORT).show();
		}
		super.onResume();
	}

	/**
	 * 异步更新界面
	 */
	private Handler mHandler = new Handler() {
		// The Handler is created during field initialisation on the main thread, so these cases
		// run on the UI thread and may touch adapters and views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLISTFINISH:// 评论
				// A null obj keeps the current list and only redraws.
				if (msg.obj != null) {
					mData = (List<Map<String, Object>>) msg.obj;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case CPICLISTFINISH:// 照片
				if (imgadapter != null) {
					imgadapter.notifyDataSetChanged();
				}
				break;
			case HEAD_DOWNLOAD_FINISH:// 评论头像下载完成
				// An object in the message records that URL so it is not downloaded again. With no
				// object the list redraws, and the newly cached avatar can be found in
				// BitmapManager. In both cases the next download may start.
				candownload = true;
				if (msg!=null&&msg.obj!=null) {
					errorUrlSet.add((String)msg.obj);
				} else {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_DOWNLOAD_FINISH:// 照片下载完成
				// Same handling as for avatars, but the gallery redraws and the set checked by
				// ImageAdapter is updated.
				candownload = true;
				if (msg!=null&&msg.obj!=null) {
					sdpathofimagetodelete.add((String)msg.obj);
				} else {
					imgadapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Comment list adapter that reads mData at call time, so a list swapped in by the handler
	 * shows after notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * getItem returns null and getItemId returns 0 for every row; rows are drawn from mData by
		 * position alone.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// Each row is inflated once and its views are cached in a ViewHolder tag; recycled
			// rows reuse them.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_template_3,
						null);
				holder.memName = (TextView) convertView.findViewById(R.id.text);
				holder.info = (TextView) convertView
						.findViewById(R.id.text1);
				holder.time = (TextView) convertView.findViewById(R.id.text2);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// 昵称最多显示8个字符
			String memName = (String) mData.get(position).get("memName");
			// Example: a 10-character name shows its first 8 characters plus ..., while an
			// 8-character name stays whole.
			if (!TextUtils.isEmpty(memName) && (memName.length() > 8)) {
				memName = memName.substring(0, 8) + "...";
			}
			holder.memName.setText(memName);
			holder.memName.setText(memName);
			holder.info.setText((String) mData.get(position).get(
					"info"));
			holder.time
					.setText((String) mData.get(position).get("time"));

			String url = (String) mData.get(position).get("memPic");
			if (!TextUtils.isEmpty(url)) {
				// The stored picture path is turned into a sized remote URL using the head width,
				// height and quality constants; an empty result shows the default avatar.
				url = DataPreload.getRemoteUrl(url, ConstantUtil.HEAD_WIDTH_REMOTE, ConstantUtil.HEAD_HEIGHT_REMOTE, ConstantUtil.HEAD_QUATITY_REMOTE);
				if (TextUtils.isEmpty(url)) {
					holder.avatar.setImageDrawable(mHeadDefault);
				} else {
					Drawable d = null;
					// 从cache文件夹里面拿
					Bitmap bitmap = BitmapManager.getBitmap(url);
					// 如果cache文件夹里面没有，设定图片为default
					if (bitmap == null) {
						// The default is shown at once. A download starts only if the URL is not
						// in errorUrlSet and no other download holds candownload; otherwise the
						// row waits for a later redraw to find the bitmap cached.
						d = mHeadDefault;
						holder.avatar.setImageDrawable(d);
						// 从网络上下载
						if (!errorUrlSet.contains(url)) {
							if (candownload) {
								// The target path under the headpic folder is derived from the
								// URL.
								String path = DataPreload
										.convertRemoteUrlToSdPath(
												"/sdcard/gongwan/picture/headpic/",
												url, 1);
								// 线程下载图片至sdcard，并加入cache中，下载完毕后通知主线程
								new DownloadTask(url, 5,
										path, mHandler, HEAD_DOWNLOAD_FINISH, 2,
										175,
										175).start();
								// Cleared right after starting, so other rows drawn in the same
								// pass wait for this download.
								candownload = false;
							}
						}
					} else {
						// 如果cache中有，显示图片
						holder.avatar.setImageBitmap(bitmap);
					}
				}
			}
			return convertView;
		}

	}

	/**
	 * Gallery adapter over imageList; each position shows its cached photo or the default
	 * drawable.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return (imageList != null) ? imageList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the URL, or the position itself when there is no list.
			return (imageList != null) ? imageList.get(position) : position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Recycled views are the ImageViews created below, so the cast holds. New ones wrap
			// their width and fill the height, and adjustViewBounds keeps the aspect ratio.
			if (convertView != null) {
				imageView = (ImageView) convertView;
			} else {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setAdjustViewBounds(true);
			}
			if (imageList != null) {
				String url = imageList.get(position);
				if (TextUtils.isEmpty(url)) {
					imageView.setImageDrawable(mPhotoDefault);
				} else {
					Drawable d = null;
					// 从cache文件夹里面拿
					Bitmap bitmap = BitmapManager.getBitmap(url);
					// 如果cache文件夹里面没有，设定图片为default
					if (bitmap == null) {
						d = mPhotoDefault;
						imageView.setImageDrawable(d);
						// 下载失败过的图片不再下载，防止反复下载
						if (!sdpathofimagetodelete.contains(url)) {
							// 从网络上下载
							if (candownload) {
								// 获得sdcard上面名称
								String path = DataPreload
										.convertRemoteUrlToSdPath(
												"/sdcard/gongwan/picture/facility/",
												url, 1);
								// 线程下载图片至sdcard，并加入cache中，下载完毕后通知主线程
								new DownloadTask(url, 5, path,
										mHandler, MSG_DOWNLOAD_FINISH, 3)
										.start();
								// Cleared so the next gallery item waits until MSG_DOWNLOAD_FINISH
								// sets the flag again.
								candownload = false;
							}
						}
					} else {
						// 如果cache中有，显示图片
						imageView.setImageBitmap(bitmap);
					}
				}
			}
			return imageView;
		}

	}

	/**
	 * Holds the four row views found once per inflated row and stored as that row's tag.
	 */
	public final class ViewHolder {

		public TextView memName;
		public TextView info;
		public TextView time;
		public ImageView avatar;
	}

}
