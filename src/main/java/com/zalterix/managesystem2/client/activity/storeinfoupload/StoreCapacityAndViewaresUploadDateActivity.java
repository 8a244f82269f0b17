/*
 * Lets the user pick the period for a capacity upload and opens
 * StoreCapacityAndViewaresUploadWebActivity with a "date" and a numeric "type" extra. The incoming
 * "type" extra selects the mode: "0" picks a full day and sends type 6, "2" picks a month and
 * sends type 5, and "1" hides the OK button and lists four weeks whose click sends types 1 to 4.
 * In the month and week modes the day column of the date picker is hidden, and the date sent is
 * the first of the picked month.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.adapter.OrderListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 生动化产能上报日期选择
 */
public class StoreCapacityAndViewaresUploadDateActivity extends BaseActivity{
	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storeinfoupload_activity_store_capacity_and_viewares_upload_date);
		
		datePicker = (DatePicker)findViewById(R.id.dp_reportdate);
		weekList = (ListView)findViewById(R.id.lv_week);
		okButton = (Button)findViewById(R.id.btn_ok);

		TextView text = (TextView)findViewById(R.id.tvtitle);
		Button backButton =(Button)findViewById(R.id.btnreturn);
		backButton.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}	
		});
		
		// A missing "type" extra makes this string switch throw a NullPointerException; any value
		// other than "0", "1" or "2" leaves the title unset and makes OK start nothing.
		type =getIntent().getStringExtra("type");
		switch(type)
		{
			case "0":
				text.setText( getString(R.string.i18_daily_capacity_upload));
				break;
			case "1":
				text.setText( getString(R.string.i18_week_capacity_upload));
				// Only year and month remain selectable, and the day the picker still holds is
				// ignored when the date is built.
				hidePickerDay(datePicker);
				okButton.setVisibility(ListView.GONE);
				
				ArrayList items =new ArrayList();
				items.add(getString(R.string.i18_1st_week));
				items.add(getString(R.string.i18_2nd_week));
				items.add(getString(R.string.i18_3rd_week));
				items.add(getString(R.string.i18_4th_week));
				OrderListAdapter adapter =new OrderListAdapter(items,this);
				weekList.setAdapter(adapter);
				weekList.setOnItemClickListener(new ListView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent =new Intent(StoreCapacityAndViewaresUploadDateActivity.this,StoreCapacityAndViewaresUploadWebActivity.class);
						// getMonth() is zero-based, hence the +1, and the month is not
						// zero-padded: the fourth month with the second week clicked (position 1)
						// gives "<year>-4-01" and type "2".
						String date =""+datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-01";
						Bundle bundle =new Bundle();
						bundle.putString("date",date);
						bundle.putString("type" , String.valueOf(position+1));
						intent.putExtras(bundle);
						StoreCapacityAndViewaresUploadDateActivity.this.startActivity(intent);
					}
					
				});
				
				break;
			case "2":
				text.setText( getString(R.string.i18_month_capacity_upload));
				hidePickerDay(datePicker);
				break;
		}
		okButton.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				String date ="";
				String type ="";
				// The field is named through the outer class because the local variable type
				// declared above shadows it.
				switch(StoreCapacityAndViewaresUploadDateActivity.this.type)
				{
				case "0":
					// Day mode keeps the picked day, also unpadded: the seventh day of the fourth
					// month gives "<year>-4-7".
					date = ""+datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth();
					type ="6";
					break;
				case "2":
					date =""+datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-01";
					type ="5";
					break;
				// In week mode the button is hidden, so this branch only stops unknown modes from
				// starting anything.
				default:
					return;
				}

				Intent intent =new Intent(StoreCapacityAndViewaresUploadDateActivity.this,StoreCapacityAndViewaresUploadWebActivity.class);
				Bundle bundle =new Bundle();
				bundle.putString("date",date);
				bundle.putString("type" ,type );
				intent.putExtras(bundle);
				StoreCapacityAndViewaresUploadDateActivity.this.startActivity(intent);
			}
			
		});
		
	}

	DatePicker datePicker;
	String type;
	private ListView weekList;
	private Button okButton;

    /**
     * 隐藏日期选择器的日列，只保留年和月
     */
    private static void hidePickerDay(DatePicker datePicker) {
        // getDeclaredField searches only the runtime class itself, so the lookups below succeed
        // only when the picker is exactly the framework class that declares those fields.
        Class pickerClass = datePicker.getClass();
        try {
            Field f_datePicker;
            Field f_monthPicker;
            Field f_yearPicker;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 在5.0版本中，属性名称不同
				// From Lollipop on, the day column is found by its framework view id "day"; if the
				// id or the view is absent, nothing is hidden, and the reflective path below is
				// never used.
				int resourceId = Resources.getSystem().getIdentifier("day", "id", "android");

				if (resourceId != 0) {

					View daySpinner = datePicker.findViewById(resourceId);

					if (daySpinner != null) {
						daySpinner.setVisibility(View.GONE);
					}
				}
				return;
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 安卓4.0及以上的版本其属性名称与4.0以下的不同
                f_datePicker = pickerClass.getDeclaredField("mDaySpinner");
                f_monthPicker = pickerClass.getDeclaredField("mMonthSpinner");
                f_yearPicker = pickerClass.getDeclaredField("mYearSpinner");
            } else {
                f_datePicker = pickerClass.getDeclaredField("mDayPicker");
                f_monthPicker = pickerClass.getDeclaredField("mMonthPicker");
                f_yearPicker = pickerClass.getDeclaredField("mYearPicker");
            }
            
            // The spinner fields are private, so access checks must be lifted before their values
            // can be read.
            f_datePicker.setAccessible(true);
            f_monthPicker.setAccessible(true);
            f_yearPicker.setAccessible(true);
            
            View mDayView = (View)f_datePicker.get(datePicker);
            View mMonthView = (View)f_monthPicker.get(datePicker);
            View mYearView = (View)f_yearPicker.get(datePicker);
            
            // Month and year are set visible explicitly so that only the day column disappears.
            mDayView.setVisibility(View.GONE);
            mMonthView.setVisibility(View.VISIBLE);
            mYearView.setVisibility(View.VISIBLE);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
