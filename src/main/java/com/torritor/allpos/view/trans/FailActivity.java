/*
 * Shows a failed redemption. The title comes from the shared menu in AppBase, and the scanned code
 * and the failure text arrive as intent extras from the caller.
 */
package com.torritor.allpos.view.trans;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AppBase;
import com.torritor.allpos.tool.util.TitleBar;

public class FailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fail);
        ((TitleBar) findViewById(R.id.titleBar)).setTitle(true, AppBase.mMenu.mIntNameId);

        // If the caller omits an extra, getStringExtra returns null, and string concatenation then
        // prints it as the text null.
        String scanResult = getIntent().getStringExtra("scanResult");
        String scanCode = getIntent().getStringExtra("scanCode");
        ((TextView) findViewById(R.id.tvTips)).setText("核销券码：" + scanCode);
        ((TextView) findViewById(R.id.tvTips1)).setText("核销失败\n\n" + scanResult);
    }

    /**
     * Finishes the screen only when the clicked view is btnClose.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btnClose) {
            finish();
        }
    }
}
