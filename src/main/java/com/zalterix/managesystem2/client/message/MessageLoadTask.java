/*
 * Loads one page of at most 10 cached messages from the local SQLite cache off the main thread.
 * The page is either the newest messages or, when an anchor message id is given, those older than
 * it. On the main thread the page is prepended to the caller's shared list, and the
 * ConversationAdapter is told to scroll, restore position, hide the spinner or stop paging.
 */
package com.zalterix.managesystem2.client.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalterix.managesystem2.client.controls.ConversationAdapter;
import com.zalterix.managesystem2.client.model.MessageInfoEntity;
import com.zalterix.managesystem2.client.util.CacheDbHelper;
import com.zalterix.managesystem2.client.util.MessageCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * 从本地缓存中加载消息列表
 *
 */
public final class MessageLoadTask extends AsyncTask {

    /**
     * Null means the first page, which holds the newest messages; the constructor leaves an empty
     * id as null.
     */
    private String fromMsgId = null;

    private Context context;
    /**
     * The caller's list, changed only in onPostExecute on the main thread, where each page is
     * inserted at index 0.
     */
    private List messages;
    private ConversationAdapter listener;

    public MessageLoadTask(Context context,
                           List messages,
                           ConversationAdapter listener,
                           String fromMsgId) {
        this.messages = messages;
        this.listener = listener;
        this.context = context;

        if (!TextUtils.isEmpty(fromMsgId))
            this.fromMsgId = fromMsgId;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        List list = new ArrayList<>();
        // If no database helper is available, the result is an empty list, which ends paging in
        // onPostExecute.
        CacheDbHelper dbHelper = MessageCache.openDatabase(context);
        if (dbHelper != null) {
            StringBuilder sql = new StringBuilder();
            sql.append("select * from msginfo where 1=1 ");
            String[] selectionArgs = new String[0];
            if (!TextUtils.isEmpty(fromMsgId)) {
                // Keeps only rows with a smaller ordernumber than the anchor; if the anchor msgid
                // is not cached, the subquery gives NULL, the comparison is never true, and the
                // page is empty.
                sql.append(" and ordernumber <(select ordernumber  from msginfo  where msgid=?) ");
                selectionArgs = new String[]{fromMsgId};
            }
            // Descending order with limit 10 selects the ten newest qualifying rows; ties on
            // ordernumber are broken by sendtime.
            sql.append(" order by ordernumber desc,sendtime desc limit 10;");
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);

            //从最后一条往前读，使列表按时间正序排列
            cursor.moveToLast();
            // For an empty cursor isBeforeFirst is true right away, so the loop body never runs.
            while (!cursor.isBeforeFirst()) {
                MessageInfoEntity entity = new MessageInfoEntity();
                entity.msgid = cursor.getString(cursor.getColumnIndex("msgid"));
                entity.content = cursor.getString(cursor.getColumnIndex("content"));
                // The sendtime column is read as text and parsed as epoch milliseconds.
                entity.sendtime = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("sendtime"))));
                entity.senderid = cursor.getString(cursor.getColumnIndex("senderid"));
                entity.sendername = cursor.getString(cursor.getColumnIndex("sendername"));
                entity.senderavatar = cursor.getString(cursor.getColumnIndex("senderavatar"));
                list.add(entity);
                cursor.moveToPrevious();
            }
            cursor.close();
            db.close();
        }
        return list;
    }

    @Override
    protected final void onPostExecute(Object result) {
        List list = (List) result;
        // Older rows go in front of what is already shown, keeping the whole list in ascending
        // time order.
        messages.addAll(0, list);
        int size = list.size();
        super.onPostExecute(size);

        // A first load jumps to the newest message. A paging load refreshes the adapter and
        // restores the position by the number of inserted rows, so the row the user was looking at
        // stays in view.
        if (fromMsgId == null) {
            if (messages.size() > 1)
                listener.scrollToBottom();
        } else {
            listener.notifyDataSetChanged();
            listener.restorePosition(size);

        }

        if (!TextUtils.isEmpty(fromMsgId))
            listener.hideLoading();

        // A short page means the limit was not reached, so nothing older remains; for example, 7
        // rows trigger setNoMore. Exactly 10 remaining rows need one more, empty load before
        // paging stops.
        if (size < 10)
            listener.setNoMore();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        // The spinner is shown only for paging loads, matching hideLoading in onPostExecute.
        if (!TextUtils.isEmpty(fromMsgId))
            listener.showLoading();
    }
}
