package com.vellatro.livevideo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellatro.livevideo.R;

import java.util.ArrayList;

/**
 * Rows of the CI menu list: each CIListItem's name in the item layout's ciItemText. The row id
 * is the position, which the CI menu turns into the selected item index.
 */
public class CIListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int resource;
	private ArrayList<CIListItem> items;

	public CIListAdapter(Context context, int resource, ArrayList<CIListItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		TextView ciItemText = (TextView) convertView.findViewById(R.id.ciItemText);
		ciItemText.setText(items.get(position).CI_Name);
		return convertView;
	}
}
