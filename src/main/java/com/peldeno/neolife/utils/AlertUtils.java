/*
 * Static helpers that build and show modal dialogs with MaterialDialog. Most methods inflate a
 * layout holding title, content and button views (positive, negative, neutral), set its texts and
 * build the dialog. They then give it a transparent background, a fixed width and an animation,
 * and wire each button to dismiss and report to a listener. The three picker dialogs instead use
 * the builder's own title, buttons and fonts, and return the two chosen numbers. No state is
 * shared between calls: each call inflates fresh views, and every method requires the passed
 * Context to be an Activity.
 */
package com.peldeno.neolife.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.AlertPositiveActionListener;
import com.peldeno.neolife.interfaces.AlertValueActionListener;

/**
 * Stateless; every member is static, and each show call builds a new dialog whose only link back
 * to the caller is the listener or Activity it captures.
 */
public class AlertUtils {
    /**
     * Type codes passed to the generic alert methods to pick a layout through getLayout; values
     * outside 0 to 4 are not rejected.
     */
    public static final int TYPE_EDIT = 0;
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_INFO = 2;
    public static final int TYPE_SUCCESS = 3;
    public static final int TYPE_WARNING = 4;

    /**
     * Maps a type code to its layout by a chain of equality checks, with the warning layout as the
     * fallback for 4 and for any unknown code, e.g. type 7 or -1 both yield dialog_pop_up_warning.
     */
    private static int getLayout(int type) {
        return type == TYPE_EDIT ? R.layout.dialog_pop_up_edit :
                type == TYPE_ERROR ? R.layout.dialog_pop_up_error :
                        type == TYPE_INFO ? R.layout.dialog_pop_up_info :
                                type == TYPE_SUCCESS ? R.layout.dialog_pop_up_success :
                                        R.layout.dialog_pop_up_warning;
    }

