/*
 * Editing surface that paints a main bitmap, free-hand strokes, overlay images and styled texts,
 * and turns touches into selection, dragging, pinch zoom or free-hand drawing. The selected text
 * (currentText) or image (currentImageIndex), together with the last chosen toolbar action
 * (textAction or imageAction), decides what the seek rows, move bar, align table and editor
 * dialogs change. Painting runs main image, strokes, images below text, texts, frames, then images
 * above text, and editor dialogs reuse these helpers for their previews. imageMasks holds one blur
 * filter per imageSet index, so each add, copy, reorder or delete updates both lists.
 * setImageEditBox must run before the first draw, because onDraw reads imageSet without a null
 * check; touches do nothing until setMainBitmap has run.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import app.res.ViewIds;
import app.res.StringIds;
import app.textedit.controls.DialogCallbacks;
import app.textedit.controls.Refreshable;
import app.textedit.controls.RotationBlurRow;
import app.textedit.controls.SeekRow;
import app.textedit.controls.TextCallbackBinder;
import app.textedit.controls.TextScaleRow;
import app.textedit.controls.ValueListener;
import editor.HorizontalCharEditor;
import app.textbackground.TextColorDialog;
import app.textbackground.TextMenuLayout;
import app.textbackground.TextMenuLayout2;
import app.textbackground.TextMenuView;
import app.textbackground.CharTransformView;
import app.textbackground.VerticalCharEditor;
import app.picture.project.FreeHandSession;
import app.dialog.ConfirmDialogFragment;
import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;
import jp.gr.java_conf.k_independent.picture_plus.image.ImageThreeDEditLayout;
import jp.gr.java_conf.k_independent.picture_plus.image.ImageThreeDView;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.text.Text3DTransformation;
import jp.gr.java_conf.k_independent.textlibrary.textdialog.TextColorStyleView;
import jp.gr.java_conf.k_independent.textlibrary.textdialog.TextEraserDialog;
import jp.gr.java_conf.k_independent.textlibrary.textdialog.TextMyStyleView;
import jp.gr.java_conf.k_independent.textlibrary.textdialog.TextTextureLayout;
import jp.gr.java_conf.k_independent.textlibrary.textdialog.TextRotationView;
import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;
import menu.AlignTableView;
import menu.ColorPickPreviewListener;
import menu.CanvasDrawer;
import menu.EditorCallbacks;
import menu.LayoutParamsFactory;
import menu.MoveBarView;
import menu.TextChange;
import menu.TextMenuButtonHandler;
import app.overlay.IndexedChangeListener;
import app.overlay.ItemSelectionListener;
import app.overlay.ImageState;
import overlay.ImageSizeList;
import app.overlay.ItemBox;
import app.overlay.ItemToolbar;
import app.overlay.OverlayItem;
import app.overlay.PathTransforms;
import app.overlay.ToolbarValues;
import app.text.effect.TextPerCharKt;
import app.text.effect.BitmapLoader;
import app.text.effect.TextEffectValues;
import app.text.effect.StrokeSettings;
import app.fontlist.MyAlertDialogFragment;
import app.fontlist.DeleteTextDialog;
import app.res2.DrawableRes;
import app.res.ViewIds;
import app.res.StringIds;
import util.Hints;
import app.util.IndexListConverter;
import app.util.FloatRoundingKt;
import app.util.PreferenceStore;
import app.util.TextListKt;
import app.util.TextLayoutKt;
import util.UiUtils;
import app.util.DeviceUtils;
import widget.LabelTextView;

/**
 * The view receives its own toolbar callbacks: text-bar picks arrive in onEffectSelected,
 * image-bar picks in onAction, and moves of either seek bar in onProgressChanged.
 */
