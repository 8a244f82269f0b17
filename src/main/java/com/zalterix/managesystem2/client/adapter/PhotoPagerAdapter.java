/*
 * Pages a prebuilt list of image views for a ViewPager. photoViews and imageEntities are parallel
 * lists by position. Tapping a page starts DispatchBookingPaymentScalePhotoActivity with that
 * position's image URL under the "imgUrl" extra.
 */
package com.zalterix.managesystem2.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingPaymentScalePhotoActivity;
import com.zalterix.managesystem2.client.model.ImageEntity;

import java.util.List;

public final class PhotoPagerAdapter extends PagerAdapter{

	private List photoViews; //子view列表
    private Activity activity; // 用于打开新 activity
    private List imageEntities;

    public PhotoPagerAdapter(List photoViews, Activity activity, List imageEntities) {
        super();
        this.photoViews = photoViews;
        this.activity = activity;
        this.imageEntities = imageEntities;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
    	// 将view添加到container中
        container.addView((View)photoViews.get(position));

        // 设置图片点击事件，预览图片
        ((ImageView)photoViews.get(position)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DispatchBookingPaymentScalePhotoActivity.class);
                // imageEntities needs an entry at every position photoViews has, or this throws
                // when that page is tapped.
                intent.putExtra("imgUrl", ((ImageEntity)imageEntities.get(position)).getImgUrl());
                activity.startActivity(intent);
            }
        });

        // 返回当前view
        return photoViews.get(position);
    }

    // 从container中移除view
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in photoViews and is added back by instantiateItem.
        container.removeView((View)photoViews.get(position));
    }

    @Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public final int getCount() {
        // The page count comes from photoViews alone, not from imageEntities.
        return photoViews.size();
    }
}
