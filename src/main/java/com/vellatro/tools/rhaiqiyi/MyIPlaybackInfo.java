/*
 * Builds anonymous IPlaybackInfo objects from album, TV and video ids, each reporting a video
 * source of 0. One overload fixes the definition that is passed in; the other reads the shared
 * static default each time getDefinition is called.
 */
package com.vellatro.tools.rhaiqiyi;

import com.velreren.video.player.data.Definition;
import com.velreren.video.player.data.IPlaybackInfo;

public class MyIPlaybackInfo {

	/**
	 * Starts at 720P; setNomal changes it for every object from the first overload, including
	 * objects already created.
	 */
	private static Definition nomal = Definition.DEFINITON_720P;
	
	public static IPlaybackInfo getIPlaybackInfo(final String AlbumId,final String TvId,final String Vid){
		IPlaybackInfo iPlaybackInfo = new IPlaybackInfo() {
			
			@Override
			public String getVid() {
				return Vid;
			}
			
			@Override
			public String getTvId() {
				return TvId;
			}
			
			@Override
			public Definition getDefinition() {
				return nomal;
			}
			
			@Override
			public String getAlbumId() {
				return AlbumId;
			}

			@Override
			public int getVideoSource() {
				return 0;
			}
		};
		return iPlaybackInfo;
	}
	
	public static IPlaybackInfo getIPlaybackInfo(final String AlbumId,final String TvId,final String Vid,final Definition definition){
		IPlaybackInfo iPlaybackInfo = new IPlaybackInfo() {
			
			@Override
			public String getVid() {
				return Vid;
			}
			
			@Override
			public String getTvId() {
				return TvId;
			}
			
			// Returns exactly the definition captured at creation, unaffected by setNomal.
			@Override
			public Definition getDefinition() {
				return definition;
			}
			
			@Override
			public String getAlbumId() {
				return AlbumId;
			}

			@Override
			public int getVideoSource() {
				return 0;
			}
		};
		return iPlaybackInfo;
	}
	
	
	public static void setNomal(Definition mnomal){
		nomal = mnomal;
	}
	
	public static Definition getNomal(){
		return nomal;
	}
}
