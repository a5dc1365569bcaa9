package com.galvovex.product.digital;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the e-paper fragments: keeps the root view the subclass inflates.
 */
public abstract class EpaperBaseFragment extends Fragment {

    /** The view onCreateView returned. */
    protected View rootView;

    /** Runs before the paper loads again; a subclass resets what the last load left here. */
    protected void prepareRefresh() {
    }
}
