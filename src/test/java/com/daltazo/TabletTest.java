/*
 * Runs the home screen with the sw600dp qualifier, so Robolectric picks the resources for screens
 * at least 600dp wide. The test checks that there is no drawer layout, and that the menu and the
 * article list are both shown side by side. It then opens a category from the menu and checks the
 * analytics hits that the Tracker logged under "Tracker", which TestSupport.hits() reads.
 */
package com.daltazo;

import static com.daltazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.daltazo.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletTest {

    @Test
    public void tabletHomeShowsMenuAndListSideBySideAndTracksAsATablet() throws Exception {
        TestSupport.startApi();
        HomeActivity activity = HomeTest.openHome().get();
        // Passes only if the layout picked for sw600dp holds no view with the id
        // home_drawer_layout.
        assertNull(activity.findViewById(R.id.home_drawer_layout));
        RecyclerView menu = HomeTest.menu(activity);
        RecyclerView list = HomeTest.articles(activity);
        // Widths stay 0 until a layout pass has run, so the looper is driven until both views are
        // measured before their positions are compared.
        waitFor("both panes laid out", () -> menu.getWidth() > 0 && list.getWidth() > 0);
        assertTrue(menu.isShown() && list.isShown());
        int[] menuOnScreen = new int[2];
        int[] listOnScreen = new int[2];
        menu.getLocationOnScreen(menuOnScreen);
        list.getLocationOnScreen(listOnScreen);
        // The list's left edge must equal the menu's right edge; for example, a menu at x 0 with
        // width 320 needs the list at x 320, with no gap or overlap.
        assertEquals(menuOnScreen[0] + menu.getWidth(), listOnScreen[0]);

        // Adapter position 2 must be a category with exactly two articles in the data file in use;
        // with another -Dstub.data file this wait can time out.
        HomeTest.click(menu, 2);
        waitFor("the Sports articles", () -> HomeTest.list(activity).getArticles().size() == 2);

        // Each hit reads as tracker name, hit type and screen name, and the tracker name is its
        // config resource's name.
        assertTrue(TestSupport.hits().contains("ga_android_tablet_tracker appview Lancement"));
        assertTrue(TestSupport.hits().contains("ga_android_tablet_tracker appview Articles/Sports"));
        // The hit itself is the assertion message, so a failure shows which phone tracker hit was
        // logged.
        for (String hit : TestSupport.hits()) {
            assertFalse(hit, hit.startsWith("ga_android_phone_tracker"));
        }
    }
}
