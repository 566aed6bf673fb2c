/*
 * A Fragment that shows one of several two-button confirmation dialogs, picked by dialogType.
 * Callers must set dialogType with setType before the view is created, because onCreateView reads
 * it once. On attach it takes the host activity's msgHandler, and each button click or forwarded
 * back key removes the fragment and posts an integer message code to that handler. The make*
 * builders store their buttons in the shared btnOk and btnCancel fields, and onKeyDown uses those
 * fields to move focus between the buttons with the left and right keys.
 */
package com.vellatro.livevideo.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vellatro.dvb.Common;
import com.vellatro.dvb.upgrade.Upgrade;
import com.vellatro.livevideo.LauncherActivity;
import com.vellatro.livevideo.LiveVideoActivity;
import com.vellatro.livevideo.R;

public class AnDialogFragment extends Fragment {
	public static String LOGTAG = "AnDialogFragment";
	public static final int DIALOG_DEFAULT = 0;
	public static final int DIALOG_RESET_SETTINGS = 1;
	public static final int DIALOG_QUIT_APP = 2;
	public static final int DIALOG_AUTO_SEARCH = 3;
	public static final int DIALOG_NO_PROGRAM = 4;
	public static final int DIALOG_NO_ICAST_DEV = 5;
	public static final int DIALOG_QUICK_SEARCH = 10;	
	
	public static final int UPDATE_OK = 101;
	public static final int UPDATE_CANCEL = 102;	
	public static final int UPDATE_IGNORE = 103;	
	
	/**
	 * Read only in onCreateView and onKeyDown; changing it after the view exists alters key
	 * handling but not the layout shown.
	 */
	public int dialogType = DIALOG_DEFAULT;	
	Handler msgHandler;
	int msgStringId;
	Button btnCancel, btnOk, btnIgnore;
	Upgrade upgrade;	
	 
	/**
	 * Static, so a value here is shared by every instance.
	 */
	static TextView notifyMsgTextView;	 
    
	public static AnDialogFragment newDialog()
	{
		AnDialogFragment f = new AnDialogFragment();
		return f;		
	}
	
	public void setType(int type)
	{
		dialogType = type;
	}
	
	@Override
    public void onAttach(Activity activity) {
    	Common.Logv(LOGTAG,activity.getClass().toString());
    	// The match is on the class name text, such as "class ...LauncherActivity". If neither
    	// name matches, msgHandler stays null, and then every click handler below does nothing,
    	// not even hide the dialog.
    	if(activity.getClass().toString().contains("LauncherActivity"))
    	{
    		msgHandler = ((LauncherActivity)activity).msgHandler;
    	}
    	if(activity.getClass().toString().contains("LiveVideoActivity"))
    	{
    		msgHandler = ((LiveVideoActivity)activity).msgHandler;
    	}
        super.onAttach(activity);
    } 
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {         

        View view = null;
		// DIALOG_DEFAULT, DIALOG_NO_ICAST_DEV and any other value match no case, so the view is
		// null and the fragment shows no UI.
		switch (dialogType)
        {
		case DIALOG_RESET_SETTINGS:
			 view = makeResetSettingsDialog(inflater, container);
			 break;	
		case DIALOG_NO_PROGRAM:
			 view = makeNoProgramDialog(inflater, container);
			 break;	
		case DIALOG_QUIT_APP:
			 view = makeQuitAppDialog(inflater, container);			 
			 break;
		case DIALOG_AUTO_SEARCH:
			 view = makeAutoSearchDialog(inflater, container);			 
			 break;
		case DIALOG_QUICK_SEARCH:
			 view = makeQuickSearchDialog(inflater, container);			 
			 break;
        } 
		
		return view;
    } 
    
