/*
 * Shows a list of image URLs in two modes: a grid of thumbnails and a swipeable one-photo pager,
 * with slide animations to switch between them. Each URL becomes an ImageData in the static images
 * list. The grid adapter, the pager and the share button all read that list by index. The grid
 * starts one download per image the first time its row is built, then refreshes the grid and
 * nearby pager pages when the download ends. Sharing saves the current page's bitmap to a file and
 * offers it through a chooser, while OnePhotoFragment's static handler and window state are driven
 * from here.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.activities.AdditionalWhiteActivity;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.interfaces.ProgressImageResponseListener;
import com.peldeno.neolife.server.GetPhotoWithProgressAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.GalleryAdapter;
import com.peldeno.neolife.utils.SavePhotoAsync;
import com.peldeno.neolife.views.ProgressWheelView;

import java.io.File;
import java.util.ArrayList;

import jp.co.recruit_mp.android.widget.HeaderFooterGridView;

public class GalleryFragment extends Fragment {

    private static final String TAG = "GalleryFragment";

    /**
     * Bundle key for the URL list; newInstance writes it and onCreateView reads it, so both must
     * use this same string.
     */
    private static final String URLS = "com.peldeno.neolife.fragments.GalleryFragment.URLS";

    /**
     * Static so other classes can reach this screen's header and footer views; onDestroyView sets
     * both back to null.
     */
    static FrameLayout header, footer;

    private HeaderFooterGridView mList;
    private FrameLayout mOne;
    private ViewPager mPager;
    private ArrayList<String> mUrls;
    private TextView mTitle;
    private ImageButton mToGrid, mShare;

    private ProgressWheelView mProgress;

    /**
     * The list travels in the arguments bundle, so onCreateView must run after this to build the
     * images list from it.
     */
    public static GalleryFragment newInstance(ArrayList<String> urls) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(URLS, urls);
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setArguments(bundle);
        return galleryFragment;
    }

    /**
     * This array contains all the list items.
     */
    public static ArrayList<ImageData> images;

    /**
     * One gallery image: its url, loaded bitmap and load state.
     */
    public class ImageData {
        public static final int NOT_STARTED = 0;
        public static final int IN_PROGRESS = 1;
        public static final int FINISHED = 2;

        /**
         * Image url.
         */
        public String url;
        /**
         * If any bitmap finished it sets here.
         */
        public Bitmap bitmap;
        /**
         * The state of current photo.
         */
        public int progressState;

        /**
         * Every image starts at NOT_STARTED, which is the only state in which the grid starts a
         * download for it.
         */
        private ImageData(String url) {
            this.url = url;
            this.progressState = NOT_STARTED;
        }

        public String getUrl() {
            return url;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getProgressState() {
            return progressState;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setProgressState(int progressState) {
            this.progressState = progressState;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Several lookups below run in order: the images list has to exist before the grid and
        // pager adapters are built over it.
        View view = inflater.inflate(R.layout.fragment_gallery, null);
        mUrls = getArguments().getStringArrayList(URLS);
        images = new ArrayList<>();
        // The order of images matches the URL order, so index i in the grid, the pager and the
        // title all mean URL i.
        for (String s : mUrls) images.add(new ImageData(s));
        // Decoded once per view creation and used in place of any download that returns a null
        // bitmap.
        final Bitmap emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_image_error);

        DisplayUtils.setupWindow(getActivity(), view.findViewById(R.id.header));

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mTitle = (TextView)view.findViewById(R.id.title);
        // With 12 URLs the title reads "12 " followed by the photos string, and onImageClick sets
        // it back to this text when returning to the grid.
        mTitle.setText(mUrls.size() + " " + getResources().getString(R.string.photos));

        mList = (HeaderFooterGridView)view.findViewById(R.id.items);
        // The 50dp spacer built by headerView goes above the first row; it carries no data, and
        // false marks it as not selectable.
        mList.addHeaderView(headerView(), null, false);

        ArrayAdapter<ImageData> adapter = new ArrayAdapter<ImageData>(getActivity(),
                R.layout.item_gallery, images) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The position is used directly as an index into images and is also passed on to
                // onImageClick and the download task.
                final ImageData imageData = images.get(position);
                // A fresh row is inflated on each call and convertView is not reused, so the
                // holder built next belongs only to this row, and the download callbacks write
                // into these exact views.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_gallery, null);

                final ViewHolder holder = new ViewHolder();
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.pressed = (Button)convertView.findViewById(R.id.pressed);
                convertView.setTag(holder);
                holder.pressed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onImageClick(position, true);
                    }
                });

                holder.image.setImageDrawable(null);

                // Three cases: a bitmap is ready and shown; a download is running or done with no
                // bitmap, so the row stays blank; or nothing has started, so a download begins
                // here.
                if (imageData.getBitmap() != null) {
                    holder.image.setImageBitmap(imageData.getBitmap());
                    // A loaded picture's bar stands full, as its finished download left it.
                    holder.progress.setProgress(100);
                } else if(imageData.getProgressState() == ImageData.IN_PROGRESS
                        || imageData.getProgressState() == ImageData.FINISHED) {
                    // The row stays blank until the running download sets the bitmap and
                    // refreshes the grid.
                    return convertView;
                } else if(imageData.getProgressState() == ImageData.NOT_STARTED) {
                    // The thread pool executor lets rows download in parallel; a plain execute
                    // call would run the AsyncTasks one after another.
                    new GetPhotoWithProgressAsync(getActivity(), position, imageData.getUrl(),
                            new ProgressImageResponseListener() {
                                @Override
                                public void onSuccess(Bitmap bitmap, int pos) {
                                    if(isAdded()) {
                                        imageData.setProgressState(ImageData.FINISHED);
                                        // A null result becomes the error image, so a FINISHED
                                        // entry set here always has a bitmap for later rows and
                                        // pages.
                                        imageData.setBitmap(bitmap == null ? emptyBitmap : bitmap);
                                        if(holder != null && holder.image != null)
                                            holder.image.setImageBitmap(imageData.getBitmap());
                                        // A row no longer shown means the grid asked for this
                                        // cell again meanwhile, so the row it shows now is
                                        // refreshed too. Rows still shown keep their bars.
                                        if (!holder.image.isShown()) notifyDataSetChanged();
                                    }

                                    // ViewPager keeps the pages beside the current one alive, so
                                    // the page at this index and both neighbours are told the list
                                    // changed; getRegisteredFragment gives null for pages not
                                    // created yet. For position 0 only pages 0 and 1 are checked,
                                    // and for the last index only it and the one before.
                                    OnePhotoFragment currFrag = (OnePhotoFragment) ((GalleryAdapter) mPager.getAdapter())
                                            .getRegisteredFragment(position);
                                    if (currFrag != null) currFrag.onListUpdated();
                                    if (position > 0) {
                                        OnePhotoFragment prevFrag = (OnePhotoFragment) ((GalleryAdapter) mPager.getAdapter())
                                                .getRegisteredFragment(position - 1);
                                        if (prevFrag != null) prevFrag.onListUpdated();
                                    }
                                    if (position < images.size() - 1) {
                                        OnePhotoFragment nextFrag = (OnePhotoFragment) ((GalleryAdapter) mPager.getAdapter())
                                                .getRegisteredFragment(position + 1);
                                        if (nextFrag != null) nextFrag.onListUpdated();
                                    }
                                }

                                @Override
                                public void onProgressChanged(int percent) {
                                    // The bar of this particular row receives the percent, and
                                    // only while the fragment is still attached.
                                    if(isAdded() && holder != null && holder.progress != null)
                                        holder.progress.setProgress(percent);
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The state is marked only after the task is started; later getView calls for
                    // this index then hit the blank branch rather than starting a second download.
                    imageData.setProgressState(ImageData.IN_PROGRESS);
                }

                return convertView;
            }
        };

        mList.setAdapter(adapter);

        mOne = (FrameLayout)view.findViewById(R.id.one);

        mToGrid = (ImageButton)view.findViewById(R.id.to_grid);
        mToGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is ignored when isShow is false, so -1 is only a filler argument.
                onImageClick(-1, false);
            }
        });
        mShare = (ImageButton)view.findViewById(R.id.share);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any pending message 0 that onImageClick posted to OnePhotoFragment's
                // handler before the share work begins.
                OnePhotoFragment.handler.removeMessages(0);
                // The pager's current page index is read as an index into images.
                Bitmap b = images.get(mPager.getCurrentItem()).getBitmap();
                // check if Bitmap already loaded
                if (b != null && b.getHeight() >= 5) {
                    // The wheel is hidden in both callbacks before the isAdded check, so it stops
                    // even when the screen has been left.
                    mProgress.show();
                    new SavePhotoAsync(getActivity(), b, new ApiResponseListener() {
                        @Override
                        public void onSuccess(Object o) {
                            mProgress.hide();
                            // Nothing is shared once the screen has been left.
                            if (!isAdded()) {
                                return;
                            }
                            // SavePhotoAsync reports success with the saved file's path as a
                            // String, which is turned into a file Uri stream for the share intent.
                            String path = (String) o;
                            Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                                    .setType("image/*")
                                    .setStream(Uri.fromFile(new File(path)))
                                    .getIntent();
                            getActivity().startActivity(Intent.createChooser(shareIntent,
                                    getResources().getString(R.string.share_with)));
                        }

                        @Override
                        public void onError(String error) {
                            mProgress.hide();
                            if (!isAdded()) {
                                return;
                            }
                            // Failure to save shows an error alert; a missing bitmap or one under
                            // 5 pixels tall takes the warning branch instead.
                            AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR,
                                    getActivity(), R.string.warning,
                                    R.string.photo_could_not_be_chared);
                        }
                    }).execute();
                } else
                    AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING,
                        getActivity(), R.string.warning, R.string.image_not_loaded_yet);
            }
        });

        mPager = (ViewPager)view.findViewById(R.id.viewpager);
        // The page count equals images.size(), which keeps page indexes in step with image
        // indexes.
        GalleryAdapter galleryAdapter = new GalleryAdapter(getActivity(), getChildFragmentManager(),
                0, images.size());
        mPager.setAdapter(galleryAdapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 1-based for display: position 2 of 7 images reads "3 " + the of string + " 7".
                String title = (position + 1) + " " +
                        getResources().getString(R.string.of) + " " + images.size();
                mTitle.setText(title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Assigned from this view into the static fields so other code can reach them until
        // onDestroyView clears them.
        header = (FrameLayout) view.findViewById(R.id.header);
        footer = (FrameLayout) view.findViewById(R.id.footer);

        // Set after the click listeners are attached; the share listener reads it only when
        // clicked, by which time it is set.
        mProgress = (ProgressWheelView)view.findViewById(R.id.progress);

        return view;
    }

    /**
     * Returns a FrameLayout wrapping a 50dp-tall, full-width empty View, with
     * DisplayUtils.setupWindow applied to the wrapper. It is used only as the grid header.
     */
    private View headerView() {
        View view = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 50));
        view.setLayoutParams(params);
        FrameLayout header = new FrameLayout(getActivity());
        AbsListView.LayoutParams paramsHeader = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(paramsHeader);
        header.addView(view);
        DisplayUtils.setupWindow(getActivity(), header);
        return header;
    }

    /**
     * True slides the grid up and out and slides the one-photo view in from below at the given
     * position; false does the reverse and ignores position.
     */
    private void onImageClick(int position, boolean isShow) {
        if(isShow) {
            final Animation outTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
            outTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    mList.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            final Animation inBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
            inBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mOne.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            // Both animations run at once: the one-photo view is shown at the start of its slide,
            // and the grid is hidden only when its slide ends, so both are visible during the
            // change.
            mList.startAnimation(outTop);
            mOne.startAnimation(inBottom);

            // Jumps the pager to the tapped image and sets the title to match, since
            // onPageSelected may not fire when the page is already current.
            mPager.setCurrentItem(position);
            String title = (position + 1) + " " + getResources().getString(R.string.of)
                    + " " + images.size();
            mTitle.setText(title);

            // Stamps OnePhotoFragment.lastTime with the current time and posts message 0; sharing
            // and returning to the grid remove that message.
            OnePhotoFragment.lastTime = System.currentTimeMillis();
            OnePhotoFragment.handler.sendEmptyMessage(0);
        } else {
            final Animation outBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
            outBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOne.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            final Animation inTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
            inTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mList.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            mList.startAnimation(inTop);
            mOne.startAnimation(outBottom);

            mTitle.setText(mUrls.size() + " " + getResources().getString(R.string.photos));

            OnePhotoFragment.handler.removeMessages(0);
        }
    }

    @Override
    public void onDestroyView() {
        // When OnePhotoFragment's isStatusShown flag is false, showWindow is called on
        // AdditionalWhiteActivity.thisInstance before the view goes away.
        if(!OnePhotoFragment.isStatusShown)
            OnePhotoFragment.showWindow(AdditionalWhiteActivity.thisInstance);
        footer = null;
        header = null;
        super.onDestroyView();
    }

    /**
     * Per-row views; each getView call makes a new holder, which the download callbacks for that
     * row capture.
     */
    private static class ViewHolder {
        public ImageView image;
        public ProgressBar progress;
        public Button pressed;
    }
}
