/*
 * Shows one exercise of a workout day and lets the user change its sets, repetitions, weight,
 * break times, duration and comments. The view is filled from a WorkoutDetails parcel in the
 * arguments, and every dialog writes only into a clone, detailsNew, until saveDetails copies it
 * into the matching entries of the list held by MyWorkoutsDaysFragment. A save happens when the
 * edit button goes from done back to edit, or when the back-button alert in editable mode is
 * confirmed. Two radio buttons swap the picture between an animated exercise GIF and a muscle
 * image, both opened from the app's assets by way of the exercise tag. Unit words stored in
 * English are turned into localized strings for display and turned back on save.
 */
package com.peldeno.neolife.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldeno.neolife.R;
import com.peldeno.neolife.activities.AdditionalWhiteActivity;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.AlertPositiveActionListener;
import com.peldeno.neolife.interfaces.AlertValueActionListener;
import com.peldeno.neolife.models.WorkoutDetails;
import com.peldeno.neolife.models.WorkoutImage;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MyWorkoutsDetailsFragment extends Fragment {


    /**
     * Argument key for the WorkoutDetails parcel to show; onCreateView reads it without checking,
     * so the caller must always supply it.
     */
    public static final String PROGRAM = "com.peldeno.neolife.fragments.MyWorkoutsDetailsFragment.PROGRAM";
    /**
     * Optional argument key; when it is absent, isEditable keeps its default of false and the
     * screen opens read-only.
     */
    public static final String EDITABLE = "com.peldeno.neolife.fragments.MyWorkoutsDetailsFragment.EDITABLE";

    private static final String TAG = "MyWorkoutsDetailsFragment";
    private Button mBack;
    private TextView mName;
    private RadioButton mLeftRadio;
    private RadioButton mRightRadio;
    private GifImageView mGif;
    private TextView mPrimary;
    private TextView mSecondary;
    private TextView mParam1;
    private TextView mParam2;
    private TextView mParam3;
    private TextView mParam4;
    /**
     * The exercise exactly as received; it supplies the initial texts and is never changed by the
     * dialogs.
     */
    private WorkoutDetails details;
    /**
     * Working copy that every edit dialog and the comment editor write into; saveDetails uses it
     * both as the values to store and, through equals, to find the entries to update.
     */
    private WorkoutDetails detailsNew;
    private TextView mParam5;
    private ImageButton mParam1Edit;
    private ImageButton mParam2Edit;
    private ImageButton mParam3Edit;
    private ImageButton mParam4Edit;
    private ImageButton mParam5Edit;
    /**
     * Null when the exercise has no tag or the asset could not be opened; the radio listener then
     * falls back to the default workout drawable.
     */
    private GifDrawable mWorkoutGif;
    private Button mEdit;
    private Bitmap mMusclePng;
    /**
     * Drives three behaviours: whether back asks to save, whether the comment button opens an
     * editor or a read-only alert, and whether the pencil buttons are visible.
     */
    private boolean isEditable;
    private ImageButton mComment;

    /**
     * Returns null until onCreateView has run, because the field is only assigned there.
     */
    public Button getBackButton(){
        return mBack;
    }

    public boolean isEditable() {
        return isEditable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workouts_details, null);
        if (getArguments().containsKey(EDITABLE))
            isEditable = getArguments().getBoolean(EDITABLE);
        // The clone keeps edits apart from details; if clone throws, the stack trace is printed
        // and detailsNew stays null.
        details = getArguments().getParcelable(PROGRAM);
        try {
            detailsNew = (WorkoutDetails) details.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        DisplayUtils.setupWindow(getActivity(), view);
        mBack = (Button) view.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In editable mode the user is asked whether to save; both answers call
                // superOnBackPressed, so the host activity must be an AdditionalWhiteActivity or
                // the cast fails.
                if (isEditable) {
                    AlertUtils.showSaveDayAlert(getActivity(), new AlertActionListener() {
                        @Override
                        public void onPositiveAction() {
                            saveDetails();
                            ((AdditionalWhiteActivity) getActivity()).superOnBackPressed();
                        }

                        @Override
                        public void onNegativeAction() {
                            ((AdditionalWhiteActivity) getActivity()).superOnBackPressed();
                        }
                    });
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        TextView title = (TextView) view.findViewById(R.id.title);
        // Only the part before the first "~~~" is used, so a day-and-position value of "3~~~1"
        // gives the day string followed by " 3".
        title.setText(getResources().getString(R.string.day) + " " + details.getDayAndPosition().split("~~~")[0]);
        mEdit = (Button) view.findViewById(R.id.edit);
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label is the mode state: showing the edit string means view mode.
                // Entering edit mode also raises the static flag on MyWorkoutsDaysFragment;
                // leaving it saves before the label is switched back, and both paths end by
                // updating the pencil buttons.
                if (mEdit.getText().toString().equals(getResources().getString(R.string.edit))) {
                    mEdit.setText(getResources().getString(R.string.done));
                    isEditable = true;
                    MyWorkoutsDaysFragment.isEditable = true;
                } else {
                    saveDetails();
                    mEdit.setText(getResources().getString(R.string.edit));
                    isEditable = false;
                }
                changeEditVisible(isEditable);
            }
        });
        mName = (TextView) view.findViewById(R.id.name);
        mLeftRadio = (RadioButton) view.findViewById(R.id.workout);
        mRightRadio = (RadioButton) view.findViewById(R.id.muscle);
        mGif = (GifImageView) view.findViewById(R.id.image);
        mPrimary = (TextView) view.findViewById(R.id.primary);
        mSecondary = (TextView) view.findViewById(R.id.secondary);
        mParam1 = (TextView) view.findViewById(R.id.param1);
        mParam2 = (TextView) view.findViewById(R.id.param2);
        mParam3 = (TextView) view.findViewById(R.id.param3);
        mParam4 = (TextView) view.findViewById(R.id.param4);
        mParam5 = (TextView) view.findViewById(R.id.param5);
        mParam1Edit = (ImageButton) view.findViewById(R.id.param1_edit);
        mParam2Edit = (ImageButton) view.findViewById(R.id.param2_edit);
        mParam3Edit = (ImageButton) view.findViewById(R.id.param3_edit);
        mParam4Edit = (ImageButton) view.findViewById(R.id.param4_edit);
        mParam5Edit = (ImageButton) view.findViewById(R.id.param5_edit);
        mComment = (ImageButton) view.findViewById(R.id.comment);
        mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditable) {
                    // The editor opens prefilled with the current comments; on confirm the dialog
                    // is dismissed and the text goes only into detailsNew, so it is kept only if a
                    // save follows.
                    AlertUtils.showAddCommentAlert(getActivity(), R.string.exercise_comments, detailsNew.getComments(), new AlertPositiveActionListener() {
                        @Override
                        public void onPositiveAction(MaterialDialog dialog, String text) {
                            dialog.dismiss();
                            detailsNew.setComments(text);
                        }
                    });
                } else {
                    // Outside edit mode the comments are only shown, in a one-button warning
                    // alert.
                    AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), R.string.exercise_comments, detailsNew.getComments());
                }
            }
        });
        // When opened with EDITABLE set, the edit button is clicked in code so its label, the
        // static flag and the pencil buttons end up as if the user had tapped it; this needs the
        // click listener set above to be in place.
        if (isEditable && mEdit.getText().toString().equals(getResources().getString(R.string.edit))) {
            mEdit.performClick();
        }
        if (isEditable) {
            changeEditVisible(true);
        }
        mParam1Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtils.showSetsRepeatAlert(getActivity(), new AlertValueActionListener() {
                    @Override
                    public void onPositiveAction(int sets, int times) {
                        // Same format as the initial text: sets 3 and times 12 show as "3x12 "
                        // followed by the repetition string.
                        mParam1.setText(sets + "x" + times + " " + getResources().getString(R.string.rep));
                        detailsNew.setSets(sets);
                        detailsNew.setTimes(times);
                    }
                });
            }
        });
        mParam2Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtils.showWeightAlert(getActivity(), new AlertValueActionListener() {
                    @Override
                    public void onPositiveAction(int value, int unit) {
                        // Unit 0 means kilograms, any other value pounds; value 20 with unit 1
                        // becomes "20 " plus the pounds string, and that localized text is what is
                        // stored.
                        String weight = value + " " + getResources().getString(unit == 0 ? R.string.kg : R.string.lbs);
                        mParam2.setText(weight);
                        detailsNew.setWeight(weight);
                    }
                });
            }
        });
        mParam3Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The break dialog returns a value and a unit; unit 0 picks the seconds string,
                // any other value the minutes string.
                AlertUtils.showBreakAlert(getActivity(), R.string.workout_break, new AlertValueActionListener() {
                    @Override
                    public void onPositiveAction(int value, int unit) {
                        String time = value + " " +
                                getResources().getString(unit == 0 ? R.string.seconds : R.string.minutes);
                        mParam3.setText(time);
                        detailsNew.setTimeBetweenWorkouts(time);
                    }
                });
            }
        });
        mParam4Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog and unit rule as the workout break, titled for the set break and
                // written to the time between sets.
                AlertUtils.showBreakAlert(getActivity(), R.string.set_break, new AlertValueActionListener() {
                    @Override
                    public void onPositiveAction(int value, int unit) {
                        String time = value + " " +
                                getResources().getString(unit == 0 ? R.string.seconds : R.string.minutes);
                        mParam4.setText(time);
                        detailsNew.setTimeBetweenSets(time);
                    }
                });
            }
        });
        mParam5Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the break dialog for the total duration, with the same unit rule.
                AlertUtils.showBreakAlert(getActivity(), R.string.total_duration_, new AlertValueActionListener() {
                    @Override
                    public void onPositiveAction(int value, int unit) {
                        String time = value + " " +
                                getResources().getString(unit == 0 ? R.string.seconds : R.string.minutes);
                        mParam5.setText(time);
                        detailsNew.setDuration(time);
                    }
                });
            }
        });
        if (details.getName() != null) {
            mName.setText(details.getName());
        }

        // WorkoutImage turns the tag into asset paths; with no tag both the GIF and the muscle
        // path stay null and nothing is loaded.
        String workout = null;
        if (details.getTag() != null) {
            String tag = details.getTag();
            workout = new WorkoutImage(tag).getWorkout();
        }
        String muscle = null;
        if (details.getTag() != null) {
            String tag = details.getTag();
            muscle = new WorkoutImage(tag).getMuscle();
        }
        // One try covers both assets, so an IOException while opening the GIF also skips loading
        // the muscle image.
        try {
            if (workout != null) {
                mWorkoutGif = new GifDrawable(getActivity().getAssets(), workout);
            }
            if (muscle != null) {
                // The stream is closed after decoding; decodeStream returns null for data it
                // cannot decode, which leaves mMusclePng null and triggers the default drawable
                // later.
                InputStream in = getActivity().getAssets().open(muscle);
                mMusclePng = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without a GIF the image view keeps whatever the layout gives it until a radio button
        // changes.
        if (mWorkoutGif != null) {
            mGif.setImageDrawable(mWorkoutGif);
        }


        mParam1.setText(details.getSets() + "x" + details.getTimes() + " " + getResources().getString(R.string.rep));
        if (details.getWeight() != null) {
            String weight = details.getWeight();
            // Stored weights may carry "kg", "lbs", "Kg" or "Lbs"; each is swapped for the
            // localized unit, so "20 kg" becomes "20 " plus the kilograms string.
            weight = weight.replace("kg", getResources().getString(R.string.kg))
                    .replace("lbs", getResources().getString(R.string.lbs))
                    .replace("Kg", getResources().getString(R.string.kg))
                    .replace("Lbs", getResources().getString(R.string.lbs));
            mParam2.setText(weight);
        }
        if (details.getTimeBetweenWorkouts() != null) {
            // "seconds" is always localized, while "minutes" becomes the singular string only when
            // the text starts with "1 ": "1 minutes" shows the singular, but "10 minutes" starts
            // with "10" and keeps the plural.
            mParam3.setText(details.getTimeBetweenWorkouts()
                    .replace("seconds", getResources().getString(R.string.seconds))
                    .replace("minutes", details.getTimeBetweenWorkouts().indexOf("1 ") == 0 ? getResources().getString(R.string.minute)
                            : getResources().getString(R.string.minutes)));
        }
        // Same seconds and minutes mapping as the workout break, applied to the time between sets.
        if (details.getTimeBetweenSets() != null) {
            mParam4.setText(details.getTimeBetweenSets()
                    .replace("seconds", getResources().getString(R.string.seconds))
                    .replace("minutes", details.getTimeBetweenSets().indexOf("1 ") == 0 ? getResources().getString(R.string.minute)
                            : getResources().getString(R.string.minutes)));
        }
        // Same mapping again for the total duration.
        if (details.getDuration() != null) {
            mParam5.setText(details.getDuration()
                    .replace("seconds", getResources().getString(R.string.seconds))
                    .replace("minutes", details.getDuration().indexOf("1 ") == 0 ? getResources().getString(R.string.minute)
                            : getResources().getString(R.string.minutes)));
        }
        // The listener also fires on uncheck, so only the newly checked state acts; the workout
        // view hides the primary and secondary texts that belong to the muscle view.
        mLeftRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mWorkoutGif != null)
                        mGif.setImageDrawable(mWorkoutGif);
                    else
                        mGif.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_workout_default));
                    mPrimary.setVisibility(View.INVISIBLE);
                    mSecondary.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Shows the muscle bitmap, or the default drawable when it failed to load, and reveals the
        // primary and secondary texts.
        mRightRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mMusclePng != null)
                        mGif.setImageBitmap(mMusclePng);
                    else
                        mGif.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_workout_default));
                    mPrimary.setVisibility(View.VISIBLE);
                    mSecondary.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    /**
     * Writes the edited copy into every entry of the shared days list that equals detailsNew. The
     * break and duration texts are turned back from localized unit words to the stored English
     * "seconds" and "minutes", reversing the mapping done when the view is built; a null text
     * leaves the entry's text as it is. Weight is written as shown, localized unit included.
     */
    private void saveDetails() {
        for (WorkoutDetails wd : MyWorkoutsDaysFragment.getDetailsList()) {
            if (wd.equals(detailsNew)) {
                // Sets, times, weight and comments are copied unconditionally, unlike the three
                // time texts below, which are only written when not null.
                wd.setSets(detailsNew.getSets());
                wd.setTimes(detailsNew.getTimes());
                wd.setWeight(detailsNew.getWeight());
                // Localized seconds is replaced before minutes; for example "45 " plus the seconds
                // string is stored as "45 seconds".
                if (detailsNew.getTimeBetweenWorkouts() != null)
                    wd.setTimeBetweenWorkouts(detailsNew.getTimeBetweenWorkouts()
                        .replace(getResources().getString(R.string.seconds), "seconds")
                        .replace(getResources().getString(R.string.minutes), "minutes"));
                if (detailsNew.getTimeBetweenSets() != null)
                    wd.setTimeBetweenSets(detailsNew.getTimeBetweenSets()
                        .replace(getResources().getString(R.string.seconds), "seconds")
                        .replace(getResources().getString(R.string.minutes), "minutes"));
                if (detailsNew.getDuration() != null)
                    wd.setDuration(detailsNew.getDuration()
                        .replace(getResources().getString(R.string.seconds), "seconds")
                        .replace(getResources().getString(R.string.minutes), "minutes"));
                wd.setComments(detailsNew.getComments());
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of each pencil button, so the parameter rows do
     * not shift when edit mode is toggled.
     */
    private void changeEditVisible(boolean editable) {
        mParam1Edit.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        mParam2Edit.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        mParam3Edit.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        mParam4Edit.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        mParam5Edit.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
    }
}
