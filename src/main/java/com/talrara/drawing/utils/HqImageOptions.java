/*
 * Supplies shared xUtils ImageOptions presets for loading images into ImageViews, each built once
 * on demand and then reused. Each public Companion getter checks its F-prefixed static cache field
 * and builds the preset with ImageOptions.Builder only while that field is null. It then stores
 * the preset and returns it, so every later call yields the same instance. The outer class's
 * static final fields call those getters, so the seven presets held in those fields are built
 * during class initialization rather than on first use. Presets differ in placeholder drawable,
 * corner radius or circular clipping, scale types and whether the memory cache is used.
 */
package com.talrara.drawing.utils;

import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.talrara.drawing.R;

import org.xutils.image.ImageOptions;

public final class HqImageOptions {

    /**
     * Cache slots that the Companion getters read and fill; they are static with no initializer,
     * so each is null until its getter's first call builds the preset.
     */
    private static ImageOptions FDrawingAdverOptions;
    /**
     * Written only by the matching public Companion setter; no getter in this class reads these
     * non-F fields, so assigning one leaves the preset its getter returns unchanged.
     */
    private static ImageOptions DrawingAdverOptions;
    private static ImageOptions FCornerImageOptions;
    private static ImageOptions CornerImageOptions;
    private static ImageOptions FDrawingImageOptions;
    private static ImageOptions DrawingImageOptions;
    private static ImageOptions FDrawingThumbOptions;
    private static ImageOptions DrawingThumbOptions;
    private static ImageOptions FHugeHeadIconOptions;
    private static ImageOptions HugeHeadIconOptions;
    private static ImageOptions FLargeHeadIconOptions;
    private static ImageOptions FMyDrawingImageOptions;
    private static ImageOptions MyDrawingImageOptions;
    private static ImageOptions FNoCacheDrawingImageOptions;
    private static ImageOptions NoCacheDrawingImageOptions;
    private static ImageOptions FPraiseImageOptions;
    private static ImageOptions PraiseImageOptions;
    private static ImageOptions FSmallHeadIconOptions;
    private static ImageOptions SmallHeadIconOptions;
    private static ImageOptions FTinyHeadIconOptions;
    private static ImageOptions TinyHeadIconOptions;

    /**
     * Must stay declared above the preset fields below: static initializers run in textual order
     * and those fields call Companion methods, so Companion has to be assigned first or class
     * initialization throws a NullPointerException.
     */
    public static final Companion Companion = new Companion(null);

    // The presets as Kotlin callers name them; each is the Companion's lazily built instance
    public static final ImageOptions drawingAdverOptions = Companion.getDrawingAdverOptions();
    public static final ImageOptions drawingImageOptions = Companion.getDrawingImageOptions();
    public static final ImageOptions drawingThumbOptions = Companion.getDrawingThumbOptions();
    public static final ImageOptions hugeHeadIconOptions = Companion.getHugeHeadIconOptions();
    public static final ImageOptions noCacheDrawingImageOptions = Companion.getNoCacheDrawingImageOptions();
    public static final ImageOptions praiseImageOptions = Companion.getPraiseImageOptions();
    public static final ImageOptions smallHeadIconOptions = Companion.getSmallHeadIconOptions();

    /**
     * Static forwarders for Java callers; they return the Companion's cached instance, which for
     * the drawing and no-cache presets is the same object as the static final fields.
     */
    public static ImageOptions getDrawingImageOptions() { return Companion.getDrawingImageOptions(); }
    /**
     * No static field holds this preset, so it is built on the first call here or on the Companion
     * getter.
     */
    public static ImageOptions getMyDrawingImageOptions() { return Companion.getMyDrawingImageOptions(); }
    public static ImageOptions getNoCacheDrawingImageOptions() { return Companion.getNoCacheDrawingImageOptions(); }

    /**
     * Holds the build-once logic; its no-argument constructor is private, so the outer class
     * creates the single instance through the marker constructor at the end.
     */
    public static final class Companion {
        private Companion() {
        }

        private final ImageOptions getFDrawingAdverOptions() {
            return FDrawingAdverOptions;
        }

        /**
         * Stores the built preset; called only from the getter below, when the cache is still
         * empty.
         */
        private final void setFDrawingAdverOptions(ImageOptions options) {
            FDrawingAdverOptions = options;
        }

        /**
         * The first call finds FDrawingAdverOptions null, builds the preset and stores it; a
         * second call skips the builder and returns the identical object, so all callers share one
         * configuration.
         */
        public final ImageOptions getDrawingAdverOptions() {
            if (FDrawingAdverOptions == null) {
                // Shows the placeholder mipmap while loading and after a failure, and FIT_XY
                // stretches both the image and the placeholder to the view's bounds without
                // keeping the aspect ratio.
                ImageOptions options = (new ImageOptions.Builder()).setFadeIn(true).setUseMemCache(true).setLoadingDrawableId(R.mipmap.placeholder).setFailureDrawableId(R.mipmap.placeholder).setImageScaleType(ImageView.ScaleType.FIT_XY).setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).build();
                setFDrawingAdverOptions(options);
            }

