/*
 * Shows the about screen without a title bar. The version text joins the version string resource
 * with the installed version name, and the market button opens a store search for this package. A
 * failed package lookup shows "no" as the version, and a missing store app is only logged, so
 * neither ends the activity.
 */
package com.meldavan.ocalendar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class About extends Activity {
    private String getVersionName() {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        // The "" + turns a null versionName into the text "null" rather than failing.
        return packageInfo != null ? "" + packageInfo.versionName : "no";
    }

    public void openMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pname:com.meldavan.ocalendar"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        ((TextView) findViewById(R.id.version_number)).setText(getText(R.string.version) + " " + getVersionName());
        findViewById(R.id.market_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                About.this.openMarket();
            }
        });
    }
}
