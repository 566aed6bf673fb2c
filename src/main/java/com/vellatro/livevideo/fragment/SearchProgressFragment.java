/*
 * Runs the channel-search screen. It registers as a DVB search callback and, when the operator
 * scan is enabled, runs that scan before starting the channel search; otherwise it starts the
 * search at once. It turns the scan and search progress callbacks into a progress bar, a stage tip
 * and a channel count. A Handler on the main thread rotates ad images every 9 seconds and changes
 * the stage tip 10 seconds into an operator scan. The isSearchStop flag is shared by the lifecycle
 * methods, the DVB callbacks and the stop button, and it decides whether a scan may start and
 * whether progress is drawn. When the search ends, or the operator scan finishes after a stop,
 * progressFinish clears the back stack and either opens live video or shows a smart-card dialog.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.vellatro.dvb.CDVB;
import com.vellatro.dvb.CDVBNetworkInfo;
import com.vellatro.dvb.CDVBSearchServiceInfo;
import com.vellatro.dvb.CDVBTunerInfo;
import com.vellatro.dvb.CDVBTunerStatus;
import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.dvb.IDVBSearchCallback;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.DVBDataManager;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.SearchController;
import com.vellatro.livevideo.utils.StrUtil;
import com.vellatro.livevideo.view.LineProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SearchProgressFragment extends BaseFragment implements
		IDVBSearchCallback, Handler.Callback {
	static public final String TAG = SearchProgressFragment.class.getSimpleName();

	// view flipper related
	private int[] pictures = new int[0];

	private int[] ads = new int[] { R.drawable.start_init_image_01,
			R.drawable.start_init_image_02, R.drawable.start_init_image_03 };

	private ViewFlipper adDisplayViewFlipper; // ad-display switcher
	/**
	 * Holds the bitmaps shown in the flipper so onStop can recycle them once the image views no
	 * longer reference them.
	 */
	private ArrayList<Bitmap> adBitmaps;

	private TextView tvStageTips;
	private TextView tvAmountResult;
	private Button stopSearchButton;
	private LineProgressBar progressBar;

	/**
	 * Sum of the counted services over every onSearchFinish call; reset by initSearch and onStop.
	 */
	private int totalChannelCount = 0;
	private int adShowIndex = 0;
	/**
	 * Both values are percentages that updateProgress combines into one bar position.
	 */
	private int scanProgress = 0;
	private int searchProgress = 0;
	/**
	 * Set only in stopSearchProcess from adapter.getDVBStatus() and reset to -1 in onStop. onPause
	 * reads the current status itself.
	 */
	private int dvbStatusWhenStop = -1;

	/**
	 * Name of the first counted service in a search, used by setLastPlayChannel for a
	 * single-frequency search and cleared there.
	 */
	private String firstSearchedChannelName;

	/**
	 * True when this fragment has no scan or search running; it starts true so that the first
	 * onResume or onDVBInitFinish is able to start a scan.
	 */
	private boolean isSearchStop = true; // should we stop

	private ForegroundColorSpan foregroundColorSpan = null;
	private StyleSpan styleSpan = null;

	private static final int MSG_REFRESH_VIEW_FLIPPER = 1;
	/**
	 * Posted 10 seconds after an operator scan starts to change the stage tip, and removed in
	 * onScanFinish.
	 */
	private static final int MSG_START_SCAN_OPERATOR = 2; // 10s

	private Handler handler;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		LogUtil.debug(TAG, "onAttach~~~~");
		this.activity = activity;
		// Created in onAttach, so the Handler uses the main looper, and every message is routed to
		// handleMessage below.
		handler = new Handler(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration here and removal in onStop means DVB callbacks reach this fragment only
		// while it is started.
		adapter.addSearchCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.info(TAG, "onResume~~~~");

		LogUtil.info(TAG, "onResume start");
		// If init is not finished yet, onDVBInitFinish starts the scan later; whichever runs first
		// clears isSearchStop, so the scan starts only once.
		if (adapter.isDVBInitFinish()) {
			if (isSearchStop) {
				LogUtil.info(TAG, "onResume isSearchStop = true");

				isSearchStop = false;
				LogUtil.info(TAG, "onResume isDVBInitFinish true");
				scanNetworkOperator();
			} else {
				LogUtil.info(TAG, "onResume isSearchStop = false");

			}
		} else {
			LogUtil.info(TAG, "onResume DVBInitFinish false");
		}
	}

	/**
	 * Must run after onCreateView has found the flipper; images that fail to decode are skipped,
	 * so the flipper can hold fewer children than pictures has entries.
	 */
	private void initData() {
		pictures = ads;
		adBitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < pictures.length; i++) {
			Bitmap btp = getBitmap(pictures[i]);
			if (btp != null) {
				adBitmaps.add(btp);
				ImageView imageView = new ImageView(activity);
				imageView.setImageBitmap(btp);
				adDisplayViewFlipper.addView(imageView);
			}
		}

		// Both spans are created once here and reused by getSpanText on every count update.
		int color = getResources().getColor(R.color.tv_search_progress_num_text_color);
		foregroundColorSpan = new ForegroundColorSpan(color);
		styleSpan = new StyleSpan(Typeface.BOLD);
	}

	private void initSearch() {

		// Resets the count and redraws it, so the channel count label shows zero and becomes
		// visible when the search begins.
		SearchController.startSearch();

		totalChannelCount = 0;

		updateChannelCountText();

		updateProgressText();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.debug(TAG, "onCreateView~~~~");

		View view = inflater.inflate(R.layout.fragment_search_progress,
				container, false);
		adDisplayViewFlipper = (ViewFlipper) view
				.findViewById(R.id.start_init_viewflipper);

		tvStageTips = (TextView) view.findViewById(R.id.search_progress_label1);
		tvAmountResult = (TextView) view.findViewById(R.id.search_progress_label2);
		stopSearchButton = (Button) view.findViewById(R.id.new_searchprogress_btn);
		progressBar = (LineProgressBar) view.findViewById(R.id.lineProgressBar);

		stopSearchButton.requestFocus();
		stopSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchProgressFragment.this.stopSearchProcess();

			}
		});
		initData();

		// The first flip happens after 9 seconds, and each flip in updateAdDisplay posts the next
		// one.
		handler.sendEmptyMessageDelayed(MSG_REFRESH_VIEW_FLIPPER, 9000);

		return view;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_REFRESH_VIEW_FLIPPER :
				updateAdDisplay();
				break;
			case MSG_START_SCAN_OPERATOR :
				tvStageTips.setText(R.string.tips_scan_operator_enironment);
				break;
		}

		// Returning false lets the Handler's own handleMessage run as well, and a plain Handler
		// does nothing there.
		return false;
	}

	@Override
	public void onPause() {
		LogUtil.debug(TAG, "onPause~~~");

		// The stop calls below stop what the tuner is running now, so the next onResume starts
		// again. Init and the operator scan use StopScanOperator; a search uses SearchStop.
		if (!isSearchStop) {
			LogUtil.error(TAG, "onPause isSearchStop = false");
			isSearchStop = true;
			// Reads the status as it is now instead of using dvbStatusWhenStop, because a pause
			// can come without the stop button being pressed.
			int dvbStatus = adapter.getDVBStatus();
			if (dvbStatus == CDVB.DVB_INIT_FINISH
					|| dvbStatus == CDVB.DVB_SCAN_OPERATION_START
					|| dvbStatus == CDVB.DVB_SCAN_OPERATION_PROCESS) {
				adapter.StopScanOperator();
			}

			if (dvbStatus == CDVB.DVB_SEARCH_START
					|| dvbStatus == CDVB.DVB_SEARCH_IN_PROCESS) {
				adapter.SearchStop(0);
			}
		}

		super.onPause();
	}

	@Override
	public void onStop() {
		LogUtil.debug(TAG, "onStop~~~");
		// clear resource when activity onStop
		stopAdDisplay();
		progressBar.stopRefreshPointPic();
		adapter.removeSearchCallback(this);

		// Passing null removes every pending message, so both the ad rotation and the delayed
		// stage-tip change are cancelled.
		handler.removeCallbacksAndMessages(null); // remove all messages
		isSearchStop = true;
		LogUtil.error(TAG, "onStop isSearchStop = true");
		totalChannelCount = 0;
		adShowIndex = 0;
		scanProgress = 0;
		searchProgress = 0;
		dvbStatusWhenStop = -1;

		// Clears the images from the views before recycling, so no view is left drawing a recycled
		// bitmap.
		for (int i = 0; i < adDisplayViewFlipper.getChildCount(); i++) {
			ImageView imageView = (ImageView) adDisplayViewFlipper
					.getChildAt(i);
			imageView.setImageDrawable(null);
		}
		for (Bitmap btp : adBitmaps) {
			// The isRecycled check skips bitmaps that an earlier onStop has already recycled.
			if (!btp.isRecycled()) {
				btp.recycle();
				System.gc();
			}
		}
		progressBar.clearPointPicture();
		super.onStop();
	}

	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.debug(TAG, "onkeydown is in");
		// Returns 1 for every key code. SearchSelectFragment.onKeyDown returns the same value for
		// back, centre, enter, left and menu.
		return 1;

	}

	@Override
	public void onDVBInitFinish(int param) {
		LogUtil.info(TAG, "onDVBInitFinish start");

		// Same guard as in onResume, so a scan that is already running is not started a second
		// time.
		if (isSearchStop) {
			LogUtil.info(TAG, "onDVBInitFinish isSearchStop = true");

			isSearchStop = false;
			scanNetworkOperator();
			LogUtil.debug(TAG, "onDVBInitFinish~~~");

		} else {
			LogUtil.info(TAG, "onDVBInitFinish isSearchStop = false");

		}

	}

	/**
	 * With the operator scan on, loadFreqTable receives the scanOperator runnable, the stage tip
	 * shows the analysis text and the count label is hidden until initSearch shows it again. With
	 * it off, the search starts directly.
	 */
	private void scanNetworkOperator() {
		LogUtil.info(TAG, "scanNetworkOperator~~~");
		// Re-enabled here because stopSearchProcess disables the button.
		stopSearchButton.setEnabled(true);
		if (SearchController.isScanOperatorOn()) {
			LogUtil.info(TAG, "scanNetworkOperator~~~isScanOperatorOn : true");
			tvStageTips.setText(R.string.tips_analysis_operator_enironment);
			DVBDataManager.getInstance().loadFreqTable(true, scanOperator);
			handler.sendEmptyMessageDelayed(MSG_START_SCAN_OPERATOR, 10 * 1000);
			tvAmountResult.setVisibility(View.INVISIBLE);

		} else {
			initSearch();
		}
	}

	@Override
	public void onScanStart(CDVBNetworkInfo operatorInfo) {
		LogUtil.debug(TAG, "onScanStart~~~~~ ");
	}

	@Override
	public void onScanProgress(int progress) {
		LogUtil.debug(TAG, "onScanProgress~~~~~ progress=" + progress);
		// Only the bar moves during the operator scan, because updateProgress leaves the stage tip
		// unchanged.
		scanProgress = progress;

		// set progress who complete in 2/10
		updateProgress();
	}

	@Override
	public void onScanFinish(CDVBNetworkInfo operatorInfo) {
		LogUtil.debug(TAG, "onScanFinish~~~~~ dvbStatusWhenStop="
				+ dvbStatusWhenStop);
		// The scan is over, so the pending 10-second tip change must not fire afterwards.
		handler.removeMessages(MSG_START_SCAN_OPERATOR);
		// A stop from the button or from onPause during the operator scan ends the screen here
		// instead of going on to the channel search.
		if (isSearchStop) {
			progressFinish();
		} else {

			// [start] update progress
			scanProgress = 100;
			updateProgressText();

			// [end] update progress
			initSearch();
		}
	}

	@Override
	public void onSearchStart(CDVBTunerInfo tunerInfo) {
		LogUtil.debug(TAG, "onSearchStart~~~~~");

	}

	@Override
	public void onTunerLock(CDVBTunerStatus tunerStatus) {
		LogUtil.debug(TAG, "onTunerLock~~~~~");

	}

	@Override
	public void onSearchProgress(int progress) {
		LogUtil.debug(TAG, "onSearchProgress~~~~~ progress = " + progress);
		searchProgress = progress;
		// [start] update progress
		updateProgressText();
		// [end] update progress

	}

	/*
	 * Add the channel count.
	 */
	@Override
	public void onSearchFinish(CDVBSearchServiceInfo[] services) {
		LogUtil.debug(TAG, "onSearchFinish~~~~~");
		// A null array changes nothing. Only services whose serviceType is one of the four listed
		// values are counted, but every name is logged. The count is added rather than assigned,
		// so several calls before onSearchEnd add up.
		if (services != null) {
			int len = services.length;
			int channelAdding = 0;
			LogUtil.debug(TAG, "programs len = " + len);
			for (int i = 0; i < len; i++) {
				int type = services[i].serviceType;
				if (type == 1
						|| type == 17
						|| type == 22
						|| type == 25) {
					channelAdding++;
					if (StrUtil
							.isNullOrEmpty(firstSearchedChannelName)) {
						firstSearchedChannelName = services[i].szName;
					}
				}
				String name = services[i].szName;
				LogUtil.debug(TAG, name);
			}

			totalChannelCount += channelAdding;
			updateChannelCountText();
		}

	}

	@Override
	public void onSearchEnd(int param) {
		LogUtil.debug(TAG, "onSearchEnd~~~~~");
		// The TV groups are built before setLastPlayChannel picks the current channel and
		// progressFinish leaves the screen.
		adapter.setTVGroup();
		setLastPlayChannel();
		progressFinish();

	}

	private void progressFinish() {

		// Stops the ad rotation and the progress bar animation before the screen is left.
		stopAdDisplay();
		progressBar.stopRefreshPointPic();
		// The preference defaults to true when unset. With the filter on, an installed card with
		// at least one channel shows the notify dialog, an installed card with no channels goes
		// straight to live video, and a missing card shows the detect dialog.
		if (SPUtil.getBoolean("detect_smart_card_enable", true)
				&& SearchController.isFilterChannelsOn()) {
			LogUtil.debug(TAG, "progressFinish isFilterChannlesOn");
			FragmentUtil.popAllBackStack(activity.getFragmentManager());
			if (CamUsb.isSmartCardInstallOk()) {
				if (ChannelHelper.getInstance().getSize() > 0) {
					showSmartFilterNotifyDialog();
				} else {
					LiveVideoApplication.getInstance().startLiveVideoActivity();
				}
			} else {
				showDetectSmartCardDialog();
			}

		} else {
			FragmentUtil.popAllBackStack(activity.getFragmentManager());
			LiveVideoApplication.getInstance().startLiveVideoActivity();
		}
	}

	private void showDetectSmartCardDialog() {
		LogUtil.debug(TAG, "showDetectSmartCardDialog~~~");
		SmartCardDetectDialog smartCardDetectDialog = new SmartCardDetectDialog();
		smartCardDetectDialog.show(activity.getFragmentManager(),
				"smart_filter_detect");
	}

	private void showSmartFilterNotifyDialog() {
		LogUtil.debug(TAG, "showSmartFilterNotifyDialog~~~");
		SmartFilterNotifyDialog smartFilterNotifyDialog = new SmartFilterNotifyDialog();
		smartFilterNotifyDialog.show(activity.getFragmentManager(),
				"smart_filter_notify");
	}

	private void setLastPlayChannel() {
		LogUtil.debug(TAG, "setLastPlayChannel start");

		adapter.setTVGroup();

		// A single-frequency search resumes on the first channel found. Any other type uses channel
		// index 0.
		if (SearchController.getSearchType() == SearchController.SEARCH_SINGLE) {

			HyChannel channel = ChannelHelper.getInstance().getChannelByName(
					firstSearchedChannelName);
			LogUtil.debug(TAG, "ChannelHelper.getChannelByName(" + firstSearchedChannelName
					+ ") = " + channel);
			ChannelHelper.getInstance().setCurrChannel(channel);
		} else {
			HyChannel channel = ChannelHelper.getInstance().getChannelByIndex(
					0);
			LogUtil.debug(TAG, "ChannelHelper.getChannelByIndex = " + channel);
			ChannelHelper.getInstance().setCurrChannel(channel);
		}

		// onSearchFinish sets the name only while it is empty, so clearing it here lets the next
		// search capture its own first channel.
		firstSearchedChannelName = null; // clear
		LogUtil.debug(TAG, "setLastPlayChannel end<<<");
	}

	public void stopAdDisplay() {
		LogUtil.debug(TAG, "stopAdDisplay is in");
		// handler is null before onAttach; this only cancels the next flip and leaves the current
		// image on screen.
		if(handler != null){
			handler.removeMessages(MSG_REFRESH_VIEW_FLIPPER);
			
		}
	}

	private void updateAdDisplay() {
		adDisplayViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.user_guide_left_in));

		adDisplayViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.user_guide_left_out));

		// For example, with 3 pictures the index goes 0, 1, 2, 0; the message posted below keeps
		// the 9-second cycle going until stopAdDisplay or onStop removes it.
		adShowIndex = (adShowIndex + 1) % (pictures.length);
		adDisplayViewFlipper.setDisplayedChild(adShowIndex);
		handler.sendEmptyMessageDelayed(MSG_REFRESH_VIEW_FLIPPER, 9000);
	}

	private Bitmap getBitmap(int resId) {
		Bitmap bitmap = null;
		InputStream is = getResources().openRawResource(resId);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// A sample size of 1 decodes at full resolution. An OutOfMemoryError returns null, which
		// initData skips, and the finally block closes the stream either way.
		options.inSampleSize = 1;

		options.inPurgeable = true;
		options.inInputShareable = true;

		try {
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
			LogUtil.info(TAG, "getBitmap OutOfMemoryError");
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				LogUtil.info(TAG, "getBitmap close failed");
			}
		}
		return bitmap;
	}

	private void stopSearchProcess() {
		// The flag is set first so that progress callbacks stop drawing and onScanFinish finishes
		// the screen instead of starting the search.
		isSearchStop = true; // set cancel flag
		LogUtil.error(TAG, "stopSearchProcess isSearchStop = true");

		
		// Disabled so repeated presses do not send more stop calls; scanNetworkOperator enables it
		// again.
		stopSearchButton.setEnabled(false);

		// The status picks the matching stop call below.
		dvbStatusWhenStop = adapter.getDVBStatus();
		LogUtil.info(TAG, "stopSearchProcess dvbStatusWhenStop="
				+ dvbStatusWhenStop);

		// init and the operator scan
		if (dvbStatusWhenStop == CDVB.DVB_INIT_FINISH
				|| dvbStatusWhenStop == CDVB.DVB_SCAN_OPERATION_START
				|| dvbStatusWhenStop == CDVB.DVB_SCAN_OPERATION_PROCESS) {
			adapter.StopScanOperator();
		} else {
			// Any other status, including the two search states, is stopped with SearchStop(0).
			adapter.SearchStop(0);
		}

	}

	/**
	 * Returns 0 and leaves the bar alone while stopped. With an operator scan, the scan gives 20%
	 * and the search 80%, using integer division: scan 100 and search 55 gives 20 + 44 = 64. If
	 * scanProgress is still 0, the bar follows searchProgress alone.
	 */
	private int updateProgress() {
		int pos = 0;
		if (isSearchStop) {
			LogUtil.error(TAG, "updateProgress isSearchStop = true");
		} else {
			if (scanProgress > 0) {
				
				pos = (scanProgress * 2 / 10) + (searchProgress * 8 / 10);
			} else {
				
				pos = searchProgress;
			}
			progressBar.setProgress(pos);
		}
		return pos;
	}

	private void updateProgressText() {
		if (isSearchStop) {
			LogUtil.error(TAG, "updateProgressText isSearchStop = true");
		} else {
			updateProgress();
			// Replaces any operator-scan tip with the search tip once search progress or the scan
			// finish arrives.
			tvStageTips.setText(getResources().getString(
					R.string.tips_search_progress_label1));
		}
	}

	public void updateChannelCountText() {
		String text = getResources().getString(R.string.tips_search_progress_label2);
		// The template string receives totalChannelCount as its format argument.
		String serviceTotalSize = String.format(text, totalChannelCount);
		
		tvAmountResult.setText(getSpanText(serviceTotalSize));
		if (tvAmountResult.getVisibility() != View.VISIBLE) {
			tvAmountResult.setVisibility(View.VISIBLE);
		}
	}

	private SpannableStringBuilder getSpanText(String text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		// highlight the part after the last full-width colon
		int start = text.lastIndexOf("：") + 1;
		int end = text.length();
		// With no full-width colon, lastIndexOf gives -1, so start is 0 and the whole text is
		// highlighted; with the colon as the last character, start equals end and nothing is
		// highlighted.
		if (start >= 0 && start < end) {
			ssb.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * Handed to loadFreqTable in scanNetworkOperator; it calls the DVBAdapter singleton rather
	 * than the adapter field.
	 */
	private Runnable scanOperator = new Runnable() {

		@Override
		public void run() {
			DVBAdapter.getInstance().StartScanOperator();
		}
	};
}
