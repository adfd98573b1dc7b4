package com.peldeno.neolife.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.GalleryBitmapsListener;

/**
 * One page of the photo pager in GalleryFragment (mode 0, the picture at its position in
 * GalleryFragment.images) and FacilityPhotoFragment (mode 1, FacilityPhotoFragment.bitmap). A
 * spinner shows until the picture is there. The owner's header and footer hide after a pause; a
 * tap on the photo shows them again, or hides them when shown.
 */
public class OnePhotoFragment extends Fragment implements GalleryBitmapsListener {

    private static final String MODE = "com.peldeno.neolife.fragments.OnePhotoFragment.MODE";
    private static final String POSITION = "com.peldeno.neolife.fragments.OnePhotoFragment.POSITION";

    /**
     * How long the header and footer stay after lastTime.
     */
    private static final long HIDE_DELAY = 3000;

    /**
     * When the header and footer were last shown or touched; message 0 hides them HIDE_DELAY
     * after it.
     */
    static long lastTime;
    static boolean isStatusShown = true;

    static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                long left = lastTime + HIDE_DELAY - System.currentTimeMillis();
                if (left > 0) {
                    sendEmptyMessageDelayed(0, left);
                } else {
                    hideWindow();
                }
            }
        }
    };

    private ImageView mImage;
    private View mProgress;

    public static OnePhotoFragment newInstance(int mode, int position) {
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        args.putInt(POSITION, position);
        OnePhotoFragment fragment = new OnePhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_photo, null);

        mImage = (ImageView) view.findViewById(R.id.image);
        mProgress = view.findViewById(R.id.progress);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStatusShown) {
                    handler.removeMessages(0);
                    hideWindow();
                } else {
                    showWindow(getActivity());
                    lastTime = System.currentTimeMillis();
                    handler.sendEmptyMessage(0);
                }
            }
        });

        onListUpdated();

        return view;
    }

    /**
     * Shows this page's picture once it is there.
     */
    @Override
    public void onListUpdated() {
        if (mImage == null) {
            return;
        }
        Bitmap bitmap;
        if (getArguments().getInt(MODE) == 0) {
            int position = getArguments().getInt(POSITION);
            bitmap = GalleryFragment.images != null && position < GalleryFragment.images.size()
                    ? GalleryFragment.images.get(position).getBitmap() : null;
        } else {
            bitmap = FacilityPhotoFragment.bitmap;
        }
        if (bitmap != null) {
            mImage.setImageBitmap(bitmap);
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        mImage = null;
        super.onDestroyView();
    }

    /**
     * Shows the status bar and the open photo screen's header and footer.
     */
    static void showWindow(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        setBarsVisibility(View.VISIBLE);
        isStatusShown = true;
    }

    private static void hideWindow() {
        FrameLayout header = GalleryFragment.header != null ? GalleryFragment.header : FacilityPhotoFragment.header;
        if (header == null) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && header.getContext() instanceof Activity) {
            ((Activity) header.getContext()).getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        setBarsVisibility(View.INVISIBLE);
        isStatusShown = false;
    }

    private static void setBarsVisibility(int visibility) {
        for (View bar : new View[]{GalleryFragment.header, GalleryFragment.footer,
                FacilityPhotoFragment.header, FacilityPhotoFragment.footer}) {
            if (bar != null) {
                bar.setVisibility(visibility);
            }
        }
    }
}
