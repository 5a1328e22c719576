// Stand-in for ijkplayer's IMediaDataSource, which no registry here serves: a source of media
// bytes the player is handed instead of a URL. Only what the stand-in player calls.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
