package com.vellatro.livevideo.view;

/**
 * Plain holder for one CI name shown in a list. The public field starts out null.
 */
public class CIListItem {
    /**CI 名称Item*/
	public String CI_Name;
	
}
