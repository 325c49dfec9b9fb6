/* Stand-in for TakePhoto's TakePhoto (com.jph.takephoto.app): starts a camera shot or a gallery pick, then a crop, and writes the result to the given file; only the members this app calls. */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.durban.Durban;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The work is handed on: Album (2.0.2) takes the photo or lets the user choose one, Durban crops
 * it, and its output is copied to the file of {@code outPutUri} (a file:// Uri) before the
 * fragment's takeSuccess is called. Cancelling either screen calls takeCancel; an error calls
 * takeFail.
 */
public class TakePhoto {

    /** Request code of the Durban crop screen (a support Fragment allows 16 bits). */
    private static final int REQUEST_CROP = 0x7C01;

    private final TakePhotoFragment fragment;
    /**
     * Kept only in memory, unlike the library, which saves the Uri and crop options in
     * onSaveInstanceState; after the fragment is recreated, the crop result reaches the null check
     * in onActivityResult and fails.
     */
    private Uri outPutUri;
    private CropOptions options;

    /**
     * In the library TakePhoto is an interface implemented by TakePhotoImpl; here it is one class,
     * made only by TakePhotoFragment.getTakePhoto.
     */
    TakePhoto(TakePhotoFragment fragment) {
        this.fragment = fragment;
    }

    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.options = options;
        // The library starts the system camera intent and crops with the system or its own crop
        // screen; here Album's camera shoots and Durban crops.
        Album.camera(fragment).image()
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, String path) {
                        crop(path);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, String result) {
                        fragment.takeCancel();
                    }
                })
                .start();
    }

    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.options = options;
        Album.image(fragment).singleChoice().camera(false)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, ArrayList<AlbumFile> result) {
                        if (result == null || result.isEmpty()) {
                            fragment.takeCancel();
                        } else {
                            crop(result.get(0).getPath());
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, String result) {
                        fragment.takeCancel();
                    }
                })
                .start();
    }

    private void crop(String sourcePath) {
        Activity activity = fragment.getActivity();
        if (activity == null || !fragment.isAdded()) {
            fragment.takeFail(result(), "the fragment is no longer shown");
            return;
        }
        int aspectX = options.getAspectX(), aspectY = options.getAspectY();
        int outputX = options.getOutputX(), outputY = options.getOutputY();
        if ((aspectX <= 0 || aspectY <= 0) && outputX > 0 && outputY > 0) {
            aspectX = outputX;
            aspectY = outputY;
        }
        File cropDir = new File(activity.getCacheDir(), "takephoto");
        cropDir.mkdirs();
        Durban durban = Durban.with(fragment)
                .inputImagePaths(sourcePath)
                .outputDirectory(cropDir.getAbsolutePath())
                .compressFormat(outPutUri.getPath().toLowerCase(Locale.ROOT).endsWith(".png")
                        ? Durban.COMPRESS_PNG : Durban.COMPRESS_JPEG)
                .compressQuality(100)
                .requestCode(REQUEST_CROP);
        if (aspectX > 0 && aspectY > 0) {
            durban.aspectRatio(aspectX, aspectY);
        }
        if (outputX > 0 && outputY > 0) {
            durban.maxWidthHeight(outputX, outputY);
        }
        durban.start();
    }

    /** Handles the crop screen's result; false for any other request. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CROP) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            fragment.takeCancel();
            return true;
        }
        if (outPutUri == null) {
            fragment.takeFail(null, "no pick was started by this fragment instance");
            return true;
        }
        ArrayList<String> cropped = Durban.parseResult(data);
        if (cropped == null || cropped.isEmpty()) {
            fragment.takeFail(result(), "the crop screen returned no image");
            return true;
        }
        File source = new File(cropped.get(0));
        try {
            copy(source, new File(outPutUri.getPath()));
        } catch (IOException e) {
            fragment.takeFail(result(), e.toString());
            return true;
        }
        source.delete();
        fragment.takeSuccess(result());
        return true;
    }

    private TResult result() {
        return TResult.of(TImage.of(outPutUri.getPath()));
    }

    private static void copy(File from, File to) throws IOException {
        File dir = to.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
