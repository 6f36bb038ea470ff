/*
 * An image view that draws one anti-aliased filled circle at its center instead of an image. The
 * circle's color is set through setColor, which redraws the view.
 */
package jp.gr.java_conf.k_independent.textlibrary.textgradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class GradientChildView extends androidx.appcompat.widget.AppCompatImageView {
    private Paint paint;//描画パレット

    public GradientChildView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }
    public GradientChildView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Paintクラスの初期化をする
     */
    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * View描画
     * @param canvas 描画対象キャンバス
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float center_x = getWidth() / 2f;
        float center_y = getHeight() / 2f;
        // The radius comes from the width alone. A 100 px wide view gets a 40 px radius, and a
        // view shorter than 80% of its width clips the circle.
        float r = getWidth() / 2f * 0.8f;
        // super.onDraw is not called, so any drawable set on the image view is not drawn.
        canvas.drawCircle(center_x,center_y,r,paint);
    }

    /**
     * 丸い形の色付きのViewを定義する
     * @param color 色
     */
    public void setColor(int color) {
        //色付き丸を書き換え
        paint.setColor(color);
        invalidate();
    }
}
