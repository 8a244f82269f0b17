/*
 * Shows the sales volume of subordinate employees for a date range, dealer and wares name chosen
 * in a sliding side menu. onCreate wires the views and defaults the range to the first of the
 * current month through today. It then loads dealers through DealerCache, and when they arrive it
 * requests the wares list, which WaresCallback puts into the menu. Each time the menu closes with
 * choices that differ from the last ones queried, a QuerySubEmployeeSalesVolume request goes out
 * with a new SalesVolumeCallback, which fills the table. The selected* and last* fields,
 * queryParams and the lists are shared with both callbacks.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.controls.SliderMenuAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.DealerCache;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.widget.slidingmenu.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SalesVolumeQueryWithSubEmployeeActivity extends BaseActivity {

  private SlidingMenu slidingMenu;
  DatePicker beginDatePicker;
  DatePicker endDatePicker;
  TextView tableNoContentView;
  GridView waresGridView;
  GridView dealerGridView;
  TextView waresNoContentView;
  TextView dealerNoContentView;
  private EditText dealerSearchEdit;
  private EditText waresSearchEdit;

  /**
   * Parameters of the most recent request; this class and both callbacks replace it with a new map
   * before every call.
   */
  HashMap queryParams;
  /**
   * Dealers as {id, name} pairs; index 0 is the no-filter entry with id "", and the dealer search
   * filters this list.
   */
  ArrayList dealerList;
  ArrayList dealerNames;
  /**
   * The dealers currently shown after a search; dealer grid positions index this list once a
   * search has run.
   */
  List filteredDealers;
  ArrayList waresList;
  ArrayList filteredWares;
  /**
   * The empty string means no dealer filter; onDealersLoaded, the search handler and the grid
   * clicks keep it current.
   */
  String selectedDealerId;
  /**
   * The last* fields hold the parameters of the last query that filled the table or came back
   * empty; they start null, so the first menu close always sends a query.
   */
  String lastDealerId;
  String selectedWares;
  String lastWares;
  String lastBeginDate;
  String lastEndDate;
  MyTableView resultTable;

  SoapClient.ResultCallback salesVolumeCallback;

  /**
   * Set in onDestroy; SalesVolumeCallback checks it before touching any view.
   */
  boolean destroyed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_reporttable);

    final TextView tv_title = (TextView) findViewById(R.id.tvtitle);
    final Button btn_back = (Button) findViewById(R.id.btnreturn);
    final Button btn_chart = (Button) findViewById(R.id.btnTopRightMenu);

    tv_title.setText(getString(R.string.i18_sub_level_sale_volume_query));
    btn_back.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    btn_chart.setVisibility(View.VISIBLE);
    btn_chart.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        slidingMenu.toggle();
      }
    });

    resultTable = (MyTableView) this.findViewById(R.id.table);

    slidingMenu = new SlidingMenu(this);
    slidingMenu.setMode(1);
    slidingMenu.setTouchModeAbove(0);
    slidingMenu.enableFade();
    slidingMenu.enableShadow();
    slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
    slidingMenu.setFadeDegree(0.35f);
    slidingMenu.setMenu(R.layout.slidermenu_date_2_list);
    slidingMenu.attachToActivity(this);

    TextView tvBeginDate = (TextView) findViewById(R.id.tv_begindate);
    TextView tvEndDate = (TextView) findViewById(R.id.tv_enddate);
    beginDatePicker = (DatePicker) findViewById(R.id.dp_begindate);
    endDatePicker = (DatePicker) findViewById(R.id.dp_enddate);
    LinearLayout llSort = (LinearLayout) findViewById(R.id.ll_sort);
    TextView tvSort = (TextView) findViewById(R.id.tv_sort);
    tableNoContentView = (TextView) findViewById(R.id.tv_table_nocontent);
    TextView tvList1Title = (TextView) findViewById(R.id.tv_list1_title);
    TextView tvList2Title = (TextView) findViewById(R.id.tv_list2_title);
    LinearLayout llWares = (LinearLayout) findViewById(R.id.ll_list1);
    LinearLayout llDealer = (LinearLayout) findViewById(R.id.ll_list2);
    tvList2Title.setText(getString(R.string.i18_dealer));
    tvList1Title.setText(getString(R.string.i18_wares));
    waresGridView = (GridView) findViewById(R.id.gv_list1);
    dealerGridView = (GridView) findViewById(R.id.gv_list2);
    waresNoContentView = (TextView) findViewById(R.id.tv_list1_nocontent);
    dealerNoContentView = (TextView) findViewById(R.id.tv_list2_nocontent);
    waresSearchEdit = (EditText) findViewById(R.id.et_search1);
    dealerSearchEdit = (EditText) findViewById(R.id.et_search2);
    // The sorting controls of the shared report layout are hidden on this screen.
    llSort.setVisibility(View.GONE);
    tvSort.setVisibility(View.GONE);
    findViewById(R.id.v_spliter8).setVisibility(View.GONE);
    findViewById(R.id.v_spliter9).setVisibility(View.GONE);
    slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {

      @Override
      public final void onMenuClosed() {
        beginDatePicker.clearFocus();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The dates are formatted exactly as SalesVolumeCallback formats them, so unchanged
        // pickers give strings equal to the stored last dates.
        String beginDateAsShown =
            dateFormat.format(new Date(beginDatePicker.getYear() - 1900,
                beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
        endDatePicker.clearFocus();
        String endDateAsShown =
            dateFormat.format(new Date(endDatePicker.getYear() - 1900,
                endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));
        // The query is skipped only when all four values match what was last queried.
        if (beginDateAsShown.equals(lastBeginDate)
            && endDateAsShown.equals(lastEndDate)
            && selectedDealerId.equals(lastDealerId)
            && selectedWares.equals(lastWares)) return;
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String beginDate =
            dateFormat1.format(new Date(beginDatePicker.getYear() - 1900,
                beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
        String endDate =
            dateFormat1.format(new Date(endDatePicker.getYear() - 1900,
                endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));
        queryParams = new HashMap();
        queryParams.put("serviceToken", AppHelper.cachedString);
        queryParams.put("dealerid", selectedDealerId);
        queryParams.put("waresName", selectedWares);
        queryParams.put("begindate", beginDate);
        queryParams.put("enddate", endDate);
        // The callback is assigned before showDialog(1) because onCreateDialog binds the progress
        // dialog to whatever salesVolumeCallback holds at that moment.
        salesVolumeCallback =
            new SalesVolumeCallback(SalesVolumeQueryWithSubEmployeeActivity.this,
                beginDate, endDate);
        showDialog(1);
        Handler resultHandler =
            SoapClient.createResultHandler(
                SalesVolumeQueryWithSubEmployeeActivity.this, salesVolumeCallback,
                false);
        SoapClient.callSoapAsync(getApplicationContext(),
            getString(R.string.app_service_salehandle),
            "QuerySubEmployeeSalesVolume", queryParams, resultHandler);
      }
    });
    /** 结束侧边菜单各个控件设置 */
    // 在这个页面创建时preload数据
    Calendar c = Calendar.getInstance();
    // The begin date defaults to day 1 of the current month and the end date to today;
    // Calendar.MONTH is zero-based, like DatePicker months.
    beginDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
    AppHelper.hideKeyboardOnFocusLoss(this, beginDatePicker);
    endDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
        c.get(Calendar.DAY_OF_MONTH));
    AppHelper.hideKeyboardOnFocusLoss(this, endDatePicker);
    tvBeginDate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Tapping a date label shows or hides its picker.
        beginDatePicker.setVisibility(beginDatePicker.getVisibility() == View.VISIBLE ? View.GONE
            : View.VISIBLE);
      }
    });
    tvEndDate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        endDatePicker.setVisibility(endDatePicker.getVisibility() == View.VISIBLE ? View.GONE
            : View.VISIBLE);
      }
    });
    // 搜索框设置
    waresSearchEdit.setVisibility(View.VISIBLE);
    waresSearchEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newText = s.toString();
        filteredWares = new ArrayList();
        // A null waresList, before the wares have loaded, gives an empty filtered list.
        for (int i = 0; i < (waresList == null ? 0 : waresList.size()); i++) {
          String eachWares = (String) waresList.get(i);
          // Empty text keeps every name; otherwise only names containing the text, ignoring case,
          // are kept, and the no-filter label is matched like any other name.
          if (newText != null && !newText.equals("")
              && !AppHelper.containsIgnoreCase(eachWares, newText)) continue;
          filteredWares.add(waresList.get(i));
        }
        // The first match becomes the selection without a click, and the no-filter label maps to
        // ""; when nothing matches, the previous selection is kept.
        if (filteredWares.size() > 0) {
          selectedWares = "";
          selectedWares = (String) filteredWares.get(0);
          if (selectedWares.equals(getString(R.string.i18_no_filter))) selectedWares = "";
        }
        final SliderMenuAdapter adapter =
            new SliderMenuAdapter(SalesVolumeQueryWithSubEmployeeActivity.this,
                filteredWares);
        waresGridView.setAdapter(adapter);
        waresGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public final void onItemClick(AdapterView parent, View v, int position,
              long id) {
            adapter.setSelectedPosition(position);
            // The position indexes filteredWares, the list now shown in the grid, not waresList.
            selectedWares = (String) filteredWares.get(position);
            if (selectedWares.equals(getString(R.string.i18_no_filter))) selectedWares = "";
          }
        });
      }

      @Override
      public void afterTextChanged(Editable s) {}
    });
    dealerSearchEdit.setVisibility(View.VISIBLE);
    dealerSearchEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newText = s.toString();
        // This local list hides the dealerNames field, which keeps the full unfiltered names.
        final ArrayList dealerNames = new ArrayList();
        filteredDealers = new ArrayList();
        for (int i = 0; i < (dealerList == null ? 0 : dealerList.size()); i++) {
          // Index 1 of each pair is the name that is matched; index 0 is the id stored as the
          // selection.
          String eachDealer = ((String[]) dealerList.get(i))[1];
          if (newText != null && !newText.equals("")
              && !AppHelper.containsIgnoreCase(eachDealer, newText)) continue;
          filteredDealers.add(dealerList.get(i));
          dealerNames.add(((String[]) dealerList.get(i))[1]);
        }
        if (filteredDealers.size() > 0) {
          // The first match is selected without a click; if it is the no-filter entry, its id is
          // "".
          selectedDealerId = ((String[]) filteredDealers.get(0))[0];
        }
        final SliderMenuAdapter adapter =
            new SliderMenuAdapter(SalesVolumeQueryWithSubEmployeeActivity.this,
                dealerNames);
        dealerGridView.setAdapter(adapter);
        dealerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public final void onItemClick(AdapterView parent, View v, int position,
              long id) {
            adapter.setSelectedPosition(position);
            // After a search the position indexes filteredDealers, not the full dealerList.
            selectedDealerId =
                ((String[]) filteredDealers.get(position))[0];
          }
        });
      }

      @Override
      public void afterTextChanged(Editable s) {}
    });
    tvList1Title.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        llWares.setVisibility(llWares.getVisibility() == View.VISIBLE ? View.GONE
            : View.VISIBLE);
      }
    });
    tvList2Title.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        llDealer.setVisibility(llDealer.getVisibility() == View.VISIBLE ? View.GONE
            : View.VISIBLE);
      }
    });
    // Dialog 0 covers the loading of dealers and then of wares.
    showDialog(0);
    DealerCache.loadDealersWithClosed(
        this,
        new DealerCache.DealerCallback() {

          @Override
          public void onDealersLoaded(List dealerList) {
            // Both lists start with the no-filter entry, so grid position 0 means no dealer filter
            // and later positions follow the loaded order.
            dealerNames = new ArrayList();
            SalesVolumeQueryWithSubEmployeeActivity.this.dealerList = new ArrayList();
            dealerNames.add(getString(R.string.i18_no_filter));
            SalesVolumeQueryWithSubEmployeeActivity.this.dealerList.add(new String[] {"",
                getString(R.string.i18_no_filter)});
            selectedDealerId = "";
            for (int i = 0; i < dealerList.size(); i++) {
              SalesVolumeQueryWithSubEmployeeActivity.this.dealerList
                  .add(new String[] {
                      (String) ((HashMap) dealerList.get(i)).get("id"),
                      (String) ((HashMap) dealerList.get(i)).get("name")});
              dealerNames.add(((HashMap) dealerList.get(i)).get("name"));
            }
            // 经销商为0
            if (SalesVolumeQueryWithSubEmployeeActivity.this.dealerList.size() <= 1) {
              dealerNoContentView.setVisibility(View.VISIBLE);
              dealerGridView.setVisibility(View.GONE);
              // 经销商>0
            } else {
              dealerNoContentView.setVisibility(View.GONE);
              dealerGridView.setVisibility(View.VISIBLE);
              // 为经销商部分设置adapter
              final SliderMenuAdapter adapter =
                  new SliderMenuAdapter(SalesVolumeQueryWithSubEmployeeActivity.this,
                      dealerNames);
              dealerGridView.setAdapter(adapter);
              dealerGridView
                  .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public final void onItemClick(AdapterView parent, View v,
                        int position, long id) {
                      adapter.setSelectedPosition(position);
                      // Before any search the grid shows the full list, so the position indexes
                      // dealerList directly.
                      selectedDealerId =
                          ((String[]) SalesVolumeQueryWithSubEmployeeActivity.this.dealerList
                              .get(position))[0];
                      if (position == 0) selectedDealerId = "";
                    }
                  });
            }
            // removeDialog drops the cached dialog 0, so showDialog(0) builds a new one through
            // onCreateDialog.
            removeDialog(0);
            showDialog(0);
            // The wares request sends only the service token.
            queryParams = new HashMap();
            queryParams.put("serviceToken", AppHelper.cachedString);
            final Handler resultHandler =
                SoapClient.createResultHandler(
                    SalesVolumeQueryWithSubEmployeeActivity.this, new WaresCallback(
                        SalesVolumeQueryWithSubEmployeeActivity.this), true);
            SoapClient.callSoapAsync(getApplicationContext(),
                getString(R.string.app_service_salehandle), "GetWaresNameList",
                queryParams, resultHandler);
          }
        }, "",
        AppHelper.getSettings(this).getBoolean("QueryIsWithClosedDealer",
            false));
  }

  /** Progress dialog bound to the current sales volume request callback. */
  @Override
  protected Dialog onCreateDialog(int id) {
    // Every dialog id gets a progress dialog bound to the current salesVolumeCallback, which is
    // still null while dialog 0 covers the initial loading.
    return AppHelper.createProgressDialog(this, salesVolumeCallback);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Set after super.onDestroy so that sales results arriving later are ignored.
    destroyed = true;
  }
}
