/*
 * Base dialog with a content text and OK and cancel buttons that keeps a stack of open dialogs in
 * DialogFragmentUtil. Each instance pushes itself in onCreate and pops itself in onDismiss when it
 * is on top. Subclasses override onClick and set the text through setDialogContent.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vellatro.livevideo.R;

public class BaseDialogFragment extends DialogFragment implements View.OnClickListener
{
    protected Activity activity = null;
    protected Button okButton = null;
    protected Button cancelButton = null;
    protected TextView contentTextView = null;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The style is set before super.onCreate so it is in place when the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.BaseDialogFragment);
        super.onCreate(savedInstanceState);
        // Pairs with the pop in onDismiss, keeping DialogFragmentUtil's stack in step with the
        // open dialogs.
        DialogFragmentUtil.addDialogFragment(this);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.base_dialog_layout, container, false);
        
        contentTextView = (TextView)view.findViewById(R.id.base_dialog_content);
        okButton = (Button)view.findViewById(R.id.base_dialog_btn_ok);
        cancelButton = (Button)view.findViewById(R.id.base_dialog_btn_cancel);
        
        // OK takes the initial focus, so a select key confirms by default.
        okButton.requestFocus();
        okButton.requestFocusFromTouch();
    
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        return view;
    }
    
    /**
     * Clicks on either button do nothing unless a subclass overrides this.
     */
    @Override
    public void onClick(View view)
    {

    }
    
    /**
     * Joins the two strings with a newline. Before onCreateView has run, the text view is null and
     * the call does nothing.
     */
    public void setDialogContent(int resId1, int resId2)
    {
        if (null != contentTextView)
        {
            String text1 = getResources().getString(resId1);
            String text2 = getResources().getString(resId2);
            contentTextView.setText(text1 + "\n" + text2);
        }
    }
    
    public void setDialogContent(int resId)
    {
        if (null != contentTextView)
        {
            contentTextView.setText(getResources().getString(resId));
        }
    }
    
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
    }
  
    @Override
    public void onDismiss(DialogInterface dialog)
    {   
        // Pops only when this is the top entry, so dismissing a dialog lower in the stack leaves
        // the stack unchanged.
        if (DialogFragmentUtil.peekDialogFragment() == this)
        {
            DialogFragmentUtil.popDialogFragment();
        }
        super.onDismiss(dialog);
    }
   
}
