/*
 * Shows one dispatch order's details from the "data" string array passed in by the order query
 * screen, each field prefixed by a localized label. The screen closes at once when that array is
 * missing or empty.
 */
package com.zalterix.managesystem2.client.activity.material;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;

public class MaterialDispatchOrderInfoActivity extends BaseActivity {

    // 订单单号
    TextView tv_material_ordercode;
    TextView tv_agent_name;
    TextView tv_agent_store;
    TextView tv_dealer_name;
    // 经销商地址
    TextView tv_dealer_address;
    // 收件人联系方式
    TextView tv_receiver_info;
    // 审核人
    TextView tv_auditor;
    TextView tv_material_count;
    TextView tv_material_phone;

    TextView tv_orderdate;
    TextView tv_state;
    /**
     * Fields by index: 0 dispatch date, 1 order code, 2 count, 3 agent name, 4 dealer name, 5
     * dealer address, 6 and 7 receiver details, 8 auditor, 9 state code, 10 agent store, 11 phone.
     * The check below turns away only a missing or empty array, while the reads need at least 12
     * elements.
     */
    private String[] orderData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materialorder_dispatch_info);
        // 页面头部
        TextView tv_title = (TextView) findViewById(R.id.tvtitle);
        Button btn_back = (Button) findViewById(R.id.btnreturn);
        tv_title.setText(getString(R.string.i18_query_dispatch_material_order_info));
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        orderData = this.getIntent().getStringArrayExtra("data");
        if (orderData == null || orderData.length == 0) {
            // finish() does not end onCreate, so the return is what stops the reads below from
            // running on a null or empty array.
            finish();
            return;
        }

        // 物料订单详情对应
        tv_material_ordercode = (TextView) findViewById(R.id.tv_material_ordercode);
        tv_material_count = (TextView) findViewById(R.id.tv_material_count);
        tv_orderdate = (TextView) findViewById(R.id.tv_orderdate);
        tv_agent_name = (TextView) findViewById(R.id.tv_agent_name);
        tv_agent_store = (TextView) findViewById(R.id.tv_agent_store);
        tv_dealer_name = (TextView) findViewById(R.id.tv_dealer_name);
        tv_dealer_address = (TextView) findViewById(R.id.tv_dealer_address);
        tv_receiver_info = (TextView) findViewById(R.id.tv_receiver_info);
        tv_auditor = (TextView) findViewById(R.id.tv_auditor);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_material_phone = (TextView) findViewById(R.id.tv_material_phone);

        tv_material_ordercode.setText(getString(R.string.i18_ordercode_adv) + orderData[1]);
        tv_orderdate.setText(getString(R.string.i18_dispatch_date) + orderData[0]);
        tv_material_count.setText(getString(R.string.i18_phone_sum_num) + orderData[2]);
        tv_agent_name.setText(getString(R.string.i18_agent_name) + orderData[3]);
        tv_agent_store.setText(getString(R.string.i18_agent_store) + orderData[10]);
        tv_dealer_name.setText(getString(R.string.i18_dealer_name) + orderData[4]);
        tv_dealer_address.setText(getString(R.string.i18_dealer_address_name) + orderData[5]);
        // The two receiver fields are joined with two spaces on one line.
        tv_receiver_info.setText(getString(R.string.i18_goods_user) + orderData[6] + "  " + orderData[7]);
        tv_auditor.setText(getString(R.string.i18_auditor_name) + orderData[8]);
        tv_material_phone.setText(getString(R.string.i18_dispatch_phone_tip) + orderData[11]);
	/* 状态从0-4 */
        String state = null;
        // "0" and any code not listed, including an empty string, fall to the state 0 text;
        // switching on a null element would throw.
        switch (orderData[9]) {
            case "1":
                state = getString(R.string.i18_dispatch_state_1);
                break;
            case "2":
                state = getString(R.string.i18_dispatch_state_2);
                break;
            case "3":
                state = getString(R.string.i18_dispatch_state_3);
                break;
            case "4":
                state = getString(R.string.i18_dispatch_state_4);
                break;
            case "0":
            default:
                state = getString(R.string.i18_dispatch_state_0);
                break;
        }
        tv_state.setText(getString(R.string.i18_dispatch_state_tip) + state);
    }
}
