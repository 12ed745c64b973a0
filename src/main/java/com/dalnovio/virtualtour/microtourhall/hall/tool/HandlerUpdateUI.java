/*
 * Lets any thread request a refresh of one shared list adapter. UpdateGUI posts a runnable to a
 * static Handler, and that runnable calls notifyDataSetChanged on the adapter setAdapter last
 * stored, or does nothing while none is set.
 */
package com.dalnovio.virtualtour.microtourhall.hall.tool;

import android.os.Handler;
import android.widget.BaseAdapter;

public class HandlerUpdateUI {
	public static Handler handlerUI = new Handler();
	public static BaseAdapter adapter=null;

	public static void setAdapter(BaseAdapter adapters) {
		adapter = adapters;
	}

	public static void UpdateGUI() {
		// 将更新GUI操作，放在显示线程Handler中
		handlerUI.post(RefreshLable);
	}

	private static Runnable RefreshLable = new Runnable() {
		public void run() {
			// 更新GUI的方法
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	    
}
