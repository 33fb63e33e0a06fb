/*
 * Stand-in for Android-Image-Cropper's CropImageView (the library is not served for the support
 * library 27): only its guidelines setting is used.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
