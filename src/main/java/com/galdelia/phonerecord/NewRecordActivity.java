/*
 * Lists the recorded calls for the one phone number passed in the launching intent's
 * "phone_number" extra, and lets the user play, seek, pause and delete them. Playback is driven
 * only by intents sent with startService to this package (START_PLAY, PLAY, SEEK_PLAY, PAUSE,
 * STOP_PLAY). The results come back as broadcasts, which the receiver field turns into progress,
 * button and list updates. A MULTI_DELETE_RECORD broadcast enters a multi-select delete mode whose
 * state is spread over editMode, selectedCount, selectAll, selectedRecords and the adapter's
 * editMode and allSelected flags, which the click handlers and restoreNormalMode must keep in
 * step. The receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.galdelia.phonerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import core.common.util.helper.EventLogger;
import core.record.bean.ContactItem;
import core.record.list.ContactManager;
import core.record.list.RecordAdapter;
import core.record.list.RecordViewHolder;
import app.popup.RecordMenuPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewRecordActivity extends BaseActivity {

    public ListView recordList;
    public ImageView backButton;
    public TextView titleView;//标题名字
    public TextView settingView;
    public LinearLayout contentLayout;
    public LinearLayout bottomLayout;
    public Button callButton;
    public TextView promptView;
    public ImageView playButton;
    public SeekBar progressBar;
    public TextView durationView;

    /**
     * Supplies the records for phoneNumber on every reload; the same adapter instance is kept for
     * the activity's lifetime and only its items list is swapped.
     */
    public ContactManager recordManager;
    public RecordAdapter recordAdapter;
    public String phoneNumber; //当前号码
    public String displayName; //如果联系人，则显示联系人名字，否则为电话号码
    public String customerNumber = "10010"; //客服电话，写死
    public String currentFileName;
    /**
     * Last SeekBar progress, updated for both user and programmatic changes; it is sent as
     * "currentSeek" when a drag ends. The code sets the bar's max to 100 wherever it changes it,
     * so the value is on a 0..100 scale.
     */
    public int seekPosition = 0; //seekBar的当前位置
    public boolean editMode = false; //编辑模式
    /**
     * Meant to match selectedRecords.size(); row taps, the select-all toggle and each way out of
     * edit mode update the two together.
     */
    public int selectedCount = 0; //已选择录音记录的数量
    /**
     * True means the next tap on settingView selects every row; false means the next tap clears
     * them, and the label then reads cancel.
     */
    public boolean selectAll = true; //全选、取消全选
    public ArrayList<ContactItem> selectedRecords = new ArrayList<>();
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "duration" extra is applied directly as progress on the 0..100 bar, while "time"
            // is the elapsed position in milliseconds shown as text. Receiving this broadcast is
            // what enables the play controls and switches to the pause icon.
            if (intent != null && intent.getAction().equals("com.galdelia.phonerecord.REFRESH_DURATION")) {
                int time = intent.getIntExtra("duration", 0);
                int currentTime = intent.getIntExtra("time", 0);
                progressBar.setMax(100);
                durationView.setVisibility(View.VISIBLE);
                showDuration(durationView, currentTime);
                progressBar.setProgress(time);
                playButton.setImageResource(R.mipmap.btn_pause);
                playButton.setEnabled(true);
                progressBar.setEnabled(true);
            } else if (intent != null && intent.getAction().equals("com.galdelia.phonerecord.PAUSE_DURATION")) {
                playButton.setImageResource(R.drawable.btn_play);
            } else if (intent != null && intent.getAction().equals("com.galdelia.phonerecord.FINISH_DURATION")) {
                // Playback ended: the icon and bar reset, but the controls stay enabled so the
                // same record can be replayed.
                playButton.setImageResource(R.drawable.btn_play);
                progressBar.setMax(100);
                progressBar.setProgress(0);
            } else if (intent != null && intent.getAction().equals("com.galdelia.phonerecord.IS_LISTEN_RECORD")) {
                // Only redraws the rows from the current items, without reloading them.
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
            } else if (intent!=null&&intent.getAction().equals("com.galdelia.phonerecord.START_RERESH_CONTACT")){
                //不做处理
            }else if (intent!=null&&intent.getAction().equals("com.galdelia.phonerecord.FERESH_LIST")){
                // The controls are disabled because after a reload no record is loaded in the
                // player; the next REFRESH_DURATION re-enables them. The loading logic mirrors
                // refreshList, except that it reuses an already attached adapter.
                playButton.setEnabled(false);
                progressBar.setEnabled(false);
                progressBar.setMax(100);
                progressBar.setProgress(0);
                List<ContactItem> items = recordManager.getRecords(phoneNumber);
                // With no records left, the title drops the count and the list area is replaced by
                // the prompt; the adapter keeps its old items.
                if (items.size() == 0) {
                    titleView.setText(displayName);
                    contentLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    callButton.setVisibility(View.GONE);
                    promptView.setVisibility(View.VISIBLE);
                } else if (items.size() == 1 || recordList.getAdapter() == null) {
                    // With exactly one record, or while the list has no adapter yet, the adapter is
                    // attached to the list; otherwise the existing adapter is only notified.
                    titleView.setText(displayName + "(" + items.size() + ")");
                    contentLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    callButton.setVisibility(View.GONE);
                    promptView.setVisibility(View.GONE);
                    recordAdapter.items = items;
                    recordList.setAdapter(recordAdapter);
                } else {
                    titleView.setText(displayName + "(" + items.size() + ")");
                    contentLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    callButton.setVisibility(View.GONE);
                    promptView.setVisibility(View.GONE);
                    recordAdapter.items = items;
                    recordAdapter.notifyDataSetChanged();
                }
            }else if(intent!=null&&intent.getAction().equals("com.galdelia.phonerecord.MULTI_DELETE_RECORD")){
                // Enters delete mode: the delete button is shown but disabled until a row is
                // checked, and settingView becomes the select-all/cancel toggle. selectedCount and
                // selectedRecords are not reset here; restoreNormalMode and the leave-mode paths
                // clear them.
                editMode = true;
                bottomLayout.setVisibility(View.GONE);
                callButton.setVisibility(View.VISIBLE);
                callButton.setText(getString(R.string.sure_delete));
                callButton.setEnabled(false);
                recordAdapter.editMode = true;
                recordAdapter.allSelected = false;
                recordAdapter.notifyDataSetChanged();
                titleView.setText(getString(R.string.multi_delete));
                settingView.setText(getString(R.string.all_check));
                settingView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Play requests go through this handler; message what 0 carries a "filePath" bundle.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String s = msg.getData().getString("filePath");
                // Any path containing ".wav" only shows a toast and never reaches the service.
                // Otherwise the same bundle, e.g. {filePath: ".../x.amr"}, is forwarded unchanged
                // as the START_PLAY extras.
                if(s.contains(".wav")){
                    showToast("请联系客服，该文件为wav格式");
                    return;
                }
                Bundle bundle = msg.getData();
                Intent intent = new Intent();
                intent.setAction("com.galdelia.phonerecord.START_PLAY");
                intent.setPackage("com.galdelia.phonerecord");
                intent.putExtras(bundle);
                startService(intent);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_record);
        initWindow();
        // getExtras() must be non-null and contain the number. The title shows the contact name
        // when one exists, otherwise the raw number.
        phoneNumber = getIntent().getExtras().getString("phone_number");
        displayName = EventLogger.hasContactName(phoneNumber) ? EventLogger.getContactName(phoneNumber) : phoneNumber;

        recordList = (ListView) findViewById(R.id.listView1);
        backButton = (ImageView) findViewById(R.id.tvBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        settingView = (TextView) findViewById(R.id.tvSetting);
        contentLayout = (LinearLayout) findViewById(R.id.linContent);
        bottomLayout = (LinearLayout) findViewById(R.id.lin);
        callButton = (Button) findViewById(R.id.btnCall);
        promptView = (TextView) findViewById(R.id.tvPrompt);
        playButton = (ImageView) findViewById(R.id.btnPlay);
        progressBar = (SeekBar) findViewById(R.id.sb);
        durationView = (TextView) findViewById(R.id.tvTimeLength);
        // The controls stay disabled until the first REFRESH_DURATION broadcast shows that
        // something is playing.
        playButton.setEnabled(false);
        progressBar.setEnabled(false);
        titleView.getPaint().setFakeBoldText(true);

        recordManager = ContactManager.getInstance(this);
        recordAdapter = new RecordAdapter(this);
        // Must run after recordManager and recordAdapter are assigned, since refreshList uses
        // both.
        refreshList();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends PLAY; the icon change comes back later through the receiver's
                // broadcasts.
                Intent intent = new Intent();
                intent.setAction("com.galdelia.phonerecord.PLAY");
                intent.setPackage("com.galdelia.phonerecord");
                startService(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button reloads the list after leaving edit mode, which the
                // hardware back path in onKeyDown does not do.
                if (editMode) {
                    restoreNormalMode();
                    editMode = false;
                    selectedCount = 0;
                    refreshList();
                } else {
                    finish();
                }
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekPosition = progress;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the finger lifts, using the last progress recorded in
                // onProgressChanged.
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putInt("currentSeek", seekPosition);
                intent.setAction("com.galdelia.phonerecord.SEEK_PLAY");
                intent.setPackage("com.galdelia.phonerecord");
                intent.putExtras(bundle);
                startService(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag start sends the same PLAY action as the play button.
                Intent intent = new Intent();
                intent.setAction("com.galdelia.phonerecord.PLAY");
                intent.setPackage("com.galdelia.phonerecord");
                startService(intent);
            }
        });
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    //被选中的数据
                    RecordViewHolder tag = (RecordViewHolder) view.getTag();
                    tag.checkBox.toggle();
                    if (tag.checkBox.isChecked()) {
                        selectedRecords.add(recordAdapter.items.get(position));
                        selectedCount++;
                    } else {
                        selectedRecords.remove(recordAdapter.items.get(position));
                        selectedCount--;
                    }
                    if (selectedCount > 0) {
                        callButton.setEnabled(true);
                        // Example: with 3 rows, checking all 3 makes the count equal getCount(),
                        // so the toggle becomes cancel. Unchecking one leaves the label as cancel;
                        // it returns to all-check only when the count reaches 0.
                        if (selectedCount == recordAdapter.getCount()) {
                            selectAll = false;
                            settingView.setText(getString(R.string.cancel));
                        }
                        callButton.setText(getString(R.string.sure_delete) + "(" + selectedCount + ")");
                    } else {
                        callButton.setEnabled(false);
                        selectAll = true;
                        settingView.setText(getString(R.string.all_check));
                        callButton.setText(getString(R.string.sure_delete));
                    }
                } else {
                    // Integer division truncates toward zero: 119999 ms gives 1 minute and plays,
                    // while 120000 ms gives 2, so a non-VIP user is sent to the payment screen
                    // instead.
                    long realDuration = recordAdapter.items.get(position).duration / 1000 / 60;  //duration为ms，需要转换成分钟
                    SharedPreferences isVipSharedPreferences = getSharedPreferences("cfg", Context.MODE_PRIVATE);
                    // The flag is read from the "cfg" preferences and defaults to false, so users
                    // without the stored flag are treated as non-VIP.
                    boolean isVip = isVipSharedPreferences.getBoolean("com.galdelia.phonerecord.IS_VIP", false);
                    if (!isVip && realDuration >= 2) {
                        showToast(getString(R.string.prompt_vip_one));
                        Intent intent = new Intent(NewRecordActivity.this,PayChooseActivity.class);
                        startActivity(intent);
                        return;
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    // currentFileName holds the contact name or the number of the tapped record;
                    // the file path alone is what goes to the handler.
                    currentFileName = EventLogger.hasContactName(recordAdapter.items.get(position).number) ?
                            EventLogger.getContactName(recordAdapter.items.get(position).number) : recordAdapter.items.get(position).number;
                    String filePath = recordAdapter.items.get(position).filePath;
                    bundle.putString("filePath", filePath);
                    msg.setData(bundle);
                    // Sending the path through messageHandler rather than starting the service
                    // here applies the .wav check first.
                    messageHandler.sendMessage(msg);
                    EventLogger.logEvent(NewRecordActivity.this, "102");
                }

            }
        });
        recordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Playback is paused before the per-record popup menu opens.
                intent.setAction("com.galdelia.phonerecord.PAUSE");
                intent.setPackage("com.galdelia.phonerecord");
                startService(intent);
                RecordMenuPopup recordMenuPopup = new RecordMenuPopup(NewRecordActivity.this, recordAdapter.items.get(position));
                if (!recordMenuPopup.isShowing()) {
                    recordMenuPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else {
                    recordMenuPopup.dismiss();
                }
                // Returning true consumes the long press so the item click handler does not also
                // fire.
                return true;
            }
        });
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Only acts in edit mode. Selecting all rebuilds selectedRecords from the
                    // adapter's rows 0 to getCount()-1. With zero rows, the code falls through and
                    // the delete button is disabled.
                    if (selectAll) {
                        recordAdapter.allSelected = true;
                        recordAdapter.notifyDataSetChanged();
                        selectAll = false;
                        settingView.setText(getString(R.string.cancel));
                        selectedCount = recordAdapter.getCount();
                        if (selectedCount > 0) {
                            callButton.setText(getString(R.string.sure_delete) + "(" + selectedCount + ")");
                            selectedRecords = new ArrayList<>();
                            for (int i = 0; i < selectedCount; i++) {
                                selectedRecords.add(recordAdapter.getRecord(i));
                            }
                            callButton.setEnabled(true);
                            return;
                        } else {
                            callButton.setText(getString(R.string.sure_delete));
                        }
                    } else {
                        // Clearing resets the adapter flag, the count and the list together, so
                        // the next row tap starts from an empty selection.
                        recordAdapter.allSelected = false;
                        recordAdapter.notifyDataSetChanged();
                        selectAll = true;
                        settingView.setText(getString(R.string.all_check));
                        selectedCount = 0;
                        selectedRecords = new ArrayList<>();
                        callButton.setText(getString(R.string.sure_delete));
                    }
                    callButton.setEnabled(false);
                }
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    //删除
                    deleteRecords(selectedRecords);
                    restoreNormalMode();
                    editMode = false;
                    selectedCount = 0;
                    refreshList();
                    Intent intent = new Intent();
                    intent.putExtras(new Bundle());
                    intent.setAction("com.galdelia.phonerecord.FERESH_LIST");
                    sendBroadcast(intent);
                    EventLogger.logEvent(NewRecordActivity.this, "109");
                }

            }
        });
        // The receiver hears only the actions added here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galdelia.phonerecord.REFRESH_DURATION");
        intentFilter.addAction("com.galdelia.phonerecord.PAUSE_DURATION");
        intentFilter.addAction("com.galdelia.phonerecord.FINISH_DURATION");
        intentFilter.addAction("com.galdelia.phonerecord.IS_LISTEN_RECORD");
        intentFilter.addAction("com.galdelia.phonerecord.FERESH_LIST");
        intentFilter.addAction("com.galdelia.phonerecord.MULTI_DELETE_RECORD");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * For each record, the audio file is removed if it exists and the database row is deleted by
     * its id; an empty list does nothing.
     */
    public final void deleteRecords(ArrayList<ContactItem> list) {
        for (int i = 0; i < list.size(); i++) {
            File file = new File(list.get(i).filePath);
            if (file.exists()) {
                file.delete();
            }
            ContactManager.getInstance(this).recordDao.deleteByKey(list.get(i).id);
        }
    }

    /**
     * Resets the layout, the adapter's selection flags, the player controls and selectedRecords.
     * Callers must clear editMode and selectedCount themselves. The call button gets the
     * customer-line text but stays hidden.
     */
    public final void restoreNormalMode() {
        //恢复非编辑模式下的布局
        bottomLayout.setVisibility(View.VISIBLE);
        callButton.setVisibility(View.GONE);
        callButton.setText(getString(R.string.call) + getString(R.string.customer) + customerNumber);
        recordAdapter.editMode = false;
        recordAdapter.allSelected = false;
        recordAdapter.notifyDataSetChanged();
        titleView.setText(displayName);
        settingView.setText("");
        settingView.setVisibility(View.GONE);
        playButton.setEnabled(false);
        progressBar.setEnabled(false);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        selectedRecords = new ArrayList<>();
    }

    /**
     * A non-empty result always re-attaches the adapter, so the list redraws from its first row.
     * An empty result leaves the adapter's previous items in place.
     */
    public final void refreshList() {
        List<ContactItem> items = recordManager.getRecords(phoneNumber);
        if (items.size() == 0) {
            titleView.setText(displayName);
            contentLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            promptView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(displayName + "(" + items.size() + ")");
            contentLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.GONE);
            promptView.setVisibility(View.GONE);
            recordAdapter.items = items;
            recordList.setAdapter(recordAdapter);
        }
    }

    /**
     * Converts milliseconds to text: 3725000 ms is 3725 s, shown as 01:02:05. When the hour is 0
     * only minutes and seconds are shown, so 65000 ms becomes 01:05.
     */
    public final void showDuration(TextView duration, int time) {
        time /= 1000;
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        String realDuration = hour != 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
        duration.setText(realDuration);
    }

    /**
     * Unregisters the receiver and stops playback, so the service is not left playing after this
     * screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        Intent intent = new Intent();
        intent.setAction("com.galdelia.phonerecord.STOP_PLAY");
        intent.setPackage("com.galdelia.phonerecord");
        startService(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it either leaves edit mode or finishes. Any other key returns
        // false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                restoreNormalMode();
                editMode = false;
                selectedCount = 0;
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Playback is paused whenever the activity leaves the foreground, not only when it is
        // destroyed.
        super.onPause();
        EventLogger.onPause(this);
        Intent intent = new Intent();
        intent.setAction("com.galdelia.phonerecord.PAUSE");
        intent.setPackage("com.galdelia.phonerecord");
        startService(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.onResume(this);
    }

}
