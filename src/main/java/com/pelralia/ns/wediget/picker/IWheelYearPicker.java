package com.pelralia.ns.wediget.picker;

/**
 * Interface for wheelYearPicker.
 */
public interface IWheelYearPicker {

    /**
     * Returns the current year, which may not be selected.
     *
     * @return
     */
    int getCurrentYear();


    /**
     * Returns the selected year.
     *
     * @return Returns the selected year.
     */
    int getSelectedYear();


    /**
     * Set the selected year.
     *
     * @param year The selected year.
     */
    void setSelectedYear(int year);


    /**
     * Returns the start year.
     *
     * @return
     */
    int getYearStart();


    /**
     * Sets the start year of the date and time picker.
     * <p>
     * The start year should be less than {@link #getYearEnd()}.
     * </p>
     *
     * @param startYear The startYear.
     */
    void setYearStart(int startYear);


    /**
     * Returns the end year.
     *
     * @return
     */
    int getYearEnd();


    /**
     * Sets the end year of the date and time picker.
     * <p>
     * The end year should be greater than current year.
     * </p>
     *
     * @param endYear The endYear.
     */
    void setYearEnd(int endYear);


    /**
     * Sets the start year and end year of the date and time picker.
     *
     * @param startYear The startYear.
     * @param endYear   The endYear.
     */
    void setYearFrame(int startYear, int endYear);

}
