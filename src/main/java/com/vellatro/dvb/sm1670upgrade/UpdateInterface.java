/*
 * Three-step update contract that LocalUpdate implements: match update info, supply the SDL file,
 * then clean up.
 */
package com.vellatro.dvb.sm1670upgrade;

public interface UpdateInterface {
	
	public abstract int	UpdateInfoRequest(byte[] readcmd, byte[] priviteData);
	
	public abstract int UpdateSdlRequest(byte[] priviteData);
	
	public abstract int	DownloadFinish();
	
}
