package com.zalterix.managesystem2.client.activity.material;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;

/**
 * Read-only view of one material order from the query list, passed in as the "data" string array
 * (the 11 fields MaterialOrderQueryActivity keeps per row).
 */
public class MaterialOrderQueryInfoActivity extends BaseActivity {

	TextView orderCodeView;
	TextView orderDateView;
	TextView supplyDealerView;
	TextView bookDealerView;
	TextView remarkView;
	private String[] orderData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_materialorder_query_info);

		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_query_material_order_info));
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		orderData = this.getIntent().getStringArrayExtra("data");
		if (orderData == null || orderData.length == 0) {
			finish();
			return;
		}

		orderCodeView = (TextView) findViewById(R.id.tv_material_ordercode);
		orderDateView = (TextView) findViewById(R.id.tv_orderdate);
		supplyDealerView = (TextView) findViewById(R.id.tv_source_dealer);
		bookDealerView = (TextView) findViewById(R.id.tv_target_dealer);
		remarkView = (TextView) findViewById(R.id.tv_remark);

		// The fields the list shows (1 code, 2 date, 4 supplying dealer, 5 booking dealer), plus
		// the remark at 10, where the order line edit screen reads it too.
		orderCodeView.setText(getString(R.string.i18_ordercode_adv) + orderData[1]);
		orderDateView.setText(getString(R.string.i18_orderdate) + orderData[2]);
		supplyDealerView.setText(getString(R.string.i18_supplydealer_colon) + orderData[4]);
		bookDealerView.setText(getString(R.string.i18_bookdealer_colon) + orderData[5]);
		remarkView.setText(getString(R.string.i18_remark_colon) + orderData[10]);
	}
}
