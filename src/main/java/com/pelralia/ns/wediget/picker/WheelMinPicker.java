/*
 * A wheel that lists minutes 0 to 59, each labelled with the suffix 分, and starts on the current
 * clock minute. The selected minute is kept in a field and pushed to the wheel as an item
 * position, which works because each value equals its index. The list is fixed, so replacing it
 * through setData is refused. getCurrentMin reads the value under the wheel instead, which can
 * differ from the stored selection.
 */
package com.pelralia.ns.wediget.picker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The wheelMinPicker of picker.
 */
public class WheelMinPicker extends WheelPicker implements IWheelMinPicker {

    private int mSelectedMin;

    public WheelMinPicker(Context context) {
        this(context, null);
    }

    public WheelMinPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            list.add(i);
        }
        // super is called because this class's own setData always throws.
        super.setData(list);//minutes 0 to 59
        setItemStringTextDes("分");
        mSelectedMin = Calendar.getInstance().get(Calendar.MINUTE);//default select to current minute
        updateSelectedHour();
    }


    private void updateSelectedHour() {
        // the data starts at minute 0, so a minute's position equals its value
        setSelectedItemPosition(mSelectedMin);
    }

    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You can not invoke setData in WheelMonthPicker");
    }

    @Override
    public int getSelectedMin() {
        return mSelectedMin;
    }


    @Override
    public void setSelectedMin(int min) {
        // No range check is made here; the value is stored as given and passed straight on as a
        // position.
        this.mSelectedMin = min;
        updateSelectedHour();
    }

    @Override
    public int getCurrentMin() {
        int position = getCurrentItemPosition();
        // The item goes through its string form and is parsed back to an int.
        String item = String.valueOf(getData().get(position));

        return Integer.valueOf(item);
    }
}
