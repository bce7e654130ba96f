// Stand-in for the image picker library's EPickType: a small working replacement written for
// this project, not the vendor's code.
package com.vansuita.pickimage.enums;

/**
 * Where an image may come from.
 */
public enum EPickType {
    GALLERY,
    CAMERA
}
