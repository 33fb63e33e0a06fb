/*
 * Checks the scroll rule of HideShowScrollListenerSN on a real RecyclerView. Scrolling down hides
 * the bar once more than 20 px have built up while it is shown, and scrolling up shows it again
 * the same way. Reaching the top shows it whatever the distance. The callbacks are recorded in
 * order and compared after each scroll.
 */
package com.tormeria.manpowerlib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HideShowScrollListenerSNTest {

    @Test
    public void socialBarHidesAfterTwentyPixelsDownShowsAfterTwentyUpAndAlwaysAtTheTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // 100 rows of 100 px give 10000 px of content in an 800 px window, so the downward scrolls
        // here are never cut short at the bottom.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("fila " + position);
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        // The list is measured and laid out by hand at 480 by 800, since scrollBy does nothing on
        // a RecyclerView that has no size.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        final List<String> calls = new ArrayList<>();
        // The anonymous subclass only records each callback, so the order of hides and shows can
        // be asserted.
        list.addOnScrollListener(new HideShowScrollListenerSN(activity) {
            @Override
            public void onHideSN() {
                calls.add("hide");
            }

            @Override
            public void onShowSN() {
                calls.add("show");
            }
        });

        list.scrollBy(0, 150);   // first row gone; distance 150 builds up
        assertEquals("[]", calls.toString());
        list.scrollBy(0, 10);    // the next move, past the 20 px down while shown: hides
        assertEquals("[hide]", calls.toString());
        // 300 px more while already hidden must not report a second hide.
        list.scrollBy(0, 300);
        assertEquals("[hide]", calls.toString());
        list.scrollBy(0, -15);   // 15 px up: not yet
        assertEquals("[hide]", calls.toString());
        list.scrollBy(0, -10);   // 25 px up in all
        assertEquals("[hide]", calls.toString());
        list.scrollBy(0, -5);    // the next move up, past the 20 px: shows
        assertEquals("[hide, show]", calls.toString());
        // The hide again comes on the move after the threshold is passed, as at the start.
        list.scrollBy(0, 100);
        list.scrollBy(0, 1);     // hidden again
        list.scrollBy(0, -1000); // back at the top: shown whatever the distance
        // The offset before the last move is 150+10+300-15-10-5+100+1 = 531 px. The -1000 scroll
        // stops at the top, which shows the bar.
        assertEquals("[hide, show, hide, show]", calls.toString());
    }
}
