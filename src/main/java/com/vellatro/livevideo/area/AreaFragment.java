/*
 * Lets the user choose a province, a city and an operator with D-pad keys or full-screen grid
 * dialogs, then saves the choice to shared preferences. onResume reloads the saved indices, shows
 * the province and city, and posts a delayed INVALIDATE_OPERATORS_DATA message. InitializeHandler
 * turns that message into an OperatorTask, which fetches the city's operators through
 * getOperatorInfo and caches them in static arrays. The key listener and the grid dialog change
 * provinceId, cityId and operatorId and re-post the message. The confirm row saves through
 * SaveSharedPreferencesTask and sends message 602 to the host's handler. The host must be a
 * LiveVideoActivity implementing OnAreaSelectClickListener, because onAttach casts it to both.
 */
package com.vellatro.livevideo.area;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.LiveVideoActivity;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.net.WebServiceManage;
import com.vellatro.livevideo.tools.BindOperatorThread;
import com.vellatro.livevideo.tools.Utils;
import com.vellatro.livevideo.tools.VideoTools;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaFragment extends Fragment {
	
	/**
	 * Host activity stored in onAttach; every string lookup, dialog and preferences access goes
	 * through it, so the fragment must be attached before any of them runs.
	 */
	private Activity mActivity;
	
	/**
	 * Callback contract for the host; onAttach casts the activity to this type, so a host that
	 * does not implement it fails with a ClassCastException on attach.
	 */
	public static interface OnAreaSelectClickListener {
		//选择搜索范围
		public abstract void openSearchSelectViewContainer (boolean isIniti);
		//快搜
		public abstract void quickSearchMenuClick ();
		//手搜
		public abstract void manualSearchMenuClick ();
		//自动搜索
		public abstract void autoSearchMenuClick ();
		public abstract void showDlgAutoSearch();
		//显示参数区域
		public abstract void showAreaSelectFragment (boolean isShow);
	}
	/**
	 * Message codes for InitializeHandler; of these, only INVALIDATE_OPERATORS_DATA has a case in
	 * handleMessage, and the other values fall to the default branch and do nothing.
	 */
	private final static int INVALIDATE_ALL_DATA = 0x00;
	private final static int INVALIDATE_PROVINCE_DATA = 0x01;
	private final static int INVALIDATE_CITY_DATA = 0x02;
	private final static int INVALIDATE_OPERATORS_DATA = 0x03;
	private final static int GET_OPERATORS_DATA = 0x04;

	
	/**
	 * Value onKeyDown returns for keys it does not map, the back key included.
	 */
	private final static int DEFAULT_NO_VALUE = 0;
	private static String AREA_SHARED_PROVENCE_VALUE = "";
	private static String AREA_SHARED_CITY_VALUE = "";
	private static String AREA_SHARED_OPERATORS_VALUE = "";
	
	OnAreaSelectClickListener areaSelectClickListener;
	
	/**
	 * Map keys shared by getOperatorInfo, which fills the map, and OperatorTask, which reads the
	 * name and code arrays back out of it.
	 */
	private static String AREA_OPERATORS_NAME_HASHMAP_KEY = "area_operators_name_key";
	private static String AREA_OPERATORS_CODE_HASHMAP_KEY = "area_operators_code_key";

	private final String jsonAreaFile = "json_area.txt";
	private SharedPreferences mAreaSharedPreferences = null;
	
	/**
	 * Province and city names come from AreaData and are indexed by provinceId and cityId; the
	 * city names for provinceId p are mCityArray[p].
	 */
	private static String[] mProvinceArray = AreaData.mProvinceArray;
	private static String[][] mCityArray = AreaData.mCityArray;
	/**
	 * Operator cache with one slot per (province, city), sized by province count and the largest
	 * city count. Each slot starts as a 50-entry array of nulls until OperatorTask replaces it
	 * with the fetched array, so its length alone does not show whether data has loaded.
	 */
	private static String[][][] mOperatorsArray = new String[mProvinceArray.length][AreaActivity.maxCityCount(mCityArray)][50];
	
	private static String[] mProvinceArrayCode = AreaData.mProvinceArrayCode;
	/**
	 * Operator codes in the same shape as mOperatorsArray; mOperatorsArrayCode[p][c][o] is the
	 * code for the name mOperatorsArray[p][c][o].
	 */
	private static String[][][] mOperatorsArrayCode = new String[mProvinceArray.length][AreaActivity.maxCityCount(mCityArray)][50];
	private static String[][] mCityArrayCode = AreaData.mCityArrayCode;
	
	
	/**
	 * Shared flag that is true while a fetch is pending or when the current selection has no
	 * operators. It gates operator stepping, the operator grid's content and the confirm row's
	 * focusability.
	 */
	private static boolean noOperators = false;

	/**
	 * Delays before a fetch starts: 1000 ms after D-pad changes and province picks, so rapid key
	 * presses collapse into one request, and 200 ms after a city pick and in onResume.
	 */
	private static int mMessageDelayedTime = 1000;
	private static int mMessageDelayedTime2 = 200;
	private TextView areaSettingsProvenceValue = null;
	private TextView areaSettingsCityValue = null;
	private TextView areaSettingsOperatorsValue = null;

	/**
	 * Values passed as the last argument of saveSharedPreferences: SAVE_CODE when an operator is
	 * chosen, SAVE_NAME when only the province and city are.
	 */
	private final int AREA_SHARED_SAVE_CODE = 1;
	private final int AREA_SHARED_SAVE_NAME = 0;

	/**
	 * Current selection as indices into the arrays. operatorId -1 means no operator; onPostExecute
	 * and the key handlers reset it to 0.
	 */
	private int provinceId = 0;
	private int cityId = 0;
	private int operatorId = -1;
	/**
	 * True until the first OperatorTask finishes after onResume; only that first completion keeps
	 * the saved operatorId, and later ones reset it to 0.
	 */
	private boolean isFirstInto = true;
	
	private RelativeLayout areaSettingsOperatorsMode;
	private RelativeLayout areaSettingsButtonMode;
	private RelativeLayout areaSettingsButtonCancel;
	private RelativeLayout areaSettingsProvenceMode ;
	private RelativeLayout areaSettingsCityMode ;
	private TextView area_settings_completed ;

	String[] mProvinceAdapter = null;
	String[] mCityAdapter = null;
	String[] mOperatorsAdapter = null;
	
	private OperatorTask mOperatorTask = null;
	private SaveSharedPreferencesTask mSaveSharedPreferencesTask = null;

	private InitializeHandler mInitializeHandler = null;
	private Handler msgHandler;
	
	/**
	 * While true, the operator label shows the saved operator name areaOpeatorsDefaultInfo instead
	 * of the loading or no-select text. The first OperatorTask completion clears it, and onResume
	 * sets it again.
	 */
	private boolean isDefaultInfo = true;	
	/**
	 * Operator name read from preferences in hasAreaSettingData; the confirm row compares the
	 * label against it to decide whether anything needs saving.
	 */
	String areaOpeatorsDefaultInfo = "";
	
	/**
	 * Created in onCreate with no Looper argument, so it runs on the main thread. Each
	 * INVALIDATE_OPERATORS_DATA message builds a new OperatorTask from the provinceId and cityId
	 * current when the message fires, not when it was posted.
	 */
	private class InitializeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INVALIDATE_OPERATORS_DATA:
				mOperatorTask = new OperatorTask(provinceId, cityId);
				mOperatorTask.execute(new String[] { "OperatorTask" });
				break;
			default:
				break;
			}
		}
	}


	/**获取省市运营商的数据
	 * 
	 * 
	 */
	private class OperatorTask extends AsyncTask<String, Integer, String> {
		/**
		 * Indices captured at construction; onPostExecute compares them with the live selection to
		 * tell whether this result is stale.
		 */
		private int mProvenceId = -1;
		private int mCityId = -1;

		private String operatStr[] = null;
		private String operatCodeStr[] = null;
		/**
		 * Starts true, so an exception or negative indices in doInBackground report "no operators"
		 * instead of leaving the result undecided.
		 */
		private boolean mNoOperators = true;
		HashMap<String, String[]> hashMap = null;

		public OperatorTask(int provenceId, int cityId) {
			mProvenceId = provenceId;
			mCityId = cityId;

		}

		/**
		 * Runs on the main thread before the fetch. It marks the operators unknown and makes the
		 * confirm row unfocusable until onPostExecute restores focus.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isDefaultInfo) {
				areaSettingsOperatorsValue.setText(areaOpeatorsDefaultInfo);
			} else {
				areaSettingsOperatorsValue
						.setText(mActivity
								.getString(R.string.area_settings_loading));
			}
			noOperators = true;
			areaSettingsButtonMode.setFocusable(false);
		}

		/**
		 * Network work runs on the worker thread; any exception is logged and swallowed, leaving
		 * mNoOperators true and the cache slot unchanged.
		 */
		protected String doInBackground(String... params) {
			try {
				if (mProvenceId >= 0 && mCityId >= 0) {
					// The city code selects the request; for example, provinceId 2 and cityId 3
					// send mCityArrayCode[2][3] as the "loc" parameter.
					hashMap = getOperatorInfo(mCityArrayCode[mProvenceId][mCityId]);
					if (hashMap != null) {
						operatStr = hashMap.get(AREA_OPERATORS_NAME_HASHMAP_KEY);
						operatCodeStr = hashMap.get(AREA_OPERATORS_CODE_HASHMAP_KEY);
						if (operatStr != null && operatCodeStr != null) {
							// Written from the worker thread, only to this task's own cache slot.
							mNoOperators = false;
							// Replaces the 50-slot placeholder with the exact-length fetched
							// arrays, so later length checks on this slot match the real operator
							// count.
							mOperatorsArray[mProvenceId][mCityId] = operatStr;
							mOperatorsArrayCode[mProvenceId][mCityId] = operatCodeStr;
						} else {
							mNoOperators = true;
						}
					} else {
						mNoOperators = true;
					}
				}
			} catch (Exception e) {
				Common.Loge(getClass().getSimpleName(), e.getMessage());
			}
			return null;
		}

		/**
		 * If the user moved to another province or city while this task ran, its result is ignored
		 * and noOperators stays true as the newer change set it. The newer queued task then
		 * decides.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (mProvenceId == provinceId && mCityId == cityId) {
				noOperators = mNoOperators;
			}
			// Decides operatorId. On the first completion after resume, a saved operatorId of 2
			// with 4 operators loaded is kept, while a saved 5 is out of range and becomes 0.
			// Every later completion resets it to 0.
			if (noOperators || provinceId < 0 || cityId < 0) {
				operatorId = 0;
				areaSettingsOperatorsValue.setText(mActivity.getString(R.string.area_settings_no_select));
			} else if (mOperatorsArray.length > 0 && mOperatorsArray[provinceId].length > 0) {
				if (isFirstInto) {
					if (operatorId > -1 && operatorId <= mOperatorsArray[provinceId][cityId].length - 1) {
						Common.Logd(getClass().getSimpleName(), "operatorId -5 " + operatorId);					
					} else {
						Common.Logd(getClass().getSimpleName(), "operatorId --6 " + operatorId);					

						 operatorId = 0;				
					}
					
					isFirstInto = false;
				} else {
					operatorId = 0;
				}
			}
			Common.Logd("test", "OperatorTask---->>>  mProvenceId" + mProvenceId + " cityId " + cityId + "  operatorId" + operatorId);
			// The first completion shows the saved operator name, which lets the confirm row exit
			// without saving. Later completions show no-select, so the user must pick an operator
			// before confirm is accepted.
			if (isDefaultInfo) {
				areaSettingsOperatorsValue.setText(areaOpeatorsDefaultInfo);
				isDefaultInfo = false;

			} else {
				areaSettingsOperatorsValue.setText(mActivity.getString(R.string.area_settings_no_select));
			}
			// Focus returns to the confirm row only after a fetch finishes, pairing with
			// onPreExecute and the key handlers that disable it.
			areaSettingsButtonMode.setFocusable(true);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Both casts throw if the host is not a LiveVideoActivity implementing
		// OnAreaSelectClickListener. msgHandler is cached here and refetched later if it is null.
		areaSelectClickListener = (OnAreaSelectClickListener) activity;
		msgHandler = ((LiveVideoActivity) activity).msgHandler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must exist before onResume posts its first fetch message to it.
		mInitializeHandler = new InitializeHandler();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Binds the five focusable rows and gives them one shared key listener; initial focus goes
		// to the province row.
		View view =  inflater.inflate(R.layout.fragment_area_settings,container, false);
		areaSettingsProvenceMode = (RelativeLayout)view.findViewById (R.id.area_settings_provence_mode);
		areaSettingsCityMode = (RelativeLayout)view.findViewById (R.id.area_settings_city_mode);
		areaSettingsOperatorsMode = (RelativeLayout) view.findViewById(R.id.area_settings_operators_mode);
		areaSettingsButtonMode = (RelativeLayout)view.findViewById(R.id.area_settings_button_mode);
		areaSettingsButtonCancel = (RelativeLayout)view.findViewById(R.id.area_settings_button_cancel);
		
		
		areaSettingsProvenceValue = (TextView) view.findViewById(R.id.area_settings_provence_value);
		// Fixed width in pixels for the province label.
		areaSettingsProvenceValue.setWidth(200);

		areaSettingsCityValue = (TextView) view.findViewById(R.id.area_settings_city_value);
		areaSettingsOperatorsValue = (TextView) view.findViewById(R.id.area_settings_operators_value);
		area_settings_completed = (TextView) view.findViewById(R.id.area_settings_completed);
		
		areaSettingsProvenceMode.setOnKeyListener(listener);
		areaSettingsCityMode.setOnKeyListener( listener);
		areaSettingsOperatorsMode.setOnKeyListener( listener);
		areaSettingsButtonMode.setOnKeyListener( listener);
		areaSettingsButtonCancel.setOnKeyListener(listener);

		areaSettingsProvenceMode.requestFocus();
		return view ;
	}
	
 
	/**
	 * Shared key handler for all five rows; it acts only on key-down and returns false on key-up.
	 * Left and right step through the list of the focused row, and center or enter opens a grid
	 * dialog or finishes. Returning false on the two button rows lets the system move focus.
	 */
	private View.OnKeyListener listener  = new  View.OnKeyListener(){

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if (event.getAction() == KeyEvent.ACTION_UP)
				return false;
			
			int resId = v.getId();
			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				//左
			 	if(resId == R.id.area_settings_provence_mode){
			 		
			 		// provinceId is 0 or more after onResume, so the else dialog appears only when
			 		// it is negative. Pressing left at index 0 stays at 0 but still resets the
			 		// city and re-queues a fetch.
			 		if(provinceId >= 0){
						provinceId = provinceId - 1 ;
						if(provinceId < 0 ){
							provinceId = 0 ;
						}
						cityId = 0 ;
						operatorId = 0 ;
						
						areaSettingsProvenceValue.setText(mProvinceArray[provinceId]);
						if(mCityArray.length > 0 &&  mCityArray[provinceId].length > 0){
							cityId = 0 ;
							areaSettingsCityValue.setText(mCityArray[provinceId][cityId]);
							// Removing the pending message before posting debounces the fetch:
							// three presses within 1000 ms leave one message, which fetches for
							// the last province.
							mInitializeHandler.removeMessages(INVALIDATE_OPERATORS_DATA);
							Message message = mInitializeHandler.obtainMessage();
							message.what = INVALIDATE_OPERATORS_DATA;
							mInitializeHandler.sendMessageDelayed(message, mMessageDelayedTime);
							
							// Until the delayed fetch completes, the label shows no-select,
							// operators count as absent, and confirm cannot take focus.
							areaSettingsOperatorsValue.setText(mActivity.getString(R.string.area_settings_no_select));
							noOperators = true;
							areaSettingsButtonMode.setFocusable(false);
						}	
					}else{
						// Reached only with a negative provinceId; pressing OK also sets the city
						// and operator to -1.
						AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.area_settings_get_provence_info)).setPositiveButton(mActivity.getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {

							
							public void onClick(DialogInterface dialog, int which) {

								// Marks the city and operator as unset while the province is
								// unset, so the city and operator rows show their own prompts.
								cityId = -1 ;
								operatorId = -1 ;
								dialog.dismiss();
							}
						}).create();
						dialog.show();
					}						
			 	}else if(resId == R.id.area_settings_city_mode){
			 		
					if(provinceId >= 0){
						// Steps back one city, clamping at 0, then resets the operator and queues
						// a fresh fetch for the new city.
						if(cityId >= 0){
							cityId = cityId - 1 ;
							if(cityId < 0){
								cityId = 0 ;
							}
							operatorId = 0 ;
							areaSettingsCityValue.setText(mCityArray[provinceId][cityId]);
							mInitializeHandler.removeMessages(INVALIDATE_OPERATORS_DATA);

							Message message = mInitializeHandler.obtainMessage();
							message.what = INVALIDATE_OPERATORS_DATA;
							mInitializeHandler.sendMessageDelayed(message, mMessageDelayedTime);
							
							areaSettingsOperatorsValue.setText(mActivity.getString(R.string.area_settings_no_select));
							noOperators = true;
							areaSettingsButtonMode.setFocusable(false);
						}							
					}else{
						AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.area_settings_provence_info)).setPositiveButton(mActivity.getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {

							
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						}).create();
						dialog.show();
					}
				
		 		}else if(resId == R.id.area_settings_operators_mode){
				// Operator stepping needs a valid province and city. It moves back only when
				// operators are loaded, clamping at 0; otherwise it resets operatorId to 0 and
				// leaves the label as it is.
				if (provinceId < 0 || cityId < 0) {
					AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.area_settings_provence_city_info)).setPositiveButton(mActivity.getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {

						
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					}).create();
					dialog.show();
				} else if (!noOperators) {
					if (operatorId >= 0) {
						operatorId = operatorId - 1 ;
						if (operatorId < 0) {
							operatorId = 0 ;
						}
						areaSettingsOperatorsValue.setText(mOperatorsArray[provinceId][cityId][operatorId]);
					} else if (mOperatorsArray.length > 0 && mOperatorsArray[provinceId].length > 0 && mOperatorsArray[provinceId][cityId].length > 0) {
						operatorId = 0;
					} else {
						operatorId = 0;
					}
				} else {
					operatorId = 0;
				}
						
				}else if(resId == R.id.area_settings_button_mode){
					return false;
				}else if(resId == R.id.area_settings_button_cancel){
					return false;
				}
			 	return true;
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				//右
			 	if(resId == R.id.area_settings_provence_mode){
					
			 		
			 		// Steps forward one province and clamps at the last index, so with N provinces
			 		// a press at N-1 stays at N-1 but still re-queues a fetch.
			 		if(provinceId >= 0 && provinceId <= mProvinceArray.length - 1){
			 			
						provinceId = provinceId + 1 ;
						if(provinceId > mProvinceArray.length - 1){
							provinceId = mProvinceArray.length - 1;
						}
						
						areaSettingsProvenceValue.setText(mProvinceArray[provinceId]);
						if(mCityArray.length > 0 &&  mCityArray[provinceId].length > 0){
							cityId = 0 ;
							areaSettingsCityValue.setText(mCityArray[provinceId][cityId]);
							mInitializeHandler.removeMessages(INVALIDATE_OPERATORS_DATA);

							Message message = mInitializeHandler.obtainMessage();
							message.what = INVALIDATE_OPERATORS_DATA;
							mInitializeHandler.sendMessageDelayed(message, mMessageDelayedTime);
							
							areaSettingsOperatorsValue.setText(mActivity.getString(R.string.area_settings_no_select));
							noOperators = true;
							areaSettingsButtonMode.setFocusable(false);
						}	
					}else{
						AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.area_settings_get_provence_info)).setPositiveButton(mActivity.getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {

							
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						}).create();
						dialog.show();
					}						
			 	}else if(resId == R.id.area_settings_city_mode){
			 		
					if(provinceId >= 0){
						// Steps forward within the current province's cities and clamps at its
						// last city, then queues a fetch.
						if(cityId >= 0 && cityId <= mCityArray[provinceId].length - 1 ){
							cityId = cityId + 1 ;
							if(cityId > mCityArray[provinceId].length - 1){
								cityId = mCityArray[provinceId].length - 1;
							}
							areaSettingsCityValue.setText(mCityArray[provinceId][cityId]);
							mInitializeHandler.removeMessages(INVALIDATE_OPERATORS_DATA);

							Message message = mInitializeHandler.obtainMessage();
							message.what = INVALIDATE_OPERATORS_DATA;
							mInitializeHandler.sendMessageDelayed(message, mMessageDelayedTime);
							
							areaSettingsOperatorsValue.setText(mActivity.getString(R.string.area_settings_no_select));
							noOperators = true;
							areaSettingsButtonMode.setFocusable(false);
						}							
					}else{
						AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.area_settings_provence_info)).setPositiveButton(mActivity.getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {

							
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						}).create();
						dialog.show();
					}
					
		 		}else if(resId == R.id.area_settings_operators_mode){

					if (provinceId < 0 || cityId < 0) {
						AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.area_settings_provence_city_info)).setPositiveButton(mActivity.getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {

							
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						}).create();
						dialog.show();
					} else {
						// While the label still shows no-select, the first right press selects
						// operator 0 instead of skipping to 1. For example, from no-select with
						// operatorId 0, one press shows the first name and the next press shows
						// the second.
						if (!noOperators && mOperatorsArray[provinceId].length > 0) {
							if (operatorId >= 0 && operatorId <= mOperatorsArray[provinceId][cityId].length - 1) {
								if (areaSettingsOperatorsValue.getText().toString().trim().equals(mActivity.getString(R.string.area_settings_no_select))) {
									operatorId = 0;
								} else {
									operatorId = operatorId + 1;
								}
								// Clamps at the slot's real length, which is the fetched count
								// once OperatorTask has replaced the placeholder.
								if (operatorId > mOperatorsArray[provinceId][cityId].length - 1) {
									operatorId = mOperatorsArray[provinceId][cityId].length - 1;
								}
								areaSettingsOperatorsValue.setText(mOperatorsArray[provinceId][cityId][operatorId]);
							}
						} else {
							operatorId = 0 ;
							areaSettingsOperatorsValue.setText(mActivity.getString(R.string.area_settings_no_select));
						}
					}
						
				}else if(resId == R.id.area_settings_button_mode){
					return false;
				}else if(resId == R.id.area_settings_button_cancel){
					return false;
				}
			 	return true;
				
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				//下

			}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
				//上
			}else if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER  ||  keyCode == KeyEvent.KEYCODE_ENTER ){
				//确定
			 	if(resId == R.id.area_settings_provence_mode){

					// Center or enter opens the grid for the focused row; the dialog's constructor
					// chooses between province, city and operator lists.
					new GridViewDialog(mActivity).show();
			 	}else if(resId == R.id.area_settings_city_mode){

					if(provinceId >= 0){
						new GridViewDialog(mActivity, provinceId).show();
					}else{
						AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.area_settings_provence_info)).setPositiveButton(mActivity.getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {

							
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						}).create();
						dialog.show();
					}
				}else if(resId == R.id.area_settings_operators_mode){
					// The operator grid opens whether or not operators have loaded; selectOperator
					// supplies an empty list when noOperators is true.
					if (provinceId >= 0 && cityId >= 0) {
						if (!noOperators) {
							new GridViewDialog(mActivity, provinceId, cityId).show();
						} else {
							new GridViewDialog(mActivity, provinceId, cityId).show();
						}
					} else {
						AlertDialog dialog = new AlertDialog.Builder(mActivity)
								.setMessage(mActivity.getString(R.string.area_settings_provence_city_info))
								.setPositiveButton(mActivity.getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {

									
									public void onClick(DialogInterface dialog, int which) {

										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}
				} else if(resId == R.id.area_settings_button_mode) {
					// Confirm is refused while the label shows the no-select or loading text. A
					// long toast appears 90 px above the bottom, and the key is not consumed.
					String str = areaSettingsOperatorsValue.getText().toString().trim();
					boolean isNoSelect = false;					
					if (str != null && (str.equals(mActivity.getString(R.string.area_settings_no_select)) || str.equals(mActivity.getString(R.string.area_settings_loading)))) {
						isNoSelect = true;
					}
					
					if (isNoSelect) {
						LayoutInflater layoutInflaterter = mActivity.getLayoutInflater();
						View toastView = layoutInflaterter.inflate(R.layout.toast_layout, null);
						if (toastView != null) {
							TextView textView = (TextView)toastView.findViewById(R.id.message);
							textView.setText(getString(R.string.area_settings_no_select));
							textView.setTextSize(VideoTools.px2dip(mActivity, 22.0f));
							mToast = new Toast(mActivity);
							mToast.setGravity(Gravity.BOTTOM, 0, 90);
							mToast.setDuration(Toast.LENGTH_LONG);
							mToast.setView(toastView);
							mToast.show();
						}
						return false;
					}
					
					// If the label still shows the saved operator name, nothing is written;
					// otherwise saveSharedPreferences queues the save first. Both paths then send
					// message 602 to the host and consume the key.
					boolean isDefaultValue = areaSettingsOperatorsValue.getText().toString().trim().equals(areaOpeatorsDefaultInfo);
					if (isDefaultValue) {
						// msgHandler can be null if the host had not created its handler before
						// onAttach, so it is read again from the activity at this point.
						if (msgHandler == null) {
							msgHandler = ((LiveVideoActivity)getActivity()).msgHandler;
							msgHandler.sendEmptyMessage(602);
							return true;
						} else {
							msgHandler.sendEmptyMessage(602);
							return true;
						}
					} else {
						saveSharedPreferences();
						if (msgHandler == null) {
							msgHandler = ((LiveVideoActivity)getActivity()).msgHandler;
							msgHandler.sendEmptyMessage(602);
							return true;
						} else {
							msgHandler.sendEmptyMessage(602);
							return true;
						}
					}
					
				} else if (resId == R.id.area_settings_button_cancel) {
					// Cancel sends the same message 602 as confirm but skips the save.
					if (msgHandler == null) {
						msgHandler = ((LiveVideoActivity)getActivity()).msgHandler;
						msgHandler.sendEmptyMessage(602);
						return true;
					} else {
						msgHandler.sendEmptyMessage(602);
						return true;
					}
				}
				// Center or enter on any row is consumed whether or not it did anything.
				return true;
			}
			
			
			// Up, down and other keys are not consumed, so the system moves focus between rows.
			return false;
		}
	};
	/**
	 * Holds the most recent confirm-refusal toast, replaced on each refusal.
	 */
	Toast mToast = null;
	
	
	 /**
		 * 自定义GridViewDialog
		 **/
		private class  GridViewDialog extends Dialog implements AdapterView.OnItemClickListener {

			/**
			 * Activity context used to read the display size for the dialog window.
			 */
			private Context context;
			/**
			 * The list type shown, which tells onItemClick how to read the clicked position; it
			 * returns to DEFAULTTYPE just before the dialog dismisses.
			 */
			private static final int DEFAULTTYPE = -1;
			private static final int PROVINCE = 0;
			private static final int CITY = 1;
			private static final int OPERATOR = 2;
			private AreaGridView mAreaGridView;
			private TextView area_select_title = null;
			private RelativeLayout gridviewlayout;
			private int mProvenceId = -1;
			private int mCityId = -1;
			private int mGridVIewType = DEFAULTTYPE;
		
			/**
			 * Province list dialog; it shows every province name.
			 */
			public GridViewDialog(Context context) {
				super(context,R.style.FullGridViewDialog);
				this.context = context;
				mGridVIewType = PROVINCE;
				setGridDialogViewProperty();
				area_select_title.setText(mActivity.getString(R.string.area_settings_provence_info));
				if (mAreaGridView != null && mProvinceArray != null) {
					selectProvince(mAreaGridView, mProvinceArray);
				}
			}
			
			
			/**
			 * City list dialog for the given province index.
			 */
			public GridViewDialog(Context context, int provenceId) {
				super(context,R.style.FullGridViewDialog);
				this.context = context;
				this.mProvenceId = provenceId;
				mGridVIewType = CITY;
				setGridDialogViewProperty();
				area_select_title.setText(mActivity.getString(R.string.area_settings_city_info));
				if (mAreaGridView != null && mCityArray != null) {
					selectCity(mAreaGridView, mCityArray, mProvenceId);
				}
			}

			
			/**
			 * Operator list in a single column for the given province and city.
			 */
			public GridViewDialog(Context context, int provenceId, int cityId) {
				super(context,R.style.FullGridViewDialog);
				this.context = context;
				this.mProvenceId = provenceId;
				this.mCityId = cityId;
				mGridVIewType = OPERATOR;
				setGridDialogViewProperty();
				area_select_title.setText(mActivity.getString(R.string.area_settings_operators_info));
				if (mAreaGridView != null) {
					mAreaGridView.setNumColumns(1);
					selectOperator(mAreaGridView, mOperatorsArray, mProvenceId, mCityId);
				}
			}


			/**
			 * Must run before each constructor sets the title, because it binds area_select_title.
			 * It sizes the window to the full display with no dimming, and a touch outside cancels
			 * the dialog.
			 */
			private void setGridDialogViewProperty() {
				setContentView(R.layout.activity_area_settings_gridview);
				Display display = ((Activity)context).getWindowManager().getDefaultDisplay(); 
				int width = display.getWidth();
				int height = display.getHeight();
				gridviewlayout = (RelativeLayout) findViewById(R.id.gridviewlayout);
				Window gridviewWindow = this.getWindow();
				WindowManager.LayoutParams gridviewlp = gridviewWindow.getAttributes();
				area_select_title  = (TextView) findViewById(R.id.area_select_title);
				mAreaGridView = (AreaGridView) findViewById(R.id.gridview_start_with0);
				gridviewlp.dimAmount = 0f;
				gridviewlp.gravity = Gravity.CENTER;
				gridviewlp.width = width;
				gridviewlp.height = height;

				gridviewWindow.setAttributes(gridviewlp);
				mAreaGridView.setOnItemClickListener(this);
				
				this.setCanceledOnTouchOutside(true);
			}

			
			
			 
			/**
			 * position indexes the list currently shown. A province pick resets the city to 0 and
			 * queues a fetch after 1000 ms; a city pick queues one after 200 ms. An operator pick
			 * shows that operator's name, or no-select if operators are absent.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				if (mGridVIewType == PROVINCE) {
					provinceId = position;
					if(mProvinceArray[provinceId] != null){
						areaSettingsProvenceValue.setText(mProvinceArray[provinceId]);
					}
					if(mCityArray.length > 0 &&  mCityArray[provinceId].length > 0){
						cityId = 0 ;
						areaSettingsCityValue.setText(mCityArray[provinceId][cityId]);
						mInitializeHandler.removeMessages(INVALIDATE_OPERATORS_DATA);

						Message message = mInitializeHandler.obtainMessage();
						message.what = INVALIDATE_OPERATORS_DATA;
						mInitializeHandler.sendMessageDelayed(message, mMessageDelayedTime);
						
						areaSettingsOperatorsValue.setText(mActivity.getString(R.string.area_settings_no_select));
						noOperators = true;
						areaSettingsButtonMode.setFocusable(false);
					}
				} else if (mGridVIewType == CITY) {
					// Unlike a province pick, a city pick does not clear the operator label or
					// confirm focus here; OperatorTask.onPreExecute does that when the queued
					// message fires.
					cityId = position;
					if(mCityArray[provinceId][cityId] != null){
						areaSettingsCityValue.setText(mCityArray[provinceId][cityId]);
					}

					mInitializeHandler.removeMessages(INVALIDATE_OPERATORS_DATA);
					Message message = mInitializeHandler.obtainMessage();
					message.what = INVALIDATE_OPERATORS_DATA;
					mInitializeHandler.sendMessageDelayed(message, mMessageDelayedTime2);
				} else if (mGridVIewType == OPERATOR) {
					operatorId = position;
					if (!noOperators) {
						if(mOperatorsArray[provinceId][cityId][operatorId] != null){
							areaSettingsOperatorsValue.setText(mOperatorsArray[provinceId][cityId][operatorId]);
						}
					} else {
						areaSettingsOperatorsValue.setText(mActivity.getString(R.string.area_settings_no_select));
					}
				}
				// Resets the type before dismissing, so the same dialog cannot act on a second
				// click.
				mGridVIewType = DEFAULTTYPE;
				dismiss();
			}
			
		}
	
	/**
	 * Each time the fragment resumes, the saved selection is reloaded and operators are fetched
	 * again after 200 ms. The first completion restores the saved operator name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		//运营商数据每次都会刷新

		isFirstInto = true ;
		
		isDefaultInfo = true;

		
		// hasAreaSettingData overwrites the two zeroes just assigned with any saved indices
		// greater than 0.
		if (mProvinceArray.length > 0) {
			provinceId = 0;
			cityId = 0;
			hasAreaSettingData();
			areaSettingsProvenceValue.setText(mProvinceArray[provinceId]);
			if(mCityArray.length > 0 &&  mCityArray[provinceId].length > 0){
				areaSettingsCityValue.setText(mCityArray[provinceId][cityId]);
				mInitializeHandler.removeMessages(INVALIDATE_OPERATORS_DATA);
				Message message = mInitializeHandler.obtainMessage();
				message.what = INVALIDATE_OPERATORS_DATA;
				mInitializeHandler.sendMessageDelayed(message, mMessageDelayedTime2);
				}
		}
	}
	

	/**
	 * Maps a key to a focus type: 1 for center, enter and menu, 2 for the four arrows, and
	 * DEFAULT_NO_VALUE for back and all other keys.
	 */
	public int onKeyDown(int keyCode, KeyEvent event) {
		int focusToType = DEFAULT_NO_VALUE;
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER  ||  keyCode == KeyEvent.KEYCODE_ENTER ){
			
			focusToType = 1 ;
			
			
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			
	
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			
			focusToType = 2 ;
			
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			
			focusToType = 1 ;
			
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			
			focusToType = 2 ;
			
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			
			focusToType = 2 ;
			
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			
			focusToType = 2 ;
			
		}
		
		return focusToType;
		
	}

	/**
	 * 读取保存的区域信息
	 */
	public void hasAreaSettingData() {
		// Reads the indices written by saveSharedPreferences. A missing or 0 stored value leaves
		// the province or city at 0, and a missing operator index (-1) leaves operatorId
		// unchanged. For example, stored 5, 0, 2 give provinceId 5, cityId 0, operatorId 2.
		SharedPreferences settings = mActivity.getSharedPreferences("icast", Context.MODE_PRIVATE);
		
		provinceId = 0;
		cityId = 0;
		
		int areaProvenceID = settings.getInt("province_index", 0);
		int areaCityID = settings.getInt("city_index", 0);
		int areaOpeatorsID = settings.getInt("operator_index", -1);
		// The label text and the confirm row's no-change test both use this name; the operators
		// prompt string is the fallback when none is stored.
		areaOpeatorsDefaultInfo = settings.getString("operator_name", getString(R.string.area_settings_operators_info));
		
		if (areaProvenceID > 0) {//没有找到参数0
			Common.Logd(getClass().getSimpleName(), "areaProvenceID  --1-  " + areaProvenceID);
			provinceId = areaProvenceID;
		}
		
		if (areaCityID > 0) {//没有找到参数0
			Common.Logd(getClass().getSimpleName(), "areaCityID  ---2  " + areaCityID);
			cityId = areaCityID;
		}
		
		if (areaOpeatorsID > -1) {
			Common.Logd(getClass().getSimpleName(), "areaOpeatorsID --3  " + areaOpeatorsID);
			operatorId = areaOpeatorsID;
		}
		Common.Logd(getClass().getSimpleName(), "areaProvenceID -4- " + areaProvenceID + " Common.Area_getClass().getSimpleName()aProvenceID = " + areaCityID);
	}

	
	@SuppressLint("NewApi")
	public void saveSharedPreferences() {
		// The task reads provinceId, cityId and operatorId when it runs on the worker thread, not
		// at this call.
		new SaveSharedPreferencesTask(mActivity).execute(new String[]{""});
	}

	/**
	 * 选择省份,给AreaGridView设置Adapter
	 * 
	 * @param myGridView
	 * @param strings
	 */
	private void selectProvince(AreaGridView myGridView, String[] strings) {

		// The grid position then equals the province index used by onItemClick.
		AreaDataAdapter areaDataAdapter = new AreaDataAdapter(mActivity, strings);
		myGridView.setAdapter(areaDataAdapter);
	}

	/**
	 * 选择市
	 * 
	 * @param myGridView
	 * @param strings
	 */
	private void selectCity(AreaGridView myGridView, String[][] strings, int arryProvinceId) {
		
		String[] data = null;
		// With a province index of -1, no adapter is set and the grid stays as it was.
		if (arryProvinceId != -1) {
			data = strings[arryProvinceId];
			AreaDataAdapter provinceAdapter = new AreaDataAdapter(mActivity, data );
			myGridView.setAdapter(provinceAdapter);
		}
	}

	/**
	 * 选择运营商
	 * 
	 * @param myGridView
	 * @param strings
	 */
	private void selectOperator(AreaGridView myGridView, String[][][] strings, int arryProvinceId, int arryCityId) {

		// An empty adapter is used when operators are absent or the cached slot is null or empty.
		// When operators are present but an index is negative, no adapter is set.
		String[] data = null;
		if (!noOperators) {
			if (arryProvinceId >= 0 && arryCityId >= 0) {
				if (strings[arryProvinceId][arryCityId] != null && strings[arryProvinceId][arryCityId].length > 0) {
					AreaDataAdapter provinceAdapter = new AreaDataAdapter(
							mActivity, strings[arryProvinceId][arryCityId] );
					myGridView.setAdapter(provinceAdapter);
				} else {
					data = new String[0];
					AreaDataAdapter provinceAdapter = new AreaDataAdapter(
							mActivity, data );
					myGridView.setAdapter(provinceAdapter);
				}

			}
		} else {
			data = new String[0];
			AreaDataAdapter provinceAdapter = new AreaDataAdapter(mActivity,
					data );
			myGridView.setAdapter(provinceAdapter);
		}
	}

	/**
	 * 把选择的省，市和运营商保存到共享配置
	 */
	private class SaveSharedPreferencesTask extends AsyncTask<String, Integer, String> {

		private Context mContext = null;

		public SaveSharedPreferencesTask(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Chooses what to save. A full selection saves names, indices and codes. A province
			// and city without an operator save index -1, the name "null" and the code "-1".
			// Anything else saves zero indices and empty strings.
			if (mContext != null) {
				if (provinceId >= 0 && cityId >= 0 && operatorId >= 0) {
					saveSharedPreferences(mContext, provinceId, cityId, operatorId, mProvinceArray[provinceId], mCityArray[provinceId][cityId], mOperatorsArray[provinceId][cityId][operatorId],
							mProvinceArrayCode[provinceId], mCityArrayCode[provinceId][cityId], mOperatorsArrayCode[provinceId][cityId][operatorId], AREA_SHARED_SAVE_CODE);
				} else if (provinceId >= 0 && cityId >= 0) {
					saveSharedPreferences(mContext, provinceId, cityId, -1, mProvinceArray[provinceId], mCityArray[provinceId][cityId], "null",
							mProvinceArrayCode[provinceId], mCityArrayCode[provinceId][cityId], "-1", AREA_SHARED_SAVE_NAME);
				} else {
					saveSharedPreferences(mContext, 0, 0, -1, "", "", "", "", "", 
							"", -1);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}

	}
	
	@SuppressLint("NewApi")
	public void saveSharedPreferences(Context context, int provinceId, int cityId, int operatorsId, String provinceValue, String cityValue, String operatorsValue, String provinceValueCode, String cityValueCode, String operatorsValueCode, int type) {

		// Runs on the SaveSharedPreferencesTask worker thread. It drops the bind_operator_ok entry
		// so the binding state is cleared along with the old selection, then writes names, indices
		// and codes.
		SharedPreferences settings = context.getSharedPreferences("icast", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.remove("bind_operator_ok");
		
		editor.putString("province_name", provinceValue);	
		editor.putString("city_name", cityValue);		
		editor.putString("operator_name", operatorsValue);
		
		editor.putInt("province_index", provinceId);
		editor.putInt("city_index", cityId);
		editor.putInt("operator_index", operatorsId);
		
		editor.putString("province_code", provinceValueCode);	
		editor.putString("city_code", cityValueCode);		
		editor.putString("operators_code", operatorsValueCode);
		
		// commit writes synchronously, which suits this worker-thread caller and means the values
		// are stored before the bind thread starts.
		editor.commit();
		
		//绑定运营商
		if (Common.gNetworkOk) {
			// Binding starts only when the shared network flag is set, and it uses the operator
			// code just saved; with no operator chosen that code is "-1".
			new BindOperatorThread(mActivity, operatorsValueCode).start();		
		}
		
	}
	
	/**
	 * 打印省份、城市和城市代码
	 */
	public void saveinfo() {
		// Writes the province names, each province's city row and the city codes to the log as
		// brace-delimited lists; city rows are logged one at a time and the buffer is cleared
		// after each.
		StringBuffer stringbuffer = new StringBuffer();
		StringBuffer stringbuffer2 = new StringBuffer();
		StringBuffer stringbuffer3 = new StringBuffer();
		stringbuffer.append("{");
		for (int i = 0; i < mProvinceArray.length; i++) {
			stringbuffer.append("\"").append(mProvinceArray[i]).append("\"").append(",");
		}
		stringbuffer.append("}");
		Log.i(getClass().getSimpleName(), stringbuffer.toString());

		stringbuffer2.append("\n{");
		for (int i = 0; i < mCityArray.length; i++) {

			stringbuffer2.append("{");
			for (int j = 0; j < mCityArray[i].length; j++) {

				stringbuffer2.append("\"").append(mCityArray[i][j]).append("\"").append(",");
			}
			stringbuffer2.append("}\n");
			Log.i(getClass().getSimpleName(), stringbuffer2.toString());
			stringbuffer2.delete(0, stringbuffer2.length());
		}
		stringbuffer2.append("}");

		stringbuffer3.append("\n{");
		for (int i = 0; i < mCityArrayCode.length; i++) {

			stringbuffer3.append("{");
			for (int j = 0; j < mCityArrayCode[i].length; j++) {

				stringbuffer3.append("\"").append(mCityArrayCode[i][j]).append("\"").append(",");
			}
			stringbuffer3.append("}\n");
		}
		stringbuffer3.append("}");
		Log.i(getClass().getSimpleName(), stringbuffer3.toString());
	}

	/**
	 * Queries the web service with the device auth value and a city code, and returns parallel
	 * arrays of operator names ("o") and codes ("i") from the response's "l" array. It returns
	 * null when the auth value is empty, the list is empty, or any step throws, including a
	 * missing "l" key, which getJSONArray reports as an exception.
	 */
	public HashMap<String, String[]> getOperatorInfo(String operatorI) {
		try {
			
			HashMap<String, String[]> hashMap = new HashMap<String, String[]>();
			HashMap<String, String> params = new HashMap<String, String>();
			String apikStr = Utils.getDeviceAuth(getActivity());
			
			if(apikStr != null && !"".equals(apikStr)){
				
				params.put("apik", apikStr);
				params.put("loc", operatorI);
				
				String response = WebServiceManage.get(params, 22);
				// Concatenating turns a null response into text for the parser, which rejects it,
				// so the method reaches the catch block and returns null.
				JSONObject jsonObject = new JSONObject("" + response);

				JSONArray jsonArray1 = jsonObject.getJSONArray("l");
				if (jsonArray1 == null) {
					return null;
				}
				int operaNum = jsonArray1.length();
				int operaNumCode = jsonArray1.length();
				if (operaNum == 0) {
					return null;
				} else {
					String[] operaString = new String[operaNum];
					String[] operaStringCode = new String[operaNumCode];
					// Names and codes share index i, which OperatorTask and
					// SaveSharedPreferencesTask rely on when they pair a name with its code.
					for (int i = 0; i < operaNum; i++) {
						
						JSONObject jsonObject2 = (JSONObject) jsonArray1.opt(i);
						operaString[i] = jsonObject2.getString("o");
						operaStringCode[i] = jsonObject2.getString("i");
					}
					hashMap.put(AREA_OPERATORS_NAME_HASHMAP_KEY, operaString);
					hashMap.put(AREA_OPERATORS_CODE_HASHMAP_KEY, operaStringCode);
				}
			}else{
				return null;
			}
			
			
			return hashMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
