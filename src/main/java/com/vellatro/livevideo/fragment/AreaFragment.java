/*
 * Lets the user choose a province, a city and an operator on three rows, stepping with Left and
 * Right or picking from a full-screen grid dialog, and on ENTER at the button row saves the choice
 * to the "icast" preferences. onResume restores the saved indices, names and cache flag, then
 * posts a message whose handler starts an AsyncTask filling six static tables from a cache file or
 * a bundled asset. Name and code tables share one shape, indexed by province, city and operator,
 * and the three index fields select into both. getNetworkData builds the tables from JSON and
 * writes the cache file the task prefers.
 */
package com.vellatro.livevideo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.utils.AreaDataAdapter;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SerializableAreaData;
import com.vellatro.livevideo.view.AreaGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every key press on the five rows goes through one listener, and the row texts double as
 * selection state: the check methods and the confirm step compare them against string resources
 * and the saved names.
 */
public class AreaFragment extends BaseFragment {

    static final String TAG = AreaFragment.class.getSimpleName();

    /**
     * Focusable rows that share the key listener: three selection rows and two buttons, whose view
     * ids pick the branch in onKey.
     */
    private RelativeLayout areaSettingsProvenceMode;
    private RelativeLayout areaSettingsCityMode;
    private RelativeLayout areaSettingsOperatorsMode;
    private RelativeLayout areaSettingsButtonMode;
    private RelativeLayout areaSettingsButtonCancel;

    /**
     * Shows the current province name, the loading text or the choose-province prompt;
     * checkProvenceData treats the last two as no selection.
     */
    private TextView areaSettingsProvenceValue = null;

    /**
     * City counterpart of the province text; checkCityData reads it before operator changes are
     * allowed.
     */
    private TextView areaSettingsCityValue = null;

    /**
     * Operator text; checkOperatorData requires it to show a real operator before the confirm step
     * saves.
     */
    private TextView areaSettingsOperatorsValue = null;
    /**
     * Static, so the loaded tables outlive this fragment instance and a later task may find them
     * already filled. Names are indexed by province, then city, then operator.
     */
    private static String[] mProvinceArray = null;
    private static String[][] mCityArray = null;
    private static String[][][] mOperatorsArray = null;

    /**
     * Codes parallel to the name tables: mProvinceArrayCode[p] belongs to mProvinceArray[p], and
     * likewise for cities and operators, so saveAreaData stores the name and code picked by the
     * same indices.
     */
    private static String[] mProvinceArrayCode = null;
    private static String[][][] mOperatorsArrayCode = null;
    private static String[][] mCityArrayCode = null;

    /**
     * Current selection indices into both the name and code tables; restored in hasAreaSettingData
     * and kept inside the array bounds by clamping in the key listener. Changing a higher level
     * resets the lower indices to 0.
     */
    public int mProvinceId = 0;
    public int mCityId = 0;
    public int mOperatorId = 0;

    String[] mProvinceAdapter = null;
    String[] mCityAdapter = null;
    String[] mOperatorsAdapter = null;

    /**
     * Task started by each INVALIDATE_OPERATORS_DATA message; only the latest one is kept here.
     */
    private AreaDataTask mAreaDataTask = null;
    /**
     * Message code that onResume posts to start loading the area tables.
     */
    private final static int INVALIDATE_OPERATORS_DATA = 1;
    private InitializeHandler mInitializeHandler = null;

    SyncHttpMannager mSyncHttpMannager = null;
    /**
     * Mirrors the "area_cache_data" preference; when true the task reads the cache file before
     * falling back to the bundled asset.
     */
    private boolean hasAreaCacheData = false;
    /**
     * Names saved by the last confirm, or the loading text when none was saved; onPostExecute
     * shows them and the confirm step compares the rows against them to skip saving an unchanged
     * choice.
     */
    String areaProvenceDefaultInfo = "";
    String areaCityDefaultInfo = "";
    String areaOpeatorsDefaultInfo = "";

    OnAreaSelectClickListener areaSelectClickListener;

    public interface OnAreaSelectClickListener {
        public void showAreaSelectFragment(boolean isShow);
        public void quickSearchMenuClick();
        public void manualSearchMenuClick();
        public void autoSearchMenuClick();
        public void openSearchSelectViewContainer(boolean divider);
        public void showDlgAutoSearch();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        LogUtil.debug(TAG, "mActivity -->" + activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread in onCreate, so its messages, and the AsyncTask.execute call
        // they make, run on that thread as AsyncTask requires.
        mInitializeHandler = new InitializeHandler();
        mSyncHttpMannager = new SyncHttpMannager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area_settings, container, false);

        areaSettingsProvenceMode = (RelativeLayout) view.findViewById(R.id.area_settings_provence_mode);

        areaSettingsCityMode = (RelativeLayout) view.findViewById(R.id.area_settings_city_mode);

        areaSettingsOperatorsMode = (RelativeLayout) view.findViewById(R.id.area_settings_operators_mode);

        areaSettingsButtonMode = (RelativeLayout) view.findViewById(R.id.area_settings_button_mode);

        areaSettingsButtonCancel = (RelativeLayout) view.findViewById(R.id.area_settings_button_cancel);

