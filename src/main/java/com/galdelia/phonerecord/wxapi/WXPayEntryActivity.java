package com.galdelia.phonerecord.wxapi;

// WeChat Pay answers here; handled like every WeChat answer in WXEntryActivity.
public class WXPayEntryActivity extends WXEntryActivity {
}
