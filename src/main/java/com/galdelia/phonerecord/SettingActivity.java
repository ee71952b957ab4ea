/*
 * Settings screen that reads its toggles from the "cfg" preferences, writes each change back
 * there, and starts or stops MainService when the main switch changes. The main switch's state
 * enables or disables the record-setting row and the marshmallow option through
 * setRecordItemsEnabled. Turning the marshmallow option on also overwrites the record type, source
 * and format keys through saveMarshmallowConfig. Two background threads check permissions when the
 * screen opens and pass the outcome to messageHandler, which updates two status labels on the main
 * thread. Other rows open further screens, share a web page to WeChat, copy a contact string, or
 * show a purchase path chosen by the stored VIP flag.
 */
package com.galdelia.phonerecord;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galdelia.service.MainService;

import core.common.util.helper.EventLogger;
import app.ui.permission.PermissionCallback;
import app.popup.BuyPopup;

/**
 * Extends BaseActivity, whose initWindow and requestAppPermissions are called from onCreate.
 */
public class SettingActivity extends BaseActivity {
    /**
     * These views are kept as fields, unlike the other rows, because setRecordItemsEnabled,
     * messageHandler and the listeners read them after onCreate returns.
     */
    public TextView recordSettingText;
    public TextView marshmallowSwitchText;
    public ToggleButton marshmallowToggle;
    public TextView checkRecommendText;
    public TextView checkRecommendContactText;

    /**
     * Created and registered with the same app id in onCreate, before any share tap can reach
     * sendReq.
     */
    public IWXAPI wxApi;
    /**
     * Handle to the "cfg" preferences, also read by saveMarshmallowConfig and the pay listener;
     * several listeners open the same file again by name instead of using this field.
     */
    public SharedPreferences prefs;


