/*
 * Shows a shop menu whose five buttons each open a fixed shop address through Utils.gotoMarket. It
 * also sets the screen title from the market string and the back label to "我".
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class MArketCenterActivity extends XCZBaseFragmentActivity {
	/**
	 * Public, so code outside this class can reach the main market address. The other four buttons
	 * pass their addresses inline.
	 */
	public static final String marKetUrl="https://shop.example/v2/feature/market";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_center);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(R.string.market));
		TextView back = (TextView) findViewById(R.id.back_text);
		back.setText("我");
		findViewById(R.id.mar_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoMarket(MArketCenterActivity.this,marKetUrl);
			}
		});
		findViewById(R.id.hot_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoMarket(MArketCenterActivity.this,"https://shop.example/v2/feature/hot");
			}
		});
		findViewById(R.id.cate_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoMarket(MArketCenterActivity.this,"https://shop.example/v2/feature/category");
			}
		});
		findViewById(R.id.order_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoMarket(MArketCenterActivity.this,"https://shop.example/v2/showcase/usercenter");
			}
		});
		findViewById(R.id.car_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoMarket(MArketCenterActivity.this,"https://shop.example/v2/cart");
			}
		});
	}
	/**
	 * Takes a View, the signature a layout onClick attribute needs, and closes the screen.
	 */
	public void onComeBackForFinish(View view) {
		finish();
	}
}
