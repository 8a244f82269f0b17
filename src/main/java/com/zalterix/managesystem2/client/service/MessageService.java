package com.zalterix.managesystem2.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 消息接收服务
 */
public class MessageService extends Service {

    /** Set when the server rejected the token ("002"); no more fetches until a new login. */
    public boolean isSending = false;

    /** Set while a fetch is running. */
    public boolean isReceiving = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
