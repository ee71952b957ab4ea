/*
 * Shows the membership screen, with the remaining VIP days read from the "cfg" preferences, three
 * plan buttons and a help popup. When no open_id is stored, onCreate sends a SendAuth login
 * request, and the result comes back as a broadcast to loginReceiver. That receiver exchanges the
 * code with the server on a worker thread. Worker threads never touch views; they set the openId,
 * vipDay and purchased fields and post a code to resultHandler. On the main thread,
 * resultHandler's case 0 runs refreshVipState, which saves the VIP flag and redraws the screen.
 * The plan buttons open PayChooseTypeActivity only once openId is set.
 */
package com.galdelia.phonerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.text.StringUtils;
import core.common.util.helper.EventLogger;
import app.popup.BuyPopup;
import app.ui.task.VipRefreshTask;

import org.json.JSONObject;

public class PayChooseActivity extends BaseActivity{
	/**
	 * Created and registered in onCreate, so requestWeixinLogin and openTypePage only work after
	 * onCreate has run.
	 */
	public IWXAPI wxApi;
	public TextView titleView,weekView,vipTextView;
		/**
		 * Shared by click handlers, worker threads and resultHandler. vipDay and purchased are
		 * kept as the raw strings from preferences or the server: refreshVipState parses vipDay as
		 * an integer and compares purchased with "1".
		 */
		public String imei="",openId = "",vipDay = "0",purchased="0";
		public IntentFilter loginFilter;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pay_choose);
			initWindow();
			loginFilter = new IntentFilter();
			loginFilter.addAction("com.galdelia.phonerecord.WEI_XIN_LOGIN_SUCCESS");
			loginFilter.addAction("com.galdelia.phonerecord.WEI_XIN_LOGIN_FAILED");
			loginFilter.addAction("com.galdelia.phonerecord.WEI_XIN_LOGIN_CANCEL");
			// Registered before the login request at the end of onCreate. The permission argument
			// limits delivery to senders that hold it. onDestroy unregisters it.
			registerReceiver(loginReceiver, loginFilter, "com.galdelia.phonerecord.permission.WEI_XIN", null);
			titleView = (TextView)findViewById(R.id.tvTitle);
			ImageView backView = (ImageView)findViewById(R.id.tvBack);
			weekView = (TextView)findViewById(R.id.tvWeek);
			// Stays hidden until refreshVipState sees a purchased value other than "1".
			weekView.setVisibility(View.GONE);
			TextView yearView = (TextView)findViewById(R.id.tvYear);
			TextView godView = (TextView)findViewById(R.id.tvGod);
				vipTextView = (TextView)findViewById(R.id.tvVip);
			ImageView helpView = (ImageView)findViewById(R.id.tvHelp);
			SharedPreferences cfg = getSharedPreferences("cfg",Context.MODE_PRIVATE);
			// The defaults "0" and "" mean there are no cached days and no login; an empty openId
			// triggers the login request at the end of onCreate.
			vipDay = cfg.getString("com.galdelia.phonerecord.IS_VIP_DAY", "0");
			openId =  cfg.getString("open_id", "");
			vipTextView.setText(getString(R.string.remain) + vipDay + getString(R.string.day));
			wxApi =  WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			wxApi.registerApp("YOUR_WX_APP_ID");
			titleView.getPaint().setFakeBoldText(true);
			backView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PayChooseActivity.this.finish();
				}
			});
			vipTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared on each tap, so the checks below only see an ID read during this
					// tap.
					imei = "";
					PackageManager pm = getPackageManager();
					// 0 is PackageManager.PERMISSION_GRANTED. Without the permission, imei stays
					// empty and message 1 is sent.
					if (pm.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()) == 0) {
						TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						imei = tm.getDeviceId();
					}
					// A missing device ID and a missing login both give message 1, which shows the
					// imei_error toast and resets the label to 0 days.
					if (imei == null || imei.equals("null") || imei.equals("")) {
						resultHandler.sendEmptyMessage(1);
					} else if (openId.equals("")){
						resultHandler.sendEmptyMessage(1);
					} else {
						new Thread(new Runnable(){
							@Override
							public void run() {
								// Binds the device ID to the open_id on the server. Only a
								// non-empty vipDay in the reply counts as success; a null reply or
								// an empty vipDay gives message 2, the network error toast.
								JSONObject res = EventLogger.fetchJson(StringUtils.joinToBuilder("http://app.service.example/v2", "/bindIMEI?imei=").append(imei).append("&open_id=").append(openId).toString());
								if (res != null && !res.optString("vipDay").equals("")) {
									vipDay = res.optString("vipDay");
									purchased = res.optString("purchased");
									resultHandler.sendEmptyMessage(0);
								} else {
									resultHandler.sendEmptyMessage(2);
								}
							}
						}).start();
					}
				}
			});
			weekView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The three plan buttons differ only in the category they pass: "3" here, "4"
					// for tvYear and "5" for tvGod. PayChooseTypeActivity sends it to the server
					// as payType.
					openTypePage(PayChooseActivity.this, "3");
				}
			});
			yearView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openTypePage(PayChooseActivity.this, "4");
				}
			});
			godView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openTypePage(PayChooseActivity.this, "5");
				}
			});
			helpView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupWindow pop = new BuyPopup(PayChooseActivity.this,false);
	                if (!pop.isShowing()) {
	                	pop.showAtLocation(v, Gravity.CENTER, 0, 0);
	                } else {
	                	pop.dismiss();
	                }
				}
			});
			// With no stored open_id, the login starts as soon as the screen opens; loginReceiver
			// handles the outcome.
			if(openId.equals("")){
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				wxApi.sendReq(req);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			EventLogger.onResume(PayChooseActivity.this);
			if(!openId.equals("")){
				// Runs only when logged in; VipRefreshTask gets this activity and runs on its own
				// thread.
				new Thread(new VipRefreshTask(this)).start();
			}
		}

		/**
		 * If the user is not logged in, this asks for a login instead of opening the payment
		 * screen, so the user has to tap the plan again after the login succeeds.
		 */
		public static void openTypePage(PayChooseActivity pctp, String category){
			if (pctp.openId.equals("")) {
				pctp.requestWeixinLogin();
			} else {
				Intent intent = new Intent(pctp, PayChooseTypeActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("mType", category);
				intent.putExtras(mBundle);
				pctp.startActivity(intent);
			}
		}

		/**
		 * Sends the same SendAuth request that onCreate sends when no open_id is stored.
		 */
		public final void requestWeixinLogin(){
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			wxApi.sendReq(req);
		}

		/**
		 * On success, the code extra is exchanged on a worker thread. Only a returnCode of SUCCESS
		 * updates the fields and stores open_id; any other reply posts nothing, so the screen
		 * keeps its previous values with no toast.
		 */
		public BroadcastReceiver loginReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.galdelia.phonerecord.WEI_XIN_LOGIN_SUCCESS")) {
					final String code = intent.getExtras().getString("code");
					new Thread(new Runnable(){
						@Override
						public void run() {
							String url = StringUtils.joinToBuilder("http://app.service.example/v2", "/prepay/weixin/login?code=").append(code).toString();
							JSONObject res = EventLogger.fetchJson(url);
							if (res != null && res.optString("returnCode").equals("SUCCESS")) {
								openId = res.optString("openId");
								vipDay = res.optString("vipDay");
								purchased = res.optString("purchased");
								// refreshVipState later reads the fields set just above. open_id
								// is committed to cfg so that PayChooseTypeActivity and
								// PayOrderActivity can read it.
								resultHandler.sendEmptyMessage(0);
								SharedPreferences cfg = getSharedPreferences("cfg", Context.MODE_PRIVATE);
								Editor editor = cfg.edit();
								editor.putString("open_id",openId);
								editor.commit();
							}
						}
					}).start();
				} else if (intent.getAction().equals("com.galdelia.phonerecord.WEI_XIN_LOGIN_FAILED")){
					showToast(getString(R.string.login_error3));
				} else if (intent.getAction().equals("com.galdelia.phonerecord.WEI_XIN_LOGIN_CANCEL")){
					showToast(getString(R.string.login_error6));
				}
			}
		};

		/**
		 * Built during activity construction, so it handles messages on the main thread. Code 0
		 * means fresh data in the fields, 1 means no device ID or no login, and 2 means the server
		 * request failed.
		 */
		public Handler resultHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					refreshVipState(PayChooseActivity.this);
					break;
				case 1:
					showToast(PayChooseActivity.this.getString(R.string.imei_error));
					vipTextView.setText(new StringBuilder().append(getString(R.string.remain)).append(0).append(getString(R.string.day)).toString());
					break;
				case 2:
					showToast(PayChooseActivity.this.getString(R.string.prompt_notwork_two));
					vipTextView.setText(new StringBuilder().append(getString(R.string.remain)).append(0).append(getString(R.string.day)).toString());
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
			unregisterReceiver(loginReceiver);
		}

		/**
		 * Parses vipDay. For example, "30" stores IS_VIP true and shows the VIP_2 title, while "0"
		 * stores false and shows VIP_1. The day string is saved under IS_VIP_DAY, which onCreate
		 * shows on the next visit.
		 */
		public static void refreshVipState(PayChooseActivity pca){
			SharedPreferences cfg = pca.getSharedPreferences("cfg",Context.MODE_PRIVATE);
			Editor editor = cfg.edit();
			if(Integer.valueOf(pca.vipDay).intValue() > 0){
				editor.putBoolean("com.galdelia.phonerecord.IS_VIP", true);
				pca.titleView.setText(pca.getString(R.string.VIP_2));
			} else {
				editor.putBoolean("com.galdelia.phonerecord.IS_VIP", false);
				pca.titleView.setText(pca.getString(R.string.VIP_1));
			}
			editor.putString("com.galdelia.phonerecord.IS_VIP_DAY", pca.vipDay);
			editor.commit();
			// The week offer is hidden once something has been purchased
			if(pca.purchased.equals("1")){
				pca.weekView.setVisibility(View.GONE);
			} else {
				pca.weekView.setVisibility(View.VISIBLE);
			}
			// Rebuilds the label from the fields, for example "remain" + "30" + "day".
			pca.vipTextView.setText(pca.getString(R.string.remain) + pca.vipDay + pca.getString(R.string.day));
		}

	@Override
	public void onPause() {
		super.onPause();
		EventLogger.onPause(PayChooseActivity.this);
	}
}
