/*
 * Pays for the plan category passed in the mType extra, through either WeChat or Alipay. Each
 * payment button disables itself, reads open_id from cfg and asks the server for an order on a
 * worker thread. A WeChat order is handed to wxApi.sendReq, and its outcome arrives as a broadcast
 * to payReceiver. An Alipay order is paid synchronously with PayTask.payV2 on the same worker
 * thread, and the result map is posted to payHandler. Success finishes the activity. The failure
 * paths in payHandler and payReceiver re-enable both buttons and show a toast.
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
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.text.StringUtils;
import core.common.util.helper.EventLogger;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PayChooseTypeActivity extends BaseActivity {
	public IWXAPI wxApi;
	public IntentFilter payFilter;
		public RelativeLayout alipayLayout,weixinLayout;
		public String payType;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pay_choose_type);
			payFilter = new IntentFilter();
	        payFilter.addAction("com.galdelia.phonerecord.WEI_XIN_PAY_SUCCESS");
	        payFilter.addAction("com.galdelia.phonerecord.WEI_XIN_PAY_FAILED");
	        payFilter.addAction("com.galdelia.phonerecord.WEI_XIN_PAY_CANCEL");
	        // Delivery is limited to senders that hold the permission; onDestroy unregisters the
	        // receiver.
	        registerReceiver(payReceiver, payFilter, "com.galdelia.phonerecord.permission.WEI_XIN", null);
			initWindow();
			// PayChooseActivity.openTypePage always puts this extra; it is sent to the server
			// unchanged as payType.
			payType = getIntent().getExtras().getString("mType");
			wxApi =  WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	        wxApi.registerApp("YOUR_WX_APP_ID");
			TextView titleView = (TextView)findViewById(R.id.tvTitle);
			ImageView backView = (ImageView)findViewById(R.id.tvBack);
			weixinLayout = (RelativeLayout)findViewById(R.id.rlWeixin);
			alipayLayout = (RelativeLayout)findViewById(R.id.rlAlipay);
			titleView.getPaint().setFakeBoldText(true);
			backView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PayChooseTypeActivity.this.finish();
				}
			});
			weixinLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled before any check, to block repeated taps while an order is being
					// requested. If the WeChat app check fails, the button stays disabled until
					// onResume.
					weixinLayout.setEnabled(false);
					if (!wxApi.isWXAppInstalled()) {
						showToast(getString(R.string.pay_error4));
					} else {
						SharedPreferences cfg = getSharedPreferences("cfg",Context.MODE_PRIVATE);
						// Written by PayChooseActivity after login. Empty means not logged in,
						// which gives message 2 and the login_error4 toast.
						final String openId =  cfg.getString("open_id", "");
						if (!openId.equals("")) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									String url = StringUtils.joinToBuilder("http://app.service.example/v2", "/prepay/weixin?open_id=").append(openId).append("&payType=").append(payType).toString();
									JSONObject res = EventLogger.fetchJson(url);
									if (res != null && res.optString("returnCode").equals("SUCCESS")) {
										// Copies the server's order fields one for one, including
										// sign, so the key names must match the server reply.
										PayReq req = new PayReq();
										req.appId = res.optString("appid");
										req.partnerId = res.optString("partnerid");
										req.prepayId = res.optString("prepayid");
										req.nonceStr = res.optString("noncestr");
										req.timeStamp = res.optString("timestamp");
										req.packageValue = res.optString("package");
										req.sign = res.optString("sign");
										// Called from the worker thread and posts no message; the
										// outcome comes back only through payReceiver.
										wxApi.sendReq(req);
									} else {
										payHandler.sendEmptyMessage(1);
									}
								}
							}).start();
						} else {
							payHandler.sendEmptyMessage(2);
						}
					}
				}
			});
			alipayLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only this button is disabled here; payHandler re-enables both.
					alipayLayout.setEnabled(false);
					SharedPreferences cfg = getSharedPreferences("cfg",Context.MODE_PRIVATE);
					final String openId =  cfg.getString("open_id", "");
					if (!openId.equals("")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								String url = StringUtils.joinToBuilder("http://app.service.example/v2", "/prepay/alipay?open_id=").append(openId).append("&payType=").append(payType).toString();
								JSONObject res = EventLogger.fetchJson(url);
								if (res != null && res.optString("returnCode").equals("SUCCESS")) {
									String orderInfo = res.optString("orderInfo");
									PayTask alipay = new PayTask(PayChooseTypeActivity.this);
									// payV2 blocks this worker thread until the payment flow
									// returns its result map, which is then posted as message 0.
									Map<String, String> result = alipay.payV2(orderInfo, true);
									Message msg = new Message();
									msg.what = 0;
									msg.obj = result;
									payHandler.sendMessage(msg);
								} else {
									payHandler.sendEmptyMessage(1);
								}
							}
						}).start();
					} else {
						payHandler.sendEmptyMessage(2);
					}
				}
			});
		}

		/**
		 * Only a success broadcast finishes the screen. Failure and cancel re-enable both buttons
		 * and differ only in their toast.
		 */
		public BroadcastReceiver payReceiver = new BroadcastReceiver(){
	        @Override
	        public void onReceive(android.content.Context context, Intent intent) {
	            if (intent.getAction().equals("com.galdelia.phonerecord.WEI_XIN_PAY_SUCCESS")) {
	            	PayChooseTypeActivity.this.finish();
	            } else if (intent.getAction().equals("com.galdelia.phonerecord.WEI_XIN_PAY_FAILED")){
	            	weixinLayout.setEnabled(true);
	    			alipayLayout.setEnabled(true);
	            	showToast(getString(R.string.pay_error3));
	            } else if (intent.getAction().equals("com.galdelia.phonerecord.WEI_XIN_PAY_CANCEL")){
	            	weixinLayout.setEnabled(true);
	    			alipayLayout.setEnabled(true);
	            	showToast(getString(R.string.pay_error6));
	            }
	        }
		};

		/**
		 * Code 0 carries the Alipay result map, 1 means the server gave no order, and 2 means
		 * there is no stored open_id.
		 */
		public Handler payHandler = new Handler(){
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					String resultStatus = null;
					// A null map or a missing resultStatus key leaves resultStatus null, which
					// falls through to the generic pay_error3 failure below.
					Map<String, String> result = (Map<String, String>) msg.obj;
					if (result != null) {
						Set<String> keys = result.keySet();
						for (String key : keys) {
							if (TextUtils.equals(key, "resultStatus")) {
								resultStatus = result.get(key);
							} else if (TextUtils.equals(key, "result") || TextUtils.equals(key, "memo")) {
								String value = result.get(key);
							}
						}
					}
					// 9000: paid, 6001: cancelled by the user
					if (TextUtils.equals(resultStatus, "9000")) {
						PayChooseTypeActivity.this.finish();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						weixinLayout.setEnabled(true);
		    			alipayLayout.setEnabled(true);
		    			showToast(getString(R.string.pay_error6));
					} else {
						weixinLayout.setEnabled(true);
		    			alipayLayout.setEnabled(true);
		    			showToast(getString(R.string.pay_error3));
					}
					break;
				case 1:
					weixinLayout.setEnabled(true);
			    	alipayLayout.setEnabled(true);
			    	showToast(getString(R.string.pay_error3));
					break;
				case 2:
					weixinLayout.setEnabled(true);
			    	alipayLayout.setEnabled(true);
					showToast(getString(R.string.login_error4));
					break;
				default:
					break;
				}
			}
		};

		@Override
		public void onDestroy() {
			super.onDestroy();
			unregisterReceiver(payReceiver);
		}

		@Override
		public void onPause() {
			super.onPause();
			EventLogger.onPause(PayChooseTypeActivity.this);
		}

		@Override
		public void onResume() {
			super.onResume();
			EventLogger.onResume(PayChooseTypeActivity.this);
			// Re-enables both buttons each time the screen comes back, including after the
			// WeChat-not-installed toast, which leaves weixinLayout disabled.
			weixinLayout.setEnabled(true);
			alipayLayout.setEnabled(true);
		}
}
