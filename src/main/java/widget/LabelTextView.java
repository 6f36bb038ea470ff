package widget;

import android.content.Context;

import com.google.android.material.checkbox.MaterialCheckBox;

// The checkable label of the scale row ("X/Y separately"): checked lets X and Y scale apart.
public class LabelTextView extends MaterialCheckBox {
    /**
     * Only the context constructor exists, so this view is built in code.
     */
    public LabelTextView(Context context) {
        super(context);
    }
}
