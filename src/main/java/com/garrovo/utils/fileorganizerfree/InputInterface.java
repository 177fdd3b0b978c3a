package com.garrovo.utils.fileorganizerfree;

/**
 * Input Interface to communicate input selection
 */

public interface InputInterface {
    /**
     * Reports whether the user confirmed (true) or cancelled (false) the input.
     */
    public void onInputSelected(boolean is_ok);
}
