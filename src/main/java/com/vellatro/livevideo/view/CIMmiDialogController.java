/*
 * Shows the MMI enquiry dialog for a CIMenu and passes the digits typed into it back to that
 * CIMenu. showMmi asks the shared CIViewControllerThread to open or close the dialog, and
 * showMmiBool drops a request that matches the current state. msgShowCIPassword builds the dialog
 * and sets its prompt, input type and length limit from the CIMenu's enquiry fields.
 * msgCloseCIPassword copies the typed text into answer, resumes the thread blocked in showMmiEnq
 * and dismisses the dialog.
 */
package com.vellatro.livevideo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.fragment.AboutFragment;
import com.vellatro.livevideo.utils.LogUtil;

public class CIMmiDialogController {

	static final String TAG = CIMmiDialogController.class.getSimpleName();
	private CIViewControllerThread ciViewControllerThread;
	/**
	 * True while the enquiry dialog is open; it is set both in showMmiPassword and again after it
	 * in msgShowCIPassword.
	 */
	private boolean showMmiBool = false;
	private Context context;
	private Dialog mmiDialog;

	private View mmiView;
	private Button enqOkBtn;
	private EditText etCIPassword;
	private CIMenu ciMenu;


	public CIMmiDialogController(Context c){
		LogUtil.debug(TAG, "CIPasswordDialog construct is in");
		this.context = c;
		if (CIMenu.ciViewControllerThread == null) {
			LogUtil.debug(TAG, "ciViewLooperThread is null");
			CIMenu.ciViewControllerThread = new CIViewControllerThread();
		}
		this.ciViewControllerThread = CIMenu.ciViewControllerThread;
		ciViewControllerThread.stansmitCIPasswordDialogObject(this);
	}

	public boolean setCIObject(CIMenu cid){
		LogUtil.trace(TAG, "setCIObject is in");
		this.ciMenu = cid;
		return true;
	}

	/**
	 * Example: showMmi(true) while the dialog is already open does nothing, and showMmi(false)
	 * while it is closed does nothing.
	 */
	public void showMmi(boolean show) {
		LogUtil.trace(TAG, "showMmi is in:" + showMmiBool);
		if (show && !showMmiBool) {
			LogUtil.trace(TAG, "showMmiEnq true!");
			ciViewControllerThread.sendShowMmiMsg();
		} else if (!show && showMmiBool) {
			LogUtil.trace(TAG, "showMmiEnq false!");
			ciViewControllerThread.handleCloseMmi();
		}
	}

	protected void msgCloseCIPassword() {
		AboutFragment.setCiflag(1);
		// The answer is stored before resume, so the woken thread already sees it. The OK button
		// keeps the typed digits, while back clears them first and so yields an empty answer.
		ciMenu.answer = etCIPassword.getText().toString();
		ciMenu.resume();
		if (showMmiBool != false) {
			mmiDialog.dismiss();
		}
		this.showMmiBool = false;
	}

	protected void msgShowCIPassword(){
		AboutFragment.setCiflag(0);
		showMmiPassword();
		showMmiBool = true;
		passwordSet();
		clearPassword();
		etCIPassword.requestFocus();
	}
	private void showMmiPassword() {
		if (context == null) {
			LogUtil.trace(TAG, "showMmiPassword context is null");
			return;
		}
		LogUtil.trace(TAG, "showMmiPassword in");
		mmiView = LayoutInflater.from(context).inflate(R.layout.dialog_mmienq,
				null);
		etCIPassword = (EditText) mmiView.findViewById(R.id.enqEdit);
		enqOkBtn = (Button) mmiView.findViewById(R.id.enqOk);
		mmiDialog = new Dialog(context, R.style.dialog);
		mmiDialog.setContentView(mmiView);
		showMmiBool = true;
		mmiDialog.show();
		mmiDialog.getWindow().setLayout(
				(int) context.getResources().getDimension(R.dimen.px684),
				(int) context.getResources().getDimension(R.dimen.px424));

		enqOkBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showMmi(false);
			}
		});

		enqOkBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
			}
		});
		etCIPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
			}

		});
		mmiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean handle = false;
				if (KeyEvent.KEYCODE_BACK == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					clearPassword();
					showMmi(false);
					handle = true;
				}
				return handle;
			}

		});
	}

	private void passwordSet() {
		TextView enqText = (TextView) mmiView.findViewById(R.id.enqText);
		enqText.setText(ciMenu.enqInfo);
		// A blindAnswer of 1 hides the typed digits. Either way the field accepts numbers only.
		if (1 == ciMenu.blindAnswer) { // blindAnswer: 1 password
			etCIPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		} else {
			etCIPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// Example: an answerTextLen of 4 caps input at four characters, while 255 leaves the
		// length unlimited.
		if (255 != ciMenu.answerTextLen) { // 255 : no limit
			etCIPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(ciMenu.answerTextLen) });
		}
	}

	private void clearPassword() {
		if (etCIPassword == null) {
			LogUtil.trace(TAG, "clearPassword etCIPassword is null");
		} else {
			etCIPassword.setText("");
		}
	}


}
