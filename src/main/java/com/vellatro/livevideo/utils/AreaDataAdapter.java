/*
 * Supplies an array of names to a grid, one text cell per name. Each item is the name itself and
 * its id is its position.
 */
package com.vellatro.livevideo.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellatro.livevideo.R;

/**
 * 地区选择表格的数据：省、市或运营商的名称，每项一个文字格
 */
public class AreaDataAdapter extends BaseAdapter {

    private Activity activity;
    private String[] names;

    public AreaDataAdapter(Activity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public int getCount() {
        // names must not be null; the count follows the array passed at construction.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is and only its text is reset, which relies on the item
        // layout's root being a TextView.
        TextView item = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.dialog_area_gridview_item, parent, false));
        item.setText(names[position]);
        return item;
    }
}
