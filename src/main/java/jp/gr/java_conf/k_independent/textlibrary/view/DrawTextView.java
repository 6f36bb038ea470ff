/*
 * Renders a StyledText model with view zoom plus the model's rotation, skew, size and 3D matrix,
 * and turns touches into panning, text dragging, character taps and eraser strokes. onDraw
 * applies, in order, zoom around the view centre, the text origin plus drag offset, and the model
 * transforms; findCharIndexAt repeats that chain forward to hit-test character regions, and
 * mapToTextSpace applies it in reverse to put eraser points into text coordinates. charRegions
 * holds one entry per code unit of each line and is rebuilt by updateCharRegions for horizontal or
 * vertical layout. The single-character builders overwrite one entry, so they need that list built
 * first. An eraser stroke accumulates in eraserPath and eraserFillPath from ACTION_DOWN to
 * ACTION_UP, then is stored as an EraserSession on the model, whose combined path onDraw clips out
 * of the text.
 */
package jp.gr.java_conf.k_independent.textlibrary.view;

import app.util.GlyphTexts;
import app.util.TextLayoutKt;
import app.util.TextPosition;

import menu.CanvasDrawer;

import app.text.effect.StrokeSettings;
import app.text.effect.TextPerCharKt;

import display.DisplayScale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.icu.text.BreakIterator;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.gr.java_conf.k_independent.textlibrary.text.EraserSession;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

/**
 * テキスト描画と編集操作を統合したカスタム View。
 * <p>
 * 主な役割:
 * - StyledText の描画 (横書き/縦書き、効果適用)
 * - 文字選択・ダブルタップ判定と文字矩形の計算
 * - 消しゴム（ストローク生成・消去セッションの保持）
 * - ズーム/パン/回転/スキュー/3D 変換の適用
 * - TextViewのメニュー/オーバーレイとの連携（コールバック）
 */
public class DrawTextView extends View {

    /**
     * タップイベントを上位に通知するリスナー。
     */
    public interface TapListener {
        /**
         * Receives the result of findCharIndexAt, which is BreakIterator.DONE (-1) when the tap
         * hits no character region.
         */
        void onCharTapped(int index);

        /**
         * Also receives -1 on a miss; unlike a single tap, a double tap does not change
         * selectedIndex.
         */
        void onCharDoubleTapped(int index);
    }

    /**
     * 消しゴム位置の基準。
     */
    public enum Alignment {LEFT, CENTER, RIGHT}

    /**
     * 消しゴムストロークの塗りつぶし領域を求めるための Paint。
     */
    public static final Paint eraserStrokePaint;

    static {
        // One Paint shared by every instance; round caps and joins make getFillPath produce a
        // stroke outline with rounded ends and corners, and the width is reset on every move from
        // getRadiusOnEraser.
        eraserStrokePaint = new Paint();
        eraserStrokePaint.setStyle(Paint.Style.STROKE);
        eraserStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        eraserStrokePaint.setStrokeJoin(Paint.Join.ROUND);
    }
    // ===== 構成要素 =====
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    // ===== パス/領域再利用 =====
    private final Region selectionRegion = new Region();
    private final Region clipRegion = new Region();
    private final RectF bounds = new RectF();
    private final Path selectionPath = new Path();
    // ===== 消しゴム =====
    private final Path eraserPath = new Path();
    private final Path eraserFillPath = new Path();
    /**
     * Stroke points in text space as parallel lists: index i of eraserXs pairs with index i of
     * eraserYs.
     */
    private final ArrayList<Float> eraserXs = new ArrayList<>();
    private final ArrayList<Float> eraserYs = new ArrayList<>();
    /**
     * Index matches the code-unit position: the first unit of a grapheme cluster gets its outline,
     * and the remaining units get empty regions.
     */
    protected final ArrayList<Region> charRegions = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    /**
     * 10 density-independent pixels, e.g. 30 px at density 3; used only for the screen-space
     * cursor.
     */
    private final float eraserCircleRadius = DisplayScale.getDensity() * 10;
    /**
     * Previous mapped stroke point; it becomes the control point of the next quadratic segment.
     */
    private final float[] touchPoint = new float[2];
    private final float[] mappedPoint = new float[2];
    /**
     * Scratch target for mapping the last touch into text space during onDraw.
     */
    private final float[] tmpPoint2 = new float[2];
    protected StyledText textModel;
    /**
     * テキスト描画原点（ピクセル）。
     */
    protected float textOriginX;
    protected float textOriginY;
    /**
     * レイアウトの再計算が必要か。
     */
    protected boolean needsLayout = true;
    /**
     * 1 文字でも選択されているか。
     */
    protected boolean hasSelection = false;
    /**
     * gesture の有効化状態。
     */
    protected boolean gestureEnabled = false;
    /**
     * テキスト描画位置の微調整（ユーザーのドラッグ等）。
     */
    private float textMoveDiffX;
    private float textMoveDiffY;
    /**
     * カスタム描画用コールバック。
     */
    protected CanvasDrawer textMenuListener;
    private boolean scaling = false;
    /**
     * マルチタッチ時のアクティブポインタ ID。
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Last screen position of the active pointer; each move computes its delta against it and then
     * overwrites it.
     */
    private float pointerX;
    private float pointerY;
    /**
     * Cached by set(); every region builder uses these as the row height and the vertical column
     * width.
     */
    private float lineHeight;
    private float columnWidth;
    private boolean showDrawText = true;
    /**
     * ピンチ等によるズーム倍率。
     */
    private float scaleFactor = 1.0f;
    private boolean canMoveText = false;
    /**
     * 選択済み文字 index（TextLayout のグローバル index）。
     */
    protected int selectedIndex = -1;
    /**
     * Stroke width in screen pixels; getRadiusOnEraser divides it by the zoom before it is used in
     * text space.
     */
    private int eraserStrokeWidth = 0;
    /**
     * Distance in screen pixels that applyAlignmentOffset shifts the erase point away from the
     * finger.
     */
    private int eraserPollDistance = 0;
    private boolean eraserOn = false;

