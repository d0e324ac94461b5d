package com.pelralia.ns.wediget.picker;

/**
 * Interface for wheelMinPicker.
 */
public interface IWheelMinPicker {

    /**
     * Returns the current min, which may not be selected.
     *
     * @return
     */
    int getCurrentMin();


    /**
     * Returns the selected min.
     *
     * @return Returns the selected min.
     */
    int getSelectedMin();


    /**
     * Set the selected min.
     *
     * @param min The selected min.
     */
    void setSelectedMin(int min);
}