            return FDrawingAdverOptions;
        }

        /**
         * Assigns DrawingAdverOptions, not the FDrawingAdverOptions cache that
         * getDrawingAdverOptions reads.
         */
        public final void setDrawingAdverOptions(ImageOptions value) {
            DrawingAdverOptions = value;
        }

        private final ImageOptions getFHugeHeadIconOptions() {
            return FHugeHeadIconOptions;
        }

        private final void setFHugeHeadIconOptions(ImageOptions options) {
            FHugeHeadIconOptions = options;
        }

        public final ImageOptions getHugeHeadIconOptions() {
            if (FHugeHeadIconOptions == null) {
                // setCircular(true) clips the image to a circle and radius 100 rounds it; the user
                // head icon drawable fills in while loading or after a failure.
                ImageOptions options = (new ImageOptions.Builder()).setFadeIn(true).setRadius(100).setCircular(true).setUseMemCache(true).setLoadingDrawableId(R.drawable.ic_user_headicon).setFailureDrawableId(R.drawable.ic_user_headicon).setImageScaleType(ImageView.ScaleType.FIT_XY).setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).build();
                setFHugeHeadIconOptions(options);
            }

            return FHugeHeadIconOptions;
        }

        public final void setHugeHeadIconOptions(ImageOptions value) {
            HugeHeadIconOptions = value;
        }

        private final ImageOptions getFLargeHeadIconOptions() {
            return FLargeHeadIconOptions;
        }

        private final void setFLargeHeadIconOptions(ImageOptions options) {
            FLargeHeadIconOptions = options;
        }

        private final ImageOptions getFPraiseImageOptions() {
            return FPraiseImageOptions;
        }

        private final void setFPraiseImageOptions(ImageOptions options) {
            FPraiseImageOptions = options;
        }

        public final ImageOptions getPraiseImageOptions() {
            if (FPraiseImageOptions == null) {
                // Sets only fade-in and the memory cache, so no loading or failure drawable is
                // shown and the scale types stay at the builder defaults.
                ImageOptions options = (new ImageOptions.Builder()).setFadeIn(true).setUseMemCache(true).build();
                setFPraiseImageOptions(options);
            }

            return FPraiseImageOptions;
        }

        public final void setPraiseImageOptions(ImageOptions value) {
            PraiseImageOptions = value;
        }

        private final ImageOptions getFSmallHeadIconOptions() {
            return FSmallHeadIconOptions;
        }

        private final void setFSmallHeadIconOptions(ImageOptions options) {
            FSmallHeadIconOptions = options;
        }

        public final ImageOptions getSmallHeadIconOptions() {
            if (FSmallHeadIconOptions == null) {
                // Uses the same settings as the huge head icon preset, but it is built and cached
                // as a separate instance in its own field.
                ImageOptions options = (new ImageOptions.Builder()).setFadeIn(true).setRadius(100).setCircular(true).setUseMemCache(true).setLoadingDrawableId(R.drawable.ic_user_headicon).setFailureDrawableId(R.drawable.ic_user_headicon).setImageScaleType(ImageView.ScaleType.FIT_XY).setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).build();
                setFSmallHeadIconOptions(options);
            }

            return FSmallHeadIconOptions;
        }

        public final void setSmallHeadIconOptions(ImageOptions value) {
            SmallHeadIconOptions = value;
        }

        private final ImageOptions getFTinyHeadIconOptions() {
            return FTinyHeadIconOptions;
        }

        private final void setFTinyHeadIconOptions(ImageOptions options) {
            FTinyHeadIconOptions = options;
        }

        public final ImageOptions getTinyHeadIconOptions() {
            if (FTinyHeadIconOptions == null) {
                // Again identical to the huge and small head icon settings, held separately in
                // FTinyHeadIconOptions.
                ImageOptions options = (new ImageOptions.Builder()).setFadeIn(true).setRadius(100).setCircular(true).setUseMemCache(true).setLoadingDrawableId(R.drawable.ic_user_headicon).setFailureDrawableId(R.drawable.ic_user_headicon).setImageScaleType(ImageView.ScaleType.FIT_XY).setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).build();
                setFTinyHeadIconOptions(options);
            }

            return FTinyHeadIconOptions;
        }

        public final void setTinyHeadIconOptions(ImageOptions value) {
            TinyHeadIconOptions = value;
        }

        private final ImageOptions getFCornerImageOptions() {
            return FCornerImageOptions;
        }

        private final void setFCornerImageOptions(ImageOptions options) {
            FCornerImageOptions = options;
        }

        public final ImageOptions getCornerImageOptions() {
            if (FCornerImageOptions == null) {
                // Radius 10 rounds the corners; CENTER draws the loaded image unscaled in the
                // middle of the view, while the placeholder is stretched with FIT_XY.
                ImageOptions options = (new ImageOptions.Builder()).setFadeIn(true).setUseMemCache(true).setLoadingDrawableId(R.mipmap.placeholder).setFailureDrawableId(R.mipmap.placeholder).setRadius(10).setImageScaleType(ImageView.ScaleType.CENTER).setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).build();
                setFCornerImageOptions(options);
            }

            return FCornerImageOptions;
        }

        public final void setCornerImageOptions(ImageOptions value) {
            CornerImageOptions = value;
        }

        private final ImageOptions getFDrawingThumbOptions() {
            return FDrawingThumbOptions;
        }

        private final void setFDrawingThumbOptions(ImageOptions options) {
            FDrawingThumbOptions = options;
        }

        public final ImageOptions getDrawingThumbOptions() {
            if (FDrawingThumbOptions == null) {
                // Radius 15 with crop disabled; CENTER_CROP fills the view at the image's aspect
                // ratio and cuts off the overflow, while the placeholder uses CENTER_INSIDE, which
                // only shrinks it and never enlarges it.
                ImageOptions options = (new ImageOptions.Builder()).setFadeIn(true).setRadius(15).setUseMemCache(true).setCrop(false).setLoadingDrawableId(R.mipmap.placeholder).setFailureDrawableId(R.mipmap.placeholder).setImageScaleType(ImageView.ScaleType.CENTER_CROP).setPlaceholderScaleType(ImageView.ScaleType.CENTER_INSIDE).build();
                setFDrawingThumbOptions(options);
            }

            return FDrawingThumbOptions;
        }

        public final void setDrawingThumbOptions(ImageOptions value) {
            DrawingThumbOptions = value;
        }

        private final ImageOptions getFDrawingImageOptions() {
            return FDrawingImageOptions;
        }

        private final void setFDrawingImageOptions(ImageOptions options) {
            FDrawingImageOptions = options;
        }

        public final ImageOptions getDrawingImageOptions() {
            if (FDrawingImageOptions == null) {
                // The only preset that calls setSize(-1, -1); it also turns the memory cache off
                // and uses FIT_CENTER, which fits the whole image inside the view at its aspect
                // ratio.
                ImageOptions options = (new ImageOptions.Builder()).setSize(-1, -1).setFadeIn(true).setUseMemCache(false).setCrop(false).setLoadingDrawableId(R.mipmap.placeholder).setFailureDrawableId(R.mipmap.placeholder).setImageScaleType(ImageView.ScaleType.FIT_CENTER).setPlaceholderScaleType(ImageView.ScaleType.FIT_CENTER).build();
                setFDrawingImageOptions(options);
            }

            return FDrawingImageOptions;
        }

        public final void setDrawingImageOptions(ImageOptions value) {
            DrawingImageOptions = value;
        }

        private final ImageOptions getFMyDrawingImageOptions() {
            return FMyDrawingImageOptions;
        }

        private final void setFMyDrawingImageOptions(ImageOptions options) {
            FMyDrawingImageOptions = options;
        }

        public final ImageOptions getMyDrawingImageOptions() {
            if (FMyDrawingImageOptions == null) {
                // Uses the same placeholders and scale types as the thumbnail preset, but with no
                // corner radius and the default crop setting.
                ImageOptions options = (new ImageOptions.Builder()).setFadeIn(true).setUseMemCache(true).setLoadingDrawableId(R.mipmap.placeholder).setFailureDrawableId(R.mipmap.placeholder).setImageScaleType(ImageView.ScaleType.CENTER_CROP).setPlaceholderScaleType(ImageView.ScaleType.CENTER_INSIDE).build();
                setFMyDrawingImageOptions(options);
            }

            return FMyDrawingImageOptions;
        }

        public final void setMyDrawingImageOptions(ImageOptions value) {
            MyDrawingImageOptions = value;
        }

        private final ImageOptions getFNoCacheDrawingImageOptions() {
            return FNoCacheDrawingImageOptions;
        }

        private final void setFNoCacheDrawingImageOptions(ImageOptions options) {
            FNoCacheDrawingImageOptions = options;
        }

        public final ImageOptions getNoCacheDrawingImageOptions() {
            if (FNoCacheDrawingImageOptions == null) {
                // Matches the preset built in getMyDrawingImageOptions, except that
                // setUseMemCache(false) disables the memory cache.
                ImageOptions options = (new ImageOptions.Builder()).setFadeIn(true).setUseMemCache(false).setLoadingDrawableId(R.mipmap.placeholder).setFailureDrawableId(R.mipmap.placeholder).setImageScaleType(ImageView.ScaleType.CENTER_CROP).setPlaceholderScaleType(ImageView.ScaleType.CENTER_INSIDE).build();
                setFNoCacheDrawingImageOptions(options);
            }

            return FNoCacheDrawingImageOptions;
        }

        public final void setNoCacheDrawingImageOptions(ImageOptions value) {
            NoCacheDrawingImageOptions = value;
        }

        /**
         * Ignores its marker argument, which is passed as null; it exists so the outer class can
         * create the single Companion despite the private no-argument constructor.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
