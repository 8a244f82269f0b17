package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.message.MessageLoadTask;
import com.zalterix.managesystem2.client.model.MessageInfoEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The chat messages of the conversation screen, oldest first. On creation it loads the newest
 * messages from the local cache (MessageLoadTask); refreshMessages loads the ones before the first
 * shown, and addMessages appends newly received ones.
 *
 * MessageLoadTask adds to the message list on its worker thread, so the rows shown are a copy of
 * that list taken on the main thread by notifyDataSetChanged.
 */
public class ConversationAdapter extends BaseAdapter {
	private Context context;
	private TopLoadListView listView;
	private LayoutInflater inflater;
	/** Filled by MessageLoadTask (on its worker thread) and addMessages, hence synchronized. */
	private List messages = Collections.synchronizedList(new ArrayList());
	/** What the list shows, copied from messages on each notifyDataSetChanged. */
	private List shown = new ArrayList();
	private boolean loading = false;
	/** Set once the cache holds no older messages. */
	private boolean noMore = false;
	/** Gets a message when the current load of older messages ends. */
	private Handler refreshHandler;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	public ConversationAdapter(Context context, TopLoadListView listView) {
		this.context = context;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		new MessageLoadTask(context, messages, this, null).execute();
	}

	/**
	 * Loads up to 10 messages before the first one shown, keeping the rows in view where they
	 * were. The handler gets a message when this is done, also at once when there is nothing
	 * older to load.
	 */
	public void refreshMessages(Handler handler) {
		refreshHandler = handler;
		if (loading)
			return;
		if (noMore || shown.isEmpty()) {
			finishRefresh();
			return;
		}
		String firstId = ((MessageInfoEntity) shown.get(0)).msgid;
		new MessageLoadTask(context, messages, this, firstId).execute();
	}

	/** Appends received messages (MessageInfoEntity) and scrolls to the last one. */
	public void addMessages(List list) {
		if (list == null)
			return;
		messages.addAll(list);
		scrollToBottom();
	}

	/** Empties the list; the cache has nothing older to load either. */
	public void clearMessages() {
		messages.clear();
		noMore = true;
		notifyDataSetChanged();
	}

	public void scrollToBottom() {
		notifyDataSetChanged();
		listView.setSelection(listView.getHeaderViewsCount() + getCount() - 1);
	}

	/**
	 * After count older messages were put in front, shows the row that was first before, so the
	 * view does not jump.
	 */
	public void restorePosition(int count) {
		listView.setSelection(listView.getHeaderViewsCount() + count);
	}

	/** A load of older messages has started. */
	public void showLoading() {
		loading = true;
	}

	/** The load of older messages has ended. */
	public void hideLoading() {
		loading = false;
		finishRefresh();
	}

	/** The last load found fewer messages than it asked for: the cache has no older ones. */
	public void setNoMore() {
		noMore = true;
		notifyDataSetChanged();
	}

	private void finishRefresh() {
		if (refreshHandler != null) {
			refreshHandler.sendEmptyMessage(0);
			refreshHandler = null;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		shown = new ArrayList(messages);
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return shown.size();
	}

	public Object getItem(int position) {
		return shown.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.message_conversation_item, parent, false);
		MessageInfoEntity message = (MessageInfoEntity) shown.get(position);
		((TextView) view.findViewById(R.id.tv_sendtime)).setText(
				message.sendtime == null ? "" : timeFormat.format(message.sendtime));
		((TextView) view.findViewById(R.id.tv_sendername)).setText(message.sendername);
		((TextView) view.findViewById(R.id.tv_content)).setText(message.content);
		return view;
	}
}
