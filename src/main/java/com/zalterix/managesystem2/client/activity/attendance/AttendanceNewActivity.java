/*
 * Hosts two pages in a swipeable pager, work attendance at index 0 and leave at index 1, with a
 * checkable tab header per page and an indicator bar half the screen wide. The "banciVisible" and
 * "targetid" launch extras are passed only to the work fragment. When a page is selected the
 * checked tab and currentTab follow it, and the pager's scroll callback slides the indicator by
 * half the scroll offset.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.controls.FragmentListPagerAdapter;
import com.zalterix.managesystem2.client.controls.MyViewPager;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class AttendanceNewActivity extends FragmentActivity implements View.OnClickListener {

    private MyViewPager viewPager;
    private Button backButton;
    private TextView titleView;
    private View indicatorView;
    /**
     * Tab i corresponds to page i, in the order of tabIds and of the fragments list.
     */
    private CheckedTextView[] tabViews;
    private int[] tabIds;
    /**
     * Index of the checked tab; only onPageSelected changes it.
     */
    private int currentTab = 0;
    private List fragments;
    private RelativeLayout.LayoutParams indicatorParams;
    private String banciVisible;
    private String targetId;

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
        // The loop returns without change when the clicked view is the current tab. Any other
        // view, the back button included, steps the pager through every page in turn, so it ends
        // on the last index.
        for (int i = 0; i < tabViews.length; i++) {
            if (v == tabViews[currentTab]) {
                return;
            }
            viewPager.setCurrentItem(i);
        }

    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            // The old tab must be unchecked before currentTab is overwritten, because currentTab
            // is what identifies it.
            tabViews[arg0].setChecked(true);
            tabViews[currentTab].setChecked(false);
            currentTab = arg0;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    MyViewPager.OnPageScrollListener scrollListener = new MyViewPager.OnPageScrollListener() {
        @Override
        public void onScroll(int scrollX) {
            // Pages and indicator scale together. If a page is as wide as a 1080 px screen,
            // scrolling to page 1 gives scrollX 1080 and margin 540, which is the indicator's own
            // width, placing it under the second tab.
            indicatorParams.leftMargin = scrollX / 2;
            indicatorView.setLayoutParams(indicatorParams);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_new_aty);

        // The launching intent must have extras; both values may be null and are forwarded as they
        // are.
        banciVisible = getIntent().getExtras().getString("banciVisible");
        targetId = getIntent().getExtras().getString("targetid");

        backButton = (Button) findViewById(R.id.btnreturn);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvtitle);
        titleView.setText(R.string.i18_attendance);

        indicatorView = findViewById(R.id.indicator);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        indicatorParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        // Half the screen width, because there are two tabs.
        indicatorParams.width = metrics.widthPixels / 2;
        indicatorView.setLayoutParams(indicatorParams);

        fragments = new ArrayList();
        AttendanceWorkFragment attendanceFragment = new AttendanceWorkFragment();

        Bundle attendacneBundle = new Bundle();
        attendacneBundle.putString("banciVisible", banciVisible);
        attendacneBundle.putString("targetid", targetId);
        attendanceFragment.setArguments(attendacneBundle);

        fragments.add(attendanceFragment);
        // List order sets the page index: work at 0, leave at 1, matching the tab ids below.
        fragments.add(new AttendanceHolidayFragment());

        viewPager = (MyViewPager) findViewById(R.id.mViewPager);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The custom pager reports raw horizontal scroll through this public field, which the
        // indicator uses.
        viewPager.onPageScrollListener = scrollListener;

        tabViews = new CheckedTextView[2];
        tabIds = new int[] { R.id.ct_work, R.id.ct_holiday };
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = (CheckedTextView) findViewById(tabIds[i]);
            tabViews[i].setOnClickListener(this);
        }

    }

    @Override
    protected Dialog onCreateDialog(final int id) {

        // Every dialog id gets the same default progress dialog, which the user cannot dismiss.
        Dialog dialog = AppHelper.createDefaultProgressDialog(this);

        dialog.setCancelable(false);

        return dialog;
    }

}
