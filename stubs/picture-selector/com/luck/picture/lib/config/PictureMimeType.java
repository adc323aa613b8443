// Stand-in for PictureSelector 2.2 (com.luck.picture.lib), which no registry here serves: the
// members that the app calls, written for this project.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
