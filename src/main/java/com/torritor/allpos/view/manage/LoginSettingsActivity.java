/*
 * Lets the user choose between two login types and, for the second type, enter a shop ID and a
 * terminal ID, then restart the app. resetData reads the stored login type and shows or hides the
 * terminal row. Choosing a type saves it at once and redraws the row. Submit checks and saves the
 * IDs only when the type is not 0, and then always offers a restart.
 */
package com.torritor.allpos.view.manage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.util.DialogUtils;
import com.torritor.tool.util.TitleBar;

public class LoginSettingsActivity extends BaseActivity {
    /**
     * The skin index AllPosApp.mIntSkin picks one of these two layouts, so it must be 0 or 1.
     */
    int[] layoutArray = {R.layout.activity_manage_login_settings, R.layout.activity_manage_login_settings_1};
    LinearLayout layoutTerm;
    TextView tvLoginType;
    EditText edtShop;
    EditText edtTerm;
    String[] arrayLoginType;
    /**
     * The stored login type, used as an index into arrayLoginType, so it must be 0 or 1.
     */
    int mLoginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutArray[AllPosApp.mIntSkin]);
        ((TitleBar) findViewById(R.id.titleBar)).setTitle(true, R.string.str_manage_login);
        layoutTerm = (LinearLayout) findViewById(R.id.layoutTerm);
        arrayLoginType = new String[2];
        arrayLoginType[0] = getString(R.string.str_login_type_a);
        arrayLoginType[1] = getString(R.string.str_login_type_t);

        tvLoginType = (TextView) findViewById(R.id.tvLoginType);
        edtShop = (EditText) findViewById(R.id.edtShop);
        edtShop.setText(mApp.getPosPointId());
        edtTerm = (EditText) findViewById(R.id.edtTerm);
        edtTerm.setText(mApp.getPosTerminalId());
        // This runs after both ID fields are filled, so the terminal row's visibility matches the
        // stored type when the screen first appears.
        resetData();
    }

    void resetData() {
        mLoginType = mApp.mDeviceManager.getLoginType();
        // The stored type indexes the two-entry array, so any value other than 0 or 1 from the
        // device manager throws here.
        tvLoginType.setText(arrayLoginType[mLoginType]);
        // Type 0 needs no IDs, so the terminal row is hidden; any other type shows it.
        layoutTerm.setVisibility(mLoginType == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Dispatches on the clicked view's id; views with other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLoginType:
                // The current type is passed as the preselected item.
                DialogUtils.showSingleChoiceItemDialog(this, R.string.str_login_type_select, arrayLoginType, mLoginType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The type is stored as soon as it is picked, before Submit, so leaving
                        // the screen keeps the new type even if the IDs were never saved.
                        mApp.mDeviceManager.setLoginType(which);
                        resetData();
                    }
                });
                break;
            case R.id.btnSubmit:
                // With type 0 the ID fields are neither checked nor saved, and the restart dialog
                // still appears.
                if (mLoginType > 0) {
                    String s;
                    s = edtShop.getText().toString();
                    // The shop ID must be exactly 15 characters. A 14-character entry shows the
                    // shop error toast and returns before anything is saved.
                    if (StringUtil.empty(s) || s.length() != 15) {
                        mApp.showToast(R.string.str_pos_point_error);
                        return;
                    }
                    s = edtTerm.getText().toString();
                    // The terminal ID must be exactly 8 characters. It is checked only after the
                    // shop ID passes.
                    if (StringUtil.empty(s) || s.length() != 8) {
                        mApp.showToast(R.string.str_pos_terminal_error);
                        return;
                    }
                    // Both IDs are saved only after both lengths pass, so a bad terminal ID never
                    // leaves a new shop ID half-saved.
                    mApp.setPosPointId(edtShop.getText().toString());
                    mApp.setPosTerminalId(edtTerm.getText().toString());
                }
                DialogUtils.showAlertDialog(this, R.string.str_confirm, R.string.str_pos_end, R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // Only the OK button has a listener, and it restarts the app through
                        // mApp.restart.
                        mApp.restart(LoginSettingsActivity.this);
                    }
                }, -1, null);
                break;
        }
    }
}
