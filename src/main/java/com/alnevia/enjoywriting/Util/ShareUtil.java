/*
 * Keeps share details (title, icon URL, description, web URL) in private fields beside a dialog
 * method and three share methods with empty bodies.
 */
package com.alnevia.enjoywriting.Util;

import android.content.Context;

public class ShareUtil {
	private String title;
	private String iconUrl;
	private String desp;
	private String webUrl;
	
	public void showDialog(Context context){
		
	}

	public void share2WXFriend(){
		
	}
	
	public void share2WXCircle(){
		
	}
	
	public void share2WB(){
		
	}
}