    /**
     * Built with the no-argument constructor while the activity is being constructed, so it runs
     * on that thread's looper and the permission threads can change labels through it. Values 0
     * and 1 set checkRecommendText, 2 and 3 set checkRecommendContactText, and any other value
     * changes nothing.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    checkRecommendText.setText(getString(R.string.check_record_ok));
                    break;
                case 1:
                    checkRecommendText.setText(getString(R.string.check_record_error));
                    break;
                case 2:
                    checkRecommendContactText.setText(getString(R.string.check_record_ok));
                    break;
                case 3:
                    checkRecommendContactText.setText(getString(R.string.check_record_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        initWindow();

        // The API object is created with the application context's activity and must be registered
        // before sendReq is used in the share listener.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        TextView titleTextView = (TextView) findViewById(R.id.tvTitle);
        ImageView tvBack = (ImageView) findViewById(R.id.tvBack);
        TextView aboutUs = (TextView) findViewById(R.id.tvAboutUs);
        recordSettingText = (TextView) findViewById(R.id.tvSetRecord);
        TextView setMainSwitch = (TextView) findViewById(R.id.tvSwitchMain);
        marshmallowSwitchText = (TextView) findViewById(R.id.tvSwitchMarshmallow);
        ToggleButton switchMainButton = (ToggleButton) findViewById(R.id.switch_main);
        marshmallowToggle = (ToggleButton) findViewById(R.id.switch_marshmallow);
        TextView payTextView = (TextView) findViewById(R.id.tvPay);
        TextView tvContctWeixin = (TextView) findViewById(R.id.tvContctWeixin);
        TextView tvShare = (TextView) findViewById(R.id.tvShare);
        TextView tvRecommend = (TextView) findViewById(R.id.tvRecommend);
        TextView tvOrder = (TextView) findViewById(R.id.tvOrder);
        checkRecommendText = (TextView) findViewById(R.id.tvCheckRecommend);
        checkRecommendContactText = (TextView) findViewById(R.id.tvCheckRecommendContact);

        titleTextView.getPaint().setFakeBoldText(true);


        // Starts as VISIBLE and becomes INVISIBLE further down when the VIP flag is set; INVISIBLE
        // keeps the row's space in the layout.
        int visibility = View.VISIBLE;

        prefs = getSharedPreferences("cfg", MODE_PRIVATE);
        // The defaults differ: the main switch counts as on when it was never saved, and the
        // marshmallow option counts as off.
        boolean isMainSwitchOn = prefs.getBoolean("switch_main", true);
        boolean isMarshmallowOn = prefs.getBoolean("record_marshmallow", false);
        switchMainButton.setChecked(isMainSwitchOn);
        marshmallowToggle.setChecked(isMarshmallowOn);
        // Applied once here so the dependent rows match the stored switch before any tap; on a
        // fresh install the value is true and the rows start enabled.
        setRecordItemsEnabled(isMainSwitchOn);

        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        aboutUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        tvOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, PayOrderActivity.class);
                startActivity(intent);
                EventLogger.logEvent(SettingActivity.this, "106");
            }
        });

        recordSettingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, SettingRecrodActivity.class);
                startActivity(intent);
            }
        });

        tvShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "https://www.phone-recorder.example/";
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = getString(R.string.app_name);
                msg.description = getString(R.string.share_detail);

                // The request carries the web page message; WXSceneSession sends it to a chat
                // rather than to the timeline.
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "webpage";

                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;

                wxApi.sendReq(req);
                EventLogger.logEvent(SettingActivity.this, "108");

            }
        });

        // The label toggles the switch, so its current state is the state before the tap
        setMainSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked;
                if (switchMainButton.isChecked()) {
                    Intent intent = new Intent(SettingActivity.this, MainService.class);
                    stopService(intent);
                    isChecked = false;
                } else {
                    Intent intent = new Intent(SettingActivity.this, MainService.class);
                    startService(intent);
                    isChecked = true;
                }

                // Tapping the label does not change the switch, so the switch is set here;
                // setChecked does not fire the switch's own OnClickListener, so the service is not
                // started or stopped twice.
                switchMainButton.setChecked(isChecked);
                syncRecordItems(SettingActivity.this, isChecked);

                // commit writes synchronously, so the next onCreate reads the new value.
                SharedPreferences preferences = getSharedPreferences("cfg", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("switch_main", isChecked);
                editor.commit();

            }
        });

        switchMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the ToggleButton has already flipped itself, so
                // isChecked() is the new state, the reverse of the label case above. Example: the
                // switch is off and is tapped, isChecked() returns true, the service is started
                // and true is saved.
                boolean isChecked;
                if (switchMainButton.isChecked()) {
                    Intent intent = new Intent(SettingActivity.this, MainService.class);
                    startService(intent);
                    isChecked = true;
                } else {
                    Intent intent = new Intent(SettingActivity.this, MainService.class);
                    stopService(intent);
                    isChecked = false;
                }

                syncRecordItems(SettingActivity.this, isChecked);

                SharedPreferences preferences = getSharedPreferences("cfg", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("switch_main", isChecked);
                editor.commit();

            }
        });

        marshmallowSwitchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is inverted by hand because tapping the label leaves the toggle
                // unchanged.
                boolean isChecked = !marshmallowToggle.isChecked();
                marshmallowToggle.setChecked(isChecked);
                // Runs before the flag is saved; turning the option off leaves the record keys as
                // saveMarshmallowConfig last wrote them.
                saveMarshmallowConfig(isChecked);

                SharedPreferences preferences = getSharedPreferences("cfg", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("record_marshmallow", isChecked);
                editor.commit();

            }
        });
        marshmallowToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle has already flipped during its own click handling, so no inversion is
                // needed here.
                boolean isChecked = marshmallowToggle.isChecked();
                saveMarshmallowConfig(isChecked);

                SharedPreferences preferences = getSharedPreferences("cfg", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("record_marshmallow", isChecked);
                editor.commit();

            }
        });

        tvContctWeixin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the connect_weixin string resource under the clip label WEIXIN; the toast
                // text is a fixed literal, not a resource.
                ClipData clipData = ClipData.newPlainText("WEIXIN", getString(R.string.connect_weixin));
                cmb.setPrimaryClip(clipData);
                Toast.makeText(SettingActivity.this, "复制微信号成功", Toast.LENGTH_SHORT).show();
            }
        });

        // IS_VIP is read once here for the recommend row and again on every pay tap, so a change
        // after creation affects the pay path but not the row's visibility.
        if (prefs.getBoolean("com.galdelia.phonerecord.IS_VIP", false)) {
            visibility = View.INVISIBLE;
        }

        tvRecommend.setVisibility(visibility);
        payTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // VIP users go to PayChooseActivity; others get a BuyPopup centered in the tapped
                // view's window.
                if (prefs.getBoolean("com.galdelia.phonerecord.IS_VIP", false)) {
                    Intent intent = new Intent(SettingActivity.this, PayChooseActivity.class);
                    startActivity(intent);
                } else {
                    PopupWindow pop = new BuyPopup(SettingActivity.this, true);
                    if (!pop.isShowing()) {
                        pop.showAtLocation(view, Gravity.CENTER, 0, 0);
                    } else {
                        pop.dismiss();
                    }
                }
            }
        });

        // Both labels show the in-progress text until the worker threads post their results.
        checkRecommendText.setText(getString(R.string.check_record_ing));
        checkRecommendContactText.setText(getString(R.string.check_record_ing));
        // Posts 0 only when RECORD_AUDIO is granted to this process's pid and uid and
        // EventLogger.getCheckResult() returns 1; if either condition fails it posts 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SettingActivity.this.checkPermission("android.permission.RECORD_AUDIO", android.os.Process.myPid(), android.os.Process.myUid())
                        == PackageManager.PERMISSION_GRANTED && EventLogger.getCheckResult() == 1) {
                    messageHandler.sendEmptyMessage(0);
                } else {
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }).start();

        // Same test for READ_CONTACTS, reported as 2 on success and 3 otherwise.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SettingActivity.this.checkPermission("android.permission.READ_CONTACTS", android.os.Process.myPid(), android.os.Process.myUid())
                        == PackageManager.PERMISSION_GRANTED && EventLogger.getCheckResult() == 1) {
                    messageHandler.sendEmptyMessage(2);
                } else {
                    messageHandler.sendEmptyMessage(3);
                }
            }
        }).start();

        // The request is made after both check threads have started, so their results reflect the
        // permission state before the user answers; PermissionCallback receives the outcome.
        requestAppPermissions(new String[]{"android.permission.READ_PHONE_STATE",
                        "android.permission.READ_CONTACTS",
                        "android.permission.RECORD_AUDIO",
                        "android.permission.WRITE_EXTERNAL_STORAGE"},
                new PermissionCallback(this));
    }



    /**
     * Static entry point used by the switch listeners; it only forwards to setRecordItemsEnabled
     * on the given activity.
     */
    public static void syncRecordItems(SettingActivity activity, boolean isChecked) {
        activity.setRecordItemsEnabled(isChecked);
    }

