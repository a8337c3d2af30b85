/*
 * A single callback, called both by ImagePicker and by MainActivity when a pick permission is
 * refused.
 */
package com.pellalix.nativeaccess;

/**
 * Hears the end of a pick: both paths, or (null, null) when the pick was refused or cancelled.
 */
public interface ImagePickListener {
    void onPick(String pickedPath, String scaledPath);
}
