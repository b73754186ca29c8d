/*
 * Shows messages through one static Toast that is created on first use and reused afterwards, so a
 * new message replaces the text instead of stacking new toasts.
 */
package com.lanlafen.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast;
	
	public static void showLong(Context cxt, int ResId) {
		String str=cxt.getString(ResId);		
		// The duration is fixed when the Toast is created, and later calls only change the text,
		// so showShort after showLong still shows a long toast.
		if(toast==null) toast=Toast.makeText(cxt.getApplicationContext(),str,Toast.LENGTH_LONG);		
		else toast.setText(ResId);		
		toast.show(); 
	}
	
	public static void showLong(Context cxt, CharSequence msg) {
		if(toast==null) toast=Toast.makeText(cxt.getApplicationContext(),msg,Toast.LENGTH_LONG);		
		else toast.setText(msg);    	
		toast.show(); 
	}
	
	public static void showShort(Context cxt, int ResId) {
		if(toast==null) toast=Toast.makeText(cxt.getApplicationContext(),cxt.getString(ResId),Toast.LENGTH_SHORT);		
		else toast.setText(ResId);
		toast.show(); 
	}
	
	public static void showShort(Context cxt, CharSequence msg) {
		try {
			if(toast==null) toast=Toast.makeText(cxt.getApplicationContext(),msg,Toast.LENGTH_SHORT);		
			else toast.setText(msg);    	
			toast.show(); 
		}
		catch(Exception e){
			
		}
	}
	
}
