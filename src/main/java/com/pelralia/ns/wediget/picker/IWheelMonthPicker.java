package com.pelralia.ns.wediget.picker;

/**
 * Interface for wheelMonthPicker.
 */
public interface IWheelMonthPicker {

    /**
     * Returns the current month, which may not be selected.
     *
     * @return Returns the current month, which may not be selected.
     */
    int getCurrentMonth();


    /**
     * Returns the selected month.
     *
     * @return Returns the selected month.
     */
    int getSelectedMonth();


    /**
     * Set the selected month.
     *
     * @param month The selected month
     */
    void setSelectedMonth(int month);
}
