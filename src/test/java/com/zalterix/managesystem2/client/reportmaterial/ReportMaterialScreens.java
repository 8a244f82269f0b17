package com.zalterix.managesystem2.client.reportmaterial;

import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.controls.MyTableView;

import java.util.ArrayList;
import java.util.List;

/** What the report-centre and material tests do on the screens: the side menu, waiting for replies, reading tables and lists. */
final class ReportMaterialScreens {

    private ReportMaterialScreens() {
    }

    /** Opens and closes the side menu (the screen queries on closing) and waits for the reply. */
    static void menu(Activity a) throws Exception {
        a.findViewById(R.id.btnTopRightMenu).performClick();
        a.findViewById(R.id.btnTopRightMenu).performClick();
        settle(a);
    }

    /** Sets the menu's dates to November 2026. */
    static void november(Activity a) {
        ((DatePicker) a.findViewById(R.id.dp_begindate)).updateDate(2026, 10, 1);
        ((DatePicker) a.findViewById(R.id.dp_enddate)).updateDate(2026, 10, 30);
    }

    /** Taps the grid entry with this text. */
    static void pick(Activity a, int gridId, String entry) {
        AdapterView<?> grid = a.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (entry.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        fail("no entry " + entry);
    }

    /**
     * Waits until the screen's calls came back: each call shows progress dialog 0 or 1 and
     * removes it when its reply arrives (under Robolectric removeDialog forgets the dialog
     * without closing it).
     */
    static void settle(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).getDialogById(0) == null && shadowOf(a).getDialogById(1) == null);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The table's rows, cells joined with "||". */
    static List<String> rows(Activity a) {
        MyTableView table = a.findViewById(R.id.table);
        LinearLayout fixed = table.findViewById(R.id.table_fix_column);
        LinearLayout content = table.findViewById(R.id.table_content);
        List<String> rows = new ArrayList<>();
        for (int i = 0; table.getVisibility() == View.VISIBLE && i < fixed.getChildCount(); i++) {
            StringBuilder row = new StringBuilder(((TextView) fixed.getChildAt(i)).getText());
            LinearLayout cells = (LinearLayout) content.getChildAt(i);
            for (int c = 0; c < cells.getChildCount(); c++)
                row.append("||").append(((TextView) cells.getChildAt(c)).getText());
            rows.add(row.toString());
        }
        return rows;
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
