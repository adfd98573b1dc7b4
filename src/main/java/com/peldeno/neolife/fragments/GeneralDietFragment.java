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

/**
 * Shows one diet's name, description, foods to consume, foods to avoid and comments, read from the
 * fragment arguments.
 */
public class GeneralDietFragment extends Fragment {

    private static final String TAG = "GeneralDietFragment";

    /**
     * Argument key under which newInstance stores the serialized diet.
     */
    private static final String DIET = "com.peldeno.neolife.fragments.MyDietsListFragment.DIET";

    private TextView mParam1, mParam2, mParam3, mParam4;

    private GeneralDiet mDiet;

    public static GeneralDietFragment newInstance(GeneralDiet diet) {
        Bundle bundle = new Bundle();
        // Stored as Serializable, so the fragment gets a deserialized diet back from its
        // arguments.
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

        mDiet = (GeneralDiet) getArguments().getSerializable(DIET);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Any null field leaves that view's text as the layout defines it.
        if (mDiet.getDietName() != null)
            ((TextView) view.findViewById(R.id.title)).setText(mDiet.getDietName());

        // Each text field scrolls on its own and uses the shared touch listener so that scrolling
        // works inside the outer layout.
        mParam1 = (TextView) view.findViewById(R.id.description);
        mParam1.setOnTouchListener(mChildTouchListener);
        mParam1.setMovementMethod(new ScrollingMovementMethod());
        if (mDiet.getDietDescription() != null)
            mParam1.setText(mDiet.getDietDescription());

        mParam2 = (TextView) view.findViewById(R.id.consume);
        mParam2.setOnTouchListener(mChildTouchListener);
        mParam2.setMovementMethod(new ScrollingMovementMethod());
        if (mDiet.getDietMeal() != null)
            mParam2.setText(mDiet.getDietMeal());

        mParam3 = (TextView) view.findViewById(R.id.avoid);
        mParam3.setOnTouchListener(mChildTouchListener);
        mParam3.setMovementMethod(new ScrollingMovementMethod());
        if (mDiet.getDietAvoid() != null)
            mParam3.setText(mDiet.getDietAvoid());

        mParam4 = (TextView) view.findViewById(R.id.comments);
        mParam4.setOnTouchListener(mChildTouchListener);
        mParam4.setMovementMethod(new ScrollingMovementMethod());
        if (mDiet.getDietComments() != null)
            mParam4.setText(mDiet.getDietComments());

        return view;
    }

    /**
     * On each touch the grandparent is told not to intercept, so a drag scrolls this text rather
     * than the enclosing container. Returning false lets the TextView still handle the event
     * itself.
     */
    View.OnTouchListener mChildTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
}
