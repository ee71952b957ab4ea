/*
 * Shows the contact list from ContactManager, starts MainService when the "switch_main" flag in
 * the "cfg" preferences allows it, and opens SettingActivity, PayChooseActivity, or
 * NewRecordActivity for a tapped contact. onCreate fills the list once. After that,
 * refreshReceiver reloads or redraws it when refresh broadcasts arrive, and listEmpty, shared by
 * both, decides which views show. Two background threads fetch remote JSON: one gets the remaining
 * member days for a stored open_id, the other gets the latest app version. Each posts its result
 * to messageHandler, which stores the VIP flags or prepares and launches the update screen. The
 * receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.galdelia.phonerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import b.AppContext;
import b.PreferencesHelper;

import com.galdelia.service.MainService;

import core.contact.data.ContactAdapter;
import core.record.list.ContactManager;
import core.contact.data.UpdateInfo;
import core.record.bean.ContactItem;
import core.common.util.helper.EventLogger;

import g.UpdateState;

import java.util.List;

import l.UpdateConfig;

import org.json.JSONException;
import org.json.JSONObject;

import ui.UpdateAppActivity;

public class NewMainActivity extends BaseActivity {

    public TextView titleView, promptView;
    public ImageView settingButton, backButton;
    public ListView listView;
    public LinearLayout contentLayout;
    public ContactAdapter contactAdapter;
    public LinearLayout initContactLayout;
    public ContactManager contactManager;

    /**
     * Starts true and is reset from the contact list size in onCreate and on every FERESH_LIST
     * broadcast; the start and finish refresh broadcasts only touch the init layout while it is
     * false.
     */
    public boolean listEmpty = true;
    /**
     * Set by the version-check thread just before it posts message 0, and read by messageHandler
     * when that message runs; it is null when the response lacked any of the five fields.
     */
    public UpdateInfo updateInfo;


    /**
     * BroadcastReceiver for updating
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // Handles three actions; a null intent or any other action leaves the screen unchanged.
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.galdelia.phonerecord.FINISH_RERESH_CONTACT")) {
                // Hides the init layout and redraws the data the adapter already holds, without
                // reloading it.
                if (!listEmpty && contactAdapter != null) {
                    initContactLayout.setVisibility(View.GONE);

                    contactAdapter.notifyDataSetChanged();
                }
            } else if (intent != null && intent.getAction().equals("com.galdelia.phonerecord.START_RERESH_CONTACT")) {
                if (!listEmpty) {
                    // Shown only when contacts are already on screen; with an empty list the
                    // prompt stays on its own.
                    initContactLayout.setVisibility(View.VISIBLE);
                }
            } else if (intent != null && intent.getAction().equals("com.galdelia.phonerecord.FERESH_LIST")) {
                // Each FERESH_LIST broadcast reloads the list from ContactManager and switches
                // between the prompt and the content layout.
                List<ContactItem> list = contactManager.getContactList();
                if (list.size() == 0) {
                    listEmpty = true;
                    contentLayout.setVisibility(View.GONE);
                    promptView.setVisibility(View.VISIBLE);
                } else {
                    listEmpty = false;

                    // A list of size one, or a ListView with no adapter (onCreate found no
                    // contacts), goes through setAdapter; larger lists with an adapter already
                    // attached only swap contactList and redraw.
                    if (list.size() == 1 || listView.getAdapter() == null) {
                        contentLayout.setVisibility(View.VISIBLE);
                        promptView.setVisibility(View.GONE);

                        contactAdapter.contactList = list;
                        listView.setAdapter(contactAdapter);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        promptView.setVisibility(View.GONE);

                        contactAdapter.contactList = list;
                        contactAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        initWindow();

        SharedPreferences settings = getSharedPreferences("cfg",
                Context.MODE_PRIVATE);
        // Defaults to true, so the service starts unless the flag has been stored as false.
        boolean switch_main = settings.getBoolean("switch_main", true);
        if (switch_main) {
            Intent service_main = new Intent(this, MainService.class);

            // Only levels above 26 use startForegroundService; level 26 and below call
            // startService.
            if (Build.VERSION.SDK_INT > 26) {
                startForegroundService(service_main);
            } else {
                startService(service_main);
            }
        }

        listView = (ListView) findViewById(R.id.listView1);
        backButton = (ImageView) findViewById(R.id.tvBack);
        initContactLayout = (LinearLayout) findViewById(R.id.linInitContact);
        titleView = (TextView) findViewById(R.id.tvTitle);
        settingButton = (ImageView) findViewById(R.id.tvSetting);
        promptView = (TextView) findViewById(R.id.tvPrompt);
        contentLayout = (LinearLayout) findViewById(R.id.linContent);

        titleView.getPaint().setFakeBoldText(true);

        // Stays hidden until a START_RERESH_CONTACT broadcast arrives while the list is non-empty.
        initContactLayout.setVisibility(View.GONE);

        contactManager = ContactManager.getInstance(this);
        contactAdapter = new ContactAdapter(this);
        List<ContactItem> list = contactManager.getContactList();
        // Same empty/non-empty switch as the FERESH_LIST branch of refreshReceiver; with no
        // contacts the adapter is not attached here, which that branch later detects through
        // listView.getAdapter().
        if (list.size() == 0) {
            listEmpty = true;
            contentLayout.setVisibility(View.GONE);
            promptView.setVisibility(View.VISIBLE);
        } else {
            listEmpty = false;
            contentLayout.setVisibility(View.VISIBLE);
            promptView.setVisibility(View.GONE);
            contactAdapter.contactList = list;
            listView.setAdapter(contactAdapter);
        }
        //设置
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewMainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewMainActivity.this, PayChooseActivity.class);
                startActivity(intent);
            }
        });

        //列表的监听点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(NewMainActivity.this, NewRecordActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes the adapter's current contactList, so after a FERESH_LIST
                // swap a row maps to the reloaded list; the number goes to NewRecordActivity as
                // the "phone_number" extra.
                String phoneNumber = contactAdapter.contactList.get(position).number;
                bundle.putString("phone_number", phoneNumber);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //查询会员剩余天数
        String openId = settings.getString("open_id", "");

        // With the empty default no request is made, and the stored VIP values stay as they were.
        if(!openId.equals("")) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject jsonObject = EventLogger.fetchJson("http://app.callrecord.example/v2" + "/orderlist?open_id=" + openId);
                        // A missing or empty vipDay posts nothing, so only a usable value reaches
                        // case 1 of messageHandler.
                        if (jsonObject != null && !jsonObject.optString("vipDay").equals("")) {
                            String vipDay = jsonObject.optString("vipDay");
                            Bundle data = new Bundle();
                            data.putString("vipDay", vipDay);
                            Message message = new Message();
                            message.what = 1;
                            message.setData(data);
                            messageHandler.sendMessage(message);
                        }

                    }
                }).start();

        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on every onCreate, whether or not an open_id is stored.
                String packageName = "com.galdelia.phonerecord";
                JSONObject jsonObject = EventLogger.fetchJson(
                        "http://app.callrecord.example/v2"
                                + "/selectAppVersion?packagename="
                                + packageName);

                // If any of the five fields is missing, JSONException discards the whole result,
                // so no update is offered.
                if (jsonObject != null) {
                    UpdateInfo info = new UpdateInfo();
                    try {
                        info.version = jsonObject.getString("code");
                        info.forceFlag = jsonObject.getString("force_flag");
                        info.title = jsonObject.getString("title");
                        info.content = jsonObject.getString("content");
                        info.fileUrl = jsonObject.getString("file_url");
                    } catch (JSONException e) {
                        info = null;
                    }
                    updateInfo = info;
                    if (updateInfo != null) {
                        // 检查升级信息：逐段比较版本号，1 表示服务器版本较新
                        String serverVersion = updateInfo.version;
                        String localVersion = EventLogger.getVersionName(NewMainActivity.this);
                        // result ends as 1 when the server version is newer, -1 when it is older,
                        // and 0 when they are equal; identical strings skip the comparison.
                        int result = 0;
                        if (!serverVersion.equals(localVersion)) {
                            String[] serverParts = serverVersion.split("\\.");
                            String[] localParts = localVersion.split("\\.");
                            int minLength = Math.min(serverParts.length, localParts.length);
                            int index = 0;
                            int diff = 0;
                            // Compares dot-separated parts as numbers. Example: server 1.2.10
                            // against local 1.2.9 stops at index 2 with diff 10-9=1, giving result
                            // 1, where a plain string comparison would rank 10 below 9.
                            for (; index < minLength; index++) {
                                diff = Integer.parseInt(serverParts[index]) - Integer.parseInt(localParts[index]);
                                if (diff != 0) {
                                    break;
                                }
                            }
                            if (diff > 0) {
                                result = 1;
                            } else if (diff < 0) {
                                result = -1;
                            } else {
                                // 共同部分相同时，多出的非零段决定新旧
                                for (int i = index; i < serverParts.length; i++) {
                                    if (Integer.parseInt(serverParts[i]) > 0) {
                                        result = 1;
                                        break;
                                    }
                                }
                                if (result == 0) {
                                    for (int i = index; i < localParts.length; i++) {
                                        if (Integer.parseInt(localParts[i]) > 0) {
                                            result = -1;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Only a strictly newer server version posts message 0.
                        boolean shouldUpdate = result == 1;
                        if (shouldUpdate) {
                            messageHandler.sendEmptyMessage(0);
                        }
                    }
                }
            }
        }).start();
        /*
            注册刷新广播接收者
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galdelia.phonerecord.START_RERESH_CONTACT");
        filter.addAction("com.galdelia.phonerecord.FINISH_RERESH_CONTACT");
        filter.addAction("com.galdelia.phonerecord.FERESH_LIST");
        // Registered after the initial list load; the matching unregister is in onDestroy.
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * Created along with the activity on the UI thread, so messages from both background threads
     * are handled there, where case 0 launches the update screen and case 1 writes preferences.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UpdateConfig downloadConfig = new UpdateConfig(false, false, false, false, false, null, null, 0, false, false, 0, false, false, null, 0, 32767);
                    // Only the exact string "1" sets force; any other value leaves it false.
                    if (updateInfo.forceFlag.equals("1")) {
                        downloadConfig.force = true;
                    } else {
                        downloadConfig.force = false;
                    }
                    // launch() takes no arguments; the config, download URL, title and content are
                    // put on the shared UpdateState info before it is called.
                    UpdateState.Info state = UpdateState.INSTANCE.getInfo();
                    state.config = downloadConfig;
                    state.apkUrl = updateInfo.fileUrl;
                    state.title = updateInfo.title;
                    state.content = updateInfo.content;
                    Context context = AppContext.context;
                    String packageName = "";
                    if (context != null) {
                        String appPackageName = context.getPackageName();
                        if (appPackageName != null) {
                            packageName = appPackageName;
                        }
                    }
                    // The shown flag is keyed by the package name plus the config's suffix;
                    // without a context the package part is empty.
                    String shownKey = packageName + state.config.shownKeySuffix;
                    boolean showAlways = state.config.alwaysShow || state.config.thisTimeShow || state.config.force;
                    if (showAlways) {
                        UpdateAppActivity.STARTER.launch();
                    }
                    // Without always, this-time, or forced display, the screen opens only if the
                    // flag in the preferences named after the package is not yet true; with no
                    // context the flag counts as unset.
                    if (!showAlways) {
                        SharedPreferences sp = context != null ? context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE) : null;
                        boolean shown = sp != null ? sp.getBoolean(shownKey, false) : false;
                        if (!shown) {
                            UpdateAppActivity.STARTER.launch();
                        }
                    }
                    // Marks the key as shown whether or not the screen was launched in this pass.
                    PreferencesHelper.INSTANCE.putBoolean(shownKey, true);
                    break;
                case 1:
                    SharedPreferences.Editor editor = getSharedPreferences("cfg", MODE_PRIVATE).edit();
                    String vipDay_update = msg.getData().getString("vipDay");
                    // Example: vipDay "15" stores IS_VIP true and "0" stores false; the raw string
                    // is saved alongside in IS_VIP_DAY.
                    if (Integer.valueOf(vipDay_update) > 0) {
                        editor.putBoolean("com.galdelia.phonerecord.IS_VIP", true);
                    } else {
                        editor.putBoolean("com.galdelia.phonerecord.IS_VIP", false);
                    }
                    editor.putString("com.galdelia.phonerecord.IS_VIP_DAY", vipDay_update);
                    // commit writes synchronously, on the UI thread.
                    editor.commit();

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // EventLogger.onPause and EventLogger.onResume are called from the matching lifecycle
        // callbacks, so they stay paired.
        EventLogger.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.onResume(this);
    }

}
