/*
 * Runs one poll of the message web service per task. onPreExecute marks the service as receiving,
 * bumps a receive counter and takes a screen-waking wake lock. doInBackground calls GetNewMsgList
 * with the stored token, confirms the last message, and decrypts each record into a
 * MessageInfoEntity. onPostExecute caches the messages, then either posts a notification or just
 * vibrates, and broadcasts them within the app. It always clears the receiving flag and releases
 * the lock. A null result counts as a failed receive, and an "002" reply sets the service's
 * sending flag instead.
 */
package com.zalterix.managesystem2.client.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.message.MessageConversationActivity;
import com.zalterix.managesystem2.client.model.MessageInfoEntity;
import com.zalterix.managesystem2.client.service.MessageService;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.DesCrypto;
import com.zalterix.managesystem2.client.util.LogFile;
import com.zalterix.managesystem2.client.util.MessageCache;
import com.zalterix.managesystem2.client.util.NotificationHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 新消息异步处理
 */
public final class NewMessageTask extends AsyncTask {
    private Context context;
    private MessageService service;
    /**
     * Created per task; FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when
     * acquired, and the lock is held from onPreExecute until onPostExecute.
     */
    PowerManager pm;
    PowerManager.WakeLock wakeLock;

    public NewMessageTask(Context context, MessageService service) {
        this.context = context;
        this.service = service;

        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "yxt");
    }

    /**
     * Returns null for a missing token, an "002" reply, a non-OK reply, an OK reply with no
     * records, or any exception. Records that fail to decrypt or parse are skipped, so an OK reply
     * can still produce an empty list.
     */
    private List fetchNewMessages() {
        try {
            //得到服务令牌
            SharedPreferences settings = AppHelper.getSettings(context.getApplicationContext());
            String lastToken = settings.getString("lastToken", "");

            //令牌为空，返回
            if (TextUtils.isEmpty(lastToken))
                return null;

            //Soap参数
            HashMap<String, String> params = new HashMap<>();
            params.put("serviceToken", lastToken);

            //调用Soap客户端(同步)
            List list = SoapClient.callSoapInternal(context.getApplicationContext(),
                    context.getString(R.string.app_service_message),
                    "GetNewMsgList",
                    params,
                    15 * 1000,
                    true);

            // The reply is a list whose element 0 is a status code and whose remaining elements
            // are encrypted records.
            if (list != null && list.size() > 0) {
                String code = list.get(0).toString();

                if (code.equals("002")) {
                    service.isSending = true;
                    return null;
                }

                // An "OK" with only the status element falls through to return null and is counted
                // as a failed receive.
                if (code.equals("OK") && list.size() > 1) {

                    //确认已收到消息
                    try {
                        // Only the id of the last record is confirmed, before any record is
                        // parsed; a failure here is logged and parsing continues.
                        String msgid = DesCrypto.decrypt((String) list.get(list.size() - 1)).split("\\|yxt\\|", -1)[0];
                        params.put("msgId", msgid);
                        SoapClient.callSoapInternal(context.getApplicationContext(),
                                context.getString(R.string.app_service_message),
                                "ConfirmGetMessage",
                                params,
                                10 * 1000,
                                true);
                    } catch (Exception e) {
                        new StringBuilder("socketerror:").append(e.getMessage());
                        LogFile.flushLog();
                    }
                    List<MessageInfoEntity> messageList = new ArrayList<>();
                    for (int i = 1, len = list.size(); i < len; i++) {

                        try {
                            String message = (String) list.get(i);

                            message = DesCrypto.decrypt(message);

                            // Fields are separated by the literal "|yxt|" in this order: msgid,
                            // content, send time, sender id, order number, sender name, avatar.
                            // The -1 limit keeps trailing empty fields, so an empty avatar still
                            // yields 7 fields. A record with fewer fields throws, is caught and is
                            // dropped.
                            String[] infos = message.split("\\|yxt\\|", -1);


                            final MessageInfoEntity m = new MessageInfoEntity();

                            m.msgid = infos[0];
                            m.content = infos[1];

                            // The send time is parsed with millisecond precision, using the
                            // device's default locale and time zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

                            m.sendtime = sdf.parse(infos[2]);
                            // createtime is the local time of receipt, not the server's time.
                            m.createtime = new Date();
                            m.senderid = infos[3];
                            m.ordernumber = Long.parseLong(infos[4]);
                            m.sendername = infos[5];
                            m.senderavatar = infos[6];

                            messageList.add(m);
                        } catch (Exception e) {
                            Log.i("msg", Log.getStackTraceString(e));
                        }
                    }
                    Log.i("msg", "count:" + messageList.size());
                    return messageList;
                }
            }

            return null;

        } catch (Exception e) {
            Log.i("msg", Log.getStackTraceString(e));
            new StringBuilder("socketerror:").append(e.getMessage());
            LogFile.flushLog();
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        return fetchNewMessages();
    }

    @Override
    protected final void onPostExecute(Object result) {

        List<MessageInfoEntity> messages = (List<MessageInfoEntity>) result;
        super.onPostExecute(messages);
        // Only null counts as a failure; an empty list neither fails nor notifies.
        if (messages == null)
            MessageCache.increaseRecvFail(context);
        if (messages != null && messages.size() > 0) {

            //存入本地数据库
            MessageCache.saveMessages(context, messages);

            //消息通知
            if (TextUtils.isEmpty(AppHelper.getSettings(this.context).getString("CURRENT_CONVERSATION_ID", ""))) {

                int count = messages.size();
                String notifyText = String.format(Locale.getDefault(), context.getString(R.string.i18_message_you_have_unread_message), count);

                NotificationManager notifyManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
                //点击后运行的activity
                Intent notifyIntent = new Intent(context, MessageConversationActivity.class);
                // Request code 0 with FLAG_CANCEL_CURRENT replaces the pending intent of any
                // earlier notification from this code.
                PendingIntent contentIntent = PendingIntent
                        .getActivity(context, 0, notifyIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
                Notification notify = new NotificationCompat.Builder(context, NotificationHelper.createChannel(context))
                        .setLargeIcon(icon)
                        .setSmallIcon(R.drawable.icon_notify)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(notifyText)
                        .setTicker(notifyText)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(contentIntent)
                        .build();
                // These are set after build, so they override the builder's settings; the flags
                // assignment replaces every flag with auto-cancel alone.
                notify.defaults = Notification.DEFAULT_SOUND;
                notify.defaults |= Notification.DEFAULT_VIBRATE;
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                Log.i("testService", notifyManager == null ? "null" : "notnull");

                // The fixed id 100 makes each batch replace the previous notification, while
                // addUnreadCount keeps a running total.
                notifyManager.notify(100, notify);
                MessageCache.addUnreadCount(context, messages.size());
            } else {

                //震动不通知
                AppHelper.vibrate2(context);
            }

            //广播
            Intent intent = new Intent(
                    "com.zalterix.managesystem.ACTION_RECEIVE_FORM_NOTIFY_NEW_MESSAGE");
            // The cast works on the list built by fetchNewMessages because ArrayList is
            // Serializable; setPackage limits delivery to this app's own receivers.
            intent.putExtra("msglist", (Serializable) messages);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        // Cleared whatever the outcome, so the service can start another poll.
        service.isReceiving = false;


        // The lock is acquired without a timeout in onPreExecute, so this is the only place it is
        // released.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        // Set on the main thread before the background call starts.
        service.isReceiving = true;
        MessageCache.increaseRecv(this.context);
        // 获取Wake Lock
        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }
}
