/*
 * Robolectric tests that drive the tour player from the launcher onward: Tours.home reaches a home
 * screen as a returning user, Tours.download unpacks a tour's zip and reloads the mansion data,
 * and Tours.open or Tours.started brings up TourActivity. Each step then clicks views on a room's
 * pager page found by Tours.page, and uses Host to run the main looper and to collect the Intents
 * that screens start. Tests marked with ShadowSwitches override resource values, and tearDown
 * resets them after every test. The last two tests use MusicService and TMansionRoom directly,
 * with no activity.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener.State;
import com.belritix.smartmansions.musicplayer.MusicService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** J23 room pages, J25 transcript, J30 buy requests from a demo tour, J31 rating; slips S12, S35, S53. */
@RunWith(RobolectricTestRunner.class)
public class TourPlayerTest {
    @After
    public void tearDown() {
        // Runs after every test, including those that set no switch, so a value passed to
        // ShadowSwitches.set cannot carry over into the next test.
        ShadowSwitches.reset();
    }

    @Test
    public void playsTheRoomsOfADownloadedTour() throws Exception {
        MansionSelectionActivity home = (MansionSelectionActivity) Tours.home();
        // The tour must be unpacked and the data reloaded before Tours.open asks the home screen
        // for it.
        Tours.download("ElmHouse", "ElmHouseTour");
        TourActivity tour = Tours.open(home, "ElmHouse", "ElmHouseTour");

        // Tours.page returns null when no page's details text starts with "1 ". A missing page
        // therefore fails at the next findViewById with a NullPointerException, not an assertion.
        View room1 = Tours.page(tour, "1");
        assertEquals("Ground Floor", Tours.text(room1, R.id.tour_navigation_title));
        assertNotNull(((ImageView) room1.findViewById(R.id.imageView)).getDrawable());
        assertEquals(View.GONE, room1.findViewById(R.id.loading).getVisibility());
        // Room 1's audio plays as soon as the tour opens, and the play button toggles it between
        // Playing and Paused.
        MusicService audio1 = tour.getAudioManager().getService("1");
        assertEquals(State.Playing, audio1.getState());
        Tours.click(tour, room1, R.id.play_audio_button);
        assertEquals(State.Paused, audio1.getState());
        Tours.click(tour, room1, R.id.play_audio_button);
        assertEquals(State.Playing, audio1.getState());

        SeekBar bar = room1.findViewById(R.id.progress_bar);
        // The bar's max is taken as the track length of 5000. The six-second idle at the end of
        // this test outlasts it, so the audio reaches its end.
        assertTrue(Host.runUntil(tour, () -> bar.getMax() == 5000, 3000));
        // Calling the listener's start and stop around setProgress imitates a drag. Host.step then
        // lets the player apply the seek, so the play position reads 3000.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(3000);
        seek.onStopTrackingTouch(bar);
        Host.step(tour);
        assertEquals(3000, audio1.getCurrentPlayPosition());

        // Moving to the next room stops room 1's audio and starts room 2's.
        Tours.click(tour, room1, R.id.tour_room_next_button);
        assertEquals("2", tour.getSelectedRoomNumber());
        assertEquals(State.Stopped, audio1.getState());
        assertEquals(State.Playing, tour.getAudioManager().getService("2").getState());
        Tours.click(tour, Tours.page(tour, "2"), R.id.tour_room_previous_button);
        assertEquals("1", tour.getSelectedRoomNumber());
        Tours.click(tour, Tours.page(tour, "1"), R.id.tour_next_room_audio);
        assertEquals(State.Playing, tour.getAudioManager().getService("2").getState());

        Tours.click(tour, Tours.page(tour, "2"), R.id.tour_room_next_button);
        Tours.click(tour, Tours.page(tour, "3"), R.id.tour_room_next_button);
        View room4 = Tours.page(tour, "4");
        // On the last page, room 4, the next button becomes the feedback button. Its click starts
        // a chooser whose wrapped EXTRA_INTENT carries the feedback subject.
        assertEquals(tour.getString(R.string.app_feedback_button_title), Tours.text(room4, R.id.tour_room_next_button));
        Tours.click(tour, room4, R.id.tour_room_next_button);
        Intent chooser = Host.nextStarted(tour, 2000);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(tour.getString(R.string.app_feedback_subject_text), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // When the room's audio has played to its end, the floor map opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent map = Host.nextStarted(tour, 2000);
        assertEquals(FloorMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(3, map.getIntExtra(FloorMapActivity.INTENT_EXTRA_ROOM_POSITION, -1));
    }

    @Test
    public void transcriptShowsWithCopyrightAndClosesWhenTheTourMovesOn() throws Exception {
        // Location is granted before launch because the moveTo call later in this test needs
        // position updates to reach the tour.
        Tours.allowLocation();
        MansionSelectionActivity home = (MansionSelectionActivity) Tours.home();
        Tours.download("ElmHouse", "ElmHouseTour");
        TourActivity tour = Tours.open(home, "ElmHouse", "ElmHouseTour");

        Tours.click(tour, Tours.page(tour, "1"), R.id.more_menu_button);
        Activity transcript = Host.start(Host.nextStarted(tour, 2000));
        String html = shadowOf((WebView) transcript.findViewById(R.id.trancript_text)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<p>Welcome to Elm House."));
        assertTrue(html.endsWith(tour.getString(R.string.copyright_text)));
        transcript.findViewById(R.id.trancript_back_button).performClick();
        assertTrue(transcript.isFinishing());

        Tours.click(tour, Tours.page(tour, "2"), R.id.more_menu_button);
        Activity second = Host.start(Host.nextStarted(tour, 2000));
        // moveTo idles six seconds and then reports the position. The tour keeps room 2 selected,
        // yet the transcript opened from it must finish.
        Tours.moveTo(tour, 52.20520, 0.11915);
        assertEquals("2", tour.getSelectedRoomNumber());
        assertTrue(second.isFinishing());
    }

    @Test
    @Config(shadows = ShadowSwitches.class)
    public void anUnavailableDemoRoomAsksToBuyTheMansionAtHome() throws Exception {
        // With the new home screen switched off, Tours.home lands on the classic HomeActivity that
        // demo() expects.
        ShadowSwitches.set(R.bool.enable_new_home_screen, false);
        HomeActivity home = (HomeActivity) Tours.home();
        Intent tourIntent = demo(home);
        TourActivity tour = Tours.started(home, tourIntent);

        Intent floorIntent = clickFor(tour, Tours.page(tour, "1"), R.id.tour_navigation_floor_list_image_button);
        FloorMapActivity floor = (FloorMapActivity) Host.start(floorIntent);
        // The third row of the floor's room list is a room the demo does not include, so the tap
        // shows the buy dialog rather than moving the tour.
        shadowOf(Tours.roomList(floor)).performItemClick(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(floor).contains(tour.getString(R.string.buy_tour_message)));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.step(floor);

        // Results pass back one screen at a time: the floor map's to the tour, which then
        // finishes, and the tour's to home, which then starts the purchase for the Oak Hall SKU.
        Host.returnResult(tour, floorIntent, floor);
        assertTrue(tour.isFinishing());
        Host.returnResult(home, tourIntent, tour);
        Intent purchase = Host.nextStarted(home, 3000);
        assertEquals("oak_hall_licence", purchase.getStringExtra("SKU"));
    }

    /** J31: back after enough rooms (in a build that asks at once) offers the rating once; rate opens the store. */
    @Test
    @Config(shadows = ShadowSwitches.class)
    public void backAfterEnoughRoomsOffersTheRatingOnce() throws Exception {
        // A threshold of 0 makes the rating ask at once. After two next clicks, back shows the
        // rating dialog instead of finishing.
        ShadowSwitches.set(R.integer.rating_time_threshold, 0);
        MansionSelectionActivity home = (MansionSelectionActivity) Tours.home();
        Tours.download("ElmHouse", "ElmHouseTour");
        TourActivity tour = Tours.open(home, "ElmHouse", "ElmHouseTour");
        Tours.click(tour, Tours.page(tour, "1"), R.id.tour_room_next_button);
        Tours.click(tour, Tours.page(tour, "2"), R.id.tour_room_next_button);
        tour.onBackPressed();
        Host.step(tour);
        assertFalse(tour.isFinishing());
        // Clears the queued starts so the next started activity is the one the rate button opens.
        shadowOf(Host.app()).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_play_store).performClick();
        assertEquals(Uri.parse("market://details?id=" + tour.getPackageName()), shadowOf(Host.app()).getNextStartedActivity().getData());
        // The second back finishes the tour, showing the rating is offered only once.
        tour.onBackPressed();
        assertTrue(tour.isFinishing());
    }

    /** S53: one start enters Playing once; S12: a paused player resumes, its progress from one observer; the notification turns off. */
    @Test
    public void musicServiceEntersPlayingOnceAndResumes() throws Exception {
        Host.playAnyMedia();
        File audio = File.createTempFile("room", ".wav");
        MusicService service = new MusicService(Host.app());
        List<State> states = new ArrayList<>();
        // A concurrent set, because progress callbacks may arrive on threads other than the
        // test's, and each distinct calling thread is recorded.
        Set<Thread> observers = ConcurrentHashMap.newKeySet();
        service.addMusicPlayerListener(new MusicPlayerListener() {
            @Override
            public void onMusicPlayerStatusChanged(State state) {
                states.add(state);
            }

            @Override
            public void onMusicPlayerProgressChanged(String roomNumber, int duration, int currentPosition) {
                observers.add(Thread.currentThread());
            }

            @Override
            public void scrollToCurrentPlayingSong(String roomNumber) {
            }
        });
        // Toggling a stopped service starts the temp file. Idling the main looper delivers the
        // status changes, which must be exactly Preparing then Playing, each once.
        service.processTogglePlaybackRequest(audio.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(State.Preparing, State.Playing), states);
        // Pause followed at once by resume must leave the service in Playing.
        service.processPauseRequest();
        service.processResumeRequest();
        assertEquals(State.Playing, service.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(service.getCurrentPlayPosition() >= 1000);
        // Real sleeps, since progress is reported on real time. Clearing after 700 ms drops
        // threads seen earlier, so the 1100 ms window that follows must see exactly one observer
        // thread.
        Thread.sleep(700);
        observers.clear();
        Thread.sleep(1100);
        assertEquals(1, observers.size());
        // Turning the notification off and idling runs that change before distroy is called.
        service.setNotificationEnable(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.distroy();
    }

    /** S35: a multi-play room played once by its geofence may still play again after travelling in a parcel. */
    @Test
    public void aMultiPlayRoomKeepsItsRuleThroughAParcel() {
        TMansionRoom room = new TMansionRoom();
        // A multi-play room with a stop count of 1. canPlayStop must still be true after the round
        // trip, so both fields have to survive the parcel.
        room.setMultiPlay("1");
        room.setStopPlayCount(1);
        Parcel parcel = Parcel.obtain();
        room.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);
        assertTrue(TMansionRoom.CREATOR.createFromParcel(parcel).canPlayStop());
        parcel.recycle();
    }

    /** Taps the classic home's demo button on the Oak Hall card, whose licence is not bought. */
    private static Intent demo(HomeActivity home) {
        RecyclerView cards = home.findViewById(R.id.recycler_view);
        // Only cards currently laid out as children are searched. If Oak Hall is not among them,
        // nothing is clicked and nextStarted fails after its 3000 wait.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if ("Oak Hall".equals(Tours.text(card, R.id.card_title))) {
                card.findViewById(R.id.card_demo).performClick();
            }
        }
        Intent tour = Host.nextStarted(home, 3000);
        // TourType 1 is what marks the started tour as the demo here.
        assertEquals(1, tour.getIntExtra("TourType", 0));
        return tour;
    }

    /**
     * Clicks through Tours.click, which steps the activity, then waits up to 2000 for the Intent
     * the click starts.
     */
    private static Intent clickFor(Activity activity, View root, int id) {
        Tours.click(activity, root, id);
        return Host.nextStarted(activity, 2000);
    }
}
