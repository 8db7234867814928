package com.sl.utakephoto.compress;

/**
 * Stand-in for the photo library's compression settings: pictures of at most leastCompressSize
 * KB stay as they are; larger ones are re-encoded, as PNG when focusAlpha keeps transparency,
 * else as JPEG.
 */
public class CompressConfig {

    private final boolean focusAlpha;
    private final int leastCompressSize;

    private CompressConfig(Builder builder) {
        this.focusAlpha = builder.focusAlpha;
        this.leastCompressSize = builder.leastCompressSize;
    }

    public boolean isFocusAlpha() {
        return focusAlpha;
    }

    public int getLeastCompressSize() {
        return leastCompressSize;
    }

    public static class Builder {
        private boolean focusAlpha;
        private int leastCompressSize = 100;

        public Builder setFocusAlpha(boolean focusAlpha) {
            this.focusAlpha = focusAlpha;
            return this;
        }

        public Builder setLeastCompressSize(int kilobytes) {
            this.leastCompressSize = kilobytes;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(this);
        }
    }
}
