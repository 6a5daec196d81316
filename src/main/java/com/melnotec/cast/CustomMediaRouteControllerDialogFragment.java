/*
 * Makes the media router's controller fragment create the custom controller dialog with volume
 * control turned off. It keeps a reference to that dialog so callers can reach it after the
 * fragment has built it.
 */
package com.melnotec.cast;

import android.content.Context;
import android.os.Bundle;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

public class CustomMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment  {
	private CustomMediaRouteControllerDialog mControllerDialog;
	 @Override
		   public MediaRouteControllerDialog onCreateControllerDialog(Context context,
		                                                    Bundle savedInstanceState) {
		 	mControllerDialog = new CustomMediaRouteControllerDialog(context);
		    mControllerDialog.setVolumeControlEnabled(false);
		    return (mControllerDialog);
		  }
	 
	 /**
	  * Returns null until onCreateControllerDialog has run, and after that the most recently
	  * created dialog.
	  */
	 public CustomMediaRouteControllerDialog getControllerDialog() {
		return mControllerDialog;
	}
}
