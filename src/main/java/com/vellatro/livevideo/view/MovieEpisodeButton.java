/*
 * Wraps the episode_play_button layout as one episode button with five labels. Only the name label
 * is styled, through setters for text, size, colour, background and dimensions. The start, end, id
 * and description labels serve as stores: each setter writes text that the matching getter reads
 * back with getText().toString().
 */
package com.vellatro.livevideo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;

public class MovieEpisodeButton extends LinearLayout{
	
	/**
	 * Kept so init can get the layout inflater service; every constructor sets it before calling
	 * init.
	 */
	private Context mContext = null;
	private TextView mTextViewDiversityName = null;
	private TextView mTextViewDiversityStart = null;
	private TextView mTextViewDiversityEnd = null;
	private TextView mTextViewDiversityId = null;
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
	
	@SuppressLint("NewApi")
	public MovieEpisodeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	/**
	 * Inflated with no parent, then added as this layout's only child.
	 */
	private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.episode_play_button, null);
        mTextViewDiversityName = (TextView) v.findViewById(R.id.view_smit_diversity_name);
        mTextViewDiversityStart = (TextView) v.findViewById(R.id.view_smit_diversity_start);
        mTextViewDiversityEnd = (TextView) v.findViewById(R.id.view_smit_diversity_end);
        mTextViewDiversityId = (TextView) v.findViewById(R.id.view_smit_diversity_id);
        mTextViewDiversityDesc = (TextView) v.findViewById(R.id.view_smit_diversity_desc);
        addView(v);
    }
	
	
	public void setSmitDiversityNameText(String diversityName){
		mTextViewDiversityName.setText(diversityName);
	}
	
	/**
	 * Size is read in scaled pixels (sp), TextView's default unit.
	 */
	public void setSmitDiversityNameTextSize(float size){
		mTextViewDiversityName.setTextSize(size);
	}
	
	public void setSmitDiversityNameTextColor(int color){
		mTextViewDiversityName.setTextColor(color);
	}
	
	/**
	 * Padding is zeroed after the background is set because a drawable that has its own padding
	 * replaces the view's padding.
	 */
	public void setSmitDiversityBackgroundResource(int resId){
		mTextViewDiversityName.setBackgroundResource(resId);
		mTextViewDiversityName.setPadding(0, 0, 0, 0);
	}
	
	/**
	 * TextView.setWidth and setHeight fix the size at exactly this many pixels.
	 */
	public void setSmitDiversityNameWidth(int width){
		mTextViewDiversityName.setWidth(width);
	}
	
	public void setSmitDiversityNameHeight(int height){
		mTextViewDiversityName.setHeight(height);
	}
	
	public void setSmitDiversityStart(String sdStart){
		mTextViewDiversityStart.setText(sdStart);
	}
	
	public void setSmitDiversityEnd(String sdEnd){
		mTextViewDiversityEnd.setText(sdEnd);
	}
	
	public void setSmitDiversityId(String sdId){
		mTextViewDiversityId.setText(sdId);
	}
	
	public void setSmitDiversityDesc(String sdDesc){
		mTextViewDiversityDesc.setText(sdDesc);
	}
	
	/**
	 * Returns "" if the label was never set or was set to null, since TextView stores null text as
	 * empty.
	 */
	public String getSmitDiversityStart(){
		return mTextViewDiversityStart.getText().toString();
	}
	
	public String getSmitDiversityEnd(){
		return mTextViewDiversityEnd.getText().toString();
	}
	
	public String getSmitDiversityId(){
		return mTextViewDiversityId.getText().toString();
	}
	
	public String getSmitDiversityDesc(){
		return mTextViewDiversityDesc.getText().toString();
	}
}
