package com.vellatro.livevideo.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StrUtil;

/**
 * Menu password dialog. By default it asks for the password and opens the menu when it matches;
 * after setPasswordFlag(true) it takes a new password instead, for that one showing only.
 */
public class MenuPasswordInputDialog extends BaseDialogFragment implements TextView.OnEditorActionListener {
	static final String TAG = MenuPasswordInputDialog.class.getSimpleName();

	/**
	 * true: change the password, false: enter it to open the menu.
	 */
	private boolean passwordFlag = false;
	private EditText passwordEdit;

	public void setPasswordFlag(boolean flag) {
		passwordFlag = flag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_menu_password, container, false);
		contentTextView = (TextView) view.findViewById(R.id.menu_password_content);
		passwordEdit = (EditText) view.findViewById(R.id.menu_password_edit);
		// the dialog is shown again and again: each showing starts with an empty input
		passwordEdit.setSaveEnabled(false);
		okButton = (Button) view.findViewById(R.id.menu_password_btn_ok);

		contentTextView.setText(passwordFlag ? R.string.menu_new_password_title : R.string.menu_password_title);
		passwordEdit.setOnEditorActionListener(this);
		okButton.setOnClickListener(this);
		passwordEdit.requestFocus();
		return view;
	}

	@Override
	public void onClick(View v) {
		checkPassword();
	}

	/**
	 * ENTER on the input, or the input method's done key, confirms like the OK button.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			checkPassword();
		}
		return true;
	}

	private void checkPassword() {
		String input = passwordEdit.getText().toString();
		if (passwordFlag) {
			if (StrUtil.isNullOrEmpty(input)) {
				setDialogContent(R.string.menu_update_failed);
				return;
			}
			LogUtil.debug(TAG, "menu password changed");
			SPUtil.putString("menu_password", input);
			Toast.makeText(activity, R.string.menu_update_success, Toast.LENGTH_SHORT).show();
			dismiss();
		} else if (input.equals(SPUtil.getString("menu_password", Configs.OPEN_MENU_PASSWORD))) {
			dismiss();
			FragmentUtil.showMenuFragment(activity, true);
		} else {
			// A wrong password stays in the dialog for another try.
			LogUtil.debug(TAG, "menu password wrong");
			setDialogContent(R.string.menu_password_wrong);
			passwordEdit.setText("");
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The dialog instance is shared, so the next showing asks for the password again unless
		// the flag is set anew.
		passwordFlag = false;
		super.onDismiss(dialog);
	}
}