    public DrawTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These paints are declared below the constructor, but Java runs field initializers before
        // the constructor body, so they already exist here.
        eraserCirclePaint.setAntiAlias(true);
        eraserCirclePaint.setStyle(Paint.Style.FILL);
        eraserCirclePaint.setColor(Color.argb(100, 3, 169, 244));
        eraserCursorPaint.setStyle(Paint.Style.FILL);
        eraserCursorPaint.setColor(Color.argb(255, 3, 169, 169));
        // Tap detection goes through GestureListener and pinch zoom through ScaleListener;
        // onTouchEvent feeds both.
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Chooses the direction of the poll-distance offset applied to eraser points; CENTER shifts
     * straight up.
     */
    private Alignment eraserAlignment = Alignment.CENTER;
    private final Paint eraserCirclePaint = new Paint();
    private final Paint eraserCursorPaint = new Paint();
    /**
     * When true, the live stroke is clipped out of the text as it is drawn; when false, each move
     * removes the stroke area from the stored erased path instead.
     */
    private boolean eraserEffect = true;
    /**
     * テキスト、選択枠、消しゴムカーソルの描画。
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Nothing is drawn until set() supplies a model, so every model access below can assume it
        // is non-null.
        if (textModel != null) {
            // レイアウト未確定なら計算
            updateLayout();
            canvas.save();
            // Zoom pivots on the view centre, so scaling keeps the centre fixed; touch deltas and
            // eraser radii are divided by scaleFactor to compensate.
            canvas.scale(scaleFactor, scaleFactor, getWidth() / 2f, getHeight() / 2f);
            // Offset that places the callback drawings in the same coordinates as screenToText:
            // text origin minus the model's own stored position.
            float matrixX = textOriginX - textModel.posX;
            float matrixY = textOriginY - textModel.posY;
            if (textMenuListener != null) {
                canvas.save();
                canvas.translate(matrixX, matrixY);
                textMenuListener.onDrawBackground(canvas);
                canvas.restore();
            }
            if (showDrawText) {
                // Half the text size is the pivot for rotation and size scaling, so both act about
                // the text centre.
                final float mx = textModel.getHalfTextWidth();
                final float my = textModel.getHalfTextHeight();
                final Matrix textTransform = textModel.getText3DTransformation().getMatrix();
                final Path eraserPath = textModel.getEraserSessions().getPath();
                canvas.save();
                // Order matters and is mirrored in findCharIndexAt (forward) and mapToTextSpace
                // (inverse): origin, drag offset, rotate, skew, size, then the 3D matrix.
                canvas.translate(textOriginX, textOriginY);
                canvas.translate(textMoveDiffX, textMoveDiffY);
                canvas.rotate(textModel.degree, mx, my);
                canvas.skew(textModel.skewX, textModel.skewY);
                canvas.scale(textModel.sizeX, textModel.sizeY, mx, my);
                if (!textTransform.isIdentity()) {
                    canvas.concat(textTransform);
                }
                // The underlay is drawn before any clipping, so erasing removes only the text
                // drawn later.
                StrokeSettings.drawUnderlay(canvas, textModel);
                //テキスト選択枠描画
                if (hasSelection && !textModel.isHorizontalMode() && selectedIndex != -1 && selectedIndex >= 0 && selectedIndex < charRegions.size()) {
                    // The stored region is already in text space, so its boundary path draws
                    // correctly under the canvas transform set up above.
                    canvas.drawPath(charRegions.get(selectedIndex).getBoundaryPath(), StrokeSettings.selectionPaint);
                }
                if (eraserOn) {
                    // The preview circle is drawn before the clips so it is not erased; its radius
                    // is half the stroke width, matching the stroke's outline.
                    mapToTextSpace(lastTouchX, lastTouchY, tmpPoint2);
                    canvas.drawCircle(tmpPoint2[0], tmpPoint2[1], getRadiusOnEraser() * 0.5f, eraserCirclePaint);
                    if (eraserEffect) {
                        // clipOutPath exists from API 26; older versions get the same subtraction
                        // through clipPath with Region.Op.DIFFERENCE.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            canvas.clipOutPath(eraserFillPath);
                        } else {
                            canvas.clipPath(eraserFillPath, Region.Op.DIFFERENCE);
                        }
                    }
                }
                //消去済み領域を除外
                if (!eraserPath.isEmpty()) {
                    // Removes every committed session's area so erased parts of the text stay
                    // hidden on each redraw.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canvas.clipOutPath(eraserPath);
                    } else {
                        canvas.clipPath(eraserPath, Region.Op.DIFFERENCE);
                    }
                }
                // Text is drawn last, under both clips and all the transforms; the restore below
                // drops them before the foreground callback.
                StrokeSettings.drawText(canvas, textModel);
                canvas.restore();
            }
            if (textMenuListener != null) {
                canvas.save();
                canvas.translate(matrixX, matrixY);
                textMenuListener.onDrawForeground(canvas);
                canvas.restore();
            }
            canvas.restore();
            // The cursor is drawn after the final restore, so it sits at the raw screen touch
            // point without zoom.
            if (eraserOn) drawEraserCursor(canvas);
        }
    }
    // 消しゴム座標
    private float lastTouchX;
    /**
     * lastTouchX/Y are raw screen coordinates of the eraser cursor; mapToTextSpace converts them
     * when needed.
     */
    private float lastTouchY;
    // オブジェクトドラッグ対応
    private boolean dragTextMode;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // The scale detector always sees events so it can start a pinch; the tap detector is
        // skipped while taps are disabled or a pinch is under way.
        scaleDetector.onTouchEvent(motionEvent);
        if (gestureEnabled && !scaling)
            gestureDetector.onTouchEvent(motionEvent);

