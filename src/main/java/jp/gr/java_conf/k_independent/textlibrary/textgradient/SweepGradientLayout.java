/*
 * A gradient picker panel for sweep gradients. Its constructor inflates its own layout into
 * itself, then runs GradientPicker's view lookup and setup in that order.
 */
package jp.gr.java_conf.k_independent.textlibrary.textgradient;

import app.res.LayoutIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

/**
 * 掃引グラデーションを設定するレイアウトクラス
 */

public final class SweepGradientLayout extends GradientPicker {
    /**
     * 掃引グラデーションを設定するレイアウトクラス
     * @param context アクティビティのコンテキスト
     * @param attrs 拡張プロパティ
     */
    public SweepGradientLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SweepGradientLayout(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        findViews();
        init();
    }

    private void inflateLayout() {
        // Attaches the inflated views directly to this layout before findViews runs.
        LayoutInflater.from(getContext()).inflate(LayoutIds.layout_sweep_gradient, this, true);
    }
}
