/*
 * Asks the user for a numeric answer to a CIMenu enquiry in a dialog and hands the typed text back
 * as the menu's answer before calling resume. Show and close requests go through showMmiInterface,
 * which posts to the shared CIViewLooperThread. That thread then calls msgShowCIPassward or
 * msgCloseCIPassward here. showMmiBool tracks whether the dialog is up, and the static
 * AboutFragment flag is 0 while the enquiry is shown and 1 once it is answered.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.fragment.AboutFragment;
import com.vellatro.livevideo.utils.LogUtil;

public class CIPasswardDialog {
	static final String TAG = CIPasswardDialog.class.getSimpleName();
	private Dialog mmiDialog;
	private View mmiView;
	private EditText etCIPassword;
	private Button enqOkBtn;
	private boolean showMmiBool = false;
	private CIMenu ciMenu;
	private Context context;
	private CIViewLooperThread ciViewLooperThread;
	private LinearLayout editLinearLayout;

	
	/**
	 * Uses the same looper thread as CIInfoDialog, creating it if neither dialog has yet, and
	 * registers this object as its password-dialog target.
	 */
	public CIPasswardDialog(Context mcontext) {
		LogUtil.Logd(TAG, "CIPasswardDialog construct is in");
		context = mcontext;
		if(CIMenu.ciViewLooperThread == null) {
		    LogUtil.Logd(TAG, "ciViewLooperThread is null");
			CIMenu.ciViewLooperThread = new CIViewLooperThread();
		}
		ciViewLooperThread = CIMenu.ciViewLooperThread;
		ciViewLooperThread.stansmitCIPasswardDialogObject(this);
	}
	

	public boolean setCIObject(CIMenu rootMenu) {
		LogUtil.Logv(TAG,"setCIObject is in");
		ciMenu = rootMenu;
		return true;
	}
	

	/**
	 * Only a change of state is posted: show when hidden, close when shown. Calling with true
	 * while already shown posts nothing.
	 */
	public void showMmiInterface(boolean showMmiFlag) {
		LogUtil.Logv(TAG,"showMmiInterface is in:"+showMmiBool);
		if(showMmiFlag && !showMmiBool) {
			LogUtil.Logv(TAG,"showMmiEnq true!");
			ciViewLooperThread.sendShowMmiMsg();
		}
		else if(!showMmiFlag && showMmiBool) {
			LogUtil.Logv(TAG,"showMmiEnq false!");
			ciViewLooperThread.sendCloseMmiMsg();
		}
	}

	/**
	 * The typed text is copied into the menu's answer before resume so the menu can read it.
	 * etCIPassword must exist from an earlier show.
	 */
	protected void msgCloseCIPassward() {
		AboutFragment.setCiflag(1);
		ciMenu.answer = etCIPassword.getText().toString() ;
		ciMenu.resume();
		if(showMmiBool) {
			mmiDialog.dismiss();
		}
		showMmiBool = false;
	}

	/**
	 * The flag is set again after showMmiPassward. passwardSet and the focus request use the views
	 * built there, which exist only with a non-null context.
	 */
	protected void msgShowCIPassward() {
		AboutFragment.setCiflag(0);
		showMmiPassward();
		showMmiBool = true;
		passwardSet();
		clearPassword();
		etCIPassword.requestFocus();
	}

	private void showMmiPassward() {
		if(context == null) {
			LogUtil.Logv(TAG,"showMmiPassward context is null");
		}
		else {
			LogUtil.Logv(TAG,"showMmiPassward in");
			mmiView = LayoutInflater.from(context).inflate(R.layout.dialog_mmienq, null);
	
			etCIPassword = (EditText) mmiView.findViewById(R.id.enqEdit);
			editLinearLayout = (LinearLayout) mmiView.findViewById(R.id.ll_enqEdit);
			enqOkBtn = (Button) mmiView.findViewById(R.id.enqOk);
			
			mmiDialog = new Dialog(context, R.style.dialog);
			mmiDialog.setContentView(mmiView);
			showMmiBool = true;
			mmiDialog.show();
			mmiDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			enqOkBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// OK submits whatever text is in the field through the posted close.
					showMmiInterface(false);
				}
			});
			// Any focus change on the button turns the field frame grey, and any on the field
			// turns it blue; whether focus was gained or lost is not checked.
			enqOkBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean isfocus) {
					editLinearLayout.setBackgroundResource(R.drawable.ci_pwd_input_grey_bg);
				}
			});

			etCIPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean isfocus) {
					editLinearLayout.setBackgroundResource(R.drawable.ci_pwd_input_blue_bg);
				}
			});
		
			mmiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean debug = false;
					// Back clears the field first, so the close that follows submits an empty
					// answer.
					if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
						clearPassword();
						CIPasswardDialog.this.showMmiInterface(false);
						debug = true;
					}
					return debug;
				}
			});
		}
	}
	
	private void passwardSet() {

		TextView txtEnqText = (TextView) mmiView.findViewById(R.id.enqText);
		txtEnqText.setText(ciMenu.enqInfo);
		// A blindAnswer of 1 masks the digits; any other value shows them.
		if (1 == ciMenu.blindAnswer) {
			etCIPassword.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		} else {
			etCIPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// Any length other than 255 caps the input; for example, 4 allows at most 4 characters,
		// and 255 leaves it uncapped. The field is new on each show, so no filter carries over.
		if(255 != ciMenu.answerTextLen) {
			etCIPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ciMenu.answerTextLen)});
		}
	}

	private void clearPassword() {
		if(etCIPassword == null) {
			LogUtil.Logv(TAG,"clearPassword etCIPassword is null");
		}
		else {
			etCIPassword.setText("");
		}
	}
	
}
