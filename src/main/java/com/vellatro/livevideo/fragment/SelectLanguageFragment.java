/*
 * Shows a remote-control list of language rows, marks the current language, and asks for
 * confirmation before switching to another one. onAttach stores the host activity and a snapshot
 * of the current locale from SelectLanguageController. onCreateView inflates the rows, hides the
 * French, Korean and Japanese rows, marks one check icon, focuses the Chinese row and makes this
 * fragment the key listener of every row. A center or enter press on a row stores the row id with
 * setFocusItemId, registers a one-shot back-stack listener that refocuses that row later, and then
 * either shows a toast or opens the confirmation dialog.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SelectLanguageController;

import java.util.Locale;

public class SelectLanguageFragment extends BaseFragment implements View.OnKeyListener{

	private LinearLayout llSelectChinese;
	private LinearLayout llSelectUS;
	private LinearLayout llSelectFranch;
	private LinearLayout llSelectKorean;
	private LinearLayout llSelectJapanese;

	ImageView tvSelectChina;
	ImageView tvSelectUS;
	ImageView tvSelectFrance;
	ImageView tvSelectKorean;
	ImageView tvSelectJapan;
	/**
	 * Snapshot taken once in onAttach; setSelectedItem and processSendMsg compare against this
	 * value, not a fresh read, so it must be non-null before onCreateView runs.
	 */
	Locale selectLanguage;
	/**
	 * The attaching activity, used as the context for toasts.
	 */
	Context context;
	
	private static final String TAG = SelectLanguageFragment.class.getSimpleName();
	
	@Override
	public void onAttach(Activity activity) {
		LogUtil.trace(TAG, activity.getClass().toString());
		context = activity;
		
		this.activity = activity;
		// Filled before super.onAttach, so the locale is already available when the view is
		// created.
		selectLanguage = SelectLanguageController.getSelectLanguage();
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_language, container, false);
		llSelectChinese = (LinearLayout) view.findViewById(R.id.ll_select_chinese);
		llSelectUS = (LinearLayout) view.findViewById(R.id.ll_select_us);
		llSelectFranch = (LinearLayout) view.findViewById(R.id.ll_select_france);
		llSelectKorean = (LinearLayout) view.findViewById(R.id.ll_select_korean);
		llSelectJapanese = (LinearLayout) view.findViewById(R.id.ll_select_japanese);

		tvSelectChina = (ImageView) view.findViewById(R.id.iv_china);
		tvSelectUS = (ImageView) view.findViewById(R.id.iv_us);
		tvSelectFrance = (ImageView) view.findViewById(R.id.iv_france);
		tvSelectKorean = (ImageView) view.findViewById(R.id.iv_korean);
		tvSelectJapan = (ImageView) view.findViewById(R.id.iv_japanese);
		// Only the Chinese and US rows stay visible; the hidden rows still get the key listener
		// below, but a GONE view cannot take focus.
		llSelectFranch.setVisibility(View.GONE);
		llSelectKorean.setVisibility(View.GONE);
		llSelectJapanese.setVisibility(View.GONE);
        // Must run after the icon lookups above, because it changes the selected state of those
        // icons.
        setSelectedItem();

        // Gives D-pad navigation a starting row, whatever language is current.
        if (llSelectChinese != null) {
	        llSelectChinese.setFocusable(true);
	        llSelectChinese.setFocusableInTouchMode(true);
	        llSelectChinese.requestFocus();
        }
        
        initListerner();
        
		return view;
	}

    private void setSelectedItem() {
        // Matching is on toString, ignoring case: Locale.CHINA gives "zh_CN" and Locale.US gives
        // "en_US". At most one icon is marked, and a locale that matches no branch leaves every
        // icon unselected.
        if (selectLanguage.toString().equalsIgnoreCase(Locale.CHINA.toString())){
            if (null != tvSelectChina) {
                tvSelectChina.setSelected(true);
            }
        } else if (selectLanguage.toString().equalsIgnoreCase(Locale.US.toString())){
            if (null != tvSelectUS) {
                tvSelectUS.setSelected(true);
            }
        } else if (selectLanguage.toString().equalsIgnoreCase(Locale.FRANCE.toString())){
            if (null != tvSelectFrance) {
                // When the France icon itself is GONE, the Chinese icon is marked instead; the
                // Korean and Japanese branches below follow the same pattern.
                if (tvSelectFrance.getVisibility() == View.GONE) {
                    tvSelectChina.setSelected(true);
                } else {
                    tvSelectFrance.setSelected(true);
                }
            }
        } else if (selectLanguage.toString().equalsIgnoreCase(Locale.KOREA.toString())){
            if (null != tvSelectKorean) {
                if (tvSelectKorean.getVisibility() == View.GONE) {
                    tvSelectChina.setSelected(true);
                } else {
                    tvSelectKorean.setSelected(true);
                }
            }
        } else if (selectLanguage.toString().equalsIgnoreCase(Locale.JAPAN.toString())){
            if (null != tvSelectJapan) {
                if (tvSelectJapan.getVisibility() == View.GONE) {
                    tvSelectChina.setSelected(true);
                } else {
                    tvSelectJapan.setSelected(true);
                }
            }
        }
    }
	
    /**
     * The fragment itself (onKey below) serves as the single listener for all five rows.
     */
    private void initListerner() {
        llSelectChinese.setOnKeyListener(this);
        llSelectUS.setOnKeyListener(this);
        llSelectFranch.setOnKeyListener(this);
        llSelectKorean.setOnKeyListener(this);
        llSelectJapanese.setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
    	boolean ret = false;
        int action = event.getAction();
        // Back is excluded so that it reaches onKeyDown, which pops the back stack.
        if (action != KeyEvent.ACTION_UP && keyCode != KeyEvent.KEYCODE_BACK) {
            final int rId = view.getId();
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_ENTER)) {
                // The listener is registered and the row id saved before the dialog opens, so
                // focus can be put back once it closes. Each press adds one more listener.
                addOnBackStackChanged();
                setFocusItemId(rId);
                ret = processSendMsg(rId);
            }
        }
        return ret;
    }
    
    private void addOnBackStackChanged() {
        // Fires on every back-stack change, but acts and removes itself only when the shared
        // SelectLanguageFragment instance is again the last fragment.
        activity.getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (FragmentUtil.getLastFragment() == FragmentUtil.getSelectLanguageFragment()) {
                    activity.getFragmentManager().removeOnBackStackChangedListener(this);
                    // Reads the id that onKey saved with setFocusItemId and maps it back to its
                    // row.
                    int currentFocusId = getFocusItemId();

                    if (currentFocusId == R.id.ll_select_chinese) {
                        llSelectChinese.requestFocus();
                    } else if (currentFocusId == R.id.ll_select_us) {
                        llSelectUS.requestFocus();
                    } else if (currentFocusId == R.id.ll_select_france) {
                        llSelectFranch.requestFocus();
                    } else if (currentFocusId == R.id.ll_select_korean) {
                        llSelectKorean.requestFocus();
                    } else if (currentFocusId == R.id.ll_select_japanese) {
                        llSelectJapanese.requestFocus();
                    }
                }
            }
        });
    }
    
	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		// Returns 1 for center, enter, menu and back, and 2 for every other key. Back also pops
		// the activity's back stack, leaving this screen.
		int ret = 2;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_MENU:
			ret = 1;
			break;
		case KeyEvent.KEYCODE_BACK:
			FragmentUtil.popBackStack(activity.getFragmentManager());
			ret = 1;
			break;
		}
		return ret;
	}

	/**
	 * Compares the locale snapshot to each row's Locale constant by reference (==). For example,
	 * with US current, the US row shows the "no need to change" toast and the Chinese row opens
	 * the dialog for Locale.CHINA. Unknown ids do nothing; the method always returns true.
	 */
	public boolean processSendMsg(int rId){
        switch (rId) {
        case R.id.ll_select_chinese:
        	if (selectLanguage == Locale.CHINA) {
        		Toast.makeText(context, R.string.toast_no_need_change_language, Toast.LENGTH_LONG).show();
        	} else {
        		showSetLanguageDialog(Locale.CHINA);
        	}
            break;

        case R.id.ll_select_us:
        	if (selectLanguage == Locale.US) {
        		Toast.makeText(context, R.string.toast_no_need_change_language, Toast.LENGTH_LONG).show();
        	} else {
        		showSetLanguageDialog(Locale.US);
        	}
            break;

        case R.id.ll_select_france:
        	if (selectLanguage == Locale.FRANCE) {
        		Toast.makeText(context, R.string.toast_no_need_change_language, Toast.LENGTH_LONG).show();
        	} else {
        		showSetLanguageDialog(Locale.FRANCE);
        	}
            break;

        case R.id.ll_select_korean:
        	if (selectLanguage == Locale.KOREA) {
        		Toast.makeText(context, R.string.toast_no_need_change_language, Toast.LENGTH_LONG).show();
        	} else {
        		showSetLanguageDialog(Locale.KOREA);
        	}
            break;

        case R.id.ll_select_japanese:
        	if (selectLanguage == Locale.JAPANESE) {
        		Toast.makeText(context, R.string.toast_no_need_change_language, Toast.LENGTH_LONG).show();
        	} else {
        		showSetLanguageDialog(Locale.JAPANESE);
        	}
            break;

        default:
            break;
        }
        return true;
    }
	
	/**
	 * The target locale is passed through a static setter before the shared dialog is shown under
	 * the tag "SelectLanguageDialog", so the dialog already has its type when it appears.
	 */
	private void showSetLanguageDialog(Locale type) {
		SelectLanguageConfirmDialog.setLanguageType(type);
		DialogFragmentUtil.showDialog(activity.getFragmentManager(),DialogFragmentUtil.getSelectLanguageConfirmDialog(), "SelectLanguageDialog");
	}
}