        areaSettingsProvenceValue = (TextView) view.findViewById(R.id.area_settings_provence_value);

        areaSettingsCityValue = (TextView) view.findViewById(R.id.area_settings_city_value);

        areaSettingsOperatorsValue = (TextView) view.findViewById(R.id.area_settings_operators_value);

        // One listener serves all five rows and tells them apart by view id.
        areaSettingsProvenceMode.setOnKeyListener(listener);
        areaSettingsCityMode.setOnKeyListener(listener);
        areaSettingsOperatorsMode.setOnKeyListener(listener);
        areaSettingsButtonMode.setOnKeyListener(listener);
        areaSettingsButtonCancel.setOnKeyListener(listener);

        // Focus starts on the province row so the first arrow keys change the province.
        areaSettingsProvenceMode.requestFocus();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start from the loading text; hasAreaSettingData then replaces each default with a saved
        // name when one exists. The message is posted after it because the task reads
        // hasAreaCacheData and the restored indices that it sets.
        areaProvenceDefaultInfo = activity.getString(R.string.area_settings_loading);
        areaCityDefaultInfo = activity.getString(R.string.area_settings_loading);
        areaOpeatorsDefaultInfo = activity.getString(R.string.area_settings_loading);

        hasAreaSettingData();
        mInitializeHandler.sendEmptyMessage(INVALIDATE_OPERATORS_DATA);
    }

   Toast mToast = null;

    /**
     * Builds a custom-layout toast at the bottom of the screen, with text size and vertical offset
     * taken from integer resources, and replaces mToast with it; if inflation yields null nothing
     * is shown.
     */
    public void showToast(int message) {
        View toastRoot = activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
        if(toastRoot == null){
            return;
        }
        TextView mToastView = (TextView) toastRoot.findViewById(R.id.message);
        mToastView.setText(activity.getString(message));
        mToastView.setTextSize(activity.getResources().getInteger(R.integer.area_setting_toast_font_size));
        mToast = new Toast(activity);
        mToast.setGravity(Gravity.BOTTOM,0,activity.getResources().getInteger(R.integer.area_setting_toast_height));
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(toastRoot);
        mToast.show();
    }

    /**
     * Returns false and shows a hint while the province text is still the loading text or the
     * choose-province prompt; any other text counts as a chosen province. The city row calls this
     * before it lets its index move.
     */
    public boolean checkProvenceData() {
        boolean hasProvenceData = false;
        if(areaSettingsProvenceValue.getText().equals(activity.getString(R.string.area_settings_loading)) ||
                areaSettingsProvenceValue.getText().equals(activity.getString(R.string.area_settings_provence_info))){

            showToast(R.string.area_settings_provence_select);
        }else{
            hasProvenceData = true;
        }
        return hasProvenceData;
    }

    /**
     * Same test for the city text; the operator row calls it so operators are stepped only once a
     * city is shown.
     */
    public boolean checkCityData() {
        boolean hasCityData = false;
        if(areaSettingsCityValue.getText().equals(activity.getString(R.string.area_settings_loading)) ||
                areaSettingsCityValue.getText().equals(activity.getString(R.string.area_settings_city_info))){
            showToast(R.string.area_settings_city_select);
        } else {
            hasCityData = true;
        }
        return hasCityData;
    }

    /**
     * The confirm step calls this; the operator prompt and the hint are the same string resource,
     * so the toast repeats the prompt.
     */
    public boolean checkOperatorData() {
        boolean hasOperatorData = false;
        if(areaSettingsOperatorsValue.getText().equals(activity.getString(R.string.area_settings_loading)) ||
                areaSettingsOperatorsValue.getText().equals(activity.getString(R.string.area_settings_operator_select))){
            showToast(R.string.area_settings_operator_select);
        } else {
            hasOperatorData = true;
        }
        return hasOperatorData;
    }

