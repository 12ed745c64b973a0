package com.dalnovio.virtualtour.sns.follow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.virtualtour.MyApp;

/**
 * 关注/粉丝: type 0 opens AdmireListActivity (the members uid follows), type 1
 * AdmiredByOthersListActivity (uid's fans). Without uid, the lists are the logged-in member's.
 */
public class AdmireActivity extends Activity {

	public static final String TAG = AdmireActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this,
				getIntent().getIntExtra("type", 0) == 1 ? AdmiredByOthersListActivity.class
						: AdmireListActivity.class);
		Tourist me = MyApp.getTourist();
		long uid = getIntent().getLongExtra("uid", me != null ? me.getId() : 0);
		// 他人的列表: 两个列表只读 MyApp.getLookforHomeOthers() 的会员id，即 uid
		if (me == null || uid != me.getId()) {
			Tourist looked = new Tourist();
			looked.setId(uid);
			MyApp.setLookforHomeOthers(looked);
			intent.putExtra("TAG", TAG);
		}
		startActivity(intent);
		finish();
	}
}
