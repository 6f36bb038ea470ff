/*
 * Inflates a swatch layout into this LinearLayout and turns taps on its two children into
 * SwatchListener calls. A tap on the GradientChildView reports onSwatchClick. A tap on the
 * sub-menu view opens a popup menu, and its edit and remove items reach onMenuAction as 0 and 1.
 * setColor and setSelectedState change only the child view, its color and its background frame.
 * Until setListener has been called, taps do nothing.
 */
package jp.gr.java_conf.k_independent.textlibrary.textgradient;

import app.res2.DrawableRes;
import app.res.LayoutIds;
import jp.gr.java_conf.k_independent.picture_plus.R;
import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;

/**
 * グラデーションを選択するレイアウトクラス
 */
public class GradientView extends LinearLayout implements View.OnClickListener {
    //プロパティ
    private boolean removeMenuEnabled = true;//「削除」メニューアクションが有効ならtrue
    /**
     * Looked up once in initView; the null checks in setColor and setSelectedState cover a layout
     * without this id, since findViewById then gives null.
     */
    private GradientChildView gradientView;
    private SwatchListener listener;


    public GradientView(Context context) {
        this(context, null);
    }

    public GradientView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Both shorter constructors end here, so initView runs exactly once however the view is
     * created.
     */
    public GradientView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * レイアウトを設定します。
     * @param context アプリのコンテキスト
     */
    private void initView(Context context) {
        // With this as the root, the layout's children are attached to this view and the returned
        // view is this, so the lookups below search the inflated children.
        View view = View.inflate(context, LayoutIds.layout_gradient_swatch, this);
        View subMenu = view.findViewById(ViewIds.sub_menu);
        gradientView = view.findViewById(ViewIds.gradient_child_view);

        subMenu.setOnClickListener(this);
        gradientView.setOnClickListener(this);
    }

    /**
     * グラデーション選択レイアウトのメニューアクションを通知します。
     * @param item アイテム
     * @return 処理した場合true
     */
    private boolean onMenuItemSelected(MenuItem item) {
        // Edit maps to action 0 and remove to 1; any other item returns false so the popup does
        // not treat it as handled.
        if (item.getItemId() == ViewIds.menu_edit) {
            listener.onMenuAction(this, 0);
            return true;
        } else if (item.getItemId() == ViewIds.menu_remove) {
            listener.onMenuAction(this, 1);
            return true;
        }
        return false;
    }

    //押下時の処理を定義します。
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ViewIds.sub_menu) {//サブメニューアクション
            if (listener == null) return;

            //メニューの設定
            PopupMenu popupMenu = new PopupMenu(getContext(), v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            Menu menu = popupMenu.getMenu();
            inflater.inflate(R.menu.menu_gradient_swatch, menu);
            // Read each time the popup opens, so a change through setRemoveMenuEnabled shows on
            // the next popup.
            menu.findItem(ViewIds.menu_remove).setEnabled(removeMenuEnabled);

            //メニューのクリックリスナーを設定
            GradientView swatch = GradientView.this;
            // Bound to this swatch, so onMenuAction always reports the view whose menu was opened.
            popupMenu.setOnMenuItemClickListener(swatch::onMenuItemSelected);

            //メニューの表示
            popupMenu.show();
        } else if (id == ViewIds.gradient_child_view) {//GradientChildViewアクション
            // Without a listener the tap is dropped.
            if (listener != null) listener.onSwatchClick(this);
        }
    }

    /**
     * 丸い形の色付きのViewを定義します。
     * @param color 色
     */
    public void setColor(int color) {
        //色付き丸を書き換え
        if (gradientView != null) gradientView.setColor(color);
    }

    /**
     * @param selectedState true: 選択状態, false: 非選択状態
     */
    public void setSelectedState(boolean selectedState) {
        // The selected state only swaps the child's background between two drawables.
        if (gradientView == null) return;

        //枠線の変更
        gradientView.setBackgroundResource(selectedState
                                                   ? DrawableRes.bg_gradient_child_selected
                                                   : DrawableRes.bg_gradient_child_unselected);
    }

    public void setListener(SwatchListener listener) {
        this.listener = listener;
    }

    public void setRemoveMenuEnabled(boolean enabled) {
        removeMenuEnabled = enabled;
    }

    /**
     * グラデーションスウォッチビューのイベントを定義
     */
    public interface SwatchListener {
        void onSwatchClick(GradientView swatch);
        void onMenuAction(GradientView swatch, int action);
    }
}
