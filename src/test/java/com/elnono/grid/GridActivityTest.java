/*
 * Checks, with no server or session, that the grid screen's list holds thirty cells and that the
 * first is numbered 1.
 */
package com.elnono.grid;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnono.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C23: the 30-cell grid. */
@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

    @Test
    public void showsThirtyNumberedCells() {
        GridActivity grid = Robolectric.buildActivity(GridActivity.class).setup().get();
        RecyclerView rv = grid.findViewById(R.id.recyclerViewGrid);
        // Measuring and laying out at a fixed 1080×1920 makes the RecyclerView bind its visible
        // rows; without a layout pass, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals(30, rv.getAdapter().getItemCount());
        assertEquals("1", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewGridItem)).getText().toString());
    }
}
