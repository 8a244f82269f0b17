/*
 * Schedules daily reminders. Each start command reads credentials and two "HH:mm" times from the
 * intent extras. It builds one handler per count query through NotifyHandlerFactory. It then
 * posts, on one Handler owned by the service, an empty message to each handler at its time of day,
 * repeating every 24 hours. Clearing that Handler at the start of onStartCommand and in onDestroy
 * keeps a restart from doubling the schedules.
 */
package com.zalterix.managesystem2.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.customsalesvolume.AgenterSalespointInfoActivity;
import com.zalterix.managesystem2.client.activity.customsalesvolume.CustomSaleVolumeInfoActivity;
import com.zalterix.managesystem2.client.notify.NotifyHandlerFactory;

import java.util.Calendar;

/**
 * 定时提醒服务：登录后启动，每天在登录返回的接收时间（"HH:mm"）查询一次自定义销量和代理商积分的条数，
 * 有新数据时发出通知。Extras: username, userpwd, userid, customsalesRecevieTime,
 * agentersalespointRecevieTime.
 */
public class NotificationService extends Service {

    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private final Handler timer = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Drops runnables from any earlier start, so a repeated or redelivered intent does not add
        // a second daily run.
        timer.removeCallbacksAndMessages(null);
        // A null intent or one with no extras leaves nothing scheduled after the clear above.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            NotifyHandlerFactory factory = new NotifyHandlerFactory(extras.getString("username"),
                    extras.getString("userpwd"), extras.getString("userid"));
            // 自定义销量提醒
            schedule(extras.getString("customsalesRecevieTime"),
                    factory.createHandler(this, "GetCustomSalesVolumeInfoCount",
                            CustomSaleVolumeInfoActivity.class, getString(R.string.i18_notify_customsales_count)));
            // 代理商销售点积分提醒
            schedule(extras.getString("agentersalespointRecevieTime"),
                    factory.createHandler(this, "GetCustomAgenterSalespointInfoCount",
                            AgenterSalespointInfoActivity.class, getString(R.string.i18_notify_agentersalespoint_count)));
        }
        // 被系统回收后重新投递原 Intent，提醒继续
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        timer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sends an empty message to the handler at the next time of day "HH:mm" (today or tomorrow),
     * then every 24 hours. A time that does not parse schedules nothing.
     */
    private void schedule(String time, final Handler handler) {
        Calendar next = Calendar.getInstance();
        try {
            String[] parts = time.trim().split(":");
            next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            next.set(Calendar.MINUTE, parts.length > 1 && !TextUtils.isEmpty(parts[1]) ? Integer.parseInt(parts[1]) : 0);
        } catch (Exception e) {
            return;
        }
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Example: at 18:30, a time of "09:00" gives a negative delay, so one day is added and the
        // first message comes at 09:00 tomorrow.
        long delay = next.getTimeInMillis() - System.currentTimeMillis();
        if (delay < 0) {
            delay += ONE_DAY;
        }
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                // Reposts itself with the full day's delay, measured from when this run actually
                // started, so any lateness carries into later runs.
                timer.postDelayed(this, ONE_DAY);
            }
        }, delay);
    }
}
