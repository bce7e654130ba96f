// Stand-in for the image picker library's PickImageDialog: a small working replacement written
// for this project, not the vendor's code.
package com.vansuita.pickimage.dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bundle.PickSetup;

/**
 * Shows the system chooser for a PickSetup. show adds a headless PickImageFragment to the
 * activity; the fragment opens the chooser once the transaction runs on the main looper and hands
 * the picked image to the activity, which implements IPickResult.
 */
public class PickImageDialog {

    private final PickSetup setup;

    private PickImageDialog(PickSetup setup) {
        this.setup = setup;
    }

    public static PickImageDialog build(PickSetup setup) {
        return new PickImageDialog(setup);
    }

    public PickImageDialog show(FragmentActivity activity) {
        Bundle args = new Bundle();
        args.putSerializable(PickImageFragment.ARG_SETUP, setup);
        PickImageFragment fragment = new PickImageFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commit();
        return this;
    }
}
