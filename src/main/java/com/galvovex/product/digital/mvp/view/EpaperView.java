package com.galvovex.product.digital.mvp.view;

import com.galvovex.product.digital.epaper.bean.EPaperLayoutResponse;

/**
 * The e-paper screen as EpaperPresenter drives it.
 */
public interface EpaperView {

    /** Shows or hides the loading indicator. */
    void setLoading(boolean isLoading);

    /** Shows the loaded issue (data) on the layout tab (position 1: the page pictures) or the list tab (0). */
    void switchTab(Object data, int position);

    /** The pages and date, for the page picker and the date line. */
    void loadLayouts(EPaperLayoutResponse layoutResponse);
}
