/*
 * Clips a FrameLayout and its children to a rounded rectangle. The constructor reads the
 * cornerRadius attribute, passes it to RoundOutlineProvider as the view's outline, and turns on
 * outline clipping.
 */
package com.torsazo.nightmode.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torsazo.nightmode.R;

// 封装一个简单的高效率圆角布局
@SuppressWarnings("unused")
public final class CornerLayout extends FrameLayout {
    // 构造函数
    // setCornerRadius 函数即为初始化圆角背景圆弧比例的处理方法
    // 这里利用 obtainStyledAttributes 获取在 xml 中定义的圆角数值
    public CornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.CornerLayout);
        // In pixels, falling back to 20px when unset.
        final float cornerRadius = attrArray.getDimension(R.styleable.CornerLayout_cornerRadius, 20f);
        attrArray.recycle();
        // The cast drops the fraction, so 12.7px becomes a radius of 12.
        setCornerRadius((int) cornerRadius);
        // Without clipping, the outline would only shape the shadow, and children would still draw
        // over the corners.
        setClipToOutline(true);
    }

    // 定义初始化圆角背景圆弧比例方法
    // 通过视图轮廓提供器裁剪出圆角
    private void setCornerRadius(final int cornerRadius){
        setOutlineProvider(new RoundOutlineProvider(cornerRadius));
    }
}
