/*
 * Shows a rounded-corner list of extra functions, which currently holds a single entry labelled
 * with the change-password string. Tapping that first row opens ChangePasswordActivity.
 */
package com.zalterix.managesystem2.client.activity.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class IndexActivity extends BaseActivity {

	private CornerListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morefunction_list);
		listView = (CornerListView) findViewById(R.id.cornerListView);
		String[] arrfunction = { getString(R.string.i18_change_password) };
		// 实例化ArrayList 把arrfunction添加到ArrayList中
		ArrayList listItems = new ArrayList(Arrays.asList(arrfunction));
		// 实例化适配器 构造函数需要传递两个参数(context, listItems)
		StringListAdapter adapter = new StringListAdapter(this, listItems);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 如果点击第一个的列表的话
				if (position == 0) {
					// 点击 第一个列表项实现的事情 跳转到另一个页面
					Intent intent = new Intent(IndexActivity.this,
							ChangePasswordActivity.class);
					startActivity(intent);
				}

			}
		});
	}
}
