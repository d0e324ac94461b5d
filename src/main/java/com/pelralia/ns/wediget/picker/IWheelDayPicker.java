package com.pelralia.ns.wediget.picker;

/**
 * Interface for wheelDayPicker.
 */
public interface IWheelDayPicker {

    /**
     * Returns the current day, which may not be selected.
     *
     * @return Returns the current day, which may not be selected.
     */
    int getCurrentDay();


    /**
     * Returns the selected day.
     *
     * @return Returns the selected day.
     */
    int getSelectedDay();


    /**
     * Set the selected day.
     *
     * @param day The selected day.
     */
    void setSelectedDay(int day);


    /**
     * Update year and month, then update the total days of this month.
     *
     * @param year  current year.
     * @param month current month.
     */
    void setYearAndMonth(int year, int month);


    /**
     * Set the current year, then update days count.
     *
     * @param year current year.
     */
    void setYear(int year);


    /**
     * Set the current month, then update days count.
     *
     * @param month current month.
     */
    void setMonth(int month);


    /**
     * Returns the current month.
     *
     * @return
     */
    int getMonth();


    /**
     * Returns the current year.
     *
     * @return
     */
    int getYear();
}
