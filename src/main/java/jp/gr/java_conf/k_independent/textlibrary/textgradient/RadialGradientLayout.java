/*
 * A gradient picker panel for radial gradients. Its constructor inflates its own layout into
 * itself, then runs GradientPicker's view lookup and setup. It also holds a listener of the
 * GradientChangeListener type declared in LinearGradientLayout and serves as a seek bar change
 * listener.
 */
package jp.gr.java_conf.k_independent.textlibrary.textgradient;

import app.res.LayoutIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.SeekBar;

public final class RadialGradientLayout extends GradientPicker implements SeekBar.OnSeekBarChangeListener {
    /**
     * Set and read only through setListener and getListener; it stays null until set.
     */
    private LinearGradientLayout.GradientChangeListener listener;

    /**
     * 半径グラデーションのパレットを表示するレイアウトクラス
     * @param context アクティビティのコンテキスト
     * @param attrs 拡張プロパティ
     */
    public RadialGradientLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadialGradientLayout(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before findViews so the child views exist when they are looked up.
        inflateLayout();
        findViews();
        init();
    }

    private void inflateLayout() {
        // attachToRoot is true, so the inflated views become children of this layout.
        LayoutInflater.from(getContext()).inflate(LayoutIds.layout_radial_gradient, this, true);
    }

    //見つけたViewを対応する変数に格納する
    @Override
    protected void findViews() {
        super.findViews();
    }

    @Override
    protected void init() {
        super.init();
    }

    public void setListener(LinearGradientLayout.GradientChangeListener listener) {
        this.listener = listener;
    }

    public LinearGradientLayout.GradientChangeListener getListener() {
        return listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
