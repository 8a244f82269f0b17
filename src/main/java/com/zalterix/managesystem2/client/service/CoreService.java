/*
 * Unbound started service: each start command asks AppHelper.ensureMessageService to keep the
 * message service running, and START_STICKY has the system restart this service after killing it.
 */
package com.zalterix.managesystem2.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalterix.managesystem2.client.util.AppHelper;

/**
 * 核心服务：登录后启动并常驻，每次（重新）启动时确保消息服务在运行
 */
public class CoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 消息服务保活
        AppHelper.ensureMessageService(this);
        return START_STICKY;
    }
}
