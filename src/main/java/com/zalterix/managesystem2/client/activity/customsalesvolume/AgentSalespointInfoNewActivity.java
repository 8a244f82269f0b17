/*
 * Shows a table of per-sales-point figures for one dealer assess group. The table is filtered by
 * report date, data source, score kind, group and ware, all picked in a sliding side menu.
 * onCreate builds the menu and restores the last saved filter, then loads the groups. The group
 * response loads the wares for the chosen group, and closing the menu runs the table query when
 * any selection differs from the last queried one. Each selected* field is paired with a queried*
 * field; a query's response fills the queried* fields and saves the filter for the next visit.
 */
package com.zalterix.managesystem2.client.activity.customsalesvolume;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.controls.SliderMenuAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.ServiceException;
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
 * 代理商所有触点信息
 */
public class AgentSalespointInfoNewActivity extends BaseActivity {

    private SlidingMenu slidingMenu;
    DatePicker reportDatePicker;
    GridView waresGrid; //型号GridView
    TextView waresEmptyView; //型号无内容的显示
    private GridView groupGrid; //代理商分组GridView
    private TextView groupEmptyView; //代理商分组无内容的显示
    TextView tableEmptyView; //列表无内容的显示
    TextView tableTitleView;
    /**
     * Rebuilt from scratch by each of the three request methods, so no parameter from an earlier
     * request leaks into the next one.
     */
    HashMap requestParams;
    ArrayList wareNames;
    /**
     * Each entry is a two-element array of group id and the rest of the row. It stays
     * index-aligned with groupCodes and with the names shown in groupGrid, so one grid position
     * indexes all three.
     */
    ArrayList groupRows;
    ArrayList groupCodes;
    String selectedWares;
    /**
     * The queried* fields hold the values of the last query that got a response, and stay null
     * until then. The menu-close check compares them with the current selections.
     */
    String queriedWares;
    String queriedDate;
    String scoreKind; //指标类型
    String queriedScoreKind; //已查询过的指标类型
    String selectedGroupId;
    String queriedGroupId;
    String dataSource; //数据来源
    String queriedDataSource; //已查询过的数据来源
    MyTableView resultTable;
    /**
     * Parsed from the saved "source,kind,groupId,wares" string. Every restore site uses it only
     * when it has exactly four parts.
     */
    String[] lastFilter; //上次保存的筛选数据
    private String selectedGroupCode;


