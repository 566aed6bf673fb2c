/*
 * Dialog fragment that shows the installed app version next to the version stored under the
 * "downloaded_version" preference, with a single button. onCreate makes it cancelable and applies
 * its style. onCreateView inflates the layout, fills both version fields, then gives the button
 * focus, including in touch mode. The button's handler pops the whole back stack of this
 * fragment's manager and then calls DialogFragmentUtil.dismissAllDialogFragment.
 */
package com.vellatro.livevideo.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.fragment.BaseDialogFragment;
import com.vellatro.livevideo.fragment.DialogFragmentUtil;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.utils.AppUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

/**
 * 第三方软件升级窗口
 */
public class ThirdPartyUpgradeDialogFragment extends BaseDialogFragment {
    static final String TAG = ThirdPartyUpgradeDialogFragment.class.getSimpleName();
    Button btnOk;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.trace(TAG, "onCreate() is called!");
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, R.style.dialog);
        // This later call sets the style and theme again, replacing those set on the line above.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.trace(TAG, "onCreateView is called!");
        View view = inflater.inflate(R.layout.fragment_third_party, container, false);
        setUpgradeView(view);
        btnOk = (Button) view.findViewById(R.id.thirdPtyButton);
        btnOk.setFocusable(true);
        btnOk.requestFocus();
        btnOk.requestFocusFromTouch();
        btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentUtil.popAllBackStack(getFragmentManager());
				DialogFragmentUtil.dismissAllDialogFragment();
			}
		});
        return view;
    }
    
    private void setUpgradeView(final View view) {
        TextView updateVersion = (TextView) view.findViewById(R.id.updateThdPtyCurVersion);
        updateVersion.setText(AppUtil.getCurrentVersionName());
        final String updateInfo = SPUtil.getString("downloaded_version", "0.0.0.0");
        LogUtil.trace(TAG, "setUpdThdPty:" + updateInfo);
        TextView newVersion = (TextView) view.findViewById(R.id.updateThirdParty4);
        newVersion.setText(updateInfo);
    }
}
