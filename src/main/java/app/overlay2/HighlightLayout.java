/*
 * Draws a translucent scrim over the screen with a rectangular hole around a target view, an arrow
 * and message placed above the hole, and a button that dismisses the overlay. After attachment,
 * the first global layout computes the hole from the target ids and moves the arrow and message.
 * onDraw then paints the scrim around that hole. Every touch on the scrim is consumed.
 */
package app.overlay2;

import jp.gr.java_conf.k_independent.picture_plus.R;
import app.util.DeviceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class HighlightLayout extends RelativeLayout implements View.OnClickListener {
    private final Path clipPath = new Path();
    private final Paint paint;
    private OnButtonClickListener listener;
    private final ImageView arrowView;
    private final TextView messageView;
    /**
     * The first id is the target. Any later ids add their left/top offsets. {-1} is the default,
     * and setTargetId never stores an array that starts with -1.
     */
    private int[] targetIds = {-1};
    private RectF highlightRect;

    public HighlightLayout(Context context) {
        this(context, null);
    }

    public HighlightLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default, and this turns drawing back on so the scrim appears.
        setWillNotDraw(false);
        View inflated = LayoutInflater.from(context).inflate(R.layout.text_on_screen, this, true);
        inflated.findViewById(R.id.overlay_button).setOnClickListener(this);
        arrowView = inflated.findViewById(R.id.overlay_arrow);
        messageView = inflated.findViewById(R.id.overlay_message);

        paint = new Paint();
        paint.setAntiAlias(true);
        int alpha = 200;
        int color = DeviceUtils.getDefaultColor(context);
        paint.setColor(androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha));
        paint.setStyle(Paint.Style.FILL);
    }

    // 위치 재배치
    private void positionViews() {
        // The arrow's bottom-right corner meets the hole's top-left corner, and the message sits
        // directly above the arrow. Example: a hole at (200, 500) and a 48x48 arrow give arrow
        // margins (152, 452). A message 60 tall then gets top margin 392.
        int x = Math.round(highlightRect.left - arrowView.getWidth());
        int y = Math.round(highlightRect.top - arrowView.getHeight());

        // 화살표 위치 이동
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        arrowParams.leftMargin = x;
        arrowParams.topMargin = y;
        arrowView.setLayoutParams(arrowParams);

        // 메시지 위치 이동
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
        textParams.topMargin = y - messageView.getHeight();
        messageView.setLayoutParams(textParams);
    }

    private RectF getClippingRect() {
        // The hole's corner is the target's left/top plus the left/top of each later id, which
        // adds offsets across nested parents. Width and height come from the target alone.
        // Example: a target at (10, 20) inside a container at (0, 300) gives a hole starting at
        // (10, 320).
        View target = getRootView().findViewById(targetIds[0]);
        int x = target.getLeft();
        int y = target.getTop();
        // targetIds 가 다단으로 중첩되어있을 수 있음
        for (int i = 1; i < targetIds.length; i++) {
            View view = getRootView().findViewById(targetIds[i]);
            x += view.getLeft();
            y += view.getTop();
        }
        int right = x + target.getWidth();
        int bottom = y + target.getHeight();
        return new RectF(x, y, right, bottom);
    }

    // View 가 화면에 나타났을 때 호출됨
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        highlightRect = getClippingRect();
                        positionViews();
                        // Removing the listener here means the hole and view positions are
                        // computed only once.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.overlay_button) {
            // 버튼을 누르면 오버레이 뷰를 삭제시키고 버튼클릭리스너를 호출시킨다.
            View layoutView = (View) getParent();
            if (layoutView instanceof ViewGroup) {
                ((ViewGroup) layoutView).removeView(this);
                if (listener != null)
                    listener.onButtonClicked();
            }
        }
    }

    // view 그리기
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // The path is built once, on the first draw. The whole view is added counter-clockwise and
        // the hole clockwise, so the opposite windings cancel under the default non-zero fill and
        // the hole stays unpainted. Later size changes do not rebuild it.
        if (clipPath.isEmpty()) {
            clipPath.addRect(
                    0,
                    0,
                    getWidth(),
                    getHeight(),
                    Path.Direction.CCW
            );
            clipPath.addRect(
                    highlightRect,
                    Path.Direction.CW
            );
        }
        canvas.drawPath(clipPath, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true swallows every touch, so views beneath the scrim get none.
        return true;
    }

    public void setOnButtonClickedListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setTargetId(int[] targetIds) {
        // An array starting with -1 is ignored, and the previous ids are kept.
        if (targetIds[0] == -1) return;
        this.targetIds = targetIds;
    }

    public interface OnButtonClickListener {
        void onButtonClicked();
    }
}
