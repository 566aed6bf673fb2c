/*
 * Stand-in for the TV's media decoder under Robolectric's MediaPlayer: it plays the streams it is
 * handed. The dongle's live stream is registered by TvHost; an HLS stream (an .m3u8 playlist) is
 * read from its server: it lasts as long as its segments (#EXTINF) and its picture has the size its
 * variant names (RESOLUTION). Once prepared, the decoder reports the picture's size to the player's
 * listener, as a TV's does once it has read the first frame.
 */
package com.vellatro.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaPlayer.class)
public class TvMediaPlayer extends ShadowMediaPlayer {

    /** The picture's width and height of each stream read. */
    private static final Map<DataSource, int[]> SIZES = new ConcurrentHashMap<>();

    @RealObject
    private MediaPlayer player;

    /** Reads an HLS stream: its length, and (from its variant) its picture's size; null for any other. */
    static MediaInfo read(DataSource source) {
        String address = ReflectionHelpers.getField(source, "dataSource");
        if (!address.contains(".m3u8")) {
            return null;
        }
        double seconds = 0;
        int[] size = {0, 0};
        boolean variant = false;
        try {
            URL url = new URL(address);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8, line.indexOf(',')));
                } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    variant = true;
                    String[] wh = line.replaceAll(".*RESOLUTION=(\\d+x\\d+).*", "$1").split("x");
                    size = new int[] {Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
                } else if (variant && !line.isEmpty() && !line.startsWith("#")) {
                    // the variant's own playlist, with its segments
                    variant = false;
                    in.close();
                    url = new URL(url, line);
                    in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
                }
            }
            in.close();
        } catch (Exception e) {
            return null;
        }
        SIZES.put(source, size);
        return new MediaInfo((int) (seconds * 1000), 0);
    }

    @Override
    @Implementation
    protected void prepare() {
        super.prepare();
        int[] size = SIZES.get(getDataSource());
        if (size != null) {
            postEvent((mp, shadow) -> {
                MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
                if (listener != null) {
                    listener.onVideoSizeChanged(player, size[0], size[1]);
                }
            });
        }
    }
}
