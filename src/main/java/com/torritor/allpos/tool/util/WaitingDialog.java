/*
 * A progress dialog whose message and cancelability travel through static fields: a static show
 * method writes them, then constructs and shows a dialog, and onCreate reads them when the dialog
 * is built. Because the fields are static, each show call overwrites the settings used by the next
 * dialog created. setTask registers an AsyncTask that onCancel cancels when the dialog is
 * cancelled.
 */
package com.torritor.allpos.tool.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AppBase;

public class WaitingDialog extends ProgressDialog implements android.content.DialogInterface.OnCancelListener {
	
	// Settings applied in onCreate; set by the static show() methods
	static boolean bCancel;
	static boolean bTvShow; 
	static int tvTextId;
	static TextView tv; 
	public static WaitingDialog instance = null;

	/**
	 * Shared by all instances, so setTask on one dialog replaces the task any other dialog would
	 * cancel.
	 */
	static AsyncTask mRemoteTask = null;		
 
 	public WaitingDialog(Context context) {
		super(context, AppBase.getAlertTheme());
	}

	 public WaitingDialog(Context context, int theme) {
		super(context, theme);
	 }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_waiting);
		tv = (TextView)findViewById(R.id.txtInfo);
		// tvTextId is read only when bTvShow is true, so the no-text show leaves an old id unused.
		tv.setVisibility( (bTvShow)?View.VISIBLE:View.GONE);
        if (bTvShow) tv.setText(tvTextId);
        
        // With bCancel false the back key cannot cancel, so onCancel never fires from it.
        setCancelable(bCancel);
    } 
    
	@Override
	public void onCancel(DialogInterface dialog) {
		if (mRemoteTask != null) {
			// Passing true interrupts the task's thread if it is already running.
			mRemoteTask.cancel(true);
		}
	}
	public void setTask(AsyncTask task) {
		mRemoteTask = task;
		// The listener is attached only here, so a dialog without setTask cancels nothing.
		setOnCancelListener(this);
	}
	
     public static WaitingDialog show(Context context) {
    	bTvShow = false;
    	bCancel = false;
    	WaitingDialog dialog = new WaitingDialog(context,R.style.new_circle_progress);
    	dialog.show();
    	return dialog;
    }
     public static WaitingDialog show(Context context, int tvUseTextId, boolean bCancelable) {
     	// An id of 0 hides the message; any positive resource id shows it.
     	bTvShow = (tvUseTextId > 0);
    	tvTextId = tvUseTextId;
   	    bCancel = bCancelable;

    	WaitingDialog dialog = new WaitingDialog(context,R.style.new_circle_progress);
    	dialog.show();
    	return dialog;
    }

}
