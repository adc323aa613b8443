// Stand-in for PictureSelector 2.2 (com.luck.picture.lib), which no registry here serves: the
// members that the app calls, written for this project.
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * One picked file: its path, what compression and cropping made of it (null when not done), its
 * PictureMimeType value, and its size and duration read from the file.
 */
public class LocalMedia implements Serializable {
    private final String path;
    private final String compressPath;
    private final String cutPath;
    private final int mimeType;
    private final long duration;
    private final int width;
    private final int height;

    public LocalMedia(String path, String compressPath, String cutPath, int mimeType, long duration,
                      int width, int height) {
        this.path = path;
        this.compressPath = compressPath;
        this.cutPath = cutPath;
        this.mimeType = mimeType;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public String getCutPath() {
        return cutPath;
    }

    public int getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
