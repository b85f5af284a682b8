/*
 * Gives image loading a base for request handlers: subclasses say which requests they handle
 * through supports and produce a LoadResult from load, and the base defaults to no retries. The
 * static helpers run a two-pass decode. createBitmapOptions asks for a bounds-only pass when the
 * request has a size. After BitmapFactory fills outWidth and outHeight, configureFromBounds picks
 * inSampleSize and switches the options back to a full decode. LoadResult carries exactly one of a
 * decoded Bitmap or a raw okio Source.
 */
package image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.Objects;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import okio.Source;

public abstract class BitmapSampling {
    public abstract boolean supports(Request Request);

    /**
     * By default a handler is not retried; subclasses that support retries override this together
     * with shouldRetry.
     */
    public int retryCount() {
        return 0;
    }

    public boolean shouldRetry(NetworkInfo NetworkInfo) {
        return false;
    }

    /**
     * Picks a sample size by flooring source/target ratios. For example, a 4000x3000 source with a
     * 1000x500 target gives 6 from height and 4 from width. centerInside keeps 6, otherwise 4 is
     * used. It also clears inJustDecodeBounds so the same options can drive the real decode.
     */
    public static void configureSampleSize(int targetWidth, int targetHeight, int srcWidth, int srcHeight, BitmapFactory.Options options, Request request) {
        int height = targetHeight;
        int sampleSize = 1;
        // A source that fits inside the target in both dimensions keeps a sample size of 1.
        if (srcHeight > height || srcWidth > targetWidth) {
            // A zero target height means only the width constrains the size, and a zero width
            // means only the height does.
            if (height == 0) {
                sampleSize = (int) Math.floor((float) srcWidth / ((float) targetWidth));
            } else if (targetWidth == 0) {
                sampleSize = (int) Math.floor((float) srcHeight / ((float) height));
            } else {
                sampleSize = (int) Math.floor((float) srcHeight / ((float) height));
                int widthRatio = (int) Math.floor((float) srcWidth / ((float) targetWidth));
                // centerInside keeps the larger ratio so the whole image fits the target
                sampleSize = request.centerInside ? Math.max(sampleSize, widthRatio) : Math.min(sampleSize, widthRatio);
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }

    /**
     * Returns null when the request needs no size, config or purgeable settings, so callers must
     * handle a null options object.
     */
    public static BitmapFactory.Options createBitmapOptions(Request request) {
        boolean justBounds = request.hasSize();
        boolean hasConfig = request.config != null;
        BitmapFactory.Options options = null;
        if (justBounds || hasConfig || request.purgeable) {
            options = new BitmapFactory.Options();
            // With a requested size, the first decode reads only dimensions; configureFromBounds
            // later turns this off.
            options.inJustDecodeBounds = justBounds;
            options.inPurgeable = options.inInputShareable = request.purgeable;
            if (hasConfig) {
                options.inPreferredConfig = request.config;
            }
        }
        return options;
    }

    /**
     * Must be called after a decode with these options has filled outWidth and outHeight;
     * otherwise the ratios use unset bounds.
     */
    public static void configureFromBounds(int targetWidth, int targetHeight, BitmapFactory.Options bitmapOptions, Request request) {
        configureSampleSize(targetWidth, targetHeight, bitmapOptions.outWidth, bitmapOptions.outHeight, bitmapOptions, request);
    }

    public abstract LoadResult load(Request request, int networkPolicy) throws IOException;

    /**
     * Result of load: either a finished bitmap or a source still to be decoded, plus where it came
     * from and the flags value.
     */
    public static final class LoadResult {
        public final Bitmap bitmap;
        public final Source source;
        public final Picasso.LoadedFrom loadedFrom;
        public final int flags;

        public LoadResult(Bitmap bitmap, Source source, Picasso.LoadedFrom from, int size) {
            // Exactly one of bitmap and source must be present
            if ((bitmap != null) == (source != null)) {
                throw new AssertionError();
            }
            this.bitmap = bitmap;
            this.source = source;
            this.loadedFrom = from;
            this.flags = size;
        }

        /**
         * Source-only form: flags are 0, and a null source fails in requireNonNull with its
         * message before the exclusivity check runs.
         */
        public LoadResult(Source source, Picasso.LoadedFrom from) {
            this(null, Objects.requireNonNull(source, "source == null"), from, 0);
        }
    }
}
