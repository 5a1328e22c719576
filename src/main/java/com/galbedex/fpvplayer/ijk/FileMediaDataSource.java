/*
 * Serves random-access reads of a local file to ijkplayer. Each readAt seeks to the requested
 * offset and reads from there, and close releases the file handle.
 */
package com.galbedex.fpvplayer.ijk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/** A local file handed to the player as its data source. */
public class FileMediaDataSource implements IMediaDataSource {
    private final RandomAccessFile file;

    public FileMediaDataSource(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    @Override
    public long getSize() throws IOException {
        return file.length();
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // A position at or past the end returns -1 to signal that there is no more data.
        if (position >= file.length()) {
            return -1;
        }
        file.seek(position);
        // May return fewer bytes than size, as RandomAccessFile.read does.
        return file.read(buffer, offset, size);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
