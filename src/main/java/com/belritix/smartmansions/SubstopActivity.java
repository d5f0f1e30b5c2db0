package com.belritix.smartmansions;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TMansionSubstop;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.musicplayer.AudioManager;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.tools.SubstopsListAdapter;
import com.belritix.smartmansions.utils.FileLog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Lists the sub-stops of one tour room with their image, audio and transcript. Shares the tour's
 * AudioManager, so sub-stop audio and room audio stop each other.
 */
public class SubstopActivity extends BaseActivity {

    public static final String TAG = "SubstopView";

    public static final String INTENT_EXTRA_ROOM_NUMBER = "extra_room_number";

    private String mRoomNumber;

    private SubstopsListAdapter mAdapter;

    /**
     * Allows one transcript popup at a time; set again on each resume.
     */
    private boolean mVisitTranscript = true;

    public SubstopActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_substop);

        String mansionId = getIntent().getStringExtra("extra_mansion_id");
        String tourName = getIntent().getStringExtra("extra_mansion_tour_name");
        mRoomNumber = getIntent().getStringExtra(INTENT_EXTRA_ROOM_NUMBER);

        // The room is found in its tour the same way the tour screens find the tour.
        ArrayList<TMansionRoom> rooms = null;
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            TRide ride = ((SmartMansionApplication) getApplication())
                    .getSmartMansionApp().getUser().findTourByName(tourName);
            if (ride != null) {
                rooms = ride.getRoomList();
            }
        } else {
            TTour tour = ((SmartMansionApplication) getApplication())
                    .getSmartMansionApp().getMansion(mansionId).findTourByName(tourName);
            if (tour != null) {
                rooms = tour.getRoomList();
            }
        }
        ArrayList<TMansionSubstop> substops = new ArrayList<TMansionSubstop>();
        if (rooms != null) {
            for (TMansionRoom room : rooms) {
                if (TextUtils.equals(room.getRoomNumber(), mRoomNumber) && room.getSubstops() != null) {
                    substops = room.getSubstops();
                }
            }
        }
        FileLog.d(TAG, "room " + mRoomNumber + " has " + substops.size() + " substops");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mAdapter = new SubstopsListAdapter(this, R.layout.substops_list_item, substops, displayMetrics);
        // Sub-stop audio left by an earlier visit is picked up by its row.
        if (getAudioManager().getService(AudioManager.AM_KEY_SUBSTOP) != null) {
            mAdapter.setPlayingPosition(getAudioManager().getSubstopIndex());
        }
        ((ListView) findViewById(R.id.substops_list)).setAdapter(mAdapter);

        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MainMenuFragment())
                .commit();
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVisitTranscript = true;
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands a live sub-stop service to the AudioManager.
        if (mAdapter != null) {
            mAdapter.onDistroy();
        }
    }

    public AudioManager getAudioManager() {
        return ((SmartMansionApplication) getApplication()).getAudioManager();
    }

    /**
     * Silences the room's audio before a sub-stop plays. Playing audio is paused, not stopped, so
     * the room page does not take it for a finished room.
     */
    public void manageAudioPlaybackForRoom() {
        MusicService roomService = getAudioManager().getService(mRoomNumber);
        if (roomService != null) {
            if (roomService.getState() == MusicPlayerListener.State.Playing) {
                roomService.processPauseRequest();
            } else if (roomService.getState() == MusicPlayerListener.State.Preparing) {
                roomService.processStopRequest();
            }
        }
    }

    public boolean isVisitTranscript() {
        return mVisitTranscript;
    }

    public void setVisitTranscript(boolean visitTranscript) {
        mVisitTranscript = visitTranscript;
    }

    public void zoomImageFromThumb(View thumbView, String imagePath) {
        TourActivity.zoomImage(this, thumbView, imagePath);
    }
}
