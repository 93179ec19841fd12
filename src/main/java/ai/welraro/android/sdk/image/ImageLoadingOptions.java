package ai.welraro.android.sdk.image;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.util.Pair;

/**
 * Immutable set of image loading settings, built only through Builder; fields are package-private
 * so loaders in this package can read them directly.
 */
public final class ImageLoadingOptions {

    /**
     * Defaults to SOURCE when made by the no-argument Builder; every other field stays null unless
     * set.
     */
    final DiskCacheStrategy diskCacheStrategy;
    final Integer placeholderImageResId;
    final Drawable placeholderImage;
    final Integer errorImageResId;
    final Drawable errorImage;
    /**
     * Width and height in pixels, or null when no override was requested.
     */
    final Pair<Integer, Integer> overrideSize;
    final ScaleType scaleType;
    /**
     * Holds the caller's array as given, not a copy, so later changes to that array show through
     * here.
     */
    final WelraroTransformation[] welraroTransformation;
    /**
     * Only ever a String, Uri or Integer resource id, depending on which load overload was called
     * last.
     */
    final Object loadObject;

    private ImageLoadingOptions(Builder builder) {
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.placeholderImageResId = builder.placeholderImageResId;
        this.placeholderImage = builder.placeholderImage;
        this.errorImageResId = builder.errorImageResId;
        this.errorImage = builder.errorImage;
        this.overrideSize = builder.overrideSize;
        this.scaleType = builder.scaleType;
        this.welraroTransformation = builder.welraroTransformation;
        this.loadObject = builder.loadObject;
    }

    public enum ScaleType {
        FIT_CENTER,
        CENTER_CROP
    }

    public enum DiskCacheStrategy {
        ALL,
        NONE,
        SOURCE,
        RESULT
    }

    public static final class Builder {

        private DiskCacheStrategy diskCacheStrategy;
        private Integer placeholderImageResId;
        private Drawable placeholderImage;
        private Integer errorImageResId;
        private Drawable errorImage;
        private Pair<Integer, Integer> overrideSize;
        private ScaleType scaleType;
        private WelraroTransformation[] welraroTransformation;
        private Object loadObject;

        public Builder() {
            // set default parameters
            this.diskCacheStrategy = DiskCacheStrategy.SOURCE;
        }

        /**
         * Copies every field from existing options so one or two settings can be changed without
         * rebuilding the rest; the transformation array is shared, not cloned.
         */
        public Builder(ImageLoadingOptions loadingOptions) {
            this.diskCacheStrategy = loadingOptions.diskCacheStrategy;
            this.placeholderImageResId = loadingOptions.placeholderImageResId;
            this.placeholderImage = loadingOptions.placeholderImage;
            this.errorImageResId = loadingOptions.errorImageResId;
            this.errorImage = loadingOptions.errorImage;
            this.overrideSize = loadingOptions.overrideSize;
            this.scaleType = loadingOptions.scaleType;
            this.welraroTransformation = loadingOptions.welraroTransformation;
            this.loadObject = loadingOptions.loadObject;
        }

        /**
         * Set a disk cache strategy to be performed on the loaded content
         *
         * @param diskCacheStrategy {@link DiskCacheStrategy}
         * @return {@code this}
         */
        public Builder diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        /**
         * Set the placeholder image.
         *
         * @param placeholderImageResId @DrawableRes image resource to be loaded
         * @return {@code this}
         */
        public Builder placeholderImage(@DrawableRes Integer placeholderImageResId) {
            // Kept apart from placeholderImage; both can be set at once, and which one wins is
            // left to the code that reads these options.
            this.placeholderImageResId = placeholderImageResId;
            return this;
        }

        /**
         * Set the placeholder image.
         *
         * @param placeholderImage {@link Drawable} class to be shown while loading is in progress
         * @return {@code this}
         */
        public Builder placeholderImage(Drawable placeholderImage) {
            this.placeholderImage = placeholderImage;
            return this;
        }

        /**
         * Set the error image.
         *
         * @param errorImageResId @DrawableRes to be loaded when any error occurs while loading
         * @return {@code this}
         */
        public Builder errorImage(@DrawableRes Integer errorImageResId) {
            // Kept apart from errorImage, so both a resource id and a Drawable can be set
            // together.
            this.errorImageResId = errorImageResId;
            return this;
        }

        /**
         * Set the error image.
         *
         * @param errorImage {@link Drawable} class to be shown when any error occurs while loading
         * @return {@code this}
         */
        public Builder errorImage(Drawable errorImage) {
            this.errorImage = errorImage;
            return this;
        }

        /**
         * Resize the loaded image to be of a particular width / height defined by the function params.
         *
         * @param width  expected loaded drawable width (in pixels)
         * @param height expected loaded drawable height (in pixels)
         * @return {@code this}
         */
        public Builder override(int width, int height) {
            // Width and height are boxed into a Pair; no check is made for zero or negative sizes.
            this.overrideSize = new Pair<>(width, height);
            return this;
        }

        /**
         * Scale the loaded drawable based on the parameter provided.
         *
         * @param scaleType {@link ScaleType} for this image once it has been loaded.
         * @return {@code this}
         */
        public Builder scaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /**
         * After the image has loaded, transform the bitmap with the transformation objects provided in this method.
         *
         * @param welraroTransformation transformations to apply
         * @return {@code this}
         */
        public Builder welraroTransformation(WelraroTransformation... welraroTransformation) {
            // Replaces any earlier transformations rather than adding to them; calling with no
            // arguments stores an empty array.
            this.welraroTransformation = welraroTransformation;
            return this;
        }

        // Methods setting what to load

        public Builder load(String url) {
            // Each load overload overwrites loadObject, so only the last call decides what gets
            // loaded.
            this.loadObject = url;
            return this;
        }

        public Builder load(Uri uri) {
            this.loadObject = uri;
            return this;
        }

        public Builder load(@DrawableRes Integer imageResId) {
            this.loadObject = imageResId;
            return this;
        }


        /**
         * Build the loading options.
         *
         * @return {@link ImageLoadingOptions}
         */
        public ImageLoadingOptions build() {
            // Takes the builder's current values; building again after more setter calls gives
            // independent options objects.
            return new ImageLoadingOptions(this);
        }
    }
}
