/*
 * Shows one related-movie entry: a poster image plus text views for name, id, picture URL and
 * type, inflated from a layout into this LinearLayout. Callers fill the entry with the setters and
 * read back the name and id from the text views.
 */
package com.vellatro.livevideo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.tools.VideoTools;

public class MovieRelatedItem extends LinearLayout {

	private Context mContext = null;

	// poster
	private ImageView moviePosterView = null;
	// name
	private TextView movieNameView = null;
	// id
	private TextView movieIdView = null;
	// pic url
	private TextView moviePicView = null;
	// movie type
	private TextView movieTypeView = null;

	public MovieRelatedItem(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MovieRelatedItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@SuppressLint("NewApi")
	public MovieRelatedItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * The layout is inflated without a parent and then added as this view's only child, so the
	 * lookups below come from the inflated tree.
	 */
	private void init() {

		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.movie_related_item, null);

		moviePosterView = (ImageView) view.findViewById(R.id.related_movie_poster);
		movieNameView = (TextView) view.findViewById(R.id.related_movie_name);
		movieIdView = (TextView) view.findViewById(R.id.related_movie_id);
		moviePicView = (TextView) view.findViewById(R.id.related_movie_pic);
		movieTypeView = (TextView) view.findViewById(R.id.related_movie_type);
		addView(view);

	}

	/**
	 * Keeps the URL in the picture text view, then hands it to VideoTools.setPic along with the
	 * poster view and a default poster drawable.
	 */
	public void setRelatedPoster(String url){
		setRelatedPic(url);
		VideoTools.setPic("", url, moviePosterView,
				R.drawable.movie_info_poster_default, mContext);

	}
	public void setRelatedName(String name) {
		movieNameView.setText(name);
	}

	/**
	 * Values are read back from the text views and trimmed, so surrounding spaces given to the
	 * setters are not returned.
	 */
	public String getRelatedName(){
		return movieNameView.getText().toString().trim();
	}

	public void setRelatedId(String id) {
		movieIdView.setText(id);
	}

	public String getRelatedId(){
		return movieIdView.getText().toString().trim();
	}

	private void setRelatedPic(String picId) {
		moviePicView.setText(picId);
	}

	public void setRelatedType(String type) {
		movieTypeView.setText(type);
	}

	/**
	 * Passing true turns on marquee scrolling for the name and shows it; passing false only hides
	 * the name and leaves the marquee settings as they were.
	 */
	public void setTextViewFocus(boolean focus) {
		if (focus) {
			movieNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			movieNameView.setHorizontallyScrolling(true);
			movieNameView.setFocusable(true);
			movieNameView.setVisibility(View.VISIBLE);
		} else {
			movieNameView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the poster view's background, not the image content set on it.
	 */
	public Drawable getImageDrawable(){
		return moviePosterView.getBackground();
	}
}
