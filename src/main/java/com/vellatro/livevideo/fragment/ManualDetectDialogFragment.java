/*
 * Shows a full-screen dialog that compares the installed version name with the latest version
 * reported by the shared UpgradeStartThread, followed by a scrollable list of release notes read
 * from the "update_apk_info" preferences. onCreateView builds the view, fills in the two version
 * fields and the notes, then gives focus to the OK button. That button scrolls the notes with the
 * D-pad. When clicked, it clears the back stack, sends message 8 to the upgrade thread along with
 * the activity stored by onAttach, and dismisses the dialog. onDismiss drops the activity and view
 * references.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.upgrade.UpgradeStartThread;
import com.vellatro.livevideo.utils.GetPackageInfo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

public class ManualDetectDialogFragment extends DialogFragment {

    static final String TAG = ManualDetectDialogFragment.class.getSimpleName();
    private UpgradeStartThread upgradeStartThread;
    /**
     * Holds the one cached instance that newInstance hands out. It is created on first use and is
     * never cleared in this class, so later calls reuse the same fragment object.
     */
    private static ManualDetectDialogFragment updateDialogFragment = null;
    private Activity activity;
    private LinearLayout linearLayout = null;
    Button btnOk;
    ScrollView scrollView = null;

    public static ManualDetectDialogFragment newInstance() {

        if (updateDialogFragment == null)
            updateDialogFragment = new ManualDetectDialogFragment();
        return updateDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.Logv(TAG, "onCreate() is called!");
        super.onCreate(savedInstanceState);
        setCancelable(true);
        int style = DialogFragment.STYLE_NO_TITLE;
        setStyle(style, R.style.dialog);
        // This second setStyle call replaces the style and theme set by the line above, so the
        // dialog uses STYLE_NORMAL with the full-screen no-title theme.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.Logv(TAG, "onCreateView is called!");
        View view = inflater.inflate(R.layout.dialog_manualupdate, container, false);
        // Must be assigned before setNewVersion below, which reads it and leaves the new-version
        // text unchanged when it is null.
        upgradeStartThread = UpgradeStartThread.getInstance();
        linearLayout = (LinearLayout) view.findViewById(R.id.scrollview_llyt_txtzone);
        // Because newInstance reuses one fragment, clearing the old rows here stops notes from an
        // earlier showing from being added a second time.
        linearLayout.removeAllViews();
        setCurVersion(view);
        setNewVersion(view);
        setScrollViewDescInfo();
        scrollView = (ScrollView) view.findViewById(R.id.manual_update_scrollView);
        scrollView.setFocusable(false);
        btnOk = (Button) view.findViewById(R.id.manual_find_new_ok);
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setFocusable(true);
        // Focus starts on the OK button so that its key listener below receives the D-pad presses.
        btnOk.requestFocus();
        btnOk.requestFocusFromTouch();

        // Up and down scroll the notes 254 pixels per press instead of moving focus. Every other
        // key returns false and gets default handling, so center and enter can still reach the
        // click listener.
        btnOk.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean bOperKey = true;

                if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                    LogUtil.Logv(TAG, "scrollView btnOk onkeyDown");
                    // Scrolling only on ACTION_DOWN stops the key release from scrolling a second
                    // time. The release is still consumed, because bOperKey stays true.
                    if (KeyEvent.ACTION_DOWN == event.getAction())
                        scrollView.scrollBy(0, 254);
                } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                    LogUtil.Logv(TAG, "scrollView btnOk onkeyUp");
                    if (KeyEvent.ACTION_DOWN == event.getAction())
                        scrollView.scrollBy(0, -254);
                } else {
                    bOperKey = false;
                }
                return bOperKey;
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears every fragment on the back stack before the upgrade thread is messaged,
                // then this dialog closes itself.
                FragmentUtil.popAllBackStack(getFragmentManager());
                if (null != upgradeStartThread)
                    upgradeStartThread.sendMessage(8, activity);
                ManualDetectDialogFragment.this.dismiss();
            }
        });

        return view;
    }

    /**
     * Appends one row to the notes container: a horizontal, centred pair of text views holding the
     * title and the content, both in the update text size and colour. Does nothing after onDismiss
     * has set the container to null.
     */
    private void setLinearLayout(String descTitle, String descContent) {

        if (linearLayout == null) {
            LogUtil.Logv(TAG, "setLinearLayout setLinearLayout is null");
            return;
        }

        LinearLayout.LayoutParams thirdPartyTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorStateList colorWhite = getActivity().getResources().getColorStateList(
                R.color.update_title_color);

        TextView textView3 = new TextView(getActivity());
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                R.dimen.update_value_text_size));
        textView3.setTextColor(colorWhite);
        textView3.setText(descTitle);

        LinearLayout llLayoutTxt = new LinearLayout(getActivity());
        llLayoutTxt.setOrientation(LinearLayout.HORIZONTAL);
        llLayoutTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        llLayoutTxt.addView(textView3);

        TextView textView4 = new TextView(getActivity());
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                R.dimen.update_value_text_size));
        textView4.setTextColor(colorWhite);
        textView4.setText(descContent);
        textView4.setLineSpacing(6, 1);
        llLayoutTxt.addView(textView4);

        linearLayout.addView(llLayoutTxt, thirdPartyTextParams);
        linearLayout.setVisibility(View.VISIBLE);
    }

    private void setScrollViewDescInfo() {
        // The stored string separates entries with "@" and an entry's title from its content with
        // "#". For example, "New#Faster search@Fix#Crash on exit" produces two rows.
        String updDescInfo = getActivity().getSharedPreferences("update_apk_info",
                getActivity().MODE_PRIVATE).getString("desc", "");
        LogUtil.Logv(TAG, "updDescInfo:" + updDescInfo);

        // Nothing is shown unless the string holds at least one "#"; an empty or missing value
        // adds no rows.
        if (0 < updDescInfo.length() && !StrUtil.isNullOrEmpty(updDescInfo) && -1 != updDescInfo.indexOf("#")) {
            // Without "@" the whole string is a single entry. "A#B#C" splits into three parts, and
            // only "A" and "B" are used.
            if (-1 == updDescInfo.indexOf("@")) {
                LogUtil.Logv(TAG, "updDescInfo length@:-1");
                String[] updInfoText = updDescInfo.split("#");

                if (updInfoText.length > 1) {
                    setLinearLayout(updInfoText[0], updInfoText[1]);
                }
            } else {
                String[] updInfo = updDescInfo.split("@");

                for (int i = 0; i < updInfo.length; i++) {
                    LogUtil.Logv(TAG, "updDescInfo length:" + i);
                    String[] updInfoText = updInfo[i].split("#");

                    // An entry with no "#", or with nothing after it such as "A#", splits into one
                    // element, since trailing empty strings are dropped, and is skipped.
                    if (updInfoText.length > 1) {
                        setLinearLayout(updInfoText[0], updInfoText[1]);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that the click handler can pass this activity to the upgrade thread.
        this.activity = activity;
    }

    private void setCurVersion(View view) {
        TextView updateVersion = (TextView) view.findViewById(R.id.manualCurVersion);
        PackageInfo pinfo = GetPackageInfo.getVersionInfo();

        // When no package info is available, the field keeps the text it has in the layout.
        if (null == pinfo) {
            LogUtil.Logv(TAG, "pinfo is null");
        } else {
            updateVersion.setText(pinfo.versionName);
        }
    }


    private void setNewVersion(View view) {
        TextView updateVersion = (TextView) view.findViewById(R.id.manualNewVersion);
        String pinfo;

        if (null == upgradeStartThread) {
            LogUtil.Logv(TAG, "upgradeStartThread is null");
        } else if (null == getActivity()) {
            LogUtil.Logv(TAG, "getActivity() is null");
        } else {
            pinfo = upgradeStartThread.getLastestVersion();

            // A null or empty latest version leaves the layout's text in place.
            if (!StrUtil.isNullOrEmpty(pinfo))
                updateVersion.setText(pinfo);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtil.Logv(TAG, "onCancel() is called");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.Logv(TAG, "onDismiss() is called");
        // Releases the activity and view references. onCreateView assigns the view fields again
        // when the cached instance is shown once more.
        activity = null;
        linearLayout = null;
        btnOk = null;
        scrollView = null;
        super.onDismiss(dialog);
    }
}
