/*
 * A cyclic wheel of consecutive integers, 0 to 100 by default. setTempStartAndEnd stores the
 * bounds and rebuilds the list. Because the list begins at start, setTemp turns a value into a
 * position by subtracting start, and getTemp reads the Integer at the current position.
 * setItemDesc keeps a description string and passes it to the base wheel.
 */
package com.pelralia.ns.wediget.picker.temppicker;

import android.content.Context;
import android.util.AttributeSet;

import com.pelralia.ns.wediget.picker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class NumberPicker extends WheelPicker {

    private int start;
    private int end;
    private String itemDesc;

    public NumberPicker(Context context) {
        super(context);
        init();
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
        setItemStringTextDes(itemDesc);
    }

    public void init() {
        setCyclic(true);
        setTempStartAndEnd(0, 100);
    }

    private void initData() {

        List<Integer> temperatures = new ArrayList<>();
        // Both bounds are inclusive; if end is below start the list is empty.
        for (int i = start; i <= end; i++) {
            temperatures.add(i);
        }
        setData(temperatures);
    }

    @Override
    public void setItemStringTextDes(String itemStringDes) {
        super.setItemStringTextDes(itemStringDes);
    }

    public int getTemp() {
        // Reads the wheel's current position, not a stored selection.
        return (Integer) (getData().get(getCurrentItemPosition()));
    }

    public void setTemp(int temp) {
        // Example: with bounds 16 to 30, setTemp(20) selects position 4; no range check is made
        // here.
        setSelectedItemPosition(temp - start);
    }

    public void setTempStartAndEnd(int start, int end) {
        this.start = start;
        this.end = end;
        initData();
    }
}
