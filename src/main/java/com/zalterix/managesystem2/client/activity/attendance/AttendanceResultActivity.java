/*
 * Displays the attendance result text passed in the "resultString" extra in a copyable text view.
 * The header's back button is hidden and the bottom button, relabelled as back, finishes the
 * screen.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.FreeCopyTextView;

public class AttendanceResultActivity extends BaseActivity {

    private Button exitButton;
    private FreeCopyTextView resultTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_showtextinfo);

        exitButton = (Button) findViewById(R.id.btn_exit);
        resultTextView = (FreeCopyTextView) findViewById(R.id.tv_textinfo);

        TextView titleView = (TextView) findViewById(R.id.tvtitle);
        Button backButton = (Button) findViewById(R.id.btnreturn);
        titleView.setText(getString(R.string.i18_attendance_result));
        backButton.setVisibility(View.GONE);
        exitButton.setText(getString(R.string.i18_back));

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Requires extras on the launching intent; the text arrives with its commas already turned
        // into line breaks by the sender.
        resultTextView.setText(getIntent().getExtras().getString("resultString"));

    }

}
