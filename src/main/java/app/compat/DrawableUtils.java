/*
 * Helpers that build, tint and shape Android drawables and outlines on different platform
 * versions. Most methods branch on VERSION.SDK_INT. They use the public API where the running
 * platform has it, and otherwise fall back to an older route, reflection, or a skipped step. The
 * methods share no state, so each can be called on its own. The tint helpers return the drawable
 * to use, which can be a different object from the one passed in.
 */
package app.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources.NotFoundException;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.util.Xml;

import androidx.core.graphics.drawable.DrawableCompat;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DrawableUtils {

    /**
     * Stacks topDrawable centered over bottomDrawable. If one side is null the other is returned
     * as is, and if both are null the result is null.
     */
    public static Drawable layerWithFallback(Drawable bottomDrawable, Drawable topDrawable) {
        if (bottomDrawable == null) {
            return topDrawable;
        }
        if (topDrawable == null) {
            return bottomDrawable;
        }
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{bottomDrawable, topDrawable});
        int topWidth = topDrawable.getIntrinsicWidth();
        int topHeight = topDrawable.getIntrinsicHeight();
        // A Drawable reports -1 when it has no intrinsic size, so such a top layer takes the
        // bottom's full size.
        if (topWidth == -1 || topHeight == -1) {
            topWidth = bottomDrawable.getIntrinsicWidth();
            topHeight = bottomDrawable.getIntrinsicHeight();
        } else if (topWidth <= bottomDrawable.getIntrinsicWidth()
                && topHeight <= bottomDrawable.getIntrinsicHeight()) {
            topWidth = topDrawable.getIntrinsicWidth();
            topHeight = topDrawable.getIntrinsicHeight();
        } else {
            // Scale the top layer down to fit the bottom one, keeping its aspect ratio.
            float topWidthRatio = (float) topDrawable.getIntrinsicWidth() / topDrawable.getIntrinsicHeight();
            float bottomWidthRatio = (float) bottomDrawable.getIntrinsicWidth() / bottomDrawable.getIntrinsicHeight();
            // Tops with the wider ratio are limited by width, the others by height. E.g. bottom
            // 48x48 and top 96x64: ratio 1.5 >= 1.0, giving 48x32, while a 64x96 top gives 32x48.
            // A 40x60 top also lands here, because only its height overflows.
            if (topWidthRatio >= bottomWidthRatio) {
                topWidth = bottomDrawable.getIntrinsicWidth();
                topHeight = (int) (topWidth / topWidthRatio);
            } else {
                topHeight = bottomDrawable.getIntrinsicHeight();
                topWidth = (int) (topHeight * topWidthRatio);
            }
        }
        // Per-layer size and gravity exist from API 23. Earlier versions get the same centering
        // through insets, e.g. a bottom 48 wide and a top 32 wide give 8 on each side.
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            drawable.setLayerSize(1, topWidth, topHeight);
            drawable.setLayerGravity(1, Gravity.CENTER);
        } else {
            int marginH = (bottomDrawable.getIntrinsicWidth() - topWidth) / 2;
            int marginV = (bottomDrawable.getIntrinsicHeight() - topHeight) / 2;
            drawable.setLayerInset(1, marginH, marginV, marginH, marginV);
        }
        return drawable;
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList color, Mode tintMode) {
        return applyTint(drawable, color, tintMode, false);
    }

    /**
     * Below API 23 this passes threadSafe as true, so the drawable is mutated even when no tint
     * list is given.
     */
    public static Drawable tintDrawableLegacy(Drawable drawable, ColorStateList tint, Mode tintMode) {
        return applyTint(drawable, tint, tintMode, VERSION.SDK_INT < VERSION_CODES.M);
    }

    /**
     * With a tint list, the drawable is wrapped and mutated so the mode set here stays on this
     * instance and not on others sharing its constant state, and callers must keep the returned
     * object. A null value with threadSafe false returns the input untouched.
     */
    public static Drawable applyTint(Drawable drawable, ColorStateList value, Mode mode, boolean threadSafe) {
        if (drawable == null) {
            return null;
        }
        if (value != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            if (mode != null) {
                DrawableCompat.setTintMode(drawable, mode);
            }
        } else if (threadSafe) {
            drawable.mutate();
        }
        return drawable;
    }

    /**
     * The input array is never modified. If state_checked is already present, the same array
     * comes back. Otherwise a copy either gets it in the first 0 slot, e.g. {5,0} to
     * {5,state_checked}, or grows by one.
     */
    public static int[] addCheckedState(int[] stateSet) {
        int i;
        // The scan ends at whichever comes first, a state_checked or a 0, so entries after the
        // first 0 are never looked at.
        for (i = 0; i < stateSet.length; i++) {
            if (stateSet[i] == android.R.attr.state_checked) {
                return stateSet;
            }
            if (stateSet[i] == 0) {
                int[] newSet = stateSet.clone();
                newSet[i] = android.R.attr.state_checked;
                return newSet;
            }
        }
        // Reached only with neither a 0 slot nor state_checked, e.g. {5,6} becomes
        // {5,6,state_checked}.
        int[] grownSet = Arrays.copyOf(stateSet, stateSet.length + 1);
        grownSet[stateSet.length] = android.R.attr.state_checked;
        return grownSet;
    }

    /**
     * Length is kept: the remaining values shift left and the tail is 0, e.g. {1,state_checked,2}
     * gives {1,2,0}.
     */
    public static int[] removeCheckedState(int[] stateSet) {
        // Java zero-fills a new int array, which is what leaves the 0 tail.
        int[] newSet = new int[stateSet.length];
        int j = 0;
        for (int i : stateSet) {
            if (i != android.R.attr.state_checked) {
                newSet[j] = i;
                j++;
            }
        }
        return newSet;
    }

    /**
     * Returns the attributes of the first element in XML resource resId, but only when that
     * element's name equals tag. TextUtils.equals compares by content and accepts null.
     */
    public static AttributeSet loadAttributeSet(Context context, int resId, CharSequence tag) {
        try {
            XmlPullParser parser = context.getResources().getXml(resId);
            int token;
            // The parser is left on the first start tag, so the attribute set belongs to that
            // element.
            do {
                token = parser.next();
                if (token == XmlPullParser.START_TAG) {
                    break;
                }
            } while (token != XmlPullParser.END_DOCUMENT);
            // An empty document reaches END_DOCUMENT without any start tag and fails here.
            if (token != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            } else if (TextUtils.equals(parser.getName(), tag)) {
                return Xml.asAttributeSet(parser);
            } else {
                throw new XmlPullParserException("Must have a <" + tag + "> start tag");
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse and read errors come out as Resources.NotFoundException carrying the id in
            // hex, e.g. 0x7f0b0001, with the original exception kept as the cause.
            NotFoundException ex = new NotFoundException("Can't load badge resource ID #0x" + Integer.toHexString(resId));
            ex.initCause(e);
            throw ex;
        }
    }

    public static void setOutlinePath(Outline outline, Path outlinePath) {
        // API 30 accepts any path. API 29 goes through setConvexPath, whose
        // IllegalArgumentException is caught and ignored. Older versions set only convex paths and
        // otherwise leave the outline unchanged.
        if (VERSION.SDK_INT >= VERSION_CODES.R) {
            outline.setPath(outlinePath);
        } else if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            try {
                outline.setConvexPath(outlinePath);
            } catch (IllegalArgumentException e) {
            }
        } else if (outlinePath.isConvex()) {
            outline.setConvexPath(outlinePath);
        }
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public static void setRippleRadius(RippleDrawable rippleDrawable, int radius) {
        // API 23 has a public setRadius. Older versions reach setMaxRadius by reflection, and any
        // lookup or call failure becomes an IllegalStateException with the cause kept.
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            rippleDrawable.setRadius(radius);
            return;
        }
        try {
            RippleDrawable.class.getDeclaredMethod("setMaxRadius", int.class).invoke(rippleDrawable, radius);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            throw new IllegalStateException("Couldn't set RippleDrawable radius", e);
        }
    }

    public static void setTintCompat(Drawable drawable, int tintColor) {
        // A color of 0 clears the tint rather than applying transparent black. API 21 exactly is
        // handled with a SRC_IN color filter instead of the tint API.
        boolean useTint = tintColor != 0;
        if (VERSION.SDK_INT == VERSION_CODES.LOLLIPOP) {
            if (useTint) {
                drawable.setColorFilter(tintColor, Mode.SRC_IN);
            } else {
                drawable.setColorFilter(null);
            }
        } else if (useTint) {
            DrawableCompat.setTint(drawable, tintColor);
        } else {
            DrawableCompat.setTintList(drawable, null);
        }
    }

    public static PorterDuffColorFilter createColorFilter(Drawable drawable, ColorStateList tint, Mode tintMode) {
        if (tint != null && tintMode != null) {
            // The color is picked for the drawable's current state set and falls back to 0 when
            // the list has no match. If either argument is null, no filter is made.
            int currentColor = tint.getColorForState(drawable.getState(), 0);
            return new PorterDuffColorFilter(currentColor, tintMode);
        }
        return null;
    }
}
