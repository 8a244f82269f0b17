/*
 * Shows the terminal-image menu. onCreate fills the rounded list with twelve localized labels, and
 * one click listener maps each row position to the screen it opens, passing a key or type extra
 * where the target reads one. The label order in the array and the case numbers in the switch are
 * tied together by position. Inserting, removing or reordering a label therefore means renumbering
 * the cases to match, or taps will open the wrong screen.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.NoFunctionActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class IndexActivity extends BaseActivity {
    private CornerListView cornerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_index);
        TextView backButton = (TextView) findViewById(R.id.tvtitle);
        Button returnButton = (Button) findViewById(R.id.btnreturn);
        backButton.setText(getString(R.string.i18_terminal_image));
        // The return button only finishes this activity, which goes back to whatever started the
        // menu.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndexActivity.this.finish();
            }
        });
        this.cornerList = (CornerListView) findViewById(R.id.cornerListView);
        // A label's index in this array is its case number below. For example, the fourth label,
        // at index 3, opens the ticket list with type picchange.
        ArrayList<String> arr = new ArrayList<>(Arrays.asList(new String[]{getString(R.string.i18_beginning_asset_upload), getString(R.string.i18_store_image_phtograph), getString(R.string.i18_asset_reach_store_photograph), getString(R.string.i18_product_area_background_picture_modify_photograph), getString(R.string.i18_image_check_photograph), getString(R.string.i18_image_rectify_photograph), getString(R.string.i18_self_made_advertise_install_photograph), getString(R.string.i18_fitment_acceptance_photograph), getString(R.string.i18_store_image_rectify_suggestion), getString(R.string.i18_asset_count_check), getString(R.string.i18_store_image_view), getString(R.string.i18_photograph_guide)}));
        StringListAdapter adapter = new StringListAdapter(this, arr);
        this.cornerList.setAdapter(adapter);
        this.cornerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Intent activityChange;
                Bundle bundle;
                // Any position outside 0 to 11 reaches default and opens nothing.
                switch (position) {
                    // Rows 0 and 1 open the same dealer list from the storeinfoupload package with
                    // the same key extra, so tapping either one gives the same screen.
                    case 0:
                        activityChange = new Intent(IndexActivity.this, com.zalterix.managesystem2.client.activity.storeinfoupload.DealerListActivity.class);
                        bundle = new Bundle();
                        bundle.putString("key", "SetInterminallistWebActivity");
                        activityChange.putExtras(bundle);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    case 1:
                        activityChange = new Intent(IndexActivity.this, com.zalterix.managesystem2.client.activity.storeinfoupload.DealerListActivity.class);
                        bundle = new Bundle();
                        bundle.putString("key", "SetInterminallistWebActivity");
                        activityChange.putExtras(bundle);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    // Rows 2 to 5 share TicketListActivity and differ only in the type extra,
                    // which is asset, picchange, randomcheck and agent in that order.
                    case 2:
                        activityChange = new Intent(IndexActivity.this, TicketListActivity.class);
                        bundle = new Bundle();
                        bundle.putString("type", "asset");
                        activityChange.putExtras(bundle);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    case 3:
                        activityChange = new Intent(IndexActivity.this, TicketListActivity.class);
                        bundle = new Bundle();
                        bundle.putString("type", "picchange");
                        activityChange.putExtras(bundle);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    case 4:
                        activityChange = new Intent(IndexActivity.this, TicketListActivity.class);
                        bundle = new Bundle();
                        bundle.putString("type", "randomcheck");
                        activityChange.putExtras(bundle);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    case 5:
                        activityChange = new Intent(IndexActivity.this, TicketListActivity.class);
                        bundle = new Bundle();
                        bundle.putString("type", "agent");
                        activityChange.putExtras(bundle);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    // Rows 6, 7, 9 and 11 start their targets with no extras at all.
                    case 6:
                        activityChange = new Intent(IndexActivity.this, AdvertisesupplyOrderActivity.class);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    case 7:
                        activityChange = new Intent(IndexActivity.this, NoFunctionActivity.class);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    // Rows 8 and 10 open this package's DealerListActivity, not the
                    // storeinfoupload one used for rows 0 and 1, with key "1" and "2"
                    // respectively.
                    case 8:
                        activityChange = new Intent(IndexActivity.this, DealerListActivity.class);
                        bundle = new Bundle();
                        bundle.putString("key", "1");
                        activityChange.putExtras(bundle);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    case 9:
                        activityChange = new Intent(IndexActivity.this, CountCheckListActivity.class);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    case 10:
                        activityChange = new Intent(IndexActivity.this, DealerListActivity.class);
                        bundle = new Bundle();
                        bundle.putString("key", "2");
                        activityChange.putExtras(bundle);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    case 11:
                        activityChange = new Intent(IndexActivity.this, PhotographGuideWebActivity.class);
                        IndexActivity.this.startActivity(activityChange);
                        return;
                    default:
                        return;
                }
            }
        });
    }
}
