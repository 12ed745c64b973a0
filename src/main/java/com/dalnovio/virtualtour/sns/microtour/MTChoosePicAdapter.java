/*
 * Backs a grid of image file paths and also handles the grid's click and selection events. Each
 * cell is built from the item layout, and the cell's image view is given that position's path to
 * load. The field `view` is shared by the click and select handlers: it holds the last highlighted
 * cell so that cell can be reset when another one is highlighted. A click also returns the chosen
 * path to the hosting activity's caller and finishes that activity, so the context passed in must
 * be an Activity.
 */
package com.dalnovio.virtualtour.sns.microtour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dalnovio.virtualtour.R;

import java.util.List;

public class MTChoosePicAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private Context context;
	private List<String> pList;
	/**
	 * Cell that currently has the focus background, or null before the first click or selection.
	 */
	private View view;
	private LayoutInflater mInflater;

	public MTChoosePicAdapter(Context ct, List<String> list) {
		this.context = ct;
		this.pList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so the grid never asks getItem for a position.
		return pList != null ? pList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pList != null ? pList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.microtourchoosepicitem, null);
		MicroTourChoosePicImageView imageView = (MicroTourChoosePicImageView) view
				.findViewById(R.id.ivshow);
		imageView.setImageUrl(getItem(position).toString());
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first highlight has no earlier cell to reset. Each later one restores the previous
		// cell to the default background.
		if (this.view == null) {
			this.view = view;
			view.setBackgroundResource(R.drawable.gv_item_focus);
		} else {
			view.setBackgroundResource(R.drawable.gv_item_focus);
			this.view.setBackgroundResource(R.drawable.gv_item_default);
		}
		String filedir = getItem(position).toString();
		this.view = view;
		Intent intent = ((Activity) context).getIntent();
		intent.setAction("file://" + filedir);
		((Activity) context).setResult(Activity.RESULT_OK, intent);
		((Activity) context).finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Same highlight handling as a click, but nothing is returned and the activity stays open.
		if (this.view == null) {
			this.view = view;
			view.setBackgroundResource(R.drawable.gv_item_focus);
		} else {
			view.setBackgroundResource(R.drawable.gv_item_focus);
			this.view.setBackgroundResource(R.drawable.gv_item_default);
		}
		this.view = view;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
