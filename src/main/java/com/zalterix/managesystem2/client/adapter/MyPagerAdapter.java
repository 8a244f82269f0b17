/*
 * Shows a fixed list of image views as ViewPager pages and, when a page is tapped, opens the photo
 * screen with that image's URL. The pager adds each view to its container when it is needed and
 * removes it when it is dropped. Each page's key object is the ImageView itself.
 */
package com.zalterix.managesystem2.client.adapter;

import android.app.Activity;
import android.content.Intent;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalterix.managesystem2.client.activity.salesvolumeupload.DispatchBookingPaymentScalePhotoActivity;
import com.zalterix.managesystem2.client.model.ImageEntity;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

    private List<ImageView> views;
    private Activity activity;
    private List<ImageEntity> imageEntities;


    public MyPagerAdapter(List<ImageView> views, Activity activity, List<ImageEntity>imageEntities) {
        this.views = views;
        this.activity=activity;
        this.imageEntities=imageEntities;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very view it added as the
        // page's key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position rather than through the passed object; both refer to the same view.
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        container.addView(views.get(position));
        // The listener is reset on each instantiation, and position selects both the view and the
        // entity, so the two lists line up by index.
        views.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,DispatchBookingPaymentScalePhotoActivity.class);
                intent.putExtra("imgUrl", imageEntities.get(position).getImgUrl());
                activity.startActivity(intent);
            }
        });
        return views.get(position);
    }
}