    /**
     * Writes the chosen names, indices and codes into the private "icast" preferences and drops
     * "bind_operator_ok"; commit writes synchronously. The log indexes the tables with the fields
     * rather than the parameters, so it needs the tables loaded, which the confirm step checks
     * through getAreaDataOk before calling.
     */
    public void saveAreaData(Context context, int provinceId, int cityId, int operatorId,
                                String provinceValue, String cityValue, String operatorsValue,
                                String provinceValueCode, String cityValueCode,
                                String operatorsValueCode, int mode) {
        // Same preference file that hasAreaSettingData, getLocalSharedData and getNetworkData use.
        SharedPreferences settings = context.getSharedPreferences("icast", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        editor.remove("bind_operator_ok");
        editor.putString("province_name", provinceValue);
        editor.putString("city_name", cityValue);
        editor.putString("operator_name", operatorsValue);

        editor.putInt("province_index", provinceId);
        editor.putInt("city_index", cityId);
        editor.putInt("operator_index", operatorId);

        editor.putString("province_code", provinceValueCode);
        editor.putString("city_code", cityValueCode);
        editor.putString("operators_code", operatorsValueCode);
        LogUtil.debug(TAG, " mProvince = " + mProvinceArray[mProvinceId] + " mCity =  " + mCityArray[mProvinceId][mCityId]
                + " mOperator = " + mOperatorsArray[mProvinceId][mCityId][mOperatorId]);
        editor.commit();
    }

    /**
     * Handles only key-down events. Left and Right step the focused level with clamping at both
     * ends and reset lower levels to 0; ENTER or DPAD_CENTER opens a grid dialog for the level or,
     * on the two buttons, confirms or cancels. Returning false leaves the key unconsumed, as for
     * arrows on the buttons and for blocked steps.
     */
    private View.OnKeyListener listener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean handle = false;
            // Key-up returns false so each press acts once, on its down event; a held key arrives
            // as repeated down events and keeps stepping.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return handle;
            }
            int focusId = view.getId();

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left on the province row moves to the previous province, clamped at 0: from
                    // index 0 it becomes -1 and is set back to 0, so the first province stays
                    // shown.
                    if (focusId == R.id.area_settings_provence_mode) {
                        if (mProvinceArray != null) {
                            if (mProvinceId >= 0) {
                                mProvinceId -= 1;
                                if (mProvinceId < 0) {
                                    mProvinceId = 0;
                                }
                                // City and operator fall back to the first entries, since the old
                                // indices may exceed the new province's lists.
                                mCityId = 0;
                                mOperatorId = 0;
                                areaSettingsProvenceValue.setText(mProvinceArray[mProvinceId]);
                                areaSettingsCityValue.setText(mCityArray[mProvinceId][mCityId]);
                                areaSettingsOperatorsValue.setText(mOperatorsArray[mProvinceId][mCityId][mOperatorId]);
                            }
                        }
                        handle = true;
                    } else if (focusId == R.id.area_settings_city_mode) {
                        if (mCityArray != null) {
                            // Without a chosen province the key is not consumed and the index
                            // stays put; checkProvenceData has already shown the hint.
                            if (!checkProvenceData()) {
                                return false;
                            }
                            if (mProvinceId >= 0 && mCityId >= 0) {
                                mCityId -= 1;
                                if (mCityId < 0) {
                                    mCityId = 0;
                                }
                                // A new city invalidates the operator index, so it restarts at
                                // that city's first operator.
                                mOperatorId = 0;
                                areaSettingsCityValue.setText(mCityArray[mProvinceId][mCityId]);
                                areaSettingsOperatorsValue.setText(mOperatorsArray[mProvinceId][mCityId][mOperatorId]);
                            }
                        }
                        handle = true;

                    } else if (focusId == R.id.area_settings_operators_mode) {
                        if (mOperatorsArray != null) {
                            // Operators step only once a real city is shown.
                            if (!checkCityData()) {
                                return false;
                            }
                            if (mProvinceId >= 0 && mCityId >= 0 && mOperatorId >= 0) {
                                mOperatorId -= 1;
                                if (mOperatorId < 0) {
                                    mOperatorId = 0;
                                }
                                areaSettingsOperatorsValue.setText(mOperatorsArray[mProvinceId][mCityId][mOperatorId]);
                            }
                        }
                        handle = true;
                    } else if (focusId == R.id.area_settings_button_mode) {
                        // Arrows on the two buttons are left unconsumed, so the default key
                        // handling, such as focus moves, applies.
                        return false;
                    } else if (focusId == R.id.area_settings_button_cancel) {
                        return false;
                    }
                    // Any other view that gets this far also has the key consumed.
                    handle = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (focusId == R.id.area_settings_provence_mode) {
                        if (mProvinceArray != null) {
                            // Right clamps at the last province: with 5 provinces and index 4 the
                            // index becomes 5 and is set back to 4, so the last province stays
                            // shown.
                            if (mProvinceId >= 0 && mProvinceId <= mProvinceArray.length - 1) {
                                mProvinceId += 1;
                                if (mProvinceId > mProvinceArray.length - 1) {
                                    mProvinceId = mProvinceArray.length - 1;
                                }
                                // As with Left, a province change resets city and operator and
                                // refreshes all three texts.
                                mCityId = 0;
                                mOperatorId = 0;
                                areaSettingsProvenceValue.setText(mProvinceArray[mProvinceId]);
                                areaSettingsCityValue.setText(mCityArray[mProvinceId][mCityId]);
                                areaSettingsOperatorsValue.setText(mOperatorsArray[mProvinceId][mCityId][mOperatorId]);
                            }
                        }
                        handle = true;
                    } else if (focusId == R.id.area_settings_city_mode) {
                        if (mCityArray != null) {
                            if (!checkProvenceData()) {
                                return false;
                            }
                            // The upper bound is the city count of the current province, since
                            // each province's city array has its own length.
                            if (mProvinceId >= 0 && mCityId >= 0 && mCityId <= mCityArray[mProvinceId].length - 1) {
                                mCityId += 1;
                                if (mCityId > mCityArray[mProvinceId].length - 1) {
                                    mCityId = mCityArray[mProvinceId].length - 1;
                                }
                                mOperatorId = 0;
                                areaSettingsCityValue.setText(mCityArray[mProvinceId][mCityId]);
                                areaSettingsOperatorsValue.setText(mOperatorsArray[mProvinceId][mCityId][mOperatorId]);
                            }
                        }
                        handle = true;

                    } else if (focusId == R.id.area_settings_operators_mode) {
                        if (mOperatorsArray != null) {
                            if (!checkCityData()) {
                                return false;
                            }
                            // The extra length check on mOperatorsArray[mProvinceId] requires the
                            // province to have at least one city entry.
                            if (mProvinceId >= 0 && mCityId >= 0 && mOperatorsArray[mProvinceId].length > 0
                                    && mOperatorId >= 0 && mOperatorId <= mOperatorsArray[mProvinceId][mCityId].length - 1) {

                                // While the row still shows the choose-operator prompt,
                                // mOperatorId is 0 but no operator is displayed, so the first
                                // Right shows entry 0 instead of jumping to entry 1.
                                if(areaSettingsOperatorsValue.getText().toString().trim().equals(activity.getString(R.string.area_settings_operator_select))){

                                    mOperatorId = 0;
                                }else{
                                    mOperatorId += 1;
                                }

                                // Clamp at the last operator of this city; a city with one
                                // operator stays at index 0.
                                if (mOperatorId > mOperatorsArray[mProvinceId][mCityId].length - 1) {
                                    mOperatorId = mOperatorsArray[mProvinceId][mCityId].length - 1;
                                }
                                areaSettingsOperatorsValue.setText(mOperatorsArray[mProvinceId][mCityId][mOperatorId]);
                            }
                        }
                        handle = true;
                    } else if (focusId == R.id.area_settings_button_mode) {
                        return false;
                    } else if (focusId == R.id.area_settings_button_cancel) {
                        return false;
                    }
                    handle = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Each row opens the grid for its level; the constructor overload fixes
                    // whether it lists provinces, the cities of mProvinceId, or the operators of
                    // mProvinceId and mCityId.
                    if (focusId == R.id.area_settings_provence_mode) {
                        if (mProvinceArray != null) {
                            new GridViewDialog(activity).show();
                        }
                        handle = true;
                    } else if (focusId == R.id.area_settings_city_mode) {
                        if (mCityArray != null) {

                            if (!checkProvenceData()) {
                                return false;
                            }

                            if (mProvinceId >= 0) {
                                new GridViewDialog(activity, mProvinceId).show();
                            }
                        }
                        handle = true;

                    } else if (focusId == R.id.area_settings_operators_mode) {
                        if (mOperatorsArray != null) {

                            if (!checkCityData()) {
                                return false;
                            }

                            if (mProvinceId >= 0 && mCityId >= 0) {
                                new GridViewDialog(activity, mProvinceId, mCityId).show();
                            }
                        }
                        handle = true;
                    } else if (focusId == R.id.area_settings_button_mode) {

                        // Confirm needs a real operator shown; otherwise the hint appears and the
                        // key is not consumed.
                        if (!checkOperatorData()) {
                            return false;
                        }

                        boolean dataUnchanged = true;

                        // If all three rows still show exactly the names read from preferences,
                        // nothing changed, so it calls popBackStack without writing anything.
                        if (areaSettingsProvenceValue.getText().toString().trim().equals(areaProvenceDefaultInfo) &&
                                areaSettingsCityValue.getText().toString().trim().equals(areaCityDefaultInfo) &&
                                areaSettingsOperatorsValue.getText().toString().trim().equals(areaOpeatorsDefaultInfo)) {
                            dataUnchanged = true;
                        } else {
                            dataUnchanged = false;
                        }

                        LogUtil.debug(TAG, "dataUnchanged = " + dataUnchanged);

                        if (dataUnchanged) {
                            FragmentUtil.popBackStack(getActivity().getFragmentManager());
                            handle = true;
                            break;
                        }
                        // Saves only when all six tables are loaded, since the names and codes are
                        // read from them with the current indices; the popBackStack call below
                        // runs in either case.
                        if(getAreaDataOk()){
                            saveAreaData(activity, mProvinceId, mCityId, mOperatorId,
                                    mProvinceArray[mProvinceId], mCityArray[mProvinceId][mCityId],
                                    mOperatorsArray[mProvinceId][mCityId][mOperatorId],
                                    mProvinceArrayCode[mProvinceId], mCityArrayCode[mProvinceId][mCityId],
                                    mOperatorsArrayCode[mProvinceId][mCityId][mOperatorId], 0);
                        }

                        FragmentUtil.popBackStack(getActivity().getFragmentManager());
                        handle = true;
                    } else if (focusId == R.id.area_settings_button_cancel) {
                        // Cancel writes nothing, so index changes made on this screen are not
                        // stored.
                        FragmentUtil.popBackStack(getActivity().getFragmentManager());
                        handle = true;
                    }
                    handle = true;
                    break;
                // Other keys are not consumed.
                default:
                    handle = false;
                    break;
            }
            return handle;
        }
    };

    /**
     * Full-screen picker for one level. A constructor sets mGridVIewType and fills the grid from
     * the fragment's tables at its current indices; onItemClick then writes the clicked position
     * back into those indices and row texts and dismisses the dialog.
     */
    private class GridViewDialog extends Dialog implements AdapterView.OnItemClickListener {
        private Context context;

        private TextView area_select_title = null;

        private AreaGridView mAreaGridView;

        /**
         * Levels the dialog can list; DEFAULTTYPE marks it as spent after a click.
         */
        private static final int PROVINCE = 0, CITY = 1, OPERATOR = 2;

        private static final int DEFAULTTYPE = -1;

        private int mGridVIewType = DEFAULTTYPE;

        /**
         * Province picker; setGridDialogViewProperty must run first because it sets the content
         * view and finds the title and grid used right after.
         */
        public GridViewDialog(Context context) {
            super(context, R.style.FullGridViewDialog);
            this.context = context;
            mGridVIewType = PROVINCE;
            setGridDialogViewProperty();
            area_select_title.setText(activity.getString(R.string.area_settings_provence_info));
            if (mAreaGridView != null && mProvinceArray != null) {
                selectProvince(mAreaGridView, mProvinceArray);
            }
        }

        /**
         * City picker listing the cities of mProvinceId, the fragment's current province.
         */
        public GridViewDialog(Context context, int provenceId) {
            super(context, R.style.FullGridViewDialog);
            this.context = context;
            mGridVIewType = CITY;
            setGridDialogViewProperty();
            area_select_title.setText(activity.getString(R.string.area_settings_city_info));
            if (mAreaGridView != null && mCityArray != null) {
                selectCity(mAreaGridView, mCityArray, mProvinceId);
            }
        }

        /**
         * Operator picker for the current province and city, laid out in one column;
         * selectOperator checks whether the operator tables are loaded.
         */
        public GridViewDialog(Context context, int provenceId, int cityId) {
            super(context, R.style.FullGridViewDialog);
            this.context = context;
            mGridVIewType = OPERATOR;
            setGridDialogViewProperty();
            area_select_title.setText(activity.getString(R.string.area_settings_operator_select));
            if (mAreaGridView != null) {
                mAreaGridView.setNumColumns(1);
                selectOperator(mAreaGridView, mOperatorsArray, mProvinceId, mCityId);
            }
        }

        /**
         * Sets the dialog layout, looks up its title and grid, and sizes the window to the full
         * display with no dimming behind it. The cast requires the context to be an Activity,
         * which each constructor call in this class passes. Touching outside cancels the dialog
         * without changing the selection.
         */
        private void setGridDialogViewProperty() {
            setContentView(R.layout.dialog_area_gridview);
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();

            Window gridviewWindow = getWindow();
            WindowManager.LayoutParams gridviewlp = gridviewWindow.getAttributes();
            area_select_title = (TextView) findViewById(R.id.area_select_title);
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
         * The grid position is used directly as the index because the adapter was built from the
         * same array the index selects into; picking a province resets city and operator to 0,
         * picking a city resets the operator.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mGridVIewType == PROVINCE) {
                mProvinceId = position;
                mCityId = 0;
                mOperatorId = 0;
                areaSettingsProvenceValue.setText(mProvinceArray[mProvinceId]);
                areaSettingsCityValue.setText(mCityArray[mProvinceId][mCityId]);
                areaSettingsOperatorsValue.setText(mOperatorsArray[mProvinceId][mCityId][mOperatorId]);
            } else if (mGridVIewType == CITY) {
                mCityId = position;
                mOperatorId = 0;
                areaSettingsCityValue.setText(mCityArray[mProvinceId][mCityId]);
                areaSettingsOperatorsValue.setText(mOperatorsArray[mProvinceId][mCityId][mOperatorId]);

            } else if (mGridVIewType == OPERATOR) {
                mOperatorId = position;

                // The text changes only for a non-null operator entry; the index is updated either
                // way.
                if (mOperatorsArray[mProvinceId][mCityId][mOperatorId] != null) {
                    areaSettingsOperatorsValue.setText(mOperatorsArray[mProvinceId][mCityId][mOperatorId]);
                }
            }
            // After this reset a later click on the same dialog matches no level and changes
            // nothing.
            mGridVIewType = DEFAULTTYPE;
            dismiss();
        }
    }

    /**
     * Fills the grid with the given province names through AreaDataAdapter.
     */
    private void selectProvince(AreaGridView myGridView, String[] adapter) {
        AreaDataAdapter areaDataAdapter = new AreaDataAdapter(activity, adapter);
        myGridView.setAdapter(areaDataAdapter);
    }

    /**
     * Shows the city list of one province; an index of -1 leaves the grid's adapter unchanged.
     */
    private void selectCity(AreaGridView myGridView, String[][] adapter, int arryProvinceId) {
        if (arryProvinceId != -1) {
            String[] data = adapter[arryProvinceId];
            AreaDataAdapter provinceAdapter = new AreaDataAdapter(activity, data);
            myGridView.setAdapter(provinceAdapter);
        }
    }

    /**
     * Needs both operator tables loaded and non-negative indices; a null or empty operator list
     * for the city sets an empty adapter, so the grid shows nothing rather than keeping older
     * entries.
     */
    private void selectOperator(AreaGridView myGridView, String[][][] adapter, int arryProvinceId, int arryCityId) {
        if (mOperatorsArray != null && mOperatorsArrayCode != null) {
            if (arryProvinceId >= 0 && arryCityId >= 0) {
                if (adapter[arryProvinceId][arryCityId] != null && adapter[arryProvinceId][arryCityId].length > 0) {
                    AreaDataAdapter provinceAdapter = new AreaDataAdapter(activity, adapter[arryProvinceId][arryCityId]);
                    myGridView.setAdapter(provinceAdapter);
                } else {
                    String[] data = new String[0];
                    AreaDataAdapter provinceAdapter = new AreaDataAdapter(activity, data);
                    myGridView.setAdapter(provinceAdapter);
                }
            }

        }
    }

    /**
     * Runs on the main thread that created it in onCreate; each INVALIDATE_OPERATORS_DATA starts a
     * fresh AreaDataTask, so every onResume reloads the tables.
     */
    @SuppressLint("HandlerLeak")
    private class InitializeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INVALIDATE_OPERATORS_DATA:
                    LogUtil.debug("", "INVALIDATE_OPERATORS_DATA");
                    String operatorTask = "OperatorTask";
                    mAreaDataTask = new AreaDataTask();
                    mAreaDataTask.execute(operatorTask);

                    break;

                default:
                    break;
            }
        }

    }

    /**
     * True only when all six tables are present; callers check this before indexing with the
     * selection fields.
     */
    private boolean getAreaDataOk(){
        return (mProvinceArray != null) && (mCityArray != null) && (mOperatorsArray != null) &&
                (mProvinceArrayCode != null) && (mCityArrayCode != null) && (mOperatorsArrayCode != null);
    }

    /**
     * Loads the tables off the main thread in doInBackground, then sets the three row texts on the
     * main thread in onPostExecute.
     */
    private class AreaDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            // The cache file is tried only when the preference says one was written.
            if(hasAreaCacheData){
                LogUtil.trace(TAG,"getLocalCacheData ->");
                getLocalCacheData(activity);
            }

            // Falls back to the bundled asset when no cache is flagged or a table is still
            // missing. Because the tables are static, a failed cache read with tables left from an
            // earlier load skips the asset.
            if(!hasAreaCacheData || mProvinceArray == null || mCityArray == null ||
                    mOperatorsArray == null || mProvinceArrayCode == null ||
                    mCityArrayCode == null || mOperatorsArrayCode == null) {
                LogUtil.trace(TAG,"getLocalResourceData ->");
                getLocalResourceData(activity);
            }

            // This indexes with the restored ids, so it logs only when the arrays are loaded and
            // the saved indices are still within them.
            if (getAreaDataOk() && mProvinceId < mProvinceArray.length
                    && mCityId < mCityArray[mProvinceId].length
                    && mOperatorId < mOperatorsArray[mProvinceId][mCityId].length) {
                LogUtil.trace(TAG,"province =" + mProvinceArray[mProvinceId] +
                        " city = " + mCityArray[mProvinceId][mCityId] + " operator = "
                        + mOperatorsArray[mProvinceId][mCityId][mOperatorId]);
            }
            return null;
        }

        /**
         * Leaves the rows untouched if the tables did not load. Saved names are shown only when
         * all three were found in preferences; if any is missing its default is the loading text,
         * so a saved province and city with no operator name gives three prompts.
         */
        @Override
        protected void onPostExecute(String result) {
            if (!getAreaDataOk() || activity == null) {
                return;
            }

            if(!activity.getString(R.string.area_settings_loading).equals(areaProvenceDefaultInfo) &&
                    !activity.getString(R.string.area_settings_loading).equals(areaCityDefaultInfo) &&
                    !activity.getString(R.string.area_settings_loading).equals(areaOpeatorsDefaultInfo)){

                areaSettingsProvenceValue.setText(areaProvenceDefaultInfo);
                areaSettingsCityValue.setText(areaCityDefaultInfo);
                areaSettingsOperatorsValue.setText(areaOpeatorsDefaultInfo);

            }else{

                areaSettingsProvenceValue.setText(activity.getString(R.string.area_settings_provence_info));
                areaSettingsCityValue.setText(activity.getString(R.string.area_settings_city_info));
                areaSettingsOperatorsValue.setText(activity.getString(R.string.area_settings_operator_select));
            }
        }

    }
    /**
     * Maps keys to result codes for the caller: Back calls popBackStack and returns 1, ENTER,
     * DPAD_CENTER and MENU return 1, the four arrows return 2, and any other key returns 0.
     */
    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {

        int result = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                result = 1;
                break;
            case KeyEvent.KEYCODE_BACK:
                FragmentUtil.popBackStack(getActivity().getFragmentManager());
                result = 1;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                result = 2;
                break;
            case KeyEvent.KEYCODE_MENU:
                result = 1;
                break;
        }
        return result;
    }

    /**
     * True only when all three saved codes are non-empty, which saveAreaData produces for a full
     * selection; missing keys read as empty and give false.
     */
    public boolean getLocalSharedData(Context contex){

        SharedPreferences settings = contex.getSharedPreferences("icast", Context.MODE_PRIVATE);

        String areaProvenceCode = "";
        String areaCityCode = "";
        String areaOperatorCode = "";

        areaProvenceCode = settings.getString("province_code", "");
        areaCityCode = settings.getString("city_code", "");
        areaOperatorCode = settings.getString("operators_code", "");

        if(!areaProvenceCode.equals("") && !areaCityCode.equals("") && !areaOperatorCode.equals("")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Restores the saved selection and the cache flag. Indices default to -1 when absent; if any
     * one is missing all three become 0, so a partial save never mixes with defaults. Missing
     * names default to the loading text, which onPostExecute reads as not saved.
     */
    public void hasAreaSettingData(){
        SharedPreferences areaSharedPreferences = activity.getSharedPreferences("icast", Context.MODE_PRIVATE);
        int areaProvenceID = areaSharedPreferences.getInt("province_index", -1);
        int areaCityID = areaSharedPreferences.getInt("city_index", -1);
        int areaOpeatorsID = areaSharedPreferences.getInt("operator_index", -1);

        areaProvenceDefaultInfo = areaSharedPreferences.getString("province_name", activity.getString(R.string.area_settings_loading));
        areaCityDefaultInfo = areaSharedPreferences.getString("city_name", activity.getString(R.string.area_settings_loading));
        areaOpeatorsDefaultInfo = areaSharedPreferences.getString("operator_name", activity.getString(R.string.area_settings_loading));

        // Set to true by getNetworkData only after a successful cache write.
        hasAreaCacheData = areaSharedPreferences.getBoolean("area_cache_data", false);

        if(areaProvenceID == -1 || areaCityID == -1 || areaOpeatorsID == -1){
            mProvinceId = 0;
            mCityId = 0;
            mOperatorId = 0;
        }else{
            mProvinceId	= areaProvenceID;
            mCityId = areaCityID;
            mOperatorId = areaOpeatorsID;
            LogUtil.trace(TAG,"hasAreaSettingData = "+hasAreaCacheData + "  provinceId = "+mProvinceId + " cityId = "+mCityId + " operatorId = "+mOperatorId);
        }

    }

    /**
     * Reads the serialized tables from area_cache_data.bin in the cache directory, the file
     * getNetworkData writes. The tables are replaced only when the object holds all six arrays; a
     * missing file, a read error or a class mismatch is printed and leaves the current tables as
     * they were.
     */
    public void getLocalCacheData(Context context) {

        ObjectInputStream mObjectInputStream = null;
        File fileCacheDir = context.getCacheDir();
        String fileCacheDirPath = fileCacheDir.getAbsolutePath() + "/area_cache_data.bin";
        try {
            LogUtil.debug(TAG, "fileCacheDirPath--" + fileCacheDirPath);
            mObjectInputStream = new ObjectInputStream(new FileInputStream(fileCacheDirPath));
            SerializableAreaData serializableAreaData = (SerializableAreaData) mObjectInputStream.readObject();
            if (serializableAreaData != null) {
                LogUtil.debug(TAG, "serializableAreaData = "+serializableAreaData);

                String[] mProvinceData = serializableAreaData.getmProvinceArray();
                String[][] mCityData = serializableAreaData.getmCityArray();
                String[][][] mOperatorsData = serializableAreaData.getmOperatorsArray();

                String[] mProvinceCode = serializableAreaData.getmProvinceArrayCode();
                String[][] mCityCode = serializableAreaData.getmCityArrayCode();
                String[][][] mOperatorsCode = serializableAreaData.getmOperatorsArrayCode();

                if (mProvinceData != null && mCityData != null && mOperatorsData != null &&
                        mProvinceCode != null && mCityCode != null && mOperatorsCode != null) {
                    mProvinceArray = mProvinceData;
                    mCityArray = mCityData;
                    mOperatorsArray = mOperatorsData;

                    mProvinceArrayCode = mProvinceCode;
                    mCityArrayCode = mCityCode;
                    mOperatorsArrayCode = mOperatorsCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mObjectInputStream != null) {
                try {
                    mObjectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reads the same serialized form from the bundled asset of that name and replaces the tables
     * only when all six arrays are present. Returns the object read, even one lacking arrays, or
     * null if reading failed.
     */
    public SerializableAreaData getLocalResourceData(Context contex){

        ObjectInputStream mObjectInputStream = null;
        SerializableAreaData serializableAreaData = null;
        try {
            mObjectInputStream = new ObjectInputStream(contex.getAssets().open("area_cache_data.bin"));
            serializableAreaData = (SerializableAreaData) mObjectInputStream.readObject();
            LogUtil.debug(TAG, "serializableAreaData = "+serializableAreaData);
            if (serializableAreaData != null) {
                String[] mProvinceData = serializableAreaData.getmProvinceArray();
                String[][] mCityData = serializableAreaData.getmCityArray();
                String[][][] mOperatorsData = serializableAreaData.getmOperatorsArray();

                String[] mProvinceCode = serializableAreaData.getmProvinceArrayCode();
                String[][] mCityCode = serializableAreaData.getmCityArrayCode();
                String[][][] mOperatorsCode = serializableAreaData.getmOperatorsArrayCode();

                if (mProvinceData != null && mCityData != null && mOperatorsData != null &&
                        mProvinceCode != null && mCityCode != null && mOperatorsCode != null) {

                    LogUtil.debug(TAG, "getLocalResourceData != null");

                    mProvinceArray = mProvinceData;
                    mCityArray = mCityData;
                    mOperatorsArray = mOperatorsData;

                    mProvinceArrayCode = mProvinceCode;
                    mCityArrayCode = mCityCode;
                    mOperatorsArrayCode = mOperatorsCode;

                }else{
                    LogUtil.debug(TAG, "getLocalResourceData == null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mObjectInputStream != null) {
                try {
                    mObjectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return serializableAreaData;
    }

    /**
     * Builds the tables from JSON shaped as a top-level "l" array of provinces, each with code
     * "i", name "n" and city array "f"; each city has "n", "i" and an operator array "f" whose
     * entries carry name "o" and code "i". Arrays are sized from the JSON lengths, so names and
     * codes keep the same shape.
     */
    public void getNetworkData(JSONObject jsonObject, Context context) {

        try {

            // A JSONException from a missing key aborts before any static table is replaced, so
            // the old tables stay in use.
            JSONArray jsonArray = jsonObject.getJSONArray("l");
            int pLen = jsonArray.length();

            String[] mProvinceData = new String[pLen];
            String[] mProvinceCode = new String[pLen];

            String[][] mCityData = new String[pLen][];
            String[][] mCityCode = new String[pLen][];

            String[][][] mOperatorsData = new String[pLen][][];
            String[][][] mOperatorsCode = new String[pLen][][];

            for (int i = 0; i < pLen; i++) {
                JSONObject jsonProvinceObject = (JSONObject) jsonArray.opt(i);
                String strProvincecode = jsonProvinceObject.get("i").toString();

                String strProvince = jsonProvinceObject.get("n").toString();
                mProvinceData[i] = strProvince;
                mProvinceCode[i] = strProvincecode;

                JSONArray jsonProvinceArray = jsonProvinceObject.getJSONArray("f");
                int cLen = jsonProvinceArray.length();

                // Each province gets inner arrays sized to its own city count, so rows may differ
                // in length; the key listener bounds indices by these per-row lengths.
                mCityData[i] = new String[cLen];
                mCityCode[i] = new String[cLen];
                mOperatorsData[i] = new String[cLen][];
                mOperatorsCode[i] = new String[cLen][];
                for (int j = 0; j < cLen; j++) {
                    JSONObject jsonCityObject = (JSONObject) jsonProvinceArray.opt(j);
                    String strCity = jsonCityObject.get("n").toString();
                    String strLoc = jsonCityObject.get("i").toString();

                    mCityData[i][j] = strCity;
                    mCityCode[i][j] = strLoc;

                    JSONArray jsonOpreaterArray = jsonCityObject.getJSONArray("f");
                    int opreaterLength = jsonOpreaterArray.length();
                    mOperatorsData[i][j] = new String[opreaterLength];
                    mOperatorsCode[i][j] = new String[opreaterLength];

                    for (int k = 0; k < opreaterLength; k++) {

                        JSONObject jsonOpreaterObject = (JSONObject) jsonOpreaterArray.opt(k);
                        String strOperatorName = jsonOpreaterObject.get("o").toString();
                        String strOperatorCode = jsonOpreaterObject.get("i").toString();
                        if (strOperatorName != null && strOperatorCode != null) {
                            mOperatorsData[i][j][k] = strOperatorName;
                            mOperatorsCode[i][j][k] = strOperatorCode;
                        }
                    }
                }
            }
            if (mProvinceData != null && mCityData != null && mOperatorsData != null
                    && mProvinceCode != null && mCityCode != null && mOperatorsCode != null) {

                SharedPreferences mSharedPreferences = activity.getSharedPreferences("icast", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();

                // The tables are swapped in before the cache write, so if the write fails the new
                // data is still in memory while the flag stays as it was.
                mProvinceArray = mProvinceData;
                mCityArray = mCityData;
                mOperatorsArray = mOperatorsData;

                mProvinceArrayCode = mProvinceCode;
                mCityArrayCode = mCityCode;
                mOperatorsArrayCode = mOperatorsCode;

                // Same cache path that getLocalCacheData reads.
                String fileCacheDirPath = context.getCacheDir().getAbsolutePath() + "/area_cache_data.bin";
                ObjectOutputStream mObjectOutputStream = null;
                File file = new File(fileCacheDirPath);

                try {

                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    SerializableAreaData serializableAreaData = new SerializableAreaData();
                    serializableAreaData.setmProvinceArray(mProvinceArray);
                    serializableAreaData.setmProvinceArrayCode(mProvinceArrayCode);

                    serializableAreaData.setmCityArray(mCityArray);
                    serializableAreaData.setmCityArrayCode(mCityArrayCode);

                    serializableAreaData.setmOperatorsArray(mOperatorsArray);
                    serializableAreaData.setmOperatorsArrayCode(mOperatorsArrayCode);

                    mObjectOutputStream = new ObjectOutputStream(new FileOutputStream(fileCacheDirPath));
                    mObjectOutputStream.writeObject(serializableAreaData);
                    mObjectOutputStream.flush();
                    LogUtil.trace(TAG, "storage cache data to -->" + fileCacheDirPath);

                    // The flag is set and committed only after writeObject and flush succeed, so
                    // the next AreaDataTask reads this file before the asset.
                    hasAreaCacheData = true;

                    mEditor.putBoolean("area_cache_data", hasAreaCacheData);
                    LogUtil.trace(TAG," PREF_AREA_CACHE_DATA  editor.commit()");
                    mEditor.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    if (mObjectOutputStream != null) {
                        try {
                            mObjectOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
