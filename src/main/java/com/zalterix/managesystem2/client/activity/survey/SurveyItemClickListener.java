/*
 * Handles taps on the survey list built by SurveyCenterActivity.loadSurveyList. The last row
 * reloads the list; any other row opens SurveyContentWebActivity for the survey at the same index
 * in surveyItems.
 */
package com.zalterix.managesystem2.client.activity.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

final class SurveyItemClickListener implements AdapterView.OnItemClickListener {
	final SurveyCenterActivity activity;

	/**
	 * The label list shown by the adapter; only its size is used, to find the trailing refresh
	 * entry.
	 */
	final ArrayList labels;

	SurveyItemClickListener(SurveyCenterActivity inActivity, ArrayList labelsv) {
		this.activity = inActivity;
		this.labels = labelsv;
	}

	public final void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		// With two surveys the labels have size 3, so position 2 reloads. Position 1 opens
		// surveyItems[1], sending its id as "surveyid".
		if (arg2 == labels.size() - 1) {
			activity.loadSurveyList();
		} else {
			Intent intent = new Intent(activity,SurveyContentWebActivity.class);
			Bundle bd = new Bundle();
			bd.putString("surveyid",((String[])activity.surveyItems.get(arg2))[0]);				
			intent.putExtras(bd);
			activity.startActivity(intent);	
		}
	}
}
