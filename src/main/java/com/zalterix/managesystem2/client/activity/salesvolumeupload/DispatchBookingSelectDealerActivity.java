/*
 * Lets the user pick a booking dealer and then a supply dealer in two passes through this same
 * activity, then opens DispatchBookingActivity with both choices. An empty or missing
 * "bookdealerid" extra gives "book" mode, which lists dealers of the given type; a selection there
 * restarts this activity with the booking dealer's fields, which puts the new instance in "supply"
 * mode. Dealers come from the GetDealerWithWarehouse SOAP call and are stored as String arrays in
 * dealers. filterDealers copies the matching rows into filteredDealers, which the list's click
 * handler reads by position. Until the first result arrives, the list holds a single reload entry.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.StringListAdapter2;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DispatchBookingSelectDealerActivity extends BaseActivity {
    private String mode; // book, supply    
    
    private ListView listView;
    private EditText searchEdit;
    private TextView tipView;
    
    private String dealerType;
    private String isNewMethod;
    /**
     * Set from AppHelper.isAgentEnabled; when true, a fifth account column is kept from each
     * dealer line and passed on when a dealer is selected.
     */
    private boolean showAccount = false;
    
    /**
     * Rebuilt on each loadDealers call, so the request always reflects the current mode.
     */
    private HashMap requestParams;    
    private List dealers;
    /**
     * Holds the rows shown in the list, in display order, so a list position indexes straight into
     * it.
     */
    private List filteredDealers;
    StringListAdapter2 dealerAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dealer_list_withsearch2);
        showAccount = AppHelper.isAgentEnabled(this);

        // 设置标题栏
        TextView tvtitle = (TextView)findViewById(R.id.tvtitle);  
        Button btnreturn = (Button)findViewById(R.id.btnreturn); 
        tvtitle.setText(getString(R.string.i18_dealer));  
        btnreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回上一页面
                finish();                   
            }
        });
        
        listView = (ListView)findViewById(R.id.cornerListView);
        searchEdit = (EditText)findViewById(R.id.et_search);
        tipView = (TextView)findViewById(R.id.tv_tip);
        
        // The search box stays hidden until dealers arrive; filtering earlier would replace the
        // reload entry and its click handler with an empty list.
        searchEdit.setVisibility(View.GONE);        
        
        dealerType = getIntent().getStringExtra("bookdealertype");
        isNewMethod = getIntent().getStringExtra("is_new_method");
        
        String bookdealerId = getIntent().getStringExtra("bookdealerid");
        if(bookdealerId != null && !bookdealerId.equals("")) {
            // 选择提货经销商
            mode = "supply";
            tipView.setText(getString(R.string.i18_please_select_supplydealer));
        } else {
            // 选择下单经销商
            mode = "book";
            tipView.setText(getString(R.string.i18_please_select_bookdealer));            
        }
        
        // 初始化经销商列表
        dealers = new ArrayList();
        loadDealers();
        
        // 绑定重新加载事件
        ArrayList listItems = new ArrayList();
        listItems.add(getString(R.string.i18_reload));
        dealerAdapter = new StringListAdapter2(this, listItems);
        listView.setAdapter(dealerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                loadDealers();
            }
        });
        
        // 绑定搜索事件
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterDealers(s.toString());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
    }
    
    /**
     * The same progress dialog is built for every id; only id 0 is shown here.
     */
    @Override  
    protected Dialog onCreateDialog(int id){
        return AppHelper.createDefaultProgressDialog(this);
    }

    private void loadDealers() {
        // Dialog 0 stays up until the callback's onStart removes it.
        showDialog(0);
        
        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        
        // Book mode filters by dealer type with no parent. Supply mode clears the type and passes
        // the chosen booking dealer's id as dealeridForParent.
        if(mode.equals("book")) {
            requestParams.put("dealerType", dealerType);
            requestParams.put("dealeridForParent", "");
        } else {
            requestParams.put("dealerType", "");
            requestParams.put("dealeridForParent", getIntent().getStringExtra("bookdealerid"));
        }
        
        Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
            
            @Override
            public void onStart() {
                removeDialog(0);                
            }
            
            @Override
            public void onRetry() {
                
            }
            
            @Override
            public void onResult(List result) {
                // Index 0 of the result is skipped; only entries from 1 on are parsed as dealer
                // lines.
                for(int i = 1; i < result.size(); i++) {                    
                    String line = result.get(i).toString();
                    // Columns are 0 id, 1 name, 2 warehouse, 3 extra and 4 account, matching the
                    // bundle keys used on selection. A line with an empty warehouse and nothing
                    // after it gets an empty warehouse column.
                    String[] cols = line.split(",");
                    // Row length follows the column count. Four or more columns keep 0 to 3. A
                    // fifth is kept only when showAccount is true, so "7,A,W,X,acc" gives five
                    // fields with accounts on and four with them off. Two or three columns give a
                    // three-field row.
                    if(cols.length > 3) {
                        if(showAccount) {
                            if(cols.length > 4)
                                dealers.add(new String[] { cols[0], cols[1], cols[2], cols[3], cols[4] });
                            else
                                dealers.add(new String[] { cols[0], cols[1], cols[2], cols[3]});                                  
                        } else
                            dealers.add(new String[] { cols[0], cols[1], cols[2], cols[3] });         
                    } else
                        dealers.add(new String[] { cols[0], cols[1], cols.length > 2 ? cols[2] : "" });
                }                
                
                
                searchEdit.setVisibility(View.VISIBLE);
                // A null keyword keeps every dealer, and this call also installs the selection
                // click handler in place of the reload one.
                filterDealers(null);
            }
        }, true);
        
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "GetDealerWithWarehouse", requestParams, handler);
    }
    
    /**
     * Keeps the dealers whose name, column 1, matches keyword through
     * AppHelper.containsIgnoreCase; a null or empty keyword keeps all. For example, keyword "al"
     * against names "Alpha" and "Beta" would keep only the Alpha row, at position 0.
     */
    private void filterDealers(String keyword) {
        ArrayList listItems = new ArrayList();
        filteredDealers = new ArrayList();
                
        // 按关键词搜索
        for(int i = 0; i < (dealers == null ? 0 : dealers.size()); i++) {
            if(keyword == null || keyword.equals("") || AppHelper.containsIgnoreCase(((String[])dealers.get(i))[1], keyword)) {
                filteredDealers.add(dealers.get(i));
                listItems.add(((String[])dealers.get(i))[1]);
            }
        }
        
        dealerAdapter.setItems(listItems);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Intent intent;
                
                // In book mode this same activity is started again. Its intent will carry a
                // non-empty bookdealerid, so the new instance runs in supply mode.
                if(mode.equals("book"))
                    intent = new Intent(DispatchBookingSelectDealerActivity.this, DispatchBookingSelectDealerActivity.class);
                else
                    intent = new Intent(DispatchBookingSelectDealerActivity.this, DispatchBookingActivity.class);
                
                Bundle bundle = new Bundle();
                
                if(mode.equals("book")) {
                    bundle.putString("bookdealertype", dealerType); 
                    
                    // position comes from the list built from filteredDealers, so it indexes the
                    // same row that was shown.
                    String[] selectedDealer = (String[])filteredDealers.get(position);
                    
                    bundle.putString("bookdealerid", selectedDealer[0]);
                    bundle.putString("bookdealer", selectedDealer[1]);
                    bundle.putString("bookwarehouse", selectedDealer[2]);
                    
                    // The extra and account fields are only put when the row has them. This is why
                    // supply mode forwards them only when hasExtra finds them.
                    if(selectedDealer.length > 3) {
                        bundle.putString("bookdealerextra", selectedDealer[3]);
                        if(showAccount && selectedDealer.length > 4)
                        	bundle.putString("bookdealeraccount", selectedDealer[4]);
                    }   
                } else {
                    // Supply mode forwards the booking dealer fields received from the book step
                    // unchanged and adds the selected row as the supply dealer.
                    bundle.putString("bookdealertype", dealerType);                    
                    bundle.putString("bookdealerid", getIntent().getStringExtra("bookdealerid"));
                    bundle.putString("bookdealer", getIntent().getStringExtra("bookdealer"));
                    bundle.putString("bookwarehouse", getIntent().getStringExtra("bookwarehouse"));
                    if(getIntent().hasExtra("bookdealerextra"))
                        bundle.putString("bookdealerextra", getIntent().getStringExtra("bookdealerextra"));
                    if(getIntent().hasExtra("bookdealeraccount"))
                       	bundle.putString("bookdealeraccount", getIntent().getStringExtra("bookdealeraccount"));
                    
                    String[] selectedDealer = (String[])filteredDealers.get(position);
                    bundle.putString("supplydealerid", selectedDealer[0]);
                    bundle.putString("supplydealer", selectedDealer[1]);
                    bundle.putString("supplywarehouse", selectedDealer[2]);
                }         
                
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
