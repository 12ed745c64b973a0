/*
 * Works through the queued micro-tour upload pool in the order the database returns it, one
 * request at a time on the IntentService worker thread. Each entry's picture is uploaded first,
 * and its URL and size go into the post. The row is removed, the local picture deleted and a
 * broadcast sent only after the server accepts the post. The first failure ends the run, so that
 * entry and all later ones stay queued for the next start.
 */
package com.dalnovio.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.dalnovio.database.MicroTourDBManager;
import com.dalnovio.datastruct.remote.PhotoEntity;
import com.dalnovio.datastruct.result.Result;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MyLog;
import com.dalnovio.virtualtour.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发送上传池（MicroTourDBManager）中排队的微游：先上传图片，再发微游，发送成功的从上传池中删除并广播 com.dalnovio.action.upload。
 */
public class UploadService extends IntentService {

	private static final String ACTION_UPLOAD = "com.dalnovio.action.upload";

	public UploadService() {
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ArrayList<HashMap<String, Object>> uploadList = MicroTourDBManager.getMicroTourParamInToUploadPool(getApplication());
		if (uploadList == null) {
			return;
		}
		for (HashMap<String, Object> temp : uploadList) {
			if (!uploadMicroTour(temp)) {
				// 发送失败（多为网络问题），其余的留在上传池中下次再发
				break;
			}
			// The row is removed first; the local picture is deleted only once nothing in the pool
			// refers to it.
			MicroTourDBManager.deleteMicroTourParamInToUploadPoolById(getApplication(), (Long) temp.get("_ID"));
			String picPath = (String) temp.get("pic");
			if (!TextUtils.isEmpty(picPath)) {
				File file = new File(picPath);
				if (file.exists())
					file.delete();
			}
			// One broadcast goes out per entry sent, so a receiver may get several in one run.
			sendBroadcast(new Intent(ACTION_UPLOAD));
		}
	}

	/**
	 * 发送一条微游，成功返回 true
	 */
	private boolean uploadMicroTour(HashMap<String, Object> temp) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", temp.get("uid"));
		map.put("attrId", temp.get("attrId"));
		map.put("title", temp.get("title"));
		map.put("Content", temp.get("Content"));
		map.put("latitude", temp.get("latitude"));
		map.put("longitude", temp.get("longitude"));
		map.put("addressLines", temp.get("addressLines"));
		map.put("thirdbind", temp.get("thirdbind"));
		Long tId = (Long) temp.get("tId");
		// tId is sent only when it is positive; a missing value or 0 leaves the key out of the
		// request.
		if (tId != null && tId > 0) {
			map.put("tId", tId);
		}

		String picPath = (String) temp.get("pic");
		if (!TextUtils.isEmpty(picPath)) {
			PhotoEntity photoEntity = DataPreload.uploadFile(picPath, MyApp.getDns_photo_URI_PREFIX_POBING() + "/upload_pic.htm");
			// A failed picture upload returns before the post, so no entry is published without
			// its image.
			if (photoEntity == null) {
				MyLog.d("KOP", "UploadService==uploadFile failed=>" + picPath);
				return false;
			}
			map.put("pic", photoEntity.getPhotoBig());
			map.put("bigWidth", photoEntity.getBigWidth());
			map.put("bigHeight", photoEntity.getBigHeight());
		} else {
			map.put("pic", "");
			map.put("bigWidth", 0);
			map.put("bigHeight", 0);
		}

		Result result = DataPreload.addMicroTour(map);
		MyLog.d("KOP", "UploadService==addMicroTour=>" + result.getCode());
		// Only result code "1" counts as success; after a network failure the result has no code,
		// which does not equal "1".
		return "1".equals(result.getCode());
	}
}
