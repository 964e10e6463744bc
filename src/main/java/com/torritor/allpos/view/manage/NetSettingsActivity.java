/*
 * Edits the primary and backup host addresses and ports and the web address, port and URL. The
 * fields are filled from the app's stored values in resetData. Default writes the app's default
 * network values, refills the fields and offers a restart. Submit stores all seven fields as
 * typed, with no checks, and then offers the same restart.
 */
package com.torritor.allpos.view.manage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.tool.util.DialogUtils;
import com.torritor.tool.util.IPEditText;
import com.torritor.tool.util.TitleBar;

public class NetSettingsActivity extends BaseActivity {
    /**
     * AllPosApp.mIntSkin indexes this array, so it must be 0 or 1.
     */
    int[] layoutArray = {R.layout.activity_manage_net_settings, R.layout.activity_manage_net_settings_1};
    IPEditText edtIP;
    IPEditText edtIPBak;
    EditText edtPort;
    EditText edtPortBak;
    IPEditText edtWebIP;
    EditText edtWebPort;
    EditText edtWebUrl;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutArray[AllPosApp.mIntSkin]);
        ((TitleBar) findViewById(R.id.titleBar)).setTitle(true, R.string.str_manage_net);
        edtIP = (IPEditText) findViewById(R.id.edtIp);
        edtPort = (EditText) findViewById(R.id.edtPort);
        edtIPBak = (IPEditText) findViewById(R.id.edtIpBak);
        edtPortBak = (EditText) findViewById(R.id.edtPortBak);

        edtWebIP = (IPEditText) findViewById(R.id.edtWebIp);
        edtWebPort = (EditText) findViewById(R.id.edtWebPort);
        edtWebUrl = (EditText) findViewById(R.id.edtWebUrl);

        // Runs after every field is looked up, because resetData writes into all of them.
        resetData();
    }

    /**
     * Copies the stored values into the fields. It is also called after a reset, so the screen
     * shows the defaults that were just written.
     */
    void resetData() {
        edtIP.setText(mApp.getPosPIP());
        edtPort.setText(mApp.getPosPPort());
        edtIPBak.setText(mApp.getPosPIPBak());
        edtPortBak.setText(mApp.getPosPPortBak());

        edtWebIP.setText(mApp.getWebIP());
        edtWebPort.setText(mApp.getWebPort());
        edtWebUrl.setText(mApp.getWebUrl());
    }

    /**
     * Dispatches on the clicked view's id. Both buttons end with the same restart dialog.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDefault:
                // The defaults are written before the dialog opens, so they stay in effect even if
                // the restart is not confirmed.
                mApp.resetNetDefault();
                resetData();
                // Only the OK button has a listener, and it restarts the app from this activity.
                DialogUtils.showAlertDialog(this, R.string.str_confirm, R.string.str_pos_end, R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        mApp.restart(NetSettingsActivity.this);
                    }
                }, -1, null);
                break;
            // Each value is stored before the dialog opens. Dismissing the dialog keeps the new
            // values but does not restart.
            case R.id.btnSubmit:
                // The address fields pass their getText result straight to the setters. The port
                // and URL fields pass strings.
                mApp.setPosPIP(edtIP.getText());
                mApp.setPosPPort(edtPort.getText().toString());
                mApp.setPosPIPBak(edtIPBak.getText());
                mApp.setPosPPortBak(edtPortBak.getText().toString());
                mApp.setWebIP(edtWebIP.getText());
                mApp.setWebPort(edtWebPort.getText().toString());
                mApp.setWebUrl(edtWebUrl.getText().toString());
                DialogUtils.showAlertDialog(this, R.string.str_confirm, R.string.str_pos_end, R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        mApp.restart(NetSettingsActivity.this);
                    }
                }, -1, null);
                break;
        }
    }
}
