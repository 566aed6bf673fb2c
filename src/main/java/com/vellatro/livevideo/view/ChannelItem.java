/*
 * Builds one channel-list row by inflating the channellist_item layout into this LinearLayout.
 * Setters fill the number, name and "now" text views and the often-used icon. focus(boolean)
 * switches the row between a bright, marquee-scrolling look and a dimmed, ellipsized one. The four
 * static size fields are shared by every instance and are rewritten on each init.
 */
package com.vellatro.livevideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;

public class ChannelItem extends LinearLayout {
	View view;
	TextView txtChannelNum, txtChannelName, txtChannelNow;
	Context context;
	int selfIndex;
	ImageView ivOftenLogo;
	/**
	 * getDimension returns pixels, not dips, and the int cast truncates, for example 74.6 becomes
	 * 74; each new row overwrites these shared values.
	 */
	static int SHORT_LOG_WIDTH_DIP = 0;
	static int SHORT_LOG_HEIGHT_DIP = 0;
	static int LONG_LOG_WIDTH_DIP = 0;
	static int LONG_LOG_HEIGHT_DIP = 0;

	public ChannelItem(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ChannelItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ChannelItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// With a null parent, the root layout params in the XML are not applied; addView then
		// gives the inflated view this LinearLayout's default params.
		this.view = LayoutInflater.from(context).inflate(R.layout.channellist_item, null);
		this.txtChannelNum = (TextView) view.findViewById(R.id.layout_channel_item_txtNum);
		this.txtChannelName = (TextView) view.findViewById(R.id.layout_channel_item_txtName);
		this.txtChannelNow = (TextView) view.findViewById(R.id.layout_channel_item_txtNow);
		this.ivOftenLogo = (ImageView) view.findViewById(R.id.layout_often_item_icon);

		addView(view);

		SHORT_LOG_WIDTH_DIP = (int) getResources().getDimension(R.dimen.px74);
		SHORT_LOG_HEIGHT_DIP = (int) getResources().getDimension(R.dimen.px40);
		LONG_LOG_WIDTH_DIP = (int) getResources().getDimension(R.dimen.px300);
		LONG_LOG_HEIGHT_DIP = (int) getResources().getDimension(R.dimen.px40);
	}

	/**
	 * A MARQUEE ellipsis only scrolls while the TextView is selected, so setSelected is paired
	 * with it. Colours are ARGB: 0xff is fully opaque, 0x80 is 128/255, about half, and 0x66 is
	 * about 40 percent.
	 */
	public void focus(boolean isFocus) {
		if (isFocus) {
			txtChannelName.requestFocus();
			txtChannelName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			txtChannelName.setSelected(true);
			txtChannelNum.setTextColor(0xfff1f1f1);
			txtChannelName.setTextColor(0xfff1f1f1);
			txtChannelNow.setTextColor(0xffdfdcdc);
			ivOftenLogo.setImageResource(R.drawable.often_icom_select);

		} else {
			txtChannelName.clearFocus();
			txtChannelName.setEllipsize(TextUtils.TruncateAt.END);
			txtChannelName.setSelected(false);
			txtChannelNum.setTextColor(0x80f1f1f1);
			txtChannelName.setTextColor(0x80f1f1f1);
			txtChannelNow.setTextColor(0x66dfdcdc);
			ivOftenLogo.setImageResource(R.drawable.often_icom_disselect);
		}
	}

	public void setNum(String item) {
		txtChannelNum.setText(item);
	}

	public void setIvOftenLogoVisible(boolean isShow) {
		// GONE removes the icon from the layout, so the row's other views reflow.
		ivOftenLogo.setVisibility(isShow == true ? View.VISIBLE : View.GONE);
	}

	public void setGONE() {
		// INVISIBLE, despite the method name, keeps the text's space in the row.
		txtChannelNow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only stored and returned here; the row's position is whatever the caller assigns.
	 */
	public void setSelfIndex(int index) {
		selfIndex = index;
	}

	public void setVisiable() {
		txtChannelNow.setVisibility(View.VISIBLE);
	}

	public int getSelfIndex() {
		return selfIndex;
	}

	public void setName(String name) {
		txtChannelName.setText(name);
	}

	public void setNow(String name) {
		txtChannelNow.setText(name);
	}

	/**
	 * The int is taken as a string resource id, not a number to show; an id that is not a resource
	 * makes setText throw Resources.NotFoundException.
	 */
	public void setNow(int id) {
		txtChannelNow.setText(id);
	}
}
