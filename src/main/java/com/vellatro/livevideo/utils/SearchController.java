/*
 * Keeps the static search settings, the mode and optional single-frequency parameters, that
 * callers set before startSearch. From them it derives whether operator scanning and channel
 * filtering apply. startSearch makes sure the plugin library is loaded, then chooses one of three
 * DVBAdapter search calls by mode. The state is shared and static, so any later setter call
 * changes what the next search does.
 */
package com.vellatro.livevideo.utils;

import com.vellatro.dvb.ChannelParam;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.biz.DVBDataManager;
import com.vellatro.livevideo.fragment.BaseFragment;
import com.vellatro.livevideo.fragment.FragmentUtil;

/**
 * 用于处理搜索的控制条件,在开始搜索前,需要先设置需要的条件
 */
@SuppressWarnings("ALL")
public class SearchController {
	public static final int SEARCH_AUTO = 0;// 全自动搜索
	public static final int SEARCH_FULL = 1;// 全搜索
	public static final int SEARCH_SINGLE = 2;// 单频点搜索

	private static int searchType = SEARCH_AUTO;
	private static ChannelParam singleSearchParam;
	/**
	 * Fetched once, when the class is initialised, and reused for every search.
	 */
	private static DVBAdapter dvbAdapter = DVBAdapter.getInstance();

	/**
	 * 判断是否从频道设置里面进入的搜索
	 */
	public static boolean isFromChannelSettings() {
		BaseFragment lastFragment = FragmentUtil.getLastFragment();
		BaseFragment channelSettingsFragment = FragmentUtil.getChannelSettingsFragment();
		// Compares object identity rather than equals, so the result is true only when both calls
		// return the same reference.
		return lastFragment == channelSettingsFragment;
	}

	/**
	 * 获取搜索类型
	 */
	public static int getSearchType() {
		return searchType;
	}

	/**
	 * 必须首先设置搜索类型
	 */
	public static void setSearchType(int searchType) {
		SearchController.searchType = searchType;
	}

	/**
	 * 设置单频点搜索参数
	 */
	public static void setSingleSearchParam(ChannelParam singleSearchParam) {
		SearchController.singleSearchParam = singleSearchParam;
	}

	/**
	 * 该方法依赖Configs.SEARCH_SCAN_OPERATOR_ENABLE<br>
	 * 单频点搜索中是肯定没有扫描运营商的
	 */
	public static boolean isScanOperatorOn() {
		return (searchType != SEARCH_SINGLE)
				&& Configs.SEARCH_SCAN_OPERATOR_ENABLE;
	}

	/**
	 * 该方法依赖以下因素<br>
	 * 1、智能过滤开关（默认开启）<br>
	 * 2、单频点搜索中肯定只有一个频道 不过滤<br>
	 * 3、选中的频道来源类型不为0
	 */
	public static boolean isFilterChannelsOn() {
		// Reads the flag from the "icast" file with a default of true, so filtering stays on until
		// that key is stored as false. Single-frequency searches and the DTMB_SOURCE type never
		// filter.
		return   SPUtil.getBoolean("smart_filter_enable", true)
																		&& searchType != SEARCH_SINGLE &&
				(AppData.userSelectSourceType != AppData.DTMB_SOURCE);
	}

	public static void startSearch() {
		/* 确保插件库已加载 */
		DVBDataManager dvbDataManager = DVBDataManager.getInstance();
		// The load runs only while the manager reports the library as not loaded, so repeated
		// searches skip it.
		if (!dvbDataManager.isPluginLibLoaded()) {
			dvbDataManager.loadPluginLib();
		}

		// SEARCH_SINGLE without parameters does not match here. Since it is neither FULL nor AUTO,
		// it reaches the last branch and runs the full automatic search.
		if ((searchType == SEARCH_SINGLE) && (singleSearchParam != null)) {
			int freq = singleSearchParam.freq;
			int sym = singleSearchParam.sym;
			int mod = singleSearchParam.mod;
			int band = singleSearchParam.band;
			dvbAdapter.SearchSingleFreq(freq, sym, mod, band);
		} else if (searchType == SEARCH_FULL) {
			dvbAdapter.SearchFullFreq();
		} else if (searchType == SEARCH_AUTO) {
			dvbAdapter.SearchAllFreq();
		} else {
			/* 其他搜索类型按全自动搜索处理 */
			dvbAdapter.SearchAllFreq();
		}
	}

}
