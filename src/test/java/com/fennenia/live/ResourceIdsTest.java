/*
 * Checks under Robolectric that resource ids passed around as decimal strings resolve to the
 * expected resources. Utils.performNavigationIcon turns a manoeuvre name into a JSONObject holding
 * three drawable ids. name() turns each id back into "type/entry" so it can be compared with text.
 * The clip test does the same for raw sounds that are queued by number.
 */
package com.fennenia.live;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.fennenia.live.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource ids that the code names by number resolve to the intended resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    /**
     * Resources of the Robolectric application, so the names come from the app's own compiled
     * resources.
     */
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    /**
     * Parses the string as an int and joins the type and entry names. For example, the merge id
     * becomes "drawable/maneuver_merge_main". Text that is not a number throws
     * NumberFormatException, and an id with no resource makes Resources throw, which fails the
     * test.
     */
    private String name(String id) {
        int value = Integer.parseInt(id);
        return resources.getResourceTypeName(value) + "/" + resources.getResourceEntryName(value);
    }

    @Test
    public void navigationIconsNameTheirManoeuvre() throws Exception {
        // Each pair is a manoeuvre input and its expected drawable stem. Both "" and "straight"
        // map to straight, and fork-right and turn-slight-right share fork_or_slight_right.
        String[][] expected = {{"", "straight"}, {"straight", "straight"}, {"turn-left", "turn_left"},
                {"turn-sharp-right", "turn_sharp_right"}, {"fork-right", "fork_or_slight_right"},
                {"turn-slight-right", "fork_or_slight_right"}, {"roundabout-left", "roundabout_left"},
                {"uturn-right", "uturn_right"}, {"merge", "merge"}, {"keep-left", "keep_left"},
                {"ramp-right", "ramp_right"}};
        for (String[] pair : expected) {
            JSONObject icons = Utils.performNavigationIcon(pair[0]);
            // Every manoeuvre gives three variants, main, black and next, each under its own JSON
            // key.
            assertEquals("drawable/maneuver_" + pair[1] + "_main", name(icons.getString("htmlInstructionSymbols")));
            assertEquals("drawable/maneuver_" + pair[1] + "_black", name(icons.getString("htmlInstructionSymbolsBlack")));
            assertEquals("drawable/maneuver_" + pair[1] + "_next", name(icons.getString("html_instruction_next_symbol")));
        }
        // The destination icon is asked for by the key as written here, and only its main symbol
        // is checked.
        assertEquals("drawable/maneuver_destination",
                name(Utils.performNavigationIcon("destinatinIcon").getString("htmlInstructionSymbols")));
    }

    @Test
    public void alertClipsNamedByNumberArePlayableSounds() {
        // The numbers that MapViewActivity and BackgroundGPSService queue for selectTypeAndPlay.
        assertEquals("raw/one_speed", name("2131492903"));
        assertEquals("raw/back_alert", name("2131492921"));
        assertEquals("raw/passing", name("2131492922"));
        assertEquals("raw/over", name("2131492923"));
        assertEquals("raw/speed", name("2131492924"));
    }
}
