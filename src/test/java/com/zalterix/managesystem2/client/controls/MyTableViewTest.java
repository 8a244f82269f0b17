/*
 * Checks MyTableView, which puts the first column and its header in their own fixed layouts and
 * the other columns in separate title and content layouts. setUp builds the table on a Robolectric
 * activity and records each row index its click listener reports. The tests then read cell text
 * back from the part layouts by id.
 */
package com.zalterix.managesystem2.client.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTableViewTest {

    private MyTableView table;
    private final List<Integer> clickedRows = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        table = new MyTableView(activity);
        table.setRowClickListener(new MyTableView.OnRowClickListener() {
            @Override
            public void onRowClick(int rowIndex) {
                clickedRows.add(rowIndex);
            }
        });
    }

    private LinearLayout part(int id) {
        return (LinearLayout) table.findViewById(id);
    }

    private static String text(LinearLayout layout, int i) {
        return ((TextView) layout.getChildAt(i)).getText().toString();
    }

    @Test
    public void headersArePairsOfLabelAndWidthWithTheFirstColumnFixed() {
        // Values come in label/width pairs: Dealer fills the fixed title alone, and Qty and Amount
        // go to the other title, which puts Amount at index 1.
        table.setHeaders("Dealer,80,Qty,40,Amount,60");
        assertEquals(1, part(R.id.table_fix_title).getChildCount());
        assertEquals("Dealer", text(part(R.id.table_fix_title), 0));
        assertEquals("Amount", text(part(R.id.table_title), 1));

        // Two pairs leave only Qty, so headers are replaced rather than appended. Three values
        // leave a label without a width and must throw.
        table.setHeaders("Dealer,80,Qty,40");
        assertEquals(1, part(R.id.table_title).getChildCount());
        try {
            table.setHeaders("Dealer,80,Qty");
            fail("odd header count");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void rowsSplitOnDoubleBarKeepingEmptyCellsAndReportFirstColumnClicks() throws Exception {
        table.setHeaders("Dealer,80,Qty,40,Amount,60");
        // "North||3||" keeps an empty Amount cell. "extra" has no header and is dropped, so both
        // content rows hold two cells.
        table.setRows(Arrays.asList("North||3||", "East||5||120||extra"));

        LinearLayout fixed = part(R.id.table_fix_column);
        LinearLayout content = part(R.id.table_content);
        assertEquals("East", text(fixed, 1));
        LinearLayout first = (LinearLayout) content.getChildAt(0);
        assertEquals(2, first.getChildCount());
        assertEquals("", text(first, 1));
        assertEquals(2, ((LinearLayout) content.getChildAt(1)).getChildCount());

        // Only the fixed-column click reaches the listener, with row 1. The content click instead
        // shows a toast of the row's first column and the cell text, North:3.
        fixed.getChildAt(1).performClick();
        first.getChildAt(0).performClick();
        assertEquals(Arrays.asList(1), clickedRows);
        assertTrue(ShadowToast.showedToast("North:3"));
    }
}
