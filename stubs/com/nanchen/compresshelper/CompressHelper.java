package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the image compression library: scales a picture down to the max width, writes it
 * in the format and quality given as destination/fileName, and returns the re-encoded bitmap.
 */
public class CompressHelper {

    private final Builder builder;

    private CompressHelper(Builder builder) {
        this.builder = builder;
    }

    /** Returns null when the file is no picture or the result cannot be written. */
    public Bitmap compressToBitmap(File file) {
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (source == null) {
            return null;
        }
        Bitmap scaled = source;
        // The library also bounds the height (its Builder has setMaxHeight) and fits the picture
        // within both; this stub bounds only the width, so a narrow, tall picture is never scaled
        // down.
        if (source.getWidth() > builder.maxWidth) {
            int height = Math.max(1, Math.round(source.getHeight() * builder.maxWidth / source.getWidth()));
            scaled = Bitmap.createScaledBitmap(source, (int) builder.maxWidth, height, true);
        }
        String directory = builder.destinationDirectoryPath != null
                ? builder.destinationDirectoryPath : builder.context.getCacheDir().getAbsolutePath();
        new File(directory).mkdirs();
        String extension = builder.compressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
        File out = new File(directory, (builder.fileName != null ? builder.fileName : file.getName()) + extension);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(builder.compressFormat, builder.quality, stream);
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeFile(out.getAbsolutePath());
    }

    public static class Builder {
        private final Context context;
        private float maxWidth = 720f;
        private int quality = 80;
        private String fileName;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private String destinationDirectoryPath;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}
