/*
 * Record-settings screen that shows the call-record switch and the chosen record type, source and
 * format, all read from the "cfg" preferences that SettingActivity also writes. Tapping the switch
 * or its label saves switch_call_record and then redraws the screen from preferences through
 * updateRecordViews; tapping one of the three rows opens a popup. The screen is redrawn in
 * onResume and whenever a SET_RECORD_SUCCESS broadcast arrives while the receiver is registered,
 * between onCreate and onDestroy.
 */
package com.galdelia.phonerecord;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import core.common.util.helper.EventLogger;
import app.popup.RecordFormatPopup;
import app.popup.RecordSourcePopup;
import app.popup.RecordTypePopup;

public class SettingRecrodActivity extends Activity {
    public TextView recordTypeText;
    public TextView recordSourceText;
    public TextView recordFormatText;
    public TextView recordTypeValueText;
    public TextView recordSourceValueText;
    public TextView recordFormatValueText;
    /**
     * Kept as a field so it outlives onCreate; the receiver is registered there and unregistered
     * in onDestroy.
     */
    public IntentFilter receiverFilter;

    public ToggleButton recordSwitch;

    /**
     * Checks the action again even though the filter admits only SET_RECORD_SUCCESS; on a match it
     * redraws the screen from preferences.
     */
    public BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.galdelia.phonerecord.SET_RECORD_SUCCESS")) {
                refreshRecordSettings(SettingRecrodActivity.this);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_record);
        // Translucent status and navigation bars
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setBackgroundDrawableResource(R.color.main_color);

        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.galdelia.phonerecord.SET_RECORD_SUCCESS");
        // Must be matched by the unregisterReceiver call in onDestroy.
        registerReceiver(successReceiver, receiverFilter);
        TextView titleTextView = (TextView) findViewById(R.id.tvTitle);
        ImageView back = (ImageView) findViewById(R.id.tvBack);
        recordTypeText = (TextView) findViewById(R.id.tvSetType);
        recordSourceText = (TextView) findViewById(R.id.tvSetSource);
        recordFormatText = (TextView) findViewById(R.id.tvSetFormat);
        TextView mainSwitchText = (TextView) findViewById(R.id.tvSwitchMain);
        recordTypeValueText = (TextView) findViewById(R.id.tvRecommend0);
        recordSourceValueText = (TextView) findViewById(R.id.tvRecommend1);
        recordFormatValueText = (TextView) findViewById(R.id.tvRecommend2);
        recordSwitch = (ToggleButton) findViewById(R.id.switch_main);

        recordTypeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new popup from this activity and the application context and
                // shows it centered in the tapped view's window. Rows disabled by
                // updateRecordViews do not deliver this click.
                PopupWindow pop = new RecordTypePopup(SettingRecrodActivity.this,
                        getApplicationContext());
                if (!pop.isShowing()) {
                    pop.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else {
                    pop.dismiss();
                }

            }
        });

        recordSourceText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                PopupWindow pop = new RecordSourcePopup(SettingRecrodActivity.this,
                        getApplicationContext());
                if (!pop.isShowing()) {
                    pop.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else {
                    pop.dismiss();
                }

            }
        });

        recordFormatText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                PopupWindow pop = new RecordFormatPopup(SettingRecrodActivity.this,
                        getApplicationContext());
                if (!pop.isShowing()) {
                    pop.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else {
                    pop.dismiss();
                }

            }
        });

        mainSwitchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label leaves the switch unchanged, so the new state is the inverse
                // of the current one; updateRecordViews then sets the switch from preferences
                // rather than here.
                boolean isOn = !recordSwitch.isChecked();
                SharedPreferences prefs = SettingRecrodActivity.this.getSharedPreferences("cfg", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("switch_call_record", isOn);
                editor.commit();
                updateRecordViews();
            }
        });

        recordSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ToggleButton has already flipped before onClick runs, so isChecked() is the
                // new state; updateRecordViews sets it to that same value again.
                boolean isOn = recordSwitch.isChecked();
                SharedPreferences prefs = SettingRecrodActivity.this.getSharedPreferences("cfg", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("switch_call_record", isOn);
                editor.commit();
                updateRecordViews();
            }
        });

        titleTextView.getPaint().setFakeBoldText(true);

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Static forwarder used by successReceiver.
     */
    public static void refreshRecordSettings(SettingRecrodActivity activity) {
        activity.updateRecordViews();
    }

    /**
     * Redraws everything from preferences. With the switch off, all three rows are disabled and
     * the value labels show defaults chosen by SDK level, with default_value appended. With the
     * switch on and record_type 0, all rows are enabled and the source and format labels follow
     * their stored ints; values other than 0 or 1 leave the previous text. With record_type 1, the
     * values are fixed and only the type row is enabled. Any other record_type changes nothing
     * except the switch.
     */
    public final void updateRecordViews() {
        SharedPreferences prefs = getSharedPreferences("cfg", MODE_PRIVATE);
        boolean callRecordOn = prefs.getBoolean("switch_call_record", false);
        if (callRecordOn) {
            recordSwitch.setChecked(true);
            if (prefs.getInt("record_type", 0) == 0) {
                recordTypeValueText.setText(R.string.set_record_mediarecord);
                recordTypeText.setEnabled(true);
                recordSourceText.setEnabled(true);
                recordFormatText.setEnabled(true);
                recordTypeText.setTextColor(-12105913);
                recordSourceText.setTextColor(-12105913);
                recordFormatText.setTextColor(-12105913);
                if (prefs.getInt("record_source", 0) == 0) {
                    recordSourceValueText.setText(R.string.set_record_mic);
                } else if (prefs.getInt("record_source", 0) == 1) {
                    recordSourceValueText.setText(R.string.set_record_voice_call);
                }
                if (prefs.getInt("record_format", 0) == 0) {
                    recordFormatValueText.setText(R.string.set_record_amr);
                } else if (prefs.getInt("record_format", 0) == 1) {
                    recordFormatValueText.setText(R.string.set_record_3gp);
                }
            } else if (prefs.getInt("record_type", 0) == 1) {
                recordTypeValueText.setText(R.string.set_record_audiorecord);
                recordSourceValueText.setText(R.string.set_record_mic);
                recordFormatValueText.setText(R.string.set_record_mp3);
                recordTypeText.setEnabled(true);
                recordSourceText.setEnabled(false);
                recordFormatText.setEnabled(false);
                recordTypeText.setTextColor(-12105913);
                recordSourceText.setTextColor(-4144960);
                recordFormatText.setTextColor(-4144960);
            }

        } else {
            recordSwitch.setChecked(false);
            recordTypeText.setEnabled(false);
            recordSourceText.setEnabled(false);
            recordFormatText.setEnabled(false);
            recordTypeText.setTextColor(-4144960);
            recordSourceText.setTextColor(-4144960);
            recordFormatText.setTextColor(-4144960);
            // API level 23 is Android 6.0; from that level the defaults shown are audio record
            // with MP3, and below it media record with AMR; the source default is mic in both
            // cases.
            if (Build.VERSION.SDK_INT >= 23) {
                recordTypeValueText.setText(
                        getString(R.string.set_record_audiorecord) + getString(R.string.default_value));
                recordSourceValueText.setText(
                        getString(R.string.set_record_mic) + getString(R.string.default_value));
                recordFormatValueText.setText(
                        getString(R.string.set_record_mp3) + getString(R.string.default_value));

            } else {
                recordTypeValueText.setText(
                        getString(R.string.set_record_mediarecord) + getString(R.string.default_value));
                recordSourceValueText.setText(
                        getString(R.string.set_record_mic) + getString(R.string.default_value));
                recordFormatValueText.setText(
                        getString(R.string.set_record_amr) + getString(R.string.default_value));
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call the receiver would stay registered after the activity is destroyed.
        unregisterReceiver(successReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventLogger.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.onResume(this);
        // Redraws on every resume so that values saved by the popups or by SettingActivity appear
        // on return; this is also the first draw, because onCreate does not call
        // updateRecordViews.
        updateRecordViews();
    }
}