    /**
     * 恢复出厂设置对话框
     * @param inflater
     * @param container
     * @return
     */
    private View makeResetSettingsDialog(LayoutInflater inflater, ViewGroup container)
    {    	
    	View v = inflater.inflate(R.layout.dialog_resetsetting, container, false);
    	
		btnOk = (Button) v.findViewById(R.id.reset_setting_ok);
		btnCancel = (Button) v.findViewById(R.id.reset_setting_cancel);
		
		btnOk.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);		
		btnOk.setFocusable(true);
		// OK gets focus when the dialog opens; the same three focus calls recur in each builder.
		btnOk.requestFocus();
		btnOk.requestFocusFromTouch();
		
		btnOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(msgHandler!=null)
				{
					hideSelf();
					// OK sends what 314 with arg1 200, and Cancel sends 314 with arg1 0, so the
					// receiver tells them apart by arg1.
					Message msg =  msgHandler.obtainMessage(314,200,0);
					msg.sendToTarget();
					Common.Logv(LOGTAG,"btnOk.setOnClickListener(new OnClickListener() ");
				}
			}			
		}); 
		
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(msgHandler!=null)
				{
					hideSelf();
					msgHandler.sendEmptyMessage(314);
					Common.Logv(LOGTAG,"btnCancel.setOnClickListener(new OnClickListener() ");
				}
			}			
		});         
        return v;				
    }
    
    /**
     * 无节目对话框
     * @param inflater
     * @param container
     * @return
     */
    private View makeNoProgramDialog(LayoutInflater inflater, ViewGroup container)
    {    	
    	View v = inflater.inflate(R.layout.dialog_noprogram, container, false);
    	
		btnOk = (Button) v.findViewById(R.id.no_program_ok);
		btnCancel = (Button) v.findViewById(R.id.no_program_cancel);
		
		btnOk.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);		
		btnOk.setFocusable(true);
		btnOk.requestFocus();
		btnOk.requestFocusFromTouch();
		
		btnOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(msgHandler!=null)
				{
					hideSelf();
					// In this dialog OK posts 305 and Cancel posts 306, while the back key in
					// onKeyDown posts 307, a third code.
					msgHandler.sendEmptyMessage(305);
					Common.Logv(LOGTAG,"btnOk.setOnClickListener(new OnClickListener() ");
				}
			}			
		}); 
		
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(msgHandler!=null)
				{
					hideSelf();
					msgHandler.sendEmptyMessage(306);
					Common.Logv(LOGTAG,"btnCancel.setOnClickListener(new OnClickListener() ");
				}
			}			
		});         
        return v;				
    }
    
    /**
     * 退出程序对话框
     * @param inflater
     * @param container
     * @return
     */
    private View makeQuitAppDialog(LayoutInflater inflater, ViewGroup container)
    {    	
        View v = inflater.inflate(R.layout.dialog_quitapp, container, false);
    	
		btnOk = (Button) v.findViewById(R.id.quit_app_ok);
		btnCancel = (Button) v.findViewById(R.id.quit_app_cancel);
		
		btnOk.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		
		btnOk.setFocusable(true);
		btnOk.requestFocus();
		btnOk.requestFocusFromTouch();
		
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(msgHandler!=null)
				{
					hideSelf();
					msgHandler.sendEmptyMessage(316);		
				}
			}
			
		});  

		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			// Cancel only removes the dialog and posts nothing; the back key in onKeyDown does the
			// same for this type.
			@Override
			public void onClick(View v) {
				if(msgHandler!=null)
				{				
					hideSelf();
				}
			}			
		}); 
		
        return v;		
    } 
    
    /**
     * 自动搜索对话框
     * @param inflater
     * @param container
     * @return
     */
    private View makeAutoSearchDialog(LayoutInflater inflater, ViewGroup container)
    {    	
        View v = inflater.inflate(R.layout.dialog_autosearch, container, false);
        
		btnOk = (Button) v.findViewById(R.id.auto_searc_ok);
		btnCancel = (Button) v.findViewById(R.id.auto_searc_cancel);		
		
		btnOk.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);		
		btnOk.setFocusable(true);
		btnOk.requestFocus();
		btnOk.requestFocusFromTouch();
		
		btnOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(msgHandler!=null)
				{
					hideSelf();
					msgHandler.sendEmptyMessage(317);		
				}
			}			
		}); 
		
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(msgHandler!=null)
				{
					hideSelf();
					// 502 is also what the back key posts for this type, so Cancel and back look
					// the same to the handler.
					msgHandler.sendEmptyMessage(502);
				}
			}			
		}); 
        return v;	
    }
    
    /**
     * 快速搜索对话框
     * @param inflater
     * @param container
     * @return
     */
    private View makeQuickSearchDialog(LayoutInflater inflater, ViewGroup container)
    {    	
        View v = inflater.inflate(R.layout.dialog_quicksearch, container, false);
        
		btnOk = (Button) v.findViewById(R.id.quick_search_ok);
		btnCancel = (Button) v.findViewById(R.id.quick_search_cancel);		
		
		btnOk.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);		
		btnOk.setFocusable(true);
		btnOk.requestFocus();
		btnOk.requestFocusFromTouch();
		
		btnOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(msgHandler!=null)
				{
					hideSelf();
					msgHandler.sendEmptyMessage(319);		
				}
			}			
		}); 
		
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(msgHandler!=null)
				{
					hideSelf();
					// 504 matches the back-key code for this type, as with 502 in the auto-search
					// dialog.
					msgHandler.sendEmptyMessage(504);
				}
			}			
		}); 
        return v;	
    }
    
	private void hideSelf()
	{		
		 // Needs the fragment to still be attached, since getActivity() supplies the
		 // FragmentManager.
		 getActivity().getFragmentManager().beginTransaction().remove(this).commit();	
	}
	
	public void hideSelfInterface()
	{
		hideSelf();		
	}
	
	/**
	 * Not a Fragment callback, so it runs only when the host forwards key events. It returns 1 in
	 * every case except a left key when btnOk is null, which returns 0.
	 */
	public int onKeyDown(int keyCode, KeyEvent event)
	{
		int keyCodeHandled = 1;
		
		// For this type the later if fails and the else-if branches test for left or right keys,
		// so back only hides the dialog and posts 307.
		if(dialogType==DIALOG_NO_PROGRAM&&keyCode==KeyEvent.KEYCODE_BACK)
		{			
			hideSelf();
			msgHandler.sendEmptyMessage(307);
		}
		
		// Back codes differ from the Cancel codes for the reset dialog (501 against 314) and match
		// them for the search dialogs. DIALOG_DEFAULT does not match this test, so back falls
		// through and nothing is hidden.
		if((dialogType==DIALOG_RESET_SETTINGS||dialogType==DIALOG_QUIT_APP
				||dialogType==DIALOG_AUTO_SEARCH||dialogType==DIALOG_QUICK_SEARCH)&&keyCode==KeyEvent.KEYCODE_BACK)
		{			
			btnOk.setFocusable(true);
			hideSelf();
			if(dialogType==DIALOG_RESET_SETTINGS)
			{
				msgHandler.sendEmptyMessage(501);
			}
			if(dialogType==DIALOG_AUTO_SEARCH)
			{
				msgHandler.sendEmptyMessage(502);
			}
			if(dialogType==DIALOG_QUICK_SEARCH)
			{
				msgHandler.sendEmptyMessage(504);
			}
		}
		else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT)
		{
			if(btnOk!=null)
			{
				btnOk.setFocusable(true);
				btnOk.requestFocus();
				btnOk.requestFocusFromTouch();
			}
			else
			{
				keyCodeHandled = 0;
			}			
		}
		else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			// btnIgnore is checked first; while it is null, the right key moves focus to
			// btnCancel.
			if(btnIgnore!=null)
			{
				btnIgnore.setFocusable(true);
				btnIgnore.requestFocus();
				btnIgnore.requestFocusFromTouch();
			}
			else if(btnCancel!=null)
			{
				btnCancel.setFocusable(true);
				btnCancel.requestFocus();
				btnCancel.requestFocusFromTouch();
			}
		}		
		return keyCodeHandled;		
	}
}
