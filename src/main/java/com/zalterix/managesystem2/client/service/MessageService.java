package com.zalterix.managesystem2.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zalterix.managesystem2.client.message.NewMessageTask;

/**
 * 消息接收服务：启动时及此后每隔一段时间取一次新消息（每次取消息都会点亮屏幕，故间隔不宜太短）
 */
public class MessageService extends Service {

    /** Time between two fetches. */
    private static final long INTERVAL = 5 * 60 * 1000;

    /** Set when the server rejected the token ("002"); no more fetches until a new login. */
    public boolean isSending = false;

    /** Set while a fetch is running. */
    public boolean isReceiving = false;

    private final Handler timer = new Handler();

    private final Runnable fetch = new Runnable() {
        @Override
        public void run() {
            // 令牌被拒绝后不再请求
            if (isSending)
                return;
            if (!isReceiving)
                new NewMessageTask(MessageService.this, MessageService.this).execute();
            timer.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        timer.removeCallbacks(fetch);
        fetch.run();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        timer.removeCallbacks(fetch);
        super.onDestroy();
    }
}
