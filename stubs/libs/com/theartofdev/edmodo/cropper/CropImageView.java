/*
 * Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper), written for this
 * project, which cannot get that library from a registry. It has only the members the app uses.
 */
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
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
 * a background thread at most {@value #MAX_IMAGE_SIZE} pixels on its longer side and turned as its
 * EXIF orientation says. {@link #rotateImage(int)} turns it. The crop rectangle is the whole image,
 * or, with a fixed aspect ratio, the largest centred rectangle of that ratio; the overlay draws it.
 * {@link #saveCroppedImageAsync} crops, resizes and writes the result on a background thread.
 * Both jobs report to their listener on the main thread.
 */
public class CropImageView extends FrameLayout {

    /** How the image is fitted into the view. */
    public enum ScaleType {
        FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE
    }

    /** The shape the crop window is drawn in. */
    public enum CropShape {
        RECTANGLE, OVAL
    }

    /** When guidelines are drawn in the crop window (there is no touch, so ON_TOUCH draws none). */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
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

        public Exception getError() {
            return error;
        }
    }

    /** The longest side, in pixels, an image is decoded at. */
    private static final int MAX_IMAGE_SIZE = 2048;

    private static final String STATE_SUPER = "super";
    private static final String STATE_URI = "uri";
    private static final String STATE_ROTATION = "rotation";

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final RectF overlayRect = new RectF();
    private final Path shadePath = new Path();

    private Bitmap bitmap;
    private Uri imageUri;
    /** Degrees the shown image has been turned by rotateImage since it was loaded. */
    private int rotation;
    /** Counts loads, so that only the latest one is shown. */
    private int loadCount;
    /** Jobs (loads and crops) still running. */
    private int runningJobs;

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private CropShape cropShape = CropShape.RECTANGLE;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;
    private boolean multiTouchEnabled;
    private boolean showCropOverlay = true;
    private boolean showProgressBar = true;
    private boolean autoZoomEnabled = true;
    private int maxZoom = 4;

    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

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

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dp(2));
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(0xAAFFFFFF);
        guidelinePaint.setStrokeWidth(dp(1));
        shadePaint.setColor(0x99000000);
    }

    // Settings

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        switch (scaleType) {
            case CENTER:
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case CENTER_CROP:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case CENTER_INSIDE:
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            default:
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
        invalidate();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /**
     * The aspect ratio X:Y the crop window keeps when the aspect ratio is fixed.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        invalidate();
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        invalidate();
    }

    /**
     * Whether a spinner shows while an image loads or a crop is written.
     */
    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        updateProgressBar();
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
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
        loadImage(uri, 0);
    }

    /**
     * Turns the image clockwise by degrees (counter-clockwise when negative).
     */
    public void rotateImage(int degrees) {
        if (bitmap != null && degrees % 360 != 0) {
            rotation = (rotation + degrees) % 360;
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
     * Loads uri and turns it by extraRotation degrees on a background thread, then shows it.
     */
    private void loadImage(final Uri uri, final int extraRotation) {
        final int load = ++loadCount;
        final Context context = getContext();
        jobStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                Exception error = null;
                try {
                    loaded = decodeBitmap(context, uri);
                    if (extraRotation % 360 != 0) {
                        loaded = rotate(loaded, extraRotation);
                    }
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
                        if (load != loadCount) {
                            // A newer load has started; it decides what is shown.
                            return;
                        }
                        if (failure == null) {
                            imageUri = uri;
                            rotation = extraRotation % 360;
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
        invalidate();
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

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    // Overlay

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showCropOverlay && bitmap != null && mapCropRectToView(overlayRect)) {
            // Shade what is left out, then frame the crop window.
            shadePath.reset();
            shadePath.setFillType(Path.FillType.EVEN_ODD);
            shadePath.addRect(imageView.getLeft(), imageView.getTop(), imageView.getRight(),
                    imageView.getBottom(), Path.Direction.CW);
            if (cropShape == CropShape.OVAL) {
                shadePath.addOval(overlayRect, Path.Direction.CW);
            } else {
                shadePath.addRect(overlayRect, Path.Direction.CW);
            }
            canvas.drawPath(shadePath, shadePaint);
            if (cropShape == CropShape.OVAL) {
                canvas.drawOval(overlayRect, borderPaint);
            } else {
                canvas.drawRect(overlayRect, borderPaint);
            }
            if (guidelines == Guidelines.ON) {
                float thirdWidth = overlayRect.width() / 3;
                float thirdHeight = overlayRect.height() / 3;
                for (int i = 1; i < 3; i++) {
                    float x = overlayRect.left + thirdWidth * i;
                    float y = overlayRect.top + thirdHeight * i;
                    canvas.drawLine(x, overlayRect.top, x, overlayRect.bottom, guidelinePaint);
                    canvas.drawLine(overlayRect.left, y, overlayRect.right, y, guidelinePaint);
                }
            }
        }
    }

    /**
     * Maps the crop rectangle from bitmap pixels to this view's coordinates.
     */
    private boolean mapCropRectToView(RectF out) {
        Rect cropRect = getCropRect();
        Drawable drawable = imageView.getDrawable();
        if (cropRect == null || drawable == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return false;
        }
        // The drawable's own size may differ from the bitmap's by the display density.
        Rect bounds = drawable.getBounds();
        float scaleX = bounds.width() / (float) bitmap.getWidth();
        float scaleY = bounds.height() / (float) bitmap.getHeight();
        out.set(cropRect.left * scaleX, cropRect.top * scaleY, cropRect.right * scaleX,
                cropRect.bottom * scaleY);
        Matrix matrix = imageView.getImageMatrix();
        matrix.mapRect(out);
        out.offset(imageView.getLeft() + imageView.getPaddingLeft(),
                imageView.getTop() + imageView.getPaddingTop());
        return true;
    }

    // State: the image is loaded again, and turned as it was, when the screen is recreated.

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        state.putParcelable(STATE_URI, imageUri);
        state.putInt(STATE_ROTATION, rotation);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
            Uri uri = bundle.getParcelable(STATE_URI);
            if (uri != null && bitmap == null) {
                loadImage(uri, bundle.getInt(STATE_ROTATION));
            }
        } else {
            super.onRestoreInstanceState(state);
        }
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
            decoded = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (decoded == null) {
            throw new IOException("Cannot decode the image: " + uri);
        }

        int degrees = readExifRotation(resolver, uri);
        return degrees == 0 ? decoded : rotate(decoded, degrees);
    }

    private static InputStream openInputStream(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    /**
     * The clockwise degrees the image's EXIF orientation asks for; 0 when it has none or it
     * cannot be read.
     */
    private static int readExifRotation(ContentResolver resolver, Uri uri) {
        try {
            ExifInterface exif;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= 24) {
                InputStream in = openInputStream(resolver, uri);
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else {
                return 0;
            }
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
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
     * ContentResolver. A file left half written is deleted.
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
        boolean written = false;
        try {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Cannot write the image to " + uri);
            }
            out.flush();
            written = true;
        } finally {
            out.close();
            if (!written && isFile) {
                new File(uri.getPath()).delete();
            }
        }
    }
}
