package com.tormeria.manpowerlib;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * URLSpan that draws its link without an underline and in a color chosen by the caller.
 */
public class URLSpanNoUnderline extends URLSpan
{
    /**
     * This default is overwritten by the constructor every time.
     */
    int color_2 = R.color.txt_link;
    Context context;

    public URLSpanNoUnderline(Context context, String p_Url, int color) {
        super(p_Url);
        color_2 = color;
        this.context = context;
    }

    @Override public void updateDrawState(TextPaint p_DrawState) {
        super.updateDrawState(p_DrawState);
        p_DrawState.setUnderlineText(false);
        // color_2 must be a color resource id; it is resolved through the context on each draw.
        p_DrawState.setColor(context.getResources().getColor(color_2));
    }
}
