/*
 * Builds shared views in code; here, a centered loading row used as a list footer.
 */
package com.dalnovio.virtualtour.microtourhall.hall.factory;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 代码里构建的公用界面部件。
 */
public class UIFactory {

	/**
	 * 列表底部的“加载中...”一行（转圈 + 文字），加为 footer，显示出来时调用者去取下一页。
	 */
	public static LinearLayout createFootView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		// The minimum height is in raw pixels, not density-scaled units.
		layout.setMinimumHeight(50);
		LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The small spinner and the gray text share the same wrap-content params and sit side by
		// side, since LinearLayout is horizontal by default.
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		layout.addView(progressBar, wrap);
		TextView textView = new TextView(context);
		textView.setText("加载中...");
		textView.setTextColor(Color.GRAY);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, wrap);
		return layout;
	}
}
