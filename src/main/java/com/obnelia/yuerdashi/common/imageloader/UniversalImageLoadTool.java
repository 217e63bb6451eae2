/*
 * Wraps the Universal Image Loader singleton. getImageLoader sets it up once, with memory and disk
 * caching, EXIF orientation, RGB_565 bitmaps, a 50 MB disk cache and three threads. The disPlay
 * methods build options for each call (a placeholder and an optional gray post-processor) and pass
 * the uri to the loader after normalize. removeImage clears a uri from both caches. localImg
 * decodes local files and content uris directly, outside the loader, with power-of-two
 * downsampling. Display and cache removal both pass the uri through normalize, so a plain path
 * maps to the same key in both.
 */
package com.obnelia.yuerdashi.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.obnelia.yuerdashi.base.CommonApplication;

import java.io.InputStream;

/**
 * Shows images (http/https, file://, plain file paths, drawable://id, content://) through the
 * image loader, which it sets up on first use, with memory and disk caches.
 */
public class UniversalImageLoadTool {

    /** Longest side of a bitmap read by localImg. */
    private static final int LOCAL_MAX_SIDE = 1280;

    /**
     * Holds no state, so one instance serves every gray display; the loader runs it on each
     * decoded bitmap before the bitmap is shown.
     */
    private static final BitmapProcessor GREY = new BitmapProcessor() {
        @Override
        public Bitmap process(Bitmap bitmap) {
            return greyBitmap(bitmap);
        }
    };

    /** The loader, set up on the first call. */
    public static ImageLoader getImageLoader() {
        return getImageLoader(CommonApplication.context);
    }

    /**
     * The method is synchronized so two threads can't both run init. Without a context the loader
     * comes back uninitialised, and removeImage checks isInited for that case.
     */
    private static synchronized ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited() && context != null) {
            DisplayImageOptions defaults = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(defaults)
                    .diskCacheSize(50 * 1024 * 1024)
                    .threadPoolSize(3)
                    .build());
        }
        return loader;
    }

    public static void disPlay(String uri, ImageView imageView) {
        // A resource id of 0 means no placeholder is shown while loading, for an empty uri or on
        // failure.
        display(uri, imageView, options(0, false));
    }

    /** defaultResId shows while loading, for an empty uri and when loading fails. */
    public static void disPlay(String uri, ImageView imageView, int defaultResId) {
        display(uri, imageView, options(defaultResId, false));
    }

    /** Same as disPlay, with the image turned to shades of gray. */
    public static void disPlayGrayImage(String uri, ImageView imageView, int defaultResId) {
        display(uri, imageView, options(defaultResId, true));
    }

    private static void display(String uri, ImageView imageView, DisplayImageOptions options) {
        if (imageView == null) {
            return;
        }
        // The view's own context is used, so the loader can still be set up if the application
        // context is not yet set.
        getImageLoader(imageView.getContext()).displayImage(normalize(uri), imageView, options);
    }

    private static DisplayImageOptions options(int defaultResId, boolean grey) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        // 0 is read as "no resource", so the builder's placeholder defaults stay untouched.
        if (defaultResId != 0) {
            builder.showImageOnLoading(defaultResId)
                    .showImageForEmptyUri(defaultResId)
                    .showImageOnFail(defaultResId);
        }
        if (grey) {
            builder.postProcessor(GREY);
        }
        return builder.build();
    }

    /** Plain file paths get the file:// scheme the loader needs. */
    private static String normalize(String uri) {
        if (uri != null && uri.startsWith("/")) {
            return "file://" + uri;
        }
        return uri;
    }

    /** A gray copy of the bitmap. */
    public static Bitmap greyBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Draws onto a new ARGB_8888 bitmap of the same size, so the source bitmap is left as it
        // was. Saturation 0 reduces every pixel to its gray level.
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
        return grey;
    }

    /** Drops the image of this uri from the memory and disk caches, so it is fetched again. */
    public static void removeImage(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        ImageLoader loader = getImageLoader();
        if (!loader.isInited()) {
            return;
        }
        // Normalising here matches the key that display used, so passing a plain path clears what
        // displaying that path cached.
        String key = normalize(uri);
        MemoryCacheUtils.removeFromCache(key, loader.getMemoryCache());
        DiskCacheUtils.removeFromCache(key, loader.getDiskCache());
    }

    /**
     * Reads a local image (a file path, file:// or content:// uri) now, scaled down so its longest
     * side is at most 1280 pixels; null when it can't be read.
     */
    public static Bitmap localImg(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            if (path.startsWith("content://")) {
                return decodeContent(Uri.parse(path));
            }
            String file = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels. If the file can't
            // be decoded, outWidth and outHeight stay -1, sampleSize returns 1, and the second
            // decode returns null.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, bounds);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
            return BitmapFactory.decodeFile(file, opts);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decodeContent(Uri uri) throws Exception {
        Context context = CommonApplication.context;
        if (context == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        // The first stream is used up by the bounds pass, so the uri is opened a second time for
        // the real decode.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Doubles the sample until the longest side divided by it is at most 1280. For 4000x3000,
     * 4000/1 and 4000/2=2000 are too large and 4000/4=1000 fits, so the result is 4. Integer
     * division means 2561 gives 2561/2=1280, which is accepted at 2.
     */
    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (Math.max(width, height) / sample > LOCAL_MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }
}