public class DrawView
        extends RelativeLayout
        implements LayoutParamsFactory.EffectListener,
        SeekBar.OnSeekBarChangeListener,
        ItemToolbar.ActionListener {

    /**
     * Text tapped as the alignment target while the align table is open. hideAlignTable and a tap
     * on empty space set it back to null; while it is set, onDraw frames it with the dashed
     * selectionPaint instead of outlining a target image.
     */
    private StyledText targetText;

    /**
     * All texts in paint order: later entries are drawn on top and are hit-tested first. Drawing,
     * export and the bulk setters synchronize on this list.
     */
    private final List<StyledText> drawTexts = new ArrayList<>();
    /**
     * Dashed stroke, set up in setupPaints, used to frame the alignment target and the members of
     * a multiple move. The selected image itself is outlined with StrokeSettings.selectionPaint
     * instead.
     */
    private final Paint selectionPaint = new Paint();
    /**
     * Posts UI work (showing dialogs, toasts) back to the main thread from the single-thread
     * executors used for loading and saving.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Scratch matrix reused by the colour picker to map a touch point back into a bitmap's pixel
     * coordinates; it is reset before each use.
     */
    private final Matrix touchMatrix = new Matrix();
    /**
     * Screen translation of the main bitmap's unscaled top-left corner. The bitmap is then scaled
     * about its own centre, so panning changes these offsets while zooming leaves them alone.
     */
    private float mainOffsetX, mainOffsetY;
    /**
     * Zoom of the main bitmap about its centre. Pinch gestures keep it within 0.5 to 5, and the
     * export scale in drawForExport is derived from it.
     */
    private float mainScale;
    /**
     * Reused path that receives the outline of an image before it is framed, so no path is
     * allocated on each frame.
     */
    private final Path selectionPath = new Path();
    /**
     * Background image. Alignment, placement of new items and export sizes all derive from its
     * on-screen bounds.
     */
    private Bitmap mainBitmap;
    /**
     * Overlay images in paint order, with the highest index on top. It stays null until
     * setImageEditBox supplies a box.
     */
    private ItemBox imageSet = null;
    /**
     * Paint for overlay images. drawImage and drawImageForExport set its alpha and mask filter
     * again for every image, so no setting leaks from one item to the next.
     */
    private final Paint imagePaint = new Paint();
    /**
     * Index of the selected image in imageSet and imageMasks, or -1 when no image is selected.
     * hasCurrentImage also checks it against the current size.
     */
    private int currentImageIndex = -1;
    /**
     * Blur filter for each image, kept at the same index as its item in imageSet; an entry is null
     * when the image has no blur.
     */
    private final List<BlurMaskFilter> imageMasks = new ArrayList<>();
    /**
     * Image tapped as the alignment target, or -1. Reset together with targetText.
     */
    private int targetImageIndex = -1;
    /**
     * Extra items dragged along with the selection during a multiple move. It mixes StyledText
     * objects and boxed Integer image indexes, and onDraw and onScroll check which type each entry
     * has.
     */
    private final List<Object> selectionItems = new ArrayList<>();
    // true while the align table works on a text, false for an image
    private boolean aligningText;
    /**
     * Selected text, or null. Whenever it is non-null it takes priority over any selected image in
     * moves, seek-bar changes and alignment.
     */
    private StyledText currentText;
    // default text color loaded from the "default_text_color" file
    private StyledText copiedText = null;
    // true when the text menu was shown last, false for the image menu
    private boolean editingText;
    /**
     * Stroke being drawn right now. It is copied into a FreeHandSession on finger-up and then
     * reset.
     */
    private final Path freeHandPath = new Path();
    private final Paint freeHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Raw touch coordinates of the current stroke, with x and y at matching indexes.
     * getCurrentPoint zips them into PointF objects when the stroke ends.
     */
    private final ArrayList<Float> freeHandXs = new ArrayList<>();
    private final ArrayList<Float> freeHandYs = new ArrayList<>();
    /**
     * Previous touch point of the current stroke. It serves as the control point of each quadratic
     * segment.
     */
    private float lastTouchX = 0F, lastTouchY = 0F;
    /**
     * Blur radius and style of the stroke paint. Both are stored into each new FreeHandSession so
     * that stroke keeps its own blur.
     */
    private float blurRadius = 0;
    private BlurMaskFilter.Blur blurStyle = BlurMaskFilter.Blur.NORMAL;
    /**
     * Paint used to replay finished strokes. setupPaints copies the live stroke paint into it, and
     * drawFreeHandSessions overwrites its width, colour and mask for each session.
     */
    private final Paint freeHandBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Strokes removed by undo, with the most recent last. Redo pops from the end; finishing a new
     * stroke or clearing empties it.
     */
    private final ArrayList<FreeHandSession> redoSessions = new ArrayList<>();
    /**
     * Finished strokes in drawing order. Undo removes from the end. Drawing, export and
     * setFreeHandSessions synchronize on this list.
     */
    private final ArrayList<FreeHandSession> freeHandSessions = new ArrayList<>();
    /**
     * When true, dragging on empty space no longer pans the main image and everything on it.
     */
    private boolean fixMainImage;
    /**
     * Filtered paint for the main bitmap, so scaled drawing is smoothed.
     */
    private final Paint bitmapPaint = new Paint();

    /**
     * Buttons looked up from the two toolbars in setupMenus. showTextBar and showImageBar refresh
     * their labels, enabled state and lock background each time a bar opens.
     */
    private TextView textRotateButton, textLineStyleButton, textScaleButton,
    textSkewButton, textSpacingButton, textEditButton, textLockButton,
    textMoveButton, imageMoveButton, imageLayerButton, imageLockButton;
    /**
     * Texture dialog currently attached. It is removed before another one is added, so only one
     * stays in the view.
     */
    private View textDialogView;
    private MoveBarView moveBar;
    private ItemToolbar imageBar;
    private LayoutParamsFactory textBar;
    private AlignTableView alignTable;
    /**
     * Editor dialog on screen, or null. While it is set, the back handling closes it before
     * anything else.
     */
    private EditorCallbacks currentDialog;
    private FreeHandLayout freeHandLayout;
    /**
     * Primary seek row, used for both texts and images. It carries rotation, alpha, blur and the Y
     * part of scale, skew and spacing, and also holds the blur-style spinner, a value label and an
     * extra input button.
     */
    private final RotationBlurRow imageControls;
    /**
     * Secondary seek row, placed above the primary one. It carries the X part of scale, skew and
     * spacing.
     */
    private final SeekRow textControls;
    /**
     * Button row shown above the secondary seek row for scale actions. showScaleRow rebuilds it
     * for text or image.
     */
    private final TextScaleRow scaleControls;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private TextCallbackBinder textStateListener;
    private ValueListener imageStateListener;
    private DialogCallbacks menuStateListener;
    private KProgressBar.VisibilityListener progressBarListener;
    /**
     * Last text toolbar choice. It selects what the seek bars edit; showTextBar sets it back to
     * null.
     */
    private LayoutParamsFactory.EffectType textAction;
    /**
     * Last image toolbar choice. It selects what the seek bars edit; showImageBar sets it back to
     * null.
     */
    private ItemToolbar.ToolbarAction imageAction;
    private Refreshable textTexturePickListener;

    public DrawView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The seek rows must be added in this order: primary first, then secondary positioned above it
     * by id, then the scale row above the secondary one. Reordering the calls would break that
     * stacking.
     */
    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The primary row's input button opens the text value dialog, its spinner changes the text
        // blur style, and its seek bar reports to this view's onProgressChanged.
        imageControls = new RotationBlurRow(context,
                new RotationBlurRow.RowListeners(view -> showValueInput(), createBlurStyleListener(), this));
        textControls = new SeekRow(context, this);
        // Scale row buttons: input opens the value dialog, equalize copies X scale to Y, and the
        // default button stores the current text scale as the default.
        scaleControls = new TextScaleRow(context, new TextScaleRow.ScaleListeners(view -> showValueInput(),
                view -> equalizeScale(), view -> saveDefaultTextScale()));
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        // A ViewGroup skips onDraw unless this flag is cleared, and all painting here happens in
        // onDraw.
        setWillNotDraw(false);
        setupMenus();
        setupMoveBar();
        setupAlignTable();
        setupFreeHandLayout();
        addPrimarySeekRow();
        addSecondarySeekRow();
        addScaleRow();
        setupPaints();
        // The stored default style is read off the UI thread. Until that finishes, addText applies
        // no default style.
        loadDefaultTextColorAsync();
    }

    /**
     * Snaps the selected image to an edge or the centre of the on-screen main bitmap. The main
     * bounds are taken with the same true flag as alignment targets, and the image bounds with
     * false, as for alignment sources. Example for HORIZONTAL_CENTER: main left 40, main width
     * 400, image width 100, image region left 10 gives x = 40 + (150 - 10) = 180, which puts the
     * region's left edge at 190, centred. The caller must have checked hasCurrentImage.
     */
    private void alignImageToMain(@NonNull MoveBarView.Alignment alignment) {
        RectF mainRegion = new RectF();
        PathTransforms.Companion.computeBounds(mainRegion, mainBitmap, mainOffsetX, mainOffsetY, mainScale, 0, null, true);
        RectF currentImageRegion = getCurrentImageRegion();
        OverlayItem item = imageSet.get(currentImageIndex);
        switch (alignment) {
            case HORIZONTAL_CENTER:
                item.setX(mainRegion.left
                        + ((mainRegion.width() - currentImageRegion.width()) / 2.0F - currentImageRegion.left));
                break;
            case VERTICAL_CENTER:
                item.setY(mainRegion.top
                        + ((mainRegion.height() - currentImageRegion.height()) / 2.0F - currentImageRegion.top));
                break;
            case LEFT:
                item.setX(mainRegion.left - currentImageRegion.left);
                break;
            case RIGHT:
                item.setX(mainRegion.right - currentImageRegion.width() - currentImageRegion.left);
                break;
            case TOP:
                item.setY(mainRegion.top - currentImageRegion.top);
                break;
            case BOTTOM:
                item.setY(mainRegion.bottom - currentImageRegion.height() - currentImageRegion.top);
                break;
            default:
                break;
        }
        // Only the item position changed, so a redraw is all that is needed.
        invalidate();
    }

    /**
     * True only while a text is selected and the text toolbar's multiple-move mode is active.
     * Gesture handling uses it to switch to moving the whole selection.
     */
    private boolean isMovingMultipleTexts() {
        if (currentText != null) {
            LayoutParamsFactory.EffectType action = textAction;
            if (action != null && action == LayoutParamsFactory.EffectType.MOVE_MULTIPLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Text version of alignImageToMain with the same formulas. For example, TOP with main top 60
     * and text region top 8 sets posY to 52, so the drawn top edge lands on 60. Nothing happens
     * when no text is selected.
     */
    private void alignTextToMain(MoveBarView.Alignment alignment) {
        if (currentText != null) {
            RectF mainRegion = new RectF();
            PathTransforms.Companion.computeBounds(mainRegion, mainBitmap, mainOffsetX, mainOffsetY, mainScale, 0, null,
                    true);
            RectF textRegion = TextLayoutKt.getTextBounds(currentText, false);
            switch (alignment) {
                case HORIZONTAL_CENTER:
                    currentText.posX = mainRegion.left
                            + ((mainRegion.width() - textRegion.width()) / 2.0F - textRegion.left);
                    break;
                case VERTICAL_CENTER:
                    currentText.posY = mainRegion.top
                            + ((mainRegion.height() - textRegion.height()) / 2.0F - textRegion.top);
                    break;
                case LEFT:
                    currentText.posX = mainRegion.left - textRegion.left;
                    break;
                case RIGHT:
                    currentText.posX = mainRegion.right - textRegion.width() - textRegion.left;
                    break;
                case TOP:
                    currentText.posY = mainRegion.top - textRegion.top;
                    break;
                case BOTTOM:
                    currentText.posY = mainRegion.bottom - textRegion.height() - textRegion.top;
                    break;
                default:
                    break;
            }
            invalidate();
        }
    }

    /**
     * Range check shared by all image paths; it needs a non-null imageSet. The explicit -1 test is
     * covered by the >= 0 test.
     */
    private boolean hasCurrentImage() {
        int index = currentImageIndex;
        return index != -1 && index >= 0 && index < imageSet.size();
    }

    /**
     * Moves the selected item vertically against the target's bottom edge. With sameEdge the
     * bottoms meet; otherwise the source's top meets the target's bottom. Example: target bottom
     * 300, source height 50, source top 5 gives offset 245; BOTTOM_TO_BOTTOM sets y 245 and
     * TOP_TO_BOTTOM sets 295.
     */
    private void alignBottom(boolean forText, boolean sameEdge, RectF source, RectF target) {
        float offset = target.bottom - source.height() - source.top;
        if (forText) {
            if (sameEdge) {
                currentText.posY = offset;
            } else {
                currentText.posY = offset + source.height();
            }
        } else if (sameEdge) {
            imageSet.get(currentImageIndex).setY(offset);
        } else {
            imageSet.get(currentImageIndex).setY(offset + source.height());
        }
        invalidate();
    }

    /**
     * Same range check as hasCurrentImage, applied to the alignment target.
     */
    private boolean hasTargetImage() {
        int index = targetImageIndex;
        return index != -1 && index >= 0 && index < imageSet.size();
    }

    /**
     * Centres the selected item horizontally on the target. Example: target left 100, width 200,
     * source width 80, source left 4 gives 100 + (60 - 4) = 156.
     */
    private void alignHorizontalCenter(boolean forText, RectF source, RectF target) {
        float offset = target.left + ((target.width() - source.width()) / 2.0F - source.left);
        if (forText) {
            currentText.posX = offset;
        } else {
            imageSet.get(currentImageIndex).setX(offset);
        }
        invalidate();
    }

    /**
     * Runs one align-table command. The source bounds come from the selected text, or else the
     * selected image; the target bounds come from the tapped target text, or else the target
     * image; a missing side becomes an empty RectF. In every case a selected text is moved in
     * preference to an image.
     */
    private void onAlignAction(AlignTableView.AlignAction action) {
        boolean textSelected = currentText != null;
        boolean imageSelected = hasCurrentImage();
        boolean textTargeted = targetText != null;
        boolean imageTargeted = hasTargetImage();
        RectF source;
        if (textSelected) {
            source = new RectF(TextLayoutKt.getTextBounds(currentText, false));
        } else if (imageSelected) {
            source = getCurrentImageRegion();
        } else {
            source = new RectF();
        }
        RectF target;
        if (textTargeted) {
            target = new RectF(TextLayoutKt.getTextBounds(targetText, true));
        } else if (imageTargeted) {
            target = getTargetImageRegion();
        } else {
            target = new RectF();
        }
        switch (action) {
            case LEFT_TO_LEFT:
                if (textSelected) {
                    alignLeft(true, true, source, target);
                    break;
                }
                if (imageSelected) {
                    alignLeft(false, true, source, target);
                }
                break;
            case TOP_TO_TOP:
                if (textSelected) {
                    alignTop(true, true, source, target);
                    break;
                }
                if (imageSelected) {
                    alignTop(false, true, source, target);
                }
                break;
            case RIGHT_TO_RIGHT:
                if (textSelected) {
                    alignRight(true, true, source, target);
                    break;
                }
                if (imageSelected) {
                    alignRight(false, true, source, target);
                }
                break;
            case BOTTOM_TO_BOTTOM:
                if (textSelected) {
                    alignBottom(true, true, source, target);
                    break;
                }
                if (imageSelected) {
                    alignBottom(false, true, source, target);
                }
                break;
            case HOR_CENTER:
                if (textSelected) {
                    alignHorizontalCenter(true, source, target);
                    break;
                }
                if (imageSelected) {
                    alignHorizontalCenter(false, source, target);
                }
                break;
            case VERT_CENTER:
                if (textSelected) {
                    alignVerticalCenter(true, source, target);
                    break;
                }
                if (imageSelected) {
                    alignVerticalCenter(false, source, target);
                }
                break;
            case RIGHT_TO_LEFT:
                if (textSelected) {
                    alignLeft(true, false, source, target);
                    break;
                }
                if (imageSelected) {
                    alignLeft(false, false, source, target);
                }
                break;
            case BOTTOM_TO_TOP:
                if (textSelected) {
                    alignTop(true, false, source, target);
                    break;
                }
                if (imageSelected) {
                    alignTop(false, false, source, target);
                }
                break;
            case LEFT_TO_RIGHT:
                if (textSelected) {
                    alignRight(true, false, source, target);
                    break;
                }
                if (imageSelected) {
                    alignRight(false, false, source, target);
                }
                break;
            case TOP_TO_BOTTOM:
                if (textSelected) {
                    alignBottom(true, false, source, target);
                    break;
                }
                if (imageSelected) {
                    alignBottom(false, false, source, target);
                }
                break;
            // Cancel returns to the toolbar the table was opened from, as recorded by
            // showAlignTable in aligningText.
            case CANCEL:
                hideAlignTable();
                if (aligningText) {
                    showTextBar();
                    break;
                }
                showImageBar();
                break;
            default:
                break;
        }
    }

    /**
     * Horizontal alignment against the target's left edge. With sameEdge the left edges meet;
     * otherwise the source's right edge is placed on the target's left. Example: target left 100,
     * source left 5, width 60 gives offset 95; LEFT_TO_LEFT sets 95 and RIGHT_TO_LEFT sets 35.
     */
    private void alignLeft(boolean forText, boolean sameEdge, RectF source, RectF target) {
        float offset = target.left - source.left;
        if (forText) {
            if (sameEdge) {
                currentText.posX = offset;
            } else {
                currentText.posX = offset - source.width();
            }
        } else if (sameEdge) {
            imageSet.get(currentImageIndex).setX(offset);
        } else {
            imageSet.get(currentImageIndex).setX(offset - source.width());
        }
        invalidate();
    }

    /**
     * Runs on an executor thread. It reads a JSON object from the app-private file, builds a
     * StyledText from the one known key and skips every other value. A missing or unreadable file
     * leaves copiedText null.
     */
    private void loadDefaultTextColor() {
        StyledText text = null;
        try {
            FileInputStream stream = getContext().openFileInput("default_text_color");
            JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(stream)));
            reader.beginObject();
            while (reader.hasNext()) {
                if (TextUtils.equals("com.example.appmaker.textlibrary.DEFAULT_TEXT_COLOR", reader.nextName())) {
                    text = new StyledText(reader);
                    continue;
                }
                reader.skipValue();
            }
            reader.endObject();
            reader.close();
        } catch (IOException ignored) {
        }
        copiedText = text;
    }

    /**
     * Clearing the action stops the seek bars from editing the text until a new action is chosen.
     */
    private void clearTextAction() {
        textAction = null;
    }

    /**
     * Alignment against the target's right edge. With sameEdge the right edges meet; otherwise the
     * source's left edge is placed on the target's right. Example: target right 300, source width
     * 60, source left 5 gives 235 for RIGHT_TO_RIGHT and 295 for LEFT_TO_RIGHT.
     */
    private void alignRight(boolean forText, boolean sameEdge, RectF source, RectF target) {
        float offset = target.right - source.width() - source.left;
        if (forText) {
            if (sameEdge) {
                currentText.posX = offset;
            } else {
                currentText.posX = offset + source.width();
            }
        } else if (sameEdge) {
            imageSet.get(currentImageIndex).setX(offset);
        } else {
            imageSet.get(currentImageIndex).setX(offset + source.width());
        }
        invalidate();
    }

    /**
     * The blur-style spinner is shown (VISIBLE, 0) only while a text is in blur mode, and removed
     * from layout (GONE, 8) for every other action, including all image actions.
     */
    private void updateBlurSpinnerVisibility() {
        if (currentText != null) {
            LayoutParamsFactory.EffectType action = textAction;
            if (action != null && action == LayoutParamsFactory.EffectType.BLUR) {
                imageControls.getBlurSpinner().setVisibility(0);
                return;
            }
        }
        imageControls.getBlurSpinner().setVisibility(8);
    }

    /**
     * Alignment against the target's top edge. With sameEdge the top edges meet; otherwise the
     * source's bottom is placed on the target's top. Example: target top 80, source top 5, height
     * 40 gives 75 for TOP_TO_TOP and 35 for BOTTOM_TO_TOP.
     */
    private void alignTop(boolean forText, boolean sameEdge, RectF source, RectF target) {
        float offset = target.top - source.top;
        if (forText) {
            if (sameEdge) {
                currentText.posY = offset;
            } else {
                currentText.posY = offset - source.height();
            }
        } else if (sameEdge) {
            imageSet.get(currentImageIndex).setY(offset);
        } else {
            imageSet.get(currentImageIndex).setY(offset - source.height());
        }
        invalidate();
    }

    /**
     * Writes the Y value into the primary row's label and the X value into the secondary row's
     * label. Scale shows 2 decimals, skew 3, and spacing is truncated by the int cast, so 12.9
     * shows 12. Any other action leaves both labels empty.
     */
    private void showTextValues(float valueX, float valueY) {
        StringBuilder builder = new StringBuilder();
        StringBuilder builder1 = new StringBuilder();
        LayoutParamsFactory.EffectType action = textAction;
        if (action == LayoutParamsFactory.EffectType.SCALE) {
            builder.append(FloatRoundingKt.formatPlain(valueY, 2));
            builder1.append(FloatRoundingKt.formatPlain(valueX, 2));
        } else if (action == LayoutParamsFactory.EffectType.SPACING) {
            builder.append((int) valueY);
            builder1.append((int) valueX);
        } else if (action == LayoutParamsFactory.EffectType.SKEW) {
            builder.append(FloatRoundingKt.formatPlain(valueY, 3));
            builder1.append(FloatRoundingKt.formatPlain(valueX, 3));
        }
        imageControls.getValueView().setText(builder);
        textControls.getValueView().setText(builder1);
    }

    /**
     * Centres the selected item vertically on the target, the same way alignHorizontalCenter does
     * along x.
     */
    private void alignVerticalCenter(boolean forText, RectF source, RectF target) {
        float offset = target.top + ((target.height() - source.height()) / 2.0F - source.top);
        if (forText) {
            currentText.posY = offset;
        } else {
            imageSet.get(currentImageIndex).setY(offset);
        }
        invalidate();
    }

    /**
     * Switches the text between horizontal and vertical writing. The explanation hint is shown
     * only when switching to vertical.
     */
    private void toggleLineStyle() {
        StyledText text = currentText;
        if (text != null) {
            if (!text.isVertical()) {
                Hints.showOnce(this, "com.example.appmaker.textlibrary.DrawView.SHOW_WRITING_EXPLANATION",
                        StringIds.writing_explanation, 8000);
                setTextLineStyle(true);
            } else {
                setTextLineStyle(false);
            }
        }
    }

    /**
     * Applies a scale bar move to the selected text; the secondary bar is the X axis. When the
     * toggle is unchecked both axes change together, and the other bar is moved to match. That
     * setProgress call arrives in onProgressChanged with fromUser false and is ignored there, so
     * the two bars cannot feed each other.
     */
    private void onTextScaleProgress(int barId, int progress) {
        StyledText text = currentText;
        if (text == null) {
            return;
        }
        float scaleX = text.sizeX;
        float scaleY = text.sizeY;
        boolean horizontal;
        if (barId == textControls.getSeekBar().getId()) {
            horizontal = true;
        } else {
            horizontal = false;
        }
        boolean checked = scaleControls.getToggle().isChecked();
        Pair pair = TextEffectValues.computeScalePair(scaleX, scaleY, horizontal, !checked, progress);
        if (horizontal) {
            currentText.sizeX = (Float) pair.first;
            if (!checked) {
                currentText.sizeY = (Float) pair.second;
                int otherProgress = TextEffectValues.valueToProgress(textAction, (Float) pair.second);
                imageControls.getSeekBar().setProgress(otherProgress);
            }
        } else {
            currentText.sizeY = (Float) pair.second;
            if (!checked) {
                currentText.sizeX = (Float) pair.first;
                int otherProgress = TextEffectValues.valueToProgress(textAction, (Float) pair.first);
                textControls.getSeekBar().setProgress(otherProgress);
            }
        }
        showTextValues((Float) pair.first, (Float) pair.second);
    }

    /**
     * Back handling for images; returns true when it closed something. With an action active, it
     * closes the innermost surface (dialog, seek rows, move bar, align table, or multiple-move
     * selection) and returns to the image bar. With no action but the bar visible, it hides the
     * bar and ends the selection.
     */
    private boolean closeImageMenu() {
        ItemToolbar.ToolbarAction action = imageAction;
        boolean movingWithBar = false;
        if (action != null) {
            boolean valueAction = action == ItemToolbar.ToolbarAction.ROTATE
                    || action == ItemToolbar.ToolbarAction.SCALE || action == ItemToolbar.ToolbarAction.ALPHA;
            if (action == ItemToolbar.ToolbarAction.MOVE && isMoveBarShown()) {
                movingWithBar = true;
            }
            boolean aligning = isAligningImage();
            boolean multipleMove = isMovingMultipleImages();
            EditorCallbacks dialog = currentDialog;
            if (dialog != null) {
                closeImageDialog(dialog);
            } else if (valueAction) {
                hideSeekRows();
            } else if (movingWithBar) {
                hideMoveBar();
            } else if (aligning) {
                hideAlignTable();
            } else if (multipleMove) {
                clearSelectionItems();
            }
            showImageBar();
            return true;
        }
        if (imageBar.getVisibility() == 0) {
            hideImageBar();
            // deselectText also resets currentImageIndex, so this ends the image selection too.
            deselectText();
            clearImageAction();
            return true;
        }
        return false;
    }

    /**
     * Builds the text scale row: toggle, equalize, value input and save-default buttons, each with
     * equal weight, vertically centred (16) and centred horizontally (1). The toggle is reset to
     * unchecked, so every opening starts with both axes linked.
     */
    private void setupTextScaleRow() {
        LinearLayout layout = scaleControls.getLayout();
        LabelTextView toggle = scaleControls.getToggle();
        toggle.setChecked(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = 16;
        params.weight = 1.0F;
        layout.addView(toggle, params);
        layout.addView(scaleControls.getEqualizeButton(), params);
        layout.addView(scaleControls.getInputButton(), params);
        layout.addView(scaleControls.getDefaultButton(), params);
        layout.setGravity(1);
    }

    /**
     * Text version of closeImageMenu. Rotate, scale, skew, blur and spacing count as seek-row
     * actions, and the move bar counts only while it is visible.
     */
    private boolean closeTextMenu() {
        LayoutParamsFactory.EffectType action = textAction;
        boolean movingWithBar = false;
        if (action != null) {
            boolean valueAction = action == LayoutParamsFactory.EffectType.ROTATE
                    || action == LayoutParamsFactory.EffectType.SCALE || action == LayoutParamsFactory.EffectType.SKEW
                    || action == LayoutParamsFactory.EffectType.BLUR
                    || action == LayoutParamsFactory.EffectType.SPACING;
            if (action == LayoutParamsFactory.EffectType.MOVE && isMoveBarShown()) {
                movingWithBar = true;
            }
            boolean aligning = isAligningText();
            boolean multipleMove = isMovingMultipleTexts();
            EditorCallbacks dialog = currentDialog;
            if (dialog != null) {
                closeTextDialog(dialog);
            } else if (valueAction) {
                hideSeekRows();
            } else if (movingWithBar) {
                hideMoveBar();
            } else if (aligning) {
                hideAlignTable();
            } else if (multipleMove) {
                clearSelectionItems();
            }
            showTextBar();
            return true;
        }
        if (textBar.getVisibility() == 0) {
            hideTextBar();
            deselectText();
            clearTextAction();
            return true;
        }
        return false;
    }

    /**
     * Records which kind of item is being aligned, so that CANCEL returns to the matching bar. The
     * table starts with its actions disabled; onSingleTapConfirmed enables them once a target is
     * tapped.
     */
    private void showAlignTable() {
        if (currentText != null) {
            aligningText = true;
            hideTextBars();
        } else if (hasCurrentImage()) {
            aligningText = false;
            hideImageBars();
        }
        alignTable.disableActions();
        alignTable.setVisibility(0);
        Hints.showOnce(this, "com.example.appmaker.textlibrary.DrawView.SHOW_ALIGNING_EXPLANATION",
                StringIds.aligning_explanation, 8000);
    }

    /**
     * Forgets any alignment target before hiding the table, so onDraw stops framing it.
     */
    private void hideAlignTable() {
        targetText = null;
        targetImageIndex = -1;
        alignTable.setVisibility(4);
    }

    /**
     * Runs on an executor thread. It writes the selected text under one JSON key, then remembers
     * that text as copiedText for later addText calls. try-with-resources closes the writer and
     * the stream under it. Both toasts are posted to the main thread because this runs in the
     * background.
     */
    private void saveDefaultTextColor() {
        Context context = getContext();
        if (currentText != null) {
            try {
                FileOutputStream stream = context.openFileOutput("default_text_color", 0);
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(stream));
                try (JsonWriter writer = new JsonWriter(bufferedWriter)) {
                    writer.beginObject();
                    writer.name("com.example.appmaker.textlibrary.DEFAULT_TEXT_COLOR");
                    TextLayoutKt.serializeText(currentText, writer);
                    writer.endObject();
                    copiedText = currentText;
                    mainHandler.post(() -> Toast.makeText(context, StringIds.default_color_saved, 0).show());
                }
                // Returning here skips the failure toast. Only an IOException or the lack of a
                // selected text reaches it.
                return;
            } catch (IOException ignored) {
            }
        }
        mainHandler.post(() -> Toast.makeText(context, StringIds.default_color_save_failed, 0).show());
    }

    /**
     * Adds the dialog to this view and gives its first child this view's padding with the
     * status-bar height added to the top, so the content clears the status bar. The host is
     * notified and the dialog is recorded so that back handling can close it.
     */
    private void showDialog(@NonNull EditorCallbacks dialog) {
        dialog.attachTo(this);
        if (dialog instanceof ViewGroup) {
            ((ViewGroup) dialog).getChildAt(0)
                    .setPaddingRelative(getPaddingStart(), getPaddingTop() + UiUtils.getStatusBarHeight(getContext()),
                    getPaddingEnd(), getPaddingBottom());
        }
        DialogCallbacks listener = menuStateListener;
        if (listener != null) {
            listener.onShow();
        }
        currentDialog = dialog;
    }

    private void clearSelectionItems() {
        selectionItems.clear();
    }

    /**
     * Opens the 3D editor for the selected image with a snapshot of its state. The bitmap is a
     * mutable ARGB_8888 copy, so edits in the dialog do not touch the item's bitmap. Items without
     * a bitmap are ignored.
     */
    private void showImageThreeD() {
        if (hasCurrentImage()) {
            ImageThreeDView.ThreeDBox settings = new ImageThreeDView.ThreeDBox();
            OverlayItem item = imageSet.get(currentImageIndex);
            Bitmap bitmap = item.getBitmap();
            if (bitmap == null) {
                return;
            }
            float x = item.getX();
            float y = item.getY();
            float scaleX = item.getScaleX();
            float scaleY = item.getScaleY();
            int alpha = item.getAlpha();
            int rotation = item.getRotation();
            Text3DTransformation transformation = item.getTransformation();
            BlurMaskFilter filter = imageMasks.get(currentImageIndex);
            boolean aboveText = item.isAboveText();
            settings.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
            settings.setOffsetX(x);
            settings.setOffsetY(y);
            settings.setScaleX(scaleX);
            settings.setScaleY(scaleY);
            settings.setAlpha(alpha);
            settings.setRotation(rotation);
            settings.setTransformation(new Text3DTransformation(transformation));
            settings.setMaskFilter(filter);
            settings.setEnabled(aboveText);
            ImageThreeDEditLayout layout = new ImageThreeDEditLayout(getContext(), settings);
            // Preview layers for the dialog: texts below the image when asked, and the main image
            // plus texts on the layer above.
            layout.setOnMenuActionListener(new app.overlay.CanvasDrawer() {
                @Override
                public void drawBelow(@NonNull Canvas canvas, boolean drawTexts) {
                    if (drawTexts) {
                        drawTextItems(canvas);
                    }
                }

                @Override
                public void drawAbove(@NonNull Canvas canvas, boolean drawTexts) {
                    drawMainImage(canvas);
                    if (drawTexts) {
                        drawTextItems(canvas);
                    }
                }
            });
            layout.setOnImageMenuButtonHandler(new ItemSelectionListener() {
                @Override
                public void onSecondMenuButtonClick(@NonNull IndexedChangeListener change) {
                    closeImageDialog(layout);
                }

                @Override
                public void onFirstMenuButtonClick(@NonNull IndexedChangeListener change) {
                    // The first button writes the dialog's result into imageSet at the current
                    // index; the second closes without applying it.
                    if (hasCurrentImage()) {
                        change.onChanged(imageSet, currentImageIndex);
                        closeImageDialog(layout);
                        DrawView.this.invalidate();
                    }
                }
            });
            showDialog(layout);
        }
    }

    /**
     * Ends both kinds of selection: the text's selected flag and the image index are cleared
     * together.
     */
    private void deselectText() {
        StyledText text = currentText;
        if (text != null) {
            text.selected = false;
            currentText = null;
        }
        currentImageIndex = -1;
    }

    /**
     * Runs on an executor thread (see showTextColorStyleAsync). The view is built and filled in
     * the background, and only showDialog is posted to the UI thread. The progress indicator stays
     * up until then.
     */
    private void showTextColorStyle() {
        showProgress();
        TextColorStyleView view = new TextColorStyleView(getContext());
        StyledText text = currentText;
        if (text != null) {
            view.set(text);
            view.set(new DrawViewTextColorListener(this, view));
            mainHandler.post(() -> {
                showDialog(view);
                hideProgress();
            });
        } else {
            hideProgress();
        }
    }

    /**
     * Puts the image alpha on the primary bar; the image value mapping in ToolbarValues turns it
     * into progress and maximum.
     */
    private void showImageAlpha() {
        if (hasCurrentImage()) {
            float alpha = imageSet.get(currentImageIndex).getAlpha();
            showPrimarySeekBar(alpha, false);
            imageControls.getLabelView().setText(getContext().getString(StringIds.alpha_label));
            setImageInformation(alpha);
        }
    }

    /**
     * Must run on the UI thread; prepareVerticalCharEditor posts it there after the editor has
     * been prepared.
     */
    private void showVerticalCharEditor(VerticalCharEditor editor) {
        editor.set(new DrawViewItemListener(this, editor));
        editor.set(new DrawViewDrawListener(this));
        showDialog(editor);
    }

    /**
     * Runs on an executor thread, because prepare can take a while. progressBarListener is called
     * without a null check, so the host must have set it before this path is used.
     */
    private void prepareVerticalCharEditor(VerticalCharEditor editor) {
        progressBarListener.onShow();
        editor.prepare();
        progressBarListener.onHide();
        mainHandler.post(() -> showVerticalCharEditor(editor));
    }

    private void showImageMoveBar() {
        if (hasCurrentImage()) {
            moveBar.setVisibility(0);
        }
    }

    private void showImageRotation() {
        if (hasCurrentImage()) {
            float rotation = imageSet.get(currentImageIndex).getRotation();
            showPrimarySeekBar(rotation, false);
            imageControls.getLabelView().setText(getContext().getString(StringIds.rotation_label));
            setImageInformation(rotation);
        }
    }

    /**
     * Hit test of one item against its full transform: position, both scales, rotation and 3D
     * matrix.
     */
    private static boolean isImageHit(ItemBox box, int index, float x, float y) {
        OverlayItem item = box.get(index);
        Bitmap bitmap = item.getBitmap();
        float itemX = item.getX();
        float itemY = item.getY();
        float scaleX = item.getScaleX();
        float scaleY = item.getScaleY();
        int rotation = item.getRotation();
        Matrix matrix = item.getTransformation().getMatrix();
        return PathTransforms.Companion.hitTest(x, y, bitmap, itemX, itemY, scaleX, scaleY, rotation, matrix);
    }

    /**
     * Same background-build, post-to-UI pattern as showTextColorStyle, for the saved-style dialog.
     */
    private void showTextMyStyle() {
        showProgress();
        TextMyStyleView view = new TextMyStyleView(getContext());
        StyledText text = currentText;
        if (text != null) {
            view.set(text);
            view.set(new DrawViewTextMyStyleListener(this, view));
            mainHandler.post(() -> {
                showDialog(view);
                hideProgress();
            });
        } else {
            hideProgress();
        }
    }

    /**
     * Shows both bars for an image scale: Y on the primary bar and X on the secondary, plus the
     * button row. If either scale is exactly -1, nothing is shown.
     */
    private void showImageScale() {
        if (hasCurrentImage()) {
            OverlayItem item = imageSet.get(currentImageIndex);
            float scaleX = item.getScaleX();
            float scaleY = item.getScaleY();
            if (scaleX != -1.0F && scaleY != -1.0F) {
                showPrimarySeekBar(scaleY, false);
                showSecondarySeekBar(scaleX, false);
                showScaleRow();
                imageControls.getLabelView().setText(getContext().getString(StringIds.scale_y_label));
                textControls.getLabelView().setText(getContext().getString(StringIds.scale_x_label));
                showImageScaleValues(scaleX, scaleY);
            }
        }
    }

    /**
     * Duplicates the selected text, offset down and right by 20 times PicturePlus.getDensity() (40
     * px at density 2). The copy is appended, so it is drawn on top, and it becomes the only
     * selected text. updateLayout runs after the new position is set.
     */
    private void copyText() {
        if (currentText != null) {
            float offset = PicturePlus.getDensity() * 20.0F;
            StyledText text = currentText;
            float x = text.posX + offset;
            float y = offset + text.posY;
            StyledText copy = new StyledText(currentText);
            copy.posX = x;
            copy.posY = y;
            copy.selected = true;
            currentText.selected = false;
            drawTexts.add(copy);
            currentText = copy;
            copy.updateLayout();
            invalidate();
        }
    }

    /**
     * Sizes and fills the primary bar using either the text mapping (TextEffectValues) or the
     * image mapping (ToolbarValues). It then refreshes the spinner and extra-button visibility,
     * which depend on the current action.
     */
    private void showPrimarySeekBar(float value, boolean forText) {
        int max = forText ? TextEffectValues.getDefaultProgress(textAction) : ToolbarValues.maxValue(imageAction);
        int progress = forText ? TextEffectValues.valueToProgress(textAction, value)
                : ToolbarValues.toDisplayValue(imageAction, value);
        View view = imageControls.getView();
        ProgressBar bar = imageControls.getSeekBar();
        bar.setMax(max);
        bar.setProgress(progress);
        view.setVisibility(0);
        updateRotateButtonVisibility();
        updateBlurSpinnerVisibility();
    }

    /**
     * duplicate returns the new item's index, and the mask is inserted at that same index so the
     * two lists stay aligned. imageStateListener is called without a null check, so it must be set
     * before images are copied.
     */
    private void copyImage() {
        if (hasCurrentImage()) {
            int newIndex = imageSet.duplicate(currentImageIndex);
            List<BlurMaskFilter> masks = imageMasks;
            masks.add(newIndex, masks.get(currentImageIndex));
            hideImageBars();
            imageStateListener.onImageCopied(newIndex, currentImageIndex);
            currentImageIndex = newIndex;
            invalidate();
        }
    }

    /**
     * Removes the previously shown texture dialog first, so only one instance stays attached.
     */
    private void attachTextureDialog(TextTextureLayout layout) {
        View oldView = this.textDialogView;
        if (oldView != null) {
            removeView(oldView);
        }
        showDialog(layout);
        this.textDialogView = layout;
    }

    private void showProgress() {
        KProgressBar.VisibilityListener listener = progressBarListener;
        if (listener != null) {
            listener.onShow();
        }
    }

    private AlignTableView.AlignTableListener createAlignTableListener() {
        return action -> onAlignAction(action);
    }

    /**
     * Runs on an executor thread. The texture is loaded before the dialog is attached, and a null
     * uri opens the dialog with nothing loaded. progressBarListener must be set, because it is
     * called without a check.
     */
    private void loadTextureAndShow(Uri uri, TextTextureLayout layout) {
        progressBarListener.onShow();
        if (uri != null) {
            layout.loadTexture(getContext(), uri);
        }
        progressBarListener.onHide();
        mainHandler.post(() -> attachTextureDialog(layout));
    }

    /**
     * Only asks for confirmation here. The cast throws ClassCastException if the view is not
     * hosted by an AppCompatActivity.
     */
    private void showDeleteImageDialog() {
        FragmentActivity activity = (AppCompatActivity) getContext();
        ConfirmDialogFragment.newInstance().show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Maps spinner positions to blur styles: 0 NORMAL, 1 INNER, 2 OUTER, 3 SOLID, and any other
     * position falls back to NORMAL. showTextBlur uses the reverse mapping, so the two must change
     * together. Only a selected text is affected.
     */
    private AdapterView.OnItemSelectedListener createBlurStyleListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BlurMaskFilter.Blur blur = BlurMaskFilter.Blur.NORMAL;
                if (position != 1) {
                    if (position != 2) {
                        if (position == 3) {
                            blur = BlurMaskFilter.Blur.SOLID;
                        }
                    } else {
                        blur = BlurMaskFilter.Blur.OUTER;
                    }
                } else {
                    blur = BlurMaskFilter.Blur.INNER;
                }
                if (currentText != null) {
                    currentText.getTextBlurMaskFilter().setBlur(blur);
                    DrawView.this.invalidate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * A new single-thread executor is created for this one task.
     */
    private void loadDefaultTextColorAsync() {
        Executors.newSingleThreadExecutor().execute(() -> loadDefaultTextColor());
    }

    /**
     * Opens the 3D rotation editor for the selected text. Its preview background is the main
     * image, strokes and images below text, and only the main apply button copies the result back.
     */
    private void showTextThreeD() {
        if (currentText != null) {
            TextRotationView layout = new TextRotationView(getContext(), currentText);
            layout.setOnTextMenuButtonHandler(new TextMenuButtonHandler() {
                @Override
                public void onApplyAlternate(@NonNull TextChange change) {
                }

                @Override
                public void onApply(@NonNull TextChange change) {
                    change.applyTo(currentText);
                    closeTextDialog(layout);
                    DrawView.this.invalidate();
                }

                @Override
                public void onCancel(@NonNull TextChange change) {
                    closeTextDialog(layout);
                }
            });
            layout.setOnMenuActionListener(new CanvasDrawer() {
                @Override
                public void onDrawBackground(@NonNull Canvas canvas) {
                    drawMainImage(canvas);
                    drawFreeHandSessions(canvas);
                    drawImagesBelowText(canvas);
                }

                @Override
                public void onTextMoved() {
                }

                @Override
                public void onDrawForeground(@NonNull Canvas canvas) {
                }
            });
            showDialog(layout);
        }
    }

    /**
     * Draws every text under its own transform, applied in this order: translate to posX and posY,
     * rotate and scale about the text centre with a skew between, then the 3D matrix. The underlay
     * is drawn before the eraser clip, so erasing removes only the text itself. clipOutPath exists
     * from API 26; older versions clip with the DIFFERENCE op instead.
     */
    private void drawTextItems(Canvas canvas) {
        synchronized (drawTexts) {
            int size = drawTexts.size();
            for (int index = 0; index < size; index++) {
                StyledText text = drawTexts.get(index);
                float centerX = text.getHalfTextWidth();
                float centerY = text.getHalfTextHeight();
                Matrix matrix = text.getText3DTransformation().getMatrix();
                Path eraserPath = text.getEraserSessions().getPath();
                canvas.save();
                canvas.translate(text.posX, text.posY);
                canvas.rotate(text.degree, centerX, centerY);
                canvas.skew(text.skewX, text.skewY);
                canvas.scale(text.sizeX, text.sizeY, centerX, centerY);
                if (!matrix.isIdentity()) {
                    canvas.concat(matrix);
                }
                StrokeSettings.drawUnderlay(canvas, text);
                if (!eraserPath.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        canvas.clipOutPath(eraserPath);
                    } else {
                        canvas.clipPath(eraserPath, Region.Op.DIFFERENCE);
                    }
                }
                StrokeSettings.drawText(canvas, text);
                canvas.restore();
                // Drawn after restore, outside the per-text transform and clip.
                StrokeSettings.drawOverlay(canvas, text);
            }
        }
    }

    /**
     * Locking disables the image's move button (see showImageBar) and stops onScroll from dragging
     * it.
     */
    private void toggleImageLock() {
        if (hasCurrentImage()) {
            OverlayItem item = imageSet.get(currentImageIndex);
            item.setLocked(!item.isLocked());
            hideImageBars();
        }
    }

    /**
     * Shows the text blur radius on the primary bar and selects the spinner entry for the current
     * style. INNER keeps the initial value 1; OUTER gives 2, SOLID 3, and anything else 0.
     */
    private void showTextBlur() {
        StyledText text = currentText;
        if (text != null) {
            float radius = text.getTextBlurMaskFilter().getRadius();
            int selection = 1;
            showPrimarySeekBar(radius, true);
            imageControls.getLabelView().setText(getContext().getString(StringIds.blur_label));
            setTextInformation(radius);
            switch (currentText.getTextBlurMaskFilter().getBlur()) {
                case INNER:
                    break;
                case OUTER:
                    selection = 2;
                    break;
                case SOLID:
                    selection = 3;
                    break;
                default:
                    selection = 0;
                    break;
            }
            imageControls.getBlurSpinner().setSelection(selection);
        }
    }

    /**
     * A new BlurMaskFilter is built for each session on every frame, from that session's own
     * radius and style.
     */
    private void drawFreeHandSessions(Canvas canvas) {
        synchronized (freeHandSessions) {
            if (!freeHandSessions.isEmpty()) {
                for (FreeHandSession session : freeHandSessions) {
                    float radius = session.getBlurRadius();
                    // a zero radius is not accepted by BlurMaskFilter
                    if (radius == 0.0F) {
                        radius = 0.1F;
                    }
                    freeHandBlurPaint.setStrokeWidth(session.getStrokeWidth());
                    freeHandBlurPaint.setMaskFilter(new BlurMaskFilter(radius, session.getBlur()));
                    freeHandBlurPaint.setColor(session.getColor());
                    canvas.drawPath(session.getPath(), freeHandBlurPaint);
                }
            }
        }
    }

    /**
     * The lock is a flag flip. onScroll refuses to drag a locked text, and showTextBar disables
     * its move button.
     */
    private void toggleTextLock() {
        StyledText text = currentText;
        if (text != null) {
            text.fixedLocation ^= true;
            invalidate();
        }
    }

    /**
     * Opens the colour dialog for the selected text. It is shown with dialog.show() rather than
     * showDialog, so apply and cancel only bring back the text bar and never dismiss through
     * closeTextDialog.
     */
    private void showTextColorDialog() {
        if (currentText != null) {
            TextColorDialog dialog = new TextColorDialog(getContext(), currentText);
            dialog.setPreviewListener(new ColorPickPreviewListener() {
                @Override
                public void onDrawBackground(Canvas canvas) {
                    drawMainImage(canvas);
                    drawFreeHandSessions(canvas);
                    drawImagesBelowText(canvas);
                }

                // Colour under a screen point. Images are searched from the top down: the point is
                // taken relative to the image, then rotation and scale are reversed about the
                // bitmap centre. Example: x 100, scale 2, width 50, no rotation: a touch at 150
                // gives 50, then 25 + (50 - 25) / 2 = 37.5, which reads column 37. A fully
                // transparent pixel (0) falls through to lower items, and a hit image without a
                // bitmap returns 0 at once.
                public int pickColor(float x, float y) {
                    for (int index = imageSet.size() - 1; index >= 0; index--) {
                        if (isImageHit(imageSet, index, x, y)) {
                            OverlayItem item = imageSet.get(index);
                            Bitmap bitmap = item.getBitmap();
                            if (bitmap == null) {
                                return 0;
                            }
                            float[] points = {x - item.getX(), y - item.getY()};
                            float pivotX = bitmap.getWidth() / 2.0F;
                            float pivotY = bitmap.getHeight() / 2.0F;
                            int rotation = -item.getRotation();
                            float inverseScaleX = 1.0F / item.getScaleX();
                            float inverseScaleY = 1.0F / item.getScaleY();
                            touchMatrix.reset();
                            touchMatrix.preRotate(rotation, pivotX, pivotY);
                            touchMatrix.preScale(inverseScaleX, inverseScaleY, pivotX, pivotY);
                            touchMatrix.mapPoints(points);
                            float pointX = points[0];
                            if (pointX >= 0.0F && pointX < bitmap.getWidth()) {
                                float pointY = points[1];
                                if (pointY >= 0.0F && pointY < bitmap.getHeight()) {
                                    int pixel = bitmap.getPixel((int) points[0], (int) points[1]);
                                    if (pixel != 0) {
                                        // The item's alpha replaces the pixel's own alpha in the
                                        // returned colour.
                                        return ColorUtils.setAlphaComponent(pixel, item.getAlpha());
                                    }
                                }
                            }
                        }
                    }
                    // No image supplied a colour, so the main bitmap is sampled by reversing its
                    // centre scale. A point outside it returns 0.
                    float[] points = {x - mainOffsetX, y - mainOffsetY};
                    float inverseScale = 1.0F / mainScale;
                    touchMatrix.reset();
                    touchMatrix.preScale(inverseScale, inverseScale, mainBitmap.getWidth() / 2.0F,
                            mainBitmap.getHeight() / 2.0F);
                    touchMatrix.mapPoints(points);
                    float pointX = points[0];
                    if (pointX >= 0.0F && pointX < mainBitmap.getWidth()) {
                        float pointY = points[1];
                        if (pointY >= 0.0F && pointY < mainBitmap.getHeight()) {
                            return mainBitmap.getPixel((int) points[0], (int) points[1]);
                        }
                    }
                    return 0;
                }

                public void onFinish() {
                }

                public void onDrawForeground(Canvas canvas) {
                    drawImagesAboveText(canvas);
                }
            });
            dialog.setButtonHandler(new TextMenuButtonHandler() {
                @Override
                public void onApplyAlternate(@NonNull TextChange change) {
                }

                @Override
                public void onApply(@NonNull TextChange change) {
                    change.applyTo(currentText);
                    showTextBar();
                    DrawView.this.invalidate();
                }

                @Override
                public void onCancel(@NonNull TextChange change) {
                    showTextBar();
                }
            });
            dialog.show();
        }
    }

    /**
     * Paints the stroke still being drawn with the live stroke paint; an empty path means no
     * stroke is in progress.
     */
    private void drawCurrentStroke(Canvas canvas) {
        if (!freeHandPath.isEmpty()) {
            canvas.save();
            canvas.drawPath(freeHandPath, freeHandPaint);
            canvas.restore();
        }
    }

    /**
     * Nudges the selected image by one step of PicturePlus.getDensity() in the given direction. A
     * direction other than the four handled ones returns without redrawing.
     */
    private void moveImage(MoveBarView.Direction direction) {
        if (hasCurrentImage()) {
            OverlayItem item = imageSet.get(currentImageIndex);
            float step = PicturePlus.getDensity();
            if (direction == MoveBarView.Direction.LEFT) {
                item.setX(item.getX() - step);
            } else if (direction == MoveBarView.Direction.UP) {
                item.setY(item.getY() - step);
            } else if (direction == MoveBarView.Direction.RIGHT) {
                item.setX(item.getX() + step);
            } else {
                if (direction != MoveBarView.Direction.DOWN) {
                    return;
                }
                item.setY(item.getY() + step);
            }
            invalidate();
        }
    }

    /**
     * Starts the colour-style dialog build on an executor, but only when a text is selected.
     */
    private void showTextColorStyleAsync() {
        if (currentText != null) {
            Executors.newSingleThreadExecutor().execute(() -> showTextColorStyle());
        }
    }

    /**
     * Draws one image with its transform: translate, rotate and scale about the bitmap centre,
     * then the 3D matrix. Images without a bitmap are skipped. The selected image also gets an
     * outline built from the same values.
     */
    private void drawImage(Canvas canvas, int index) {
        OverlayItem item = imageSet.get(index);
        Bitmap bitmap = item.getBitmap();
        if (bitmap == null) {
            return;
        }
        float pivotX = bitmap.getWidth() / 2.0F;
        float pivotY = bitmap.getHeight() / 2.0F;
        float x = item.getX();
        float y = item.getY();
        float scaleX = item.getScaleX();
        float scaleY = item.getScaleY();
        int alpha = item.getAlpha();
        int rotation = item.getRotation();
        Matrix matrix = item.getTransformation().getMatrix();
        imagePaint.setAlpha(alpha);
        imagePaint.setMaskFilter(imageMasks.get(index));
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(rotation, pivotX, pivotY);
        canvas.scale(scaleX, scaleY, pivotX, pivotY);
        if (!matrix.isIdentity()) {
            canvas.concat(matrix);
        }
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, imagePaint);
        canvas.restore();
        if (index == currentImageIndex) {
            PathTransforms.Companion.buildOutline(selectionPath, bitmap, x, y, scaleX, scaleY, rotation, matrix, true);
            canvas.drawPath(selectionPath, StrokeSettings.selectionPaint);
        }
    }

    /**
     * Runs under the shared image lock. moveItem returns the item's new index, and the mask is
     * moved to that index so both lists stay parallel. Nothing changes when the item is already at
     * the limit.
     */
    private void reorderImage(boolean backward, boolean stepwise) {
        synchronized (ImageState.Companion.getLock()) {
            if (hasCurrentImage()) {
                int newIndex = imageSet.moveItem(currentImageIndex, backward, stepwise);
                int oldIndex = currentImageIndex;
                if (newIndex != oldIndex) {
                    BlurMaskFilter filter = imageMasks.remove(oldIndex);
                    imageMasks.add(newIndex, filter);
                    ValueListener listener = imageStateListener;
                    if (listener != null) {
                        listener.onImageMoved(currentImageIndex, newIndex);
                    }
                    currentImageIndex = newIndex;
                    invalidate();
                }
            }
        }
    }

    /**
     * Curve editor for the selected text. It has two apply paths, applyAlternate and applyTo; both
     * close the dialog and redraw.
     */
    private void showTextCurve() {
        if (currentText != null) {
            TextMenuLayout layout = new TextMenuLayout(getContext(), currentText);
            layout.setOnMenuActionListener(new CanvasDrawer() {
                @Override
                public void onDrawBackground(@NonNull Canvas canvas) {
                    drawMainImage(canvas);
                    drawFreeHandSessions(canvas);
                    drawImagesBelowText(canvas);
                }

                @Override
                public void onTextMoved() {
                }

                @Override
                public void onDrawForeground(@NonNull Canvas canvas) {
                }
            });
            layout.setOnTextMenuButtonHandler(new TextMenuButtonHandler() {
                @Override
                public void onApplyAlternate(@NonNull TextChange change) {
                    change.applyAlternate(currentText);
                    closeTextDialog(layout);
                    DrawView.this.invalidate();
                }

                @Override
                public void onApply(@NonNull TextChange change) {
                    change.applyTo(currentText);
                    closeTextDialog(layout);
                    DrawView.this.invalidate();
                }

                @Override
                public void onCancel(@NonNull TextChange change) {
                    closeTextDialog(layout);
                }
            });
            showDialog(layout);
        }
    }

    /**
     * Draws one image for export. Every position is shifted by the visible main-image origin and
     * multiplied by the export scale, and the blur radius is multiplied by blurScale. A
     * non-uniform item keeps its larger axis at 1 and shrinks the other: scaleX 2 and scaleY 1
     * draw at (1, 0.5). The offsets move the bitmap so that its centre sits where an unscaled
     * bitmap's centre would; for example, a uniform scale 2 and width 200 give offsetX -50.
     */
    private void drawImageForExport(Canvas canvas, float scale, float blurScale, float originX, float originY,
            List<Bitmap> bitmaps, int index) {
        OverlayItem item = imageSet.get(index);
        Bitmap bitmap = bitmaps.get(index);
        float x = item.getX();
        float y = item.getY();
        int alpha = item.getAlpha();
        float scaleX = item.getScaleX();
        float scaleY = item.getScaleY();
        float rotation = item.getRotation();
        int blur = item.getBlurRadius();
        Text3DTransformation transformation = item.getTransformation();
        boolean widerScaleX;
        if (scaleX >= scaleY) {
            widerScaleX = true;
        } else {
            widerScaleX = false;
        }
        float left = (x - originX) * scale;
        float top = (y - originY) * scale;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float baseWidth = width / (widerScaleX ? scaleX : scaleY);
        float baseHeight = height / (widerScaleX ? scaleX : scaleY);
        float drawScaleX = baseWidth * scaleX / width;
        float drawScaleY = baseHeight * scaleY / height;
        float pivotX = width / 2.0F;
        float pivotY = height / 2.0F;
        boolean uniform = item.hasUniformScale();
        float offsetX;
        if (!uniform) {
            offsetX = (baseWidth - width) / 2.0F;
        } else {
            float inverseScale = 1.0F / item.getScaleX();
            offsetX = (inverseScale * width - width) / 2.0F;
            baseHeight = inverseScale * height;
        }
        float offsetY = (baseHeight - height) / 2.0F;
        // Alpha above 255 is clamped to 255.
        imagePaint.setAlpha(Math.min(alpha, 255));
        bitmap.setHasAlpha(true);
        if (blur > 0) {
            imagePaint.setMaskFilter(new BlurMaskFilter(blur * blurScale, BlurMaskFilter.Blur.NORMAL));
        } else {
            imagePaint.setMaskFilter(null);
        }
        float translateX = left + offsetX;
        float translateY = top + offsetY;
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.rotate(rotation, pivotX, pivotY);
        if (!uniform) {
            canvas.scale(drawScaleX, drawScaleY, pivotX, pivotY);
        }
        if (!transformation.getMatrix().isIdentity()) {
            // The 3D rotation is rebuilt with a Camera, because the on-screen matrix does not
            // include the export scale. The camera distance is multiplied by the larger item scale
            // times the export scale.
            Camera camera = new Camera();
            Matrix matrix = new Matrix();
            camera.setLocation(0.0F, 0.0F,
                    (!uniform ? widerScaleX ? scaleX : scaleY : item.getScaleX()) * scale * transformation.getLocationZ());
            camera.rotateY(transformation.getRotationY());
            camera.rotateZ(transformation.getRotationZ());
            camera.rotateX(transformation.getRotationX());
            camera.getMatrix(matrix);
            float[] values = new float[9];
            matrix.getValues(values);
            // The perspective terms are divided by the density, then the matrix is shifted so it
            // rotates about the bitmap centre.
            values[6] /= PicturePlus.getDensity();
            values[7] /= PicturePlus.getDensity();
            matrix.setValues(values);
            matrix.preTranslate(-width / 2.0F, -height / 2.0F);
            matrix.postTranslate(pivotX, pivotY);
            canvas.concat(matrix);
        }
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, imagePaint);
        canvas.restore();
    }

    /**
     * Nudges the selected text by one density step. It does not redraw itself; the move-bar
     * callback calls invalidate after it.
     */
    private void moveText(MoveBarView.Direction direction) {
        if (currentText != null) {
            float step = PicturePlus.getDensity();
            switch (direction) {
                case LEFT:
                    currentText.posX -= step * 1.0F;
                    break;
                case UP:
                    currentText.posY -= step * 1.0F;
                    break;
                case RIGHT:
                    currentText.posX += step * 1.0F;
                    break;
                case DOWN:
                    currentText.posY += step * 1.0F;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks for confirmation before removing the selected text. Nothing happens unless the host is
     * an AppCompatActivity.
     */
    private void showRemoveTextDialog() {
        Context context = getContext();
        StyledText text = currentText;
        if (text != null && context instanceof AppCompatActivity) {
            DeleteTextDialog.newInstance(text.getText())
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), null);
        }
    }

    /**
     * Draws, in index order, the images flagged as below text. It holds the shared image lock so
     * imageSet and imageMasks cannot change while it runs.
     */
    private void drawImagesBelowText(Canvas canvas) {
        synchronized (ImageState.Companion.getLock()) {
            int size = imageSet.size();
            for (int index = 0; index < size; index++) {
                if (!imageSet.get(index).isAboveText()) {
                    drawImage(canvas, index);
                }
            }
        }
    }

    /**
     * IndexListConverter decides the new index: stepwise means one place, otherwise to the very
     * front or back. The text is removed and re-added at that index, which changes its paint
     * order.
     */
    private void reorderText(boolean backward, boolean stepwise) {
        StyledText text = currentText;
        if (text != null) {
            int indexOf = drawTexts.indexOf(text);
            if (indexOf == -1) {
                return;
            }
            int newIndex = IndexListConverter.destinationIndex(drawTexts, indexOf, backward, stepwise);
            if (newIndex != indexOf) {
                StyledText moved = drawTexts.remove(indexOf);
                drawTexts.add(newIndex, moved);
                currentText = moved;
                invalidate();
            }
        }
    }

    /**
     * Numeric input for the current text action; the action is passed so that the dialog edits the
     * right value. Called from the input buttons of the primary and scale rows.
     */
    private void showValueInput() {
        if (currentText != null) {
            CharTransformView layout = new CharTransformView(getContext());
            layout.set(textAction);
            layout.set(currentText);
            layout.set(new TextMenuButtonHandler() {
                @Override
                public void onApplyAlternate(@NonNull TextChange change) {
                }

                @Override
                public void onApply(@NonNull TextChange change) {
                    change.applyTo(currentText);
                    closeTextDialog(layout);
                    DrawView.this.invalidate();
                }

                @Override
                public void onCancel(@NonNull TextChange change) {
                    closeTextDialog(layout);
                }
            });
            layout.set(new CanvasDrawer() {
                @Override
                public void onDrawBackground(@NonNull Canvas canvas) {
                    drawMainImage(canvas);
                    drawFreeHandSessions(canvas);
                    drawImagesBelowText(canvas);
                }

                @Override
                public void onTextMoved() {
                }

                @Override
                public void onDrawForeground(@NonNull Canvas canvas) {
                }
            });
            showDialog(layout);
        }
    }

    /**
     * Translates to the offset, then scales about the bitmap's own centre. A null bitmap draws
     * nothing.
     */
    private void drawMainImage(Canvas canvas) {
        if (mainBitmap != null) {
            canvas.save();
            canvas.translate(mainOffsetX, mainOffsetY);
            float scale = mainScale;
            canvas.scale(scale, scale, mainBitmap.getWidth() / 2.0F, mainBitmap.getHeight() / 2.0F);
            canvas.drawBitmap(mainBitmap, 0.0F, 0.0F, bitmapPaint);
            canvas.restore();
        }
    }

    private void saveDefaultTextColorAsync() {
        Executors.newSingleThreadExecutor().execute(() -> saveDefaultTextColor());
    }

    /**
     * Horizontal text gets its per-character editor at once. A vertical text's editor is prepared
     * on an executor and shown later from the UI thread.
     */
    private void showEachPosition() {
        StyledText text = currentText;
        if (text != null) {
            if (!text.isVertical()) {
                HorizontalCharEditor editor = new HorizontalCharEditor(getContext(), currentText);
                editor.set(new TextMenuButtonHandler() {
                    @Override
                    public void onApplyAlternate(@NonNull TextChange change) {
                    }

                    @Override
                    public void onApply(@NonNull TextChange change) {
                        change.applyTo(currentText);
                        closeTextDialog(editor);
                        DrawView.this.invalidate();
                    }

                    @Override
                    public void onCancel(@NonNull TextChange change) {
                        closeTextDialog(editor);
                    }
                });
                editor.set(new CanvasDrawer() {
                    @Override
                    public void onDrawBackground(@NonNull Canvas canvas) {
                        drawMainImage(canvas);
                        drawFreeHandSessions(canvas);
                        drawImagesBelowText(canvas);
                    }

                    @Override
                    public void onTextMoved() {
                    }

                    @Override
                    public void onDrawForeground(@NonNull Canvas canvas) {
                    }
                });
                showDialog(editor);
            } else {
                VerticalCharEditor editor = new VerticalCharEditor(getContext(), currentText);
                Executors.newSingleThreadExecutor().execute(() -> prepareVerticalCharEditor(editor));
            }
        }
    }

    /**
     * Upper-layer counterpart of drawImagesBelowText, drawn last in onDraw so these images cover
     * the texts.
     */
    private void drawImagesAboveText(Canvas canvas) {
        synchronized (ImageState.Companion.getLock()) {
            int size = imageSet.size();
            for (int index = 0; index < size; index++) {
                if (imageSet.get(index).isAboveText()) {
                    drawImage(canvas, index);
                }
            }
        }
    }

    /**
     * Reverses showDialog: removes the dialog, sets its first child's top padding to this view's
     * padding minus the status-bar height, notifies the host and clears currentDialog.
     */
    private void dismissDialog(@NonNull EditorCallbacks dialog) {
        dialog.remove();
        if (dialog instanceof ViewGroup) {
            ((ViewGroup) dialog).getChildAt(0)
                    .setPaddingRelative(getPaddingStart(), getPaddingTop() - UiUtils.getStatusBarHeight(getContext()),
                    getPaddingEnd(), getPaddingBottom());
        }
        DialogCallbacks listener = menuStateListener;
        if (listener != null) {
            listener.onDismiss();
        }
        currentDialog = null;
    }

    /**
     * Eraser editor for the selected text; the erased path it produces is what drawTextItems later
     * clips out.
     */
    private void showTextEraser() {
        if (currentText != null) {
            TextEraserDialog dialog = new TextEraserDialog(getContext(), currentText);
            dialog.setOnMenuActionListener(new CanvasDrawer() {
                @Override
                public void onDrawBackground(@NonNull Canvas canvas) {
                    drawMainImage(canvas);
                    drawFreeHandSessions(canvas);
                    drawImagesBelowText(canvas);
                }

                @Override
                public void onTextMoved() {
                }

                @Override
                public void onDrawForeground(@NonNull Canvas canvas) {
                }
            });
            dialog.setOnTextMenuButtonHandler(new TextMenuButtonHandler() {
                @Override
                public void onApplyAlternate(@NonNull TextChange change) {
                }

                @Override
                public void onApply(@NonNull TextChange change) {
                    change.applyTo(currentText);
                    closeTextDialog(dialog);
                    DrawView.this.invalidate();
                }

                @Override
                public void onCancel(@NonNull TextChange change) {
                    closeTextDialog(dialog);
                }
            });
            showDialog(dialog);
        }
    }

    /**
     * Returns the topmost image under the point (searching from the highest index down), or -1
     * when none is hit.
     */
    private static int findImageAt(ItemBox box, float x, float y) {
        for (int index = box.size() - 1; index >= 0; index--) {
            OverlayItem item = box.get(index);
            Bitmap bitmap = item.getBitmap();
            float itemX = item.getX();
            float itemY = item.getY();
            float scaleX = item.getScaleX();
            float scaleY = item.getScaleY();
            int rotation = item.getRotation();
            Matrix matrix = item.getTransformation().getMatrix();
            if (PathTransforms.Companion.hitTest(x, y, bitmap, itemX, itemY, scaleX, scaleY, rotation, matrix)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Closes the dialog and shows the plain image bar again, with the seek rows hidden.
     */
    private void closeImageDialog(EditorCallbacks dialog) {
        dismissDialog(dialog);
        hideImageBars();
        showImageBar();
    }

    private static float getHalfHeight(Bitmap bitmap) {
        return bitmap.getHeight() / 2.0F;
    }

    /**
     * Moves the image between the layer below texts and the layer above them. Its index and mask
     * stay the same.
     */
    private void toggleImageAboveText() {
        if (hasCurrentImage()) {
            OverlayItem item = imageSet.get(currentImageIndex);
            item.setAboveText(!item.isAboveText());
        }
    }

    private static float getHalfWidth(Bitmap bitmap) {
        return bitmap.getWidth() / 2.0F;
    }

    /**
     * The reset itself is left to the host listener; nothing happens here without one.
     */
    private void resetImage() {
        if (hasCurrentImage()) {
            ValueListener listener = imageStateListener;
            if (listener != null) {
                listener.onImageReset(currentImageIndex);
            }
        }
    }

    private void showTextMoveBar() {
        if (currentText != null) {
            moveBar.setVisibility(0);
        }
    }

    /**
     * Bounds of the selected image with the false flag, the same flag used for alignment sources.
     * A uniform item passes only scaleX; otherwise both scales are used. With no selection the
     * result is an empty rect.
     */
    private RectF getCurrentImageRegion() {
        if (hasCurrentImage()) {
            RectF region = new RectF();
            OverlayItem item = imageSet.get(currentImageIndex);
            if (item.hasUniformScale()) {
                PathTransforms.Companion.computeBounds(region, item.getBitmap(), item.getX(), item.getY(),
                        item.getScaleX(), item.getRotation(), item.getTransformation().getMatrix(), false);
            } else {
                PathTransforms.Companion.getScaledBounds(region, item.getBitmap(), item.getX(), item.getY(),
                        item.getScaleX(), item.getScaleY(), item.getRotation(), item.getTransformation().getMatrix(),
                        false);
            }
            return region;
        }
        return new RectF();
    }

    /**
     * Zips the parallel coordinate lists into points for the finished stroke.
     */
    private List<PointF> getCurrentPoint() {
        List<PointF> list = new ArrayList<>();
        for (int index = 0; index < freeHandXs.size(); index++) {
            list.add(new PointF(freeHandXs.get(index).floatValue(), freeHandYs.get(index).floatValue()));
        }
        return list;
    }

    /**
     * Target counterpart of getCurrentImageRegion, computed with the true flag used for alignment
     * targets.
     */
    private RectF getTargetImageRegion() {
        if (hasTargetImage()) {
            RectF region = new RectF();
            OverlayItem item = imageSet.get(targetImageIndex);
            if (item.hasUniformScale()) {
                PathTransforms.Companion.computeBounds(region, item.getBitmap(), item.getX(), item.getY(),
                        item.getScaleX(), item.getRotation(), item.getTransformation().getMatrix(), true);
            } else {
                PathTransforms.Companion.getScaledBounds(region, item.getBitmap(), item.getX(), item.getY(),
                        item.getScaleX(), item.getScaleY(), item.getRotation(), item.getTransformation().getMatrix(),
                        true);
            }
            return region;
        }
        return new RectF();
    }

    /**
     * Screen x of the scaled main bitmap's left edge. Example: width 400, offset 10, scale 0.5
     * gives 10 + 200 - 100 = 110.
     */
    private float getVisibleEditMainImageX() {
        float halfWidth = getHalfWidth(mainBitmap);
        return mainOffsetX + halfWidth - halfWidth * mainScale;
    }

    /**
     * Screen y of the scaled main bitmap's top edge, computed the same way as the x value.
     */
    private float getVisibleEditMainImageY() {
        float halfHeight = getHalfHeight(mainBitmap);
        return mainOffsetY + halfHeight - halfHeight * mainScale;
    }

    /**
     * Closes the dialog and shows the plain text bar again, with the seek rows hidden.
     */
    private void closeTextDialog(EditorCallbacks dialog) {
        dismissDialog(dialog);
        hideTextBars();
        showTextBar();
    }

    /**
     * Starts the saved-style dialog build on an executor, but only when a text is selected.
     */
    private void showTextMyStyleAsync() {
        if (currentText != null) {
            Executors.newSingleThreadExecutor().execute(() -> showTextMyStyle());
        }
    }

    /**
     * Hides all three rows (INVISIBLE, 4), so they keep their place in the layout while hidden.
     */
    private void hideSeekRows() {
        imageControls.getView().setVisibility(4);
        textControls.getView().setVisibility(4);
        scaleControls.getLayout().setVisibility(4);
    }

    /**
     * Line-break editor for the selected text, with the same preview background and apply or
     * cancel handling as the other text editors.
     */
    private void showTextNewLine() {
        if (currentText != null) {
            TextMenuLayout2 layout = new TextMenuLayout2(getContext(), currentText);
            layout.setOnTextMenuButtonHandler(new TextMenuButtonHandler() {
                @Override
                public void onApplyAlternate(@NonNull TextChange change) {
                }

                @Override
                public void onApply(@NonNull TextChange change) {
                    change.applyTo(currentText);
                    closeTextDialog(layout);
                    DrawView.this.invalidate();
                }

                @Override
                public void onCancel(@NonNull TextChange change) {
                    closeTextDialog(layout);
                }
            });
            layout.setOnMenuActionListener(new CanvasDrawer() {
                @Override
                public void onDrawBackground(@NonNull Canvas canvas) {
                    drawMainImage(canvas);
                    drawFreeHandSessions(canvas);
                    drawImagesBelowText(canvas);
                }

                @Override
                public void onTextMoved() {
                }

                @Override
                public void onDrawForeground(@NonNull Canvas canvas) {
                }
            });
            showDialog(layout);
        }
    }

    private void hideFreeHandLayout() {
        freeHandLayout.setVisibility(4);
    }

    /**
     * Shows the text rotation on the primary bar and in its label.
     */
    private void showTextRotation() {
        StyledText text = currentText;
        if (text != null) {
            showPrimarySeekBar(text.degree, true);
            imageControls.getLabelView().setText(getContext().getString(StringIds.rotation_label));
            setTextInformation(currentText.degree);
        }
    }

    /**
     * Hides the seek rows and the image bar together.
     */
    private void hideImageBars() {
        hideSeekRows();
        hideImageBar();
    }

    /**
     * The reset is left to the host listener and only happens when both a listener and a selected
     * text exist.
     */
    private void resetText() {
        TextCallbackBinder listener = textStateListener;
        if (listener != null) {
            StyledText text = currentText;
            if (text != null) {
                listener.onTextReset(text);
            }
        }
    }

    /**
     * Shows both bars for a text scale: Y on the primary, X on the secondary. The default button
     * shows the stored default X and Y, and the input button is visible only when the text is not
     * in horizontal mode.
     */
    private void showTextScale() {
        StyledText text = currentText;
        if (text != null) {
            float scaleX = text.sizeX;
            float scaleY = text.sizeY;
            showPrimarySeekBar(scaleY, true);
            showSecondarySeekBar(scaleX, true);
            showScaleRow();
            Object[] args = {FloatRoundingKt.formatPlain(getDefaultTextScaleFactorX(), 2),
                    FloatRoundingKt.formatPlain(getDefaultTextScaleFactorY(), 2)};
            scaleControls.getDefaultButton()
                    .setText(String.format(getContext().getString(StringIds.default_scale_format), args));
            if (!currentText.isHorizontalMode()) {
                scaleControls.getInputButton().setVisibility(0);
            } else {
                scaleControls.getInputButton().setVisibility(4);
            }
            imageControls.getLabelView().setText(getContext().getString(StringIds.scale_y_label));
            textControls.getLabelView().setText(getContext().getString(StringIds.scale_x_label));
            showTextValues(scaleX, scaleY);
        }
    }

    /**
     * Hides the image bar without changing any selection.
     */
    private void hideImageBar() {
        imageBar.setVisibility(4);
    }

    /**
     * Copies the X scale into Y for whichever scale action is active; the image action is checked
     * first. The image branch does not check the index, so it relies on being reached only while
     * an image scale row is shown.
     */
    private void equalizeScale() {
        ItemToolbar.ToolbarAction action = imageAction;
        if (action != null && action == ItemToolbar.ToolbarAction.SCALE) {
            OverlayItem item = imageSet.get(currentImageIndex);
            float scale = item.getScaleX();
            item.setScaleY(scale);
            imageControls.getSeekBar().setProgress(ToolbarValues.toDisplayValue(imageAction, scale));
            showImageScaleValues(scale, scale);
            invalidate();
        } else {
            LayoutParamsFactory.EffectType effect = textAction;
            if (effect != null && effect == LayoutParamsFactory.EffectType.SCALE) {
                StyledText text = currentText;
                float scale = text.sizeX;
                text.sizeY = scale;
                imageControls.getSeekBar().setProgress(TextEffectValues.valueToProgress(textAction, scale));
                showTextValues(scale, scale);
                invalidate();
            }
        }
    }

    /**
     * Shows the text skew: Y on the primary bar, X on the secondary.
     */
    private void showTextSkew() {
        StyledText text = currentText;
        if (text != null) {
            showPrimarySeekBar(text.skewY, true);
            showSecondarySeekBar(currentText.skewX, true);
            imageControls.getLabelView().setText(getContext().getString(StringIds.skew_y_label));
            textControls.getLabelView().setText(getContext().getString(StringIds.skew_x_label));
            StyledText current = currentText;
            showTextValues(current.skewX, current.skewY);
        }
    }

    private void hideMoveBar() {
        moveBar.setVisibility(4);
    }

    /**
     * Shows the text spacing. Vertical text puts character spacing on the primary bar and line
     * spacing on the secondary; horizontal text puts line spacing on the primary and character
     * spacing on the secondary.
     */
    private void showTextSpacing() {
        StyledText text = currentText;
        if (text != null) {
            if (text.isVertical()) {
                showPrimarySeekBar(currentText.verticalCharSpace, true);
                showSecondarySeekBar(currentText.verticalLineSpace, true);
                imageControls.getLabelView().setText(getContext().getString(StringIds.spacing_y_label));
                textControls.getLabelView().setText(getContext().getString(StringIds.spacing_x_label));
                StyledText current = currentText;
                showTextValues(current.verticalLineSpace, current.verticalCharSpace);
            } else {
                showPrimarySeekBar(currentText.horizontalLineSpace, true);
                showSecondarySeekBar(currentText.horizontalCharSpace, true);
                imageControls.getLabelView().setText(getContext().getString(StringIds.spacing_y_label));
                textControls.getLabelView().setText(getContext().getString(StringIds.spacing_x_label));
                StyledText current = currentText;
                showTextValues(current.horizontalCharSpace, current.horizontalLineSpace);
            }
        }
    }

    /**
     * Safe to call when no progress listener is set.
     */
    private void hideProgress() {
        KProgressBar.VisibilityListener listener = progressBarListener;
        if (listener != null) {
            listener.onHide();
        }
    }

    /**
     * Opens the texture dialog with the texture the selected text already uses.
     */
    private void showCurrentTextTexture() {
        StyledText text = currentText;
        if (text != null) {
            openTextureDialog(text.getTextTexture().getUri());
        }
    }

    /**
     * Hides the seek rows and the text bar together.
     */
    private void hideTextBars() {
        hideSeekRows();
        hideTextBar();
    }

    /**
     * Stores the selected text's X and Y scale as defaults and updates the button label.
     * getDefaultTextScaleFactorY falls back to the stored X value when no Y value has been saved.
     */
    private void saveDefaultTextScale() {
        LayoutParamsFactory.EffectType action = textAction;
        if (action != null && action == LayoutParamsFactory.EffectType.SCALE && currentText != null) {
            PreferenceStore.put(getContext(), "com.example.appmaker.textlibrary.DrawView.DEFAULT_TEXT_SIZE",
                    currentText.sizeX);
            PreferenceStore.put(getContext(), "com.example.appmaker.textlibrary.DrawView.DEFAULT_TEXT_SIZE_Y",
                    currentText.sizeY);
            Object[] args = {FloatRoundingKt.formatPlain(currentText.sizeX, 2), FloatRoundingKt.formatPlain(currentText.sizeY, 2)};
            scaleControls.getDefaultButton()
                    .setText(String.format(getContext().getString(StringIds.default_scale_format), args));
        }
    }

    /**
     * Hides the text bar without changing any selection.
     */
    private void hideTextBar() {
        textBar.setVisibility(4);
    }

    /**
     * The extra button on the primary row is shown only for rotating a text that is not in
     * horizontal mode; otherwise it is GONE.
     */
    private void updateRotateButtonVisibility() {
        LayoutParamsFactory.EffectType action = textAction;
        if (action != null && action == LayoutParamsFactory.EffectType.ROTATE) {
            StyledText text = currentText;
            if (text != null && !text.isHorizontalMode()) {
                imageControls.getExtraButton().setVisibility(0);
                return;
            }
        }
        imageControls.getExtraButton().setVisibility(8);
    }

    /**
     * Fills the width, sits at the bottom (rule 12), and starts hidden.
     */
    private void setupAlignTable() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(12);
        alignTable = new AlignTableView(getContext());
        alignTable.setAlignTableListener(createAlignTableListener());
        alignTable.setVisibility(4);
        addView(alignTable, params);
    }

    /**
     * Undo needs stored strokes and redo needs undone ones; clear is enabled while either list has
     * entries.
     */
    private void updateFreeHandButtons() {
        boolean noSessions = freeHandSessions.isEmpty();
        boolean noRedo = redoSessions.isEmpty();
        freeHandLayout.setUndoEnabled(!noSessions);
        freeHandLayout.setRedoEnabled(!noRedo);
        freeHandLayout.setClearEnabled(!noSessions || !noRedo);
    }

    private void showTextUnderline() {
        if (currentText != null) {
            TextMenuView layout = new TextMenuView(getContext(), currentText);
            layout.set(new TextMenuButtonHandler() {
                @Override
                public void onApplyAlternate(@NonNull TextChange change) {
                }

                @Override
                public void onApply(@NonNull TextChange change) {
                    change.applyTo(currentText);
                    closeTextDialog(layout);
                    DrawView.this.invalidate();
                }

                @Override
                public void onCancel(@NonNull TextChange change) {
                    closeTextDialog(layout);
                }
            });
            layout.set(new CanvasDrawer() {
                @Override
                public void onDrawBackground(@NonNull Canvas canvas) {
                    drawMainImage(canvas);
                    drawFreeHandSessions(canvas);
                    drawImagesBelowText(canvas);
                }

                @Override
                public void onTextMoved() {
                }

                @Override
                public void onDrawForeground(@NonNull Canvas canvas) {
                }
            });
            showDialog(layout);
        }
    }

    /**
     * Adds the free-hand panel hidden and copies its initial colour, width and blur into the
     * stroke paints. Its callbacks then keep the paints and the undo and redo stacks in step.
     */
    private void setupFreeHandLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(12);
        freeHandLayout = new FreeHandLayout(getContext());
        hideFreeHandLayout();
        addView(freeHandLayout, params);
        setFreeHandColor(freeHandLayout.getColor());
        setFreeHandStrokeWidth(freeHandLayout.getStrokeWidth());
        setFreeHandBlurRadius(freeHandLayout.getBlurRadius(), freeHandLayout.getBlur());
        setFreeHandBlurStyle(freeHandLayout.getBlurRadius(), freeHandLayout.getBlur());
        freeHandLayout.setListener(new FreeHandLayout.Listener() {
            @Override
            public void onStrokeWidthChanged(float width) {
                DrawView.this.setFreeHandStrokeWidth(width);
            }

            @Override
            public void onBlurRadiusChanged(float radius) {
                DrawView.this.setFreeHandBlurRadius(radius, freeHandLayout.getBlur());
            }

            @Override
            public void onUndo() {
                if (!freeHandSessions.isEmpty()) {
                    // Undo moves the latest stroke onto the redo stack rather than discarding it,
                    // so redo can restore it.
                    FreeHandSession session = freeHandSessions.remove(freeHandSessions.size() - 1);
                    redoSessions.add(session);
                    DrawView.this.invalidate();
                    updateFreeHandButtons();
                }
            }

            @Override
            public void onBlurChanged(BlurMaskFilter.Blur blur) {
                DrawView.this.setFreeHandBlurStyle(freeHandLayout.getBlurRadius(), blur);
            }

            @Override
            public void onRedo() {
                if (!redoSessions.isEmpty()) {
                    FreeHandSession session = redoSessions.remove(redoSessions.size() - 1);
                    freeHandSessions.add(session);
                    DrawView.this.invalidate();
                    updateFreeHandButtons();
                }
            }

            @Override
            public void onHelp() {
                Context context = DrawView.this.getContext();
                // Help is shown only while the panel is visible and the host is a
                // FragmentActivity.
                if (isFreeHandShown() && context instanceof FragmentActivity) {
                    MyAlertDialogFragment.showMessageDialog((FragmentActivity) context, StringIds.free_hand_help, 7);
                }
            }

            @Override
            public void onColorChanged(int color) {
                DrawView.this.setFreeHandColor(color);
            }

            @Override
            public void onClear() {
                clearFreeHand();
                DrawView.this.invalidate();
            }
        });
    }

    /**
     * Rebuilds the button row for the active scale action: image scale takes priority, text scale
     * is used otherwise, and the row is shown even if neither applies.
     */
    private void showScaleRow() {
        LinearLayout layout = scaleControls.getLayout();
        layout.removeAllViews();
        ItemToolbar.ToolbarAction action = imageAction;
        if (action != null && action == ItemToolbar.ToolbarAction.SCALE) {
            setupImageScaleRow();
        } else {
            LayoutParamsFactory.EffectType effect = textAction;
            if (effect != null && effect == LayoutParamsFactory.EffectType.SCALE) {
                setupTextScaleRow();
            }
        }
        layout.setVisibility(0);
    }

    /**
     * Both toolbars share the same bottom-aligned layout params and report clicks to this view.
     * Both start hidden.
     */
    private void setupMenus() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(12);
        textBar = new LayoutParamsFactory(getContext());
        textBar.setOnItemClickListener(this);
        textLineStyleButton = (TextView) textBar.findViewById(ViewIds.line_style_button);
        textRotateButton = (TextView) textBar.findViewById(ViewIds.rotate_button);
        textScaleButton = (TextView) textBar.findViewById(ViewIds.scale_button);
        textSkewButton = (TextView) textBar.findViewById(ViewIds.skew_button);
        textSpacingButton = (TextView) textBar.findViewById(ViewIds.spacing_button);
        textEditButton = (TextView) textBar.findViewById(ViewIds.edit_button);
        textLockButton = (TextView) textBar.findViewById(ViewIds.lock_button);
        textMoveButton = (TextView) textBar.findViewById(ViewIds.move_button);
        addView(textBar, params);
        imageBar = new ItemToolbar(getContext());
        imageBar.setOnItemClickListener(this);
        imageLockButton = (TextView) imageBar.findViewById(ViewIds.item_lock);
        imageMoveButton = (TextView) imageBar.findViewById(ViewIds.item_move);
        imageLayerButton = (TextView) imageBar.findViewById(ViewIds.item_layer_for_text);
        addView(imageBar, params);
        hideTextBar();
        hideImageBar();
    }

    /**
     * Sizes and fills the secondary bar, using the text mapping or the image mapping as for the
     * primary bar.
     */
    private void showSecondarySeekBar(float value, boolean forText) {
        int max = forText ? TextEffectValues.getMaxProgress(textAction) : ToolbarValues.scaleMax(imageAction);
        int progress = forText ? TextEffectValues.valueToBasicProgress(textAction, value)
                : ToolbarValues.toScaleProgress(imageAction, value);
        View view = textControls.getView();
        ProgressBar bar = textControls.getSeekBar();
        bar.setMax(max);
        bar.setProgress(progress);
        view.setVisibility(0);
    }

    /**
     * Shows alpha or rotation as an integer; any other image action clears the label.
     */
    private void setImageInformation(float value) {
        StringBuilder builder = new StringBuilder();
        ItemToolbar.ToolbarAction action = imageAction;
        if (action == ItemToolbar.ToolbarAction.ALPHA) {
            builder.append((int) value);
        } else if (action == ItemToolbar.ToolbarAction.ROTATE) {
            builder.append((int) value);
        }
        imageControls.getValueView().setText(builder.toString());
    }

    /**
     * Toggles the horizontal or vertical mirror flag. Any other type changes nothing, but the text
     * bar is still reopened.
     */
    private void setTextFlip(LayoutParamsFactory.EffectType type) {
        StyledText text = currentText;
        if (text != null) {
            if (type == LayoutParamsFactory.EffectType.FLIP_HOR) {
                text.flipHorizontally ^= true;
            } else if (type == LayoutParamsFactory.EffectType.FLIP_VERT) {
                text.flipVertically ^= true;
            }
            showTextBar();
        }
    }

    /**
     * Shows rotation or blur radius as an integer; any other text action clears the label.
     */
    private void setTextInformation(float value) {
        StringBuilder builder = new StringBuilder();
        LayoutParamsFactory.EffectType action = textAction;
        if (action == LayoutParamsFactory.EffectType.ROTATE) {
            builder.append((int) value);
        } else if (action == LayoutParamsFactory.EffectType.BLUR) {
            builder.append((int) value);
        }
        imageControls.getValueView().setText(builder.toString());
    }

    /**
     * Switches the writing direction while keeping the text's absolute top-left corner in place.
     * Example: left 50 before and 30 after, so posX grows by 20. The caller must have checked that
     * a text is selected.
     */
    private void setTextLineStyle(boolean vertical) {
        RectF before = TextLayoutKt.getTextBounds(currentText, true);
        float left = before.left;
        float top = before.top;
        currentText.setVertical(vertical);
        RectF after = TextLayoutKt.getTextBounds(currentText, true);
        float newLeft = after.left;
        float newTop = after.top;
        StyledText text = currentText;
        text.posX += left - newLeft;
        text.posY += top - newTop;
        text.updateLayout();
        invalidate();
    }

    /**
     * The move bar aligns the current item to the main image (text or image, chosen by
     * editingText) and nudges it. Closing it returns to the bar for the current selection.
     */
    private void setupMoveBar() {
        moveBar = new MoveBarView(getContext());
        moveBar.setCallback(new MoveBarView.Callback() {
            @Override
            public void onAlign(MoveBarView.Alignment alignment) {
                if (editingText) {
                    alignTextToMain(alignment);
                } else if (hasCurrentImage()) {
                    alignImageToMain(alignment);
                }
            }

            @Override
            public void onMove(MoveBarView.Direction direction) {
                if (currentText != null) {
                    moveText(direction);
                } else {
                    moveImage(direction);
                }
                DrawView.this.invalidate();
            }

            @Override
            public void onClose() {
                hideMoveBar();
                if (currentText != null) {
                    DrawView.this.showTextBar();
                } else {
                    DrawView.this.showImageBar();
                }
            }
        });
        addView(moveBar);
        hideMoveBar();
    }

    private void clearImageAction() {
        imageAction = null;
    }

    /**
     * Only hides the bars; membership is built later by taps in onSingleTapConfirmed, and dragging
     * is handled in onScroll.
     */
    private void startMultipleMove(boolean forText) {
        Hints.showOnce(this, "com.example.appmaker.textlibrary.DrawView.MULTIPLE_MOVE_MESSAGE",
                StringIds.multiple_move_message, 8000);
        if (forText) {
            hideTextBars();
        } else {
            hideImageBars();
        }
    }

    /**
     * SRC_ATOP paints strokes only over pixels that are already drawn, so strokes cannot go
     * outside existing content. The stored-stroke paint copies every setting of the live paint at
     * this point.
     */
    private void setupPaints() {
        TextPerCharKt.applyDashedStroke(selectionPaint);
        bitmapPaint.setFilterBitmap(true);
        imagePaint.setFilterBitmap(true);
        freeHandPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        freeHandPaint.setStyle(Paint.Style.STROKE);
        freeHandPaint.setStrokeCap(Paint.Cap.ROUND);
        freeHandPaint.setStrokeJoin(Paint.Join.ROUND);
        // Copied once here; later changes to colour, width and blur are applied to both paints by
        // the setters.
        freeHandBlurPaint.set(freeHandPaint);
    }

    /**
     * True only while an image is selected and its align action is active.
     */
    private boolean isAligningImage() {
        if (hasCurrentImage()) {
            ItemToolbar.ToolbarAction action = imageAction;
            if (action != null && action == ItemToolbar.ToolbarAction.ALIGN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Primary row: full width, bottom of the view, hidden until an action shows it.
     */
    private void addPrimarySeekRow() {
        View view = imageControls.getView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(12);
        addView(view, params);
        view.setVisibility(4);
    }

    /**
     * True only while a text is selected and its align action is active.
     */
    private boolean isAligningText() {
        if (currentText != null) {
            LayoutParamsFactory.EffectType action = textAction;
            if (action != null && action == LayoutParamsFactory.EffectType.ALIGN) {
                return true;
            }
        }
        return false;
    }

    private boolean isFreeHandShown() {
        return freeHandLayout.getVisibility() == 0;
    }

    /**
     * Image counterpart of showTextValues: both scales to 2 decimals, and empty labels for any
     * other action.
     */
    private void showImageScaleValues(float scaleX, float scaleY) {
        StringBuilder builder = new StringBuilder();
        StringBuilder builder1 = new StringBuilder();
        if (imageAction == ItemToolbar.ToolbarAction.SCALE) {
            builder.append(FloatRoundingKt.formatPlain(scaleY, 2));
            builder1.append(FloatRoundingKt.formatPlain(scaleX, 2));
        }
        imageControls.getValueView().setText(builder);
        textControls.getValueView().setText(builder1);
    }

    /**
     * Placed above the secondary row (rule 2, RelativeLayout.ABOVE), using the id of that row's
     * view.
     */
    private void addScaleRow() {
        View view = scaleControls.getLayout();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(2, textControls.getView().getId());
        addView(view, params);
        view.setVisibility(4);
    }

    private boolean isMoveBarShown() {
        return moveBar.getVisibility() == 0;
    }

    /**
     * Image counterpart of onTextScaleProgress. With the toggle checked, the vertical bar changes
     * only scaleY; with it unchecked, both scales change and the other bar is moved to match.
     */
    private void onImageScaleProgress(int barId, int progress) {
        if (!hasCurrentImage()) {
            return;
        }
        OverlayItem item = imageSet.get(currentImageIndex);
        float scaleX = item.getScaleX();
        float scaleY = item.getScaleY();
        boolean horizontal;
        if (barId == textControls.getSeekBar().getId()) {
            horizontal = true;
        } else {
            horizontal = false;
        }
        boolean checked = scaleControls.getToggle().isChecked();
        Pair pair = TextEffectValues.computeScalePair(scaleX, scaleY, horizontal, !checked, progress);
        if (horizontal) {
            item.setScaleX((Float) pair.first);
            if (!checked) {
                item.setScaleY((Float) pair.second);
                int otherProgress = ToolbarValues.toDisplayValue(imageAction, (Float) pair.second);
                imageControls.getSeekBar().setProgress(otherProgress);
            }
        } else if (checked) {
            item.setScaleY((Float) pair.second);
        } else {
            item.setScaleX((Float) pair.first);
            item.setScaleY((Float) pair.second);
            int otherProgress = ToolbarValues.toDisplayValue(imageAction, (Float) pair.first);
            textControls.getSeekBar().setProgress(otherProgress);
        }
        showImageScaleValues((Float) pair.first, (Float) pair.second);
    }

    /**
     * Placed above the primary row by id, so addPrimarySeekRow must run first.
     */
    private void addSecondarySeekRow() {
        View view = textControls.getView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(2, imageControls.getView().getId());
        addView(view, params);
        view.setVisibility(4);
    }

    private boolean isMovingMultipleImages() {
        if (hasCurrentImage()) {
            ItemToolbar.ToolbarAction action = imageAction;
            if (action != null && action == ItemToolbar.ToolbarAction.MULTIPLE_MOVE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The image row has only equalize and the toggle, end-aligned (8388613). The toggle is reset
     * to unchecked, so both axes start linked.
     */
    private void setupImageScaleRow() {
        LinearLayout layout = scaleControls.getLayout();
        LabelTextView toggle = scaleControls.getToggle();
        toggle.setChecked(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = 16;
        layout.addView(scaleControls.getEqualizeButton(), params);
        layout.addView(toggle, params);
        layout.setGravity(8388613);
    }

    /**
     * Swaps the bitmap at an existing index and selects that item; its mask entry is kept.
     */
    public void setImageBitmap(int index, Bitmap bitmap) {
        imageSet.setImage(index, bitmap);
        currentImageIndex = index;
    }

    /**
     * Replaces an image and rebuilds its mask. Only the NO_MASK type with a positive blur gets a
     * filter, and the radius is scaled to the new bitmap width: blur 10, width 500 and source
     * width 1000 give a radius of 5.
     */
    public void replaceImage(int index, Bitmap bitmap, String maskType, int blur, float sourceWidth) {
        imageSet.setMaskImage(index, bitmap, blur);
        if (TextUtils.equals(maskType, "NO_MASK") && blur > 0) {
            float ratio = bitmap.getWidth() / sourceWidth;
            imageMasks.set(index, new BlurMaskFilter(blur * ratio, BlurMaskFilter.Blur.NORMAL));
        } else {
            imageMasks.set(index, null);
        }
        currentImageIndex = index;
    }

    /**
     * Updates the selected text's content and keeps its top-left corner fixed. Returns null when
     * no text is selected, FALSE when updateTextWithLists reports no result, and TRUE after the
     * texture and vertical layout have been reloaded and the position corrected.
     */
    public Boolean updateCurrentText(String first, String second, int firstValue, int secondValue,
            List<Integer> indexes) {
        Boolean result;
        synchronized (drawTexts) {
            StyledText text = currentText;
            if (text == null) {
                return null;
            }
            RectF before = TextLayoutKt.getTextBounds(text, false);
            float left = before.left;
            float top = before.top;
            Boolean changed = currentText.updateTextWithLists(first, second, firstValue, secondValue, indexes);
            if (changed == null) {
                return Boolean.FALSE;
            }
            currentText.getTextTexture().loadBitmap(getContext());
            TextLayoutKt.reloadVerticalCharLayout(currentText, getContext(), indexes, changed);
            RectF after = TextLayoutKt.getTextBounds(currentText, false);
            float newLeft = after.left;
            float newTop = after.top;
            StyledText current = currentText;
            current.posX += left - newLeft;
            current.posY += top - newTop;
            result = Boolean.TRUE;
        }
        return result;
    }

    /**
     * Selects the text at the index and updates it like updateCurrentText. An out-of-range index
     * does nothing.
     */
    public void updateText(int index, String first, String second, int firstValue, int secondValue,
            List<Integer> indexes) {
        synchronized (drawTexts) {
            if (index >= 0 && index < drawTexts.size()) {
                StyledText text = drawTexts.get(index);
                currentText = text;
                text.selected = true;
                RectF before = TextLayoutKt.getTextBounds(text, false);
                float left = before.left;
                float top = before.top;
                Boolean changed = currentText.updateTextWithLists(first, second, firstValue, secondValue, indexes);
                if (changed != null) {
                    currentText.getTextTexture().loadBitmap(getContext());
                    TextLayoutKt.reloadVerticalCharLayout(currentText, getContext(), indexes, changed);
                    RectF after = TextLayoutKt.getTextBounds(currentText, false);
                    float newLeft = after.left;
                    float newTop = after.top;
                    StyledText current = currentText;
                    current.posX += left - newLeft;
                    current.posY += top - newTop;
                }
            }
        }
    }

    /**
     * Back-key handling. It tries the text menu, then the image menu, then the free-hand panel.
     * The pair holds (handled, result): result is 0 only when the free-hand panel was closed, and
     * (false, 1) means nothing here used the key.
     */
    public Pair<Boolean, Integer> handleBack() {
        boolean textMenuClosed = closeTextMenu();
        boolean handled = true;
        int result;
        if (textMenuClosed || closeImageMenu()) {
            result = 1;
        } else {
            boolean freeHandShown = isFreeHandShown();
            result = 0;
            if (freeHandShown) {
                setShowFreeHandLayout(false);
            } else {
                result = 1;
                handled = false;
            }
        }
        if (handled) {
            invalidate();
        }
        return new Pair<>(handled, result);
    }

    /**
     * Drops all strokes and redo history. The caller is responsible for redrawing.
     */
    public void clearFreeHand() {
        freeHandSessions.clear();
        redoSessions.clear();
        updateFreeHandButtons();
    }

    /**
     * Opens the image bar for the selected image with up-to-date layer and lock states. Clearing
     * imageAction here stops the seek bars from editing the image.
     */
    public void showImageBar() {
        if (hasCurrentImage()) {
            if (imageSet.get(currentImageIndex).isAboveText()) {
                imageLayerButton.setText(getContext().getString(StringIds.layer_toggle_on));
            } else {
                imageLayerButton.setText(getContext().getString(StringIds.layer_toggle_off));
            }
            if (imageSet.get(currentImageIndex).isLocked()) {
                imageLockButton.setBackgroundResource(DrawableRes.locked_background);
                imageMoveButton.setEnabled(false);
            } else {
                imageLockButton.setBackgroundResource(DeviceUtils.selectableBackground(getContext()));
                imageMoveButton.setEnabled(true);
            }
            // Tells the move bar's align callback that images, not texts, are being edited.
            editingText = false;
            imageBar.setVisibility(0);
            clearImageAction();
        }
    }

    /**
     * Empties only the masks; the caller must keep imageSet in step with this list.
     */
    public void clearImageMasks() {
        imageMasks.clear();
    }

    public void clearTexts() {
        synchronized (drawTexts) {
            drawTexts.clear();
        }
    }

    /**
     * Records the action and hides the bar. Value actions leave the bar hidden while their
     * controls are open; one-shot actions (reorder, lock, layer, copy) reopen the bar, and
     * reopening clears the action again.
     */
    @Override
    public void onAction(ItemToolbar.ToolbarAction action) {
        imageAction = action;
        hideImageBar();
        switch (action) {
            case SCALE:
                showImageScale();
                break;
            case ROTATE:
                showImageRotation();
                break;
            case SEND_BACKWARD:
                reorderImage(true, true);
                showImageBar();
                break;
            case BRING_FORWARD:
                reorderImage(false, true);
                showImageBar();
                break;
            case DELETE:
                showDeleteImageDialog();
                break;
            case ALPHA:
                showImageAlpha();
                break;
            case MOVE:
                showImageMoveBar();
                break;
            case BRING_TO_FRONT:
                reorderImage(false, false);
                showImageBar();
                break;
            case SEND_TO_BACK:
                reorderImage(true, false);
                showImageBar();
                break;
            case ALIGN:
                showAlignTable();
                break;
            case RESET:
                resetImage();
                break;
            case LAYER_FOR_TEXT:
                toggleImageAboveText();
                showImageBar();
                break;
            case LOCK:
                toggleImageLock();
                showImageBar();
                break;
            case MULTIPLE_MOVE:
                startMultipleMove(false);
                break;
            case COPY:
                copyImage();
                showImageBar();
                break;
            case THREE_D:
                showImageThreeD();
                break;
            default:
                break;
        }
    }

    /**
     * Text counterpart of onAction. Actions that change the text directly reopen the text bar,
     * while dialogs and seek rows leave it hidden until they close.
     */
    @Override
    public void onEffectSelected(@NonNull LayoutParamsFactory.EffectType type) {
        textAction = type;
        hideTextBar();
        switch (type) {
            case RESET:
                resetText();
                break;
            case COLOR:
                showTextColorDialog();
                break;
            case LINE_STYLE:
                toggleLineStyle();
                showTextBar();
                break;
            case COPY:
                copyText();
                showTextBar();
                break;
            case REMOVE:
                showRemoveTextDialog();
                break;
            case SKEW:
                showTextSkew();
                break;
            case ROTATE:
                showTextRotation();
                break;
            case SCALE:
                showTextScale();
                break;
            case SPACING:
                showTextSpacing();
                break;
            case EACH_POSITION:
                showEachPosition();
                break;
            case MOVE:
                showTextMoveBar();
                break;
            case ALIGN:
                showAlignTable();
                break;
            case COLOR_STYLE:
                showTextColorStyleAsync();
                break;
            case MY_STYLE:
                showTextMyStyleAsync();
                break;
            case DEFAULT_COLOR:
                saveDefaultTextColorAsync();
                showTextBar();
                break;
            case UNDER_LINE:
                showTextUnderline();
                break;
            case NEW_LINE:
                showTextNewLine();
                break;
            case CURVE:
                showTextCurve();
                break;
            case THREE_D:
                showTextThreeD();
                break;
            case BLUR:
                showTextBlur();
                break;
            case LOCK:
                toggleTextLock();
                showTextBar();
                break;
            case BRING_FORWARD:
                reorderText(false, true);
                showTextBar();
                break;
            case SEND_BACKWARD:
                reorderText(true, true);
                showTextBar();
                break;
            case BRING_TO_FRONT:
                reorderText(false, false);
                showTextBar();
                break;
            case SEND_TO_BACK:
                reorderText(true, false);
                showTextBar();
                break;
            case MOVE_MULTIPLE:
                startMultipleMove(true);
                break;
            case ERASER:
                showTextEraser();
                break;
            case TEXTURE:
                showCurrentTextTexture();
                break;
            case FLIP_HOR:
            case FLIP_VERT:
                setTextFlip(type);
                showTextBar();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the text bar for the selected text. Rotate, scale, spacing and skew are disabled in
     * horizontal mode, and edit is disabled for vertical text. A locked text shows the locked
     * background and cannot be moved.
     */
    public void showTextBar() {
        StyledText text = currentText;
        if (text != null) {
            boolean restricted = text.isHorizontalMode();
            boolean vertical = currentText.isVertical();
            if (!vertical) {
                textLineStyleButton.setText(getContext().getString(StringIds.vertical_writing_label));
            } else {
                textLineStyleButton.setText(getContext().getString(StringIds.horizontal_writing_label));
            }
            textRotateButton.setEnabled(!restricted);
            textScaleButton.setEnabled(!restricted);
            textSpacingButton.setEnabled(!restricted);
            textSkewButton.setEnabled(!restricted);
            textEditButton.setEnabled(!vertical);
            if (currentText.fixedLocation) {
                textLockButton.setBackgroundResource(DrawableRes.locked_background);
                textMoveButton.setEnabled(false);
            } else {
                textLockButton.setBackgroundResource(DeviceUtils.selectableBackground(getContext()));
                textMoveButton.setEnabled(true);
            }
            // Tells the move bar's align callback that a text is being edited, then clears the
            // action.
            editingText = true;
            textBar.setVisibility(0);
            clearTextAction();
        }
    }

    /**
     * Selects a text by index and opens its bar. An out-of-range index does nothing.
     */
    public void selectText(int index) {
        if (index >= 0 && index < drawTexts.size()) {
            currentText = drawTexts.get(index);
            currentText.selected = true;
            showTextBar();
        }
    }

    public int getCurrImageIndex() {
        if (hasCurrentImage()) {
            return currentImageIndex;
        }
        return -1;
    }

    /**
     * Position of the selected text in paint order, found with equals; -1 when nothing is
     * selected.
     */
    public int getCurrTextIndex() {
        if (!drawTexts.isEmpty()) {
            int size = drawTexts.size();
            for (int index = 0; index < size; index++) {
                StyledText text = drawTexts.get(index);
                StyledText current = currentText;
                if (current != null && current.equals(text)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Stored default text scale on the X axis, or 1 when nothing has been saved.
     */
    public float getDefaultTextScaleFactorX() {
        return PreferenceStore.getFloat(getContext(), "com.example.appmaker.textlibrary.DrawView.DEFAULT_TEXT_SIZE", 1.0F);
    }

    public float getDefaultTextScaleFactorY() {
        return PreferenceStore.getFloat(getContext(), "com.example.appmaker.textlibrary.DrawView.DEFAULT_TEXT_SIZE_Y",
                getDefaultTextScaleFactorX());
    }

    /**
     * Returns a new list, so callers can reorder or resize it without affecting drawTexts; the
     * StyledText objects themselves are shared.
     */
    public ArrayList<StyledText> getDrawTexts() {
        return new ArrayList<>(Collections.unmodifiableList(drawTexts));
    }

    /**
     * Returns a new list of the same session objects.
     */
    public ArrayList<FreeHandSession> getFreeHandSessions() {
        return new ArrayList<>(Collections.unmodifiableList(freeHandSessions));
    }

    /**
     * The array order [offsetX, offsetY, scale] is the order restoreMainBitmap reads.
     */
    public float[] getImageValues() {
        return new float[]{mainOffsetX, mainOffsetY, mainScale};
    }

    public float getMainImageScaleFactor() {
        return mainScale;
    }

    public int getMainWidth() {
        return mainBitmap.getWidth();
    }

    /**
     * On-screen width of the main bitmap; drawForExport divides the output width by it.
     */
    public float getVisibleEditMainImageWidth() {
        return mainBitmap.getWidth() * mainScale;
    }

    /**
     * Resets every selection and hides every control panel, including the free-hand panel and the
     * align table.
     */
    public void clearSelection() {
        hideFreeHandLayout();
        deselectText();
        hideAlignTable();
        clearSelectionItems();
        hideMoveBar();
        hideTextBars();
        hideImageBars();
    }

    /**
     * Removes the selected image and its mask at the same index. Returns the removed index, or -1
     * when nothing is selected.
     */
    public int deleteCurrentImage() {
        if (hasCurrentImage()) {
            int index = currentImageIndex;
            imageSet.removeItem(index);
            imageMasks.remove(index);
            currentImageIndex = -1;
            invalidate();
            return index;
        }
        return -1;
    }

    /**
     * Removes the selected text from the paint list and redraws.
     */
    public void deleteCurrentText() {
        StyledText text = currentText;
        if (text != null) {
            drawTexts.remove(text);
            invalidate();
        }
    }

    /**
     * Renders strokes, images below text, texts and images above text into an export canvas. The
     * export scale is the output width over the on-screen main width; for example, output 2000
     * with width 1000 at mainScale 0.5 gives 2000 / 500 = 4. Every screen position is first
     * shifted by the main image's visible origin, then multiplied by that scale.
     */
    public void drawForExport(Canvas canvas, int outputWidth, ImageSizeList sizes, List<Bitmap> bitmaps) {
        float visibleEditMainImageX = getVisibleEditMainImageX();
        float visibleEditMainImageY = getVisibleEditMainImageY();
        float width = outputWidth;
        float scale = width / getVisibleEditMainImageWidth();
        Path path = new Path();
        Matrix matrix = new Matrix();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.set(freeHandPaint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // preScale followed by preTranslate gives a matrix that translates first and then scales,
        // which maps screen stroke paths into export space.
        matrix.preScale(scale, scale);
        matrix.preTranslate(-visibleEditMainImageX, -visibleEditMainImageY);
        synchronized (freeHandSessions) {
            if (!freeHandSessions.isEmpty()) {
                for (FreeHandSession session : freeHandSessions) {
                    float radius = session.getBlurRadius();
                    // a zero radius is not accepted by BlurMaskFilter
                    if (radius == 0.0F) {
                        radius = 0.1F;
                    }
                    paint.setStrokeWidth(session.getStrokeWidth() * scale);
                    paint.setMaskFilter(new BlurMaskFilter(radius * scale, session.getBlur()));
                    paint.setColor(session.getColor());
                    session.getPath().transform(matrix, path);
                    canvas.drawPath(path, paint);
                }
            }
        }
        synchronized (ImageState.Companion.getLock()) {
            for (int index = 0; index < bitmaps.size(); index++) {
                if (!imageSet.get(index).isAboveText()) {
                    // Each image's blur is also scaled by the output width over that image's
                    // recorded width in sizes.
                    drawImageForExport(canvas, scale, width / sizes.getWidth(index), visibleEditMainImageX,
                            visibleEditMainImageY, bitmaps, index);
                }
            }
        }
        synchronized (drawTexts) {
            for (int index = 0; index < drawTexts.size(); index++) {
                StyledText text = drawTexts.get(index);
                float x = (text.posX - visibleEditMainImageX) * scale;
                float y = (text.posY - visibleEditMainImageY) * scale;
                float centerX = text.getHalfTextWidth();
                float centerY = text.getHalfTextHeight();
                Matrix textMatrix = text.getText3DTransformation().getMatrix();
                Path eraserPath = text.getEraserSessions().getPath();
                canvas.save();
                // The text transform matches drawTextItems, with the export scale applied first
                // around the shifted position.
                canvas.translate(x, y);
                canvas.scale(scale, scale);
                canvas.rotate(text.degree, centerX, centerY);
                canvas.skew(text.skewX, text.skewY);
                canvas.scale(text.sizeX, text.sizeY, centerX, centerY);
                if (!textMatrix.isIdentity()) {
                    canvas.concat(textMatrix);
                }
                StrokeSettings.drawUnderlay(canvas, text);
                if (!eraserPath.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        canvas.clipOutPath(eraserPath);
                    } else {
                        canvas.clipPath(eraserPath, Region.Op.DIFFERENCE);
                    }
                }
                StrokeSettings.drawText(canvas, text);
                canvas.restore();
            }
        }
        synchronized (ImageState.Companion.getLock()) {
            for (int index = 0; index < bitmaps.size(); index++) {
                if (imageSet.get(index).isAboveText()) {
                    drawImageForExport(canvas, scale, width / sizes.getWidth(index), visibleEditMainImageX,
                            visibleEditMainImageY, bitmaps, index);
                }
            }
        }
    }

    /**
     * Selects an image by index and returns whether the index was valid. No bar is opened.
     */
    public boolean selectImage(int index) {
        if (index >= 0 && index < imageSet.size()) {
            currentImageIndex = index;
            return true;
        }
        return false;
    }

    /**
     * Selects the text at the index and opens the texture dialog directly in TEXTURE mode.
     */
    public void setTextTexture(int index, Uri uri) {
        if (index >= 0 && index < drawTexts.size()) {
            textAction = LayoutParamsFactory.EffectType.TEXTURE;
            currentText = drawTexts.get(index);
            openTextureDialog(uri);
        }
    }

    /**
     * Paint order sets the layering: the selected image's outline is drawn inside drawImage, the
     * alignment target and multiple-move frames come next, and images above text are painted last,
     * covering them.
     */
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        drawMainImage(canvas);
        drawFreeHandSessions(canvas);
        drawCurrentStroke(canvas);
        drawImagesBelowText(canvas);
        drawTextItems(canvas);
        if (targetText != null) {
            canvas.save();
            StrokeSettings.drawFrame(canvas, targetText, selectionPaint);
            canvas.restore();
        } else {
            int index = targetImageIndex;
            if (index != -1) {
                OverlayItem item = imageSet.get(index);
                Bitmap bitmap = item.getBitmap();
                float x = item.getX();
                float y = item.getY();
                float scaleX = item.getScaleX();
                float scaleY = item.getScaleY();
                int rotation = item.getRotation();
                Matrix matrix = item.getTransformation().getMatrix();
                PathTransforms.Companion.buildOutline(selectionPath, bitmap, x, y, scaleX, scaleY, rotation, matrix,
                        true);
                canvas.drawPath(selectionPath, selectionPaint);
            }
        }
        // Members of a multiple move: text entries are framed with drawFrame, and image indexes
        // get an outline built from their transform.
        if (!selectionItems.isEmpty()) {
            int size = selectionItems.size();
            for (int index = 0; index < size; index++) {
                Object selected = selectionItems.get(index);
                if (selected instanceof StyledText) {
                    canvas.save();
                    StrokeSettings.drawFrame(canvas, (StyledText) selected, selectionPaint);
                    canvas.restore();
                } else if (selected instanceof Integer) {
                    int intValue = (Integer) selected;
                    OverlayItem item = imageSet.get(intValue);
                    Bitmap bitmap = item.getBitmap();
                    float x = item.getX();
                    float y = item.getY();
                    float scaleX = item.getScaleX();
                    float scaleY = item.getScaleY();
                    int rotation = item.getRotation();
                    Matrix matrix = item.getTransformation().getMatrix();
                    PathTransforms.Companion.buildOutline(selectionPath, bitmap, x, y, scaleX, scaleY, rotation,
                            matrix, true);
                    canvas.drawPath(selectionPath, selectionPaint);
                }
            }
        }
        drawImagesAboveText(canvas);
    }

    /**
     * Applies a seek-bar change to the selection. Programmatic changes (fromUser false) are
     * ignored, which keeps bars updated in code from echoing back. The text branch runs only when
     * both a text action and a selected text exist; otherwise the image action is used.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        LayoutParamsFactory.EffectType action = textAction;
        boolean secondBar = true;
        if (action != null && currentText != null) {
            // cases are ordinals of EffectType
            int ordinal = action.ordinal();
            switch (ordinal) {
                // Blur: the raw progress becomes the radius.
                case 18:
                    currentText.getTextBlurMaskFilter().setRadius(progress);
                    setTextInformation(progress);
                    break;
                // Skew: the secondary bar sets X, the primary sets Y.
                case 4: {
                    if (bar.getId() == textControls.getSeekBar().getId()) {
                        currentText.skewX = TextEffectValues.progressToSkew(progress);
                    } else {
                        currentText.skewY = TextEffectValues.progressToSkew(progress);
                    }
                    StyledText text = currentText;
                    showTextValues(text.skewX, text.skewY);
                    break;
                }
                // Rotation: the progress is converted to degrees by TextEffectValues.
                case 0: {
                    int rotation = TextEffectValues.rotateToProgress(progress);
                    currentText.degree = rotation;
                    setTextInformation(rotation);
                    break;
                }
                case 1:
                    onTextScaleProgress(bar.getId(), progress);
                    break;
                // Spacing: the secondary bar uses spacingToProgress and the primary uses
                // basicProgressToSpacing. Which field changes depends on the writing direction, as
                // in showTextSpacing. The layout is rebuilt afterwards.
                case 10: {
                    boolean vertical = currentText.isVertical();
                    if (bar.getId() != textControls.getSeekBar().getId()) {
                        secondBar = false;
                    }
                    int spacing;
                    if (secondBar) {
                        spacing = TextEffectValues.spacingToProgress(progress);
                    } else {
                        spacing = TextEffectValues.basicProgressToSpacing(progress);
                    }
                    if (!vertical) {
                        if (secondBar) {
                            currentText.horizontalCharSpace = spacing;
                        } else {
                            currentText.horizontalLineSpace = spacing;
                        }
                    } else if (secondBar) {
                        currentText.verticalLineSpace = spacing;
                    } else {
                        currentText.verticalCharSpace = spacing;
                    }
                    currentText.updateLayout();
                    StyledText text = currentText;
                    showTextValues(vertical ? text.verticalLineSpace : text.horizontalCharSpace,
                            vertical ? currentText.verticalCharSpace : currentText.horizontalLineSpace);
                    break;
                }
                default:
                    break;
            }
            invalidate();
        } else {
            ItemToolbar.ToolbarAction toolbarAction = imageAction;
            if (toolbarAction != null) {
                // The image rotate and alpha cases use currentImageIndex without a range check;
                // they rely on the action having been set for a valid selection.
                switch (toolbarAction) {
                    case SCALE:
                        onImageScaleProgress(bar.getId(), progress);
                        break;
                    case ROTATE: {
                        int rotation = TextEffectValues.rotateToProgress(progress);
                        imageSet.get(currentImageIndex).setRotation(rotation);
                        setImageInformation(rotation);
                        break;
                    }
                    case ALPHA:
                        imageSet.get(currentImageIndex).setAlpha(progress);
                        setImageInformation(progress);
                        break;
                    default:
                        break;
                }
                invalidate();
            }
        }
    }

    /**
     * Always consumes the event. In free-hand mode every touch feeds the stroke; otherwise every
     * event goes to the scale detector, and taps and drags reach the gesture detector only while
     * no pinch is in progress. Nothing happens before a main bitmap is set.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (mainBitmap != null) {
            if (isFreeHandShown()) {
                // The masked action value picks the branch: the down value starts a stroke, the up
                // value stores it, and the move value extends it.
                int action = event.getAction() & 0xff;
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            float x = event.getX();
                            float y = event.getY();
                            freeHandXs.add(Float.valueOf(x));
                            freeHandYs.add(Float.valueOf(y));
                            Path path = freeHandPath;
                            float lastX = lastTouchX;
                            float lastY = lastTouchY;
                            // Each move adds a quadratic segment from the previous point toward
                            // the midpoint of the previous and new points. For example, last (0,
                            // 0) and new (10, 4) give control (0, 0) and end (5, 2), which smooths
                            // the curve.
                            path.quadTo(lastX, lastY, (lastX + x) * 0.5F, (lastY + y) * 0.5F);
                            lastTouchX = x;
                            lastTouchY = y;
                        }
                    } else {
                        // The session gets its own copy of the path together with the current
                        // width, colour and blur. A new stroke makes older undone strokes
                        // unreachable, so the redo stack is emptied.
                        freeHandSessions.add(new FreeHandSession(new Path(freeHandPath), getCurrentPoint(),
                                freeHandPaint.getStrokeWidth(), freeHandPaint.getColor(), blurRadius, blurStyle));
                        freeHandXs.clear();
                        freeHandYs.clear();
                        freeHandPath.reset();
                        if (!redoSessions.isEmpty()) {
                            redoSessions.clear();
                        }
                        updateFreeHandButtons();
                    }
                } else {
                    float x = event.getX();
                    float y = event.getY();
                    freeHandXs.clear();
                    freeHandYs.clear();
                    freeHandXs.add(Float.valueOf(x));
                    freeHandYs.add(Float.valueOf(y));
                    freeHandPath.reset();
                    freeHandPath.moveTo(x, y);
                    lastTouchX = x;
                    lastTouchY = y;
                }
                invalidate();
            } else {
                scaleDetector.onTouchEvent(event);
                if (!scaleDetector.isInProgress()) {
                    return gestureDetector.onTouchEvent(event);
                }
            }
        }
        return true;
    }

    /**
     * Opens the texture dialog for the selected text; returns false when no text is selected.
     * Loading runs on an executor, and the dialog is attached once loading finishes.
     */
    public boolean openTextureDialog(Uri uri) {
        if (currentText != null) {
            TextTextureLayout layout = new TextTextureLayout(getContext(), currentText);
            layout.setOnMenuActionListener(new CanvasDrawer() {
                @Override
                public void onDrawBackground(@NonNull Canvas canvas) {
                    drawMainImage(canvas);
                    drawFreeHandSessions(canvas);
                    drawImagesBelowText(canvas);
                }

                @Override
                public void onTextMoved() {
                }

                @Override
                public void onDrawForeground(@NonNull Canvas canvas) {
                }
            });
            layout.setOnTextMenuButtonHandler(new TextMenuButtonHandler() {
                @Override
                public void onApplyAlternate(@NonNull TextChange change) {
                    change.applyAlternate(currentText);
                    closeTextDialog(layout);
                    DrawView.this.invalidate();
                }

                @Override
                public void onApply(@NonNull TextChange change) {
                    change.applyTo(currentText);
                    closeTextDialog(layout);
                    DrawView.this.invalidate();
                }

                @Override
                public void onCancel(@NonNull TextChange change) {
                    closeTextDialog(layout);
                }
            });
            // A request to pick a new image for the texture is passed to the host listener, if one
            // is set.
            layout.setOnPickImageListener(() -> {
                Refreshable listener = textTexturePickListener;
                if (listener != null) {
                    listener.onPickImage();
                }
            });
            Executors.newSingleThreadExecutor().execute(() -> loadTextureAndShow(uri, layout));
            return true;
        }
        return false;
    }

    /**
     * Both paints share one filter object built from these values, and the same values are stored
     * for new sessions.
     */
    public void setFreeHandBlurStyle(float radius, BlurMaskFilter.Blur blur) {
        blurRadius = radius;
        blurStyle = blur;
        freeHandPaint.setMaskFilter(new BlurMaskFilter(radius, blur));
        freeHandBlurPaint.setMaskFilter(freeHandPaint.getMaskFilter());
    }

    public void setFreeHandBlurRadius(float radius, BlurMaskFilter.Blur blur) {
        blurRadius = radius;
        blurStyle = blur;
        freeHandPaint.setMaskFilter(new BlurMaskFilter(radius, blur));
        freeHandBlurPaint.setMaskFilter(freeHandPaint.getMaskFilter());
    }

    /**
     * Replaces the whole text list and clears each text's selected flag, so no text arrives
     * already framed.
     */
    public void setDrawTexts(List<StyledText> list) {
        synchronized (drawTexts) {
            drawTexts.clear();
            for (StyledText text : list) {
                text.selected = false;
                drawTexts.add(text);
            }
        }
    }

    public void setFixMainImage(boolean fix) {
        fixMainImage = fix;
    }

    /**
     * Sets the colour on both the live paint and the stored-stroke paint.
     */
    public void setFreeHandColor(int color) {
        freeHandPaint.setColor(color);
        freeHandBlurPaint.setColor(color);
    }

    /**
     * Replaces the finished strokes under the list lock. The redo stack is left unchanged.
     */
    public void setFreeHandSessions(List<FreeHandSession> list) {
        synchronized (freeHandSessions) {
            freeHandSessions.clear();
            freeHandSessions.addAll(list);
        }
    }

    /**
     * Sets the width on both the live paint and the stored-stroke paint.
     */
    public void setFreeHandStrokeWidth(float width) {
        freeHandPaint.setStrokeWidth(width);
        freeHandBlurPaint.setStrokeWidth(width);
    }

    /**
     * Builds a blur mask for each item before taking the lock, then swaps box and masks together
     * under the lock, so drawing never sees a box paired with masks of another length. A null box
     * leaves the current box in place.
     */
    public void setImageEditBox(ItemBox box) {
        if (box != null) {
            List<BlurMaskFilter> list = new ArrayList<>();
            for (int index = 0; index < box.size(); index++) {
                int blur = box.get(index).getBlurRadius();
                if (blur > 0) {
                    list.add(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
                } else {
                    list.add(null);
                }
            }
            synchronized (ImageState.Companion.getLock()) {
                imageMasks.clear();
                imageMasks.addAll(list);
                this.imageSet = box;
            }
        }
    }

    public void setOnImageStateChangedListener(ValueListener listener) {
        imageStateListener = listener;
    }

    public void setOnMenuStateChangeListener(DialogCallbacks listener) {
        menuStateListener = listener;
    }

    public void setOnProgressBarVisibilityListener(KProgressBar.VisibilityListener listener) {
        progressBarListener = listener;
    }

    public void setOnTextStateChangedListener(TextCallbackBinder listener) {
        textStateListener = listener;
    }

    public void setOnTextTexturePickImage(Refreshable listener) {
        textTexturePickListener = listener;
    }

    /**
     * Shows or hides the free-hand panel. Showing it refreshes the undo, redo and clear buttons,
     * and while it is visible onTouchEvent draws strokes instead of selecting.
     */
    public void setShowFreeHandLayout(boolean show) {
        if (show) {
            freeHandLayout.setVisibility(0);
            updateFreeHandButtons();
        } else {
            hideFreeHandLayout();
        }
    }

    /**
     * Adds a text and selects it. The default style from copiedText is applied first, and the text
     * is placed at the main image's top-left plus the stroke-width margin. It does not redraw or
     * lock drawTexts.
     */
    public void addText(StyledText text) {
        text.selected = true;
        StyledText defaultColor = copiedText;
        if (defaultColor != null) {
            TextColorDialog.copyTextStyle(defaultColor, text, true);
        }
        RectF mainRegion = new RectF();
        PathTransforms.Companion.computeBounds(mainRegion, mainBitmap, mainOffsetX, mainOffsetY, mainScale, 0, null, true);
        RectF textRegion = TextLayoutKt.getTextBounds(text, false);
        float left = mainRegion.left - textRegion.left;
        float margin = StrokeSettings.strokeWidth;
        text.posX = left + margin;
        text.posY = mainRegion.top - textRegion.top + margin;
        drawTexts.add(text);
        currentText = text;
    }

    /**
     * Fits the bitmap to the given size and stores that scale, then centres it with halfDifference
     * of each bitmap side against the size.
     */
    public void setMainBitmap(@NonNull Bitmap bitmap, @NonNull Point point) {
        mainBitmap = bitmap;
        mainScale = BitmapLoader.computeFitScale(bitmap.getWidth(), mainBitmap.getHeight(), point.x, point.y, true);
        PathTransforms.Companion transforms = PathTransforms.Companion;
        mainOffsetX = transforms.halfDifference(bitmap.getWidth(), point.x);
        mainOffsetY = transforms.halfDifference(bitmap.getHeight(), point.y);
    }

    /**
     * Adds an image at the main image's top-left, clamped to at least 0 on both axes, with no blur
     * mask. The new last index becomes the selection.
     */
    public void addImage(Bitmap bitmap) {
        RectF mainRegion = new RectF();
        PathTransforms.Companion.computeBounds(mainRegion, mainBitmap, mainOffsetX, mainOffsetY, mainScale, 0, null, true);
        float left = mainRegion.left;
        float x = left < 0.0F ? 0.0F : left;
        float top = mainRegion.top;
        float y = !(top < 0.0F) ? top : 0.0F;
        int count = imageSet.addImage(bitmap, x, y);
        imageMasks.add(null);
        currentImageIndex = count - 1;
    }

    /**
     * Swaps the main bitmap. With keepCenter the offset moves by half the size change, so the
     * centre stays put: 400 wide to 600 wide moves the x offset by -100.
     */
    public void replaceMainBitmap(Bitmap bitmap, boolean keepCenter) {
        int width = mainBitmap.getWidth();
        int height = mainBitmap.getHeight();
        if (keepCenter) {
            mainOffsetX -= (bitmap.getWidth() - width) / 2.0F;
            mainOffsetY -= (bitmap.getHeight() - height) / 2.0F;
        }
        mainBitmap = bitmap;
    }

    /**
     * Restores the state saved by getImageValues; values must hold offsetX, offsetY and scale in
     * that order.
     */
    public void restoreMainBitmap(Bitmap bitmap, @NonNull float[] values) {
        mainBitmap = bitmap;
        mainOffsetX = values[0];
        mainOffsetY = values[1];
        mainScale = values[2];
    }

    /**
     * Like addImage, but the item and its mask are added together under the image lock. The mask
     * radius is scaled by the bitmap width over sourceWidth, for example blur 8 at 300 over 600
     * gives 4.
     */
    public void addImageWithBlur(Bitmap bitmap, boolean applyBlur, int blur, float sourceWidth) {
        RectF mainRegion = new RectF();
        PathTransforms.Companion.computeBounds(mainRegion, mainBitmap, mainOffsetX, mainOffsetY, mainScale, 0, null, true);
        float x = Math.max(mainRegion.left, 0.0F);
        float y = Math.max(mainRegion.top, 0.0F);
        int count;
        synchronized (ImageState.Companion.getLock()) {
            count = imageSet.addMaskedImage(bitmap, blur, x, y);
            if (applyBlur && blur > 0) {
                float ratio = bitmap.getWidth() / sourceWidth;
                imageMasks.add(new BlurMaskFilter(blur * ratio, BlurMaskFilter.Blur.NORMAL));
            } else {
                imageMasks.add(null);
            }
        }
        count--;
        currentImageIndex = count;
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    /**
     * Handles taps and drags. Align mode and multiple-move mode both change what a tap or drag
     * means, and the gesture listener reads those modes from the current action and selection.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(@NonNull MotionEvent event) {
            return super.onDoubleTap(event);
        }

        /**
         * Outside align and multiple-move modes, a touch clears the selection and selects the
         * topmost hit: images above text, then texts, then images below text, each searched from
         * the top down. This reverses the paint order, so the item drawn on top wins.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (!isAligningText() && !isAligningImage() && !isMovingMultipleTexts() && !isMovingMultipleImages()) {
                DrawView.this.clearSelection();
                clearImageAction();
                clearTextAction();
                for (int index = imageSet.size() - 1; index >= 0; index--) {
                    if (imageSet.get(index).isAboveText() && isImageHit(imageSet, index, x, y)) {
                        currentImageIndex = index;
                        return true;
                    }
                }
                for (int index = drawTexts.size() - 1; index >= 0; index--) {
                    StyledText text = drawTexts.get(index);
                    if (TextLayoutKt.containsPoint(text, x, y)) {
                        currentText = text;
                        currentText.selected = true;
                        return true;
                    }
                }
                for (int index = imageSet.size() - 1; index >= 0; index--) {
                    if (!imageSet.get(index).isAboveText() && isImageHit(imageSet, index, x, y)) {
                        currentImageIndex = index;
                        return true;
                    }
                }
                DrawView.this.invalidate();
            }
            return true;
        }

        /**
         * The distances are the previous point minus the current one, so they are subtracted.
         * Normally this drags the selected text, or else the selected image, unless it is locked.
         * With nothing selected, it pans the main image, every text, image and stroke point
         * together, unless fixMainImage is set.
         */
        @Override
        public boolean onScroll(MotionEvent event, @NonNull MotionEvent event1, float distanceX, float distanceY) {
            if (!isAligningText() && !isAligningImage()) {
                boolean movingTexts = isMovingMultipleTexts();
                if (!movingTexts && !isMovingMultipleImages()) {
                    if (currentText != null) {
                        if (!currentText.fixedLocation) {
                            float x = currentText.posX - distanceX;
                            float y = currentText.posY - distanceY;
                            currentText.posX = x;
                            currentText.posY = y;
                            DrawView.this.invalidate();
                        }
                    } else if (hasCurrentImage()) {
                        if (!imageSet.get(currentImageIndex).isLocked()) {
                            OverlayItem item = imageSet.get(currentImageIndex);
                            float x = item.getX();
                            float y = item.getY();
                            item.setX(x - distanceX);
                            item.setY(y - distanceY);
                            DrawView.this.invalidate();
                        }
                    } else if (!fixMainImage) {
                        int size = drawTexts.size();
                        float x = mainOffsetX - distanceX;
                        float y = mainOffsetY - distanceY;
                        mainOffsetX = x;
                        mainOffsetY = y;
                        for (int index = 0; index < size; index++) {
                            StyledText text = drawTexts.get(index);
                            text.posX -= distanceX;
                            text.posY -= distanceY;
                        }
                        int imageCount = imageSet.size();
                        for (int index = 0; index < imageCount; index++) {
                            OverlayItem item = imageSet.get(index);
                            float itemX = item.getX() - distanceX;
                            float itemY = item.getY() - distanceY;
                            item.setX(itemX);
                            item.setY(itemY);
                        }
                        int sessionCount = freeHandSessions.size();
                        for (int index = 0; index < sessionCount; index++) {
                            FreeHandSession session = freeHandSessions.get(index);
                            ArrayList<PointF> list = session.getPoints();
                            for (int pointIndex = 0; pointIndex < list.size(); pointIndex++) {
                                PointF point = list.get(pointIndex);
                                point.x -= distanceX;
                                point.y -= distanceY;
                            }
                            session.setPoints(list);
                        }
                        DrawView.this.invalidate();
                    }
                    return true;
                }
                // Multiple move: every member and the main selection move by the same distance.
                // Locks are not checked here, because locked items are kept out of the member list
                // by the tap handler.
                int size = selectionItems.size();
                for (int index = 0; index < size; index++) {
                    Object selected = selectionItems.get(index);
                    if (selected instanceof StyledText) {
                        StyledText text = (StyledText) selected;
                        text.posX -= distanceX;
                        text.posY -= distanceY;
                    } else if (selected instanceof Integer) {
                        int intValue = (Integer) selected;
                        OverlayItem item = imageSet.get(intValue);
                        float x = item.getX() - distanceX;
                        float y = item.getY() - distanceY;
                        item.setX(x);
                        item.setY(y);
                    }
                }
                if (currentText != null) {
                    float x = currentText.posX - distanceX;
                    float y = currentText.posY - distanceY;
                    currentText.posX = x;
                    currentText.posY = y;
                } else if (hasCurrentImage()) {
                    OverlayItem item = imageSet.get(currentImageIndex);
                    float x = item.getX();
                    float y = item.getY();
                    item.setX(x - distanceX);
                    item.setY(y - distanceY);
                }
                DrawView.this.invalidate();
            }
            return true;
        }

        /**
         * In normal mode a tap reopens the bar for the selection. In multiple-move mode it toggles
         * the tapped text or image in or out of the member list, with texts taking priority and
         * locked items refused with a toast; a tap on empty space ends the whole selection. In
         * align mode it picks the target.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            boolean aligningText = isAligningText();
            boolean targetFound = false;
            if (!aligningText && !isAligningImage()) {
                if (!isMovingMultipleTexts() && !isMovingMultipleImages()) {
                    if (currentText != null) {
                        DrawView.this.showTextBar();
                        return true;
                    }
                    if (hasCurrentImage()) {
                        DrawView.this.showImageBar();
                    }
                    return true;
                }
                StyledText text = TextListKt.findTextAt(drawTexts, x, y);
                int imageIndex = findImageAt(imageSet, x, y);
                if (text == null && imageIndex == -1) {
                    clearSelectionItems();
                    deselectText();
                    clearTextAction();
                    clearImageAction();
                } else if (text != null) {
                    if (currentText != null) {
                        if (!text.equals(currentText)) {
                            if (!text.fixedLocation) {
                                if (!selectionItems.contains(text)) {
                                    selectionItems.add(text);
                                } else {
                                    selectionItems.remove(text);
                                }
                            } else {
                                Toast.makeText(DrawView.this.getContext(), StringIds.item_locked, 0).show();
                            }
                        }
                    } else if (currentImageIndex != -1) {
                        if (!text.fixedLocation) {
                            if (!selectionItems.contains(text)) {
                                selectionItems.add(text);
                            } else {
                                selectionItems.remove(text);
                            }
                        } else {
                            Toast.makeText(DrawView.this.getContext(), StringIds.item_locked, 0).show();
                        }
                    }
                } else if (currentText != null) {
                    if (!imageSet.get(imageIndex).isLocked()) {
                        if (!selectionItems.contains(imageIndex)) {
                            selectionItems.add(Integer.valueOf(imageIndex));
                        } else {
                            // The boxed Integer makes remove(Object) remove the image entry; a
                            // plain int would call remove(int) and drop whatever sits at that
                            // position.
                            selectionItems.remove(Integer.valueOf(imageIndex));
                        }
                    } else {
                        Toast.makeText(DrawView.this.getContext(), StringIds.item_locked, 0).show();
                    }
                } else if (currentImageIndex != -1 && imageIndex != currentImageIndex) {
                    if (!imageSet.get(imageIndex).isLocked()) {
                        if (!selectionItems.contains(imageIndex)) {
                            selectionItems.add(Integer.valueOf(imageIndex));
                        } else {
                            selectionItems.remove(Integer.valueOf(imageIndex));
                        }
                    } else {
                        Toast.makeText(DrawView.this.getContext(), StringIds.item_locked, 0).show();
                    }
                }
                DrawView.this.invalidate();
                return true;
            }
            // Align mode: a text other than the current one and the existing target becomes the
            // target; otherwise the topmost image not already targeted. With no new target, both
            // targets are cleared and the actions are disabled.
            StyledText text = TextListKt.findTextAt(drawTexts, x, y);
            if (text != null && !text.equals(currentText) && !text.equals(targetText)) {
                targetText = text;
                targetFound = true;
            }
            if (!targetFound) {
                int imageIndex = findImageAt(imageSet, x, y);
                if (imageIndex != -1 && imageIndex != targetImageIndex) {
                    targetImageIndex = imageIndex;
                    targetFound = true;
                }
            }
            if (targetFound) {
                alignTable.enableActions();
            } else {
                targetText = null;
                targetImageIndex = -1;
                alignTable.disableActions();
            }
            DrawView.this.invalidate();
            return true;
        }
    }

    /**
     * Pinch zoom of the whole scene about the main bitmap's centre. onScaleBegin snapshots each
     * item's centre offset and size, and each onScale multiplies the snapshots by mainScale /
     * startScale. Working from snapshots rather than the last frame keeps rounding errors from
     * building up.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float centerX;
        private float centerY;
        private float startScale;
        private final ArrayList<Float> textCenterXs = new ArrayList<>();
        private final ArrayList<Float> textCenterYs = new ArrayList<>();
        private final ArrayList<Float> imageCenterXs = new ArrayList<>();
        private final ArrayList<Float> imageCenterYs = new ArrayList<>();
        private final ArrayList<ArrayList<PointF>> sessionPoints = new ArrayList<>();
        private final ArrayList<Float> textScaleXs = new ArrayList<>();
        private final ArrayList<Float> textScaleYs = new ArrayList<>();
        private final ArrayList<Float> imageScaleXs = new ArrayList<>();
        private final ArrayList<Float> imageScaleYs = new ArrayList<>();
        private final ArrayList<Float> sessionBlurRadii = new ArrayList<>();
        private final ArrayList<Float> sessionStrokeWidths = new ArrayList<>();
        private final ArrayList<PointF> scaledPoints = new ArrayList<>();

        /**
         * Rebuilds each stroke from its snapshot points, multiplied by the ratio around the
         * centre. Width and blur are scaled too and rounded half-up to one decimal.
         */
        private void scaleSessions() {
            float ratio = mainScale / startScale;
            for (int index = 0; index < freeHandSessions.size(); index++) {
                FreeHandSession session = freeHandSessions.get(index);
                float radius = sessionBlurRadii.get(index).floatValue() * ratio;
                float strokeWidth = sessionStrokeWidths.get(index).floatValue() * ratio;
                float roundedRadius = FloatRoundingKt.roundHalfUp(radius, 1);
                float roundedWidth = FloatRoundingKt.roundHalfUp(strokeWidth, 1);
                scaledPoints.clear();
                ArrayList<PointF> list = sessionPoints.get(index);
                for (int pointIndex = 0; pointIndex < list.size(); pointIndex++) {
                    PointF point = list.get(pointIndex);
                    float x = centerX + point.x * ratio;
                    float y = centerY + point.y * ratio;
                    scaledPoints.add(new PointF(x, y));
                }
                session.update(scaledPoints, roundedWidth, roundedRadius);
            }
        }

        /**
         * Puts each image's centre at its scaled snapshot offset and multiplies its scales by the
         * ratio. Items without a snapshot keep their values. The loop stops at the first image
         * without a bitmap.
         */
        private void scaleImages() {
            float ratio = mainScale / startScale;
            for (int index = 0; index < imageSet.size(); index++) {
                OverlayItem item = imageSet.get(index);
                Bitmap bitmap = item.getBitmap();
                if (bitmap == null) {
                    return;
                }
                float x = index < imageCenterXs.size()
                        ? centerX + imageCenterXs.get(index).floatValue() * ratio - getHalfWidth(bitmap)
                        : item.getX();
                float y = index < imageCenterYs.size()
                        ? centerY + imageCenterYs.get(index).floatValue() * ratio - getHalfHeight(bitmap)
                        : item.getY();
                float scaleX = index < imageScaleXs.size() ? imageScaleXs.get(index).floatValue() * ratio
                        : item.getScaleX();
                float scaleY = index < imageScaleYs.size() ? imageScaleYs.get(index).floatValue() * ratio
                        : item.getScaleY();
                item.setX(x);
                item.setY(y);
                item.setScaleX(scaleX);
                item.setScaleY(scaleY);
            }
        }

        /**
         * Same as scaleImages for texts: the centre goes to the scaled snapshot offset and sizeX
         * and sizeY are multiplied by the ratio.
         */
        private void scaleTexts() {
            float ratio = mainScale / startScale;
            for (int index = 0; index < drawTexts.size(); index++) {
                StyledText text = drawTexts.get(index);
                text.posX = index < textCenterXs.size()
                        ? centerX + textCenterXs.get(index).floatValue() * ratio - text.getHalfTextWidth()
                        : text.posX;
                text.posY = index < textCenterYs.size()
                        ? centerY + textCenterYs.get(index).floatValue() * ratio - text.getHalfTextHeight()
                        : text.posY;
                text.sizeX = index < textScaleXs.size() ? textScaleXs.get(index).floatValue() * ratio : text.sizeX;
                text.sizeY = index < textScaleYs.size() ? textScaleYs.get(index).floatValue() * ratio : text.sizeY;
            }
        }

        /**
         * The main bitmap is scaled about its own centre, so its offsets and the saved centre stay
         * valid. The clamp keeps the zoom within 0.5 to 5, so 4.8 times 1.1 becomes 5.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mainScale = mainScale * detector.getScaleFactor();
            mainScale = Math.max(0.5F, Math.min(mainScale, 5.0F));
            scaleTexts();
            scaleImages();
            scaleSessions();
            DrawView.this.invalidate();
            return true;
        }

        /**
         * Records the start zoom and centre, and each item's centre as an offset from the main
         * bitmap's centre together with its sizes. Stroke points are turned into centre offsets in
         * place and kept for scaleSessions.
         */
        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            textCenterXs.clear();
            textCenterYs.clear();
            textScaleXs.clear();
            textScaleYs.clear();
            imageCenterXs.clear();
            imageCenterYs.clear();
            imageScaleXs.clear();
            imageScaleYs.clear();
            sessionPoints.clear();
            sessionBlurRadii.clear();
            sessionStrokeWidths.clear();
            startScale = mainScale;
            centerX = mainOffsetX + getHalfWidth(mainBitmap);
            centerY = mainOffsetY + getHalfHeight(mainBitmap);
            for (int index = 0; index < drawTexts.size(); index++) {
                StyledText text = drawTexts.get(index);
                textCenterXs.add(Float.valueOf(text.posX + text.getHalfTextWidth() - centerX));
                textCenterYs.add(Float.valueOf(text.posY + text.getHalfTextHeight() - centerY));
                textScaleXs.add(Float.valueOf(text.sizeX));
                textScaleYs.add(Float.valueOf(text.sizeY));
            }
            for (int index = 0; index < imageSet.size(); index++) {
                OverlayItem item = imageSet.get(index);
                Bitmap bitmap = item.getBitmap();
                if (bitmap == null) {
                    break;
                }
                imageCenterXs.add(Float.valueOf(item.getX() + getHalfWidth(bitmap) - centerX));
                imageCenterYs.add(Float.valueOf(item.getY() + getHalfHeight(bitmap) - centerY));
                imageScaleXs.add(Float.valueOf(item.getScaleX()));
                imageScaleYs.add(Float.valueOf(item.getScaleY()));
            }
            for (int index = 0; index < freeHandSessions.size(); index++) {
                FreeHandSession session = freeHandSessions.get(index);
                sessionBlurRadii.add(Float.valueOf(session.getBlurRadius()));
                sessionStrokeWidths.add(Float.valueOf(session.getStrokeWidth()));
                ArrayList<PointF> list = session.getPoints();
                for (int pointIndex = 0; pointIndex < list.size(); pointIndex++) {
                    PointF point = list.get(pointIndex);
                    point.x -= centerX;
                    point.y -= centerY;
                }
                sessionPoints.add(list);
            }
            return true;
        }

        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
        }
    }

    /**
     * Package-level bridges that let the helper listener classes in this package reach private
     * state and close or paint through this view.
     */
    static StyledText getCurrentText(DrawView view) {
        return view.currentText;
    }

    static void detachTextDialogOf(DrawView view, EditorCallbacks dialog) {
        view.closeTextDialog(dialog);
    }

    static void drawMainImageOf(DrawView view, Canvas canvas) {
        view.drawMainImage(canvas);
    }

    static void drawFreeHandSessionsOf(DrawView view, Canvas canvas) {
        view.drawFreeHandSessions(canvas);
    }

    static void drawBackImagesOf(DrawView view, Canvas canvas) {
        view.drawImagesBelowText(canvas);
    }
}
