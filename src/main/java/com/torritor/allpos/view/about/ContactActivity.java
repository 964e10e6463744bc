/*
 * Contact screen whose phone and email buttons hand off to the dialer and to a mail app, using the
 * customer-service number and address from string resources. The layout and logo follow the skin
 * and brand settings as on the other about screens.
 */
package com.torritor.allpos.view.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.tool.util.TitleBar;

public class ContactActivity extends BaseActivity {


	int layoutArray[] = { R.layout.activity_about_contact, R.layout.activity_about_contact_1 };

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(layoutArray[AllPosApp.mIntSkin]);
         
        TitleBar barView = (TitleBar) findViewById(R.id.titleBar);
 	    barView.setTitle(true, R.string.str_contact);
 	    
 	    Button tel = (Button)this.findViewById(R.id.btnPhone);
        // Each button gets a new listener instance; the instances keep no state, so they all
        // behave the same.
        tel.setOnClickListener(new ContactActivity.click());
        Button email = (Button)this.findViewById(R.id.btnEmail);
        email.setOnClickListener(new ContactActivity.click());
        Button weixin = (Button)this.findViewById(R.id.btnWeixin);
        weixin.setOnClickListener(new ContactActivity.click());
        
        AllPosApp app = AllPosApp.getInstance();
		ImageView mImageLogo = (ImageView) findViewById(R.id.imgLogo);
		mImageLogo.setImageResource(AllPosApp.BRAND_VERSION_ARRAY[app.mIntBrandVersion][AllPosApp.ID_ICON_LOGO]);

     }

     /**
      * Picks its action by the clicked view id; ids with no branch do nothing.
      */
     class click implements View.OnClickListener{
                public void onClick(View v) {
                	int id = v.getId();
                	if (id == R.id.btnPhone){
                		// ACTION_DIAL only opens the dialer with the number filled in, so no call
                		// permission is needed.
                		Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + getResources().getString(R.string.str_custom_phone)));  
                        startActivity(intent);
                	}
                	else if (id == R.id.btnEmail){
                		// ACTION_SENDTO with a mailto: URI limits the choice to email apps, with
                		// the message addressed to the configured address.
                		Intent data=new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getResources().getString(R.string.str_custom_email)));  
                        startActivity(data);
                	}
		    	}
        }
}
