/*
 * Shows the text passed in the resultString extra, which the order screen builds from a finish
 * reply, in a copyable text view, with a single back button that closes the screen.
 */
package com.zalterix.managesystem2.client.activity.store;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.FreeCopyTextView;

public class MemberinfoAppendResultActivity extends BaseActivity {
    private Button exit;
    private FreeCopyTextView result;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_showtextinfo);

        exit = (Button) findViewById(R.id.btn_exit);
        result = (FreeCopyTextView) findViewById(R.id.tv_textinfo);
        exit.setText(getString(R.string.i18_back));

        final TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
        final Button btnExit = (Button) findViewById(R.id.btnreturn);
        tvTitle.setText(getString(R.string.i18_accumulate_membercard_points_result));
        // The title bar's return button is hidden; the exit button, relabelled as back, closes the
        // screen instead.
        btnExit.setVisibility(View.GONE);

        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                MemberinfoAppendResultActivity.this.finish();
            }
        });

        // The order screen always sets resultString in the extras before it starts this screen.
        result.setText(getIntent().getExtras().getString("resultString"));
    }

}
