/*
 * Converts a RecyclerView's scrolling into onHideSN and onShowSN calls. Downward scroll that
 * builds up past 20 pixels while the controls are visible hides them. Upward scroll past 20 pixels
 * while they are hidden shows them. Showing the first item also shows them. The list must use a
 * LinearLayoutManager.
 */
package com.tormeria.manpowerlib;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class HideShowScrollListenerSN extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD_SN = 20;
    private int mScrolledDistance_SN = 0;
    private boolean mControlsVisible_SN = true;

    public HideShowScrollListenerSN(Context context) {

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // At the top the controls are forced visible, but the stored distance is not reset here.
        if(firstVisibleItem == 0)
        {
            if(!mControlsVisible_SN)
            {
                onShowSN();
                mControlsVisible_SN = true;
            }
        }
        else
        {
            if (mScrolledDistance_SN > HIDE_THRESHOLD_SN && mControlsVisible_SN)
            {
                onHideSN();
                mControlsVisible_SN = false;
                mScrolledDistance_SN = 0;
            } else if (mScrolledDistance_SN < -HIDE_THRESHOLD_SN && !mControlsVisible_SN)
            {
                onShowSN();
                mControlsVisible_SN = true;
                mScrolledDistance_SN = 0;
            }
        }

        // Only scroll in the direction that could change the state is added. For example, dy 15
        // and then 10 while visible gives 25, which is over 20 and hides on the next callback.
        if((mControlsVisible_SN && dy>0) || (!mControlsVisible_SN && dy<0))
        {
            mScrolledDistance_SN += dy;
        }
    }

    public abstract void onHideSN();

    public abstract void onShowSN();

}
