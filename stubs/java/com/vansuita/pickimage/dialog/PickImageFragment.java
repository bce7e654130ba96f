// Part of the stand-in for the image picker library: a small working replacement written for
// this project, not the vendor's code.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.enums.EPickType;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that opens the chooser (the first pick type is the chooser's target, the
 * others are initial intents) and receives its result. A picked Uri is decoded through the
 * ContentResolver; a camera result without a Uri gives its "data" Bitmap, written as a JPEG to the
 * app's cache so that its result carries that file's Uri too. A failed decode gives a result with
 * an error. A cancel gives nothing. The fragment removes itself afterwards.
 */
public class PickImageFragment extends Fragment {

    static final String ARG_SETUP = "setup";
    static final int REQUEST_PICK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PickSetup setup = (PickSetup) requireArguments().getSerializable(ARG_SETUP);
            List<Intent> intents = new ArrayList<>();
            for (EPickType type : setup.getPickTypes()) {
                if (type == EPickType.GALLERY) {
                    intents.add(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
                } else {
                    intents.add(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                }
            }
            Intent chooser = Intent.createChooser(intents.remove(0), setup.getTitle());
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Intent[0]));
            startActivityForResult(chooser, REQUEST_PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ((IPickResult) requireActivity()).onPickResult(decode(data));
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private PickResult decode(Intent data) {
        Uri uri = data == null ? null : data.getData();
        try {
            Bitmap bitmap;
            if (uri != null) {
                try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                bitmap = data == null ? null : data.getParcelableExtra("data");
                if (bitmap != null) {
                    File file = File.createTempFile("pick", ".jpg", requireContext().getCacheDir());
                    try (OutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    uri = Uri.fromFile(file);
                }
            }
            if (bitmap == null) {
                throw new IOException("No image could be decoded from " + (uri != null ? uri : "the result"));
            }
            return new PickResult(uri, bitmap, null);
        } catch (Exception e) {
            return new PickResult(uri, null, e);
        }
    }
}