        final int action = motionEvent.getAction();
        // Masking drops the pointer index bits so multi-touch actions match their base constants.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = motionEvent.getX();
                final float y = motionEvent.getY();
                // In eraser mode a touch starts a stroke instead of a pan or drag.
                if (eraserOn) {
                    startEraserStroke(x, y);
                } else {
                    // A drag of the text itself starts only if movement is allowed and the touch
                    // lands inside the text; otherwise moves pan the origin.
                    if (canMoveText) dragTextMode = hitTestTextMove(x, y);
                    else dragTextMode = false;
                    pointerX = x;
                    pointerY = y;
                }
                // Tracks the first finger; later moves read this pointer so a second finger does
                // not move the text.
                activePointerId = motionEvent.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                //タッチ値取得
                final int pointerIndex = motionEvent.findPointerIndex(activePointerId);
                // Moves are read from the tracked pointer, not from index 0, which may belong to
                // another finger.
                final float x = motionEvent.getX(pointerIndex);
                final float y = motionEvent.getY(pointerIndex);
                if (eraserOn) {
                    continueEraserStroke(x, y);
                } else {
                    if (!scaling) {
                        // Deltas are divided by the zoom because drawing is scaled; e.g. at
                        // scaleFactor 2 a 20 px finger move shifts the text 10 units, so it
                        // follows the finger.
                        final float dx = (x - pointerX) / scaleFactor;
                        final float dy = (y - pointerY) / scaleFactor;
                        // Both branches shift the drawn text the same way, but updateLayout
                        // subtracts textMoveDiff from the origin, so only origin changes survive a
                        // relayout.
                        if (dragTextMode) {
                            this.textMoveDiffX += dx;
                            this.textMoveDiffY += dy;
                        } else {//上下左右移動
                            this.textOriginX += dx;
                            this.textOriginY += dy;
                        }
                        // Lets the overlay follow the text while it moves.
                        if (textMenuListener != null) textMenuListener.onTextMoved();
                    }
                    pointerX = x;
                    pointerY = y;
                    invalidate();
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Lifting the finger commits the stroke as a session on the model.
                if (eraserOn) applyEraser();
                invalidate();
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts which pointer went up from the index bits of the action.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = motionEvent.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, tracking switches to pointer 0 or 1 and
                    // rebases the last position to it, so the next move does not jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    pointerX = motionEvent.getX(newPointerIndex);
                    pointerY = motionEvent.getY(newPointerIndex);
                    activePointerId = motionEvent.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Commits the current stroke and flags that the next keyboard move starts a new stroke at the
     * cursor.
     */
    public void resetEraserStroke() {
        applyEraser();
        strokeStartPending = true;
    }

    /**
     * 前の文字境界 index を返す。
     */
    public int previousCharBoundary(int currentIndex) {
        // Boundaries come from the normalized text, so indices are in that string's code units.
        final String text = GlyphTexts.normalize(textModel.getText());
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(text);
        int start = iterator.next();
        // Advances to the first boundary at or past currentIndex; previous() then gives the
        // boundary before it. E.g. "abc" with currentIndex 2 stops at 2 and returns 1.
        if (currentIndex > 0) {
            int end = start;
            while (end < currentIndex) {
                end = iterator.next();
            }
        } else {
            // From index 0 or below, the iterator runs to the end, so previous() returns the start
            // of the last character: "abc" gives 2, wrapping around.
            int end = start;
            while (end != BreakIterator.DONE) {
                end = iterator.next();
            }
        }
        return iterator.previous();
    }

    /**
     * 描画対象のテキストをセットし、行の高さと列幅を取得する。
     */
    public void set(StyledText data) {
        // lineHeight and columnWidth are cached here from the model; they are not refreshed unless
        // set() is called again.
        textModel = data;
        this.lineHeight = data.measureLineHeight();
        this.columnWidth = data.getFontHeight();
    }

    public void setCanMoveText(boolean canMoveText) {
        this.canMoveText = canMoveText;
    }

    public void setEraser(boolean eraserOn) {
        this.eraserOn = eraserOn;
    }

    public void setEraserEffect(boolean eraserEffect) {
        this.eraserEffect = eraserEffect;
        // Discards the fill of the current stroke so its preview does not carry over into the new
        // mode.
        eraserFillPath.reset();
    }

    public void setEraserMode(Alignment eraserAlignment) {
        this.eraserAlignment = eraserAlignment;
        invalidate();
    }

    public void setEraserPollDistance(int eraserPollDistance) {
        this.eraserPollDistance = eraserPollDistance;
    }

    public void setEraserStrokeWidth(int eraserStrokeWidth) {
        this.eraserStrokeWidth = eraserStrokeWidth;
    }

    public void setOnTapListener(TapListener listener) {
        this.tapListener = listener;
    }

    public void setOnTextMenuActionListener(CanvasDrawer listener) {
        this.textMenuListener = listener;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setShowDrawText(boolean showDrawText) {
        this.showDrawText = showDrawText;
        invalidate();
    }

    /**
     * レイアウトの再計算フラグを立て、即座に invalidate。
     */
    public void markLayoutDirty() {
        needsLayout = true;
        invalidate();
    }

    /**
     * 現在の selectedIndex に対応する Region を縦書き用に構築・更新する。
     */
    private void buildSelectedCharPathVertical() {
        // Columns run right to left, and the result overwrites entry selectedIndex, so charRegions
        // must already hold that index.
        if (textModel == null || selectedIndex == BreakIterator.DONE) return;

        final String[] lines = TextLayoutKt.splitLines(textModel);
        final int lineCount = lines.length;
        final int verticalLineSpace = textModel.verticalLineSpace;
        Paint paint = textModel.getPaint();
        float baseLineX = (lineCount - 1) * (columnWidth + verticalLineSpace);
        float baseLineY = -paint.ascent();

        final TextPosition position = new TextPosition();
        TextLayoutKt.findCharPosition(textModel, selectedIndex, position);
        final int line = position.getLine();
        final int c = position.getColumn();

        String text = lines[line];
        for (int j = 0; j < line; j++) {
            baseLineX -= columnWidth + (j < lineCount - 1 ? verticalLineSpace : 0);
        }

        // Moves down one row per character before the column position; e.g. 2 preceding
        // characters, lineHeight 30, char space 5 adds 70 to -ascent.
        baseLineY += GlyphTexts.charCount(text.substring(0, c)) * (lineHeight + textModel.verticalCharSpace);

        final int angle = textModel.getVerticalCharAngles()[selectedIndex];
        final float sx = textModel.getIndividualScalesX()[selectedIndex];
        final float sy = textModel.getIndividualScalesY()[selectedIndex];
        final int degree = textModel.getEachRotation()[selectedIndex];
        final float width = textModel.getWidths()[selectedIndex];
        final float posX = textModel.getVerticalCharPosXs()[selectedIndex];
        final float posY = textModel.getVerticalCharPosYs()[selectedIndex];

        // Centres the glyph's own width inside the column.
        float left0 = baseLineX + (columnWidth - width) / 2;
        float top0 = baseLineY + paint.ascent();
        float right0 = left0 + width;
        float baseLine0 = top0 + lineHeight;
        float centerY = baseLineY + (paint.ascent() + paint.descent()) / 2;

        // Per-character offsets are fractions of a column width and a row height, e.g. posX 0.5
        // with columnWidth 40 shifts 20 px.
        float diffX = columnWidth * posX;
        float diffY = lineHeight * posY;
        left0 += diffX;
        top0 += diffY;
        right0 += diffX;
        baseLine0 += diffY;
        float centerX = left0 + width / 2;
        centerY += diffY;
        selectionPath.reset();
        selectionPath.moveTo(left0, top0);
        selectionPath.lineTo(right0, top0);
        selectionPath.lineTo(right0, baseLine0);
        selectionPath.lineTo(left0, baseLine0);
        selectionPath.close();

        matrix.reset();
        // preRotate/preScale prepend, so points are scaled first, then rotated by the
        // per-character rotation, then by the vertical angle, all about the glyph centre.
        matrix.preRotate(angle, centerX, centerY);
        matrix.preRotate(degree, centerX, centerY);
        matrix.preScale(sx, sy, centerX, centerY);

        selectionPath.transform(matrix);
        selectionPath.computeBounds(bounds, false);
        // Region.setPath needs a clip, so the transformed path's bounds, truncated to integers,
        // limit the region.
        clipRegion.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        selectionRegion.setPath(selectionPath, clipRegion);
        // A copy is stored because selectionRegion is reused by the next build or hit test.
        charRegions.set(selectedIndex, new Region(selectionRegion));
    }

    public int getEraserPollDistance() {
        return eraserPollDistance;
    }

    public int getEraserStrokeWidth() {
        return eraserStrokeWidth;
    }

    public int getNextIndex() {
        // Only reports the following boundary; selectedIndex is left unchanged, unlike
        // selectNextChar.
        if (selectedIndex != BreakIterator.DONE) {
            return nextCharBoundary(selectedIndex);
        }
        return BreakIterator.DONE;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public int getSelectedCharIndex() {
        return selectedIndex;
    }

    public PointF getTextMoveDiffXY() {
        if (textModel != null) {
            // Without a model the offset is reported as zero even if fields hold values.
            return new PointF(textMoveDiffX, textMoveDiffY);
        }
        return new PointF(0, 0);
    }

    /**
     * テキスト移動量を加算する。
     */
    public void addTextMoveDiff(float[] diff) {
        textMoveDiffX += diff[0];
        textMoveDiffY += diff[1];
    }

    private void drawEraserCursor(Canvas canvas) {
        // Each alignment branch draws a filled circle of eraserCircleRadius at the raw touch
        // point; the alignment offset affects only where mapToTextSpace erases.
        if (eraserAlignment == Alignment.LEFT) {
            canvas.save();
            canvas.translate(lastTouchX, lastTouchY);
            canvas.drawCircle(0f, 0f, eraserCircleRadius, eraserCursorPaint);
            canvas.restore();
        } else if (eraserAlignment == Alignment.CENTER) {
            canvas.save();
            canvas.translate(lastTouchX, lastTouchY);
            canvas.drawCircle(0f, 0f, eraserCircleRadius, eraserCursorPaint);
            canvas.restore();
        } else if (eraserAlignment == Alignment.RIGHT) {
            canvas.save();
            canvas.translate(lastTouchX, lastTouchY);
            canvas.drawCircle(0f, 0f, eraserCircleRadius, eraserCursorPaint);
            canvas.restore();
        }
    }

    /**
     * 次の文字境界 index を返す。末尾を越える場合は 0。
     */
    private int nextCharBoundary(int currentIndex) {
        final String text = GlyphTexts.normalize(textModel.getText());
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(text);
        // Steps past every boundary not beyond currentIndex; e.g. "abc" with currentIndex 1
        // returns 2.
        int end = iterator.next();
        while (end <= currentIndex) {
            end = iterator.next();
        }
        // A boundary at the very end wraps to 0: in "abc" from index 2 the next boundary is 3,
        // which is past length - 1, so 0 is returned.
        return end <= text.length() - 1 ? end : 0;
    }
    /**
     * True until the first keyboard move after resetEraserStroke starts a stroke; mouse or touch
     * strokes start on ACTION_DOWN instead.
     */
    private boolean strokeStartPending = true;

    private void applyAlignmentOffset(float[] pt) {
        // Shifts the screen point away from the finger; e.g. distance 30 and touch (100, 200)
        // gives (70, 170) for LEFT, (100, 170) for CENTER, (130, 170) for RIGHT.
        if (eraserAlignment == Alignment.LEFT) {
            pt[0] -= eraserPollDistance;
            pt[1] -= eraserPollDistance;
        } else if (eraserAlignment == Alignment.CENTER) {
            pt[1] -= eraserPollDistance;
        } else if (eraserAlignment == Alignment.RIGHT) {
            pt[0] += eraserPollDistance;
            pt[1] -= eraserPollDistance;
        }
    }

    private void applyEraser() {
        // The fill path is copied because eraserFillPath is rewound and reused by the next stroke.
        textModel.getEraserSessions().addSession(new EraserSession(
                new Path(eraserFillPath),   // 既存 Path をコピー
                getEraserPoints(),
                getRadiusOnEraser(), eraserEffect));
    }

    /**
     * Rebuilds the whole horizontal region list; each grapheme cluster gets one outline rotated
     * and scaled about its own centre, matching how the text draws per character.
     */
    private void buildCharRegions() {
        if (textModel == null) return;

        charRegions.clear();
        final String[] lines = TextLayoutKt.splitLines(textModel);
        final int lineCount = lines.length;
        StyledText text = textModel;
        final BreakIterator charIterator = BreakIterator.getCharacterInstance();
        final int horizontalLineSpace = text.horizontalLineSpace;

        float lineTop = 0f;
        final Paint paint = text.getPaint();
        float top;
        float bottom;
        float left0;

        float left;
        float right;

        float[] scalesX = text.getIndividualScalesX();
        float[] scalesY = text.getIndividualScalesY();
        int[] degrees = text.getEachRotation();
        float[] widths = text.getWidths();
        float[] alignOffsets = text.getAlignOffsets();
        int align = text.getTextAlign();
        int horizontalCharSpace = text.horizontalCharSpace;
        for (int line = 0; line < lineCount; line++) {
            final String textLine = lines[line];
            // Line start position from the alignment and that line's offset.
            float baseLineX = TextPerCharKt.lineEndOffset(textLine, align, alignOffsets[line], horizontalCharSpace);

            charIterator.setText(textLine);
            int start = charIterator.first();
            int end = charIterator.next();

            while (end != BreakIterator.DONE) {
                // Maps the line-local offset to an index into the model's per-character arrays.
                final int globalIndex = GlyphTexts.toGlobalIndex(textModel.getText(), line, start);
                final String measureString = textLine.substring(0, start);
                // Width of the text before this cluster; the extra character spacing is added
                // separately from the cluster count below.
                float headWidth = paint.measureText(textLine, 0, start);

                float headerWidthNonSpace = GlyphTexts.charCount(measureString);

                float startX;
                if (start == 0) startX = baseLineX;
                else startX = baseLineX + headWidth;
                startX += text.getHorizontalCharPosXs()[globalIndex];

                // Adds one character spacing per preceding cluster; e.g. 3 preceding clusters with
                // spacing 4 add 12 px.
                left0 = startX + headerWidthNonSpace * text.horizontalCharSpace;
                top = text.getHorizontalCharPosYs()[globalIndex] + lineTop;
                right = left0 + paint.measureText(textLine, start, end);
                bottom = top + lineHeight;

                // Horizontal rotation centre, half the model's stored width from the left edge.
                left = left0 + widths[globalIndex] / 2;
                // bottom - descent is the baseline; adding the mean of ascent and descent puts the
                // centre midway between them.
                final float centerY = bottom - paint.descent() + (paint.ascent() + paint.descent()) / 2;

                selectionPath.reset();
                selectionPath.moveTo(left0, top);
                selectionPath.lineTo(right, top);
                selectionPath.lineTo(right, bottom);
                selectionPath.lineTo(left0, bottom);
                selectionPath.close();
                float degree = degrees[globalIndex];
                matrix.reset();
                // Points are scaled first and then rotated, both about the character centre.
                matrix.preRotate(degree, left, centerY);
                matrix.preScale(scalesX[globalIndex], scalesY[globalIndex], left, centerY);

                selectionPath.transform(matrix);
                selectionPath.computeBounds(bounds, false);
                // The path bounds, truncated to integers, serve as the required clip for setPath.
                clipRegion.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
                selectionRegion.setPath(selectionPath, clipRegion);
                charRegions.add(new Region(selectionRegion));

                // 合成文字の残りのコード単位には空の Region を割り当てる
                int size = end - start;
                // E.g. a surrogate pair spans 2 code units: one outlined region plus one empty
                // region, which no hit test can match.
                for (int i = 1; i < size; i++)
                    charRegions.add(new Region());

                start = end;
                end = charIterator.next();
            }
            // Rows step by lineHeight plus line spacing, except after the last line.
            lineTop += lineHeight + (line < lineCount - 1 ? horizontalLineSpace : 0);
        }
    }

    /**
     * Vertical counterpart of buildCharRegions: lines are columns laid from right to left and
     * characters stack downward.
     */
    private void buildCharRegionsVertical() {
        if (textModel == null) return;

        charRegions.clear();
        final String[] lines = TextLayoutKt.splitLines(textModel);
        final int lineCount = lines.length;
        final int verticalLineSpace = textModel.verticalLineSpace;
        float[] scalesX = textModel.getIndividualScalesX();
        float[] scalesY = textModel.getIndividualScalesY();
        int[] verticalAngles = textModel.getVerticalCharAngles();
        int[] degrees = textModel.getEachRotation();
        float[] widths = textModel.getWidths();
        float[] posX = textModel.getVerticalCharPosXs();
        float[] posY = textModel.getVerticalCharPosYs();
        Paint paint = textModel.getPaint();
        final BreakIterator charIterator = BreakIterator.getCharacterInstance();
        // First column is the rightmost; it moves left by columnWidth plus spacing per line.
        float baseLineX = (lineCount - 1) * (columnWidth + verticalLineSpace);

        float top;
        float left0;

        float left;
        for (int line = 0; line < lineCount; line++) {
            // Each column restarts at the top, with the first baseline one ascent down.
            float baseLineY = -paint.ascent();

            charIterator.setText(lines[line]);
            int start = charIterator.first();
            int end = charIterator.next();

            while (end != BreakIterator.DONE) {
                final int globalIndex = GlyphTexts.toGlobalIndex(textModel.getText(), line, start);
                left0 = baseLineX + (columnWidth - widths[globalIndex]) / 2;
                top = baseLineY + paint.ascent();
                float right = left0 + widths[globalIndex];
                float baseLine = top + lineHeight;

                left = left0 + widths[globalIndex] / 2;
                final float centerY = baseLineY + (paint.ascent() + paint.descent()) / 2;

                // Offsets scale by column width and row height; left is shifted too, so the
                // rotation centre follows the moved glyph.
                float diffX = columnWidth * posX[globalIndex];
                float diffY = lineHeight * posY[globalIndex];
                left0 += diffX;
                top += diffY;
                right += diffX;
                baseLine += diffY;
                left += diffX;
                float centerX = left;
                float centerY1 = centerY + diffY;
                selectionPath.reset();
                selectionPath.moveTo(left0, top);
                selectionPath.lineTo(right, top);
                selectionPath.lineTo(right, baseLine);
                selectionPath.lineTo(left0, baseLine);
                selectionPath.close();

                matrix.reset();
                matrix.preRotate(verticalAngles[globalIndex], centerX, centerY1);
                matrix.preRotate(degrees[globalIndex], centerX, centerY1);
                matrix.preScale(scalesX[globalIndex], scalesY[globalIndex], centerX, centerY1);
                selectionPath.transform(matrix);

                selectionPath.computeBounds(bounds, false);
                clipRegion.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
                selectionRegion.setPath(selectionPath, clipRegion);
                charRegions.add(new Region(selectionRegion));

                // The next character sits one row plus the vertical character spacing lower.
                baseLineY += lineHeight + textModel.verticalCharSpace;

                // 合成文字の残りのコード単位には空の Region を割り当てる
                int size = end - start;

                for (int i = 1; i < size; i++)
                    charRegions.add(new Region());

                start = end;
                end = charIterator.next();
            }
            // The spacing is skipped after the last column.
            baseLineX -= columnWidth + (line < lineCount - 1 ? verticalLineSpace : 0);
        }
    }

    /**
     * Pairs the parallel coordinate lists into points for the session; both lists always grow
     * together.
     */
    private ArrayList<PointF> getEraserPoints() {
        ArrayList<PointF> points = new ArrayList<>();
        for (int i = 0; i < eraserXs.size(); i++) {
            points.add(new PointF(eraserXs.get(i), eraserYs.get(i)));
        }
        return points;
    }

    private float getRadiusOnEraser() {
        // Keeps the on-screen width constant: width 40 at zoom 2 gives 20 text units.
        return eraserStrokeWidth / scaleFactor;
    }

    private int findCharIndexAt(float x, float y) {
        // All regions are rebuilt on each hit test so they reflect the current model.
        updateCharRegions();

        for (int i = 0, charRegionsSize = charRegions.size(); i < charRegionsSize; i++) {
            final Region region = charRegions.get(i);

            selectionPath.reset();
            region.getBoundaryPath(selectionPath);

            final float mx = textModel.getHalfTextWidth();
            final float my = textModel.getHalfTextHeight();

            matrix.reset();
            // Same chain as onDraw in the same order, so each region lands where its character
            // appears on screen.
            matrix.preScale(this.scaleFactor, this.scaleFactor, getWidth() / 2f, getHeight() / 2f);
            matrix.preTranslate(textOriginX, textOriginY);
            matrix.preTranslate(textMoveDiffX, textMoveDiffY);
            matrix.preRotate(textModel.degree, mx, my);
            matrix.preSkew(textModel.skewX, textModel.skewY);
            matrix.preScale(textModel.sizeX, textModel.sizeY, mx, my);
            matrix.preConcat(textModel.getText3DTransformation().getMatrix());

            selectionPath.transform(matrix);
            selectionPath.computeBounds(bounds, false);
            clipRegion.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            selectionRegion.setPath(selectionPath, clipRegion);

            // Coordinates are truncated to integers; the first region containing the point wins,
            // so the lowest index is chosen where regions overlap.
            if (selectionRegion.contains((int) x, (int) y))
                return i;
        }
        // -1 tells listeners that no character was hit.
        return BreakIterator.DONE;
    }

    private boolean hitTestTextMove(float screenX, float screenY) {
        // posX/posY are borrowed to carry the on-screen position into containsPointScaled, then
        // restored, because onDraw and screenToText read them.
        final float savePosX = textModel.posX;
        final float savePosY = textModel.posY;

        // On-screen position is the origin plus the drag offset, as in onDraw's translations.
        textModel.posX = textOriginX + textMoveDiffX;
        textModel.posY = textOriginY + textMoveDiffY;
        boolean oneToOne = TextLayoutKt.containsPointScaled(textModel,
                screenX, screenY,
                this.scaleFactor, this.scaleFactor,
                getWidth() / 2f, getHeight() / 2f
        );

        textModel.posX = savePosX;
        textModel.posY = savePosY;
        return oneToOne;
    }

    private void mapToTextSpace(float x, float y, float[] dst) {
        final float mx = textModel.getHalfTextWidth();
        final float my = textModel.getHalfTextHeight();
        Matrix targetMat = new Matrix();
        // Inverse of the 3D matrix, applied last to the point so it undoes the transform onDraw
        // applies last.
        textModel.getText3DTransformation().getMatrix().invert(targetMat);
        dst[0] = x;
        dst[1] = y;
        // The alignment offset is applied in screen space, before any inverse transform.
        applyAlignmentOffset(dst);
        matrix.reset();
        // Prepended steps act on the point last-first: zoom is undone first, then origin, drag
        // offset, rotation, skew, size and finally the 3D matrix.
        matrix.preConcat(targetMat);
        matrix.preScale(1f / textModel.sizeX, 1f / textModel.sizeY, mx, my);
        matrix.preSkew(-textModel.skewX, -textModel.skewY);
        matrix.preRotate(-textModel.degree, mx, my);
        matrix.preTranslate(-textMoveDiffX, -textMoveDiffY);
        matrix.preTranslate(-textOriginX, -textOriginY);
        matrix.preScale(1f / this.scaleFactor, 1f / this.scaleFactor, getWidth() / 2f, getHeight() / 2f);

        matrix.mapPoints(dst);
    }

    /**
     * ダブルタップ処理。
     * タップ位置の文字 index を通知。
     */
    public void handleDoubleTap(float x, float y) {
        // tapListener must have been set, since it is called without a check.
        final int index = findCharIndexAt(x, y);
        tapListener.onCharDoubleTapped(index);
        invalidate();
    }

    /**
     * シングルタップ処理。
     * タップ位置の文字を選択し、通知。
     */
    public void handleSingleTap(float x, float y) {
        // A miss stores -1, which also turns off the selection outline in onDraw.
        selectedIndex = findCharIndexAt(x, y);
        tapListener.onCharTapped(selectedIndex);
        invalidate();
    }

    /**
     * すべての文字キャッシュと選択状態をクリア。
     */
    public void clearSelection() {
        // Also disables tap gestures; clearing charRegions means a later single-character build
        // needs updateCharRegions first.
        hasSelection = false;
        selectedIndex = BreakIterator.DONE;
        gestureEnabled = false;
        charRegions.clear();
        invalidate();
    }

    /**
     * 原点とユーザーのオフセットを初期化。
     */
    public void resetPosition() {
        // The drag offset is cleared before relayout, so the text recentres exactly.
        needsLayout = true;
        textMoveDiffX = 0f;
        textMoveDiffY = 0f;
        updateLayout();
        invalidate();
    }

    /**
     * 縮小描画。
     */
    public void zoomOut() {
        // Steps by 0.01 per call, e.g. 1.0 becomes 0.99.
        scaleFactor -= 0.01F;
        invalidate();
    }

    /**
     * 拡大描画
     */
    public void zoomIn() {
        scaleFactor += 0.01F;
        invalidate();
    }

    /**
     * 選択モードを開始し、最初の文字に index を合わせる。
     */
    public void startSelection(boolean gestureEnabled) {
        // Starts at the first character and builds all regions so the outline and hit tests have
        // data.
        hasSelection = true;
        selectedIndex = 0;
        this.gestureEnabled = gestureEnabled;
        updateCharRegions();
        invalidate();
    }

    private void continueEraserStroke(float x, float y) {
        // Keeps the screen cursor position for drawing and for keyboard moves.
        lastTouchX = x;
        lastTouchY = y;
        mapToTextSpace(x, y, mappedPoint);
        eraserXs.add(mappedPoint[0]);
        eraserYs.add(mappedPoint[1]);
        // Uses the previous point as the control and the midpoint as the end, giving a smooth
        // curve; e.g. previous (0, 0) and new (10, 4) give control (0, 0) and end (5, 2).
        eraserPath.quadTo(touchPoint[0], touchPoint[1], (touchPoint[0] + mappedPoint[0]) * 0.5f, (touchPoint[1] + mappedPoint[1]) * 0.5f);
        // The width is recomputed each move, so a zoom change during a stroke takes effect
        // immediately.
        eraserStrokePaint.setStrokeWidth(getRadiusOnEraser());
        // The whole stroke's outline is rebuilt each move; with eraserEffect off, that area is
        // removed from the stored erased path, making the text there visible again.
        eraserStrokePaint.getFillPath(eraserPath, eraserFillPath);
        if (!eraserEffect)
            textModel.getEraserSessions().getPath().op(eraserFillPath, Path.Op.DIFFERENCE);
        // The current point becomes the control for the next segment.
        touchPoint[0] = mappedPoint[0];
        touchPoint[1] = mappedPoint[1];
        invalidate();
    }

    /**
     * レイアウト再計算。
     * - テキスト範囲を元に textOriginX/Y を算出
     */
    protected void updateLayout() {
        // Runs once per markLayoutDirty or resetPosition; onDraw calls it every frame and returns
        // early otherwise.
        if (!needsLayout) return;
        needsLayout = false;

        final RectF textRect = TextLayoutKt.getTextBounds(textModel, false);
        // Centres the text bounds in the view; subtracting the drag offset makes origin plus
        // offset equal the centred value, e.g. view 1000, text 400 wide, left 0 gives 300 -
        // textMoveDiffX.
        textOriginX = (getWidth() - textRect.width()) / 2f - textRect.left - textMoveDiffX;
        textOriginY = (getHeight() - textRect.height()) / 2f - textRect.top - textMoveDiffY;
        if (eraserOn) {
            // Puts the eraser cursor at the horizontal middle of the layout on the origin line.
            lastTouchX = textOriginX + textModel.getLayoutWidth() * 0.5f;
            lastTouchY = textOriginY;
        }
    }

    /**
     * 現在の選択文字の Path / Region を横書き用に構築・更新する。
     */
    private void buildSelectedCharPath() {
        // Horizontal counterpart of the vertical builder; it overwrites entry selectedIndex, so
        // charRegions must already contain it.
        if (textModel == null || selectedIndex == BreakIterator.DONE) return;

        Paint paint = textModel.getPaint();
        final TextPosition position = new TextPosition();
        TextLayoutKt.findCharPosition(textModel, selectedIndex, position);
        final int line = position.getLine();
        final int c = position.getColumn();//グリフインデックス
        final BreakIterator iter = BreakIterator.getCharacterInstance();
        final String[] lines = TextLayoutKt.splitLines(textModel);

        final int horizontalLineSpace = textModel.horizontalLineSpace;
        final int align = textModel.getTextAlign();
        final float[] alignOffsets = textModel.getAlignOffsets();
        final int horizontalCharSpace = textModel.horizontalCharSpace;

        String textLine = lines[line];
        float baseLineX = TextPerCharKt.lineEndOffset(textLine, align, alignOffsets[line], horizontalCharSpace);
        // Row top for this line: each earlier line adds lineHeight plus line spacing.
        float baseLineY = line * (lineHeight + horizontalLineSpace);
        final float sx = textModel.getIndividualScalesX()[selectedIndex];
        final float sy = textModel.getIndividualScalesY()[selectedIndex];
        final int degree = textModel.getEachRotation()[selectedIndex];
        final float width = textModel.getWidths()[selectedIndex];
        iter.setText(textLine);

        //b=当該文字の終点
        int b = iter.next();
        // Finds b, the end of the cluster starting at c; e.g. a surrogate pair at 1..3 with c = 1
        // gives b = 3, so both units are measured.
        while (b <= c) {
            b = iter.next();
        }
        float measureText = paint.measureText(textLine, 0, c);
        float glyphWidth = GlyphTexts.charCount(textLine.substring(0, c));
        // The first column starts at the line start; later ones add the measured prefix plus one
        // spacing per preceding cluster.
        float startX = c != 0 ? (baseLineX + measureText) + glyphWidth * textModel.horizontalCharSpace
                : baseLineX;

        // Width of the whole cluster, not just its first code unit.
        final float measureTextA = paint.measureText(textLine, c, b);

        float left0 = startX;
        left0 += textModel.getHorizontalCharPosXs()[selectedIndex];
        float right0 = left0 + measureTextA;
        float top0 = baseLineY;
        top0 += textModel.getHorizontalCharPosYs()[selectedIndex];
        float baseLine = top0 + lineHeight;
        // Same rotation centre as in buildCharRegions, so the rebuilt entry matches the full
        // build.
        float centerX = left0 + width / 2;
        float centerY = baseLine - paint.descent() + (paint.ascent() + paint.descent()) / 2;

        // 文字の境界 Path を構築（回転・スケール済み）
        selectionPath.reset();
        selectionPath.moveTo(left0, top0);
        selectionPath.lineTo(right0, top0);
        selectionPath.lineTo(right0, baseLine);
        selectionPath.lineTo(left0, baseLine);
        selectionPath.close();

        matrix.reset();
        matrix.preRotate(degree, centerX, centerY);
        matrix.preScale(sx, sy, centerX, centerY);
        selectionPath.transform(matrix);
        selectionPath.computeBounds(bounds, false);

        clipRegion.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        selectionRegion.setPath(selectionPath, clipRegion);

        // Stores a copy because selectionRegion is reused.
        charRegions.set(selectedIndex, new Region(selectionRegion));
    }

    /**
     * 全文字の選択領域を最新状態に同期。
     */
    public void updateCharRegions() {
        // Dispatch uses isVertical, whereas onDraw's selection outline uses isHorizontalMode.
        if (textModel != null)
            if (!textModel.isVertical()) buildCharRegions();
            else buildCharRegionsVertical();
    }

    /**
     * スクリーン座標をテキスト座標へ変換。
     */
    public float[] screenToText(float screenX, float screenY) {
        final float[] pts = new float[]{screenX, screenY};

        // スケール解除
        final float inverseScale = 1f / scaleFactor;
        // Undoes only the view zoom about the centre, then the callback offset; e.g. zoom 2, view
        // 1000x1000, screen (700, 500) becomes (600, 500) before the offset.
        matrix.reset();
        matrix.preScale(inverseScale, inverseScale, getWidth() / 2f, getHeight() / 2f);
        matrix.mapPoints(pts);

        // 平行移動（描画オフセット）解除
        return new float[]{
                pts[0] - (textOriginX - textModel.posX),
                pts[1] - (textOriginY - textModel.posY)
        };
    }

    public boolean hasSelectedChar() {
        return hasSelection;
    }

    public void moveEraserCursor(int keyCode) {
        // Starts from the screen cursor; the movement is in screen pixels, so it is smaller in
        // text space when zoomed in.
        float x = lastTouchX, y = lastTouchY;
        // Starts a stroke lazily on the first key move after a reset, at the cursor's current
        // spot.
        if (strokeStartPending) {
            strokeStartPending = false;
            startEraserStroke(x, y);
        }
        // Codes 0 to 3 move one pixel left, up, right or down; other codes leave the position
        // unchanged but still extend the stroke.
        switch (keyCode) {
            case 0:
                x -= 1f;
                break;   // 左
            case 1:
                y -= 1f;
                break;   // 上
            case 2:
                x += 1f;
                break;   // 右
            case 3:
                y += 1f;
                break;   // 下
        }
        continueEraserStroke(x, y);
    }

    // 文字選択
    public int selectPreviousChar() {
        // From index 0 this wraps to the last character.
        selectedIndex = previousCharBoundary(selectedIndex);
        invalidate();
        return selectedIndex;
    }

    // 文字選択
    public int selectNextChar() {
        // From the last character this wraps to 0.
        selectedIndex = nextCharBoundary(selectedIndex);
        invalidate();
        return selectedIndex;
    }

    /**
     * Dereferenced without a null check in the tap handlers.
     */
    private TapListener tapListener;

    private void startEraserStroke(float x, float y) {
        // Drops the previous stroke's points and paths; the committed sessions on the model are
        // kept.
        clearEraserPoints();
        mapToTextSpace(x, y, touchPoint);
        eraserXs.add(touchPoint[0]);
        eraserYs.add(touchPoint[1]);
        // The first mapped point opens the path and becomes the previous point for the first
        // quadratic segment.
        eraserPath.moveTo(touchPoint[0], touchPoint[1]);

        lastTouchX = x;
        lastTouchY = y;
        invalidate();
    }

    private void clearEraserPoints() {
        eraserXs.clear();
        eraserYs.clear();
        // rewind clears the path contents but keeps internal storage for the next stroke.
        eraserPath.rewind();
        eraserFillPath.rewind();
    }

    public void clearEraser() {
        clearEraserPoints();
        // Removes all committed erasing too, so the whole text shows again.
        textModel.getEraserSessions().clear();
    }

    /**
     * 選択文字の Region を更新する。
     */
    public void updateSelectionPath() {
        // Same horizontal/vertical dispatch as updateCharRegions, but only one entry is rebuilt.
        if (textModel != null)
            if (!textModel.isVertical()) buildSelectedCharPath();
            else buildSelectedCharPathVertical();
    }

    // ===== ジェスチャ =====
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            // Returning true from onDown lets the detector keep tracking the gesture, so taps and
            // double taps are reported.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The tap coordinates are raw view coordinates; findCharIndexAt maps regions to screen
            // space to compare them.
            handleDoubleTap(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // onSingleTapConfirmed fires only once a double tap is ruled out, so a double tap
            // never also selects.
            handleSingleTap(e.getX(), e.getY());
            return true;
        }
    }

    // ===== スケールジェスチャ =====
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamped to 0.3 to 8; e.g. 7 times a 1.5 step gives 10.5, stored as 8.
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(0.3f, Math.min(scaleFactor, 8.0f));
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            // In eraser mode the pinch is declined, and returning false makes the detector ignore
            // the rest of it.
            scaling = !eraserOn;
            return scaling;
        }

        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
            // Clears the flag so single-finger moves pan again and taps are detected.
            scaling = false;
        }
    }
}
