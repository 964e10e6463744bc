/*
 * User agreement screen that shows the skin-selected layout, the agreement title and the brand
 * logo.
 */
package com.torritor.allpos.view.about;

import android.os.Bundle;
import android.widget.ImageView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.tool.util.TitleBar;

public class AgreementActivity extends BaseActivity {

	int layoutArray[] = { R.layout.activity_about_agreement, R.layout.activity_about_agreement_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// AllPosApp.mIntSkin must be 0 or 1 to index layoutArray.
		setContentView(layoutArray[AllPosApp.mIntSkin]);
		TitleBar barView = (TitleBar) findViewById(R.id.titleBar);
		barView.setTitle(true, R.string.user_agreement_title);
		AllPosApp app = AllPosApp.getInstance();
		ImageView mImageLogo = (ImageView) findViewById(R.id.imgLogo);
		// The logo is read from the current brand's row of BRAND_VERSION_ARRAY, as on the other
		// about screens.
		mImageLogo.setImageResource(AllPosApp.BRAND_VERSION_ARRAY[app.mIntBrandVersion][AllPosApp.ID_ICON_LOGO]);

	}

}
