package com.pelralia.ns.wediget.picker;

/**
 * Interface for wheelHourPicker.
 */
public interface IWheelHourPicker {

    /**
     * Returns the current hour, which may not be selected.
     *
     * @return
     */
    int getCurrentHour();


    /**
     * Returns the selected hour.
     *
     * @return Returns the selected hour.
     */
    int getSelectedHour();


    /**
     * Set the selected hour.
     *
     * @param hour The selected hour.
     */
    void setSelectedHour(int hour);
}
