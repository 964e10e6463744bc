/*
 * Progress dialog whose info text and cancelability come from static fields that the static show
 * factories write just before building and showing a dialog, and that onCreate reads. Because the
 * fields are static, they are shared by every WaitingDialog. setTask keeps an AsyncTask and
 * registers the dialog as its own cancel listener, so cancelling the dialog cancels the task.
 */
package com.torritor.tool.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;

public class WaitingDialog extends ProgressDialog implements
        DialogInterface.OnCancelListener {
    // set task to cancel
    static AsyncTask mRemoteTask = null;
    public static WaitingDialog instance = null;
    static TextView tv;
    /**
     * Written by the show factories and read in onCreate; they act as arguments passed into
     * onCreate.
     */
    static boolean bTvShow = false, bCancel = false;
    static int tvTextId = 0;

    public WaitingDialog(Context context) {
        // Uses the app's alert theme; both show factories pass the circle progress style instead.
        super(context, AllPosApp.getAlertTheme());
    }

    public WaitingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting);

        tv = (TextView) findViewById(R.id.txtInfo);
        tv.setVisibility(bTvShow ? View.VISIBLE : View.GONE);
        if (bTvShow) {
            // tvTextId is used as a string resource id, and only when bTvShow is set, i.e. the id
            // was positive.
            tv.setText(tvTextId);
        }
        // With bCancel false, the back key cannot cancel the dialog, so onCancel never runs and
        // the task is never cancelled that way.
        setCancelable(bCancel);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel the task if the task exists also
        if (mRemoteTask != null) {
            // Passing true allows the thread running the task's background work to be interrupted.
            mRemoteTask.cancel(true);
        }
    }

    // delegate the task to be cancelled
    public void setTask(AsyncTask caller) {
        mRemoteTask = caller;
        // Without registering this dialog as the listener, onCancel would not be called on cancel.
        setOnCancelListener(this);
    }

    public static WaitingDialog show(Context ctx) {
        WaitingDialog.bTvShow = false;
        // Resets both flags so the dialog has no text and cannot be cancelled; tvTextId is left
        // alone but ignored because bTvShow is false.
        WaitingDialog.bCancel = false;

        WaitingDialog d = new WaitingDialog(ctx, R.style.new_circle_progress);
        // onCreate runs during the first show, so the static settings must be written before this
        // call.
        d.show();
        return d;
    }

    public static WaitingDialog show(Context ctx, int txtId,
                                     boolean isCancelable) {
        // A txtId of 0 hides the label; for example show(ctx, 0, true) gives a cancellable dialog
        // with no text.
        WaitingDialog.bTvShow = (txtId > 0);
        WaitingDialog.tvTextId = txtId;
        WaitingDialog.bCancel = isCancelable;

        WaitingDialog d = new WaitingDialog(ctx, R.style.new_circle_progress);
        d.show();
        return d;
    }
}
