/*
 * Shows a static about screen: it inflates its layout and sets the title bar to the about string,
 * with the first flag set to true.
 */
package com.torritor.allpos.view.manage;

import android.app.Activity;
import android.os.Bundle;

import com.torritor.allpos.R;
import com.torritor.allpos.tool.util.TitleBar;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_about);
        ((TitleBar) findViewById(R.id.titleBar)).setTitle(true, R.string.about);
    }

}
