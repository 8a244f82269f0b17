package com.zalterix.managesystem2.client.salesvolumeupload;

import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.controls.MyTableView;

import java.util.ArrayList;
import java.util.List;

/** Drives the business-query screens: their side menu, grids and result tables. */
final class BusinessQueryScreens {

    private BusinessQueryScreens() {
    }

    /** Opens and closes the side menu (which queries on closing) and waits for the reply. */
    static void menu(Activity a) throws Exception {
        a.findViewById(R.id.btnTopRightMenu).performClick();
        a.findViewById(R.id.btnTopRightMenu).performClick();
        settle(a);
    }

    /** Sets the menu's date range to November 2026. */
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
     * Waits until the screen has removed its progress dialogs (ids 0 and 1), i.e. its calls came
     * back. Robolectric's removeDialog forgets a dialog without dismissing it, so the shadow's
     * record tells, not isShowing.
     */
    static void settle(Activity a) throws Exception {
        waitFor(() -> dialogsClosed(a));
    }

    static boolean dialogsClosed(Activity a) {
        return shadowOf(a).getDialogById(0) == null && shadowOf(a).getDialogById(1) == null;
    }

    static List<String> rows(Activity a) {
        return rows(a, R.id.table);
    }

    /** The table's shown rows, cells joined with "||". */
    static List<String> rows(Activity a, int tableId) {
        MyTableView table = a.findViewById(tableId);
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

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
