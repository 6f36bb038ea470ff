/*
 * Builds the items page (an ItemsFragment) for ItemsActivity, passing the ItemData it should
 * restore as a Serializable entry of the fragment's argument Bundle.
 */
package app.ui;

import android.os.Bundle;

import jp.gr.java_conf.k_independent.picture_plus.activity.ItemsActivity;

// Creates the items page (page 0) of ItemsActivity.
public final class FragmentFactories {
    /**
     * One shared instance; the constructor is private, so callers go through FACTORY.
     */
    public static final FragmentFactories FACTORY = new FragmentFactories();

    private FragmentFactories() {
    }

    public ItemsFragment newInstance(ItemsActivity.ItemData itemData) {
        ItemsFragment fragment = new ItemsFragment();
        Bundle bundle = new Bundle();
        // This key must equal the one ItemsFragment.restoreSelection reads, or that page restores
        // nothing.
        bundle.putSerializable("jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA", itemData);
        fragment.setArguments(bundle);
        return fragment;
    }
}
