/*
 * Replaces the cast controller dialog's media control area with a view inflated from a custom
 * layout and sets that view's title text from a string resource. Dialog creation otherwise goes to
 * the base dialog.
 */
package com.melnotec.cast;

import android.content.Context;
import android.os.Bundle;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import android.view.View;
import android.widget.TextView;

import com.melnotec.R;

public class CustomMediaRouteControllerDialog extends MediaRouteControllerDialog {  
	
	  public CustomMediaRouteControllerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the base dialog places the view that this
        // method returns.
        View view = getLayoutInflater().inflate(R.layout.custom_media_router_controller_dialog_fragment, null);
        
        ((TextView)view.findViewById(R.id.title)).setText(R.string.gopro);
        
        return view;
    }  
}
