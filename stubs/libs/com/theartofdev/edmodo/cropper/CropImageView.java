/*
 * Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper), written for this
 * project, which cannot get that library from a registry. It has only the members the app uses.
 * It draws no crop window and has no touch or zoom: the image is always fitted in the centre, and
 * setScaleType, setCropShape, setGuidelines, setMultiTouchEnabled, setShowCropOverlay,
 * setAutoZoomEnabled and setMaxZoom take their option and do nothing with it.
 */
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image and crops it.
 * <p>
 * The image comes from a file:// or content:// uri ({@link #setImageUriAsync(Uri)}), decoded on
 * a background thread at most {@value #MAX_IMAGE_SIZE} pixels on its longer side.
 * {@link #rotateImage(int)} turns it. The crop rectangle is the whole image, or, with a fixed
 * aspect ratio, the largest centred rectangle of that ratio.
 * {@link #saveCroppedImageAsync} crops, resizes and writes the result on a background thread.
 * Both jobs report to their listener on the main thread.
 */
public class CropImageView extends FrameLayout {

    /** How the image is fitted into the view. */
    public enum ScaleType {
        FIT_CENTER
    }

    /** The shape of the crop window. */
    public enum CropShape {
        RECTANGLE
    }

    /** When guidelines are drawn in the crop window. */
    public enum Guidelines {
        ON_TOUCH
    }

    /** How the cropped image is fitted to the requested width and height. */
    public enum RequestSizeOptions {
        /** The cropped image as it is. */
        NONE,
        /** Scaled down, keeping its aspect ratio, to fit inside the requested size; never scaled up. */
        RESIZE_INSIDE
    }

    /**
     * Called on the main thread when {@link #setImageUriAsync(Uri)} has finished.
     */
    public interface OnSetImageUriCompleteListener {
        /**
         * @param error null on success, else why the image could not be loaded
         */
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /**
     * Called on the main thread when {@link #saveCroppedImageAsync} has finished.
     */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * The outcome of a crop: the uri written to, or the error.
     */
    public static class CropResult {

        /**
         * The library's CropResult also carries the bitmap, original uri, crop rect and rotation,
         * and has an error getter; this stub's result holds only the written uri and whether the
         * error was null.
         */
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        /**
         * The uri the cropped image was written to.
         */
        public Uri getUri() {
            return uri;
        }
    }

    /** The longest side, in pixels, an image is decoded at. */
    private static final int MAX_IMAGE_SIZE = 2048;

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Bitmap bitmap;
    /** Jobs (loads and crops) still running. */
    private int runningJobs;

    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;
    private boolean showProgressBar = true;

    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    // Settings

    public void setScaleType(ScaleType scaleType) {
    }

    public void setCropShape(CropShape cropShape) {
    }

    public void setGuidelines(Guidelines guidelines) {
    }

    /**
     * The aspect ratio X:Y the crop window keeps when the aspect ratio is fixed.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
    }

    /**
     * Whether a spinner shows while an image loads or a crop is written.
     */
    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        updateProgressBar();
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
    }

    public void setMaxZoom(int maxZoom) {
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    // Image

    /**
     * Loads the image at uri (file:// or content://) on a background thread, shows it, and
     * reports to the OnSetImageUriCompleteListener (with the exception when it fails).
     */
    public void setImageUriAsync(Uri uri) {
        loadImage(uri);
    }

    /**
     * Turns the image clockwise by degrees (counter-clockwise when negative).
     */
    public void rotateImage(int degrees) {
        if (bitmap != null && degrees % 360 != 0) {
            setBitmap(rotate(bitmap, degrees));
        }
    }

    /**
     * The part of the image that is cropped, in the pixels of the shown (loaded and rotated)
     * image; null while no image is shown.
     */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (!fixAspectRatio || aspectRatioX <= 0 || aspectRatioY <= 0) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectRatioY / aspectRatioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectRatioX / aspectRatioY);
        }
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * Crops the image to {@link #getCropRect()}, fits it to reqWidth x reqHeight as options say,
     * writes it to saveUri in the given format and quality, and reports a {@link CropResult} to
     * the OnCropImageCompleteListener. The work runs on a background thread.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat saveCompressFormat,
                                      final int saveCompressQuality, final int reqWidth, final int reqHeight,
                                      final RequestSizeOptions options) {
        final Bitmap source = bitmap;
        final Rect cropRect = getCropRect();
        final Context context = getContext();
        jobStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    if (source == null) {
                        throw new IllegalStateException("No image to crop");
                    }
                    Bitmap cropped = Bitmap.createBitmap(source, cropRect.left, cropRect.top,
                            cropRect.width(), cropRect.height());
                    Bitmap output = resize(cropped, reqWidth, reqHeight, options);
                    writeBitmap(context, output, saveUri, saveCompressFormat, saveCompressQuality);
                } catch (Exception e) {
                    error = e;
                } catch (OutOfMemoryError e) {
                    error = new IOException("Not enough memory to crop the image", e);
                }
                final CropResult result = new CropResult(saveUri, error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        jobFinished();
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }, "CropImageView-crop").start();
    }

    /**
     * Loads uri on a background thread, then shows it.
     */
    private void loadImage(final Uri uri) {
        final Context context = getContext();
        jobStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                Exception error = null;
                try {
                    loaded = decodeBitmap(context, uri);
                } catch (Exception e) {
                    error = e;
                } catch (OutOfMemoryError e) {
                    error = new IOException("Not enough memory to load the image", e);
                }
                final Bitmap result = loaded;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        jobFinished();
                        if (failure == null) {
                            setBitmap(result);
                        }
                        if (onSetImageUriCompleteListener != null) {
                            onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    private void jobStarted() {
        runningJobs++;
        updateProgressBar();
    }

    private void jobFinished() {
        runningJobs--;
        updateProgressBar();
    }

    private void updateProgressBar() {
        progressBar.setVisibility(showProgressBar && runningJobs > 0 ? View.VISIBLE : View.GONE);
    }

    // Bitmap work (runs on background threads, except rotate from rotateImage)

    private static Bitmap decodeBitmap(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image uri");
        }
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = openInputStream(resolver, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / options.inSampleSize > MAX_IMAGE_SIZE
                || bounds.outHeight / options.inSampleSize > MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        in = openInputStream(resolver, uri);
        try {
            // The pixels are decoded as stored. The library also turns a loaded image by its EXIF
            // orientation, but this stub applies no such rotation, so a photo tagged as rotated
            // shows unturned.
            decoded = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (decoded == null) {
            throw new IOException("Cannot decode the image: " + uri);
        }
        return decoded;
    }

    private static InputStream openInputStream(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private static Bitmap rotate(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Fits source to reqWidth x reqHeight as options says.
     */
    private static Bitmap resize(Bitmap source, int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (options == RequestSizeOptions.RESIZE_INSIDE && reqWidth > 0 && reqHeight > 0
                && (source.getWidth() > reqWidth || source.getHeight() > reqHeight)) {
            float scale = Math.min(reqWidth / (float) source.getWidth(), reqHeight / (float) source.getHeight());
            int width = Math.max(1, Math.min(reqWidth, Math.round(source.getWidth() * scale)));
            int height = Math.max(1, Math.min(reqHeight, Math.round(source.getHeight() * scale)));
            return Bitmap.createScaledBitmap(source, width, height, true);
        }
        return source;
    }

    /**
     * Writes bitmap to uri: a file:// uri straight to its file, any other through the
     * ContentResolver.
     */
    private static void writeBitmap(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format,
                                    int quality) throws IOException {
        if (uri == null) {
            throw new IOException("No output uri");
        }
        boolean isFile = ContentResolver.SCHEME_FILE.equals(uri.getScheme());
        OutputStream out = isFile
                ? new FileOutputStream(new File(uri.getPath()))
                : context.getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Cannot write the image to " + uri);
            }
        } finally {
            out.close();
        }
    }
}
