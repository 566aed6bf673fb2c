/*
 * Lists the app's option settings as rows and lets the D-pad change them; each row's on/off state
 * lives in SPUtil preferences. On each resume, addElements fills the shared optionsList from
 * string resources. The adapter's getView then reads the preference for each row position to show
 * its label and state. A key listener on the ListView flips a preference on left or right for rows
 * 0 to 9 and updates the selected row's text in place. Center or Enter on rows 10 to 12 opens a
 * dialog or a fragment, so row positions tie addElements, getView, the key listener and
 * setSpecifiedChannel together.
 */
package com.vellatro.livevideo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingsOptionsFragment extends BaseFragment {
	private static String TAG = SettingsOptionsFragment.class.getSimpleName();

	// for saving elements data.
	class OptionsListItem {
		public String name; // 名称
	}

	private View view;
	/**
	 * Set in onAttach and used to inflate rows and to reach the FragmentManager; it stays null
	 * until the fragment is attached.
	 */
	private Activity activity;
	private TextView textViewTitle;
	private ListView optionsListview; ; // options listview
	private OptionsListViewAdapter optionsListViewAdapter;
	/**
	 * One list shared by addElements and the adapter, which keeps this same reference after
	 * setOptionsList. getView also reads this list directly by position.
	 */
	private List<OptionsListItem> optionsList = new ArrayList<OptionsListItem>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_settings_options, container, false);

		textViewTitle = (TextView) view.findViewById(R.id.settingsoptionstitle);
		textViewTitle.setText(R.string.settings_options);
		optionsListview = (ListView) view.findViewById(R.id.settings_options_listview);
		// The ListView itself holds focus and receives keys, so one OnKeyListener on the list
		// handles every row instead of one listener per row.
		optionsListview.setFocusable(true);
		optionsListview.setFocusableInTouchMode(true);
		optionsListview.setSelection(0);

		OnListItemKeyListener onListItemKeyListener = new OnListItemKeyListener();
																					
		optionsListview.setOnKeyListener(onListItemKeyListener);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The adapter is created once and reused. It must exist before addElements runs, because
		// addElements calls notifyDataSetChanged on it.
		if (optionsListViewAdapter == null) {
			optionsListViewAdapter = new OptionsListViewAdapter();
		}
		// Rebuilding on every resume reloads the row labels from resources.
		addElements();
		optionsListViewAdapter.setOptionsList(optionsList);
		optionsListview.setAdapter(optionsListViewAdapter);
		// Focus goes to the list so the key listener receives D-pad events.
		optionsListview.requestFocus();
	}

	private void addElements() {
		// Clearing first keeps repeated resumes from appending a second copy of the 13 rows. The
		// array order fixes each row's position: 0 is smart filter, 9 is key-back, 10 is
		// play-specified-channel, 11 is language and 12 is menu password. getView, onKey and
		// setSpecifiedChannel switch on these same numbers, so a reorder must update all of them
		// together.
		optionsList.clear();
		int[] stringId = {R.string.settings_smart_filter_enable, R.string.settings_detect_smart_card_enable,
				R.string.settings_menu_startup_options_enable, R.string.settings_search_on_startup_enable,
				R.string.settings_often_watch_channellist_enable, R.string.settings_menu_password_enable,
				R.string.settings_detect_upgrade_enable, R.string.settings_launcher_ad,
				R.string.settings_show_banner_enable, R.string.settings_keyback_function,
				R.string.settings_play_specified_channel, R.string.settings_select_language,
				R.string.settings_change_menu_password};
		for (int i = 0; i < stringId.length; i++) {
			OptionsListItem optionsItem = new OptionsListItem();
			optionsItem.name = getString(stringId[i]);
			LogUtil.trace(TAG, "addElements:" + optionsItem.name);
			optionsList.add(optionsItem);
		}
		optionsListViewAdapter.notifyDataSetChanged();
	}

	private class OptionsListViewAdapter extends BaseAdapter {
		private List<OptionsListItem> optionsItemDataList = new ArrayList<OptionsListItem>();

		/**
		 * Keeps the caller's list reference, so later clears and adds on optionsList show up
		 * without calling this again.
		 */
		public void setOptionsList(List<OptionsListItem> datas) {
			optionsItemDataList = datas;
		}

		@Override
		public int getCount() {
			return optionsItemDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtil.trace(TAG, "getView~~position = "+position);
			ViewHolder holder;

			// A recycled row keeps its holder in its tag, so the name and switch lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.settings_options_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.settings_options_name);
				holder.rlOptions = (RelativeLayout) convertView.findViewById(R.id.settings_options_switch);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OptionsListItem optionsItem = optionsList.get(position);
			
			TextView tv = (TextView) convertView.findViewById(R.id.tv_settings_options_set);
			// Rows 0 to 8 show open or close from a preference that defaults to true when never
			// stored. Row 9 defaults to false and shows exit-app or back-to-last-channel instead.
			switch (position) {
				case 0:  //SMART_FILTER_ENABLE
					boolean isSmartFilterEnable = SPUtil.getBoolean("smart_filter_enable", true);
					holder.rlOptions.setVisibility(View.VISIBLE);
					tv.setText(isSmartFilterEnable ? R.string.open : R.string.close);
					break;
					
				case 1:  //DETECT_SMART_CARD_ENABLE
					boolean isDetectSmartCardEnable = SPUtil.getBoolean("detect_smart_card_enable", true);
					holder.rlOptions.setVisibility(View.VISIBLE);
					tv.setText(isDetectSmartCardEnable ? R.string.open : R.string.close);
					break;
					
				case 2://AUTO_STARTUP_OPTIONS_ENABLE
					boolean isAutoStartupOptionsEnable = SPUtil.getBoolean("auto_startup_options_enable", true);
					holder.rlOptions.setVisibility(View.VISIBLE);
					tv.setText(isAutoStartupOptionsEnable ? R.string.open : R.string.close);
					break;
					
				case 3:  //SEARCH_ON_STARTUP_ENABLE
					boolean isSearchOnStartupEnable = SPUtil.getBoolean("search_on_startup_enable", true);
					holder.rlOptions.setVisibility(View.VISIBLE);
					tv.setText(isSearchOnStartupEnable ? R.string.open : R.string.close);
					break;
					
				case 4:  //OFTEN_WATCH_CHANNELLIST_ENABLE
					boolean isOftenWatchChannellist = SPUtil.getBoolean("often_watch_channellist_enable", true);
					holder.rlOptions.setVisibility(View.VISIBLE);
					tv.setText(isOftenWatchChannellist ? R.string.open : R.string.close);
					break;
					
				case 5:  //MENU_PASSWORD_ENABLE
					boolean isMenuPasswordEnable = SPUtil.getBoolean("menu_password_enable", true);
					holder.rlOptions.setVisibility(View.VISIBLE);
					tv.setText(isMenuPasswordEnable ? R.string.open : R.string.close);
					break;
					
				case 6:  //DETECT_UPGRADE_ENABLE
					boolean isDetectUpgradeEnable = SPUtil.getBoolean("detect_upgrade_enable", true);
					holder.rlOptions.setVisibility(View.VISIBLE);
					tv.setText(isDetectUpgradeEnable ? R.string.open : R.string.close);
					break;
				case 7: //update_ad_from_net
				    boolean isUpdateAdFromNetEnable = SPUtil.getBoolean("update_ad_from_net_enable", true);
	                holder.rlOptions.setVisibility(View.VISIBLE);
	                tv.setText(isUpdateAdFromNetEnable ? R.string.open : R.string.close);
	                break;
				case 8://SHOW_BANNER_ENABLE
					boolean isBannerEnable = SPUtil.getBoolean("show_banner_enable", true);
					holder.rlOptions.setVisibility(View.VISIBLE);
					tv.setText(isBannerEnable ? R.string.open : R.string.close);
					break;
					
				case 9://KEYCODE_BACK_TO_EXIT_ENABLE
					boolean isKeyBackFunction = SPUtil.getBoolean("keyback_to_exit_enable", false);
					holder.rlOptions.setVisibility(View.VISIBLE);
					tv.setText(isKeyBackFunction ? R.string.settings_exit_app : R.string.settings_back_to_last_channel);
					break;
					
				case 10://PLAY_SPECIFIED_CHANNEL
					// Without a stored value, the number shown is the current channel index plus
					// one. Example: channel_curr_index 4 and no play_specified_channel gives idx
					// 5, so the row reads "name(5)".
					final int idx = SPUtil.getInt("play_specified_channel", SPUtil.getInt("channel_curr_index", 0) + 1);
					
					holder.tvName.setText(optionsItem.name + "(" + idx + ")");
					
				// Row 10 falls through into rows 11 and 12, so it also hides the switch area.
				case 11://SELECT_LANGUAGE
				case 12://CHANGE_MENU_PASSWORD
					holder.rlOptions.setVisibility(View.GONE);
					break;
				
				default:
					break;
				}
			// Row 10 is skipped so the name with the index suffix set above is not overwritten.
			if (position != 10) {
				holder.tvName.setText(optionsItem.name);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tvName;
			RelativeLayout rlOptions;
		}
	}

	/**
	 * Returns false for every key, so the ListView's own handling still runs afterwards, for
	 * example moving the selection on up and down.
	 */
	private class OnListItemKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			int currentPostion = optionsListview.getSelectedItemPosition();
			LogUtil.trace(TAG, "OnKeyListener~~");
			
			// The selected row's text is changed directly through getSelectedView rather than
			// through a data-set refresh.
			final TextView switchText = (TextView) optionsListview.getSelectedView().findViewById(R.id.tv_settings_options_set);
			
			// Only key-down toggles, so one press flips a setting once. Left and right both flip
			// the value; neither picks a direction.
			if ((KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				LogUtil.trace(TAG, "smfang OnKeyListener1 currentPostion=" + currentPostion);
				switch (currentPostion) {
					// Each toggle reads the stored value with the same default getView uses, shows
					// the opposite label, then stores the negation. Example: with
					// smart_filter_enable never stored, it reads true, shows close and writes
					// false. The next press reads false, shows open and writes true.
					case 0:
						boolean isSmartFilterEnable = SPUtil.getBoolean("smart_filter_enable", true);
						switchText.setText(isSmartFilterEnable ? R.string.close : R.string.open); 
						SPUtil.putBoolean("smart_filter_enable", !isSmartFilterEnable);
						break;
						
					case 1:
						boolean isDetectSmartCardEnable = SPUtil.getBoolean("detect_smart_card_enable", true);
						switchText.setText(isDetectSmartCardEnable ? R.string.close : R.string.open); 
						SPUtil.putBoolean("detect_smart_card_enable", !isDetectSmartCardEnable);
						break;
						
					case 2:
						boolean isAutoStartupOptionsEnable = SPUtil.getBoolean("auto_startup_options_enable", true);
						switchText.setText(isAutoStartupOptionsEnable ? R.string.close : R.string.open); 
						SPUtil.putBoolean("auto_startup_options_enable", !isAutoStartupOptionsEnable);
						break;
						
					case 3:
						boolean isSearchOnStartupEnable = SPUtil.getBoolean("search_on_startup_enable", true);
						switchText.setText(isSearchOnStartupEnable ? R.string.close : R.string.open); 
						SPUtil.putBoolean("search_on_startup_enable", !isSearchOnStartupEnable);
						break;
						
					case 4:
						boolean isOftenWatchChannellist = SPUtil.getBoolean("often_watch_channellist_enable", true);
						switchText.setText(isOftenWatchChannellist ? R.string.close : R.string.open); 
						SPUtil.putBoolean("often_watch_channellist_enable", !isOftenWatchChannellist);
						break;
						
					case 5:
						boolean isMenuPasswordEnable = SPUtil.getBoolean("menu_password_enable", true);
						switchText.setText(isMenuPasswordEnable ? R.string.close : R.string.open); 
						SPUtil.putBoolean("menu_password_enable", !isMenuPasswordEnable);
						break;
						
					case 6:
						boolean isDetectUpgradeEnable = SPUtil.getBoolean("detect_upgrade_enable", true);
						switchText.setText(isDetectUpgradeEnable ? R.string.close : R.string.open); 
						SPUtil.putBoolean("detect_upgrade_enable", !isDetectUpgradeEnable);
						break;
					case 7:
	                    boolean isUpdateAdFromNetEnable = SPUtil.getBoolean("update_ad_from_net_enable", true);
	                    switchText.setText(isUpdateAdFromNetEnable ? R.string.close : R.string.open); 
	                    SPUtil.putBoolean("update_ad_from_net_enable", !isUpdateAdFromNetEnable);
						break;
					case 8:
						boolean isBannerEnable = SPUtil.getBoolean("show_banner_enable", true);
						switchText.setText(isBannerEnable ? R.string.close : R.string.open); 
						SPUtil.putBoolean("show_banner_enable", !isBannerEnable);
						break;
						
					case 9:
						// Row 9 uses default false, as in getView, so its first press stores true
						// and shows the exit-app label.
						boolean isKeyBackFunction = SPUtil.getBoolean("keyback_to_exit_enable", false);
						switchText.setText(isKeyBackFunction ? R.string.settings_back_to_last_channel : R.string.settings_exit_app); 
						SPUtil.putBoolean("keyback_to_exit_enable", !isKeyBackFunction);
						break;
					default:
						break;
				}
				
			} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				// Center and Enter act only on rows 10 to 12; the toggle rows ignore them.
				LogUtil.trace(TAG, "OnKeyListener2 currentPostion=" + currentPostion);
				switch (currentPostion) {
					case 10:
						// The tag string names the dialog within the FragmentManager.
						DialogFragmentUtil.showDialog(activity.getFragmentManager(), DialogFragmentUtil.getSpecifiedProgramInputDialog(), "SpecifiedProgramInputDialog");
						break;
					case 11:
						FragmentUtil.showFragment(activity, FragmentUtil.getSelectLanguageFragment(), R.id.fl_livevideo_select_language_container, true);
						break;
					case 12:
						((MenuPasswordInputDialog) DialogFragmentUtil.getMenuPasswordInputDialog()).setPasswordFlag(true); 
						DialogFragmentUtil.showDialog(activity.getFragmentManager(), DialogFragmentUtil.getMenuPasswordInputDialog(), "MenuPasswordInputDialog");
						break;
					default:
						break;
				}
			}
			return false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.trace(TAG, "onStop~~~");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		// Returns 1 for Menu, center, Enter, left, right and Back, and 2 for any other key. Up and
		// down fall into the default.
		int ret = 2;

		switch (keyCode) {

			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				ret = 1;
				break;

			case KeyEvent.KEYCODE_BACK:
				FragmentUtil.popBackStack(activity.getFragmentManager());
				ret = 1;
				break;

			default:
				ret = 2;
				break;
		}
		return ret;
	}
	
	/**
	 * Rebuilds the row views so row 10 reads play_specified_channel again, and keeps it selected.
	 */
	public void setSpecifiedChannel() {
		optionsListViewAdapter.notifyDataSetChanged();
		// Position 10 is the play-specified-channel row in addElements' order.
		optionsListview.setSelection(10);
	}
}
