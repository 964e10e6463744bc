/*
 * Company introduction screen that only sets the skin-selected layout and its title bar.
 */
package com.torritor.allpos.view.about;

import android.os.Bundle;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.tool.util.TitleBar;

public class CompanyActivity extends BaseActivity {

	int layoutArray[] = { R.layout.activity_about_company, R.layout.activity_about_company_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AllPosApp.mIntSkin chooses between the two layouts, so it must be 0 or 1.
		setContentView(layoutArray[AllPosApp.mIntSkin]);
		
		TitleBar barView = (TitleBar) findViewById(R.id.titleBar);
		barView.setTitle(true, R.string.str_company_introduce);
		
	}
}
