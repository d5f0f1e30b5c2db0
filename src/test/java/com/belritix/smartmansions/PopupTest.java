/*
 * Tests the confirmation popup, once inside the delete-tour flow and once on its own. The first
 * test unpacks a tour into Elm House's content folder, opens the tours popup and taps delete. It
 * then answers Cancel, hands the popup's result back by hand and checks that the files remain. The
 * second test builds the popup straight from extras and checks what its positive button returns.
 */
package com.belritix.smartmansions;

import static com.belritix.smartmansions.Tours.home;
import static com.belritix.smartmansions.SideMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.utils.AssetManagerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J39: the confirmation popup returns its buttons' results to the screen that asked (delete tour). */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    @Test
    public void deleteTourAsksFirstAndCancelKeepsTheTour() throws Exception {
        Activity home = home();
        SmartMansion app = ((SmartMansionApplication) Host.app()).getSmartMansionApp();
        // Unpacks a stub tour zip into Elm House's folder, then reloads the mansion data so the
        // tour counts as downloaded.
        AssetManagerUtil.unzip("stubs/server/content/ElmHouseTour.zip", SmartMansion.getContentStoragePath() + "/ElmHouse");
        app.updateMansionData();
        File content = new File(app.getMansionTour("ElmHouse", "ElmHouseTour").getContentPath());
        assertTrue(content.exists());

        // the tours popup of Elm House, with the intent the classic home screen builds
        Activity tours = Host.start(new Intent(home, DownloadToursPopupActivity.class)
                .putExtra(DownloadToursPopupActivity.INTENT_EXTRA_MANSION_ID, "ElmHouse"));
        View row = ((ListView) tours.findViewById(R.id.mantions_list)).getChildAt(0);
        // The delete controls show only for a tour that has content, which the unzip above
        // provides.
        assertEquals(View.VISIBLE, row.findViewById(R.id.mansion_content_delete_layout).getVisibility());

        row.findViewById(R.id.delete_content_button).performClick();
        // The delete button does not delete at once; it starts the popup, whose intent is kept for
        // returning the result.
        Intent ask = Host.nextStarted(tours, 2000);
        Activity popup = Host.start(ask);
        assertTrue(Host.texts(popup).contains("Delete House Tour?"));
        tap(popup, "Cancel");
        // Robolectric does not pass results between activities by itself, so the popup's result is
        // handed to the tours list here, and a step lets it act on it.
        Host.returnResult(tours, ask, popup);
        Host.step(tours);
        assertTrue(content.exists());
    }

    @Test
    public void positiveButtonAnswersOkWithTheExtras() throws Exception {
        // The button labels are passed as string resource ids, not text.
        Activity popup = Host.start(new Intent(Host.app(), PopupActivity.class)
                .putExtra(PopupActivity.INTENT_BUTTON_POSITIVE, R.string.popup_button_ok)
                .putExtra(PopupActivity.INTENT_BUTTON_NEGATIVE, R.string.popup_cancel)
                .putExtra(PopupActivity.INTENT_EXTRA_PARAMS_TEXT, "ElmHouseTour"));
        tap(popup, "OK");
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        // The parameter text comes back unchanged, so the caller knows which tour the answer
        // concerns.
        assertEquals("ElmHouseTour", shadowOf(popup).getResultIntent().getStringExtra(PopupActivity.INTENT_EXTRA_PARAMS_TEXT));
    }
}
