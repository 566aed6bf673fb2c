/*
 * Wraps the movie_info_button layout as an icon-and-label button whose focus look is set by hand:
 * setButtonFocus swaps this layout's own background between a focused and a normal drawable.
 */
package com.vellatro.livevideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;

public class MovieInfoButton extends LinearLayout{
	
	private Context mContext = null;
	private ImageView buttonIcon = null;
	private TextView buttonName = null;
	
	
	public MovieInfoButton(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	
	public MovieInfoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	
	
	public MovieInfoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	
	
	private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.movie_info_button, null);
        buttonIcon = (ImageView) v.findViewById(R.id.view_movie_button_picture);
        buttonName = (TextView) v.findViewById(R.id.view_movie_button_name);
        addView(v);
    }
	
	
	
	public void setButtonName(String name){
		buttonName.setText(name);
	}
	
	
	/**
	 * Takes a string resource id, not a number to print.
	 */
	public void setButtonName(int res){
		buttonName.setText(res);
	}
	
	public void setButtonIcon(int res){
		// The icon is set as the image view's background, so the drawable is stretched to the
		// view's bounds.
		buttonIcon.setBackgroundResource(res);
	}
	
	
	public void setButtonFocus(boolean isFocus){
		if(isFocus){
			setBackgroundResource(R.drawable.movie_info_btn_fav_focus);
		}else {
			setBackgroundResource(R.drawable.movie_info_btn_fav_normal);
		}
		// Zeroed because the new background's own padding would otherwise replace this layout's
		// padding.
		setPadding(0, 0, 0, 0);
	}
}
