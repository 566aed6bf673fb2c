/*
 * Shows the exit confirmation screen, which lets the user either resume watching or leave the app.
 * OK reopens the last channel, or stops the player if there is none, then shows the banner and
 * pops this fragment. Cancel puts the DVB adapter in standby, releases the player and then either
 * kills the process or only finishes the activity. Both listeners cast the activity saved in
 * onAttach to ILiveVideo, so the host activity must implement it.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.dvb.DVBService;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.biz.ILiveVideo;

public class ExitAppFragment extends BaseFragment{
	DVBAdapter mDvbAdapter = DVBAdapter.getInstance();
	
	Button btnCancel ;
	Button btnOk ;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		this.activity = activity;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_quitapp, container, false);
		btnOk = (Button) v.findViewById(R.id.quit_app_ok);
		btnCancel = (Button) v.findViewById(R.id.quit_app_cancel);
		btnOk.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		btnOk.setFocusable(true);
		// Initial focus depends on the channel count: with at least one channel OK gets focus, and
		// with none OK is made unfocusable so Cancel takes focus instead.
		if(ChannelHelper.getInstance().getSize()>0){
			btnOk.requestFocus();
			btnOk.requestFocusFromTouch();
		}else{
			btnOk.setFocusable(false);
			btnCancel.requestFocus();        		
			btnCancel.requestFocusFromTouch();
		}
		btnOk.setText(R.string.dialog_quitapp_play_pre);
		btnCancel.setText(R.string.dialog_quitapp_exit_msg);
		
		//没有频道时，OK按钮置灰且不可获得焦点。取消按钮点击时：未插入CAM则停止服务并结束进程；插入CAM则只结束Activity。
		if(ChannelHelper.getInstance().getSize()==0){
			btnOk.setFocusable(false);
			btnOk.setTextColor(Color.GRAY);	
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!CamUsb.isAttached()) {
                    Intent intent = new Intent(activity, DVBService.class);
                    activity.stopService(intent);  
                    
                    mDvbAdapter.Standby();
                    ((ILiveVideo)activity).releasePlayer();
                    // System.exit ends the whole process, so the service stop, standby and player
                    // release above must run before it; the CAM branch keeps the process alive and
                    // only finishes the activity.
                    System.exit(0);                          
                }else{
                    mDvbAdapter.Standby();
                    ((ILiveVideo)activity).releasePlayer();
                    activity.finish();
                }                
            }
        });
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count is read again at click time, so with zero channels the click only
				// hides this fragment; when getLastChannel returns null, the player is stopped
				// instead.
				if(ChannelHelper.getInstance().getSize()>0){
					HyChannel channel = ChannelHelper.getInstance().getLastChannel();
					if(channel!=null){
						mDvbAdapter.openChannel(channel);
					}else{
						((ILiveVideo)activity).stopPlayer();
					}
					FragmentUtil.showBanner((ILiveVideo)activity);
				}				
				hide();
			}
		});
		return v;
	}
	
	@Override
	public void hide() {
		FragmentUtil.popBackStack(getActivity().getFragmentManager());
	}
	
	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		// 1: key handled here, 2: key passed on
		int res = 1;
		// MENU is consumed with no action and BACK hides this fragment, and both return 1; every
		// other key returns 2.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:{
				
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			hide();
			break;
		default:
			res = 2;			
			break;
		}
		return res;
	}
		
}
