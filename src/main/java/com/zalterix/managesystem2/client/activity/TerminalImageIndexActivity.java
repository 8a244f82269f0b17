/*
 * Builds the terminal-image menu screen. onCreate fills a list of MenuItemEntity entries
 * (privilege id, icon, label, target activity, optional extras). initMenuPages then filters the
 * list by privilege and lays it out as pages of 3-column grids in a ViewPager, with a row of dot
 * indicators. A tap converts page and cell position into an index in the filtered list and starts
 * the chosen activity with that entry's extras. PageAdapter and PageChangeListener both read the
 * page views and dots that initMenuPages creates, so that method must finish before the adapter is
 * attached.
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
import com.zalterix.managesystem2.client.activity.storeinfoupload.DealerListActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.AdvApplyListActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.AdvApplyUploadPicListActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.AdvDispatchbookingListActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.AdvertisesupplyOrderActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.CountCheckListActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.FitmentCheckPhotoOrderListActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.PhotographGuideWebActivity;
import com.zalterix.managesystem2.client.activity.terminalimage.TicketListActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.model.MenuItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TerminalImageIndexActivity extends BaseActivity {
    private ViewGroup rootView;
    private ViewGroup pageIndicatorContainer;
    private ViewPager menuPager;

    /**
     * Page dots in page order; the dot at the shown page index is focused and all others are
     * plain.
     */
    private ImageView[] pageIndicators;
    /**
     * One inflated grid layout per page, built once and reused by PageAdapter for the life of the
     * activity.
     */
    private ArrayList pageViews;
    private LayoutInflater inflater;
    /**
     * Starts as the full declared list and is replaced by the filtered list in initMenuPages;
     * click handlers resolve cells against the replaced list, so both must stay in the same order.
     */
    private ArrayList menuItems;
    /**
     * Last long-pressed label, remembered so its selected state can be cleared later; stays null
     * until a long press happens.
     */
    private TextView selectedItemView;

    // default : 3 *  4 , total 12 per page
    private final int columns = 3;
    private final int rows = 4;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features; the content
        // view is attached only after the pages are built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = getLayoutInflater();

        // Inflated with no parent; the tree is populated first and attached with setContentView
        // afterwards.
        rootView = (ViewGroup) inflater.inflate(R.layout.main_subindex, null);
        pageIndicatorContainer = (ViewGroup) rootView
                .findViewById(R.id.pageIndex);
        menuPager = (ViewPager) rootView.findViewById(R.id.menuPages);
        TextView indexTitle = (TextView) rootView.findViewById(R.id.tvtitle);
        Button btnReturn = (Button) rootView.findViewById(R.id.btnreturn);
        indexTitle.setText(getString(R.string.i18_terminal_image));
        btnReturn.setVisibility(View.GONE);

        // Entries are shown in the order they are added here, subject to the privilege filter.
        menuItems = new ArrayList();
        MenuItemEntity menuItem;
        {
            // m28 and m29 both open the storeinfoupload DealerListActivity with the same key
            // extra; they differ only in privilege id, icon and label.
            menuItem = new MenuItemEntity();
            menuItem.id = "m28";
            menuItem.image = R.drawable.menu_item_025;
            menuItem.text = getString(R.string.i18_beginning_asset_upload);
            menuItem.cls = DealerListActivity.class;
            Bundle bundle = new Bundle();
            bundle.putString("key","SetInterminallistWebActivity");
            menuItem.bundle = bundle;
            menuItems.add(menuItem);
        }

        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m29";
            menuItem.image = R.drawable.menu_item_026;
            menuItem.text = getString(R.string.i18_store_image_phtograph);
            menuItem.cls = DealerListActivity.class;
            Bundle bundle = new Bundle();
            bundle.putString("key","SetInterminallistWebActivity");
            menuItem.bundle = bundle;
            menuItems.add(menuItem);
        }
        {
            // The next four entries all open TicketListActivity and are told apart only by the
            // type extra: asset, picchange, randomcheck and agent.
            menuItem = new MenuItemEntity();
            menuItem.id = "m30";
            menuItem.image = R.drawable.menu_item_027;
            menuItem.text = getString(R.string.i18_asset_reach_store_photograph);
            menuItem.cls = TicketListActivity.class;
            Bundle bundle = new Bundle();
            bundle.putString("type","asset");
            menuItem.bundle = bundle;
            menuItems.add(menuItem);
        }
        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m31";
            menuItem.image = R.drawable.menu_item_028;
            menuItem.text = getString(R.string.i18_product_area_background_picture_modify_photograph);
            menuItem.cls = TicketListActivity.class;
            Bundle bundle = new Bundle();
            bundle.putString("type","picchange");
            menuItem.bundle = bundle;
            menuItems.add(menuItem);
        }

        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m32";
            menuItem.image = R.drawable.menu_item_029;
            menuItem.text = getString(R.string.i18_image_check_photograph);
            menuItem.cls = TicketListActivity.class;
            Bundle bundle = new Bundle();
            bundle.putString("type","randomcheck");
            menuItem.bundle = bundle;
            menuItems.add(menuItem);
        }

        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m33";
            menuItem.image = R.drawable.menu_item_030;
            menuItem.text = getString(R.string.i18_image_rectify_photograph);
            menuItem.cls = TicketListActivity.class;
            Bundle bundle = new Bundle();
            bundle.putString("type","agent");
            menuItem.bundle = bundle;
            menuItems.add(menuItem);
        }

        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m34";
            menuItem.image = R.drawable.menu_item_031;
            menuItem.text = getString(R.string.i18_self_made_advertise_install_photograph);
            menuItem.cls = AdvertisesupplyOrderActivity.class;
            menuItems.add(menuItem);
        }

        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m35";
            menuItem.image = R.drawable.menu_item_032;
            menuItem.text = getString(R.string.i18_fitment_acceptance_photograph);
            // This entry is wired to NoFunctionActivity, yet it still goes through the same
            // privilege filter and grid placement.
            menuItem.cls = NoFunctionActivity.class;
            menuItems.add(menuItem);
        }
        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m36";
            menuItem.image = R.drawable.menu_item_033;
            menuItem.text = getString(R.string.i18_store_image_rectify_suggestion);
            // Fully qualified because the imported storeinfoupload DealerListActivity has the same
            // simple name. This is the terminalimage class, given key 1 here and key 2 for m38.
            menuItem.cls =
                    com.zalterix.managesystem2.client.activity.terminalimage.DealerListActivity.class;
            Bundle bundle = new Bundle();
            bundle.putString("key","1");
            menuItem.bundle = bundle;
            menuItems.add(menuItem);
        }

        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m37";
            menuItem.image = R.drawable.menu_item_034;
            menuItem.text = getString(R.string.i18_asset_count_check);
            menuItem.cls = CountCheckListActivity.class;
            menuItems.add(menuItem);
        }
        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m38";
            menuItem.image = R.drawable.menu_item_035;
            menuItem.text = getString(R.string.i18_store_image_view);
            menuItem.cls =
                    com.zalterix.managesystem2.client.activity.terminalimage.DealerListActivity.class;
            Bundle bundle = new Bundle();
            bundle.putString("key","2");
            menuItem.bundle = bundle;
            menuItems.add(menuItem);
        }

        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m39";
            menuItem.image = R.drawable.menu_item_036;
            menuItem.text = getString(R.string.i18_photograph_guide);
            menuItem.cls = PhotographGuideWebActivity.class;
            menuItems.add(menuItem);
        }
        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m71";
            menuItem.image = R.drawable.menu_item_058;
            menuItem.text = getString(R.string.i18_fitment_check_photo_upload);
            menuItem.cls = FitmentCheckPhotoOrderListActivity.class;
            menuItems.add(menuItem);
        }
        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m100";
            // m100, m101 and m102 reuse the same icon drawable, so only their labels and targets
            // tell them apart in the grid.
            menuItem.image = R.drawable.menu_item_064;
            menuItem.text = getString(R.string.i18_adv_apply);
            menuItem.cls = AdvApplyListActivity.class;
            menuItems.add(menuItem);
        }
        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m101";
            menuItem.image = R.drawable.menu_item_064;
            menuItem.text = getString(R.string.i18_advpic_apply_upload);
            menuItem.cls = AdvApplyUploadPicListActivity.class;
            menuItems.add(menuItem);
        }
        {
            menuItem = new MenuItemEntity();
            menuItem.id = "m102";
            menuItem.image = R.drawable.menu_item_064;
            menuItem.text = getString(R.string.i18_adv_dispatchbookingquery);
            menuItem.cls = AdvDispatchbookingListActivity.class;
            menuItems.add(menuItem);
        }

        // Must run before the adapter is set: getCount reads pageViews, which this call creates.
        this.initMenuPages();

        setContentView(rootView);

        menuPager.setAdapter(new PageAdapter());
        menuPager.addOnPageChangeListener(new PageChangeListener());

    }

    private void initMenuPages() {
        // Collects, in declared order, only the entries whose id passes AppHelper.hasFuncPrivilege
        // for this context.
        ArrayList validItems = new ArrayList();

        /** 根据权限过滤 */
        for(Iterator iter = this.menuItems.iterator(); iter.hasNext();) {
            MenuItemEntity item = (MenuItemEntity)iter.next();
            if(AppHelper.hasFuncPrivilege(this, item.id)) {
                validItems.add(item);
            }
        }
        this.menuItems = validItems;

        // Rounds up so a partly filled last page still gets its own page. If all 16 declared
        // entries pass, 16/12 = 1.33 rounds up to 2 pages, the second holding 4 cells. If none
        // pass, the count is 0 and no dots or grids are made.
        int pageCount = (int) (Math.ceil(menuItems.size() /
                ((double) columns * rows)));
        pageIndicators = new ImageView[pageCount];

        for (int i = 0; i < pageIndicators.length; i++) {
            ImageView imageView = new ImageView(TerminalImageIndexActivity.this);
            // Dots are 20x20 pixels with 20 pixels of left and right padding, given in raw pixels.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(20, 20));
            imageView.setPadding(20, 0, 20, 0);
            pageIndicators[i] = imageView;

            // The first dot starts focused because the pager opens on page 0 and no selection
            // callback fires for that initial page.
            if (i == 0) {
                pageIndicators[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                pageIndicators[i]
                        .setBackgroundResource(R.drawable.page_indicator);
            }

            pageIndicatorContainer.addView(pageIndicators[i]);
        }

        pageViews = new ArrayList();

        for (int i = 0; i < pageCount; i++) {

            View layout = inflater.inflate(
                    R.layout.main_subindex_menu, null);
            GridView gridView = (GridView) layout.findViewById(R.id.menu);
            gridView.setNumColumns(columns);
            ArrayList menuPageItems = new ArrayList();
            // Page i shows items i*12 through i*12+11; the break stops early on the last page, for
            // example after index 15 when there are 16 items.
            for (int index = 0; index < columns * rows; index++) {
                int indexItem = i * columns * rows + index;

                if (indexItem >= menuItems.size()) {
                    break;
                }
                Log.i("ttt","============>"+indexItem);
                MenuItemEntity menuItem =
                        (MenuItemEntity) menuItems.get(indexItem);

                // These map keys must match the from array passed to SimpleAdapter, which binds
                // ItemImage to R.id.imageItem and ItemText to R.id.textItem.
                HashMap map = new HashMap();
                map.put("ItemImage", menuItem.image);
                map.put("ItemText", menuItem.text);
                menuPageItems.add(map);
            }

            SimpleAdapter simpleAdapter = new SimpleAdapter(this, menuPageItems,
                    R.layout.main_subindex_menuitem, new String[]{"ItemImage",
                    "ItemText"}, new int[]{R.id.imageItem, R.id.textItem});

            gridView.setAdapter(simpleAdapter);

            // A final copy of the loop index, captured by the click listener to recover which page
            // it belongs to.
            final int pageIndexCopy = i;

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView,
                                        View view, int position, long id) {
                    // Reverses the layout arithmetic: with 12 cells per page, position 3 on page 1
                    // resolves to index 15.
                    int indexItem = pageIndexCopy * columns * rows
                            + position;
                    MenuItemEntity menuItem =
                            (MenuItemEntity) menuItems.get(indexItem);

                    Intent intent = new Intent(TerminalImageIndexActivity.this,
                            menuItem.cls);
                    // Extras are attached only when the entry defines a bundle; the others start
                    // their activity with no extras.
                    if (menuItem.bundle != null) {
                        intent.putExtras(menuItem.bundle);
                    }
                    startActivity(intent);
                }
            });

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView,
                                               View view, int position, long id) {

                    // Unmarks the previously long-pressed label so that only one cell appears
                    // selected.
                    if (selectedItemView != null)
                        selectedItemView.setSelected(false);

                    selectedItemView = (TextView) view.findViewById(R.
                            id.textItem);
                    selectedItemView.setSelected(true);

                    // Consuming the long press stops the grid from also delivering an item click
                    // for the same touch.
                    return true;
                }
            });

            // swallow move events so the grid itself does not scroll
            gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only move events are swallowed; down and up still reach the grid, so taps
                    // and long presses still register.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }

                    return false;
                }
            });
            pageViews.add(layout);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the long-press highlight whenever the screen resumes, such as after returning
        // from a launched activity; nothing happens on the first resume since no label is marked
        // yet.
        if (selectedItemView != null)
            selectedItemView.setSelected(false);
    }

    // page change listener of the bundled ViewPager
    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // highlights the indicator of the selected page
        @Override
        public void onPageSelected(int page) {
            // Sets the selected page's dot to focused and resets every other dot. page is always
            // in range because the pager and the dot array are both sized from the same page
            // count.
            for (int i = 0; i < pageIndicators.length; i++) {
                pageIndicators[page]
                        .setBackgroundResource(R.drawable.page_indicator_focused);

                if (page != i) {
                    pageIndicators[i]
                            .setBackgroundResource(R.drawable.page_indicator);
                }
            }
        }
    }

    // pager adapter of the bundled ViewPager, one menu grid per page
    final class PageAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            // One pager page per prebuilt grid; 0 when the privilege filter left nothing.
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView((View) pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Matches because instantiateItem returns the page View itself as its key.
            return view == obj;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container)
                    .removeView((View) pageViews.get(position));
        }
    }
}
