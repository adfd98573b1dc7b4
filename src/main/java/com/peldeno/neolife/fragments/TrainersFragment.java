/*
 * Shows the trainers of the user's current branch as a list and opens a detail screen for the
 * tapped trainer. onCreateView builds the list, reads the cached-image records from DBHelper and,
 * when NetworkUtils reports a connection, starts GetTrainersAsync; its success callback passes the
 * array to showTrainers. showTrainers sets an adapter that draws each row's photo from those
 * cached files, then asks ImageLoader to fetch trainer images, saves each one through
 * SavePhotoAsync, re-reads the records and refreshes the list. Each tap first stores the row's
 * bitmap in the static oneBitmap, then replaces the container with OneTrainerFragment.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldeno.neolife.GymPocketApp;
import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.CachedImage;
import com.peldeno.neolife.models.Trainer;
import com.peldeno.neolife.server.GetTrainersAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.utils.SavePhotoAsync;
import com.peldeno.neolife.views.ProgressWheelView;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class TrainersFragment extends Fragment {

    private final static String TAG = "TrainersFragment";
    private ListView mList;
    /**
     * Static and package-visible, so it outlives this fragment instance; reset on every tap, and
     * null when the row has no image view or its drawable is null.
     */
    static Bitmap oneBitmap;
    private ArrayAdapter<Trainer> mAdapter;
    private ProgressWheelView mProgress;
    private ImageLoader mImageLoader;
    /**
     * Records of cache type 2, matched by id against trainer IDs in getView; the whole list is
     * replaced after each successful SavePhotoAsync, so rows bound afterwards see the new file.
     */
    private ArrayList<CachedImage> mCachedImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The layout must supply the back, title, items and progress views looked up below.
        View view = inflater.inflate(R.layout.fragment_news, null);

        mImageLoader = GymPocketApp.getInstance().getImageLoader();

        DisplayUtils.setupWindow(getActivity(), view);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ((TextView)view.findViewById(R.id.title)).setText(getResources().getString(R.string.trainers));

        mList = (ListView)view.findViewById(R.id.items);
        // Header and footer are added before any adapter is set, which older Android versions
        // require; the false flag makes them unselectable.
        mList.addHeaderView(headerView(), null, false);
        mList.addFooterView(footerView(), null, false);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header present the parent's adapter is a wrapper that offsets positions,
                // so asking it (not mAdapter) maps position 1 to the first trainer.
                Trainer trainer = (Trainer)parent.getAdapter().getItem(position);
                try {
                    // Grabs the bitmap already shown in the tapped row, so it can be reused
                    // without decoding the file again.
                    oneBitmap = ((RoundedDrawable)((ImageView)view.findViewById(R.id.image)).getDrawable()).getSourceBitmap();
                } catch (NullPointerException e) {
                    oneBitmap = null;
                }
                // Added to the back stack under TAG so Back returns to this list; the same slide
                // animations play when popping.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                        .replace(R.id.container, OneTrainerFragment.newInstance(trainer))
                        .addToBackStack(TAG)
                        .commit();
            }
        });

        // Read before the request so rows drawn as soon as trainers arrive can use files saved on
        // earlier visits.
        mCachedImages = DBHelper.getInstance(getActivity()).getCachedType(2);

        mProgress = (ProgressWheelView) view.findViewById(R.id.progress);
        // When offline no request is made and the list stays empty; the alert's positive action
        // opens Wi-Fi settings, the negative one does nothing.
        if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener() {
            @Override
            public void onPositiveAction() {
                getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

            @Override
            public void onNegativeAction() {

            }
        })) {
            mProgress.show();
            new GetTrainersAsync(getActivity(), DBHelper.getInstance(getActivity()).getUsedByUserBranch().getBranchID(), new ApiResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    // The request may finish after the fragment is detached, when getActivity()
                    // would be null, so results are dropped then.
                    if (TrainersFragment.this.isAdded()) {
                        mProgress.hide();
                        Trainer[] trainers = (Trainer[]) object;
                        // An empty array shows a warning instead, and no adapter is set, so only
                        // the header and footer remain.
                        if (trainers.length == 0) {
                            AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), R.string.warning, R.string.no_trainers);
                        } else {
                            showTrainers(trainers);
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    if (TrainersFragment.this.isAdded()) {
                        mProgress.hide();
                        AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, message);
                    }
                }
            }).execute();
        }

        return view;
    }

    private void showTrainers(final Trainer[] trainers) {
        // Rows are bound from the given array; the adapter is kept in mAdapter so the save
        // callback can call notifyDataSetChanged on it.
        mAdapter = new ArrayAdapter<Trainer>(getActivity(), R.layout.item_trainer, trainers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Trainer trainer = getItem(position);

                View view = convertView;
                ViewHolder holder;

                // A recycled row already carries its ViewHolder as tag, so the three child lookups
                // happen only once per inflated row.
                if (view == null) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.item_trainer, null);
                    holder = new ViewHolder();

                    holder.image = (ImageView)view.findViewById(R.id.image);
                    holder.name = (TextView)view.findViewById(R.id.name);
                    holder.role = (TextView)view.findViewById(R.id.role);

                    view.setTag(holder);
                } else {
                    holder = (ViewHolder)view.getTag();
                }

                // Linear search, first record with the trainer's id wins; the file is decoded on
                // the UI thread at full size on every bind, and a missing file gets the
                // placeholder.
                boolean found = false;
                for (CachedImage cachedImage : mCachedImages) {
                    if (cachedImage.getId() == trainer.getTrainerID()) {
                        found = true;
                        File imgFile = new File(cachedImage.getPath());

                        if (imgFile.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            holder.image.setImageBitmap(myBitmap);
                        } else {
                            holder.image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty_image));
                        }
                        break;
                    }
                }

                // Placeholder is set explicitly so a recycled row never keeps the previous
                // trainer's photo.
                if (!found) {
                    holder.image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty_image));
                }

                // Null name or role is written as empty text for the same reason: recycled rows
                // must not show stale text.
                if (trainer.getTrainerName() != null) {
                    holder.name.setText(trainer.getTrainerName());
                } else {
                    holder.name.setText("");
                }
                if (trainer.getRole() != null) {
                    holder.role.setText(trainer.getRole());
                } else {
                    holder.role.setText("");
                }

                return view;
            }
        };

        mList.setAdapter(mAdapter);

        if (trainers != null) {
            for (Trainer trainer : trainers) {
                if (!mCachedImages.contains(trainer)) {
                    // The listener gets only the URI back, so it is matched to the first trainer
                    // whose image URL is equal; the break means a URL shared by several trainers
                    // is saved once, under the first one's id.
                    mImageLoader.loadImage(trainer.getImage(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                            if (TrainersFragment.this.isAdded()) {
                                for (Trainer trainer : trainers) {
                                    if (trainer.getImage() != null && trainer.getImage().equals(uri)) {
                                        // Saved with the trainer's id and type 2, the same type
                                        // read by getCachedType(2), so the reload in onSuccess
                                        // finds the new record by that id.
                                        new SavePhotoAsync(getActivity(), bitmap, true, true, trainer.getTrainerID(), 2, new ApiResponseListener() {
                                            @Override
                                            public void onSuccess(Object object) {
                                                if (TrainersFragment.this.isAdded()) {
                                                    // Re-reading the whole list and notifying makes
                                                    // every visible row rebind and pick up the saved
                                                    // file.
                                                    mCachedImages = DBHelper.getInstance(getActivity()).getCachedType(2);
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onError(String message) {
                                            }
                                        }).execute();
                                        break;
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private View headerView() {
        View view = new View(getActivity());
        // A 10 dp blank spacer above the first row.
        AbsListView.LayoutParams params =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 10));
        view.setLayoutParams(params);

        return view;
    }

    private View footerView() {
        View view = new View(getActivity());
        // A 0.5 dp divider under the last row.
        AbsListView.LayoutParams params =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 0.5f));
        view.setLayoutParams(params);
        // setBackground exists only from JELLY_BEAN (API 16), so older devices use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
        } else {
            view.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
        }

        return view;
    }

    /**
     * Holds the three child views of one row view, stored via setTag so rebinding skips
     * findViewById.
     */
    private static class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView role;
    }

}
