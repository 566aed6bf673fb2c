/*
 * Runs the first auto search, which finds five channels and stores the network name. It then
 * enters the menu, first with a wrong code and then the right one, and starts a full search that
 * finds six. Each search ends at the smart filter, which right then enter accept before the
 * channels are counted through HyChannelDAO. The added channel's stored frequency is then checked
 * by raw SQL on dvb_channel.
 */
package com.vellatro.livevideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.db.SqliteBaseUtil;
import com.vellatro.livevideo.db.dao.HyChannelDAO;
import com.vellatro.livevideo.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The first-run auto search with the operator scan, then a full band search from the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class ChannelSearchTest {

    @Test
    public void autoThenFullSearchFillTheChannelTables() throws Exception {
        TvHost tv = new TvHost();
        tv.start();
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        tv.press(KeyEvent.KEYCODE_ENTER);
        // The operator scan reports 5 channels, and the network name checked below is stored
        // during it.
        assertTrue(tv.screenText(), tv.runUntil("5 channels found", 20000));
        assertEquals("VellaCable", SPUtil.getString("dvb_network_name", ""));
        assertTrue(tv.screenText(), tv.runUntil("Smart filter", 10000));
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Vella News", 10000));
        assertEquals(5, names().size());

        tv.press(KeyEvent.KEYCODE_MENU);
        // A two-digit code is rejected with Wrong password, and the prompt stays open for the
        // digits that follow.
        ChannelListTest.keys(tv, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("Wrong password"));
        // The right code and ENTER open the menu; ENTER, DOWN, ENTER then reach the confirm for
        // the full search.
        ChannelListTest.keys(tv, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("Start the search?"));
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("6 channels found", 20000));
        assertTrue(tv.screenText(), tv.runUntil("Smart filter", 10000));
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Vella News", 10000));
        List<String> names = names();
        assertEquals(names.toString(), 6, names.size());
        assertTrue(names.toString(), names.contains("Travel TV"));
        // Reads freq straight from dvb_channel with a bound parameter, outside the DAO.
        Cursor c = SqliteBaseUtil.getInstace().getDbHelper().getReadableDatabase()
                .rawQuery("SELECT freq FROM dvb_channel WHERE channelName = ?", new String[] {"Travel TV"});
        assertTrue(c.moveToFirst());
        assertEquals("522000", c.getString(0));
        c.close();
    }

    /**
     * Loads every stored channel rather than the current list, so a hidden channel would be
     * counted too.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (HyChannel c : HyChannelDAO.getInstance().loadAll()) {
            names.add(c.channelName);
        }
        return names;
    }
}
