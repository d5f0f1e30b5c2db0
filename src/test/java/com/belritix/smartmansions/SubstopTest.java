/*
 * Robolectric tests for the sub-stop screen of room 2 in ElmHouseTour: sub-stop audio plays one
 * track at a time, room audio and sub-stop audio stop each other, and dragging a sub-stop seek bar
 * holds the thumb until release. openSubstopsOfRoom2 must run first in each sub-stop test. It
 * downloads and opens the tour, moves to room 2, builds SubstopActivity from the intent the tour
 * started, and stores the tour, the activity controller and the list in fields that toggle and the
 * assertions use. toggle steps the activity after each click so the click's effect is applied
 * before the next check. The last test checks GlideHelper on its own, with a placeholder id of -1.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.musicplayer.AudioManager;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener.State;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.tools.SubstopsListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J24 sub-stops of a room; slips S13 (spinner) and S14 (drag on a sub-stop bar). */
@RunWith(RobolectricTestRunner.class)
public class SubstopTest {
    /**
     * These three fields stay null until openSubstopsOfRoom2 runs and are shared by toggle and the
     * tests.
     */
    private TourActivity mTour;
    private ActivityController<SubstopActivity> mSubstops;
    private ListView mList;

    /** Opens ElmHouseTour, pages to room 2 and taps its sub-stops button. */
    private void openSubstopsOfRoom2() throws Exception {
        MansionSelectionActivity home = (MansionSelectionActivity) Tours.home();
        Tours.download("ElmHouse", "ElmHouseTour");
        mTour = Tours.open(home, "ElmHouse", "ElmHouseTour");
        // Room 1's next button moves the pager to room 2, whose page is looked up next.
        Tours.click(mTour, Tours.page(mTour, "1"), R.id.tour_room_next_button);
        View room2 = Tours.page(mTour, "2");
        assertEquals("More", Tours.text(room2, R.id.tour_browse_substops_button));
        Tours.click(mTour, room2, R.id.tour_browse_substops_button);
        // Builds SubstopActivity from the intent the tour started within 2000 ms; setup() drives
        // it through create, start and resume.
        mSubstops = Robolectric.buildActivity(SubstopActivity.class, Host.nextStarted(mTour, 2000)).setup();
        mList = mSubstops.get().findViewById(R.id.substops_list);
        // Stepping lets the list lay out its rows, because getChildAt only returns views that
        // already exist.
        Host.step(mSubstops.get());
    }

    private void toggle(int row) {
        // The row index is the position among the list's child views, so it works here only
        // because both sub-stop rows are on screen.
        mList.getChildAt(row).findViewById(R.id.substop_audio_toggle).performClick();
        Host.step(mSubstops.get());
    }

    @Test
    public void subStopsPlayOneAtATimeAndRoomAndSubStopStopEachOther() throws Exception {
        openSubstopsOfRoom2();
        MusicService room = mTour.getAudioManager().getService("2");
        // Opening the sub-stops leaves room 2's own audio playing.
        assertEquals(State.Playing, room.getState());
        View first = mList.getChildAt(0);
        assertEquals("2a Fireplace", Tours.text(first, R.id.substop_title));
        assertEquals("2b Organ", Tours.text(mList.getChildAt(1), R.id.substop_title));
        // Waits up to 5000 ms until the first row's loading indicator is gone before toggling its
        // audio.
        assertTrue(Host.runUntil(mSubstops.get(),
                () -> first.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));

        SubstopsListAdapter adapter = (SubstopsListAdapter) mList.getAdapter();
        toggle(0);
        // Starting a sub-stop pauses the room's audio rather than stopping it.
        assertEquals(State.Paused, room.getState());
        MusicService fireplace = adapter.getCurrentMusicService();
        assertEquals(State.Playing, fireplace.getState());
        toggle(1);
        // Starting the second row stops the first row's service, and the adapter then holds a
        // different service for the organ.
        assertEquals(State.Stopped, fireplace.getState());
        MusicService organ = adapter.getCurrentMusicService();
        assertNotSame(fireplace, organ);
        assertEquals(State.Playing, organ.getState());

        // Back on the room page, playing the room ends the sub-stop audio left behind.
        mSubstops.pause().stop().destroy();
        // After the sub-stop screen is destroyed, playing the room on its page must stop the
        // sub-stop audio left behind and drop the AM_KEY_SUBSTOP service.
        Tours.click(mTour, Tours.page(mTour, "2"), R.id.play_audio_button);
        assertEquals(State.Playing, room.getState());
        assertEquals(State.Stopped, organ.getState());
        assertNull(mTour.getAudioManager().getService(AudioManager.AM_KEY_SUBSTOP));
    }

    @Test
    public void draggingASubStopBarHoldsTheThumbAndSeeksOnRelease() throws Exception {
        openSubstopsOfRoom2();
        SubstopsListAdapter adapter = (SubstopsListAdapter) mList.getAdapter();
        SeekBar bar = mList.getChildAt(0).findViewById(R.id.substop_audio_progress_bar);
        // Releases a bar that was never pressed and before any audio plays, so the test goes on
        // only if this does not throw.
        adapter.onStopTrackingTouch(bar);

        toggle(0);
        // Waits up to 3000 ms for the bar's max to become 5000 after playback starts, before
        // dragging.
        assertTrue(Host.runUntil(mSubstops.get(), () -> bar.getMax() == 5000, 3000));
        adapter.onStartTrackingTouch(bar);
        bar.setProgress(3000);
        // The condition is never true, so this just runs the activity for 1500 ms; progress
        // updates in that time must not move a thumb the user is holding.
        Host.runUntil(mSubstops.get(), () -> false, 1500);
        assertEquals(3000, bar.getProgress());
        adapter.onStopTrackingTouch(bar);
        Host.step(mSubstops.get());
        // Releasing the thumb seeks the playing service to the dragged position of 3000.
        assertEquals(3000, adapter.getCurrentMusicService().getCurrentPlayPosition());
    }

    /** A placeholder id of -1 means none: no url leaves the view as it is, a url loads without one. */
    @Test
    public void noPlaceholderLoadsLeaveTheViewAsItIs() {
        ImageView view = new ImageView(Host.app());
        GlideHelper glide = new GlideHelper(Host.app());
        // An empty URL with placeholder -1 must not set any drawable.
        glide.loadLocalThumbnailBitmap("", view, 0, 0, -1, null, false, false);
        // A URL that does not exist is loaded without a placeholder and, because it fails, leaves
        // the view with no drawable.
        glide.loadLocalThumbnailBitmap("missing.png", view, 0, 0, -1, null, false, false);
        assertNull(view.getDrawable());
    }
}
