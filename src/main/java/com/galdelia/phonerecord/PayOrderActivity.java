/*
 * Lists the user's past orders. onCreate reads open_id from cfg. If it is present, a worker thread
 * fetches the order list, parses it with parseOrders and posts a code to orderHandler. On the main
 * thread, code 0 hands the list to OrderAdapter. Code 1 (an empty or unreadable list) and code 2
 * (no login or a failed request) close the screen with a toast.
 */
package com.galdelia.phonerecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.text.StringUtils;
import core.common.util.helper.EventLogger;
import app.ui.order.OrderAdapter;
import app.ui.order.OrderItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderActivity extends BaseActivity {

	public OrderAdapter adapter;
	public ListView listView;
	/**
	 * Written by the worker thread before it posts message 0, then read by orderHandler.
	 */
	public List<OrderItem> orders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order);
		initWindow();
		TextView titleView = (TextView)findViewById(R.id.tvTitle);
		ImageView backView = (ImageView)findViewById(R.id.tvBack);
		listView = (ListView)findViewById(R.id.listView1);
		adapter = new OrderAdapter(this);
		titleView.getPaint().setFakeBoldText(true);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PayOrderActivity.this.finish();
			}
		});
		SharedPreferences cfg = getSharedPreferences("cfg",Context.MODE_PRIVATE);
		final String openId =  cfg.getString("open_id", "");
		if(!openId.equals("")){
			new Thread(new Runnable(){
				@Override
				public void run() {
					JSONObject result = EventLogger.fetchJson(StringUtils.joinToBuilder("http://app.service.example/v2", "/orderDetail?open_id=").append(openId).toString());
					if (result != null) {
						orders = parseOrders(result);
						// A parse failure (null) and an empty list both give message 1, the
						// order_query_0 toast.
						if(orders != null && orders.size() > 0){
							orderHandler.sendEmptyMessage(0);
						} else {
							orderHandler.sendEmptyMessage(1);
						}
					} else {
						orderHandler.sendEmptyMessage(2);
					}
				}
			}).start();
		} else {
			orderHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Each element of orderList must have start_time, end_time and pay_time. One missing key
	 * throws JSONException, and the whole result becomes null rather than a partial list. An empty
	 * orderList gives an empty list.
	 */
	private List<OrderItem> parseOrders(JSONObject object){
		List<OrderItem> ors = new ArrayList<OrderItem>();
		try {
			JSONArray array = object.getJSONArray("orderList");
			for (int i = 0; i < array.length(); i++) {
				OrderItem order = new OrderItem();
				JSONObject jo = array.getJSONObject(i);
				order.startTime = jo.getString("start_time");
				order.endTime = jo.getString("end_time");
				order.payTime = jo.getString("pay_time");
				ors.add(order);
			}
			return ors;
		} catch (JSONException e) {
			return null;
		}
	}

	public Handler orderHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The list is assigned before setAdapter, so the ListView sees the parsed orders
				// on its first layout.
				adapter.orders = orders;
				listView.setAdapter(adapter);
				break;
			case 1:
				// Cases 1 and 2 both close the screen and differ only in their toast text.
				PayOrderActivity.this.finish();
				Toast.makeText(PayOrderActivity.this, PayOrderActivity.this.getString(R.string.order_query_0), Toast.LENGTH_LONG).show();
				break;
			case 2:
				PayOrderActivity.this.finish();
				Toast.makeText(PayOrderActivity.this, PayOrderActivity.this.getString(R.string.order_query_1), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		EventLogger.onPause(PayOrderActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventLogger.onResume(PayOrderActivity.this);
	}

}
