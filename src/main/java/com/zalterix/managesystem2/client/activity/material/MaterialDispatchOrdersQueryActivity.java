/*
 * Queries dispatch orders for a date range plus optional dealer and auditor text, and lists the
 * results. The date pickers, filters and confirm button live in a sliding menu, and closing that
 * menu runs the check in onMenuClosed that may call loadOrders. loadOrders sends the filters to
 * GetDispatchorderInfos and rebuilds orders and the adapter from the reply. The adapter reports a
 * tapped row through messageHandler, which opens MaterialDispatchOrderInfoActivity with that row.
 * onNewIntent removes the row named by a "position" extra.
 */
package com.zalterix.managesystem2.client.activity.material;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.adapter.MaterialDispatchAdapter;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.widget.slidingmenu.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 此界面为发货单查询界面
 */
public class MaterialDispatchOrdersQueryActivity extends BaseActivity {

    SlidingMenu drawerMenu;
    // 开始日期
    DatePicker beginDatePicker;
    // 结束日期
    DatePicker endDatePicker;
    private ListView orderListView;
    private EditText et_dealer;// 搜索输入框
    private EditText et_auditor;// 搜索输入框
    private TextView tv_sure;
    String lastBeginDate;
    String lastEndDate;

    private HashMap requestParameters;
    /**
     * Each element is a 13-field String[] parsed from one reply row; its index is the position
     * handed to the info screen and later used by onNewIntent.
     */
    private List orders;
    private AlertDialog.Builder builder;
    private MaterialDispatchAdapter adapter;

    private String verifyState = "1";

    String mode;
    String lastMode;

