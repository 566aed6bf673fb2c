/*
 * Shows a five-page guide in a ViewFlipper, with a RadioGroup marking the current page. It also
 * reads up and down presses as an eight-key code that turns logging on, turns it off, or sends the
 * log. The host forwards keys to onKeyDown. Left and right move one page with slide animations
 * within bounds, while up and down append U or D to a buffer that inputKey checks. Bitmaps for all
 * pages are decoded at once in onCreateView, kept in a list, and recycled in onDetach.
 */
package com.vellatro.livevideo.view;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.tools.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UserGuideFragment extends Fragment
{
	/** 日志功能*/
	private static final String KEY_LOG_OPEN = "UUDDUDUD";
	/**
	 * Each code is eight characters of U and D, matching the length limit in inputKey.
	 */
	private static final String KEY_LOG_CLOSE = "DDUUDUDU";
	private static final String KEY_LOG_SEND = "DUDUUDUD";

	private final static String TAG = "UserGuideFragment";
	private ArrayList<Bitmap> listBitmaps;
	private ViewFlipper vFlipper;
	private RadioGroup radioGroup;
	/**
	 * Created in onAttach and set to null in onDetach, so each attachment starts with an empty
	 * code.
	 */
	private StringBuilder inputKey;
	/**
	 * The index of the page on screen, from 0 to ALL_PICTURE_NUM - 1. moveLeft and moveRight keep
	 * it in step with the flipper.
	 */
	private int showIndex = 0;
	int[] userGuidePicture =
	{ R.drawable.user_guid_01, R.drawable.user_guid_02, R.drawable.user_guid_03,
			R.drawable.user_guid_04, R.drawable.user_guid_05 };
	int[] radioButtonGroup =
	{ R.id.user_guide_radio1, R.id.user_guide_radio2, R.id.user_guide_radio3,
			R.id.user_guide_radio4, R.id.user_guide_radio5 };
	/**
	 * radioButtonGroup must be at least this long, because showIndex indexes it as well.
	 */
	private final int ALL_PICTURE_NUM = userGuidePicture.length;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		inputKey = new StringBuilder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Common.Logd("iCast", "UserGuideFragment onCreateView!");

		View view = inflater.inflate(R.layout.activity_user_guide, container, false);
		vFlipper = (ViewFlipper) view.findViewById(R.id.user_guide_view_flipper);
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_show_select);
		// Reset so that a recreated view, whose flipper starts on its first child, matches the
		// indicator.
		showIndex = 0;

		listBitmaps = new ArrayList<Bitmap>();
		// Each picture is decoded in full and kept in listBitmaps so onDetach can free it.
		for (int i = 0; i < ALL_PICTURE_NUM; i++)
		{
			Bitmap btp = getBitmap(userGuidePicture[i]);
			listBitmaps.add(btp);
			vFlipper.addView(getImageView(btp));
		}

		return view;
	}
	
	@Override
	public void onResume()
	{
		// Syncs the indicator with the shown picture; showIndex itself is reset in onCreateView.
		radioGroup.check(radioButtonGroup[showIndex]);
		super.onResume();
	}

	/**
	 * Returns 0 for Back and 1 for every other key, so the caller can only tell Back apart.
	 */
	public int onKeyDown(int keyCode, KeyEvent event)
	{
		int result = 1;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				moveRight();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				moveLeft();
				break;
			case KeyEvent.KEYCODE_BACK:
				result = 0;
				break;
			// LOG打印功能：KEY_LOG_OPEN输入打开，KEY_LOG_CLOSE输入关闭，KEY_LOG_SEND输入发送log到邮箱
			case KeyEvent.KEYCODE_DPAD_UP:
				inputKey("U");
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				inputKey("D");
				break;
			default:
				break;
		}
		return result;
	}
	
	/***
	 * 开关LOG，记录所有输入的key，长度为8
	 */
	private void inputKey(String key)
	{
		// Once eight characters are held, further up and down presses are ignored until the next
		// attach, so a code must be the first eight such keys. For example, up, up, down, down,
		// up, down, up, down builds UUDDUDUD, which turns logging on.
		if (inputKey.length() < 8)
		{
			inputKey.append(key);
			if (KEY_LOG_OPEN.equals(inputKey.toString()))
			{
				Common.Logd(TAG, "open logcat");
				LogUtil.turnON();
				Toast.makeText(getActivity(), "Log打印开关：开", Toast.LENGTH_SHORT).show();
				Common.Logd(TAG, "open logcat");
			}
			else if (KEY_LOG_CLOSE.equals(inputKey.toString()))
			{
				Common.Logd(TAG, "close logcat");
				LogUtil.turnOFF();
				Toast.makeText(getActivity(), "Log打印开关：关", Toast.LENGTH_SHORT).show();
				Common.Logd(TAG, "close logcat");
			}
			else if (KEY_LOG_SEND.equals(inputKey.toString()))
			{
				Common.Logd(TAG, "send log by mail");
				LogUtil.handleNativeCrash(getActivity());
				Toast.makeText(getActivity(), "Log邮件已发送", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void moveRight()
	{
		// 如果当前显示的图片不是最后一张则允许进行图片切换
		if (showIndex < (ALL_PICTURE_NUM - 1))
		{
			showIndex++;

			// 设置动画效果
			vFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.user_guide_left_in));
			vFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.user_guide_left_out));

			// 切换显示的图片
			vFlipper.showNext();
			// 切换底部菜单的样式
			if (showIndex >= 0 && showIndex < ALL_PICTURE_NUM)
			{
				radioGroup.check(radioButtonGroup[showIndex]);
			}
		}
	}

	private void moveLeft()
	{
		// Left on the first page does nothing.
		if (showIndex > 0)
		{
			showIndex--;
			vFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.user_guide_right_in));
			vFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.user_guide_right_out));
			vFlipper.showPrevious();
			if (showIndex >= 0 && showIndex < ALL_PICTURE_NUM)
			{
				radioGroup.check(radioButtonGroup[showIndex]);
			}
		}
	}

	private ImageView getImageView(Bitmap btp)
	{
		ImageView imageView = new ImageView(getActivity());
		imageView.setImageBitmap(btp);
		return imageView;
	}

	private Bitmap getBitmap(int resId)
	{
		InputStream is = getResources().openRawResource(resId);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes the pixels at full size; inSampleSize 1 means no downscaling.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		Bitmap btp;
		try
		{
			btp = BitmapFactory.decodeStream(is, null, options);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				// Nothing more to do if closing the resource stream fails.
			}
		}
		return btp;
	}

	@Override
	public void onDetach()
	{
		inputKey = null;
		Common.Logd("iCast", "UserGuideFragment onDetach!");
		// Recycling frees each bitmap's pixel memory, and the isRecycled check skips any bitmap
		// already freed.
		for (Bitmap btp : listBitmaps)
		{
			if (!btp.isRecycled())
			{
				btp.recycle();
				System.gc();
			}
		}
		super.onDetach();
	}
}
