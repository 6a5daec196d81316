package com.melnotec.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.n;
import android.support.v7.app.o;

public class CustomMediaRouteControllerDialogFragment extends o  {
	private CustomMediaRouteControllerDialog mControllerDialog;
	 /**
	  * Keeps the dialog it builds, with volume control off; getControllerDialog returns null until
	  * this has run.
	  */
	 @Override
		   public n onCreateControllerDialog(Context context,
		                                                    Bundle savedInstanceState) {
		 	mControllerDialog = new CustomMediaRouteControllerDialog(context);
		    mControllerDialog.setVolumeControlEnabled(false);
		    return (mControllerDialog);
		  }
	 
	 public CustomMediaRouteControllerDialog getControllerDialog() {
		return mControllerDialog;
	}
}
