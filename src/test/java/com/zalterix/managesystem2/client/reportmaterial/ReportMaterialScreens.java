package com.zalterix.managesystem2.client.reportmaterial;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import java.util.ArrayList;
import java.util.List;

/** What the report-centre and material tests do on the screens: the side menu, waiting for replies, reading tables and lists. */
final class ReportMaterialScreens {

    private ReportMaterialScreens() {
    }

    /** A report list's rows as "text|second line". */
    static List<String> items(Activity a) {
        ListView list = a.findViewById(R.id.lvContent);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            items.add(((TextView) item.findViewById(R.id.tvInfo)).getText() + "|" + ((TextView) item.findViewById(R.id.tvInfo2)).getText());
        }
        return items;
    }
}
