/*
 * A palette panel that holds one linear-gradient angle in a LinearGradientState and edits it from
 * three buttons: a horizontal/vertical toggle, a reverse popup menu, and a "more" popup whose
 * directions are added to the current angle. Every edit goes through setAngle. It stores the
 * angle, sends the state's start and end points to the GradientChangeListener, pulls a Shader from
 * the parent's OnStateChangedListener and applies it, and then relabels the toggle button. The
 * constructor must inflate, then find views, then wire clicks, because each step needs the one
 * before it.
 */
package jp.gr.java_conf.k_independent.textlibrary.textgradient;

import app.res2.DrawableRes;
import app.res.LayoutIds;
import app.res2.StringRes;
import app.res.ViewIds;

import app.util.DeviceUtils;

import geometry.GradientPoint;
import gradient.LinearGradientState;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.core.widget.TextViewCompat;

import jp.gr.java_conf.k_independent.picture_plus.R;

/**
 * 線形グラデーションのパレットを表示するレイアウトクラス
 */

public final class LinearGradientLayout extends GradientPicker {
    public interface GradientChangeListener {
        void onGradientChanged(GradientPoint start, GradientPoint end);
    }

    private TextView doHorizontallyOrVerticallyView; // 方向ボタン（横方向/縦方向へ切り替え）
    private View reverseLinearGradientView; // 反転ボタン（左右反転・上下反転メニュー）
    private View otherDirectionsView; // 「その他」ボタン（方向設定ポップアップ）
    /**
     * Called with the new start and end points on every setAngle, if one is set; when it is null,
     * no notice is sent.
     */
    private GradientChangeListener listener;

    /**
     * Owns the angle; the start and end points are read back from it after each change.
     */
    private final LinearGradientState state = new LinearGradientState();

