/*
 * Turns string attributes from a layout description into styled text on a TextWidgetView.
 * setAttribute parses each key into a field, and applyStyle later pushes every field onto
 * nativeView in a fixed order. Sentinels mean "leave the view as is": Integer.MAX_VALUE for paint
 * flags, null for truncation and a negative line height. Every view call casts nativeView to
 * TextWidgetView, so nativeView must hold one before applyStyle or the set…2 helpers run.
 */
package com.bytedance.adsdk.ugeno.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.bytedance.adsdk.ugeno.component.BaseWidget;
import com.bytedance.adsdk.ugeno.util.ColorParser;
import com.bytedance.adsdk.ugeno.util.ValueParser;

public class TextWidget extends BaseWidget {
    protected String text;
    protected int textColor = Color.BLACK;
    private float textSize = 12;
    // 文本样式
    private int textStyle;

    // 最大行数
    private int maxLines = Integer.MAX_VALUE;

    // 行数
    private int lines;
    // 省略号的方式
    @Deprecated
    private TextUtils.TruncateAt ellipsize;
    /**
     * parseAlign returns this same value for unrecognised alignments.
     */
    private int gravity = 2;

    // 文本装饰（下划线、删除线）
    private int paintFlags = Integer.MAX_VALUE;

    // 换行时，行间的额外间距（仅 Android 9 以上生效，小于 0 时不设置）
    private float lineHeight = -1;

    // 阴影
    private int shadowColor;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;

    // 字重
    private float fontWeight = 400;

    // 省略号的方式
    private TextUtils.TruncateAt ellipsis;
    public TextWidget(Context context) {
        super(context);
    }

    @Override
    public void applyStyle() {
        super.applyStyle();
        // The literal string "null" becomes empty here, and setText2 then returns early on empty
        // text, so the view keeps whatever text it already shows.
        if (TextUtils.equals("null", text)) {
            text = "";
        }
        // 设置文本
        setText2(text);
        // 设置文本大小
        ((TextWidgetView) nativeView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // 设置文本颜色
        ((TextWidgetView) nativeView).setTextColor(textColor);
        ((TextWidgetView) nativeView).setLines(lines);
        // 设置最大行数
        ((TextWidgetView) nativeView).setMaxLines(maxLines);
        // 设置文本对齐方式
        ((TextWidgetView) nativeView).setGravity(gravity);
        ((TextWidgetView) nativeView).setIncludeFontPadding(false);
        // 设置下划线（为 Integer.MAX_VALUE 时不设置）
        setPaintFlags2(paintFlags);

        // 优先使用 ellipsis
        if (isEllipsis()) {
            // When isEllipsis() is false the older ellipsize field is used; in either branch a
            // null mode changes nothing, because setEllipsize2 ignores null.
            setEllipsize2(ellipsis);
        } else {
            // 否则, 可以通过设置 ellipsize 来设置
            setEllipsize2(ellipsize);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // lineHeight is passed as the spacing multiplier with zero added pixels, so 1.5 gives
            // one and a half line heights; the -1 default skips the call.
            if (lineHeight >= 0) {
                // 设置换行间距
                ((TextWidgetView) nativeView).setLineSpacing(0, lineHeight);
            }
        }
        ((TextWidgetView) nativeView).setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // 设置文本样式（加粗、斜体）
        if (textStyle == Typeface.BOLD) {
            ((TextWidgetView) nativeView).setTypeface(Typeface.DEFAULT, textStyle);
        } else {
            // For non-bold styles on API 28+, weight and italic are combined, e.g. fontWeight 600
            // with style italic gives a semi-bold italic; the int cast truncates 450.7 to 450.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, (int) fontWeight, textStyle == Typeface.ITALIC);
                ((TextWidgetView) nativeView).setTypeface(defaultTypeface);
            } else {
                // Below API 28 only the weight is considered: 500 or more switches to bold, and
                // anything lower leaves the typeface unchanged.
                if (fontWeight >= 500) {
                    ((TextWidgetView) nativeView).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                }
            }
        }
    }

    // 文本对齐方式
    private int parseAlign(String align) {
        // align must be non-null, since a switch on a null String throws NullPointerException.
        switch (align) {
            case "center":
                return Gravity.CENTER;
            case "right":
                return Gravity.RIGHT;
            case "left":
                return Gravity.LEFT;
            default:
                return 2;
        }
    }

