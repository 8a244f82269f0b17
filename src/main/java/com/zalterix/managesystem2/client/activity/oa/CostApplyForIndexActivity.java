/*
 * Menu screen for cost applications with two entries. The first opens a new application form in
 * CostApplyForWebActivity, and the second lists past applications in
 * QueryCostApplyForListActivity.
 */
package com.zalterix.managesystem2.client.activity.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class CostApplyForIndexActivity extends BaseActivity {

	private CornerListView listView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.common_index);

    	TextView tvTitle = (TextView)findViewById(R.id.tvtitle);
    	  Button btnReturn = (Button)findViewById(R.id.btnreturn);
    	  tvTitle.setText(getString(R.string.i18_costapplyfor));

    	  //标题栏返回按钮绑定返回动作
    	  btnReturn.setOnClickListener(new View.OnClickListener() {
    		  @Override
    		  public void onClick(View arg0) {
    			  finish();
    		  }
    	  });
    	  
        listView=(CornerListView)findViewById(R.id.cornerListView);
        
        //生成动态数组，加入数据
        String[] menuItems = {getString(R.string.i18_costapplyfor),getString(R.string.i18_querycostapplyfor)};
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(menuItems));
        StringListAdapter adapter=new StringListAdapter(this,list);
        listView.setAdapter(adapter);
        
        
        
        listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens the blank form and 1 the query list. Neither intent carries
				// extras, so each target starts only with the cached token it reads itself.
				switch (position){
				case 0:{
				Intent intent = new Intent(CostApplyForIndexActivity.this, CostApplyForWebActivity.class);
				startActivity(intent);
				} break;
				case 1:{
				Intent intent = new Intent(CostApplyForIndexActivity.this, QueryCostApplyForListActivity.class);
				startActivity(intent);
				} break;
				// Any other position is ignored.
				default:break;
				}
			}
        	
        });
    }

}
