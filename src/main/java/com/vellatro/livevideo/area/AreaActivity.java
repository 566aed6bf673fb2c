/*
 * Lets the user choose a province, city and operator with the remote's D-pad, then stores the
 * choice in the "icast" shared preferences. Province and city names and codes come from the
 * AreaData arrays. The operator list for a city is fetched in OperatorTask by sending the city
 * code through WebServiceManage, and is cached per province and city in mOperatorsArray and
 * mOperatorsArrayCode. Key handlers and GridViewDialog picks change the shared provinceId, cityId
 * and operatorId, then post a delayed message to InitializeHandler, which starts the fetch on the
 * UI thread. The area_settings_button_mode row posts SAVE_AUTHENTICATE_DATA, whose task writes the
 * preferences, may start BindOperatorThread, and finishes the activity.
 */
package com.vellatro.livevideo.area;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.net.WebServiceManage;
import com.vellatro.livevideo.tools.BindOperatorThread;
import com.vellatro.livevideo.tools.Utils;
import com.vellatro.livevideo.tools.VideoTools;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaActivity extends Activity {
	
	/**
	 * Message codes for InitializeHandler; its switch handles SAVE_AUTHENTICATE_DATA and
	 * INVALIDATE_OPERATORS_DATA, and any other value falls to the default branch.
	 */
	private static final int INVALIDATE_ALL_DATA = 0;	
	private static final int INVALIDATE_PROVINCE_DATA = 1;				
	private static final int INVALIDATE_CITY_DATA = 2;			
	private static final int INVALIDATE_OPERATORS_DATA = 3;
	private static final int GET_OPERATORS_DATA = 4;
	private static final int SAVE_AUTHENTICATE_DATA = 5;
	
	/**
	 * Used as the zero index in fallback saves and as the initial task ids in OperatorTask.
	 */
	private static final int DEFAULT_NO_VALUE = 0;
	
	private static String AREA_SHARED_PROVENCE_VALUE = "";
	private static String AREA_SHARED_CITY_VALUE = "";
	private static String AREA_SHARED_OPERATORS_VALUE = "";
	
	// Operators hashmap key
	private static String AREA_OPERATORS_NAME_HASHMAP_KEY = "area_operators_name_key";
	private static String AREA_OPERATORS_CODE_HASHMAP_KEY = "area_operators_code_key";
	
	/**
	 * Static, so it is shared across instances. It is true while the operator list for the current
	 * province and city is loading or came back empty. While set, it blocks left/right stepping
	 * through operators and makes the operator grid empty. OperatorTask.onPostExecute clears it
	 * only for a result that matches the current selection.
	 */
	private static boolean noOperators = false;
	
	/**
	 * Delay before the operator fetch after a D-pad step or a province grid pick. Each scheduler
	 * removes any pending INVALIDATE_OPERATORS_DATA first, so five right presses within one second
	 * start a single fetch, for the last province reached.
	 */
	private  static int  mMessageDelayedTime = 1000; // 1s
	/**
	 * Shorter fetch delay, used on resume and after a city grid pick, where the selection is
	 * already final rather than being stepped through.
	 */
	private  static int  mMessageDelayedTime2 = 200; // 200 ms
	
	private RelativeLayout areaSettingsProvenceMode;
	private RelativeLayout areaSettingsCityMode;
	private RelativeLayout areaSettingsOperatorsMode;
	private RelativeLayout areaSettingsButtonMode;
	private RelativeLayout areaSettingsButtonCancel;
	

	/**
	 * Asset read by getAreaInfo to rebuild the AreaData tables.
	 */
	private final String jsonAreaFile = "json_area.txt";
	private TextView areaSettingsProvenceValue = null;
	private TextView areaSettingsCityValue = null;
	private TextView areaSettingsOperatorsValue = null;

	private final int AREA_SHARED_SAVE_CODE = 1;
	private final int AREA_SHARED_SAVE_NAME = 0;
	
	// 省，市，运营商index
	private int provinceId = 0;
	/**
	 * Together with provinceId, these index mCityArray[provinceId] and the cached operator list of
	 * that city. They are read and written by the key listener, the grid dialog, both tasks and
	 * the preference writes.
	 */
	private int cityId = 0;
	private int operatorId = 0;

	/**
	 * True from onResume until an operator fetch for the current selection succeeds. While true,
	 * OperatorTask.onPostExecute keeps an operatorId restored from preferences if it fits the
	 * fetched list, instead of resetting it to 0.
	 */
	private boolean isFirstInto = true;

	// 取AreaData里面的参数
	String[] mProvinceArray = AreaData.mProvinceArray;
	/**
	 * The province and city tables are taken from AreaData when the activity object is
	 * constructed. Codes in mProvinceArrayCode and mCityArrayCode sit at the same indexes as the
	 * names.
	 */
	String[][] mCityArray = AreaData.mCityArray;
	/**
	 * Operator name cache with one slot per province and per city index, up to the longest city
	 * row. Each slot is preallocated with 50 null entries until OperatorTask replaces it with a
	 * fetched array. For example, 34 provinces and a longest row of 21 cities give a 34 by 21 grid
	 * of slots.
	 */
	String[][][] mOperatorsArray = new String[mProvinceArray.length][maxCityCount(mCityArray)][50];
	
	String[] mProvinceArrayCode = AreaData.mProvinceArrayCode;
	/**
	 * Operator code cache with the same shape as mOperatorsArray. A slot's names and codes are
	 * written together, so index k in one matches index k in the other.
	 */
	String[][][] mOperatorsArrayCode = new String[mProvinceArray.length][maxCityCount(mCityArray)][50];
	private String[][] mCityArrayCode = AreaData.mCityArrayCode;

	/**
	 * Returns the length of the longest city row, so every city index fits the cache's second
	 * dimension. Rows of 3, 5 and 2 give 5, and an empty table gives 0.
	 */
	static int maxCityCount(String[][] cities) {
		int max = 0;
		for (String[] row : cities) {
			if (row.length > max) {
				max = row.length;
			}
		}
		return max;
	}
	
	// 各个数据的适配器
	String[] mProvinceAdapter = null;
	String[] mCityAdapter = null;
	String[] mOperatorsAdapter = null;

	private OperatorTask mOperatorTask = null;
	
	/**
	 * Created in onCreate on the UI thread, so its messages run there and the AsyncTasks it starts
	 * are executed from the UI thread.
	 */
	private InitializeHandler mInitializeHandler = null;

	/**
	 * Holds the last toast shown for an incomplete selection.
	 */
	Toast mToast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these calls come first; the
		// window is untitled, fullscreen and kept on.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_settings);

		areaSettingsProvenceMode = (RelativeLayout) findViewById(R.id.area_settings_provence_mode);
		areaSettingsCityMode = (RelativeLayout) findViewById(R.id.area_settings_city_mode);
		areaSettingsOperatorsMode = (RelativeLayout) findViewById(R.id.area_settings_operators_mode);
		areaSettingsButtonMode = (RelativeLayout) findViewById(R.id.area_settings_button_mode);
		areaSettingsButtonCancel = (RelativeLayout) findViewById(R.id.area_settings_button_cancel);

		areaSettingsProvenceValue = (TextView) findViewById(R.id.area_settings_provence_value);
		areaSettingsProvenceValue.setWidth(200);
		areaSettingsCityValue = (TextView) findViewById(R.id.area_settings_city_value);
		areaSettingsOperatorsValue = (TextView) findViewById(R.id.area_settings_operators_value);
		
		mInitializeHandler = new InitializeHandler();

		// All five rows share one key listener, which tells them apart by view id.
		areaSettingsProvenceMode.setOnKeyListener(listener);
		areaSettingsCityMode.setOnKeyListener(listener);
		areaSettingsOperatorsMode.setOnKeyListener(listener);
		areaSettingsButtonMode.setOnKeyListener(listener);
		areaSettingsButtonCancel.setOnKeyListener(listener);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Arms the restore path in OperatorTask.onPostExecute for the first successful fetch after
		// every resume.
		isFirstInto = true;
		
		if (mProvinceArray.length > 0) {
			// Indexes are reset here and then overwritten by any stored ones in
			// hasAreaSettingData, so a stored province 3 and city 2 show those names below.
			provinceId=0;
			cityId=0;
			hasAreaSettingData();
			areaSettingsProvenceValue.setText(mProvinceArray[provinceId]);

			if (mCityArray.length > 0
					&& mCityArray[provinceId].length > 0) {
				areaSettingsCityValue.setText(mCityArray[provinceId][cityId]);
				// Schedules the operator fetch for the restored city after 200 ms; removing first
				// keeps only one fetch pending.
				mInitializeHandler.removeMessages(INVALIDATE_OPERATORS_DATA);
				Message message = mInitializeHandler
						.obtainMessage();
				message.what = INVALIDATE_OPERATORS_DATA;
				mInitializeHandler.sendMessageDelayed(message,
						mMessageDelayedTime2);
			}
		}
		
		
		
	}

	/**
	 * Restores the selection indexes from the "icast" preferences. Province and city are taken
	 * only when above 0, and operator_index, which defaults to -1, only when it is 0 or more;
	 * otherwise operatorId keeps its current value. For example, stored values 3, 0 and -1 give
	 * provinceId 3, cityId 0 and an unchanged operatorId. Stored indexes are used as they are, so
	 * they must fit the current AreaData tables.
	 */
	public  void hasAreaSettingData() 
	{
		SharedPreferences settings = null;
		int areaProvenceID = 0;
		int areaCityID = 0;
		int areaOpeatorsID = 0;
		
		settings =getSharedPreferences("icast", 0);
		
		provinceId=0;
		cityId=0;
		
		areaProvenceID = settings.getInt("province_index", 0);
	    areaCityID = settings.getInt("city_index", 0);
		areaOpeatorsID = settings.getInt("operator_index", -1);
		
		// 0 is both the default and the first province, so a stored 0 and a missing value give the
		// same result.
		if (areaProvenceID > 0 ) {
			Common.Logd(getClass().getSimpleName(), "areaProvenceID  --1-  "+areaProvenceID);
			provinceId = areaProvenceID;
		}

		if (areaCityID > 0) {
			Common.Logd(getClass().getSimpleName(), "areaCityID  ---2  "+areaCityID);
			cityId = areaCityID;
		}

		if (areaOpeatorsID > -1) {
			Common.Logd(getClass().getSimpleName(), "areaOpeatorsID --3  "+areaOpeatorsID);
			operatorId = areaOpeatorsID;
		}
		
		Common.Logd(getClass().getSimpleName(), "areaProvenceID -4- "+areaProvenceID + " areaProvenceID = "+areaCityID);
	
	}
	
	 /**
	  * Writes the selection to the "icast" preferences. It removes bind_operator_ok, stores names,
	  * indexes and codes, and commits synchronously, so the values are written before it returns.
	  * When Common.gNetworkOk is set, it then starts a BindOperatorThread with the operator code,
	  * which is "-1" for this class's saves that have no operator.
	  */
	 @SuppressLint("NewApi")
	public  void saveSharedPreferences(Context context, int provinceId, int cityId, int operatorsId, String provinceValue, String cityValue, String operatorsValue, String provinceValueCode, String cityValueCode, String operatorsValueCode, int type) 
     {

		SharedPreferences  settings = context.getSharedPreferences("icast", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Removed on every save, so a value written for an earlier selection does not survive a
		// change of selection.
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

		editor.commit();

		if(Common.gNetworkOk)
		{
			BindOperatorThread rotate = new BindOperatorThread(AreaActivity.this,operatorsValueCode);
				rotate.start();
       }
	}
	

	/**
	 * Reports whether a province and a city were saved before, judged by both code strings being
	 * non-empty. The cancel path uses it to write a default selection only when nothing is stored.
	 */
	public boolean  hasAreaSettingData(Context context) 
	{

		String areaProvenceCode = null;
		String areaCityCode = null;
		SharedPreferences settings = null;
	
		settings =context.getSharedPreferences("icast", 0);
		areaProvenceCode = settings.getString("province_code", "");
		areaCityCode = settings.getString("city_code", "");
		
		if (!areaProvenceCode.equals("") && !areaCityCode.equals("")) {
			return true;
		}
		
		return false;
}
	
	/**
	 * Consumes menu, center, enter and back key-downs instead of passing them to the default
	 * handling. The focused row's listener still sees keys first, because views receive key events
	 * before the activity does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU)
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_BACK) {
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Row key handler. Only key-down events act; key-up returns false. Left and right step the
	 * focused level by one and clamp at both ends. Center or enter opens a grid of choices or runs
	 * the button action. For the two buttons, left and right return false, which leaves focus
	 * movement to the default handling.
	 */
	private View.OnKeyListener listener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				return false;
			}
			// Back is consumed on the rows as well.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}

			int id = v.getId();

			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (id==R.id.area_settings_provence_mode) {	
					
					// Left on province: 0 stays 0 after clamping. Any province change resets city
					// and operator to 0, shows the first city, sets noOperators and schedules a
					// fetch in 1 s, so operator stepping waits for that fetch.
					if(provinceId >= 0)
					{
						provinceId  = provinceId -1;
						
						if( provinceId<0 ) {
							provinceId=0;
						}
						
						cityId=0;
						operatorId =0;
						
						areaSettingsProvenceValue.setText(mProvinceArray[provinceId]);

						// Guards against a province with no cities; in that case only the operator
						// text is reset.
						if (mCityArray.length > 0
								&& mCityArray[provinceId].length > 0) {
							cityId = 0;
							areaSettingsCityValue
									.setText(mCityArray[provinceId][cityId]);
							mInitializeHandler
									.removeMessages(INVALIDATE_OPERATORS_DATA);
							Message message = mInitializeHandler
									.obtainMessage();
							message.what = INVALIDATE_OPERATORS_DATA;
							noOperators = true;
							mInitializeHandler.sendMessageDelayed(message,
									mMessageDelayedTime);
							areaSettingsOperatorsValue
									.setText(getString(R.string.area_settings_no_select));
						}
						areaSettingsOperatorsValue
						.setText(getString(R.string.area_settings_no_select));
					} else {
						
					if (provinceId < 0){
						AlertDialog dialog = new AlertDialog.Builder(AreaActivity.this).setMessage(
								getString(R.string.area_settings_get_provence_info)).setPositiveButton(
								getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										cityId  = 0;
										operatorId  = 0;
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}
				}

				} else if (id == R.id.area_settings_city_mode) {

					// Left on city clamps at 0, shows the new city, blanks the operator text and
					// schedules a fresh fetch, as every city change must.
					if (provinceId >= 0) {
						if(cityId >= 0)
						{
							cityId  = cityId -1;

							if( cityId<0 ) {
								cityId=0;
							}
							operatorId =0;
							
							areaSettingsCityValue
							.setText(mCityArray[provinceId][cityId]);
					
							areaSettingsOperatorsValue.setText(getString(R.string.area_settings_no_select));
							mInitializeHandler
							.removeMessages(INVALIDATE_OPERATORS_DATA);
							Message message = mInitializeHandler
							.obtainMessage();
							message.what = INVALIDATE_OPERATORS_DATA;
							noOperators = true;
							mInitializeHandler.sendMessageDelayed(message,
									mMessageDelayedTime);
							areaSettingsOperatorsValue
							.setText(getString(R.string.area_settings_no_select));


						}

					}  else {
						AlertDialog dialog = new AlertDialog.Builder(AreaActivity.this).setMessage(
								getString(R.string.area_settings_provence_info)).setPositiveButton(
								getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}

				} else if (id == R.id.area_settings_operators_mode) {

					// Operator stepping needs a city to be shown; when the city text equals the
					// no-select string, a dialog is shown instead.
					if (provinceId >= 0 && cityId >= 0 && !areaSettingsCityValue.getText().toString().trim().equals(getString(R.string.area_settings_no_select))) 
					{
						// While noOperators is set, the list is loading or empty, so the index
						// drops to 0 and the no-select text stays.
						if (!noOperators) {
							
							
							// Left from 2 gives 1, and left from 0 stays 0.
							if (operatorId >= 0) {
								operatorId  = operatorId -1;
								if( operatorId <0 ) {
									operatorId =0;
								}
								
								areaSettingsOperatorsValue
										.setText(mOperatorsArray[provinceId][cityId][operatorId]);
							} else if (mOperatorsArray.length > 0
									&& mOperatorsArray[provinceId].length > 0
									&& mOperatorsArray[provinceId][cityId].length > 0) {
								operatorId = 0;
								areaSettingsOperatorsValue
										.setText(mOperatorsArray[provinceId][cityId][operatorId]);
								
							}else {
								operatorId = 0;
								areaSettingsOperatorsValue.setText(getString(R.string.area_settings_no_select));
							}
						} else {
							operatorId = 0;
							areaSettingsOperatorsValue
							.setText(getString(R.string.area_settings_no_select));
						}

					} else {
									
						AlertDialog dialog = new AlertDialog.Builder(AreaActivity.this).setMessage(
								getString(R.string.area_settings_provence_city_info)).setPositiveButton(
								getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}

				} else if (id == R.id.area_settings_button_mode) {

					// Returning false lets the default handling move focus between the two
					// buttons.
					return false;
				} else if (id == R.id.area_settings_button_cancel) {

					return false;
				}
				return true;
			}

			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {				
				if (id==R.id.area_settings_provence_mode) {	
					
					// Right on province keeps the last index after clamping; with 34 provinces, 33
					// stays 33. The rest mirrors the left branch.
					if(provinceId >= 0 && provinceId <= mProvinceArray.length-1)
					{

						provinceId  = provinceId +1;
						
						if( provinceId >mProvinceArray.length-1 ) {
							provinceId=mProvinceArray.length-1;
						}
						areaSettingsProvenceValue.setText(mProvinceArray[provinceId]);

						if (mCityArray.length > 0
								&& mCityArray[provinceId].length > 0) {
							cityId = 0;
							areaSettingsCityValue
									.setText(mCityArray[provinceId][cityId]);
							mInitializeHandler
									.removeMessages(INVALIDATE_OPERATORS_DATA);
							Message message = mInitializeHandler
									.obtainMessage();
							message.what = INVALIDATE_OPERATORS_DATA;
							noOperators = true;
							mInitializeHandler.sendMessageDelayed(message,
									mMessageDelayedTime);
							areaSettingsOperatorsValue
									.setText(getString(R.string.area_settings_no_select));
						}

							areaSettingsOperatorsValue
							.setText(getString(R.string.area_settings_no_select));
					} else {
						AlertDialog dialog = new AlertDialog.Builder(AreaActivity.this).setMessage(
								getString(R.string.area_settings_get_provence_info)).setPositiveButton(
								getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}

				}  else if (id == R.id.area_settings_city_mode) {

					if (provinceId >= 0) {
						// Right on city clamps to the last city of the current province and
						// schedules a new fetch, just like the left branch.
						if(cityId >= 0 && cityId<=mCityArray[provinceId].length-1)
						{
							cityId  = cityId +1;
							
							if( cityId>mCityArray[provinceId].length-1 ) {
								cityId=mCityArray[provinceId].length-1;
							}
							areaSettingsCityValue
							.setText(mCityArray[provinceId][cityId]);
					
							areaSettingsOperatorsValue.setText(getString(R.string.area_settings_no_select));
							mInitializeHandler
							.removeMessages(INVALIDATE_OPERATORS_DATA);
							Message message = mInitializeHandler
							.obtainMessage();
							message.what = INVALIDATE_OPERATORS_DATA;
							noOperators = true;
							mInitializeHandler.sendMessageDelayed(message,
									mMessageDelayedTime);
							areaSettingsOperatorsValue
							.setText(getString(R.string.area_settings_no_select));

						}

					} else {
						AlertDialog dialog = new AlertDialog.Builder(AreaActivity.this).setMessage(
								getString(R.string.area_settings_provence_info)).setPositiveButton(
								getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}

				} else if (id == R.id.area_settings_operators_mode) {

					if (provinceId >= 0 && cityId >= 0 ) {
						// Stepping right needs a fetched list for this city; otherwise operatorId
						// goes to 0 and no-select is shown.
						if (!noOperators && mOperatorsArray[provinceId].length > 0
								&& mOperatorsArray[provinceId][cityId].length > 0) {
							if (operatorId >= 0 && operatorId<=mOperatorsArray[provinceId][cityId].length-1) {
								// The first right press while the text shows no-select picks index
								// 0 rather than jumping to 1. Later presses advance: in a 4-entry
								// list, index 2 becomes 3, and the next press stays at 3.
								if (areaSettingsOperatorsValue.getText().toString()
										.trim()
										.equals(getString(R.string.area_settings_no_select))) {
									operatorId = 0;
								} else {
									operatorId  = operatorId +1;
								}
								if( operatorId >mOperatorsArray[provinceId][cityId].length-1 ) {
									operatorId =mOperatorsArray[provinceId][cityId].length-1;
								}
								areaSettingsOperatorsValue
										.setText(mOperatorsArray[provinceId][cityId][operatorId]);
							}
						} else {
							operatorId = 0;
							areaSettingsOperatorsValue.setText(getString(R.string.area_settings_no_select));
						}

					} else {
						AlertDialog dialog = new AlertDialog.Builder(AreaActivity.this).setMessage(
								getString(R.string.area_settings_provence_city_info)).setPositiveButton(
								getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}

				} else if (id == R.id.area_settings_button_mode) {

					return false;
				} else if (id == R.id.area_settings_button_cancel) {

					return false;
				}
				return true;
			}

			else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keyCode == KeyEvent.KEYCODE_ENTER) {
				// Center or enter opens a full-screen grid for the focused level; the chosen item
				// is written back in GridViewDialog.onItemClick.
				if (id == R.id.area_settings_provence_mode) {
					GridViewDialog di=new GridViewDialog(AreaActivity.this);
					di.show();	
				}
				else if (id == R.id.area_settings_city_mode) {					
						if(provinceId >= 0){
							GridViewDialog di=new GridViewDialog(
									AreaActivity.this, provinceId);
							di.show();
						}else{
							AlertDialog dialog = new AlertDialog.Builder(AreaActivity.this).setMessage(
									getString(R.string.area_settings_provence_info)).setPositiveButton(
									getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
							dialog.show();
						}
					

				}
				else if (id == R.id.area_settings_operators_mode) {		
					// Both branches open the same operator grid; selectOperator shows an empty
					// grid while noOperators is set.
					if (provinceId >= 0 && cityId >= 0) {
						if (!noOperators) {
							GridViewDialog di=new GridViewDialog(
									AreaActivity.this, provinceId, cityId);
							di.show();
						} else {
							GridViewDialog di=new GridViewDialog(
									AreaActivity.this, provinceId, cityId);
							di.show();
						}
						
					} else {
						AlertDialog dialog = new AlertDialog.Builder(AreaActivity.this).setMessage(
								getString(R.string.area_settings_provence_city_info)).setPositiveButton(
								getString(R.string.area_settings_dialog_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}
				}
				else if (id == R.id.area_settings_button_mode) {
					
					// The button row refuses to save while the operator text is no-select or
					// loading, and shows a long toast near the bottom instead.
					boolean isNoSelect = false ;
					String textStr = areaSettingsOperatorsValue.getText().toString().trim();
					if (textStr!= null && (textStr.equals(getString(R.string.area_settings_no_select)) || textStr.equals(getString(R.string.area_settings_loading)))) {
						isNoSelect = true;
					}

					if (isNoSelect) {
						View toastRoot = getLayoutInflater().inflate(R.layout.toast_layout, null);
						if (toastRoot != null) {
							TextView message = (TextView) toastRoot.findViewById(R.id.message);
							message.setText(getString(R.string.area_settings_no_select));
							// Text size is derived from 22 through VideoTools.px2dip for this
							// activity.
							message.setTextSize(VideoTools.px2dip(AreaActivity.this,22));
							mToast = new Toast(AreaActivity.this);
							mToast.setGravity(Gravity.BOTTOM, 0, 90);
							mToast.setDuration(Toast.LENGTH_LONG);
							mToast.setView(toastRoot);
							mToast.show();
						}
					
						return false;
					}

					// Saving runs through the handler and SaveSharedPreferencesTask, which
					// finishes the activity after the preferences are written.
					mInitializeHandler.removeMessages(SAVE_AUTHENTICATE_DATA);
					Message message = mInitializeHandler.obtainMessage();
					message.what = SAVE_AUTHENTICATE_DATA;
					mInitializeHandler.sendMessage(message);
										
				} else if (id == R.id.area_settings_button_cancel) {
					// Cancel stores the province and city currently shown, with operator index -1
					// and code "-1", only when no province and city codes are stored yet; it then
					// closes the activity.
					if (!hasAreaSettingData(AreaActivity.this)) {
						saveSharedPreferences(AreaActivity.this, provinceId, cityId, -1, mProvinceArray[provinceId],
								mCityArray[provinceId][cityId], getString(R.string.area_settings_no_select),
								mProvinceArrayCode[provinceId], mCityArrayCode[provinceId][cityId], "-1", DEFAULT_NO_VALUE);
					}

					finish();
				}				
				return true;
			}

			else if ((keyCode == KeyEvent.KEYCODE_MENU)) {
				return false;
			}
			return false;
		}

	};
	
	
	/**
	 * Fills the grid with the province names.
	 */
	private void selectProvince(AreaGridView myGridView,
			String[] adapter) {
		AreaDataAdapter areaDataAdapter = new AreaDataAdapter(AreaActivity.this, adapter);

		myGridView.setAdapter(areaDataAdapter);

	}

	private void selectCity(AreaGridView myGridView,
			String[][] adapter, int arryProvinceId) {
		// An index of -1 leaves the grid's adapter unchanged.
		if(arryProvinceId == -1){
		}
		else 
		{
			String data[] = adapter[arryProvinceId];
			AreaDataAdapter provinceAdapter = new AreaDataAdapter(AreaActivity.this, data);
			myGridView.setAdapter(provinceAdapter);
		}
	}
	

	/**
	 * Shows the cached operator names for one city. It shows an empty grid when noOperators is set
	 * or when the slot is null or empty. A negative index leaves the adapter unchanged.
	 */
	private void selectOperator(AreaGridView myGridView,
			String[][][] adapter,
			int arryProvinceId, int arryCityId) {
		if (!noOperators) {

		
			if (arryProvinceId >= 0 && arryCityId >= 0) {
				if (adapter[arryProvinceId][arryCityId] != null
						&& adapter[arryProvinceId][arryCityId].length > 0) {
					AreaDataAdapter provinceAdapter = new AreaDataAdapter(AreaActivity.this,
							adapter[arryProvinceId][arryCityId]);
					myGridView.setAdapter(provinceAdapter);

				} else {
					String data[] = new String[0];
					AreaDataAdapter provinceAdapter = new AreaDataAdapter(AreaActivity.this, data);
					myGridView.setAdapter(provinceAdapter);
				}
			}
		} else {
			String data[] = new String[0];
			AreaDataAdapter provinceAdapter = new AreaDataAdapter(AreaActivity.this, data);
			myGridView.setAdapter(provinceAdapter);
		}
	}

	/**
	 * Logs the province names, each city row, and the city code table in a brace-and-quote array
	 * layout; city rows are logged one at a time.
	 */
	public void saveinfo() {
		// 把省份、城市和城市编码以数组形式打印到日志
		StringBuffer stringBuffer1 = new StringBuffer();
		StringBuffer stringBuffer2 = new StringBuffer();
		StringBuffer stringBuffer3 = new StringBuffer();
		stringBuffer1.append("{");
		int i;
		for (i = 0; i < mProvinceArray.length; i++) {
			stringBuffer1.append("\"").append(mProvinceArray[i]).append("\"").append(",");
		}
		stringBuffer1.append("}");
		Log.i(getClass().getSimpleName(), stringBuffer1.toString());

		stringBuffer2.append("\n{");
		for (i = 0; i < mCityArray.length; i++) {
			stringBuffer2.append("{");
			for (int j = 0; j < mCityArray[i].length; j++) {
				stringBuffer2.append("\"").append(mCityArray[i][j]).append("\"").append(",");
			}
			stringBuffer2.append("}\n");
			Log.i(getClass().getSimpleName(), stringBuffer2.toString());
			stringBuffer2.delete(0, stringBuffer2.length());
		}
		stringBuffer2.append("}");

		stringBuffer3.append("\n{");
		for (i = 0; i < mCityArrayCode.length; i++) {
			stringBuffer3.append("{");
			for (int j = 0; j < mCityArrayCode[i].length; j++) {
				stringBuffer3.append("\"").append(mCityArrayCode[i][j]).append("\"").append(",");
			}
			stringBuffer3.append("}\n");
		}
		stringBuffer3.append("}");
		Log.i(getClass().getSimpleName(), stringBuffer3.toString());
	}

	/**
	 * Full-screen picker for one level, chosen by the constructor used: no index gives provinces,
	 * a province index gives that province's cities, and province plus city gives that city's
	 * operators in one column. Picking an item updates the activity's shared indexes and labels,
	 * then dismisses the dialog.
	 */
	private class GridViewDialog extends Dialog implements AdapterView.OnItemClickListener {
		AreaGridView mAreaGridView = null;
		private Context context;
		RelativeLayout gridviewlayout;

		private final static int PROVINCE = 0;
		private final static int CITY = 1;
		private final static int OPERATOR = 2;
		private final static int DEFAULTTYPE = -1;
		private TextView area_select_title = null;
		private int mProvenceId = 0;
		private int mCityId = 0;

		private int mGridVIewType = DEFAULTTYPE;
		
		public GridViewDialog(Context context) {
			super(context, R.style.FullGridViewDialog);
			this.context = context;
			mGridVIewType = PROVINCE;
			// setGridDialogViewProperty inflates the layout and finds the title and grid views, so
			// it must run before the title is set.
			setGridDialogViewProperty();
			area_select_title.setText(getString(R.string.area_settings_provence_info));
			if (mAreaGridView != null && mProvinceArray != null) {
				selectProvince(mAreaGridView, mProvinceArray);
			}
		}

		public GridViewDialog(Context context, 
				int provenceId) {
			super(context, R.style.FullGridViewDialog);
			this.context = context;
			mProvenceId = provenceId;
			mGridVIewType = CITY;
			setGridDialogViewProperty();
			area_select_title.setText(getString(R.string.area_settings_city_info));
			if (mAreaGridView != null && mCityArray != null) {
				selectCity(mAreaGridView, mCityArray, mProvenceId);
			}
		}

		public GridViewDialog(Context context, 
				int provenceId, int cityId) {
			super(context, R.style.FullGridViewDialog);
			this.context = context;
			mProvenceId = provenceId;
			mCityId = cityId;
			mGridVIewType = OPERATOR;
			setGridDialogViewProperty();
			area_select_title.setText(getString(R.string.area_settings_operators_info));
			if (mAreaGridView != null) {
				mAreaGridView.setNumColumns(1);
				selectOperator(mAreaGridView, mOperatorsArray,
						mProvenceId, mCityId);
			}
		}

		/**
		 * Sizes the window to the full display with no dimming and centers it. It lets an outside
		 * touch cancel the dialog and routes grid clicks to this dialog. The context must be an
		 * Activity, because its window manager supplies the display size.
		 */
		private void setGridDialogViewProperty() {
			setContentView(R.layout.activity_area_settings_gridview);
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			gridviewlayout = (RelativeLayout) findViewById(R.id.gridviewlayout);
			Window gridviewWindow = getWindow();
			WindowManager.LayoutParams gridviewlp = gridviewWindow
					.getAttributes();
			area_select_title = (TextView) findViewById(R.id.area_select_title);
			mAreaGridView = (AreaGridView) findViewById(R.id.gridview_start_with0);
			gridviewlp.dimAmount = 0f;
			gridviewlp.gravity = Gravity.CENTER;
			gridviewlp.width = width;
			gridviewlp.height = height;
			gridviewWindow.setAttributes(gridviewlp);
			mAreaGridView.setOnItemClickListener(this);
			setCanceledOnTouchOutside(true);
		}

		/**
		 * Writes the picked position into the matching shared index. A province pick resets the
		 * city to 0, sets noOperators and schedules a fetch in 1 s. A city pick blanks the
		 * operator and schedules a fetch in 200 ms, with OperatorTask.onPreExecute setting
		 * noOperators. An operator pick shows the cached name unless the list is still loading.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (mGridVIewType == PROVINCE) {
				provinceId = position;
				if (mProvinceArray[provinceId] != null) {
					areaSettingsProvenceValue
							.setText(mProvinceArray[provinceId]);
				}

				if (mCityArray.length > 0
						&& mCityArray[provinceId].length > 0) {
					cityId = 0;
					areaSettingsCityValue
							.setText(mCityArray[provinceId][cityId]);
					mInitializeHandler.removeMessages(INVALIDATE_OPERATORS_DATA);
					Message message = mInitializeHandler.obtainMessage();
					message.what = INVALIDATE_OPERATORS_DATA;
					noOperators=true;
					mInitializeHandler.sendMessageDelayed(message, mMessageDelayedTime);
					areaSettingsOperatorsValue.setText(getString(R.string.area_settings_no_select));
				}
							areaSettingsOperatorsValue.setText(getString(R.string.area_settings_no_select));
			} else if (mGridVIewType == CITY) {
				cityId = position;
				if (mCityArray[provinceId][cityId] != null) {
					areaSettingsCityValue
							.setText(mCityArray[provinceId][cityId]);
				}

				areaSettingsOperatorsValue.setText(getString(R.string.area_settings_no_select));
				mInitializeHandler.removeMessages(INVALIDATE_OPERATORS_DATA);
				Message message = mInitializeHandler.obtainMessage();
				message.what = INVALIDATE_OPERATORS_DATA;
				mInitializeHandler.sendMessageDelayed(message, mMessageDelayedTime2);
			} else if (mGridVIewType == OPERATOR) {
				operatorId = position;
				if (!noOperators) {
					if (mOperatorsArray[provinceId][cityId][operatorId] != null) {
						areaSettingsOperatorsValue
								.setText(mOperatorsArray[provinceId][cityId][operatorId]);
					}
				} else {
					areaSettingsOperatorsValue.setText(getString(R.string.area_settings_no_select));
				}
			}
			// The type is cleared before dismissing, so a later click on this instance changes no
			// index.
			mGridVIewType = DEFAULTTYPE;
			dismiss();
		}
	}

	/**
	 * Runs queued actions on the UI thread. SAVE_AUTHENTICATE_DATA starts the preference save.
	 * INVALIDATE_OPERATORS_DATA starts an operator fetch for the provinceId and cityId that are
	 * current when the message runs, not when it was posted.
	 */
	@SuppressLint("HandlerLeak")
	private class InitializeHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case SAVE_AUTHENTICATE_DATA:
					SaveSharedPreferencesTask task = new SaveSharedPreferencesTask(AreaActivity.this);
					task.execute("SaveSharedPreferencesTask");
					break;
				case INVALIDATE_OPERATORS_DATA:					
					mOperatorTask = new OperatorTask(provinceId, cityId);
					mOperatorTask.execute("");
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Writes the shown selection to preferences off the UI thread and finishes the activity in
	 * onPostExecute, so the activity closes only after the commit returns.
	 */
	private	 class SaveSharedPreferencesTask extends AsyncTask<String, Integer, String>
	{
		private Context mContext = null;
		String operatorValue = "-1";
		public SaveSharedPreferencesTask(Context context)
		{
			mContext = context;
		}
		
       protected void onPreExecute() {
        	if (mContext != null) {
        	}
			super.onPreExecute();
		}
	
		@Override
		protected String doInBackground(String... params)
		{
			// Four cases choose what is saved. If the operator text is no-select or loading, the
			// city is saved with the current operator index and code "-1". If all three indexes
			// are non-negative, the cached operator name and code are saved. A valid province and
			// city alone save the name "null" with index -1. Otherwise, empty names and index 0
			// are saved.
			if (mContext != null) {
				boolean isNoSelect = false ;
				if (areaSettingsOperatorsValue.getText().toString().trim().equals(getString(R.string.area_settings_no_select)) || areaSettingsOperatorsValue.getText().toString().trim().equals(getString(R.string.area_settings_loading))){			
					isNoSelect = true;
				}
				if (isNoSelect) {
					saveSharedPreferences(mContext, provinceId, cityId, operatorId, mProvinceArray[provinceId],
							mCityArray[provinceId][cityId], getString(R.string.area_settings_no_select),
							mProvinceArrayCode[provinceId], mCityArrayCode[provinceId][cityId], "-1", AREA_SHARED_SAVE_CODE);
					operatorValue = "-1";

				} else if (provinceId >= 0 && cityId >= 0 && operatorId >= 0) {
					// For example, province 2, city 5 and operator 1 save mOperatorsArray[2][5][1]
					// and the code from the same slot.
					saveSharedPreferences(mContext, provinceId, cityId, operatorId, mProvinceArray[provinceId],
							mCityArray[provinceId][cityId], mOperatorsArray[provinceId][cityId][operatorId],
							mProvinceArrayCode[provinceId], mCityArrayCode[provinceId][cityId], mOperatorsArrayCode[provinceId][cityId][operatorId], AREA_SHARED_SAVE_CODE);
					operatorValue = mOperatorsArrayCode[provinceId][cityId][operatorId];
				} else if (provinceId >= 0 && cityId >= 0) {
					saveSharedPreferences(mContext, provinceId, cityId, -1, mProvinceArray[provinceId],
							mCityArray[provinceId][cityId], "null",
							mProvinceArrayCode[provinceId], mCityArrayCode[provinceId][cityId], "-1", AREA_SHARED_SAVE_NAME);
					operatorValue = "-1";
				} else {
					saveSharedPreferences(mContext, DEFAULT_NO_VALUE, DEFAULT_NO_VALUE, DEFAULT_NO_VALUE, "", "",
							"", "", "", "-1", AREA_SHARED_SAVE_CODE - 2);
					operatorValue = "-1";
				}

			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Finishing here keeps the activity open until the save has run.
			finish();
		}
	}
	
	/**
	 * Fetches the operator list for the province and city captured at construction. onPreExecute
	 * shows the loading text and sets noOperators. doInBackground stores a fetched list in the
	 * cache slot and records success in mNoOperators. onPostExecute applies that flag only if the
	 * selection has not moved on.
	 */
	private class OperatorTask extends AsyncTask<String, Integer, String> 
	{
		HashMap<String, String[]> hashMap = null;
	    private String[] operatStr = null;
	    private String[] operatCodeStr = null;
	    private int mProvenceId = DEFAULT_NO_VALUE;
	    private int mCityId = DEFAULT_NO_VALUE;
	    private boolean mNoOperators = true;
	    
		public OperatorTask(int provenceId, int cityId) {
			mProvenceId = provenceId;
			mCityId = cityId;
		}
		
		@Override
		protected void onPreExecute()  
	    {  
			super.onPreExecute();
			areaSettingsOperatorsValue.setText(getString(R.string.area_settings_loading));
			noOperators = true;
	    }

		@Override
		protected String doInBackground(String... params) 
		{
			try {
				if (mProvenceId >= 0 && mCityId >= 0) {
					// The city's code is the location sent to the web service.
					hashMap =getOperatorInfo(mCityArrayCode[mProvenceId][mCityId]);
					
					if (hashMap != null) {
						operatStr = hashMap.get(AREA_OPERATORS_NAME_HASHMAP_KEY);
						operatCodeStr = hashMap.get(AREA_OPERATORS_CODE_HASHMAP_KEY);
						if (operatStr != null && operatCodeStr != null ) {
							// Written from the worker thread, only to this task's own cache slot.
							// onPostExecute decides whether a restored index is kept.
							mNoOperators = false;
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
				// Any exception is logged and the task still completes normally.
				Common.Loge(getClass().getSimpleName(), e.getMessage());
			}
			
			return null;
		}
		
	    /**
	     * For example, a fetch started for province 1, city 0 that finishes after the user moved
	     * to province 2 leaves noOperators as set for the newer selection. A stale result
	     * therefore cannot unblock operator stepping.
	     */
	    protected void onPostExecute(String result)
	    {					
	        // 在onPostExecute方法中更新UI
	    	if (mProvenceId == provinceId && mCityId == cityId) {
	    		noOperators = mNoOperators;
	    	}
	    	if (!noOperators && provinceId >= 0 && cityId >= 0) {
					
				if (mOperatorsArray.length > 0 && mOperatorsArray[provinceId].length > 0) {

					// On the first successful fetch after resume, a restored operatorId is kept
					// when it fits the slot length: with a 3-entry list, 2 stays 2 while 5 becomes
					// 0. Later fetches always start at 0.
					if (isFirstInto) {
						if (operatorId > -1
								&& operatorId <= mOperatorsArray[provinceId][cityId].length - 1) {
						} else {
							operatorId = 0;
						}
						isFirstInto = false;
					} else {
						operatorId = 0;
					}
				}
			} else {
				// When no list is usable, operatorId returns to 0 and no-select is shown.
				operatorId = 0;
				areaSettingsOperatorsValue.setText(getString(R.string.area_settings_no_select));
			}

	    	Common.Logd(getClass().getSimpleName(), "provinceId = " + provinceId + " cityId =" + cityId + "  operatorId = " + operatorId);
	    	
	    	areaSettingsOperatorsValue.setText(getString(R.string.area_settings_no_select));
	    	
	    	// The button row becomes focusable once a fetch has finished.
	    	areaSettingsButtonMode.setFocusable(true);
	    }
	    
	}
	
	
    /**
     * Asks the web service for the operators of one location code and returns a map holding two
     * parallel arrays under the name and code keys. It returns null when the device auth string is
     * null or empty, when the list is empty, or on any exception, including a response that is not
     * a JSON object with an "l" array. For example, {"l":[{"o":"A","i":"7"},{"o":"B","i":"9"}]}
     * gives names {A, B} and codes {7, 9}.
     */
    public HashMap<String, String[]> getOperatorInfo(String operatorI)
    {      	
    	HashMap hashMap = null;
    	try 
    	{
	    	hashMap = new HashMap<String,Object>();
	        String result = "";
	        HashMap<String,String> paramMap  = new HashMap<String,String>();

	    	String apikStr = Utils.getDeviceAuth(this);
	    	if (apikStr == null || "".equals(apikStr)) {					    		
		    	hashMap = null;
	    	} else {
		    	paramMap.put("apik", apikStr);
		    	paramMap.put("loc", operatorI);	
		    	
		    	result = WebServiceManage.get(paramMap, 22);
	    	
		    	// A null response becomes the text "null", which is not a JSON object, so parsing
		    	// throws and the catch returns null.
		    	JSONObject jsonObject = new JSONObject(""+result);
				JSONArray jsonArray1 = jsonObject.getJSONArray("l");
				if (jsonArray1 == null) {
					hashMap = null;
				} else {
					int operaNum = jsonArray1.length();
					int operaNumCode = jsonArray1.length();
					String operaString[] = null;
					String operaStringCode[] = null;
					if (operaNum == 0) {
						hashMap = null;
					} else {
						operaString = new String[operaNum];
						operaStringCode = new String[operaNumCode];
						
						for (int i = 0; i < operaNum; i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray1.opt(i);
							// Each entry needs both "o" and "i"; a missing key throws, and the
							// whole result becomes null.
							String strOpera = jsonObject2.getString("o");
							String strOperaCode = jsonObject2.getString("i");
							operaString[i]=strOpera;
							operaStringCode[i] = strOperaCode;
						}
						
						hashMap.put(AREA_OPERATORS_NAME_HASHMAP_KEY, operaString);
						hashMap.put(AREA_OPERATORS_CODE_HASHMAP_KEY, operaStringCode);
					}
				}
	    	}
    	} catch (Exception error) {
    		error.printStackTrace();
    		hashMap = null;
    	}
    	
		return hashMap;
    }   
    
    /**
     * Sends the same request as getOperatorInfo and returns the raw response text. It returns null
     * when the device auth string is null or empty, and an empty string when the response is null
     * or an exception occurs.
     */
    public  String saveOperatorInfo(String operatorI)
    {
    	String operatorStr = "";
		try {
			HashMap<String,String> paramMap  = new HashMap<String,String>();
			String apikStr = Utils.getDeviceAuth(this);
	    	if (apikStr == null || "".equals(apikStr)) {
		    	return null;
			} else {
		    	paramMap.put("apik", apikStr);
		    	paramMap.put("loc", operatorI);	
		    					
				operatorStr = WebServiceManage.get(paramMap, 22);
				
				if (operatorStr != null) {

					return operatorStr;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	

		return "";
    }

	/**
	 * Rebuilds the AreaData tables from the json_area.txt asset. The asset holds an "l" array of
	 * provinces, each with a name "n" and a city array "f" whose entries hold a name "n" and a
	 * code "i". An operator row is created for each city, with null lists.
	 */
	public void getAreaInfo(){
		// 把assets目录下的json_area.txt读取并且存入string分析
		// 省份，城市的中文名
		// 城市的code编码

		String areaJsonStr = "";
		InputStream in = null;
		
		try {
			in = getResources().getAssets().open(jsonAreaFile);
			// The asset is read in one call into a buffer sized by available(), then decoded as
			// UTF-8.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			areaJsonStr = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 分析字符串
		try {
			// If the read failed, the string stays empty and parsing throws before any AreaData
			// table is replaced. A JSON failure later in the loop leaves the new tables partly
			// filled.
			JSONObject jsonObject = new JSONObject(areaJsonStr);
			JSONArray jsonArray1 = jsonObject.getJSONArray("l");
			
			int pLen = jsonArray1.length();
			
			AreaData.mProvinceArray = new String[pLen];
			AreaData.mCityArray = new String[pLen][];
			AreaData.mCityArrayCode = new String[pLen][];
			AreaData.mOperatorsArray = new String[pLen][][];

			for (int i = 0; i < pLen; i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray1.opt(i);
				String strProvince = jsonObject2.get("n").toString();
				AreaData.mProvinceArray[i] = strProvince;

				JSONArray jsonArray2 = jsonObject2.getJSONArray("f");
				int cLen = jsonArray2.length();
				AreaData.mCityArray[i] = new String[cLen];
				AreaData.mCityArrayCode[i] = new String[cLen];
				AreaData.mOperatorsArray[i] = new String[cLen][];

				for (int j = 0; j < cLen; j++) {
					JSONObject jsonObject3 = (JSONObject) jsonArray2.opt(j);
					String strCity = jsonObject3.get("n").toString();
					String strLoc = jsonObject3.get("i").toString();
					AreaData.mCityArray[i][j] = strCity;
					AreaData.mCityArrayCode[i][j] = strLoc;
				}
			}			

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Formats the current time with Locale.US, so the pattern's digits do not depend on the device
	 * locale.
	 */
	public static void printCurTime(String tag){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.US);
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间		
		formatter.format(curDate);
	}
}
