package com.sl.utakephoto.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.sl.utakephoto.compress.CompressConfig;
import com.sl.utakephoto.exception.TakeException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the photo library: opens the camera or the album through a real intent, and hands
 * the picture's Uri to the callback, compressed as the CompressConfig says. The camera's picture
 * comes back as the intent's "data" bitmap and is written to the cache folder first.
 */
public class UTakePhoto {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final FragmentActivity activity;
    private Intent intent;
    private CompressConfig compressConfig;

    private UTakePhoto(FragmentActivity activity) {
        this.activity = activity;
    }

    public static UTakePhoto with(FragmentActivity activity) {
        return new UTakePhoto(activity);
    }

    public UTakePhoto openCamera() {
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        return this;
    }

    public UTakePhoto openAlbum() {
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return this;
    }

    public UTakePhoto setCompressConfig(CompressConfig config) {
        this.compressConfig = config;
        return this;
    }

    public void build(final ITakePhotoResult result) {
        final AtomicReference<ActivityResultLauncher<Intent>> launcher = new AtomicReference<>();
        launcher.set(activity.getActivityResultRegistry().register("utakephoto_" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(), answer -> {
                    launcher.get().unregister();
                    if (answer.getResultCode() != Activity.RESULT_OK || answer.getData() == null) {
                        result.takeCancel();
                        return;
                    }
                    try {
                        result.takeSuccess(Collections.singletonList(compress(picture(answer.getData()))));
                    } catch (IOException | RuntimeException e) {
                        result.takeFailure(new TakeException("picture could not be read", e));
                    }
                }));
        launcher.get().launch(intent);
    }

    private Uri picture(Intent data) throws IOException {
        if (data.getData() != null) {
            return data.getData();
        }
        Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(thumbnail instanceof Bitmap)) {
            throw new IOException("no picture in the answer");
        }
        // Without EXTRA_OUTPUT the camera app returns only a small thumbnail under "data", not a
        // full-size photo written to a file.
        return write((Bitmap) thumbnail, Bitmap.CompressFormat.JPEG, 100);
    }

    private Uri compress(Uri uri) throws IOException {
        byte[] bytes;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        }
        if (compressConfig == null || bytes.length <= compressConfig.getLeastCompressSize() * 1024L) {
            return uri;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        return compressConfig.isFocusAlpha()
                ? write(bitmap, Bitmap.CompressFormat.PNG, 100)
                : write(bitmap, Bitmap.CompressFormat.JPEG, 80);
    }

    private Uri write(Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        File file = File.createTempFile("utakephoto_", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg",
                activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        }
        return Uri.fromFile(file);
    }
}
