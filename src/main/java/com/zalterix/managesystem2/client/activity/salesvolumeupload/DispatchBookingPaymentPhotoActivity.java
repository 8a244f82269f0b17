/*
 * Shows the photos of one dispatch booking as a swipeable pager, with a one-row strip of
 * thumbnails below it that scrolls sideways. onCreate wires the pager and the grid to each other.
 * It then requests GetDOPhotoForPayment with the cached token, passing the "orderid" extra as
 * dispatchbookingid. The reply builds two parallel lists indexed the same way: an ImageView per
 * photo for PhotoPagerAdapter and an ImageEntity per photo for ImageGridAdapter. currentPage holds
 * the selected index and is shared by the pager listener and the grid click handler.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.image.loader.ImageLoader;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.adapter.ImageGridAdapter;
import com.zalterix.managesystem2.client.adapter.PhotoPagerAdapter;
import com.zalterix.managesystem2.client.model.ImageEntity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DispatchBookingPaymentPhotoActivity extends BaseActivity {
	private TextView titleText;
	private Button returnButton;
	private HorizontalScrollView thumbScroll;
	GridView thumbGrid;
	ViewPager photoPager;
	ImageView currentImageView;
	ImageEntity currentImage;
	List imageEntities;
	List imageViews;
	ImageGridAdapter thumbAdapter;
	PhotoPagerAdapter pagerAdapter;
	DisplayMetrics displayMetrics;

	ImageLoader imageLoader;
	private HashMap params;

	int thumbWidth;
	/**
	 * Four thumbnails fill the screen width; both the strip width and each column width are
	 * derived from this count.
	 */
	int columnCount = 4;

	int currentPage = 0;
	android.widget.LinearLayout.LayoutParams gridLayoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.salesvolumeupload_dispatchbookingphoto);

		// 获取屏幕尺寸
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// On a 1080-pixel-wide screen, each thumbnail slot is 1080 / 4 = 270 pixels.
		thumbWidth = displayMetrics.widthPixels / columnCount;

		this.thumbScroll = (HorizontalScrollView) this.findViewById(R.id.hsv);
		this.photoPager = (ViewPager) this.findViewById(R.id.vp_order_photo);

		photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The old currentPage is passed before it is overwritten, so the adapter can
				// uncheck the previous thumbnail and check the new one.
				thumbAdapter.setCheckedPair(position, currentPage);
				currentPage = position;
			}
		});

		this.thumbGrid = (GridView) this.findViewById(R.id.gridView);
		this.thumbGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the thumbnail already shown does nothing. Any other tap moves the pager,
				// whose onPageSelected then updates the check marks and currentPage.
				if (position == currentPage) {
					return;
				}

				DispatchBookingPaymentPhotoActivity.this.photoPager.setCurrentItem(position);
			}
		});

		this.titleText = (TextView) this.findViewById(R.id.tvtitle);
		this.titleText.setText(R.string.i18_query_order_options);
		returnButton = (Button) this.findViewById(R.id.btnreturn);
		returnButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("dispatchbookingid", this.getIntent().getStringExtra("orderid"));
		Log.d("", "-------------"+this.getIntent().getStringExtra("orderid"));

		imageLoader = new ImageLoader(this);

		Log.i("result", "start");

		Handler resultHandler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {
					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onResult(List resultList) {

						imageEntities = new ArrayList();
						imageViews = new ArrayList();

						// Index 0 of the reply is skipped, so photo labels count from 1. Each path
						// loses its first character through substring(1), has its non-ASCII
						// characters encoded and is appended to the service URL. The same URL is
						// loaded into the pager view and stored on the entity.
						for (int i = 1; i < resultList.size(); i++) {
							currentImage = new ImageEntity();
							currentImageView = new ImageView(
									getApplicationContext());

							imageLoader.display(
									currentImageView,
									AppHelper.getServiceUrl()
											+ AppHelper
													.urlEncodeNonAscii(((String) resultList
															.get(i)).substring(1)));
							imageViews.add(currentImageView);

							// Only the first thumbnail starts checked, matching the pager's first
							// page and the initial currentPage of 0.
							if (i == 1) {
								currentImage.setChecked(true);
							} else {
								currentImage.setChecked(false);
							}
							currentImage.setImgText(getString(R.string.i18_position_photo) + i);
							currentImage.setImgUrl(AppHelper.getServiceUrl()
									+ AppHelper
											.urlEncodeNonAscii(((String) resultList
													.get(i)).substring(1)));
							imageEntities.add(currentImage);

						}

						thumbAdapter = new ImageGridAdapter(getApplicationContext(), imageEntities);

						thumbGrid.setAdapter(thumbAdapter);

						thumbGrid.setBackgroundColor(Color.WHITE);
						
						// With fewer than four photos the grid spans the screen; otherwise it is
						// thumbWidth times the count. For example, 6 photos on a 1080-pixel screen
						// give 270 * 6 = 1620 pixels, wider than the screen, so the
						// HorizontalScrollView scrolls.
						if(thumbAdapter.getCount()<4)
						{
							gridLayoutParams = new android.widget.LinearLayout.LayoutParams(displayMetrics.widthPixels, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
						}
						else
						{
							gridLayoutParams = new android.widget.LinearLayout.LayoutParams(thumbWidth*thumbAdapter.getCount(), android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
						}
						thumbGrid.setLayoutParams(gridLayoutParams);
						thumbGrid.setColumnWidth(displayMetrics.widthPixels
								/ columnCount);
						thumbGrid
								.setStretchMode(android.widget.GridView.NO_STRETCH);
						int count = thumbAdapter.getCount();
						// One column per photo keeps every thumbnail on a single row.
						thumbGrid.setNumColumns(count);


						pagerAdapter = new PhotoPagerAdapter(imageViews,
								DispatchBookingPaymentPhotoActivity.this, imageEntities);
						photoPager.setAdapter(pagerAdapter);

					}

					@Override
					public void onBack() {

					}
				}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(),
				getString(R.string.app_service_dealer), "GetDOPhotoForPayment", params,
				resultHandler);

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every showDialog(0) gets a cancelable progress dialog, which the callback's onStart
		// removes.
		Dialog progress = AppHelper.createDefaultProgressDialog(this);
		progress.setCancelable(true);
		return progress;
	}


}
