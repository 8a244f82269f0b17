/*
 * Builds a paged grid menu of query screens. onCreate fills a list of menu entries, each pairing a
 * privilege id, an icon, a label, a target activity class and optional extras. buildMenuPages then
 * drops entries the user lacks a privilege for and splits the rest into pages of twelve, three
 * columns by four rows. Each page is a GridView whose clicks map back to the filtered list by page
 * number and position, and start the target activity. MenuPagerAdapter serves the prebuilt page
 * views to the ViewPager, and PageChangeListener moves the focused dot among the indicators.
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.attendance.QueryAttendanceActivity;
import com.zalterix.managesystem2.client.activity.sales.AppraisalCompleteRateListActivity;
import com.zalterix.managesystem2.client.activity.sales.QueryAppraisalTaskListActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DOOrderDispatchedSnQueryActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DealerAccountBalanceActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DealerInhouseQueryActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingQueryActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.EcardRegRateActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.InventoryQuantityQuery2Activity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.InventorySnQuery2Activity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.QuerySnInfoActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.QueryStockSnUpedActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.ReturnSnQuery2Activity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SalesSnQuery2Activity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SalesVolumeQueryActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SalesVolumeQueryWithDealerActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.SalesVolumeQueryWithSubEmployeeActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.StoreCapacityQueryTimeActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.DealerListActivity;
import com.zalterix.managesystem2.client.activity.storeinfoupload.MonthCapacityQueryActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.model.MenuItemEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessQueryIndexActivity extends BaseActivity {
	
	private ViewPager viewPager;             // viewpager
    private ImageView[] indicators;          // 小圆点
    private ViewGroup indicatorContainer;    // 指示器容器
    private ViewGroup rootView;              // 根布局

    /**
     * One inflated grid view per page, built in buildMenuPages; list index equals pager position,
     * which MenuPagerAdapter relies on.
     */
    private ArrayList pageViews;	// pagerview列表
    /**
     * Holds MenuItemEntity objects and is replaced by the privilege-filtered list in
     * buildMenuPages, so click indexes always refer to the filtered order.
     */
    private ArrayList menuItems;    // 菜单列表

    private LayoutInflater inflater;        // layoutinflater

    /**
     * Together with rowCount this gives twelve items per page; the page count, the per-page
     * slicing and the click index all use columnCount * rowCount.
     */
    private final int columnCount = 3;	// 菜单项列数
    private final int rowCount = 4;		// 菜单项行数

    /**
     * Label last marked selected by a long press; it is cleared on the next long press and in
     * onResume, so at most one label stays selected.
     */
    private TextView selectedItem;	// 选中的菜单

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which happens only after the menu
        // pages are built further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        inflater = getLayoutInflater();

        // Inflated without a parent and set as the content view only after buildMenuPages has
        // added the indicators and pages.
        rootView = (ViewGroup) inflater.inflate(R.layout.main_subindex, null);
        indicatorContainer = (ViewGroup) rootView.findViewById(R.id.pageIndex);
        viewPager = (ViewPager) rootView.findViewById(R.id.menuPages);

        // 初始化表头
        TextView tvtitle = (TextView) rootView.findViewById(R.id.tvtitle);
        Button btnNewTask = (Button) rootView.findViewById(R.id.btnreturn);
        tvtitle.setText(getString(R.string.i18_businessquery));
        // The return button from the shared header layout is hidden on this screen.
        btnNewTask.setVisibility(View.GONE);

        // 动态构建菜单项
        menuItems = new ArrayList();
        MenuItemEntity itemEntity;
        Bundle bundle ;

        // The id is the key passed to AppHelper.hasFuncPrivilege, and cls is the activity started
        // when the tile is tapped.
        itemEntity = new MenuItemEntity();
        itemEntity.id= "m11";
        itemEntity.image = R.drawable.menu_item_014;
        itemEntity.text = getString(R.string.i18_sale_volume_query);
        itemEntity.cls = SalesVolumeQueryActivity.class;
        menuItems.add(itemEntity);

        // Same label and icon as m11 but a different target; a user holding both privileges sees
        // two tiles with the same text.
        itemEntity = new MenuItemEntity();
        itemEntity.id= "m93";
        itemEntity.image = R.drawable.menu_item_014;
        itemEntity.text = getString(R.string.i18_sale_volume_query);
        itemEntity.cls = SalesVolumeQueryWithDealerActivity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id = "m96";
        itemEntity.image = R.drawable.menu_item_077;
        itemEntity.text = getString(R.string.i18_sub_level_sale_volume_query);
        itemEntity.cls = SalesVolumeQueryWithSubEmployeeActivity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m13";
        itemEntity.image = R.drawable.menu_item_015;
        itemEntity.text = getString(R.string.i18_register_result_query);
        itemEntity.cls = EcardRegRateActivity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m14";
        itemEntity.image = R.drawable.menu_item_016;
        itemEntity.text = getString(R.string.i18_sales_serial_num_query);
        itemEntity.cls = SalesSnQuery2Activity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m15";
        itemEntity.image = R.drawable.menu_item_017;
        itemEntity.text = getString(R.string.i18_return_serial_num_query);
        itemEntity.cls = ReturnSnQuery2Activity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m16";
        itemEntity.image = R.drawable.menu_item_018;
        itemEntity.text = getString(R.string.i18_stock_count_query);
        itemEntity.cls = InventoryQuantityQuery2Activity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m17";
        itemEntity.image = R.drawable.menu_item_019;
        itemEntity.text = getString(R.string.i18_stock_serial_num_query);
        itemEntity.cls = InventorySnQuery2Activity.class;
        menuItems.add(itemEntity);

        // 经销商库存查询
        itemEntity = new MenuItemEntity();
        itemEntity.id = "m108";
        itemEntity.image = R.drawable.menu_item_037;
        itemEntity.text = getString(R.string.i18_dealer_inhouse_query);
        itemEntity.cls = DealerInhouseQueryActivity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m19";
        itemEntity.image = R.drawable.menu_item_020;
        itemEntity.text = getString(R.string.i18_dispatchbook_query);
        itemEntity.cls = DispatchBookingQueryActivity.class;
        menuItems.add(itemEntity);

        // 预定单订购sn查询
        itemEntity = new MenuItemEntity();
        itemEntity.id = "m84";
        itemEntity.image = R.drawable.menu_item_073;
        itemEntity.text = getString(R.string.i18_bookorder_dispatched_sn_query);
        itemEntity.cls = DOOrderDispatchedSnQueryActivity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m24";
        itemEntity.image = R.drawable.menu_item_021;
        itemEntity.text = getString(R.string.i18_appraisal_query);
        itemEntity.cls = QueryAppraisalTaskListActivity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m26";
        itemEntity.image = R.drawable.menu_item_022;
        itemEntity.text = getString(R.string.i18_complete_rate_query);
        itemEntity.cls = AppraisalCompleteRateListActivity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m48";
        itemEntity.image = R.drawable.menu_item_023;
        itemEntity.text = getString(R.string.i18_week_capacity_query);
        itemEntity.cls = MonthCapacityQueryActivity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m44";
        itemEntity.image = R.drawable.menu_item_024;
        itemEntity.text = getString(R.string.i18_accounting_result_query);
        itemEntity.cls = NoFunctionActivity.class;
        menuItems.add(itemEntity);
		
        itemEntity = new MenuItemEntity();
        itemEntity.id= "m67";
        itemEntity.image = R.drawable.menu_item_062;
        itemEntity.text = getString(R.string.i18_query_storeinfo);
        itemEntity.cls = DealerListActivity.class;
        // Only this entry carries extras; the click handler copies the bundle into the intent for
        // DealerListActivity.
        bundle=new Bundle();
		bundle.putString("key","2");
		itemEntity.bundle=bundle;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m77";
        itemEntity.image = R.drawable.menu_item_066;
        itemEntity.text = getString(R.string.i18_serial_num_info_query);
        itemEntity.cls = QuerySnInfoActivity.class;
        menuItems.add(itemEntity);
		
		itemEntity = new MenuItemEntity();
        itemEntity.id= "m81";
        itemEntity.image = R.drawable.menu_item_070;
        itemEntity.text = getString(R.string.i18_query_reported_stock_sn);
        itemEntity.cls =QueryStockSnUpedActivity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id= "m82";
        itemEntity.image = R.drawable.menu_item_071;
        itemEntity.text = getString(R.string.i18_query_attendance);
        itemEntity.cls = QueryAttendanceActivity.class;
        menuItems.add(itemEntity);

        itemEntity = new MenuItemEntity();
        itemEntity.id = "m95";
        itemEntity.image = R.drawable.menu_item_078;
        itemEntity.text = getString(R.string.i18_storecapacity_query);
        itemEntity.cls= StoreCapacityQueryTimeActivity.class;
        menuItems.add(itemEntity);

        // 经销商账户余额
        itemEntity = new MenuItemEntity();
        itemEntity.id = "m235";
        itemEntity.image = R.drawable.menu_item_070;
        itemEntity.text = getString(R.string.i18_dealer_account_balance);
        itemEntity.cls =DealerAccountBalanceActivity.class;
        menuItems.add(itemEntity);

        // Must run before setAdapter, because the adapter's getCount reads pageViews, which is
        // filled here.
        buildMenuPages();

        setContentView(rootView);
        viewPager.setAdapter(new MenuPagerAdapter());
        // Keeps the indicator dots in step with the visible page.
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 生成菜单所在的 pagerview
     */
    private void buildMenuPages() {
        // 只保留有权限的菜单项
        ArrayList allowedItems = new ArrayList();
        // Keeps only entries for which hasFuncPrivilege returns true, preserving their listed
        // order.
        for (Object item : menuItems) {
            MenuItemEntity menuItem = (MenuItemEntity) item;
            if (AppHelper.hasFuncPrivilege(this, menuItem.id)) {
                allowedItems.add(menuItem);
            }
        }
        // From here on, menuItems is the filtered list, and all index math below uses it.
        menuItems = allowedItems;
        int menuItemCount = menuItems.size();

        // Rounds up so a partial last page still gets its own page. For example, 21 allowed
        // entries give 21 / 12.0 = 1.75, so two pages. Zero allowed entries give zero pages, no
        // dots and an empty pager.
        int pageCount = (int) Math.ceil(menuItemCount / (columnCount * rowCount * 1.0));
        // 设置页面索引
        indicators = new ImageView[pageCount];
        // 为指示器设置点点图片
        for (int i = 0; i < indicators.length; i++) {
            ImageView imageView = new ImageView(this);
            // Each dot is 20 by 20 pixels, with 20 pixels of horizontal padding.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(20, 20));
            imageView.setPadding(20, 0, 20, 0);
            indicators[i] = imageView;
            // The pager starts on page 0, so the first dot starts focused.
            if (i == 0) {
                indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicators[i].setBackgroundResource(R.drawable.page_indicator);
            }
            indicatorContainer.addView(indicators[i]);
        }

        pageViews = new ArrayList();
        for (int i = 0; i < pageCount; i++) {
            View menuView = inflater.inflate(R.layout.main_subindex_menu, null);
            // Copied into a final local so the anonymous click listener below can compute indexes
            // for this page.
            final int pageNumber = i;
            GridView menuGrid = (GridView) menuView.findViewById(R.id.menu);
            menuGrid.setNumColumns(columnCount);
            
            ArrayList pageItems = new ArrayList();
            for (int j = 0; j < columnCount * rowCount; j++) {
                // Maps a slot on page i to the filtered list. For example, page 1 slot 0 is index
                // 12. With 21 items the break stops page 1 after index 20, so it holds nine tiles.
                int index = i * columnCount * rowCount + j;
                if (index >= menuItems.size()) break;
                Log.i("ttt","============>"+index);
                MenuItemEntity entity = (MenuItemEntity) menuItems.get(index);
                // The keys must match the from array passed to SimpleAdapter below, or the tile's
                // image and text are not bound.
                HashMap map = new HashMap();
                map.put("ItemImage", entity.image);
                map.put("ItemText", entity.text);
                pageItems.add(map);
            }

            // SimpleAdapter binds ItemImage, a drawable resource id, to imageItem and ItemText to
            // textItem in each tile layout.
            menuGrid.setAdapter(new SimpleAdapter(
                    this,
                    pageItems,
                    R.layout.main_subindex_menuitem,
                    new String[] { "ItemImage", "ItemText" },
                    new int[] { R.id.imageItem, R.id.textItem } ));

            // 设置 item click 即跳转相应的 activity
            menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // Reverses the slicing above. For example, page 1 position 3 gives 1 * 12 + 3
                    // = 15 in the filtered list.
                    int menuIndex = pageNumber * columnCount * rowCount + position;
                    MenuItemEntity entity = (MenuItemEntity) menuItems.get(menuIndex);
                    Intent intent = new Intent(BusinessQueryIndexActivity.this, entity.cls);
                    // Extras are added only for entries that defined a bundle, which here is only
                    // m67.
                    if (entity.bundle != null) {
                        intent.putExtras(entity.bundle);
                    }
                    startActivity(intent);
                }
            });
            menuGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                    // Deselects the previous label so that only one tile shows as selected.
                    if (selectedItem != null) {
                        selectedItem.setSelected(false);
                    }
                    selectedItem = (TextView) view.findViewById(R.id.textItem);
                    selectedItem.setSelected(true);
                    // Returning true marks the long press as handled, so the tap listener does not
                    // also start an activity.
                    return true;
                }
            });
            menuGrid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for move events keeps them from the grid's own touch
                    // handling, so the grid does not scroll. Down and up events still reach it, so
                    // taps and long presses work.
                    boolean consume = false;
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        consume = true;
                    }
                    return consume;
                }
            });
            pageViews.add(menuView);
        }
    }

    /**
     * pagerView 切换事件
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener  {

        @Override
		public void onPageScrollStateChanged(int arg0) {}

        @Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

        // 切换页面时更新指示器
        @Override
		public void onPageSelected(int index) {
            // Marks the dot at index focused and every other dot plain. For example, selecting
            // page 1 of 2 focuses dot 1 and resets dot 0.
            for (int i = 0; i < indicators.length; i++) {
                indicators[index]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
                if (index != i) {
                    indicators[i]
                            .setBackgroundResource(R.drawable.page_indicator);
                }
            }
        }

    }

    /**
     * Pages are built once in buildMenuPages; destroyItem only removes the page view at arg1 from
     * the pager, and instantiateItem adds it back.
     */
    final class MenuPagerAdapter extends PagerAdapter {

        // 移除菜单页
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) pageViews.get(arg1));
        }

        @Override
        public int getCount() {
            // One pager page per prebuilt grid; zero when no menu entry passed the privilege
            // filter.
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView((View) pageViews.get(arg1));
            // Returns the page view itself, so the identity check in isViewFromObject matches it.
            return pageViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a selection left by a long press before the user navigated away and came back.
        if (selectedItem != null) {
            selectedItem.setSelected(false);
        }
    }
}
