// Stand-in for biz.kasual.materialnumberpicker.MaterialNumberPicker (not served by any
// registry): a platform NumberPicker configured through a Builder, as AlertUtils builds it.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

/**
 * Number picker built in code. getValue() is the picked value; setDisplayedValues() labels it.
 */
public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    /**
     * Collects the settings and applies them all in build().
     */
    public static class Builder {
        private final Context context;
        private int minValue;
        private int maxValue;
        private int defaultValue;
        private int backgroundColor = Color.TRANSPARENT;
        private int separatorColor = Color.TRANSPARENT;
        private int textColor = Color.BLACK;
        private float textSize = 18;
        private boolean enableFocusability;
        private boolean wrapSelectorWheel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder minValue(int minValue) {
            this.minValue = minValue;
            return this;
        }

        public Builder maxValue(int maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public Builder defaultValue(int defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder separatorColor(int color) {
            this.separatorColor = color;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        /**
         * In sp.
         */
        public Builder textSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder enableFocusability(boolean enable) {
            this.enableFocusability = enable;
            return this;
        }

        public Builder wrapSelectorWheel(boolean wrap) {
            this.wrapSelectorWheel = wrap;
            return this;
        }

        public MaterialNumberPicker build() {
            MaterialNumberPicker picker = new MaterialNumberPicker(context);
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            picker.setValue(defaultValue);
            picker.setBackgroundColor(backgroundColor);
            // Without focusability the value can't be typed, only scrolled.
            picker.setDescendantFocusability(enableFocusability ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
            picker.setWrapSelectorWheel(wrapSelectorWheel);
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextColor(textColor);
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        context.getResources().getDisplayMetrics()));
                // The platform picker draws its dividers from a drawable; a transparent colour
                // means no divider.
                if (Color.alpha(separatorColor) == 0) {
                    picker.setSelectionDividerHeight(0);
                }
            }
            return picker;
        }
    }
}