    /**
     * Shows a one-button alert whose OK button only closes it; nothing is reported back, and
     * because the dialog is not cancelable the OK button is the only way out.
     */
    public static void showAlertWithOneButton(int type, final Context context,
                                              int title, int text) {
        // The cast throws ClassCastException for a non-Activity Context such as the application
        // context; a null parent means the layout's root attributes are not applied from a parent.
        View custom = ((Activity) context).getLayoutInflater().inflate(getLayout(type), null, false);
        ((TextView) custom.findViewById(R.id.title)).setText(title);
        ((TextView) custom.findViewById(R.id.content)).setText(text);
        ((Button) custom.findViewById(R.id.positive)).setText(context.getResources().getString(R.string.ok));
        // The inflated view replaces the library's own content; the second argument turns off the
        // library's scroll wrapper around it.
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.customView(custom, false);
        // Back press and outside taps are ignored, so the dialog stays until the button is
        // pressed.
        dialog.cancelable(false);
        // The dialog is built, not shown through the builder, so its window can be styled before
        // and after show.
        final MaterialDialog d = dialog.build();
        // A transparent window background lets the custom layout's own shape show without the
        // default dialog frame behind it.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        // Current window attributes are copied first so only the width changes; every other window
        // setting stays as it is after show.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        // Width is fixed from DisplayUtils.dpToPx with 240, applied after show so it replaces the
        // width the window has once shown.
        lp.width = DisplayUtils.dpToPx(context, 240);
        d.getWindow().setAttributes(lp);
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // The click handler is set after show; it closes over the final dialog reference d.
        custom.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    /**
     * Like the plain one-button alert, but the OK click also calls listener.onPositiveAction; the
     * listener must be non-null or the click throws NullPointerException.
     */
    public static void showAlertWithOneButton(int type, final Context context,
                                              int title, int text, final AlertActionListener listener) {
        View custom = ((Activity) context).getLayoutInflater().inflate(getLayout(type), null, false);
        ((TextView) custom.findViewById(R.id.title)).setText(context.getResources().getString(title));
        ((TextView) custom.findViewById(R.id.content)).setText(context.getResources().getString(text));
        ((Button) custom.findViewById(R.id.positive)).setText(context.getResources().getString(R.string.ok));
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.customView(custom, false);
        dialog.cancelable(false);
        final MaterialDialog d = dialog.build();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = DisplayUtils.dpToPx(context, 240);
        d.getWindow().setAttributes(lp);
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        custom.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                // Dismiss runs before the callback, so the listener can open another dialog
                // without this one still on screen.
                listener.onPositiveAction();
            }
        });
    }

    /**
     * Two-button alert with caller-chosen string resources for both buttons; positive and negative
     * clicks each dismiss and then call the matching listener method.
     */
    public static void showAlertWithTwoButtons(int type, final Context context,
                                               int title, int text, int positive, int negative, final AlertActionListener listener) {
        View custom = ((Activity) context).getLayoutInflater().inflate(getLayout(type), null, false);
        ((TextView) custom.findViewById(R.id.title)).setText(context.getResources().getString(title));
        ((TextView) custom.findViewById(R.id.content)).setText(context.getResources().getString(text));
        ((Button) custom.findViewById(R.id.positive)).setText(context.getResources().getString(positive));
        ((Button) custom.findViewById(R.id.negative)).setText(context.getResources().getString(negative));
        // The negative button is made visible here, which implies the shared layouts start with it
        // hidden; one-button alerts never touch it.
        custom.findViewById(R.id.negative).setVisibility(View.VISIBLE);

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.customView(custom, false);
        // Cancelable, so back press or an outside tap closes the dialog without calling either
        // listener method; callers cannot tell cancel apart from no answer.
        dialog.cancelable(true);
        final MaterialDialog d = dialog.build();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = DisplayUtils.dpToPx(context, 240);
        d.getWindow().setAttributes(lp);
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // Negative click maps to onNegativeAction, positive to onPositiveAction; both close the
        // dialog first.
        custom.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                listener.onNegativeAction();
            }
        });
        custom.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                listener.onPositiveAction();
            }
        });
    }

    /**
     * Same flow as the other two-button alert, with the button texts fixed to the yes and no
     * strings.
     */
    public static void showAlertWithTwoButtons(int type, final Context context,
                                               int title, int text, final AlertActionListener listener) {
        View custom = ((Activity) context).getLayoutInflater().inflate(getLayout(type), null, false);
        ((TextView) custom.findViewById(R.id.title)).setText(context.getResources().getString(title));
        ((TextView) custom.findViewById(R.id.content)).setText(context.getResources().getString(text));
        ((Button) custom.findViewById(R.id.positive)).setText(context.getResources().getString(R.string.yes));
        ((Button) custom.findViewById(R.id.negative)).setText(context.getResources().getString(R.string.no));
        custom.findViewById(R.id.negative).setVisibility(View.VISIBLE);

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.customView(custom, false);
        dialog.cancelable(true);
        final MaterialDialog d = dialog.build();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = DisplayUtils.dpToPx(context, 240);
        d.getWindow().setAttributes(lp);
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        custom.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                listener.onNegativeAction();
            }
        });
        custom.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                listener.onPositiveAction();
            }
        });
    }

    /**
     * One-button alert whose OK click finishes the given activity, which may differ from the
     * Activity in context that hosts the dialog.
     */
    public static void showAlertWithOneButton(int type, final Context context,
                                              int title, int text, final Activity activity) {
        View custom = ((Activity) context).getLayoutInflater().inflate(getLayout(type), null, false);
        ((TextView) custom.findViewById(R.id.title)).setText(context.getResources().getString(title));
        ((TextView) custom.findViewById(R.id.content)).setText(context.getResources().getString(text));
        ((Button) custom.findViewById(R.id.positive)).setText(context.getResources().getString(R.string.ok));
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        // Not cancelable, so finish is only reached through the OK button.
        dialog.cancelable(false);
        dialog.customView(custom, false);
        final MaterialDialog d = dialog.build();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = DisplayUtils.dpToPx(context, 240);
        d.getWindow().setAttributes(lp);
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        custom.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                // Dismissing before finish closes the dialog window before its host activity goes
                // away.
                activity.finish();
            }
        });
    }

    /**
     * Like the finishing variant, but OK triggers the activity's back handling, so whatever
     * onBackPressed does there decides the result.
     */
    public static void showAlertWithOneButtonBack(int type, final Context context,
                                                  int title, int text, final Activity activity) {
        View custom = ((Activity) context).getLayoutInflater().inflate(getLayout(type), null, false);
        ((TextView) custom.findViewById(R.id.title)).setText(context.getResources().getString(title));
        ((TextView) custom.findViewById(R.id.content)).setText(context.getResources().getString(text));
        ((Button) custom.findViewById(R.id.positive)).setText(context.getResources().getString(R.string.ok));
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.cancelable(false);
        dialog.customView(custom, false);
        final MaterialDialog d = dialog.build();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = DisplayUtils.dpToPx(context, 240);
        d.getWindow().setAttributes(lp);
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        custom.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                // Runs after dismiss, so the back press goes to the activity rather than to the
                // already closed dialog.
                activity.onBackPressed();
            }
        });
    }

    /**
     * One-button alert taking the content as a ready string instead of a resource id; OK only
     * closes it.
     */
    public static void showAlertWithOneButton(int type, final Context context,
                                              int title, String text) {
        View custom = ((Activity) context).getLayoutInflater().inflate(getLayout(type), null, false);
        ((TextView) custom.findViewById(R.id.title)).setText(context.getResources().getString(title));
        // A null text leaves the content view with whatever text the layout defines, instead of
        // passing null to setText.
        if (text != null)
            ((TextView) custom.findViewById(R.id.content)).setText(text);
        ((Button) custom.findViewById(R.id.positive)).setText(context.getResources().getString(R.string.ok));
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.cancelable(false);
        dialog.customView(custom, false);
        final MaterialDialog d = dialog.build();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = DisplayUtils.dpToPx(context, 240);
        d.getWindow().setAttributes(lp);
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        custom.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    /**
     * Single-line input dialog for creating or renaming; the trimmed input goes to the listener
     * together with the dialog, which stays open until the listener or the negative button closes
     * it.
     */
    public static void showAddAlert(final Context context, int title, String prevName, final AlertPositiveActionListener
            listener) {
        // Uses its own editable layout, not getLayout, so no type code applies.
        View custom = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_pop_up_edit_editable, null, false);
        ((TextView) custom.findViewById(R.id.title)).setText(context.getResources().getString(title));
        final EditText editText = (EditText) custom.findViewById(R.id.editable_text);
        // A non-null prevName marks edit mode: the positive button becomes save and the field is
        // prefilled; with null, the layout's own button text and an empty field remain.
        if (prevName != null) {
            ((Button) custom.findViewById(R.id.positive)).setText(context.getResources().getString(R.string.save));
            editText.setText(prevName);
            // Puts the cursor after the last character, e.g. prevName "Arms" gives selection index
            // 4, so typing appends.
            editText.setSelection(editText.getText().toString().length());
        }
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.customView(custom, false);
        // Cancelable, so back or an outside tap closes the dialog and the listener gets no call.
        dialog.cancelable(true);
        final MaterialDialog d = dialog.build();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = DisplayUtils.dpToPx(context, 240);
        d.getWindow().setAttributes(lp);
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // The positive click does not dismiss; the listener receives d so it can validate the
        // text, e.g. "  Legs " arrives as "Legs", and close the dialog only when the value is
        // accepted.
        custom.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveAction(d, editText.getText().toString().trim());
            }
        });
        // The negative click just closes the dialog and reports nothing.
        custom.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        // Posting defers the keyboard request until the view is attached and the current UI pass
        // has finished, so the field exists on screen when IOUtils.showKeyboard runs.
        editText.post(new Runnable() {
            @Override
            public void run() {
                IOUtils.showKeyboard(context, editText);
            }
        });

    }

    /**
     * Unsaved-changes prompt with three exits: save calls onPositiveAction, don't save calls
     * onNegativeAction, and cancel closes without any callback.
     */
    public static void showSaveDayAlert(final Context context, final AlertActionListener listener) {
        View custom = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_pop_up_warning, null, false);
        ((TextView) custom.findViewById(R.id.title)).setText(context.getResources().getString(R.string.warning));
        ((TextView) custom.findViewById(R.id.content)).setText(context.getResources().getString(R.string.you_havenot_save_changes));
        ((Button) custom.findViewById(R.id.positive)).setText(context.getResources().getString(R.string.save));
        ((Button) custom.findViewById(R.id.negative)).setText(context.getResources().getString(R.string.dont_save));
        ((Button) custom.findViewById(R.id.neutral)).setText(context.getResources().getString(R.string.cancel));
        // Both extra buttons are shown explicitly; the layout alone only guarantees the positive
        // button is visible as used elsewhere.
        custom.findViewById(R.id.negative).setVisibility(View.VISIBLE);
        custom.findViewById(R.id.neutral).setVisibility(View.VISIBLE);
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.customView(custom, false);
        // Being cancelable, back or an outside tap behaves like the cancel button and leaves the
        // changes neither saved nor discarded.
        dialog.cancelable(true);
        final MaterialDialog d = dialog.build();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = DisplayUtils.dpToPx(context, 240);
        d.getWindow().setAttributes(lp);
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        custom.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                listener.onPositiveAction();
            }
        });
        custom.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                listener.onNegativeAction();
            }
        });
        // The neutral button is the cancel choice: it only dismisses, so the caller stays where it
        // was.
        custom.findViewById(R.id.neutral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    /**
     * Three-button dialog from its own layout, with the title taken as a plain string; button
     * texts and visibility come from the layout unchanged, so it must contain positive, negative
     * and neutral views or a click setup throws NullPointerException.
     */
    public static void showAddDayWorkoutAlert(final Context context, String title, final AlertActionListener listener) {
        View custom = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_pop_up_add_day_work, null, false);
        ((TextView) custom.findViewById(R.id.title)).setText(title);
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.customView(custom, false);
        dialog.cancelable(true);
        final MaterialDialog d = dialog.build();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = DisplayUtils.dpToPx(context, 240);
        d.getWindow().setAttributes(lp);
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // Positive and negative clicks dismiss and then notify; the neutral click below only
        // dismisses.
        custom.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                listener.onPositiveAction();
            }
        });
        custom.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                listener.onNegativeAction();
            }
        });
        custom.findViewById(R.id.neutral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    /**
     * Picker dialog returning two whole numbers through listener.onPositiveAction when done is
     * pressed; cancel, back or an outside tap report nothing.
     */
    public static void showSetsRepeatAlert(final Context context, final AlertValueActionListener listener) {
        LinearLayout view = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.pop_up_sets_repeat, null);
        // First picker covers 0 to 200 starting at 0; with the wheel not wrapping, scrolling stops
        // at either end instead of jumping from 200 to 0.
        final MaterialNumberPicker setsPicker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(200)
                .defaultValue(0)
                .backgroundColor(Color.TRANSPARENT)
                .separatorColor(Color.TRANSPARENT)
                .textColor(Color.BLACK)
                .textSize(18)
                .enableFocusability(false)
                .wrapSelectorWheel(false)
                .build();
        // Second picker covers 0 to 100, also starting at 0, so an untouched dialog reports (0,
        // 0).
        final MaterialNumberPicker timesPicker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(100)
                .defaultValue(0)
                .backgroundColor(Color.TRANSPARENT)
                .separatorColor(Color.TRANSPARENT)
                .textColor(Color.BLACK)
                .textSize(18)
                .enableFocusability(false)
                .wrapSelectorWheel(false)
                .build();
        // Zero width with weight 1 makes both pickers share the row's width equally; the same
        // params object is reused for both.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
        );
        setsPicker.setLayoutParams(params);
        timesPicker.setLayoutParams(params);
        // Index 0 puts the first picker before any children of the inflated layout, while the
        // second is appended after them, so layout content sits between the two wheels.
        view.addView(setsPicker, 0);
        view.addView(timesPicker);
        // Both font files are loaded from assets on every call and passed to the builder as medium
        // for titles and buttons and regular for content.
        Typeface mediumTf = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextCyr-Medium.otf");
        Typeface regularTf = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextCyr-Regular.otf");
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.typeface(mediumTf, regularTf);
        dialog.title(context.getResources().getString(R.string.sets_repeat));
        dialog.customView(view, false);
        dialog.positiveText(context.getResources().getString(R.string.done));
        dialog.negativeText(context.getResources().getString(R.string.cancel));
        // Only onPositive is overridden, so the negative button just closes the dialog through the
        // library with no callback.
        dialog.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Values are read at click time, so they reflect the wheels' final positions, e.g.
                // 4 and 12 give onPositiveAction(4, 12).
                listener.onPositiveAction(setsPicker.getValue(), timesPicker.getValue());
            }
        });
        // This dialog is shown through the builder, so it keeps the library's default background
        // and width and gets none of the window styling used above.
        dialog.cancelable(true);
        dialog.show();
    }

    /**
     * Weight picker dialog: reports the chosen amount and a unit index through the same two-value
     * listener call.
     */
    public static void showWeightAlert(final Context context, final AlertValueActionListener listener) {
        LinearLayout view = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.pop_up_weight, null);
        final MaterialNumberPicker weightPicker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(200)
                .defaultValue(0)
                .backgroundColor(Color.TRANSPARENT)
                .separatorColor(Color.TRANSPARENT)
                .textColor(Color.BLACK)
                .textSize(18)
                .enableFocusability(false)
                .wrapSelectorWheel(false)
                .build();
        // Unit picker has two positions, 0 and 1, labelled by the displayed values set below.
        final MaterialNumberPicker unitPicker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(1)
                .defaultValue(0)
                .backgroundColor(Color.TRANSPARENT)
                .separatorColor(Color.TRANSPARENT)
                .textColor(Color.BLACK)
                .textSize(18)
                .enableFocusability(false)
                .wrapSelectorWheel(false)
                .build();
        // Display labels map by index, so 0 shows the kg string and 1 the lbs string; the listener
        // still receives the index, e.g. 75 with lbs selected gives onPositiveAction(75, 1).
        unitPicker.setDisplayedValues(new String[]{context.getResources().getString(R.string.kg_),
                context.getResources().getString(R.string.lbs_)});
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
        );
        weightPicker.setLayoutParams(params);
        unitPicker.setLayoutParams(params);
        view.addView(weightPicker, 0);
        view.addView(unitPicker);
        Typeface mediumTf = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextCyr-Medium.otf");
        Typeface regularTf = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextCyr-Regular.otf");
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.typeface(mediumTf, regularTf);
        dialog.title(context.getResources().getString(R.string.weight_));
        dialog.customView(view, false);
        dialog.positiveText(context.getResources().getString(R.string.done));
        dialog.negativeText(context.getResources().getString(R.string.cancel));
        dialog.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Passes the raw picker values; turning the unit index into a unit is left to the
                // listener.
                listener.onPositiveAction(weightPicker.getValue(), unitPicker.getValue());
            }
        });
        dialog.cancelable(true);
        dialog.show();
    }

    /**
     * Rest-time picker with a caller-given title; reports an amount from 0 to 60 and a unit index.
     */
    public static void showBreakAlert(final Context context, int title, final AlertValueActionListener
            listener) {
        LinearLayout view = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.pop_up_time, null);
        // Amount range 0 to 60 is the same whichever unit is chosen, so 60 can mean seconds or
        // minutes.
        final MaterialNumberPicker amountPicker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(60)
                .defaultValue(0)
                .backgroundColor(Color.TRANSPARENT)
                .separatorColor(Color.TRANSPARENT)
                .textColor(Color.BLACK)
                .textSize(18)
                .enableFocusability(false)
                .wrapSelectorWheel(false)
                .build();
        final MaterialNumberPicker unitPicker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(1)
                .defaultValue(0)
                .backgroundColor(Color.TRANSPARENT)
                .separatorColor(Color.TRANSPARENT)
                .textColor(Color.BLACK)
                .textSize(18)
                .enableFocusability(false)
                .wrapSelectorWheel(false)
                .build();
        // Index 0 is seconds and 1 is minutes, e.g. 30 with minutes selected reports (30, 1).
        unitPicker.setDisplayedValues(new String[]{context.getResources().getString(R.string.seconds),
                context.getResources().getString(R.string.minutes)});
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
        );
        amountPicker.setLayoutParams(params);
        unitPicker.setLayoutParams(params);
        view.addView(amountPicker, 0);
        view.addView(unitPicker);
        Typeface mediumTf = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextCyr-Medium.otf");
        Typeface regularTf = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextCyr-Regular.otf");
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.typeface(mediumTf, regularTf);
        dialog.title(context.getResources().getString(title));
        dialog.customView(view, false);
        dialog.positiveText(context.getResources().getString(R.string.done));
        dialog.negativeText(context.getResources().getString(R.string.cancel));
        dialog.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Read at click time like the other pickers; cancelling leaves the listener
                // uncalled.
                listener.onPositiveAction(amountPicker.getValue(), unitPicker.getValue());
            }
        });
        dialog.cancelable(true);
        dialog.show();
    }

    /**
     * Comment editor built like the add dialog but from the comment layout; the positive button
     * keeps its layout text even when prevComment is given.
     */
    public static void showAddCommentAlert(final Context context, int title, String prevComment,
                                           final AlertPositiveActionListener
                                                   listener) {
        View custom = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_pop_up_edit_comment, null, false);
        ((TextView) custom.findViewById(R.id.title)).setText(context.getResources().getString(title));
        final EditText editText = (EditText) custom.findViewById(R.id.editable_text);
        // Prefills and moves the cursor to the end only when a previous comment exists; null
        // leaves the field empty.
        if (prevComment != null) {
            editText.setText(prevComment);
            editText.setSelection(editText.getText().toString().length());
        }
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.customView(custom, false);
        dialog.cancelable(true);
        final MaterialDialog d = dialog.build();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = DisplayUtils.dpToPx(context, 240);
        d.getWindow().setAttributes(lp);
        d.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // Like the add dialog, positive passes d and the trimmed text without dismissing, so the
        // listener decides when the dialog closes; an all-space entry arrives as an empty string.
        custom.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveAction(d, editText.getText().toString().trim());
            }
        });
        custom.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        // Deferred like in the add dialog so the keyboard is requested once the field is attached
        // and shown.
        editText.post(new Runnable() {
            @Override
            public void run() {
                IOUtils.showKeyboard(context, editText);
            }
        });

    }
}
