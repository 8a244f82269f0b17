/*
 * Builds a paged grid menu of daily-work functions and opens the chosen function's screen.
 * onCreate fills menuItems with entries, each holding a privilege id, an icon, a label, a target
 * activity class and optional extras. buildMenuPages then drops entries the user lacks privilege
 * for and cuts the rest into pages of rows × columns cells. Each page is a GridView, and each page
 * gets one dot in indicatorLayout. MenuPagerAdapter hands those prebuilt pages to the ViewPager,
 * and PageIndicatorListener moves the highlighted dot. inflater and indicatorLayout must be set
 * before buildMenuPages runs, and pageViews must be built before the adapter is attached, since
 * getCount reads it.
 */
package com.zalterix.managesystem2.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.attendance.AttendanceTargetListActivity;
import com.zalterix.managesystem2.client.activity.iqoo.IQDispatchBookSelectDealerActivity;
import com.zalterix.managesystem2.client.activity.iqoo.IQExchangeBookSelectDealerActivity;
import com.zalterix.managesystem2.client.activity.material.MatDispatchBookingSelectDealerActivity;
import com.zalterix.managesystem2.client.activity.material.MaterialDispatchOrdersQueryActivity;
import com.zalterix.managesystem2.client.activity.material.MaterialOrderCheckNewActivity;
import com.zalterix.managesystem2.client.activity.material.MaterialOrderQueryActivity;
import com.zalterix.managesystem2.client.activity.planning.AppraisalTaskCenterActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.AccessoryRetailSelectDealerActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DealerAllotOrderSelectDealerActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DealerListActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DealerListGovernActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingPaymentListActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingPaymentVoucherActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingSelectDealerActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.NewDealerAllotOrderSelectDealerActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.StoreCapacityAndViewaresUploadDateActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.StoresGpsActivity;
import com.zalterix.managesystem2.client.activity.taiwan.TaiwanSnInsertSelectDealerActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.model.MenuItemEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class DailyWorkIndexActivity extends BaseActivity {
    /**
     * Number of grid columns per page; together with rows it fixes 12 menu cells per page.
     */
    private final int columns = 3;
    /**
     * Number of grid rows per page; the page count, the index of each cell and the click lookup
     * all use rows * columns.
     */
    private final int rows = 4;
    /**
     * Container the per-page indicator dots are added to; it is looked up from rootView in
     * onCreate before buildMenuPages uses it.
     */
    private ViewGroup indicatorLayout;
    private ViewGroup rootView;
    private ViewPager viewPager;
    /**
     * Label of the most recently long-pressed menu cell, kept so that only one cell shows as
     * selected at a time and so onResume can clear it.
     */
    private TextView selectedItem;
    /**
     * Raw list of MenuItemEntity. onCreate fills it with every entry, and buildMenuPages replaces
     * it with only the permitted ones. Click handlers index into this filtered list, so its order
     * must match the order the grids were filled in.
     */
    private ArrayList menuItems;
    private LayoutInflater inflater;
    /**
     * One inflated page view per group of up to 12 items, built once by buildMenuPages and then
     * only read by MenuPagerAdapter.
     */
    private ArrayList pageViews;
    /**
     * One dot per page, in page order; onPageSelected indexes it with the ViewPager page number,
     * so its length must equal pageViews.size().
     */
    private ImageView[] indicators;
    /**
     * Value of the launching intent's "usertype" extra, passed on only to the daily attendance
     * entry under the key "userType".
     */
    private String userType = null;

    /**
     * 构建工作首页的导航页面
     */
    private void buildMenuPages() {
        // 结合权限，只有有权限的功能才显示出来
        ArrayList<MenuItemEntity> list = new ArrayList<MenuItemEntity>();
        // Keeps only entries whose id passes AppHelper.hasFuncPrivilege, and preserves the order
        // they were added in onCreate.
        for (MenuItemEntity item : (ArrayList<MenuItemEntity>) menuItems) {
            if (AppHelper.hasFuncPrivilege(this, item.id)) {
                list.add(item);
            }
        }
        // The filtered list replaces menuItems, so later index math and click lookups see only the
        // visible items. For example, if the third entry is filtered out, the fourth becomes index
        // 2.
        menuItems = list;

        // 计算总的页数
        int pages = (int) Math.ceil(menuItems.size() / (double) (rows * columns));

        // 显示对应的翻页指示器
        indicators = new ImageView[pages];
        // The page count is the item count divided by 12, rounded up. 25 visible items give
        // ceil(25 / 12.0) = 3 pages and 3 dots. 12 items give exactly 1 page. With no visible
        // items there are 0 pages, so no dots and no grid pages are created.
        for (int pageNum = 0; pageNum < indicators.length; pageNum++) {
            ImageView imageView = new ImageView(this);
            // Each dot is 20 × 20 pixels, with 20 pixels of horizontal padding to space the dots
            // apart.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(20, 20));
            imageView.setPadding(20, 0, 20, 0);
            indicators[pageNum] = imageView;
            // The first dot starts highlighted because the ViewPager initially shows page 0, and
            // onPageSelected only corrects the dots after a page change.
            if (pageNum == 0) {
                indicators[pageNum].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicators[pageNum].setBackgroundResource(R.drawable.page_indicator);
            }
            indicatorLayout.addView(indicators[pageNum]);
        }

        // 页面集合列表
        pageViews = new ArrayList();

        // 为每一个页面都设定gridview显示
        for (int pageNum = 0; pageNum < pages; pageNum++) {
            // Inflated without a parent; the ViewPager adds it as a child later, in
            // instantiateItem.
            View page = inflater.inflate(R.layout.main_subindex_menu, null);
            GridView gridview = (GridView) page.findViewById(R.id.menu);
            gridview.setNumColumns(columns);

            // 每一页显示的菜单项
            ArrayList data = new ArrayList();
            // Fills this page's grid with at most rows * columns items.
            for (int i = 0; i < rows * columns; i++) {
                // Converts a cell on a page to its list position. For example, page 1, cell 3
                // gives 1 * 3 * 4 + 3 = 15.
                int index = pageNum * columns * rows + i;
                // Stops early on a partial last page. With 25 items, page 2 starts at index 24,
                // gets that one cell, and breaks at index 25.
                if (index >= menuItems.size()) {
                    break;
                }
                Log.i("ttt", "============>" + index);
                MenuItemEntity item = (MenuItemEntity) menuItems.get(index);
                // The keys must match the from-array passed to SimpleAdapter below, which binds
                // ItemImage to imageItem and ItemText to textItem.
                HashMap map = new HashMap();
                map.put("ItemImage", item.image);
                map.put("ItemText", item.text);
                data.add(map);
            }

            // 每一个page对应的adapter
            SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.main_subindex_menuitem,
                    new String[]{"ItemImage", "ItemText"}, new int[]{R.id.imageItem, R.id.textItem});
            // Each page gets its own adapter over its own slice, so a grid position runs from 0 to
            // at most 11 within that page.
            gridview.setAdapter(adapter);

            // Copies the loop counter into a final local so the anonymous click listener can
            // capture this page's number.
            final int pageIndex = pageNum;

            // A tap launches the entry's target activity.
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    // Maps the tapped cell back to the filtered list using the same formula that
                    // filled the page. For example, page 1, position 2 gives 12 + 2 = 14.
                    MenuItemEntity item = (MenuItemEntity) menuItems.get(pageIndex * columns * rows + position);
                    Intent intent = new Intent(DailyWorkIndexActivity.this, item.cls);
                    // Entries created without a bundle leave it null, so they start their activity
                    // with no extras.
                    if (item.bundle != null) {
                        intent.putExtras(item.bundle);
                    }
                    startActivity(intent);
                }
            });

            // 启用长按选中功能
            gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                // A long press only highlights the item's label; it opens nothing.
                @Override
                public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                    // Clears the previous highlight first, so at most one label is selected across
                    // all pages.
                    if (selectedItem != null) {
                        selectedItem.setSelected(false);
                    }
                    selectedItem = (TextView) view.findViewById(R.id.textItem);
                    selectedItem.setSelected(true);
                    // Returning true marks the long press as handled, so the grid does not also
                    // deliver a normal item click when the finger lifts.
                    return true;
                }
            });

            // 禁止屏幕滚动影响长按选中功能
            gridview.setOnTouchListener(new View.OnTouchListener() {
                // Handles how finger movement reaches the grid.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Consuming ACTION_MOVE keeps move events from the GridView's own touch
                    // handling, so a small finger drift neither scrolls the grid nor cancels the
                    // pending long press. Down, up and cancel return false and are processed
                    // normally.
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Pages are stored in page order, which is the order MenuPagerAdapter serves them by
            // position.
            pageViews.add(page);
        }
    }

    /**
     * Builds the full menu list, filters it and pages it, then shows it in the ViewPager.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView further down; window features cannot be requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = getLayoutInflater();
        // The root layout is inflated manually so its children can be looked up and filled before
        // it becomes the content view.
        rootView = (ViewGroup) inflater.inflate(R.layout.main_subindex, null);
        indicatorLayout = (ViewGroup) rootView.findViewById(R.id.pageIndex);
        viewPager = (ViewPager) rootView.findViewById(R.id.menuPages);

        TextView titleText = (TextView) rootView.findViewById(R.id.tvtitle);
        Button btnreturn = (Button) rootView.findViewById(R.id.btnreturn);
        titleText.setText(getString(R.string.i18_dailywork));
        // This screen hides the shared header's return button and keeps only the title.
        btnreturn.setVisibility(View.GONE);

        // getExtras() must be non-null here, so the launching intent has to carry extras. If the
        // "usertype" key is absent, userType is null.
        userType = getIntent().getExtras().getString("usertype");

        // Entries are appended in display order. Their position in this list decides their page
        // and cell after filtering.
        menuItems = new ArrayList();

        //日常考勤
        MenuItemEntity DailyWorkIndexActivityAttendance = new MenuItemEntity();
        // The id is the privilege key checked in buildMenuPages, not a unique identifier; several
        // entries below reuse an id.
        DailyWorkIndexActivityAttendance.id = "m56";
        DailyWorkIndexActivityAttendance.image = R.drawable.menu_item_001;
        DailyWorkIndexActivityAttendance.text = getString(R.string.i18_daily_attendance);
        DailyWorkIndexActivityAttendance.cls = AttendanceTargetListActivity.class;
        Bundle DailyWorkIndexActivityBundle = new Bundle();
        // Forwarded under "userType", with a capital T, which differs from the "usertype" key read
        // from the incoming intent.
        DailyWorkIndexActivityBundle.putString("userType", userType);
        DailyWorkIndexActivityAttendance.bundle = DailyWorkIndexActivityBundle;
        menuItems.add(DailyWorkIndexActivityAttendance);

        //进店考勤
        MenuItemEntity DailyWorkIndexActivityEnterStore = new MenuItemEntity();
        DailyWorkIndexActivityEnterStore.id = "m42";
        DailyWorkIndexActivityEnterStore.image = R.drawable.menu_item_002;
        DailyWorkIndexActivityEnterStore.text = getString(R.string.i18_enter_store_record);
        // Opens the same activity as the daily attendance entry; only the "type" extra set below
        // distinguishes the two.
        DailyWorkIndexActivityEnterStore.cls = AttendanceTargetListActivity.class;
        Bundle DailyWorkIndexActivityEnterStoreBundle = new Bundle();
        DailyWorkIndexActivityEnterStoreBundle.putString("type", "dealerentry");
        DailyWorkIndexActivityEnterStore.bundle = DailyWorkIndexActivityEnterStoreBundle;
        menuItems.add(DailyWorkIndexActivityEnterStore);

        // 销量上传
        MenuItemEntity DailyWorkIndexActivitySaleUpLoad = new MenuItemEntity();
        DailyWorkIndexActivitySaleUpLoad.id = "m7";
        DailyWorkIndexActivitySaleUpLoad.image = R.drawable.menu_item_003;
        DailyWorkIndexActivitySaleUpLoad.text = getString(R.string.i18_normal_salesvolumn_upload);
        // Several entries open DealerListActivity; its "function" extra picks which upload flow
        // runs.
        DailyWorkIndexActivitySaleUpLoad.cls = DealerListActivity.class;
        Bundle DailyWorkIndexActivitySaleUpLoadBundle = new Bundle();
        DailyWorkIndexActivitySaleUpLoadBundle.putString("function", "SaleUpload");
        DailyWorkIndexActivitySaleUpLoad.bundle = DailyWorkIndexActivitySaleUpLoadBundle;
        menuItems.add(DailyWorkIndexActivitySaleUpLoad);

        // 销量上传附消费者信息
        MenuItemEntity DailyWorkIndexActivityConsumer = new MenuItemEntity();
        DailyWorkIndexActivityConsumer.id = "m8";
        DailyWorkIndexActivityConsumer.image = R.drawable.menu_item_004;
        DailyWorkIndexActivityConsumer.text = getString(R.string.i18_salesvolumn_upload_with_consumer);
        DailyWorkIndexActivityConsumer.cls = DealerListActivity.class;
        Bundle DailyWorkIndexActivityConsumerBundle = new Bundle();
        DailyWorkIndexActivityConsumerBundle.putString("function", "ConsumerInfoUpload");
        DailyWorkIndexActivityConsumer.bundle = DailyWorkIndexActivityConsumerBundle;
        menuItems.add(DailyWorkIndexActivityConsumer);

        // 调拨销售上传
        MenuItemEntity DailyWorkIndexActivityDiaobo = new MenuItemEntity();
        DailyWorkIndexActivityDiaobo.id = "m9";
        DailyWorkIndexActivityDiaobo.image = R.drawable.menu_item_005;
        DailyWorkIndexActivityDiaobo.text = getString(R.string.i18_transfer_sales);
        DailyWorkIndexActivityDiaobo.cls = DealerListActivity.class;
        Bundle DailyWorkIndexActivityDiaoboBundle = new Bundle();
        DailyWorkIndexActivityDiaoboBundle.putString("function", "AllocateUpload");
        DailyWorkIndexActivityDiaobo.bundle = DailyWorkIndexActivityDiaoboBundle;
        menuItems.add(DailyWorkIndexActivityDiaobo);

        // 零售退货上传
        MenuItemEntity DailyWorkIndexActivityReturn = new MenuItemEntity();
        DailyWorkIndexActivityReturn.id = "m10";
        DailyWorkIndexActivityReturn.image = R.drawable.menu_item_006;
        DailyWorkIndexActivityReturn.text = getString(R.string.i18_retail_return_upload);
        DailyWorkIndexActivityReturn.cls = DealerListActivity.class;
        Bundle DailyWorkIndexActivityReturnBundle = new Bundle();
        DailyWorkIndexActivityReturnBundle.putString("function", "ReturnUpload");
        DailyWorkIndexActivityReturn.bundle = DailyWorkIndexActivityReturnBundle;
        menuItems.add(DailyWorkIndexActivityReturn);

        // 配件零售上传
        MenuItemEntity DailyWorkIndexActivityPeijianUpload = new MenuItemEntity();
        DailyWorkIndexActivityPeijianUpload.id = "m99";
        DailyWorkIndexActivityPeijianUpload.image = R.drawable.menu_item_003;
        DailyWorkIndexActivityPeijianUpload.text = getString(R.string.i18_accessory_retail);
        DailyWorkIndexActivityPeijianUpload.cls = AccessoryRetailSelectDealerActivity.class;
        // No bundle is set, so the click handler starts this activity without extras.
        menuItems.add(DailyWorkIndexActivityPeijianUpload);

        //库存串号上传
        MenuItemEntity DailyWorkIndexActivityStockSN = new MenuItemEntity();
        DailyWorkIndexActivityStockSN.id = "m12";
        DailyWorkIndexActivityStockSN.image = R.drawable.menu_item_007;
        DailyWorkIndexActivityStockSN.text = getString(R.string.i18_stock_serial_num_upload);
        DailyWorkIndexActivityStockSN.cls = DealerListActivity.class;
        Bundle DailyWorkIndexActivityStockSnBundle = new Bundle();
        DailyWorkIndexActivityStockSnBundle.putString("function", "StockSnUpload");
        // Besides the function name, this entry alone among the DealerListActivity entries also
        // passes "is_new_method".
        DailyWorkIndexActivityStockSnBundle.putString("is_new_method", "yes");
        DailyWorkIndexActivityStockSN.bundle = DailyWorkIndexActivityStockSnBundle;
        menuItems.add(DailyWorkIndexActivityStockSN);

        // 日严重填报
        MenuItemEntity DailyWorkIndexActivityDDCA = new MenuItemEntity();
        DailyWorkIndexActivityDDCA.id = "m20";
        DailyWorkIndexActivityDDCA.image = R.drawable.menu_item_009;
        DailyWorkIndexActivityDDCA.text = getString(R.string.i18_daily_capacity_upload);
        // The daily, weekly and monthly entries share this activity and differ only by "type":
        // "0", "1" and "2".
        DailyWorkIndexActivityDDCA.cls = StoreCapacityAndViewaresUploadDateActivity.class;
        Bundle DailyWorkIndexActivityDDCABundle = new Bundle();
        DailyWorkIndexActivityDDCABundle.putString("type", "0");
        DailyWorkIndexActivityDDCA.bundle = DailyWorkIndexActivityDDCABundle;
        menuItems.add(DailyWorkIndexActivityDDCA);

        // 周严重填报
        MenuItemEntity DailyWorkIndexActivityWDCA = new MenuItemEntity();
        DailyWorkIndexActivityWDCA.id = "m21";
        DailyWorkIndexActivityWDCA.image = R.drawable.menu_item_009;
        DailyWorkIndexActivityWDCA.text = getString(R.string.i18_week_capacity_upload);
        DailyWorkIndexActivityWDCA.cls = StoreCapacityAndViewaresUploadDateActivity.class;
        Bundle DailyWorkIndexActivityWDCABundle = new Bundle();
        DailyWorkIndexActivityWDCABundle.putString("type", "1");
        DailyWorkIndexActivityWDCA.bundle = DailyWorkIndexActivityWDCABundle;
        menuItems.add(DailyWorkIndexActivityWDCA);

        // 月严重填报
        MenuItemEntity DailyWorkIndexActivityMDCA = new MenuItemEntity();
        DailyWorkIndexActivityMDCA.id = "m109";
        DailyWorkIndexActivityMDCA.image = R.drawable.menu_item_009;
        DailyWorkIndexActivityMDCA.text = getString(R.string.i18_month_capacity_upload);
        DailyWorkIndexActivityMDCA.cls = StoreCapacityAndViewaresUploadDateActivity.class;
        Bundle DailyWorkIndexActivityMDCABundle = new Bundle();
        DailyWorkIndexActivityMDCABundle.putString("type", "2");
        DailyWorkIndexActivityMDCA.bundle = DailyWorkIndexActivityMDCABundle;
        menuItems.add(DailyWorkIndexActivityMDCA);

        // 经销商压货
        MenuItemEntity DailyWorkIndexActivityYH = new MenuItemEntity();
        DailyWorkIndexActivityYH.id = "m18";
        DailyWorkIndexActivityYH.image = R.drawable.menu_item_010;
        DailyWorkIndexActivityYH.text = getString(R.string.i18_dealer_dispatchbook);
        DailyWorkIndexActivityYH.cls = DispatchBookingSelectDealerActivity.class;
        Bundle DailyWorkIndexActivityYHBundle = new Bundle();
        // Differs from the agent variant below only in "bookdealertype" ("1" here, "2" there), in
        // its icon and in its label.
        DailyWorkIndexActivityYHBundle.putString("bookdealertype", "1");
        DailyWorkIndexActivityYHBundle.putString("is_new_method", "yes");
        DailyWorkIndexActivityYH.bundle = DailyWorkIndexActivityYHBundle;
        menuItems.add(DailyWorkIndexActivityYH);

        // 代理商压货
        MenuItemEntity DailyWorkIndexActivityAgentYH = new MenuItemEntity();
        // Reuses id "m18" from the dealer entry above, as does the IQoo entry further down, so one
        // privilege shows or hides all three together.
        DailyWorkIndexActivityAgentYH.id = "m18";
        DailyWorkIndexActivityAgentYH.image = R.drawable.menu_item_075;
        DailyWorkIndexActivityAgentYH.text = getString(R.string.i18_dealer_dispatchbookbyagent);
        DailyWorkIndexActivityAgentYH.cls = DispatchBookingSelectDealerActivity.class;
        Bundle DailyWorkIndexActivityAgentYHBundle = new Bundle();
        DailyWorkIndexActivityAgentYHBundle.putString("bookdealertype", "2");
        DailyWorkIndexActivityAgentYHBundle.putString("is_new_method", "yes");
        DailyWorkIndexActivityAgentYH.bundle = DailyWorkIndexActivityAgentYHBundle;
        menuItems.add(DailyWorkIndexActivityAgentYH);

        // 经销商调拨订单
        MenuItemEntity  dealer_allot_order = new MenuItemEntity();
        dealer_allot_order.id = "m97";
        dealer_allot_order.image = R.drawable.menu_item_076;
        dealer_allot_order.text = getString(R.string.i18_dealer_allot_order);
        dealer_allot_order.cls = DealerAllotOrderSelectDealerActivity.class;
        menuItems.add(dealer_allot_order);

        // 经销商调拨订单（新）
        MenuItemEntity  dealer_allot_order_new = new MenuItemEntity();
        dealer_allot_order_new.id="m105";
        dealer_allot_order_new.image = R.drawable.menu_item_076;
        dealer_allot_order_new.text = getString(R.string.i18_dealer_allot_order_new);
        dealer_allot_order_new.cls = NewDealerAllotOrderSelectDealerActivity.class;
        menuItems.add(dealer_allot_order_new);

        //填报压货订单付款信息
        MenuItemEntity DailyWorkIndexActivityYHPaymentVoucher = new MenuItemEntity();
        DailyWorkIndexActivityYHPaymentVoucher.id= "m66";
        DailyWorkIndexActivityYHPaymentVoucher.image=R.drawable.menu_item_057;
        DailyWorkIndexActivityYHPaymentVoucher.text=getString(R.string.i18_bookingorder_paymentinfo_and_attachment);
        DailyWorkIndexActivityYHPaymentVoucher.cls=DispatchBookingPaymentVoucherActivity.class;
        menuItems.add(DailyWorkIndexActivityYHPaymentVoucher);

        //查询订单选项
        MenuItemEntity DailyWorkIndexActivityYHPaymentList = new MenuItemEntity();
        DailyWorkIndexActivityYHPaymentList.id= "m98";
        DailyWorkIndexActivityYHPaymentList.image=R.drawable.menu_item_076;
        DailyWorkIndexActivityYHPaymentList.text=getString(R.string.i18_query_order_options);
        DailyWorkIndexActivityYHPaymentList.cls=DispatchBookingPaymentListActivity.class;
        menuItems.add(DailyWorkIndexActivityYHPaymentList);


        // 考核确认
        MenuItemEntity DailyWorkIndexActivityCheckConfirm = new MenuItemEntity();
        DailyWorkIndexActivityCheckConfirm.id = "m25";
        DailyWorkIndexActivityCheckConfirm.image = R.drawable.menu_item_011;
        DailyWorkIndexActivityCheckConfirm.text = getString(R.string.i18_appraisal_confirm);
        DailyWorkIndexActivityCheckConfirm.cls = AppraisalTaskCenterActivity.class;
        menuItems.add(DailyWorkIndexActivityCheckConfirm);

        // 当前铺货
        MenuItemEntity DailyWorkIndexActivityPKbook = new MenuItemEntity();
        DailyWorkIndexActivityPKbook.id = "m22";
        DailyWorkIndexActivityPKbook.image = R.drawable.menu_item_012;
        DailyWorkIndexActivityPKbook.text = getString(R.string.i18_present_book);
        // This entry and the next both open NoFunctionActivity rather than a dedicated screen.
        DailyWorkIndexActivityPKbook.cls = NoFunctionActivity.class;
        menuItems.add(DailyWorkIndexActivityPKbook);

        // 当前铺货接收
        MenuItemEntity DailyWorkIndexActivityPKget = new MenuItemEntity();
        DailyWorkIndexActivityPKget.id = "m59";
        DailyWorkIndexActivityPKget.image = R.drawable.menu_item_013;
        DailyWorkIndexActivityPKget.text = getString(R.string.i18_present_receive);
        DailyWorkIndexActivityPKget.cls = NoFunctionActivity.class;
        menuItems.add(DailyWorkIndexActivityPKget);

        // 备机压货
        MenuItemEntity DailyWorkIndexActivityMatYH = new MenuItemEntity();
        DailyWorkIndexActivityMatYH.id = "m103";
        DailyWorkIndexActivityMatYH.image = R.drawable.menu_item_010;
        DailyWorkIndexActivityMatYH.text = getString(R.string.i18_material_dispatchbook_agent);
        DailyWorkIndexActivityMatYH.cls = MatDispatchBookingSelectDealerActivity.class;
        Bundle DailyWorkIndexActivityMatYHBundle = new Bundle();
        // Uses "bookdealertype" "2" with the agent label; the next entry uses "1" with the dealer
        // label.
        DailyWorkIndexActivityMatYHBundle.putString("bookdealertype", "2");
        DailyWorkIndexActivityMatYHBundle.putString("is_new_method", "yes");
        DailyWorkIndexActivityMatYH.bundle = DailyWorkIndexActivityMatYHBundle;
        menuItems.add(DailyWorkIndexActivityMatYH);

        // 备机压货
        MenuItemEntity DailyWorkIndexActivityMatAgentYH = new MenuItemEntity();
        DailyWorkIndexActivityMatAgentYH.id = "m106";
        DailyWorkIndexActivityMatAgentYH.image = R.drawable.menu_item_010;
        DailyWorkIndexActivityMatAgentYH.text = getString(R.string.i18_material_dispatchbook_dealer);
        DailyWorkIndexActivityMatAgentYH.cls = MatDispatchBookingSelectDealerActivity.class;
        Bundle DailyWorkIndexActivityMatAgentYHBundle = new Bundle();
        DailyWorkIndexActivityMatAgentYHBundle.putString("bookdealertype", "1");
        DailyWorkIndexActivityMatAgentYHBundle.putString("is_new_method", "yes");
        DailyWorkIndexActivityMatAgentYH.bundle = DailyWorkIndexActivityMatAgentYHBundle;
        menuItems.add(DailyWorkIndexActivityMatAgentYH);

        // 门店位置上传
        MenuItemEntity DailyWorkIndexActivityStoreGps = new MenuItemEntity();
        DailyWorkIndexActivityStoreGps.id = "m68";
        DailyWorkIndexActivityStoreGps.image = R.drawable.menu_item_059;
        DailyWorkIndexActivityStoreGps.text = getString(R.string.i18_store_location_upload);
        // Fully qualified because a different DealerListActivity, from salesvolumeupload, is
        // imported. The "key" extra below is passed to that screen.
        DailyWorkIndexActivityStoreGps.cls = com.zalterix.managesystem2.client.activity.storeinfoupload.DealerListActivity.class;
        Bundle DailyWorkIndexActivity1Bundle = new Bundle();
        DailyWorkIndexActivity1Bundle.putString("key", "4");
        DailyWorkIndexActivityStoreGps.bundle = DailyWorkIndexActivity1Bundle;
        menuItems.add(DailyWorkIndexActivityStoreGps);

        // 公司位置上传
        MenuItemEntity DailyWorkIndexActivityCompanyGps = new MenuItemEntity();
        DailyWorkIndexActivityCompanyGps.id = "m69";
        DailyWorkIndexActivityCompanyGps.image = R.drawable.menu_item_060;
        DailyWorkIndexActivityCompanyGps.text = getString(R.string.i18_company_location_upload);
        // Opens StoresGpsActivity directly, passing a "dealercode" extra.
        DailyWorkIndexActivityCompanyGps.cls = StoresGpsActivity.class;
        Bundle DailyWorkIndexActivity2Bundle = new Bundle();
        DailyWorkIndexActivity2Bundle.putString("dealercode", "");
        DailyWorkIndexActivityCompanyGps.bundle = DailyWorkIndexActivity2Bundle;
        menuItems.add(DailyWorkIndexActivityCompanyGps);

        // 自定义位置上传
        MenuItemEntity DailyWorkIndexActivityCustomerGps = new MenuItemEntity();
        DailyWorkIndexActivityCustomerGps.id = "m70";
        DailyWorkIndexActivityCustomerGps.image = R.drawable.menu_item_061;
        DailyWorkIndexActivityCustomerGps.text = getString(R.string.i18_custom_location_upload);
        // Fully qualified because the imported AttendanceTargetListActivity, from the attendance
        // package, is a different class.
        DailyWorkIndexActivityCustomerGps.cls = com.zalterix.managesystem2.client.activity.storeinfoupload.AttendanceTargetListActivity.class;
        menuItems.add(DailyWorkIndexActivityCustomerGps);

        // 备机压货检核
        MenuItemEntity DailyWorkIndexActivityMatCheck = new MenuItemEntity();
        DailyWorkIndexActivityMatCheck.id = "m111";
        DailyWorkIndexActivityMatCheck.image = R.drawable.menu_item_010;
        DailyWorkIndexActivityMatCheck.text = getString(R.string.i18_material_disbooking_check);
        DailyWorkIndexActivityMatCheck.cls = MaterialOrderCheckNewActivity.class;
        menuItems.add(DailyWorkIndexActivityMatCheck);

        //banggeyuan日严重填报
        MenuItemEntity DailyWorkIndexActivityDailyGovern= new MenuItemEntity();
        DailyWorkIndexActivityDailyGovern.id="m220";
        DailyWorkIndexActivityDailyGovern.image=R.drawable.menu_item_003;
        DailyWorkIndexActivityDailyGovern.text=getString(R.string.i18_normal_govern_upload);
        DailyWorkIndexActivityDailyGovern.cls=DealerListGovernActivity.class;
        menuItems.add(DailyWorkIndexActivityDailyGovern);

        //台湾项目备机串号SN
        MenuItemEntity DailyWorkIndexActivityTaiwanSn= new MenuItemEntity();
        DailyWorkIndexActivityTaiwanSn.id="m232";
        DailyWorkIndexActivityTaiwanSn.image=R.drawable.menu_item_003;
        DailyWorkIndexActivityTaiwanSn.text=getString(R.string.i18_material_sn_input);
        DailyWorkIndexActivityTaiwanSn.cls=TaiwanSnInsertSelectDealerActivity.class;
        menuItems.add(DailyWorkIndexActivityTaiwanSn);

        //查询备机订单数据
        MenuItemEntity MaterialOrderQueryActivityUpload= new MenuItemEntity();
        MaterialOrderQueryActivityUpload.id="m230";
        MaterialOrderQueryActivityUpload.image=R.drawable.menu_item_076;
        MaterialOrderQueryActivityUpload.text=getString(R.string.i18_query_material_order);
        MaterialOrderQueryActivityUpload.cls=MaterialOrderQueryActivity.class;
        menuItems.add(MaterialOrderQueryActivityUpload);

        //查询备机订单数据
        MenuItemEntity MaterialDispatchOrdersQueryActivity= new MenuItemEntity();
        MaterialDispatchOrdersQueryActivity.id="m233";
        MaterialDispatchOrdersQueryActivity.image=R.drawable.menu_item_076;
        MaterialDispatchOrdersQueryActivity.text=getString(R.string.i18_query_dispatch_material_order);
        MaterialDispatchOrdersQueryActivity.cls=MaterialDispatchOrdersQueryActivity.class;
        menuItems.add(MaterialDispatchOrdersQueryActivity);

        //IQoo压货
        MenuItemEntity IQooDispatchBook = new MenuItemEntity();
        // Shares privilege id "m18" with both dispatch-booking entries, and has no extras.
        IQooDispatchBook.id = "m18";
        IQooDispatchBook.image = R.drawable.menu_item_010;
        IQooDispatchBook.text = getString(R.string.i18_iqoo_dispatchbook);
        IQooDispatchBook.cls = IQDispatchBookSelectDealerActivity.class;
        menuItems.add(IQooDispatchBook);

        //IQoo换货
        MenuItemEntity IQooExchangeBook = new MenuItemEntity();
        // Shares privilege id "m10" with the retail return entry, so both are shown or hidden
        // together.
        IQooExchangeBook.id = "m10";
        IQooExchangeBook.image = R.drawable.menu_item_006;
        IQooExchangeBook.text = getString(R.string.i18_iqoo_exchange_wares);
        IQooExchangeBook.cls = IQExchangeBookSelectDealerActivity.class;
        menuItems.add(IQooExchangeBook);

        // Runs only after every entry is added and after inflater and indicatorLayout are set,
        // because it filters the list and builds the pages and dots from them.
        buildMenuPages();
        // rootView is shown only now, once its pages and indicators exist.
        setContentView(rootView);
        // The adapter reads pageViews, which buildMenuPages has just filled.
        viewPager.setAdapter(new MenuPagerAdapter());
        // 关联页数指示器变化事件
        viewPager.addOnPageChangeListener(new PageIndicatorListener());
    }

    /**
     * Runs when the user comes back from a launched function, among other times.
     */
    protected void onResume() {
        super.onResume();
        // 返回时需要清空之前选中状态
        if (this.selectedItem != null) {
            this.selectedItem.setSelected(false);
        }
    }

    // 翻页指示监听类
    final class PageIndicatorListener implements ViewPager.OnPageChangeListener {
        /**
         * Called with the new page number. It highlights that page's dot and resets every other
         * dot, leaving exactly one dot focused. With 0 pages no page can be selected, so the empty
         * indicators array is never indexed.
         */
        public void onPageSelected(int index) {
            for (int i = 0; i < indicators.length; i++) {
                indicators[index].setBackgroundResource(R.drawable.page_indicator_focused);
                if (index != i) {
                    indicators[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }
        }

        /**
         * Scroll progress is not used; the dots change only when a page is settled as selected.
         */
        public void onPageScrolled(int index, float v, int i) {

        }

        /**
         * Scroll state changes are ignored as well.
         */
        public void onPageScrollStateChanged(int index) {
        }
    }

    // 重写Pager的adapter
    final class MenuPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            // One ViewPager page per prebuilt grid page; 0 when no menu item is permitted.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the page view itself, which is what instantiateItem returns.
            return arg0 == arg1;
        }

        /**
         * Adds the prebuilt page for this position to the pager and returns that same view as the
         * page's key. Pages are never rebuilt here.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView((View) pageViews.get(position));
            return pageViews.get(position);
        }

        /**
         * Removes the page from the pager but keeps it in pageViews, so instantiateItem can re-add
         * the same view, with its adapter and listeners, when the page is needed again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) pageViews.get(position));
        }
    }
}
