// Stand-in for the image picker library's PickResult: a small working replacement written for
// this project, not the vendor's code.
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One pick: the image's Uri (a cache file for a camera shot), its decoded Bitmap, or the error
 * that stopped the decode (then the bitmap is null).
 */
public class PickResult {

    private final Uri uri;
    private final Bitmap bitmap;
    private final Exception error;

    public PickResult(Uri uri, Bitmap bitmap, Exception error) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.error = error;
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Exception getError() {
        return error;
    }
}
