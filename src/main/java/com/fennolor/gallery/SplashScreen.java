/*
 * Entry screen that starts the ad manager, shows the app version, and lets the user into
 * GalleryMainActivity only after privacy-policy consent and a permission check. A saved consent
 * hides the consent layout and, when permissions are already held, moves on after 250 ms.
 * Otherwise the get-started button saves consent once the box is checked. A granted result for
 * request code 102 also moves on.
 */
package com.fennolor.gallery;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fennolor.gallery.exitad.AdManager;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.utils.PermissionHelper;

public class SplashScreen extends AppCompatActivity {
    /**
     * Its checkPermissions result decides whether the screen can move on to the gallery.
     */
    private PermissionHelper prefs;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash_screen);
        AdManager.getInstance().initialize(this);
        this.prefs = new PermissionHelper(this);
        this.versionText = (TextView) findViewById(R.id.txt_app_version);
        try {
            // Reads the installed version name; any failure hides the version label instead of
            // showing partial text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            this.versionText.setText("Version " + versionName);
        } catch (Exception e) {
            this.versionText.setVisibility(View.GONE);
        }
        CheckBox checkBox = (CheckBox) findViewById(R.id.signup_policy);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.privacy_policy_layout);
        if (AppController.isPrivacyPolicyAccepted()) {
            linearLayout.setVisibility(View.GONE);
            if (this.prefs.checkPermissions()) {
                // The 250 ms delay is posted to a Handler on the calling thread, so the splash
                // shows briefly before the gallery opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashScreen.this.startActivity(new Intent(SplashScreen.this, GalleryMainActivity.class));
                        SplashScreen.this.finish();
                    }
                }, 250);
            }
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }
        ((Button) findViewById(R.id.btn_get_started)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a checked box saves consent, so later launches skip the consent layout.
                if (checkBox.isChecked()) {
                    linearLayout.setVisibility(View.GONE);
                    AppController.setPrivacyPolicyAccepted(Boolean.TRUE);
                    if (SplashScreen.this.prefs.checkPermissions()) {
                        SplashScreen.this.startActivity(new Intent(SplashScreen.this, GalleryMainActivity.class));
                        SplashScreen.this.finish();
                        return;
                    }
                    // Without permissions the screen stays open, although consent is already
                    // saved.
                    return;
                }
                // With the box unchecked, the consent layout stays visible and a short toast asks
                // for acceptance.
                linearLayout.setVisibility(View.VISIBLE);
                Toast.makeText(SplashScreen.this, "Accept the privacy policy.", Toast.LENGTH_SHORT).show();
            }
        });
        ((TextView) findViewById(R.id.checkPolicy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure to read or open the policy link is ignored, leaving the user on this
                // screen.
                try {
                    String policyLink = SplashScreen.this.getString(R.string.privacypolicy_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(policyLink));
                    SplashScreen.this.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 102 is handled here. Only the first result is checked, and it must be
        // PERMISSION_GRANTED. A denial leaves the user on this screen.
        if (requestCode != 102) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, GalleryMainActivity.class));
            finish();
        }
    }
}
