package com.garrovo.utils.fileorganizerfree;

/**
 * Input Interface to communicate input selection
 */

public interface InputInterface {
    /**
     * Reports whether the page now holds a complete input (true) or not (false).
     */
    public void onInputSelected(boolean selected);
}
