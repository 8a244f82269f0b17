/*
 * Displays a single image, taken from the "imgUrl" intent extra, in a ScaleImageView loaded
 * through ImageLoader on a screen without a title bar.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.image.loader.ImageLoader;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.ScaleImageView;

public class DispatchBookingPaymentScalePhotoActivity extends BaseActivity {

	private String imageUrl;
	private ScaleImageView photoView;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android rejects it once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.salesvolumeupload_scalephoto);
		// A missing extra leaves imageUrl null, and that value is handed to ImageLoader as is.
		imageUrl = this.getIntent().getStringExtra("imgUrl");
		TextView titleText = (TextView) this.findViewById(R.id.tvtitle);
		Button returnButton = (Button) this.findViewById(R.id.btnreturn);
		titleText.setText(getString(R.string.i18_image_scale_title));
		returnButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 预览图像
		photoView = (ScaleImageView) this.findViewById(R.id.Siv);
		imageLoader = new ImageLoader(this);
		imageLoader.display(photoView,imageUrl);

		// Tapping the image closes the screen, just as the return button does.
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
