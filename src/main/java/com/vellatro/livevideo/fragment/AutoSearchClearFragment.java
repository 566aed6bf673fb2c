/*
 * Confirmation screen shown before a full channel rescan. Pressing OK opens the search-progress
 * fragment in its container and stops playback through the host activity. It then clears the
 * often-channel list from the database and from memory, stops the current DVB service and starts a
 * search over all frequencies. Cancel or the Back key pops the fragment back stack instead. The
 * host activity must implement ILiveVideo, because the OK handler casts it to that type.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.ILiveVideo;
import com.vellatro.livevideo.db.service.OftenChannelService;
import com.vellatro.livevideo.utils.OftenChannelUtil;

public class AutoSearchClearFragment extends BaseFragment
{
    Button btnOk;
    Button btnCancel;
    
    /**
     * DVB adapter singleton; the OK handler calls ServiceStop on it before SearchAllFreq, so the
     * running service is stopped before the search starts.
     */
    DVBAdapter dvbAdapter = DVBAdapter.getInstance();
    
    public AutoSearchClearFragment()
    {
        
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Stored so the click handlers and onKeyDown can reach the activity's fragment manager and
        // player.
        this.activity = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialog_autosearch, container, false);
        btnOk = (Button) v.findViewById(R.id.auto_search_ok);
        btnCancel = (Button) v.findViewById(R.id.auto_search_cancel);
        
        btnOk.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        
        btnOk.setFocusable(true);
        // OK takes focus at once, so the remote's center key confirms by default.
        btnOk.requestFocus();
        btnOk.requestFocusFromTouch();
        
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                FragmentUtil.showFragment(activity, FragmentUtil.getSearchProgressFragment(), R.id.fl_livevideo_search_progress_container,
                        true);
                /**
                 * 让播放停止
                 * */
                ILiveVideo liveVideo = (ILiveVideo) activity;
                // The cast throws ClassCastException if the host activity does not implement
                // ILiveVideo.
                liveVideo.stopPlayer();
                
                /** 清空数据库 */
                OftenChannelService.getInstance().deleteAll();
                
                /** 清空内存 */
                OftenChannelUtil.reset();
                
                /** 停止当前编码节目 */
                dvbAdapter.ServiceStop();
                
                /** 自动搜索 */
                dvbAdapter.SearchAllFreq();
            }
        });
        
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                FragmentUtil.popBackStack(activity.getFragmentManager());
            }
        });
        
        return v;
    }
    
    // 1: key handled, 2: key not handled
    @Override
    public int onKeyDown(int keyCoder, KeyEvent event)
    {
        // Menu is consumed with no action, so it does not reach the activity while this screen is
        // up. Back closes the screen just as Cancel does. Every other key returns 2, leaving it to
        // the caller.
        switch (keyCoder)
        {
            case KeyEvent.KEYCODE_MENU:
                return 1;
            case KeyEvent.KEYCODE_BACK:
                FragmentUtil.popBackStack(activity.getFragmentManager());
                return 1;
            default:
                return 2;
        }
    }
}
