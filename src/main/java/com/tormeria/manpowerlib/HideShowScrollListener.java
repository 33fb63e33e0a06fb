package com.tormeria.manpowerlib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Moves a bar of the given height along with the scroll (onMoved), and when the scroll settles
 * shows it whole (onShow) or hides it whole (onHide); the social bar follows the rule of
 * HideShowScrollListenerSN.
 */
public abstract class HideShowScrollListener extends HideShowScrollListenerSN {

    private final int toolbarHeight;
    private int toolbarOffset = 0;

    public HideShowScrollListener(Context context, int toolbarHeight) {
        super(context);
        this.toolbarHeight = toolbarHeight;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Clamped to 0..toolbarHeight. With height 100 and offset 90, dy 30 gives 100 and dy -120
        // gives 0.
        toolbarOffset = Math.max(0, Math.min(toolbarHeight, toolbarOffset + dy));
        onMoved(toolbarOffset);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Snaps to the nearer end. With height 100, an offset under 50 shows the bar and 50 or
            // more hides it.
            if (toolbarOffset < toolbarHeight / 2) {
                toolbarOffset = 0;
                onShow();
            } else {
                toolbarOffset = toolbarHeight;
                onHide();
            }
        }
    }

    public abstract void onMoved(int distance);

    public abstract void onShow();

    public abstract void onHide();
}
