/*
 * Shows one message full screen: onCreate copies the "title" and "message" string extras of the
 * launching intent into the header label and a copyable text view, and the return button finishes
 * the activity.
 */
package com.zalterix.managesystem2.client.activity.message;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.FreeCopyTextView;

/**
 * 具体消息内容Activity
 */
public class MessageContentActivity extends BaseActivity {

    private FreeCopyTextView textResult; // 内容显示
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the window feature request
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        setContentView(R.layout.message_content);
        textResult = (FreeCopyTextView) findViewById(R.id.tv_result);
        // 页面标签及返回按钮
        TextView labelTextView = (TextView) findViewById(R.id.tvtitle);
        Button backButton = (Button) findViewById(R.id.btnreturn);

        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // 得到并显示传过来的内容
        labelTextView.setText(getIntent().getExtras().getString("title"));
        textResult.setText(getIntent().getExtras().getString("message"));
    }
}
