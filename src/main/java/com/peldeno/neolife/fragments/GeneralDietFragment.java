/*
 * Shows one GeneralDiet passed in through the arguments: its name as the title and four scrollable
 * text blocks filled from its description, meal, avoid and comments fields. A null field leaves
 * that view with its layout text. Each text block's touch listener stops an ancestor from taking
 * the gesture, so the block can scroll its own text inside the larger screen.
 */
package com.peldeno.neolife.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.models.GeneralDiet;
import com.peldeno.neolife.utils.DisplayUtils;

public class GeneralDietFragment extends Fragment {

    private static final String TAG = "GeneralDietFragment";

    /**
     * Key for the diet in the arguments bundle; newInstance and onCreateView use this same
     * constant.
     */
    private static final String DIET = "com.peldeno.neolife.fragments.MyDietsListFragment.DIET";

    private TextView mDescription, mConsume, mAvoid, mComments;

    private GeneralDiet mDiet;

    /**
     * The diet is stored as a Serializable in the arguments, which the fragment manager keeps when
     * the fragment is recreated.
     */
    public static GeneralDietFragment newInstance(GeneralDiet diet) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DIET, diet);
        GeneralDietFragment dietFragment = new GeneralDietFragment();
        dietFragment.setArguments(bundle);
        return dietFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_diet, null);

        DisplayUtils.setupWindow(getActivity(), view);

        // The argument is cast back to GeneralDiet and would throw if newInstance had not supplied
        // one.
        mDiet = (GeneralDiet) getArguments().getSerializable(DIET);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        if (mDiet.getDietName() != null)
            ((TextView) view.findViewById(R.id.title)).setText(mDiet.getDietName());

        mDescription = (TextView) view.findViewById(R.id.description);
        mDescription.setOnTouchListener(mChildTouchListener);
        // Makes the TextView scroll its own content; the touch listener set just above keeps
        // ancestors from stealing that scroll.
        mDescription.setMovementMethod(new ScrollingMovementMethod());
        if (mDiet.getDietDescription() != null)
            mDescription.setText(mDiet.getDietDescription());

        mConsume = (TextView) view.findViewById(R.id.consume);
        mConsume.setOnTouchListener(mChildTouchListener);
        mConsume.setMovementMethod(new ScrollingMovementMethod());
        if (mDiet.getDietMeal() != null)
            mConsume.setText(mDiet.getDietMeal());

        mAvoid = (TextView) view.findViewById(R.id.avoid);
        mAvoid.setOnTouchListener(mChildTouchListener);
        mAvoid.setMovementMethod(new ScrollingMovementMethod());
        if (mDiet.getDietAvoid() != null)
            mAvoid.setText(mDiet.getDietAvoid());

        mComments = (TextView) view.findViewById(R.id.comments);
        mComments.setOnTouchListener(mChildTouchListener);
        mComments.setMovementMethod(new ScrollingMovementMethod());
        if (mDiet.getDietComments() != null)
            mComments.setText(mDiet.getDietComments());

        return view;
    }

    /**
     * Shared by all four text views. On every touch it asks the grandparent not to intercept, and
     * it returns false so the TextView still handles the event and scrolls. It relies on each view
     * sitting at least two levels deep in the layout.
     */
    View.OnTouchListener mChildTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
}
