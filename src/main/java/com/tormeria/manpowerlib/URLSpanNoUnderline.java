package com.tormeria.manpowerlib;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * URLSpan that draws its link without an underline and in a color chosen by the caller.
 */
public class URLSpanNoUnderline extends URLSpan
{
    int color;
    Context context;

    public URLSpanNoUnderline(Context context, String p_Url, int color) {
        super(p_Url);
        this.color = color;
        this.context = context;
    }

    @Override public void updateDrawState(TextPaint p_DrawState) {
        super.updateDrawState(p_DrawState);
        p_DrawState.setUnderlineText(false);
        // color must be a color resource id; it is resolved through the context on each draw.
        p_DrawState.setColor(context.getResources().getColor(color));
    }
}
