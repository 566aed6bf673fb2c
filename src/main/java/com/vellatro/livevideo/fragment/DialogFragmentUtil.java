/*
 * Central registry for the app's dialogs. One instance per dialog type is created on first request
 * and kept in a static map keyed by the tag constants, so later calls get the same object back
 * while the class stays loaded. Separately, callers can push dialogs onto a static stack with
 * addDialogFragment and later peek at them, pop them or dismiss them all at once. No method here
 * adds to that stack on its own. Showing and dismissing by tag go through the FragmentManager the
 * caller passes in.
 */
package com.vellatro.livevideo.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.vellatro.livevideo.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class DialogFragmentUtil
{
	/**
	 * Keys into the dialog cache; callers can also pass them as fragment tags to showDialog and
	 * dismissDialogByTag.
	 */
	public static final String AUTO_SEARCH_DIALOG = "AutoSearchConfirmDialog";
	public static final String FULL_SEARCH_DIALOG = "FullSearchConfirmDialog";
	public static final String NO_CHANNEL_DIALOG = "NoChannelConfirmDialog";
	public static final String IMPORT_CHANNEL_LIST_DIALOG = "ImportChannelListConfirmDialog";
	public static final String SPECIFIED_PROGRAM_INPUT_DIALOG = "SpecifiedProgramInputDialog";
	public static final String MENU_PASSWORD_DIALOG = "MenuPasswordInputDialog";
	public static final String NOTIFY_SEARCH_DIALOG = "NotifySearchDialog";
	public static final String RESET_SIGNAL_SOURCE_DIALOG = "ResetSignalSourceConfirmDialog";
	public static final String SELECT_LANGUAGE_DIALOG = "SelectLanguageDialog";
	public static final String RESET_SETTINGS_DIALOG = "ResetSettingsConfirmDialog";
	public static final String RESET_ALL_HIDE_CHANNEL_DIALOG = "ResetAllHideChannelConfirmDialog";
	public static final String USBCAM_RESET_DIALOG = "usbcamResetConfirmDialog";

    /**
     * Holds at most one dialog per key, and nothing here removes entries, so a dialog object is
     * reused across showings.
     */
    private static Map<String,BaseDialogFragment> mBaseDialogMap = new HashMap<>();

	/**
	 * Dialogs registered by callers; peek and pop see the most recently added one first.
	 */
	private static Stack<DialogFragment> dialogFragments = new Stack<DialogFragment>();

	/**
	 * Creates the auto-search confirm dialog on first call and caches it, so repeated calls return
	 * the same instance. Every getter below follows this pattern with its own key and class.
	 */
	public static BaseDialogFragment getAutoSearchDialog()
	{
        BaseDialogFragment baseDialogFragment = mBaseDialogMap.get(AUTO_SEARCH_DIALOG);
        if(baseDialogFragment == null){
            baseDialogFragment = new AutoSearchConfirmDialog();
            mBaseDialogMap.put(AUTO_SEARCH_DIALOG,baseDialogFragment);
        }
        return baseDialogFragment;
	}

	public static BaseDialogFragment getFullSearchDialog()
	{
        BaseDialogFragment baseDialogFragment = mBaseDialogMap.get(FULL_SEARCH_DIALOG);
        if(baseDialogFragment == null){
            baseDialogFragment = new FullSearchConfirmDialog();
            mBaseDialogMap.put(FULL_SEARCH_DIALOG,baseDialogFragment);
        }
        return baseDialogFragment;
	}

	public static BaseDialogFragment getNoChannelDialog()
	{
        BaseDialogFragment baseDialogFragment = mBaseDialogMap.get(NO_CHANNEL_DIALOG);
        if(baseDialogFragment == null){
            baseDialogFragment = new NoChannelConfirmDialog();
            mBaseDialogMap.put(NO_CHANNEL_DIALOG,baseDialogFragment);
        }
        return baseDialogFragment;
	}

	public static BaseDialogFragment getImportChannelListDialog()
	{
        BaseDialogFragment baseDialogFragment = mBaseDialogMap.get(IMPORT_CHANNEL_LIST_DIALOG);
        if(baseDialogFragment == null){
            baseDialogFragment = new ImportChannelListConfirmDialog();
            mBaseDialogMap.put(IMPORT_CHANNEL_LIST_DIALOG,baseDialogFragment);
        }
        return baseDialogFragment;
	}

	public static BaseDialogFragment getMenuPasswordInputDialog()
	{
        BaseDialogFragment baseDialogFragment = mBaseDialogMap.get(MENU_PASSWORD_DIALOG);
        if(baseDialogFragment == null){
            baseDialogFragment = new MenuPasswordInputDialog();
            mBaseDialogMap.put(MENU_PASSWORD_DIALOG,baseDialogFragment);
        }
        return baseDialogFragment;
	}

	/**
	 * The SPECIFIED_PROGRAM_INPUT_DIALOG key is paired with a SpecifiedChannelInputDialog
	 * instance.
	 */
	public  static BaseDialogFragment getSpecifiedProgramInputDialog()
	{
        BaseDialogFragment baseDialogFragment = mBaseDialogMap.get(SPECIFIED_PROGRAM_INPUT_DIALOG);
        if(baseDialogFragment == null){
            baseDialogFragment = new SpecifiedChannelInputDialog();
            mBaseDialogMap.put(SPECIFIED_PROGRAM_INPUT_DIALOG,baseDialogFragment);
        }
        return baseDialogFragment;
	}

	public static BaseDialogFragment getNotifySearchDialog()
	{
        BaseDialogFragment baseDialogFragment = mBaseDialogMap.get(NOTIFY_SEARCH_DIALOG);
        if(baseDialogFragment == null){
            baseDialogFragment = new NotifySearchDialog();
            mBaseDialogMap.put(NOTIFY_SEARCH_DIALOG,baseDialogFragment);
        }
        return baseDialogFragment;
	}

	public static BaseDialogFragment getResetSignalSourceDialog()
	{
        BaseDialogFragment baseDialogFragment = mBaseDialogMap.get(RESET_SIGNAL_SOURCE_DIALOG);
        if(baseDialogFragment == null){
            baseDialogFragment = new ResetSignalSourceConfirmDialog();
            mBaseDialogMap.put(RESET_SIGNAL_SOURCE_DIALOG,baseDialogFragment);
        }
        return baseDialogFragment;
	}

	public static BaseDialogFragment getSelectLanguageConfirmDialog(){
        BaseDialogFragment baseDialogFragment = mBaseDialogMap.get(SELECT_LANGUAGE_DIALOG);
        if(baseDialogFragment == null){
            baseDialogFragment = new SelectLanguageConfirmDialog();
            mBaseDialogMap.put(SELECT_LANGUAGE_DIALOG,baseDialogFragment);
        }
        return baseDialogFragment;
	}

	public static BaseDialogFragment getResetSettingsDialog(){
        BaseDialogFragment baseDialogFragment = mBaseDialogMap.get(RESET_SETTINGS_DIALOG);
        if(baseDialogFragment == null){
            baseDialogFragment = new ResetSettingsConfirmDialog();
            mBaseDialogMap.put(RESET_SETTINGS_DIALOG,baseDialogFragment);
        }
        return baseDialogFragment;
	}

	public static BaseDialogFragment getResetAllHideChannelDialog(){
        BaseDialogFragment baseDialogFragment = mBaseDialogMap.get(RESET_ALL_HIDE_CHANNEL_DIALOG);
        if(baseDialogFragment == null){
            baseDialogFragment = new ResetAllHideChannelConfirmDialog();
            mBaseDialogMap.put(RESET_ALL_HIDE_CHANNEL_DIALOG,baseDialogFragment);
        }
        return baseDialogFragment;
	}

    /**
     * Wraps DialogFragment.show and does not record the dialog on the stack. Call
     * addDialogFragment as well if dismissAllDialogFragment should cover it.
     */
    public static void showDialog(final FragmentManager fragmentManager,final DialogFragment dialogFragment,final String tag){
        dialogFragment.show(fragmentManager,tag);
    }

    /**
     * Dismisses the fragment registered under tag, and does nothing when no fragment has that tag.
     * The fragment found must be a BaseDialogFragment, or the cast throws.
     */
    public static void dismissDialogByTag(FragmentManager fragmentManager,String tag)
	{
        BaseDialogFragment baseDialog = (BaseDialogFragment) fragmentManager.findFragmentByTag(tag);
        if(baseDialog != null){
            baseDialog.dismiss();
        }
	}

	public static void addDialogFragment(DialogFragment dialogFragment){
		dialogFragments.add(dialogFragment);
	}
	/**
	 * Returns null instead of throwing when the stack is empty; otherwise removes and returns the
	 * most recently added dialog.
	 */
	public static DialogFragment popDialogFragment(){
		if(dialogFragments.size() > 0){
			return dialogFragments.pop();
		} else {
			return null;
		}
	}
	/**
	 * Like popDialogFragment, but leaves the dialog on the stack.
	 */
	public static DialogFragment peekDialogFragment(){
		if(dialogFragments.size() > 0){
			return dialogFragments.peek();
		} else {
			return null;
		}
	}
	/**
	 * Dismisses only the dialogs still added to a fragment manager, skipping those already gone.
	 * It then empties the stack so a later call dismisses none of them again.
	 */
	public static void dismissAllDialogFragment(){
		Iterator<DialogFragment> it = dialogFragments.iterator();
		while (it.hasNext()){
			DialogFragment dialog = it.next();
			LogUtil.debug("test","dismissAllDialogFragment dialog="+dialog);
			if(dialog.isAdded()) {
				dialog.dismiss();
			}
		}
		dialogFragments.clear();
	}

}
