/*
 * Stand-in for the TV's media decoder under Robolectric's MediaPlayer: it plays the streams and
 * files it is handed. The dongle's live stream is registered by TvHost; anything else is fetched
 * from its address. An HLS stream (an .m3u8 playlist) lasts as long as its segments (#EXTINF) and
 * its picture has the size its variant names (RESOLUTION); an MP4 file (video, or voice as .m4a)
 * lasts as long as its movie header (moov/mvhd) says. Once prepared, the decoder reports the
 * picture's size to the player's listener, as a TV's does once it has read the first frame. What
 * it cannot fetch or read fails to prepare, as on a TV: prepare() throws an IOException and
 * prepareAsync() reports MEDIA_ERROR_IO to the player's error listener.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaPlayer.class)
public class TvMediaPlayer extends ShadowMediaPlayer {

    /** The picture's width and height of each stream read. */
    private static final Map<DataSource, int[]> SIZES = new ConcurrentHashMap<>();

    /** The preparation delay of what the decoder could not fetch or read: it never prepares, and fails. */
    private static final int NOT_READ = -1;

    @RealObject
    private MediaPlayer player;

    /** Reads an HLS stream: its length, and (from its variant) its picture's size; any other address is a file. */
    static MediaInfo read(DataSource source) {
        String address = ReflectionHelpers.getField(source, "dataSource");
        if (!address.contains(".m3u8")) {
            return file(address);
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
            return new MediaInfo(0, NOT_READ);
        }
        SIZES.put(source, size);
        return new MediaInfo((int) (seconds * 1000), 0);
    }

    /** Fetches a media file: an MP4 file (video, or voice as .m4a) lasts as long as its movie header says. */
    private static MediaInfo file(String address) {
        try (InputStream in = new URL(address).openStream()) {
            byte[] data = in.readAllBytes();
            ByteBuffer file = ByteBuffer.wrap(data);
            // the file's boxes, each its size and type; the movie header (mvhd) is in the movie box (moov)
            for (int at = 0; at + 8 <= data.length && file.getInt(at) >= 8; ) {
                String type = new String(data, at + 4, 4, StandardCharsets.ISO_8859_1);
                if (type.equals("mvhd")) {
                    boolean longTimes = data[at + 8] == 1;
                    long scale = file.getInt(at + (longTimes ? 28 : 20)) & 0xFFFFFFFFL;
                    long length = longTimes ? file.getLong(at + 32) : file.getInt(at + 24) & 0xFFFFFFFFL;
                    return new MediaInfo((int) (length * 1000 / scale), 0);
                }
                at += type.equals("moov") ? 8 : file.getInt(at);
            }
        } catch (Exception e) {
            // not fetched: it fails as one that is not read
        }
        return new MediaInfo(0, NOT_READ);
    }

    @Override
    @Implementation
    protected void prepare() {
        if (getMediaInfo().getPreparationDelay() == NOT_READ) {
            TvMediaPlayer.<RuntimeException>fail(new IOException("Prepare failed.: status=0x1"));
        }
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

    @Override
    @Implementation
    protected void prepareAsync() {
        super.prepareAsync();
        if (getMediaInfo().getPreparationDelay() == NOT_READ) {
            postEvent((mp, shadow) -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        }
    }

    /** Throws a checked exception where the shadow's method declares none, as MediaPlayer.prepare() does. */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> void fail(Exception e) throws E {
        throw (E) e;
    }
}
