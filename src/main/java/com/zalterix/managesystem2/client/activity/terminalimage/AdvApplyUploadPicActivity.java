package com.zalterix.managesystem2.client.activity.terminalimage;

import android.os.Bundle;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.HashMap;

/**
 * Uploads a photo for an advertising material apply order, as AdvertisesupplyPicUploadActivity
 * does for a supply order line. Extras: "itemname" (the order code and the dealer name on two
 * lines, shown as the notice) and, from the upload list, "advertisesupplyorderid". Right after an
 * apply is saved there is no id yet, so the order code (the first line of itemname) is sent as well
 * and the id goes out empty.
 */
public class AdvApplyUploadPicActivity extends AdvertisesupplyPicUploadActivity {
	private String orderId;
	private String orderCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tvtitle)).setText(getString(R.string.i18_advpic_apply_upload));
		String itemName = getIntent().getStringExtra("itemname");
		((TextView) findViewById(R.id.tv_notice)).setText(itemName);
		orderCode = itemName.split("\n")[0];
		orderId = getIntent().getStringExtra("advertisesupplyorderid");
		if (orderId == null) {
			orderId = "";
		}
	}

	@Override
	protected void putOrderParams(HashMap params) {
		params.put("advertisesupplyorderid", orderId);
		params.put("ordercode", orderCode);
	}

	@Override
	protected String uploadMethod() {
		return "UploadAdvertisePicture";
	}
}
