/*
 * Builds the home menu for the logged-in user and opens the matching screen when a row is tapped.
 * onCreate reads the user name and user type from the launching intent, then builds a list of
 * name/icon rows whose content and order depend on the user type: "SalesPromotion", "BusinessMan",
 * or any other value. The click listener maps a row position back to an Activity with a separate
 * switch for each user type, so the list building and the switches must keep the same order. The
 * back key and the single options-menu item both ask for confirmation before closing.
 */
package com.zalterix.managesystem2.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.attendance.AttendanceTargetListActivity;
import com.zalterix.managesystem2.client.activity.companymessage.IndexActivity;
import com.zalterix.managesystem2.client.activity.customsalesvolume.AgentSalespointInfoNewActivity;
import com.zalterix.managesystem2.client.activity.customsalesvolume.CustomSaleVolumeInfoActivity;
import com.zalterix.managesystem2.client.activity.message.MessageCenterActivity;
import com.zalterix.managesystem2.client.activity.morefunction.ChangePasswordActivity;
import com.zalterix.managesystem2.client.activity.salesvolumeupload.DealerListActivity;
import com.zalterix.managesystem2.client.activity.survey.SurveyCenterActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main1Activity extends BaseActivity{
	private ListView listView=null;
	private SimpleAdapter adapter=null;
	/**
	 * Runs once when the screen is created; the list and its click mapping are both fixed here for
	 * the whole life of the screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.main1);
		listView=(ListView)findViewById(R.id.listview);
		usernameText=(TextView)findViewById(R.id.username);
		// The launching intent must carry extras with "username" and "usertype"; without the
		// extras bundle this call throws, and a missing "usertype" makes the later equals calls
		// throw.
		username=getIntent().getExtras().getString("username");
		usernameText.setText(getResources().getString(R.string.i18_hello)+username);
		
		// userType picks both which rows are added below and which switch in onItemClick reads the
		// tapped position, so the two must agree on it.
		userType = getIntent().getExtras().getString("usertype");

		// A cache color hint of 0 (transparent) keeps the list background from being painted over
		// with a solid color while scrolling.
		listView.setCacheColorHint(0);
		// Each row is one map; its "name" and "image" keys are bound to views through the from/to
		// arrays below.
		List<Map<String,Object>> listItems=new ArrayList<Map<String,Object>>();
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("name", getString(R.string.i18_companyinfo));
		map.put("image",R.drawable.tu1);
		listItems.add(map);
		map=new HashMap<String,Object>();
		map.put("name", getString(R.string.i18_groupinfo));
		map.put("image",R.drawable.tu2);
		listItems.add(map);
		
		map=new HashMap<String,Object>();
		map.put("name", getString(R.string.i18_attendance));
		map.put("image",R.drawable.tu2);
		listItems.add(map);
		
        // Only BusinessMan gets this extra row at position 3, which shifts every later BusinessMan
        // row down by one compared with the other types.
        if(userType.equals("BusinessMan")){//业务员入店记录
			map=new HashMap<String,Object>();
			map.put("name", getString(R.string.i18_enter_store_record));
			map.put("image",R.drawable.tu2);
			listItems.add(map);
        }
		map=new HashMap<String,Object>();
		map.put("name", getString(R.string.i18_sales_volume_upload));
		map.put("image",R.drawable.tu3);
		listItems.add(map);
		
		map=new HashMap<String,Object>();
		map.put("name", getString(R.string.i18_storeinfo_upload));
		map.put("image",R.drawable.tu4);
		listItems.add(map);

		// Both SalesPromotion and BusinessMan get one daily-work row here; any other type gets
		// none, so its later rows sit one position earlier.
		if(userType.equals("SalesPromotion")){//促销员日常工作
			map=new HashMap<String,Object>();
			map.put("name", getString(R.string.i18_salespromotion_daily_work));
			map.put("image",R.drawable.tu4);
			listItems.add(map);
		}else if(userType.equals("BusinessMan")){//业务员日常工作
			map=new HashMap<String,Object>();
			map.put("name", getString(R.string.i18_businessman_daily_work));
			map.put("image",R.drawable.tu4);
			listItems.add(map);
		}	
			map=new HashMap<String,Object>();
			map.put("name", getString(R.string.i18_terminal_image));
			map.put("image",R.drawable.tu4);
			listItems.add(map);
			
			// Position 7 for SalesPromotion; its click target is NoFunctionActivity.
			if(userType.equals("SalesPromotion")){//促销员管理
				map=new HashMap<String,Object>();
				map.put("name", getString(R.string.i18_salespromotion_management));
				map.put("image",R.drawable.tu4);
				listItems.add(map);
			}	
			// Only users who are neither SalesPromotion nor BusinessMan get these three report
			// rows, at positions 6, 7 and 8, which gives them 13 rows in all against 12 for the
			// other two types.
			if(!userType.equals("SalesPromotion") && !userType.equals("BusinessMan")) {
				map=new HashMap<String,Object>();
				map.put("name", getString(R.string.i18_sales_volume_report_custom));
				map.put("image",R.drawable.tu4);
				listItems.add(map);
	
				map=new HashMap<String,Object>();
				map.put("name", getString(R.string.i18_sales_volume_score_report_custom));
				map.put("image",R.drawable.tu4);
				listItems.add(map);
	
				map=new HashMap<String,Object>();
				map.put("name", getString(R.string.i18_electronic_warranty_card_score_report_custom));
				map.put("image",R.drawable.tu4);
				listItems.add(map);
			}

			// The last four rows are added for every user type, so change password is always the
			// last row: position 11 for SalesPromotion and BusinessMan, position 12 for the rest.
			map=new HashMap<String,Object>();
			map.put("name", getString(R.string.i18_task_management));
			map.put("image",R.drawable.tu4);
			listItems.add(map);
			
			map=new HashMap<String,Object>();
			map.put("name", getString(R.string.i18_online_test));
			map.put("image",R.drawable.tu4);
			listItems.add(map);
	
			map=new HashMap<String,Object>();
			map.put("name", getString(R.string.i18_query_invoicing_data));// 进销存数据查询
			map.put("image",R.drawable.tu4);
			listItems.add(map);
			
			
			map=new HashMap<String,Object>();
			map.put("name", getString(R.string.i18_change_password));
			map.put("image",R.drawable.tu4);
			listItems.add(map);
		
		// from and to are matched by index: the "image" value fills R.id.imageview and the "name"
		// value fills R.id.list_textview1 in each R.layout.data_list row.
		String from[]={"image","name"};
		int to[]={R.id.imageview,R.id.list_textview1};
		adapter=new SimpleAdapter(Main1Activity.this, listItems, R.layout.data_list, from, to);
		listView.setAdapter(adapter);
		// Position i is the row index in listItems; each branch below follows the row order that
		// onCreate used for that user type.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long id){
				// SalesPromotion rows: 0 company info, 1 group info, 2 attendance, 3 sales volume
				// upload, 4 store info, 5 daily work, 6 terminal image, 7 management, 8 task, 9
				// online test, 10 invoicing query, 11 change password.
				if(userType.equals("SalesPromotion")) {
					Intent intent=null;
					switch(i){
					case 0:
						intent=new Intent(Main1Activity.this,IndexActivity.class);
						break;
					case 1:
						intent=new Intent(Main1Activity.this,MessageCenterActivity.class);
						break;			
					case 2:
						intent=new Intent(Main1Activity.this,AttendanceTargetListActivity.class);
						Bundle bundle=new Bundle();
						// For SalesPromotion the "type" extra is an empty string, while the other
						// user types send "salesman".
						bundle.putString("type","");
						intent.putExtras(bundle);
						break;
					case 3:
						intent=new Intent(Main1Activity.this,DealerListActivity.class);
						break;
					case 4:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.storeinfoupload.IndexActivity.class);
						break;
					case 5:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.terminalimage.IndexActivity.class);
						break;
					case 6:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.terminalimage.IndexActivity.class);
						break;
					case 7://促销员管理
						intent=new Intent(Main1Activity.this,NoFunctionActivity.class);
						break;
					case 8:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.planning.IndexActivity.class);
						break;
					case 9:
						intent=new Intent(Main1Activity.this,SurveyCenterActivity.class);
						break;
					case 10:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.dealer.IndexActivity.class);
						break;
					case 11:
						// Change password starts its own intent and returns at once, so it skips
						// the shared startActivity call after the switch.
						Intent intentCp = new Intent(Main1Activity.this,ChangePasswordActivity.class);
						startActivity(intentCp);
						return;
					// Any position outside the table returns before startActivity, which would
					// otherwise receive a null intent.
					default:
						return;
					}
					startActivity(intent);
				} else if(userType.equals("BusinessMan")){//业务员用户
					Intent intent=null;
					switch(i){
					case 0:
						intent=new Intent(Main1Activity.this,IndexActivity.class);
						break;
					case 1:
						intent=new Intent(Main1Activity.this,MessageCenterActivity.class);
						break;			
					case 2:
						intent=new Intent(Main1Activity.this,AttendanceTargetListActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("type","salesman");
						intent.putExtras(bundle);
						break;
					case 3:
						intent=new Intent(Main1Activity.this,AttendanceTargetListActivity.class);
						bundle=new Bundle();
						// The enter-store row opens the same attendance list as position 2, told
						// apart only by the "dealerentry" type extra.
						bundle.putString("type","dealerentry");
						intent.putExtras(bundle);
						break;
					case 4:
						intent=new Intent(Main1Activity.this,DealerListActivity.class);
						break;
					case 5:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.storeinfoupload.IndexActivity.class);
						break;
					case 6:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.terminalimage.IndexActivity.class);
						break;
					case 7:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.terminalimage.IndexActivity.class);
						break;
					case 8:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.planning.IndexActivity.class);
						break;
					case 9:
						intent=new Intent(Main1Activity.this,SurveyCenterActivity.class);
						break;
					case 10:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.dealer.IndexActivity.class);
						break;
					case 11:
						Intent intentCp = new Intent(Main1Activity.this,ChangePasswordActivity.class);
						startActivity(intentCp);
						return;
					default:
						return;
					}
					startActivity(intent);
				} else {
					Intent intent=null;
					switch(i){
					case 0:
						intent=new Intent(Main1Activity.this,IndexActivity.class);
						break;
					case 1:
						intent=new Intent(Main1Activity.this,MessageCenterActivity.class);
						break;			
					case 2:
						intent=new Intent(Main1Activity.this,AttendanceTargetListActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("type","salesman");
						intent.putExtras(bundle);
						break;
					case 3:
						intent=new Intent(Main1Activity.this,DealerListActivity.class);
						break;
					case 4:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.storeinfoupload.IndexActivity.class);
						break;
					case 5:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.terminalimage.IndexActivity.class);
						break;
					case 6:
						intent=new Intent(Main1Activity.this,CustomSaleVolumeInfoActivity.class);
						break;
					case 7:// 自定义销量积分表
						intent=new Intent(Main1Activity.this,AgentSalespointInfoNewActivity.class);
						break;
					case 8:// 电子保修卡销量积分表
						intent=new Intent(Main1Activity.this,AgentSalespointInfoNewActivity.class);
						// Position 8 opens the same Activity as position 7 and is marked only by
						// the string extra "true".
						intent.putExtra("isElectric", "true");
						break;
					case 9:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.planning.IndexActivity.class);
						break;
					case 10:
						intent=new Intent(Main1Activity.this,SurveyCenterActivity.class);
						break;
					case 11:
						intent=new Intent(Main1Activity.this,com.zalterix.managesystem2.client.activity.dealer.IndexActivity.class);
						break;
					case 12:
						Intent intentCp = new Intent(Main1Activity.this,ChangePasswordActivity.class);
						startActivity(intentCp);
						return;
					default:
						return;
					}
					startActivity(intent);
				}
			}
			
		});
	}
	
	/**
	 * Every dialog id gets the same default progress dialog from AppHelper; the id is ignored.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}
	/**
	 * The back key does not close the screen at once; it shows a confirmation dialog instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK  ){
			AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
			alertBuilder.setMessage(getString(R.string.i18_confim_exit))
			.setNegativeButton(getString(R.string.i18_back),
					new DialogInterface.OnClickListener() {
						// The negative button has no action of its own and only closes the dialog.
						public void onClick(DialogInterface dialogInterface, int i) {
							//返回
						}

					})
					.setPositiveButton(getString(R.string.i18_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									// Confirming finishes only this Activity, unlike the menu exit
									// below, which also calls AppHelper.exit.
									Main1Activity.this.finish();
								}
							});
			AlertDialog ad=alertBuilder.create();
			ad.show();
			// Returning true consumes the back key, so the default back handling in super never
			// runs for it.
			return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * One menu item with id 1; onOptionsItemSelected checks for that same id.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, getString(R.string.i18_exit));
		return true;
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item id is ignored, but true is still returned below.
		if(item.getItemId()==1){
			AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
			alertBuilder.setMessage(getString(R.string.i18_confim_exit))
			.setNegativeButton(getString(R.string.i18_back),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							//返回
						}

					})
					.setPositiveButton(getString(R.string.i18_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									// AppHelper.exit runs before this Activity finishes.
									AppHelper.exit(Main1Activity.this);
									Main1Activity.this.finish();
								}
							});
			AlertDialog ad=alertBuilder.create();
			ad.show();
		}
		return true;
	}
	/**
	 * Set in onCreate; usernameText shows the greeting text, and userType is also read by the
	 * click listener each time a row is tapped.
	 */
	private TextView usernameText=null;
	private String username;
	String userType = null;
}
