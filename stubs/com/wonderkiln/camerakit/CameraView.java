// Stand-in for camerakit's CameraView (not served by the registry): only the members this app calls.
// There is no camera device here: a capture is what a run put before the lens (setScene, a JPEG
// made for the run), or else a JPEG of what this View currently draws.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import java.io.ByteArrayOutputStream;

/** A View with start/stop state; captureImage snapshots the View's own content. */
public class CameraView extends View {
    private static final int JPEG_QUALITY = 90;

    private boolean started;
    private boolean cropOutput;
    private byte[] scene;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** When set, the picture is cut to the View's padded (visible content) area. */
    public void setCropOutput(boolean cropOutput) {
        this.cropOutput = cropOutput;
    }

    /** What is before the lens: a picture (JPEG) that captures deliver as taken; null for none. */
    public void setScene(byte[] jpeg) {
        this.scene = jpeg;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Delivers a CameraKitImage at once, or null when the view is stopped or has no size
     * (the caller treats null as a camera error).
     */
    public void captureImage(CameraKitEventCallback<CameraKitImage> callback) {
        if (callback == null) {
            return;
        }
        if (!started || getWidth() <= 0 || getHeight() <= 0) {
            callback.callback(null);
            return;
        }
        if (scene != null) {
            callback.callback(new CameraKitImage(scene));
            return;
        }
        Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(full));
        Bitmap picture = full;
        if (cropOutput) {
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingTop() - getPaddingBottom();
            if (w > 0 && h > 0 && (w != getWidth() || h != getHeight())) {
                picture = Bitmap.createBitmap(full, getPaddingLeft(), getPaddingTop(), w, h);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean ok = picture.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        if (picture != full) {
            picture.recycle();
        }
        full.recycle();
        callback.callback(ok ? new CameraKitImage(out.toByteArray()) : null);
    }
}
