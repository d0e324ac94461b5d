/*
 * A non-cyclic wheel showing a caller-supplied list of strings with no item description.
 * setDataList copies the list into the wheel, getTemp returns the string at the current position,
 * and setTemp selects by a 1-based index.
 */
package com.pelralia.ns.wediget.picker.temppicker;

import android.content.Context;
import android.util.AttributeSet;

import com.pelralia.ns.wediget.picker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class StringPicker extends WheelPicker {

    private List<String> dataList;

    public StringPicker(Context context) {
        super(context);
        init();
    }

    public StringPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        this.setItemStringTextDes("");
        setCyclic(false);
    }

    private void initData() {

        // A null list leaves the wheel's data unchanged.
        if (dataList == null) {
            return;
        }
        // Copying means later changes to the caller's list reach the wheel only when setDataList
        // is called again.
        List<String> temperatures = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            temperatures.add(dataList.get(i));
        }
        setData(temperatures);
    }

    @Override
    public void setItemStringTextDes(String itemStringDes) {
        // Any description passed in is replaced by an empty string, so items never carry a suffix.
        super.setItemStringTextDes("");
    }

    public String getTemp() {
        return (String) (getData().get(getCurrentItemPosition()));
    }

    public void setTemp(int grade) {
        // Example: setTemp(1) selects position 0, the first string.
        setSelectedItemPosition(grade - 1);
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
        initData();
    }
}
