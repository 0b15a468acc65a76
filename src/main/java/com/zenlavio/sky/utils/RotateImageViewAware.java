/*
 * Wraps an ImageView for Universal Image Loader and turns each bitmap it receives by the EXIF
 * orientation of a local file before passing it on. The angle is read from the file on every
 * setImageBitmap call. A null path, an unreadable file or a failed read all give 0, so the bitmap
 * then goes through unchanged.
 */
package com.zenlavio.sky.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;

/**
 * Shows a loaded bitmap turned upright by the EXIF orientation of path, where path is a readable
 * local file; any other bitmap is shown as it is.
 */
public class RotateImageViewAware extends ImageViewAware {
    private final String path;

    public RotateImageViewAware(ImageView imageView, String path) {
        super(imageView);
        this.path = path;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        int degrees = getExifDegrees();
        if (bitmap != null && degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Makes a new, rotated bitmap: a 4000x3000 image tagged ROTATE_90 becomes 3000x4000,
            // and filtering smooths the result.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return super.setImageBitmap(bitmap);
    }

    private int getExifDegrees() {
        if (path == null || !new File(path).canRead()) {
            return 0;
        }
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and unknown orientations land here and are not turned.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
