/*
 * A view that fills its whole area with one rectangle drawn through a single Paint. setShader puts
 * the gradient on that paint and invalidates, so the next onDraw paints the new gradient across
 * the bar.
 */
package jp.gr.java_conf.k_independent.textlibrary.textgradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * グラデーションを表示するViewクラス
 */
public class GradientBar extends View {
    private Paint paint;

    public GradientBar(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }
    public GradientBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 自身のViewを描画する
     * @param canvas 描画対象のキャンバス
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Covers the area from 0 to the width and 0 to the height. Until a shader is set, the
        // paint's default color is used.
        canvas.drawRect(0,0,getWidth(),getHeight(),paint);
    }

    /**
     * グラデーションを変更し自身の表示を更新する
     * @param shader グラデーション
     */
    public void setShader(Shader shader) {
        if (paint != null) {
            paint.setShader(shader);
            invalidate();
        }
    }
}