    /**
     * msg.what carries the tapped row's index into orders; that row's array goes to the info
     * screen as "data", together with the index as "position".
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            builder = new AlertDialog.Builder(MaterialDispatchOrdersQueryActivity.this);
            int position = msg.what;

            Intent editorderIntent = new Intent(
                    MaterialDispatchOrdersQueryActivity.this,
                    MaterialDispatchOrderInfoActivity.class);
            editorderIntent.putExtra("data", (String[]) orders.get(position));
            editorderIntent.putExtra("position", position);
            startActivity(editorderIntent);
            return false;
        }
    });

    final void loadOrders() {
        showDialog(0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Date takes the year minus 1900 and a zero-based month, as DatePicker reports it, so the
        // picker's values map straight into a yyyy-MM-dd string. Locale.US keeps the output digits
        // ASCII whatever the device locale is.
        String beginDate = sdf.format(new Date(beginDatePicker.getYear() - 1900,
                beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
        String endDate = sdf.format(new Date(endDatePicker.getYear() - 1900,
                endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));

        // Trimmed text is sent even when empty, so a blank filter reaches the service as an empty
        // string.
        String dealer = et_dealer.getText().toString().trim();
        String auditor = et_auditor.getText().toString().trim();


        requestParameters = new HashMap();
        requestParameters.put("serviceToken", AppHelper.cachedString);
        requestParameters.put("Orderstartdate", beginDate);
        requestParameters.put("Orderenddate", endDate);
        requestParameters.put("agentNameOrcode", dealer);
        // The verify state filter is always sent empty.
        requestParameters.put("thisverifystate", "");
        requestParameters.put("employeeNameOrcode", auditor);
        Log.i("result", "start");

        Handler handler = SoapClient.createResultHandler(this,
                new SoapClient.ResultCallback() {

                    @Override
                    public void onStart() {
                        // The non-cancelable dialog from onCreateDialog is removed once the
                        // callback starts.
                        removeDialog(0);
                    }

                    // Retry does nothing here, so a failed query is sent again only by a later
                    // loadOrders call.
                    @Override
                    public void onRetry() {

                    }

                    @Override
                    public void onResult(List result) {
                        // A fresh list on each result, so new rows replace earlier ones rather
                        // than adding to them; index 0 of the reply is skipped.
                        orders = new ArrayList();

                        for (int i = 1; i < result.size(); i++) {
                            // Fields are separated by "||", escaped because split takes a regex.
                            // The -1 limit keeps trailing empty fields, so "a||b||" gives three
                            // fields. A row with fewer than 13 fields throws on the copy below.
                            String[] order = ((String) result.get(i)).split("\\|\\|", -1);

                            orders.add(new String[]{order[0], order[1], order[2],
                                    order[3], order[4], order[5], order[6],
                                    order[7], order[8], order[9],
                                    order[10], order[11], order[12]});
                        }

                        // The adapter gets messageHandler so it can report a tapped row back by
                        // its index.
                        adapter = new MaterialDispatchAdapter(orders,
                                MaterialDispatchOrdersQueryActivity.this,
                                messageHandler);
                        orderListView.setAdapter(adapter);
                    }
                }, true);

        // This query goes to the dealer service, not the material one.
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "GetDispatchorderInfos", requestParameters, handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_order_query);
        orderListView = (ListView) findViewById(R.id.lv_materialorder_message);
        Button btn_moremenu = (Button) findViewById(R.id.btnTopRightMenu);
        TextView tv_title = (TextView) findViewById(R.id.tvtitle);
        Button btn_back = (Button) findViewById(R.id.btnreturn);
        tv_title.setText(getString(R.string.i18_query_dispatch_material_order));
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_moremenu.setVisibility(View.VISIBLE);
        btn_moremenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerMenu.toggle();
            }
        });

        // 侧拉菜单
        drawerMenu = new SlidingMenu(this);
        drawerMenu.setMode(1);
        drawerMenu.setTouchModeAbove(0);
        drawerMenu.enableFade();
        drawerMenu.enableShadow();
        drawerMenu.setShadowDrawable(R.drawable.slide_shadow);
        drawerMenu.setFadeDegree(0.35f);
        drawerMenu.setMenu(R.layout.material_dispatch_date_slidermenu);
        drawerMenu.attachToActivity(this);

        TextView beginDateTextView = (TextView) findViewById(R.id.tv_begindate);
        TextView endDateTextView = (TextView) findViewById(R.id.tv_enddate);
        beginDatePicker = (DatePicker) findViewById(R.id.dp_begindate);
        endDatePicker = (DatePicker) findViewById(R.id.dp_enddate);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        et_dealer = (EditText) findViewById(R.id.et_dealer);
        et_auditor = (EditText) findViewById(R.id.et_auditor);


        drawerMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {

            @Override
            public void onMenuClosed() {
                beginDatePicker.clearFocus();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String beginDate = sdf.format(new Date(
                        beginDatePicker.getYear() - 1900, beginDatePicker
                        .getMonth(), beginDatePicker.getDayOfMonth()));
                endDatePicker.clearFocus();
                String endDate = sdf.format(new Date(endDatePicker.getYear() - 1900,
                        endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));

                // A reload runs when either formatted date differs from its stored last value or
                // mode differs from lastMode; the mode test is reached only when both dates match.
                if (!beginDate.equals(lastBeginDate) || !endDate.equals(lastEndDate) || !mode.equals(lastMode)) {
                    loadOrders();
                }
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm label only toggles the menu; closing it this way fires onMenuClosed,
                // which decides whether to reload.
                drawerMenu.toggle();
            }
        });

        // The default range ends today, and the same calendar is then moved back for the start
        // date, so the end picker must be set first.
        final Calendar calendar = Calendar.getInstance();

        // 加载结束时间日期选择
        endDatePicker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        AppHelper.hideKeyboardOnFocusLoss(this, endDatePicker);

        // 加载开始时间的日期选择
        calendar.add(Calendar.DATE, -10);
        beginDatePicker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        AppHelper.hideKeyboardOnFocusLoss(this, beginDatePicker);


        beginDateTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each label toggles its picker between shown and gone.
                beginDatePicker
                        .setVisibility(beginDatePicker.getVisibility() == View.VISIBLE ? View.GONE
                                : View.VISIBLE);
            }
        });

        endDateTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endDatePicker.setVisibility(endDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Called last because it reads both pickers, which hold the default range only after the
        // updateDate calls above.
        loadOrders();
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = AppHelper.createDefaultProgressDialog(this);
        // Not cancelable, so the screen stays blocked until onStart of the result callback removes
        // the dialog.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // -1 means there is no position extra. A valid index removes that row and refreshes
            // the list, while a null orders list or an out-of-range index throws and is only
            // printed.
            int orderIndex = intent.getIntExtra("position", -1);
            if (orderIndex >= 0) {
                orders.remove(orderIndex);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
