/*
 * Runs MainActivity under Robolectric and holds the static helpers tapSkin, openSkin and title,
 * which the other test classes import to reach a skin page the way a user would.
 */
package com.valvonor.skinkarimjuegajogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app and taps a skin, as a user opens a skin's page. */
    static Intent tapSkin(int index) {
        // setup() runs the full create-start-resume sequence, so the list and its adapter exist
        // before the tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.skinList);
        // The View is null because MainActivity's listener uses only the position, and passing the
        // index as the id matches SkinAdapter's getItemId.
        list.performItemClick(null, index, index);
        // Returns the recorded launch intent without starting anything, so openSkin can build
        // SkinActivity from it.
        return shadowOf(main).getNextStartedActivity();
    }

    static SkinActivity openSkin(int index) {
        return Robolectric.buildActivity(SkinActivity.class, tapSkin(index)).setup().get();
    }

    static String title(SkinActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbarTextView)).getText().toString();
    }

    @Test
    public void listShowsSkinsAndTapOpensTheSkinPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.skinList);
        // The asset is expected to hold four skins. Index 1 is listed as "Alex.png", while its
        // page title below reads "Alex".
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Alex.png", ((TextView) row).getText().toString());

        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SkinActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the tapped position, with -1 as the fallback if it were missing.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals("Alex", title(Robolectric.buildActivity(SkinActivity.class, intent).setup().get()));
    }

    @Test
    public void backArrowReturnsToTheList() {
        SkinActivity skin = openSkin(1);
        skin.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skin).getNextStartedActivity().getComponent().getClassName());
        // Back is expected to launch MainActivity explicitly and also finish the skin page.
        assertTrue(skin.isFinishing());
    }
}
