package app.ui;

import androidx.fragment.app.Fragment;

// One page of the items screen: the picked item's file, its tint and its flips.
public abstract class BaseItemFragment extends Fragment {
    public abstract void flipHorizontally();

    public abstract void flipVertically();

    public abstract int getItemColor();

    public abstract String getItemFileName();

    public abstract boolean isFlipHorizontally();

    public abstract boolean isFlipVertically();

    public abstract void setItemColor(int color);
}
