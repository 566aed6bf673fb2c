package com.vellatro.livevideo.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StrUtil;

/**
 * Takes the number of the channel to play at startup and stores it in play_specified_channel. A
 * number outside the channel list stores the current channel instead.
 */
public class SpecifiedChannelInputDialog extends BaseDialogFragment implements TextView.OnEditorActionListener {
	static final String TAG = SpecifiedChannelInputDialog.class.getSimpleName();

	private EditText channelEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_menu_password, container, false);
		contentTextView = (TextView) view.findViewById(R.id.menu_password_content);
		channelEdit = (EditText) view.findViewById(R.id.menu_password_edit);
		// the dialog is shown again and again: each showing starts with an empty input
		channelEdit.setSaveEnabled(false);
		okButton = (Button) view.findViewById(R.id.menu_password_btn_ok);

		contentTextView.setText(R.string.menu_specified_program_title);
		channelEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		channelEdit.setOnEditorActionListener(this);
		okButton.setOnClickListener(this);
		channelEdit.requestFocus();
		return view;
	}

	@Override
	public void onClick(View v) {
		saveChannel();
	}

	/**
	 * ENTER on the input, or the input method's done key, confirms like the OK button.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			saveChannel();
		}
		return true;
	}

	private void saveChannel() {
		int number = ChannelHelper.getInstance().specifiedNumEffective(
				StrUtil.parseInt(channelEdit.getText().toString()));
		LogUtil.debug(TAG, "play_specified_channel = " + number);
		SPUtil.putInt("play_specified_channel", number);
		((SettingsOptionsFragment) FragmentUtil.getSettingsOptionsFragment()).setSpecifiedChannel();
		dismiss();
	}
}
