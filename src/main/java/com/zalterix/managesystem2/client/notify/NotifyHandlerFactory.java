/*
 * Builds Handlers that run a poll each time they receive a message. Each poll calls the SOAP
 * method named by tag with the stored user id. When the reply is "OK" with a positive count, it
 * shows a notification formatted from that count, which opens the given activity with username and
 * password as extras. Each handler draws its own notification id from a per-factory counter. A
 * busy flag blocks overlapping requests; it is cleared when the asynchronous reply reaches an
 * inner Handler. Both handlers use the no-argument Handler constructor, so they are bound to the
 * looper of the thread that calls createHandler.
 */
package com.zalterix.managesystem2.client.notify;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.LogFile;
import com.zalterix.managesystem2.client.util.NotificationHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.HashMap;
import java.util.List;

public final class NotifyHandlerFactory {
    String username;
    String password;
    String userId;

    /**
     * Source of notification ids: the first handler created gets 0, the next 1, and so on.
     */
    private int requestCount = 0;

    public NotifyHandlerFactory(String username,
                         String password,
                         String userId) {
        this.username = username;
        this.password = password;
        this.userId = userId;
    }

    //生成Handler对象
    public final Handler createHandler(final Context context, final String tag, final Class targetClass, final String messageFormat) {

        // Captured once per handler, so repeated polls by the same handler update the same
        // notification.
        final int notifyId = this.requestCount++;

        @SuppressLint("HandlerLeak")
        Handler singleThreadHandler = new Handler() {
            //定时器Handler执行的次数
            int callCount = 0;

            //是否正在执行
            private boolean busy = false;

            //并发：只执行一次不再执行
            private final boolean singleShot = false;

            //单线程Handler,得到Soap执行的结果并发出通知
            private Handler singleThreadInnerHandler = new Handler() {
                // Receives the reply from callSoapAsync. busy is cleared before anything else, so
                // any reply, including one whose what is not 1, lets the next trigger start a new
                // request.
                @Override
                public final void handleMessage(Message msg) {

                    //标志执行完成
                    busy = false;

                    Log.i("testService", tag + "_working_finish");
                    // What 1 carries a "result" string list: element 0 is the status and element 1
                    // is the count.
                    if (msg.what == 1) {
                        Bundle bundle = msg.getData();
                        List<String> returnValues = bundle.getStringArrayList("result");
                        Log.i("result", "finish:" + returnValues.get(0));
                        if (returnValues.get(0).toString().equals("OK")) {

                            //请求成功，计数减一
                            callCount--;

                            try {
                                // Counts the request as answered; callCount is incremented per
                                // request started and decremented per OK reply. A non-numeric
                                // count throws and is caught below.
                                int result = Integer.parseInt(returnValues.get(1));
                                Log.i("testService", tag + ":" + result);

                                // messageFormat needs one integer placeholder; for example "%d
                                // new" with 3 gives "3 new". A mismatched format throws and is
                                // caught below.
                                String message = String.format(messageFormat, result);
                                Log.i("test", message);

                                // A zero count posts nothing, so a notification shown earlier
                                // under this id is left as it is.
                                if(result > 0)
                                {
                                    //点击后运行的activity
                                    Intent intent = new Intent(context, targetClass);

                                    Bundle bundleNew = new Bundle();
                                    bundleNew.putString("username", username);
                                    bundleNew.putString("userpwd", password);
                                    intent.putExtras(bundleNew);

                                    // All handlers use request code 0, so pending intents for the
                                    // same target class match and FLAG_CANCEL_CURRENT replaces the
                                    // older one.
                                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    NotificationHelper notificationHelper = NotificationHelper.getInstance();
                                    notificationHelper.showNotification(context, notifyId, contentIntent, context.getString(R.string.app_name), message);
                                }
                            } catch (Exception e) {
                                Log.e("testServer", "error");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };

            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);

                //正在执行或并发的执行一次，直接返回
                if (busy || (singleShot && callCount > 1)) {
                    return;
                }

                //计时器自加
                callCount = callCount + 1;

                // The contents of msg are not read; any message starts a poll.
                Log.i("testService", "userid:" + userId);
                //标志正在执行
                busy = true;

                Log.i("testService", tag + "_working_start");

                new StringBuilder("请求服务：").append(userId == null ? "null" : userId);
                LogFile.clearLog();
                //Soap参数
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", userId);

                // The result arrives on singleThreadInnerHandler rather than being returned here,
                // so busy stays true until that handler runs; until then every trigger is ignored.
                Log.i("result", "start");

                //调用Soap客户端
                SoapClient.callSoapAsync(context.getApplicationContext(),
                        context.getString(R.string.app_service_message),
                        tag,
                        params,
                        singleThreadInnerHandler);
            }
        };
        return singleThreadHandler;
    }

}
