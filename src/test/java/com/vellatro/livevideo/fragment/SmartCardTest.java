package com.vellatro.livevideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.db.dao.HyChannelDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** After a search without a smart card the detection dialog waits for one; the smart filter then hides what it can't descramble. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class SmartCardTest {

    @Test
    public void cardDetectedThenSmartFilterMarksChannels() throws Exception {
        TvHost tv = new TvHost();
        tv.start();
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        tv.usb("CARD");                          // the card comes out of the dongle
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("No smart card inserted", 40000));
        tv.usb("CARD");                          // and goes back in
        assertTrue(tv.screenText(), tv.runUntil("Smart filter", 30000));
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Vella News", 15000));

        Map<String, Integer> auth = new HashMap<>();
        for (HyChannel c : HyChannelDAO.getInstance().loadAll()) {
            auth.put(c.channelName, c.authFlag * 10 + c.hideFlag);
        }
        assertEquals(10, (int) auth.get("Vella News"));
        assertEquals(10, (int) auth.get("Vella Sport"));  // scrambled, the card is entitled
        assertEquals(1, (int) auth.get("Vella Movies"));  // scrambled, not entitled: hidden
    }
}
