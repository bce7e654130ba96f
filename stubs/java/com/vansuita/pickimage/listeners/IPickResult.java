// Stand-in for the image picker library's IPickResult: a small working replacement written for
// this project, not the vendor's code.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

/**
 * Implemented by the activity that shows the picker; it receives the picked image.
 */
public interface IPickResult {
    void onPickResult(PickResult r);
}