    /**
     * Enables or disables the record-setting row, the marshmallow label and the marshmallow toggle
     * together and gives them one of two text colors. The starting value is the disabled color and
     * is replaced only when isChecked is true. The main switch itself is not touched, so it always
     * stays usable.
     */
    public final void setRecordItemsEnabled(boolean isChecked) {
        int textColor = -4144960;
        recordSettingText.setEnabled(isChecked);
        marshmallowSwitchText.setEnabled(isChecked);
        marshmallowToggle.setEnabled(isChecked);

        if (isChecked) {
            textColor = -9408400;
            recordSettingText.setTextColor(textColor);
            marshmallowSwitchText.setTextColor(textColor);

        } else {
            recordSettingText.setTextColor(textColor);
            marshmallowSwitchText.setTextColor(textColor);
        }
    }

    public final void saveMarshmallowConfig(boolean isChecked) {
        // Only enabling writes anything: type 1, source 0 and format 0.
        // SettingRecrodActivity.updateRecordViews shows these as audio record, mic and MP3, with
        // the source and format rows disabled.
        if (isChecked) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("record_type", 1);
            editor.putInt("record_source", 0);
            editor.putInt("record_format", 0);
            editor.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with EventLogger.onResume in onResume, and both pass this activity.
        EventLogger.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.onResume(this);
    }
}
