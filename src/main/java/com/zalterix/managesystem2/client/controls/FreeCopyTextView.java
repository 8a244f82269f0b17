/*
 * An EditText made into read-only, top-aligned text whose context menu gains an item that copies
 * the whole text to the clipboard.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.EditText;

import com.zalterix.managesystem2.client.R;

public class FreeCopyTextView extends EditText
{
	private Context context;

	public FreeCopyTextView(Context context)
	{
		super(context);
		setGravity(Gravity.TOP);
		// Only this constructor clears the background; inflated views keep their styled one.
		setBackgroundColor(getResources().getColor(R.color.transparent));
		this.context = context;
	}

	public FreeCopyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setGravity(Gravity.TOP);
		this.context = context;
	}

	public FreeCopyTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setGravity(Gravity.TOP);
		this.context = context;
		// setWidth takes pixels, so this is 700 px at any screen density.
		this.setWidth(700);
	}

	/**
	 * Returning false makes the text non-editable by default.
	 */
	@Override
	protected boolean getDefaultEditable() { return false; }

	@Override
	protected void onCreateContextMenu(ContextMenu menu)
	{
		// Item id 1 is the id the click handler matches, and returning true consumes the click.
		// super adds the standard items after this one.
		menu.add(0, 1, 0, context.getString(R.string.i18_copy_all)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@SuppressWarnings("deprecation")
			public boolean onMenuItemClick(MenuItem item)
			{
				switch(item.getItemId())
				{
					case 1:
						ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboardManager.setText(getText());
						Log.i("result","CopyALLFinish");
						break;
				}
				return true;
			}
		});
		super.onCreateContextMenu(menu);
	}
}
