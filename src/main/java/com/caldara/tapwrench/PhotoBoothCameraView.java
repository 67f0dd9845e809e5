package com.caldara.tapwrench;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Live camera preview of the photo booth. The camera is opened when the surface appears and
 * released when it goes away, so leaving the screen frees the camera.
 */
public class PhotoBoothCameraView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "PhotoBoothCameraView";

    /**
     * Index of the camera in use; 0 is the back camera and 1 the front one. Static so that the
     * activity can read it when processing the photo, and so the choice survives a new screen.
     */
    public static int cameraId = 0;

    private Camera camera;
    private boolean isPreviewing;

    public PhotoBoothCameraView(Context context) {
        this(context, null);
    }

    public PhotoBoothCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Takes a picture and hands the JPEG data to the callback. The preview is restarted first, so
     * more photos can be taken. Does nothing while no preview is running.
     */
    public void capturePhoto(final Camera.PictureCallback jpegCallback) {
        if (camera == null || !isPreviewing) {
            return;
        }

        // takePicture stops the preview; a second tap before it restarts must not call it again.
        isPreviewing = false;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                startPreview();
                jpegCallback.onPictureTaken(data, camera);
            }
        });
    }

    /**
     * Switches between the back and the front camera and restarts the preview on the new one.
     * Does nothing on a device with a single camera.
     */
    public void flipCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras < 2) {
            return;
        }

        releaseCamera();
        cameraId = (cameraId + 1) % numberOfCameras;
        openCamera();
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface changed size or format, so the preview is restarted on it.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }

        // The saved index may not exist on this device (for example a single-camera device).
        if (cameraId >= Camera.getNumberOfCameras()) {
            cameraId = 0;
        }

        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // The camera is missing, in use by another app, or not permitted.
            Log.e(TAG, "Failed to open camera " + cameraId + ": " + e.getMessage());
            camera = null;
        }
    }

    private void startPreview() {
        if (camera == null || getHolder().getSurface() == null || !getHolder().getSurface().isValid()) {
            return;
        }

        try {
            if (isPreviewing) {
                camera.stopPreview();
                isPreviewing = false;
            }
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            isPreviewing = true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to start the camera preview: " + e.getMessage());
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to start the camera preview: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            if (isPreviewing) {
                camera.stopPreview();
            }
            camera.release();
            camera = null;
        }
        isPreviewing = false;
    }

    /**
     * Rotation that shows the camera image upright for the current screen rotation. A front
     * camera's preview is mirrored, so its rotation is counted the other way.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
