/*
 * Pages through a list of mansion rooms, building one ImageDetailFragment per room with its
 * position, the room count, the tour type, the mansion name and the room numbers of its
 * neighbours. When TourActivity reports a page selection, the room number is stored and
 * notifyDataSetChanged makes the pager call getItemPosition on each live fragment, which starts
 * auto-play audio with that number.
 */
package com.belritix.smartmansions.tools;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;

import java.util.List;

/**
 * ImagePager Adapter for {@code ImageDetailFragment}.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter implements TourActivity.PageSelectedListener {

    List<TMansionRoom> mRoomList;
    /**
     * Fixed at construction, so later changes to the list's size do not change the page count.
     */
    private int mRoomCount;
    private int mTourType;
    private String mMansionName;
    private String selectedRoomNumber;

    public ImagePagerAdapter(FragmentManager fm, List<TMansionRoom> roomList, int tourType, String mansionName) {
        super(fm);
        this.mTourType = tourType;
        this.mRoomList = roomList;
        this.mMansionName = mansionName;
        if (mRoomList != null) {
            this.mRoomCount = mRoomList.size();
        } else {
            this.mRoomCount = 0;
        }
    }

    @Override
    public int getCount() {
        return mRoomCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Neighbour room numbers stay empty at the ends: with three rooms, page 0 gets only a next
        // number and page 2 only a previous one.
        String previousAvailable = "";
        String nextAvailable = "";
        if (position > 0) {
            previousAvailable = mRoomList.get(position - 1).getRoomNumber();
        }
        if (position < mRoomCount - 1) {
            nextAvailable = mRoomList.get(position + 1).getRoomNumber();
        }
        return ImageDetailFragment.newInstance(mRoomList.get(position), position, mRoomCount, mTourType, nextAvailable, previousAvailable, mMansionName);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof ImageDetailFragment) {
            ((ImageDetailFragment) object).startAutoPlayAudio(selectedRoomNumber);
        }
        // The superclass result keeps each fragment at its page, so the notify call only triggers
        // the audio callback and does not rebuild any page.
        return super.getItemPosition(object);
    }

    @Override
    public void onPageSelected(int position, String roomNumber) {
        selectedRoomNumber = roomNumber;
        notifyDataSetChanged();
    }
}
