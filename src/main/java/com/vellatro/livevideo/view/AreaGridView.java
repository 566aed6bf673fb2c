/*
 * A GridView subclass with no added behavior; its three constructors pass straight to GridView so
 * it can be inflated from layout XML.
 */
package com.vellatro.livevideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 
 * 类功能说明 地点Gridview
 */
public class AreaGridView extends GridView {

	public AreaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AreaGridView(Context context) {
		super(context);
	}

	public AreaGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
