package com.peldeno.neolife.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.peldeno.neolife.fragments.OnePhotoFragment;

/**
 * Pager of OnePhotoFragment pages. Mode 0 pages show GalleryFragment's pictures, mode 1 the
 * single FacilityPhotoFragment picture. The pages alive in the pager are kept by position so
 * their owner can tell them that a picture has arrived.
 */
public class GalleryAdapter extends FragmentStatePagerAdapter {

    private final int mMode;
    private final int mCount;
    private final SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

    public GalleryAdapter(Context context, FragmentManager fm, int mode, int count) {
        super(fm);
        mMode = mode;
        mCount = count;
    }

    @Override
    public Fragment getItem(int position) {
        return OnePhotoFragment.newInstance(mMode, position);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The page at position, or null when the pager holds none there.
     */
    public Fragment getRegisteredFragment(int position) {
        return mRegisteredFragments.get(position);
    }
}
