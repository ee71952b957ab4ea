/*
 * Shows the about screen: a bold title, a version line made of the version string resource plus
 * the installed versionName, and a back control that closes the activity.
 */
package com.galdelia.phonerecord;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import core.common.util.helper.EventLogger;

/**
 * About screen: app name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // initWindow comes from BaseActivity and sets translucent bars and the main background
        // colour.
        initWindow();
        ((TextView) findViewById(R.id.tvTitle)).getPaint().setFakeBoldText(true);
        ((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.version) + EventLogger.getVersionName(this));
        findViewById(R.id.tvBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
