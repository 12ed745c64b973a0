/*
 * Lists image files under /sdcard in a grid so one can be picked. onCreate shows a progress dialog
 * and starts a background thread. That thread walks the directory tree recursively and collects
 * absolute paths into pathList. It then posts a message, and the handler closes the dialog and
 * binds an adapter over pathList. The same adapter is set as the item click and selection
 * listener, and it returns the chosen file.
 */
package com.dalnovio.virtualtour.sns.microtour;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import com.dalnovio.virtualtour.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class MicroTourChoosePicActivity extends Activity {
	private GridView gv;
	private ProgressDialog dialog;
	private MTChoosePicAdapter adapter;
	private ArrayList<String> pathList;

	/**
	 * Created during activity construction on the main thread, so the adapter is bound on the UI
	 * thread. Any message triggers it, whatever its what value.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.cancel();
			adapter = new MTChoosePicAdapter(MicroTourChoosePicActivity.this, pathList);
			gv.setAdapter(adapter);
			gv.setOnItemSelectedListener(adapter);
			gv.setOnItemClickListener(adapter);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microtourchoosepic);
		gv = (GridView) findViewById(R.id.gv);
		gv.setFastScrollEnabled(true);
		dialog = new ProgressDialog(this);
		dialog.show();
		// The constructor starts the thread itself, so creating the object is enough.
		new SearchImage();
	}

	/**
	 * Recurses through directories, appending to the shared pathList rather than a local list. If
	 * listFiles returns null for the root, pathList stays null and the grid shows no cells.
	 */
	public ArrayList<String> getAllFiles(File root) {
		File files[] = root.listFiles(new Filter());
		if (files != null) {
			if (pathList == null)
				pathList = new ArrayList<String>();
			for (File f : files) {
				if (f.isDirectory()) {
					// skip hidden directories
					if (!f.getName().toString().matches("^\\..*")) {
						getAllFiles(f);
					}
				} else {
					pathList.add(f.getAbsolutePath());
				}
			}
			return pathList;
		}
		return null;
	}

	public class Filter implements FileFilter {
		@Override
		public boolean accept(File f) {
			// The extension match is case-sensitive: "a.jpg" is accepted, "a.JPG" is not.
			// Directories pass the filter so the walk can descend into them.
			return f.isDirectory() || f.getName().matches("^.*?\\.(jpg|png|bmp|gif)$");
		}
	}

	public class SearchImage extends Thread {
		public SearchImage() {
			start();
		}

		@Override
		public void run() {
			// The return value is ignored; the handler reads pathList directly.
			getAllFiles(new File("/sdcard"));
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
}
