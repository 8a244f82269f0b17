/*
 * Loads the current user's attendance targets from a SOAP service, shows their names in a
 * searchable list, and opens StoresGpsActivity for the tapped target. onCreate hides the search
 * box, starts loadTargets, and shows a single reload row until data arrives. The loadTargets
 * callback parses each row into a {id, name} pair, appends it to targets, reveals the search box
 * and calls filterTargets(null). filterTargets then rebuilds the list adapter and the tap handler.
 * targets holds every loaded pair; filteredTargets holds the visible subset, in the order the list
 * shows it.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.StringListAdapter2;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendanceTargetListActivity extends BaseActivity {

    /**
     * Holds String[]{id, name} pairs; it is created once in onCreate, and each successful load
     * appends to it.
     */
    private List targets; 
    /**
     * Kept index-aligned with the adapter built in filterTargets, so a list position maps straight
     * back to its {id, name} pair.
     */
    private List filteredTargets;   
    
    private HashMap params;   
    private EditText searchEdit;
    private Button returnButton;
    private ListView listView;
    
    private void loadTargets(){
        // Dialog id 0 is the progress dialog from onCreateDialog; the callback's onStart removes
        // it.
        showDialog(0);
        
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        params.put("type", "custom");
        
        Log.i("result", "serviceToken:"+(AppHelper.cachedString == null ? "null" : "***"));
        Log.i("result", "start");
        Handler toHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback(){

            @SuppressWarnings("unchecked")
            public void onResult(List resultList) {
                // each row is "id,name"; the first row is skipped
                for(int i=1; i<resultList.size(); i++){
                    // Each row must contain a comma, or index 1 throws; extra fields are ignored,
                    // so "12,North,X" gives {"12","North"}.
                    targets.add(new String[]{resultList.get(i).toString().split(",")[0],resultList.get(i).toString().split(",")[1]});
                }

                searchEdit.setVisibility(View.VISIBLE);
                filterTargets(null);            
            }

            public void onStart() {
                removeDialog(0);
            }

            public void onRetry(){
                // Retries rerun the whole load, which reopens the progress dialog and rebuilds
                // params.
                loadTargets();
            }

            
        }, true);
        
        // The endpoint comes from the app_service_employeeattendace string resource; the named
        // operation receives serviceToken and type "custom".
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_employeeattendace), "GetAttendanceTargetListByUser", params, toHandler);
    }
    
    private void filterTargets(String filterText){
        
        // filteredList holds only the names handed to the adapter; filteredTargets is rebuilt in
        // the same loop so both lists share indices.
        ArrayList filteredList = new ArrayList();
        filteredTargets = new ArrayList();
        
        // A null targets list yields zero iterations and an empty list view.
        for (int i=0; i<(targets==null?0:targets.size()); i++) {
            // A null or empty filter keeps every target; otherwise AppHelper.containsIgnoreCase is
            // checked against the name, never the id.
            if (filterText == null || filterText.equals("") || AppHelper.containsIgnoreCase(((String[])targets.get(i))[1], filterText)) {
                filteredTargets.add(targets.get(i));
                filteredList.add(((String[])targets.get(i))[1]);
            } 
            
        }
        
        Log.i("test", "size:"+filteredList.size());
        
        StringListAdapter2 listAdapter = new StringListAdapter2(this, filteredList);
        listView.setAdapter(listAdapter);
        
        // Replaces the reload listener installed in onCreate. For example, if only {"2","South"}
        // passes the filter, tapping position 0 sends targetid "2" and targetname "South".
        listView.setOnItemClickListener(new OnItemClickListener(){

            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(AttendanceTargetListActivity.this, StoresGpsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("targetid", ((String[])filteredTargets.get(position))[0]);
                bundle.putString("targetname", ((String[])filteredTargets.get(position))[1]);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            
        });
        
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dealer_list_withsearch2);
        listView = (ListView)this.findViewById(R.id.cornerListView);
        searchEdit = (EditText)findViewById(R.id.et_search);
        returnButton = (Button)findViewById(R.id.btnreturn);
        
        Log.i("test", "globalvariable:"+(AppHelper.cachedString == null ? "null" : "***"));
        returnButton.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
                finish();
            }
        });
        
        // Stays hidden until the first result arrives, so no filtering runs against an empty list.
        searchEdit.setVisibility(View.GONE);
                            
        // Must exist before loadTargets, because the result callback appends to it.
        targets = new ArrayList();        
        
        // Because the call is asynchronous, the placeholder adapter set below shows until
        // filterTargets swaps in the real list and listener.
        loadTargets();     
        
        // until the list is loaded, a single "reload" entry is shown
        ArrayList cacheTitles = new ArrayList();
        cacheTitles.add(getString(R.string.i18_reload));
        StringListAdapter2 cacheListAdapter = new StringListAdapter2(this, cacheTitles);
        listView.setAdapter(cacheListAdapter);
        listView.setOnItemClickListener(new OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                loadTargets();
            }     
        });
        
        searchEdit.addTextChangedListener(new TextWatcher(){

            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Every keystroke refilters the full targets list from scratch.
                filterTargets(s.toString());
            }
            
        });

    }
    
    /**
     * Every id gets the same progress dialog; this class only uses id 0.
     */
    protected Dialog onCreateDialog(int id) {
        return AppHelper.createDefaultProgressDialog(this);
    }

}
