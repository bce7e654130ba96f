// Stand-in for the image picker library's PickSetup: a small working replacement written for
// this project, not the vendor's code.
package com.vansuita.pickimage.bundle;

import com.vansuita.pickimage.enums.EPickType;

import java.io.Serializable;

/**
 * What the picker offers: the chooser's title and the sources (gallery, camera), in order. This
 * stand-in always uses the system chooser and never mirrors the image, so the flip and system
 * dialog settings are accepted and not kept.
 */
public class PickSetup implements Serializable {

    private String title = "";
    private EPickType[] pickTypes = {EPickType.GALLERY, EPickType.CAMERA};

    public PickSetup setTitle(String title) {
        this.title = title;
        return this;
    }

    public PickSetup setFlip(boolean flip) {
        return this;
    }

    public PickSetup setPickTypes(EPickType... pickTypes) {
        this.pickTypes = pickTypes;
        return this;
    }

    public PickSetup setSystemDialog(boolean systemDialog) {
        return this;
    }

    public String getTitle() {
        return title;
    }

    public EPickType[] getPickTypes() {
        return pickTypes;
    }
}
