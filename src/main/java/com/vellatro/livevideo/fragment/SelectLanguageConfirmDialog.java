package com.vellatro.livevideo.fragment;

import android.view.View;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SelectLanguageController;

import java.util.Locale;

/**
 * confirm dialog to switch the app language
 */
public class SelectLanguageConfirmDialog extends BaseDialogFragment {
	static final String TAG = SelectLanguageConfirmDialog.class.getSimpleName();

	/**
	 * Set by the language page before the dialog is shown.
	 */
	private static Locale languageType;

	public static void setLanguageType(Locale type) {
		languageType = type;
	}

	@Override
	public void onResume() {
		super.setDialogContent(R.string.dialog_select_language_text1, R.string.dialog_select_language_text2);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The language is saved and applied to the resources. All screens are closed, so the next
		// one opened is inflated in the new language.
		if (v.getId() == R.id.base_dialog_btn_ok) {
			LogUtil.debug(TAG, "select language:" + languageType);
			SelectLanguageController.putSelectLanguage(languageType);
			SelectLanguageController.setiCastLanguage(languageType);
			FragmentUtil.popAllBackStack(activity.getFragmentManager());
		}
	}
}
