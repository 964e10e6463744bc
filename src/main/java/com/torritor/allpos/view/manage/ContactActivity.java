/*
 * Shows the contact screen and hands the phone and email actions to other apps. One listener class
 * is attached to three buttons, and it branches on the id of the view that was clicked. The layout
 * is set before any lookup because findViewById only finds views once the layout has been
 * inflated.
 */
package com.torritor.allpos.view.manage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torritor.allpos.R;
import com.torritor.allpos.tool.util.TitleBar;

public class ContactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_contact);
        ((TitleBar) findViewById(R.id.titleBar)).setTitle(true, R.string.contact);

        ((Button) findViewById(R.id.btnPhone)).setOnClickListener(new click());
        ((Button) findViewById(R.id.btnEmail)).setOnClickListener(new click());
        ((Button) findViewById(R.id.btnWeixin)).setOnClickListener(new click());
        ((ImageView) findViewById(R.id.imgLogo)).setImageResource(R.mipmap.logo_h);
    }

    class click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnPhone) {
                // Prefixing the phone string resource with tel: makes ACTION_DIAL open the dialer
                // with the number filled in, without placing the call.
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.custom_phone_call)));
                startActivity(intent1);
            } else if (id == R.id.btnEmail) {
                // ACTION_SENDTO with a mailto: URI narrows the handlers to email apps and
                // addresses the message to the email string resource.
                Intent intent2 = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getResources().getString(R.string.custom_email)));
                startActivity(intent2);
            }
        }
    }

}