    // 解析 ellipsize，该值为省略号的展现方式
    private TextUtils.TruncateAt parseEllipsize(String align) {
        // Also writes the ellipsize field as a side effect; "center" maps to MIDDLE, and an
        // unknown value clears the field to null.
        switch (align) {
            case "center":
                ellipsize = TextUtils.TruncateAt.MIDDLE;
                break;
            case "end":
                ellipsize = TextUtils.TruncateAt.END;
                break;
            case "start":
                ellipsize = TextUtils.TruncateAt.START;
                break;
            default:
                ellipsize = null;
        }
        return ellipsize;
    }

    // 解析 ellipsis，"none" 表示不设置
    private TextUtils.TruncateAt parseEllipsis(String value) {
        // Any value other than "none", including null, selects END truncation.
        if (TextUtils.equals(value, "none")) {
            return null;
        }

        return TextUtils.TruncateAt.END;
    }

    private int parseTextStyle(String align) {
        switch (align) {
            case "italic":
                return Typeface.ITALIC; // 2

            // bold 就是正常的加粗
            case "bold":
                return Typeface.BOLD; // 1

            // 正常
            case "normal":
            default:
                return Typeface.NORMAL;
        }
    }

    // 下划线和删除线
    private int parseTextDecoration(String align) {
        switch (align) {
            case "underline":
                return Paint.UNDERLINE_TEXT_FLAG; // 8
            case "strikethrough":
                return Paint.STRIKE_THRU_TEXT_FLAG; // 16
            case "none":
            default:
                // Unknown values and "none" return the sentinel that setPaintFlags2 skips.
                return Integer.MAX_VALUE;
        }
    }

    public TextWidgetView createTextView() {
        TextWidgetView textView = new TextWidgetView(context);
        // Registers this widget as the new view's listener before it is returned to createView.
        textView.setListener(this);
        return textView;
    }

    @Override
    public View createView() {
        return createTextView();
    }

    public void setText2(String text) {
        this.text = text;
        // The field is stored even when empty, but only non-empty text reaches the view.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (TextUtils.equals("null", text)) {
            // The literal "null" is pushed as an empty string, because the emptiness check ran on
            // the original value.
            this.text = "";
        }
        ((TextWidgetView) nativeView).setText(this.text);
    }

    // 设置下划线
    public void setPaintFlags2(int paintFlags) {
        // Stored before the sentinel check, so the field is kept even when the view is not
        // updated.
        this.paintFlags = paintFlags;
        if (this.paintFlags == Integer.MAX_VALUE) {
            return;
        }
        ((TextWidgetView) nativeView).setPaintFlags(paintFlags);
    }

    // 设置省略号的方式
    public void setEllipsize2(TextUtils.TruncateAt ellipsize) {
        if (ellipsize == null) {
            return;
        }
        ((TextWidgetView) nativeView).setEllipsize(ellipsize);
    }

    @Override
    public void setAttribute(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            // Null or empty keys are dropped before the base class sees them; all other keys go to
            // super first and are then matched here.
            return;
        }
        super.setAttribute(key, value);
        switch (key) {
            case "textSize":
                // Applied in dip units by applyStyle.
                textSize = ValueParser.parseFloat(value, 0.0f);
                break;
            case "textColor":
                textColor = ColorParser.parseColor(value);
                break;
            case "textStyle":
                textStyle = parseTextStyle(value);
                break;
            case "textAlign":
                gravity = parseAlign(value);
                break;
            case "maxLines":
                maxLines = ValueParser.parseInt(value, Integer.MAX_VALUE);
                break;
            case "ellipsize":
                ellipsize = parseEllipsize(value);
                break;
            case "ellipsis":
                ellipsis = parseEllipsis(value);
                break;
            case "textDecoration":
                paintFlags = parseTextDecoration(value);
                break;
            case "lineHeight":
                lineHeight = ValueParser.parseFloat(value, 1.0f);
                break;
            case "shadowColor":
                shadowColor = ColorParser.parseColor(value);
                break;
            case "shadowRadius":
            // shadowBlur is an alias that writes the same radius as shadowRadius.
            case "shadowBlur":
                shadowRadius = ValueParser.parseFloat(value, 0.0f);
                break;
            case "shadowDx":
                shadowDx = ValueParser.parseFloat(value, 0.0f);
                break;
            case "shadowDy":
                shadowDy = ValueParser.parseFloat(value, 0.0f);
                break;
            case "lines":
                // applyStyle calls setLines before setMaxLines, so maxLines replaces the upper
                // bound that setLines fixed; lines=3 with the default maxLines keeps at least
                // three lines and no cap.
                lines = ValueParser.parseInt(value, 0);
                break;
            case "fontWeight":
                fontWeight = ValueParser.parseFloat(value, 400f);
                break;
            case "text":
                // Falls through to default, which only breaks; the raw value is stored and a
                // literal "null" is converted later.
                this.text = value;
            default:
                break;
        }
    }
}