    /**
     * 線形グラデーションのパレットを表示するレイアウトクラス
     */
    public LinearGradientLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation has to come before findViews, because findViewById only finds children after
        // they are attached; init comes last because the click setup uses the fields that
        // findViews fills.
        inflateLayout();
        findViews();
        init();
    }

    /** レイアウトを膨らませます */
    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.layout_linear_gradient, this, true);
    }

    /**
     * 横方向/縦方向へ切り替えボタン
     */
    private void setupDirectionClick() {
        doHorizontallyOrVerticallyView.setOnClickListener(view -> onDirectionClicked(this, view));
    }

    /** 方向切り替えボタンの処理 */
    private static void onDirectionClicked(LinearGradientLayout layout, View view) {
        // The button's current label decides the action, so the label set at the end of setAngle
        // is what turns this into a toggle: at 0° it reads "vertically", so a click sets 90°, and
        // the label then flips back to "horizontally".
        CharSequence title = layout.doHorizontallyOrVerticallyView.getText();
        if (TextUtils.equals(title, layout.getContext().getString(StringRes.do_horizontally))) {
            layout.setAngle(0, true);
        } else if (TextUtils.equals(title,
                                    layout.getContext().getString(StringRes.do_vertically))) {
            layout.setAngle(90, true);
        }
    }

    /**
     * 詳細設定ボタン（方向を変えられる）
     */
    private void setupMoreClick() {
        otherDirectionsView.setOnClickListener(view -> showMorePopup(this, view));
    }

    /**
     * 詳細設定ボタン（方向を変えられる）を押したときの処理
     */
    private static void showMorePopup(LinearGradientLayout layout, View view) {
        final Context ctx = layout.getContext();
        DirectionPopup popup = new DirectionPopup(ctx,
                                                  new AngleListener(layout));

        // When the orientation value is 1, the popup drops from the pressed button aligned to END;
        // in any other case it is anchored to the popup_anchor view, at its bottom-start.
        if (DeviceUtils.getOrientation(layout.getContext()) == 1) {
            PopupWindowCompat.showAsDropDown(popup, view, 0, 0, Gravity.END);
        } else {
            view = layout.findViewById(ViewIds.popup_anchor);
            PopupWindowCompat.showAsDropDown(popup, view, 0, 0, Gravity.BOTTOM | Gravity.START);
        }
    }

    /**
     * 方向切り替えボタン（左右を反転・上下を反転）
     */
    private void setupReverseClick() {
        reverseLinearGradientView.setOnClickListener(view -> showReverseMenu(this, view));
    }

    /** 「反転」ボタンでポップアップ メニューを表示 */
    private static void showReverseMenu(LinearGradientLayout layout, View view) {
        PopupMenu menu = new PopupMenu(layout.getContext(), view);
        menu.setForceShowIcon(true);
        Menu menuItems = menu.getMenu();

        menu.getMenuInflater().inflate(R.menu.menu_reverse_linear_gradient, menuItems);

        MenuCompat.setGroupDividerEnabled(menuItems, true);
        // Handled items return true; any other item returns false and is left unhandled.
        menu.setOnMenuItemClickListener(item -> onReverseMenuItem(layout, item));
        menu.show();
    }

    private static boolean onReverseMenuItem(LinearGradientLayout layout, MenuItem menuItem) {
        final LinearGradientState state = layout.state;
        if (menuItem.getItemId() == ViewIds.menu_reverse_horizontal) {
            // This mirrors the angle left to right: 30 gives 180-30=150, and 200 gives
            // 360-(200-180)=340.
            int newAngle = state.getAngle() <= 180
                    ? 180 - state.getAngle()
                    : 360 - (state.getAngle() - 180);
            layout.setAngle(newAngle, true);
            return true;
        } else if (menuItem.getItemId() == ViewIds.menu_reverse_vertical) {
            // This mirrors top to bottom by negating the angle, so 30 becomes -30; any range the
            // stored value is kept in is up to LinearGradientState.
            final int newAngle = -state.getAngle();
            layout.setAngle(newAngle, true);
            layout.setAngle(newAngle, true);
            return true;
        } else {
            return false;
        }
    }

    /** 角度を設定します。 */
    public void setAngle(int angle, boolean absolute) {
        // 更新
        int currentAngle = absolute ? angle : state.getAngle() + angle;
        state.setAngle(currentAngle);

        // リスナーへ通知
        if (listener != null) {
            listener.onGradientChanged(state.getStartPoint(), state.getEndPoint());
        }

        // Shaderを取得
        GradientPicker.OnStateChangedListener stateListener = getOnStateChangedListener();
        // With no state listener the shader is null, and setShader is still called with null.
        Shader shader = stateListener == null
                ? null : stateListener.getShader();

        // 現在のグラデーションを反映
        setShader(shader);

        // This reads the angle back from the state, not the argument. 0 and 180 offer the vertical
        // switch; 90, 270 and every other angle offer the horizontal one, so a click from a
        // diagonal returns to 0.
        switch (state.getAngle()) {
            case 0:
            case 180: {
                doHorizontallyOrVerticallyView.setText(getContext().getString(StringRes.do_vertically));
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(doHorizontallyOrVerticallyView, 0, DrawableRes.ic_do_vertically, 0, 0);
                break;
            }
            case 90:
            case 270: {
                doHorizontallyOrVerticallyView.setText(getContext().getString(StringRes.do_horizontally));
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(doHorizontallyOrVerticallyView, 0, DrawableRes.ic_do_horizontally, 0, 0);
                break;
            }
            default: {
                doHorizontallyOrVerticallyView.setText(getContext().getString(StringRes.do_horizontally));
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(doHorizontallyOrVerticallyView, 0, DrawableRes.ic_do_horizontally, 0, 0);
                break;
            }
        }

        // The tint is reapplied after every branch, because each branch replaces the compound
        // drawable.
        TextViewCompat.setCompoundDrawableTintList(doHorizontallyOrVerticallyView,
                                          ColorStateList.valueOf(DeviceUtils.getDefaultColor(getContext())));
    }

    /**
     * Passes each popup direction to setAngle as a relative offset, not as an absolute angle.
     */
    private static final class AngleListener implements DirectionPopup.DirectionListener {
        final LinearGradientLayout layout;
        AngleListener(LinearGradientLayout layout) { this.layout = layout; }
        @Override public void onDirectionChanged(int direction) {
            layout.setAngle(direction, false);
        }
    }

    @Override
    protected void findViews() {
        // The parent's views are looked up first, before this panel's three buttons.
        super.findViews();

        doHorizontallyOrVerticallyView = findViewById(ViewIds.do_horizontally_or_vertically);
        reverseLinearGradientView = findViewById(ViewIds.reverse_linear_gradient);
        otherDirectionsView = findViewById(ViewIds.other_directions);
    }

    public GradientChangeListener getListener() {
        return listener;
    }

    @Override
    protected void init() {
        // Click handlers are wired only after the parent's init; each handler is a static method
        // that receives this layout.
        super.init();
        setupDirectionClick();
        setupReverseClick();
        setupMoreClick();
    }

    public void setListener(GradientChangeListener listener) {
        this.listener = listener;
    }
}
