/*
 * Sorts a runtime permission into four status codes and decides from them whether to request it.
 * checkPermissionStatus tests the rationale flag before the grant state. It uses AppPreferences to
 * split ungranted permissions into asked before (2) and first time (3).
 */
package com.lanlafen.util;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.util.Log;

import com.lanlafen.model.AppPreferences;

public class PermissionUtils {
	public static int checkPermissionStatus(Activity context, String permission) {
		int nPermissionStatus = -1;

		int nStatus = ContextCompat.checkSelfPermission(context, permission);

	    // 先判断是否之前拒绝过、需要向用户说明权限用途
	    if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
            nPermissionStatus = 1;// 1:denied before, rationale should be shown
	    }else { // 否则判断是否已授予权限
	    	// 0 is the value of PackageManager.PERMISSION_GRANTED.
	    	if (nStatus == 0) {
                nPermissionStatus = 0;// 0:permission granted
	    	}else{ // 否则判断是否已经申请过该权限
	    		// A true result here counts as asked before and gives code 2.
	    		boolean hasRequested = AppPreferences.getInstance().isPermissionGranted(context, permission);

	    		if (hasRequested) {
                    nPermissionStatus = 2;// 2:not first time
	    		}else {
                    nPermissionStatus = 3;// 3:first time
	    		}
	    	}// end if
	    }

	    return nPermissionStatus;
	}

	public static boolean shouldRequestPermission(Activity context, String permission) {
		Log.e("www", ""+checkPermissionStatus(context, permission));
		// True only for codes 1 and 3, that is, when a rationale is due or on the first request.
		if(checkPermissionStatus(context, permission) != 2 && checkPermissionStatus(context, permission) != 0) {
			return true;
		}else {
			return false;
		}
	}
}
