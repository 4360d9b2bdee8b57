/*
 * Gives the view an outline covering its full bounds, with corners rounded by the fixed radius
 * passed at construction, recomputed from the current size.
 */
package com.torsazo.nightmode.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

// 圆弧背景剪裁提供器
public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final int radius;

    public RoundOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0,0,view.getWidth(), view.getHeight(), this.radius);
    }
}
