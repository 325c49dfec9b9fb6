/* Stand-in for TakePhoto's TakePhotoFragment (com.jph.takephoto.app): a support Fragment that picks or shoots a photo, crops it and reports the file; only the members this app calls or overrides. */
package com.jph.takephoto.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.jph.takephoto.model.TResult;

/** Subclasses override takeSuccess / takeFail / takeCancel; the crop result arrives through onActivityResult. */
public class TakePhotoFragment extends Fragment {

    private static final String TAG = "TakePhotoFragment";
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this);
        }
        return takePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!getTakePhoto().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The cropped image is already written to the file of the Uri given to the pick call. */
    public void takeSuccess(TResult result) {
        Log.i(TAG, "takeSuccess: " + result.getImages().get(0).getOriginalPath());
    }

    public void takeFail(TResult result, String msg) {
        Log.i(TAG, "takeFail: " + msg);
    }

    public void takeCancel() {
        Log.i(TAG, "takeCancel");
    }
}
