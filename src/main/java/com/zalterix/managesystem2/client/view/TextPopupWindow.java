package com.zalterix.managesystem2.client.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

/**
 * A small popup that shows one text, e.g. a table cell's full value, just above a view. A tap
 * outside it closes it.
 */
public class TextPopupWindow extends PopupWindow {
    private TextView contentText;

    public TextPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.text_popup_window, null);
        contentText = (TextView) view.findViewById(R.id.tv_popup_content);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is what lets an outside tap dismiss the popup; the layout draws its own.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setContent(String text) {
        contentText.setText(text);
    }

    /**
     * Shows the popup centred over the anchor, its bottom at the anchor's top edge.
     */
    public void showAboveView(View anchor) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int y = location[1] - content.getMeasuredHeight();
        showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }
}
