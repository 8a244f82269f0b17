/*
 * Shows a menu of twelve sales-volume upload and query actions for one dealer, and opens the
 * matching screen when a row is tapped. The dealer code arrives as the "dealercode" string extra
 * of the launching intent. It is read again from that intent on each tap and passed on under the
 * same key to every target except dispatch booking. The order of the list and the switch on row
 * position must stay in step, because the position alone decides which activity opens.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class IndexActivity extends BaseActivity {

	/**
	 * Corner-styled list that holds the action rows; it is set up and wired entirely inside
	 * onCreate.
	 */
	private CornerListView listView;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // feature is requested after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_index);

        final TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
        final Button btnreturn = (Button) findViewById(R.id.btnreturn);

        // The shared common_index layout is reused, so the title text is set here to name this
        // particular menu.
        tvtitle.setText(getString(R.string.i18_sales_volume_upload));

        // The header return button just closes this menu and goes back to whichever screen started
        // it.
        btnreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	IndexActivity.this.finish();
            }
        });

        listView = (CornerListView) findViewById(R.id.cornerListView);

        // getExtras() returns null when the launching intent carries no extras, so this line and
        // every tap handler throw unless the caller supplied a bundle; a bundle without
        // "dealercode" only yields null.
        Log.i("result", "dealercode:" + getIntent().getExtras().getString("dealercode"));

        // Row indexes here are what the switch below matches on: index 0 opens SaleUploadActivity,
        // 5 and 6 both open SalesVolumeQueryResultActivity, and 11 opens
        // DispatchBookingSelectDealerActivity, so inserting or reordering an entry means
        // renumbering the cases.
        String [] actions = new String[] {
                getString(R.string.i18_sales_serial_num_upload),
                getString(R.string.i18_sales_serial_num_consumerinfo_upload),
                getString(R.string.i18_transfer_sales),
                getString(R.string.i18_return_serial_num_upload),
                getString(R.string.i18_stock_serial_num_upload),
                getString(R.string.i18_current_month_store_sale_volume_query),
                getString(R.string.i18_current_month_employee_sale_volume_query),
                getString(R.string.i18_sales_serial_num_query),
                getString(R.string.i18_stock_count_query),
                getString(R.string.i18_stock_serial_num_query),
                getString(R.string.i18_return_serial_num_query),
                getString(R.string.i18_dispatchbook_order)
        };

        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList and the adapter
        // gets an ordinary resizable list.
        ArrayList<String> actionList = new ArrayList<String>(Arrays.asList(actions));
        final StringListAdapter adapter = new StringListAdapter(this, actionList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent;
                Bundle bundle;
                // Only the tapped row index is used to choose the target; the id argument is
                // ignored.
                switch (position) {
                    case 0:
                        intent = new Intent(IndexActivity.this, SaleUploadActivity.class);
                        bundle = new Bundle();
                        bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
                        break;
                    case 1:
                        intent = new Intent(IndexActivity.this, ConsumerInfoUploadActivity.class);
                        bundle = new Bundle();
                        bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
                        break;
                    case 2:
                    	intent = new Intent(IndexActivity.this, AllocateUploadActivity.class);
                        bundle = new Bundle();
                        bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
                        break;
                    case 3:
                    	intent = new Intent(IndexActivity.this, ReturnUploadActivity.class);
                        bundle = new Bundle();
                        bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
                        break;
                    case 4:
                    	intent = new Intent(IndexActivity.this, StockSnUploadActivity.class);
                        bundle = new Bundle();
                        bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
                        break;
                    case 5:
                    	intent = new Intent(IndexActivity.this, SalesVolumeQueryResultActivity.class);
                        bundle = new Bundle();
                        bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
                        break;
                    // Same target as row 5; the added "isemployee" true flag is the only
                    // difference, and row 5 leaves that key unset rather than false.
                    case 6:
                        intent = new Intent(IndexActivity.this, SalesVolumeQueryResultActivity.class);
                        bundle = new Bundle();
                        bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
                        bundle.putBoolean("isemployee", true);
                        break;
                    case 7:
                    	intent = new Intent(IndexActivity.this, SalesSnQueryActivity.class);
                        bundle = new Bundle();
                        bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
                        break;
                    case 8:
                    	intent = new Intent(IndexActivity.this, InventoryQuantityQueryActivity.class);
                        bundle = new Bundle();
                        bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
                        break;
                    case 9:
                    	intent = new Intent(IndexActivity.this, InventorySnQueryActivity.class);
                        bundle = new Bundle();
                        bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
                        break;
                    case 10:
                    	intent = new Intent(IndexActivity.this, ReturnSnQueryActivity.class);
                        bundle = new Bundle();
                        bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
                        break;
                    // Dispatch booking is started with no bundle and returns early; returning here
                    // is also required because bundle is never assigned on this path, so the
                    // shared putExtras below could not compile for it.
                    case 11:
                        intent = new Intent(IndexActivity.this, DispatchBookingSelectDealerActivity.class);
                        startActivity(intent);
                        return;
                    // Positions outside 0 to 11 open nothing; the return also keeps intent and
                    // bundle definitely assigned for the lines after the switch.
                    default:
                        return;
                }
                // Shared tail for rows 0 to 10: attach the bundle built in the chosen case, then
                // start that screen.
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
