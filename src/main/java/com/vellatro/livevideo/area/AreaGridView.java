/*
 * A GridView subclass that adds no behaviour; each constructor passes its arguments on to the
 * matching GridView constructor.
 */
package com.vellatro.livevideo.area;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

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