    /**
     * Fetches the dealer assess groups and fills groupGrid. It selects the saved group or else the
     * first one, then chains into loadAgenterpointWares, so wares are only loaded once a group is
     * known.
     */
    private void loadDealerAssessGroups() {
        // Progress dialog id 0 marks group and ware loading; the table query uses id 1.
        showDialog(0);
        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
            @Override
            public void onResult(List result) {
                groupRows = new ArrayList();
                ArrayList selectableItems = new ArrayList();
                groupCodes = new ArrayList();
                // The id and ware are reset before parsing, so an empty group list leaves them as ""
                // rather than stale or null values.
                selectedGroupId="";
                selectedWares="";
                // Row 0 is skipped as a header. Each later row must carry at least three
                // comma-separated fields: id, name and code.
                for (int i = 1; i < result.size(); i++) { //从1开始（跳过表头）
                    // With limit 2, a row "7,North,N01" is stored as {"7", "North,N01"}, so index
                    // 0 is always the full id.
                    groupRows.add(((String) result.get(i)).split(",", 2)); //id,其余
                    selectableItems.add((((String) result.get(i)).split(","))[1]); //name
                    groupCodes.add((((String) result.get(i)).split(","))[2]); //code
                }

                // When no groups come back, the wares request is not made and waresGrid keeps
                // whatever it showed before.
                if (groupRows.size() <= 0) { //没有定义
                    groupEmptyView.setVisibility(View.VISIBLE);
                    groupGrid.setVisibility(View.GONE);
                    return;
                }

                selectedGroupId = ((String[]) groupRows.get(0))[0]; //默认选择第一项
                selectedGroupCode = (String) groupCodes.get(0);
                groupEmptyView.setVisibility(View.GONE);
                groupGrid.setVisibility(View.VISIBLE);
                final SliderMenuAdapter adapter = new SliderMenuAdapter(AgentSalespointInfoNewActivity.this, selectableItems);
                groupGrid.setAdapter(adapter);
                groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        Toast.makeText(AgentSalespointInfoNewActivity.this, "-" + position, Toast.LENGTH_SHORT).show();

                        // Picking a group marks it in the adapter and reloads the wares for that
                        // group. Any ware chosen for the previous group is replaced by the new
                        // list's default.
                        adapter.setSelectedPosition(position);
                        selectedGroupId = ((String[]) groupRows.get(position))[0];
                        selectedGroupCode = (String) groupCodes.get(position);

                        loadAgenterpointWares(selectedGroupId,selectedGroupCode);
                    }
                });

                // The saved group id is matched against the ids only; if it is gone, the first
                // group stays selected.
                if (lastFilter != null && lastFilter.length == 4) { //设置上次查询值
                    for (int i = 0; i < groupRows.size(); i++) {
                        if (lastFilter[2].equals(((String[]) groupRows.get(i))[0])) {
                            adapter.setSelectedPosition(i);
                            selectedGroupId = ((String[]) groupRows.get(i))[0];
                            selectedGroupCode = (String) groupCodes.get(i);
                            break;
                        }
                    }
                }

                // Runs for both the default and the restored group, so the ware list always
                // matches selectedGroupId.
                loadAgenterpointWares(selectedGroupId,selectedGroupCode);
            }

            @Override
            public void onStart() {
                // Removing rather than dismissing dialog 0 makes the next showDialog(0) build a
                // new dialog through onCreateDialog.
                removeDialog(0);
            }

            @Override
            public void onRetry() {
                // Retry repeats the whole group load, which again resets the selection and reloads
                // the wares.
                loadDealerAssessGroups();
            }

            @Override
            public void onBack() {
                finish();
            }
        }, true);
        SoapClient.callSoapAsync(getApplicationContext(),getString(R.string.app_service_report),"GetCustomDealerAssessGroupName",requestParams,handler);
    }

    /**
     * Loads the ware names for a group and fills waresGrid. Callers pass the group id first and
     * the group code second.
     */
    private void loadAgenterpointWares(final String agentPointMobiles, final String agentId) {

        showDialog(0);
        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        // So "dealerassessgroupid" receives the group id and "agenterpointmobiles" receives the
        // group code.
        requestParams.put("dealerassessgroupid", agentPointMobiles);
        requestParams.put("agenterpointmobiles", agentId);


        Handler handler = SoapClient.createResultHandler(AgentSalespointInfoNewActivity.this, new SoapClient.ResultCallback() {
            @Override
            public void onResult(List result) {
                wareNames = new ArrayList();
                Log.d("","------------"+result);
                selectedWares = "";
                // Every non-empty comma field of every row after the header becomes one ware. For
                // example, rows "A,,B" and "C" give the list A, B, C; duplicates are kept.
                for (int i = 1; i < result.size(); i++) { //从1开始（跳过表头）
                    String[] waresName=((String) result.get(i)).split(",");
                    for(int j=0;j<waresName.length;j++){
                        if(!TextUtils.isEmpty(waresName[j])){
                            wareNames.add(waresName[j]);
                        }
                    }
                }

                // When the list is empty, selectedWares stays "", so a later query sends an empty
                // ware name.
                if (wareNames.size() <= 0) { //没有定义
                    waresEmptyView.setVisibility(View.VISIBLE);
                    waresGrid.setVisibility(View.GONE);
                    return;
                }

                selectedWares = ((String) wareNames.get(0)); //默认选择第一项
                waresEmptyView.setVisibility(View.GONE);
                waresGrid.setVisibility(View.VISIBLE);
                final SliderMenuAdapter adapter = new SliderMenuAdapter(AgentSalespointInfoNewActivity.this, wareNames);
                waresGrid.setAdapter(adapter);
                // Choosing a ware only updates selectedWares; the query runs later, when the menu
                // closes.
                waresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        adapter.setSelectedPosition(position);
                        selectedWares = (String) wareNames.get(position);
                    }
                });

                // indexOf finds the first exact match of the saved ware; with no match the first
                // ware stays selected.
                if (lastFilter != null && lastFilter.length == 4) { //设置上次查询值
                    int index = wareNames.indexOf(lastFilter[3]);
                    if (index != -1) {
                        adapter.setSelectedPosition(index);
                        selectedWares = lastFilter[3];
                    }
                }
            }

            @Override
            public void onStart() {
                removeDialog(0);
            }

            @Override
            public void onRetry() {
                loadAgenterpointWares(agentPointMobiles, agentId);
            }

            @Override
            public void onBack() {
                finish();
            }
        }, true);
        // This request goes to the message service, while the group list comes from the report
        // service.
        SoapClient.callSoapAsync(getApplicationContext(),getString(R.string.app_service_message),"GetAgenterpointWaresName",requestParams,handler);
    }

    /**
     * Queries the table for the current filter, fills resultTable and saves the filter.
     */
    private void queryCustomAgentpointInfo() {
        showDialog(1);
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, which
        // is what DatePicker.getMonth returns. Together these give the picked day in yyyy-MM-dd
        // form.
        String reportDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(reportDatePicker.getYear() - 1900, reportDatePicker.getMonth(), reportDatePicker.getDayOfMonth()));

        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        requestParams.put("reportDate", reportDate);
        requestParams.put("scoreDatasource", dataSource);
        requestParams.put("scoreKind", scoreKind);
        requestParams.put("dealerassessgroupid", selectedGroupId);
        requestParams.put("waresname", selectedWares);
        // The sent values are copied into finals so that the response records and saves exactly
        // what was requested, even if the user changes a selection while the call is pending.
        final String sentWares = selectedWares;
        final String sentScoreKind = scoreKind;
        final String sentGroupId = selectedGroupId;
        final String sentDataSource = dataSource;

        Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
            @Override
            public void onResult(List result) {
                List resultRows = new ArrayList();
                // Index 0 is skipped and index 1 is used as the table title, so a result of five
                // entries gives three table rows.
                for (int i = 2; i < result.size(); i++) { //从3开始（跳过表标题及表头）
                    resultRows.add(result.get(i));
                }

                SharedPreferences.Editor editor = AppHelper.getSettingsEditor(AgentSalespointInfoNewActivity.this);
                // The filter is saved before the emptiness check, so empty results are remembered
                // too. An empty ware gives "system,sales,7," which split(",", 4) still turns into
                // four parts, the last one empty.
                editor.putString("AgentSalespointInfo_lastFilter", sentDataSource + "," + sentScoreKind + "," + sentGroupId + "," + sentWares);
                editor.commit();

                // An empty result leaves the table title unchanged and shows only the empty-state
                // text.
                if (resultRows.size() <= 0) {
                    tableEmptyView.setVisibility(View.VISIBLE);
                    resultTable.setVisibility(View.GONE);

                    // Recording the sent values stops the next menu close from re-running the same
                    // empty query.
                    queriedWares = sentWares;
                    queriedDate = reportDate;
                    queriedScoreKind = sentScoreKind;
                    queriedGroupId = sentGroupId;
                    queriedDataSource = sentDataSource;
                    return;
                }

                String title = (String) result.get(1);
                tableTitleView.setText(title);
                tableEmptyView.setVisibility(View.GONE);
                resultTable.setVisibility(View.VISIBLE);

                String titleHeaders = getString(R.string.i18_agentsalespoint_new_titles);
                // Users with privilege "m92" get the second header string; the rows are the same
                // either way.
                if(AppHelper.hasFuncPrivilege(AgentSalespointInfoNewActivity.this, "m92")){
                    titleHeaders=getString(R.string.i18_agentsalespoint_new_titles2);
                }
                resultTable.setHeaders(titleHeaders);
                // The queried* values are updated only after setRows succeeds. After a
                // ServiceException they keep their old values, so the next menu close queries
                // again.
                try{
                    resultTable.setRows(resultRows);
                    queriedWares = sentWares;
                    queriedDate = reportDate;
                    queriedScoreKind = sentScoreKind;
                    queriedGroupId = sentGroupId;
                    queriedDataSource = sentDataSource;
                } catch (ServiceException e) {
                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                removeDialog(1);
            }

            @Override
            public void onRetry() {
                // Retry reads the current picker date and selections again rather than the values
                // captured for this request.
                queryCustomAgentpointInfo();
            }

            // Backing out of a failed query does nothing, so the screen stays open with its
            // previous table.
            @Override
            public void onBack() {
            }
        }, false);
        // Like the ware request, the table query goes to the message service.
        SoapClient.callSoapAsync(getApplicationContext(),getString(R.string.app_service_message),"GetCustomAgentpointInfo",requestParams,handler);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Both dialog ids get the same default progress dialog; the id only decides which call
        // shows or removes it.
        return AppHelper.createDefaultProgressDialog(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customsalesvolume_agentpoint);

        TextView titleText = (TextView) findViewById(R.id.tvtitle);
        Button btnReturn = (Button) findViewById(R.id.btnreturn);
        Button btnTopRightMenu = (Button) findViewById(R.id.btnTopRightMenu);
        titleText.setText(getString(R.string.i18_agentsalespoint_query)); //标题

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnTopRightMenu.setVisibility(View.VISIBLE);
        btnTopRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });

        tableTitleView = (TextView) findViewById(R.id.tvTableTitle);
        resultTable = (MyTableView) findViewById(R.id.table);

        // The menu is attached to the whole activity; its layout holds every filter view looked up
        // below.
        slidingMenu = new SlidingMenu(this); //侧滑菜单设置
        slidingMenu.setMode(1); //设置菜单出现的方向
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.enableFade();
        slidingMenu.enableShadow();
        slidingMenu.setShadowDrawable(R.drawable.slide_shadow); //设置阴影图象
        slidingMenu.setFadeDegree(0.35f); //侧滑菜单占屏幕百分比
        slidingMenu.setMenu(R.layout.customsalesvolume_agentpoint_slidermenu); //侧滑菜单布局文件
        slidingMenu.attachToActivity(this); //监听整个Activity

        final TextView reportDateTextView = (TextView) this.findViewById(R.id.tv_reportdate);
        reportDatePicker = (DatePicker) this.findViewById(R.id.dp_reportdate);
        waresGrid = (GridView) this.findViewById(R.id.gv_menulist); //侧滑菜单GridView
        waresEmptyView = (TextView) this.findViewById(R.id.tv_menulist_nocontent);
        final LinearLayout waresLayout = (LinearLayout) this.findViewById(R.id.ll_menulist);
        final TextView groupTextView = (TextView) this.findViewById(R.id.tv_modelgroup);
        groupGrid= (GridView) this.findViewById(R.id.gv_menulist2);
        groupEmptyView = (TextView) this.findViewById(R.id.tv_menulist2_nocontent);
        final LinearLayout groupLayout = (LinearLayout) this.findViewById(R.id.ll_menulist2);
        final TextView  dealerassessgroupTextView= (TextView) this.findViewById(R.id.tv_dealerassessgroup);
        tableEmptyView = (TextView) this.findViewById(R.id.tv_table_nocontent);


        slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() { //侧滑菜单关闭时执行的动作

            @Override
            public void onMenuClosed() {
                // Focus is cleared first so that any edit still open in the picker's fields ends
                // before year, month and day are read.
                reportDatePicker.clearFocus();
                String reportDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(reportDatePicker.getYear() - 1900, reportDatePicker.getMonth(), reportDatePicker.getDayOfMonth()));

                // Before the first response queriedDate is null, so the first close always
                // queries. Later closes query only when at least one of the five filter values
                // differs from the last queried one.
                if (!reportDate.equals(queriedDate) || !(selectedWares.equals(queriedWares))||!scoreKind.equals(queriedScoreKind)||!selectedGroupId.equals(queriedGroupId)||!dataSource.equals(queriedDataSource)) {
                    Toast.makeText(AgentSalespointInfoNewActivity.this, reportDate + ":" + selectedWares, Toast.LENGTH_LONG).show();
                    queryCustomAgentpointInfo();
                }
            }
        });

        Calendar calendar = Calendar.getInstance();
        // The report date defaults to yesterday, one day back from the current date.
        calendar.add(Calendar.DATE, -1);
        reportDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        AppHelper.hideKeyboardOnFocusLoss(this, reportDatePicker); //默认隐藏软键盘

        reportDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDatePicker.setVisibility(reportDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        groupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tv_modelgroup header opens and closes the ware list, while
                // tv_dealerassessgroup below opens and closes the group list.
                waresLayout.setVisibility(waresLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        dealerassessgroupTextView.setOnClickListener(new View.OnClickListener() { //代理商分组
            @Override
            public void onClick(View v) {
                groupLayout.setVisibility(groupLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        /**
         * for dataSource&dataKind Begin
         */
        lastFilter = null;
        // An empty stored value means no earlier query saved a filter, so lastFilter stays null
        // and every default applies.
        String lastFilterValue = AppHelper.getSettings(this).getString("AgentSalespointInfo_lastFilter", "");
        if (!lastFilterValue.equals("")) {
            // Limit 4 keeps any commas after the third one inside the ware part. A value with
            // fewer than three commas gives fewer than four parts and is ignored at each restore
            // site.
            lastFilter = lastFilterValue.split(",", 4);
        }

        final TextView dataSourceTextView = (TextView) this.findViewById(R.id.tv_dataSource);
        final LinearLayout dataSourceLayout = (LinearLayout) this.findViewById(R.id.ll_dataSource);
        final TextView dataSource1Title = (TextView) this.findViewById(R.id.tv_dataSource1_title);
        final TextView dataSource2Title = (TextView) this.findViewById(R.id.tv_dataSource2_title);

        dataSourceTextView.setOnClickListener(new View.OnClickListener() { //数据来源
            @Override
            public void onClick(View v) {
                dataSourceLayout.setVisibility(dataSourceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // Without privilege "m61" the source is fixed at "system", the second option is hidden and
        // neither option gets a click listener. A saved "electric" is therefore ignored.
        if (!AppHelper.hasFuncPrivilege(this, "m61")) {
            dataSource = "system";
            dataSource2Title.setVisibility(View.GONE);
        } else {
            dataSource = "system";
            if (lastFilter != null && lastFilter.length == 4) {
                dataSource = lastFilter[0];
                // Only "electric" is restored as saved; any other stored text falls back to
                // "system". Without a saved filter the option backgrounds are left as the layout
                // defines them.
                if (dataSource.equals("electric")) {
                    dataSource2Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
                    dataSource1Title.setBackgroundColor(getResources().getColor(android.R.color.white));
                } else {
                    dataSource = "system";
                    dataSource1Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
                    dataSource2Title.setBackgroundColor(getResources().getColor(android.R.color.white));
                }
            }

            dataSource1Title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataSource = "system";
                    dataSource1Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
                    dataSource2Title.setBackgroundColor(getResources().getColor(android.R.color.white));
                }
            });

            dataSource2Title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataSource = "electric";
                    dataSource2Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
                    dataSource1Title.setBackgroundColor(getResources().getColor(android.R.color.white));
                }
            });
        }

        final TextView dataKindTextView = (TextView) this.findViewById(R.id.tv_dataKind);
        final LinearLayout dataKindLayout = (LinearLayout) this.findViewById(R.id.ll_dataKind);
        final TextView dataKind1Title = (TextView) this.findViewById(R.id.tv_dataKind1_title); //销售
        final TextView dataKind2Title = (TextView) this.findViewById(R.id.tv_dataKind2_title); //金额
        // Score kind works like the data source but needs no privilege. A saved "money" is kept
        // and anything else becomes "sales". This and the data source must be set before the group
        // load starts, since the first menu close sends both.
        scoreKind = "sales";
        if (lastFilter != null && lastFilter.length == 4) {
            scoreKind = lastFilter[1];
            if (scoreKind.equals("money")) {
                dataKind2Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
                dataKind1Title.setBackgroundColor(getResources().getColor(android.R.color.white));
            } else {
                scoreKind = "sales";
                dataKind1Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
                dataKind2Title.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        }

        dataKindTextView.setOnClickListener(new View.OnClickListener() { //类型
            @Override
            public void onClick(View v) {
                dataKindLayout.setVisibility(dataKindLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        dataKind1Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreKind = "sales";
                dataKind1Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
                dataKind2Title.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        });

        // The group load is started only after lastFilter, dataSource and scoreKind are set up
        // here, so its response can always restore the saved group and ware.
        dataKind2Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreKind = "money";
                dataKind2Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
                dataKind1Title.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        });
        /**
         * for dataSource&dataKind End
         */
        loadDealerAssessGroups();
    }
}
