/*
 * Drives a pager bar of previous, next and jump controls, found by fixed ids in the given
 * activity, so that layout must contain them. Each button changes currentPage, disables itself and
 * sends empty message 0 to the handler. The handler's owner reads getCurrentPage and getPageSize
 * to load data. It then calls setPageInfo on success or restorePage on failure, and either one
 * re-enables the buttons. savedPage holds the last confirmed page for that rollback.
 */
package com.zalterix.managesystem2.client.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

public final class PageController {

	private Activity activity;
	private Handler handler;

	private Button privButton;
	private Button nextButton;
	private Button jumpButton;
	private EditText pageInput;
	private TextView totalLabel;
	private LinearLayout pageBar;
	private LinearLayout pageBar2;

	private int pageSize;
	private int currentPage = 1;
	private int totalPages;

	// 用于在翻页错误时恢复用
	private int savedPage = 1;

	private PageController() {
	}

	public PageController(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;

		privButton = (Button) this.activity.findViewById(R.id.btn_priv_page);
		nextButton = (Button) this.activity.findViewById(R.id.btn_next_page);
		jumpButton = (Button) this.activity.findViewById(R.id.btn_jump_page);
		pageInput = (EditText) this.activity.findViewById(R.id.et_current_page);
		totalLabel = (TextView) this.activity.findViewById(R.id.tv_total_page);
		pageBar = (LinearLayout) this.activity.findViewById(R.id.ll_pagebar);
		pageBar2 = (LinearLayout) this.activity.findViewById(R.id.ll_pagebar2);

		pageInput.setText("1");
		totalLabel.setText("/0");

		privButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only moves back from page 2 or above. The button stays disabled until the page
				// info is set or restored, which blocks repeated taps during a load.
				if (currentPage >= 2) {
					privButton.setEnabled(false);
					currentPage--;
					PageController.this.handler.sendEmptyMessage(0);
				}
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Moves forward only while below totalPages, so with the initial 0 pages the next
				// button does nothing until setPageInfo runs.
				if (currentPage < totalPages) {
					nextButton.setEnabled(false);
					currentPage++;
					PageController.this.handler.sendEmptyMessage(0);
				}
			}
		});

		jumpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed value is not checked against totalPages here. Text that is not an
				// integer falls back to page 1.
				try {
					currentPage = Integer
							.parseInt(pageInput.getText().toString());
				} catch (Exception e) {
					currentPage = 1;
				}
				jumpButton.setEnabled(false);
				PageController.this.handler.sendEmptyMessage(0);
			}
		});
	}

	public final void show() {
		pageBar.setVisibility(View.VISIBLE);
		pageBar2.setVisibility(View.VISIBLE);
	}

	public final void setPageInfo(int curPage, int totalPages, int pageSize) {
		this.pageSize = pageSize;
		currentPage = curPage;
		savedPage = curPage;

		this.totalPages = totalPages;
		pageInput.setText(String.valueOf(curPage));
		totalLabel.setText("/" + String.valueOf(totalPages));

		privButton.setEnabled(true);
		nextButton.setEnabled(true);
		jumpButton.setEnabled(true);
	}

	public final void hide() {
		pageBar.setVisibility(View.GONE);
		pageBar2.setVisibility(View.GONE);
	}

	/**
	 * Example: on page 3 of 5, next sets currentPage to 4. If that load fails, this puts it back
	 * to 3 and redraws "3" and "/5".
	 */
	public final void restorePage() {
		currentPage = savedPage;
		pageInput.setText("" + currentPage);
		totalLabel.setText("/" + totalPages);
		privButton.setEnabled(true);
		nextButton.setEnabled(true);
		jumpButton.setEnabled(true);
	}

	public final void reset() {
		pageInput.setText("1");
		totalLabel.setText("/0");
		pageSize = 0;
		totalPages = 0;
		currentPage = 1;
		savedPage = 1;
		privButton.setEnabled(true);
		nextButton.setEnabled(true);
		jumpButton.setEnabled(true);
	}

	public final int getCurrentPage() {
		return currentPage;
	}

	public final int getPageSize() {
		return pageSize;
	}

}
