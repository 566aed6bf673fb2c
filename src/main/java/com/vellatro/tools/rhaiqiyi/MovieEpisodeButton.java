/*
 * A compound LinearLayout that inflates one episode button layout and keeps five TextViews from
 * it: a name view that can be styled and sized, plus four text slots whose text the getters read
 * back. Each constructor stores the context and calls init, which must run before any setter or
 * getter. clearItem empties the views and releases them.
 */
package com.vellatro.tools.rhaiqiyi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;

public class MovieEpisodeButton extends LinearLayout {

	/**
	 * Held only so init can reach the LayoutInflater service.
	 */
	private Context mContext = null;

	/*
	 * 分集集数
	 */
	private TextView mTextViewDiversityName = null;
	
	/*
	 * 分集起始集数
	 */
	private TextView mTextViewDiversityStart = null;
	
	/*
	 * 分集截至集数
	 */
	private TextView mTextViewDiversityEnd = null;
	
	/*
	 * 分集的PorderId
	 */
	private TextView mTextViewDiversityId = null;
	
	/*
	 * 分集的标题
	 */
	private TextView mTextViewDiversityDesc = null;
	
	public MovieEpisodeButton(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MovieEpisodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public MovieEpisodeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Looks up the five TextViews inside the inflated root before adding it, so every later setter
	 * works on these cached references rather than searching the tree again.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout attributes on the layout's root element are not
		// applied; addView below gives it this LinearLayout's default parameters instead.
		View root = inflater.inflate(R.layout.episode_play_button, null);
		mTextViewDiversityName = (TextView) root.findViewById(R.id.view_smit_diversity_name);
		mTextViewDiversityStart = (TextView) root.findViewById(R.id.view_smit_diversity_start);
		mTextViewDiversityEnd = (TextView) root.findViewById(R.id.view_smit_diversity_end);
		mTextViewDiversityId = (TextView) root.findViewById(R.id.view_smit_diversity_id);
		mTextViewDiversityDesc = (TextView) root.findViewById(R.id.view_smit_diversity_desc);
		addView(root);
	}

	public void setSmitDiversityNameText(String text) {
		mTextViewDiversityName.setText(text);
	}

	public void setSmitDiversityNameTextSize(int type, int size) {
		mTextViewDiversityName.setTextSize(type, size);
	}

	public void setSmitDiversityNameTextColor(int color) {
		mTextViewDiversityName.setTextColor(color);
	}

	/**
	 * setBackgroundResource can replace the view's padding with the drawable's own padding, so the
	 * padding is reset to zero afterwards.
	 */
	public void setSmitDiversityBackgroundResource(int resid) {
		mTextViewDiversityName.setBackgroundResource(resid);
		mTextViewDiversityName.setPadding(0, 0, 0, 0);
	}

	public void setSmitDiversityNameWidth(int w) {
		mTextViewDiversityName.setWidth(w);
	}

	public void setSmitDiversityNameHeight(int h) {
		mTextViewDiversityName.setHeight(h);
	}

	public void setSmitDiversityStart(String text) {
		mTextViewDiversityStart.setText(text);
	}

	public void setSmitDiversityEnd(String text) {
		mTextViewDiversityEnd.setText(text);
	}

	public void setSmitDiversityId(String text) {
		mTextViewDiversityId.setText(text);
	}

	public void setSmitDiversityDesc(String text) {
		mTextViewDiversityDesc.setText(text);
	}
	
	/**
	 * Each getter converts the TextView's current CharSequence to a String, returning whatever its
	 * setter last placed there.
	 */
	public String getSmitDiversityStart() {
		return mTextViewDiversityStart.getText().toString();
	}

	public String getSmitDiversityEnd() {
		return mTextViewDiversityEnd.getText().toString();
	}
	
	public String getSmitDiversityId() {
		return mTextViewDiversityId.getText().toString();
	}

	public String getSmitDiversityDesc() {
		return mTextViewDiversityDesc.getText().toString();
	}
	
	/**
	 * Blanks all five views, then drops the references; afterwards every setter and getter
	 * dereferences null, so the button cannot be reused once this has run.
	 */
	public void clearItem(){
		mTextViewDiversityName.setText("");
		mTextViewDiversityStart.setText("");
		mTextViewDiversityEnd.setText("");
		mTextViewDiversityId.setText("");
		mTextViewDiversityDesc.setText("");
		mTextViewDiversityName = null;
		mTextViewDiversityStart = null;
		mTextViewDiversityEnd = null;
		mTextViewDiversityId = null;
		mTextViewDiversityDesc = null;
	}
}
