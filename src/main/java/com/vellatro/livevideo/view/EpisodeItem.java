package com.vellatro.livevideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;

/**
 * A FrameLayout list item that inflates episode_item into itself and shows an episode number
 * through setItemText. Each constructor stores the context and then calls init, so numberView is
 * set before setItemText can run.
 */
public class EpisodeItem extends FrameLayout{

	private Context mContext = null;

	private TextView numberView = null;
	
	public EpisodeItem(Context context) {
		super(context);
		mContext = context;
		
		init();
	}

	public EpisodeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		init();
	}

	public EpisodeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
		init();
	}

	private void init(){
		LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the layout root's layout_ attributes are dropped, and addView then
		// applies FrameLayout's default parameters.
		View view = factory.inflate(R.layout.episode_item, null);
		
		numberView = (TextView)view.findViewById(R.id.diversity_number);
		
		addView(view);
	}
	
	public void setItemText(String number){
		numberView.setText(number);
	}
}
