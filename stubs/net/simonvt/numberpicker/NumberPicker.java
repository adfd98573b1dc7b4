// Stand-in for net.simonvt.numberpicker.NumberPicker (the backport library is not served):
// the platform NumberPicker under the library's name, usable from XML.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Scrolling value picker; values, displayed values and listeners are the platform picker's.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
