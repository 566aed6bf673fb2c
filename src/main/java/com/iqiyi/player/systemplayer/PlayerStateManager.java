/*
 * Packs three player states into one int and reports changes to an optional handler. Each setter
 * rewrites only its own bit field. It passes the old and new packed values to OnStateChanged
 * through ChangeToState, then calls the callback for that field. A setter does nothing when its
 * field already has the requested value. When the handler is null, the callbacks are skipped and
 * state still updates.
 */
package com.iqiyi.player.systemplayer;

import android.util.Log;

import com.iqiyi.player.nativemediaplayer.IPlayerHandler;
import com.iqiyi.player.nativemediaplayer.MediaPlayerState;
import com.iqiyi.player.nativemediaplayer.PlayerState;
import com.iqiyi.player.nativemediaplayer.PumaError;

public class PlayerStateManager {
	private final String TAG = "Systemplayer PlayerStateManager:";
	private IPlayerHandler handler_;
	
	// bit 31: waiting, bits 16-30: core player state, bits 0-15: player state
	private int state_;
	private PumaError error_;
	
	public PlayerStateManager(IPlayerHandler handler) {
		handler_ = handler;
		state_ = 0;
		error_ = null;
	}
	
	private void ChangeToState(int state) {
		int old_state = state_;
		state_ = state;
		
		if (null != handler_) {
			// Both values are the full packed ints, so a listener must mask them to see which
			// field changed.
			handler_.OnStateChanged(old_state, state_);
		}
	}
	
	public void SetHandler(IPlayerHandler handler) {
		handler_ = handler;
		
		if (null != handler_) {
			// A new handler is told the current waiting flag at once, without waiting for the next
			// change.
			handler_.OnWaiting(GetWaiting());
		}
	}
	public IPlayerHandler GetHandler() {
		return handler_;
	}
	public int GetState() {
		return state_;
	}
	public PlayerState GetCorePlayerState() {
		// For example, state_ 0x80030002 yields core value 3.
		return PlayerState.getObjectByValue(((state_&0x7fff0000)>>16));
	}
	public MediaPlayerState GetPlayerState() {
		return MediaPlayerState.getObjectByValue((state_&0xffff));
	}
	public boolean GetWaiting() {
		// The unsigned shift moves bit 31 into bit 0, so the comparison is 1 exactly when the
		// waiting bit is set.
		return ((state_&0x80000000)>>>31 == 1);
	}
	
	public void SetCorePlayerState(PlayerState state) {
		if (GetCorePlayerState() != state) {
			if (PlayerState.PS_Playing == state) {
				// Entering playing clears the code of the stored error without notifying the
				// handler.
				if (null != error_) {
					error_.puma_error_code = 0;
				}
			}
			
			// For core value 3 this is 0x00030000; the mask keeps the waiting bit and the low 16
			// player-state bits.
			int corePlayerState_ = (state.getValue()<<16);
			int corePlayerState = (state_&0x8000ffff) | corePlayerState_;
			
			ChangeToState (corePlayerState);
			
			if (null != handler_) {
				handler_.OnCorePlayerStateChanged(state.getValue());
			}
		}
	}
	public void SetIQiyiPlayerState(MediaPlayerState state) {
		if (GetPlayerState() != state) {
			if (MediaPlayerState.MPS_Preparing == state) {
				// Waiting is set first, so OnWaiting fires before the state change for preparing
				// is reported.
				SetWaiting(true);
			}
			int iQiyiPlayerState = state.getValue();
			ChangeToState ((state_&0x8fff0000) | iQiyiPlayerState);
			
			if (null != handler_) {
				handler_.OnPlayerStateChanged(state.getValue());
			}
		}
	}
	public void SetWaiting(boolean waiting) {
		if (GetWaiting() != waiting) {
			Log.v(TAG, "SetWaiting:"+waiting);
			int waiting_state = (waiting?0x80000000:0);
			ChangeToState ((state_&0x7fffffff) | waiting_state);
			
			if (null != handler_) {
				handler_.OnWaiting(waiting);
			}
			Log.v("", "GetWaiting: "+GetWaiting());
		}
	}
	
	public void SetError(PumaError error) {
		error_ = error;
		// An error whose code is 0 is stored but not reported.
		if (error_.puma_error_code != 0) {
			Log.e(TAG, "Error:"+error);
			if (null != handler_) {
				handler_.OnError(error_);
			}
		}
	}
	
	public PumaError GetError() {
		return error_;
	}
	
	public void Reset() {
		// This clears all three fields without any callback and leaves the stored error in place.
		state_ = 0;
	}
}
