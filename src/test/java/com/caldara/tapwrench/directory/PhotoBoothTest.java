/*
 * Runs the photo booth module end to end under native graphics. Two shadows stand in for the
 * device camera and its preview surface. The test registers a back camera, opens the frame picker
 * directly and picks the first frame. It toggles the overlay off and on, then makes one save fail
 * by pointing the Pictures directory at /proc. The next shot is saved and reviewed at the frame's
 * size, then shared as a JPEG. DeviceCamera hands back a fixed 64×48 blue JPEG. DevicePreview
 * gives a holder backed by a real 480×640 surface and fires the surface callbacks on attach, so
 * the preview starts without a display.
 */
package com.caldara.tapwrench.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

/** Pick a frame, see it over the camera preview, take the framed photo, review it and share it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { PhotoBoothTest.DeviceCamera.class, PhotoBoothTest.DevicePreview.class })
public class PhotoBoothTest
{
    @Test
    public void framedPhotoIsSavedReviewedAndShared() throws Exception
    {
        // Camera 0 is registered as back-facing and mounted at 90 degrees, so the camera screen
        // finds a back camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);

        // opened as the dashboard opens a module (the drawer's landing page has a VideoView, another SurfaceView)
        ModuleConfig booth = AppConfig.getAllModuleConfigFor("PHOTOFRAME").get(0);
        // The current module is set before building, so the picker reads the booth's config;
        // booth.getActivity() gives the activity class to build.
        TapWrenchApplication.getInstance().setCurrentModule(booth);
        @SuppressWarnings("unchecked")
        Activity picker = Robolectric.buildActivity((Class<? extends Activity>) booth.getActivity()).setup().get();
        assertEquals("Photo Booth", DirectoryRunner.title(picker));
        GridView frames = (GridView) picker.findViewById(R.id.photo_booth_grid);
        // The grid shows two frames; the first frame's option button opens the camera screen.
        assertEquals(2, frames.getChildCount());
        frames.getChildAt(0).findViewById(R.id.photo_booth_grid_option_button).performClick();

        Activity camera = AppRunner.next(picker);
        ImageView overlay = (ImageView) camera.findViewById(R.id.photo_booth_overlay);
        assertNotNull(((BitmapDrawable) overlay.getDrawable()).getBitmap());
        View border = camera.findViewById(R.id.photo_booth_toggle_border_button);
        border.performClick();
        // The first toggle clears the overlay's bitmap. The second click puts the frame back, so
        // the saved photo carries it.
        assertNull(((BitmapDrawable) overlay.getDrawable()).getBitmap());
        border.performClick();

        ArrayList<View> shutter = new ArrayList<View>();
        // The shutter has no lookup here by id; it is found by its content description.
        camera.getWindow().getDecorView().findViewsWithText(shutter, "Take photo", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // storage where the photo can't be written (Pictures on a read-only place) says so
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The directory is deleted first because createSymbolicLink fails if the path already
        // exists. Writes through the link to /proc fail, so the save below shows the error toast
        // and starts no activity.
        pictures.delete();
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
        shutter.get(0).performClick();
        assertEquals("Sorry, we're having a problem saving your photo. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivity());
        // Deleting the link before the second shot removes the unwritable path.
        pictures.delete();

        shutter.get(0).performClick();
        Activity review = AppRunner.next(camera);

        // The review screen receives the saved file's path as an extra keyed by
        // Parcels.PHOTO_BOOTH_IMAGE_PATH.
        String path = review.getIntent().getStringExtra(Parcels.PHOTO_BOOTH_IMAGE_PATH.toString());
        Bitmap frame = ((BitmapDrawable) camera.getResources().getDrawable(R.drawable.frame_one)).getBitmap();
        Bitmap saved = ((BitmapDrawable) ((ImageView) review.findViewById(R.id.photo_booth_image)).getDrawable()).getBitmap();
        assertTrue(new File(path).isFile());
        // The saved image has the frame's width and height, not the camera's 64×48, so the picture
        // is sized to the frame before it is saved.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());

        // Menu.FIRST is the share item. The started activity carries the actual share intent
        // inside EXTRA_INTENT.
        shadowOf(review).clickMenuItem(Menu.FIRST);
        Intent share = shadowOf(review).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The device camera: a picture is a landscape JPEG. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera
    {
        /**
         * The shutter and raw callbacks are ignored, and the JPEG callback is called at once on
         * the caller's thread. The save therefore happens inside the shutter click.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
        {
            // 64 wide by 48 high makes a landscape frame, filled blue and compressed at JPEG
            // quality 90.
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, data);
            jpeg.onPictureTaken(data.toByteArray(), null);
        }
    }

    /** The device's preview surface: created and sized as soon as the view is on screen. */
    @Implements(SurfaceView.class)
    public static class DevicePreview extends ShadowSurfaceView
    {
        /**
         * One holder per shadowed view is returned by every getHolder call. The callbacks the app
         * registers through it are the ones fired in onAttachedToWindow.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder()
        {
            // ImageReader supplies a real Surface of 480×640 RGBA pixels with room for one image,
            // which the camera preview can be given.
            private final Surface surface = ImageReader.newInstance(480, 640, PixelFormat.RGBA_8888, 1).getSurface();

            @Override
            public Surface getSurface()
            {
                return surface;
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder()
        {
            return holder;
        }

        @Override
        @Implementation
        protected void onAttachedToWindow()
        {
            // Each registered callback gets surfaceCreated and then surfaceChanged, in that order.
            // The size is 480 by 640, the same as the surface.
            for (SurfaceHolder.Callback callback : holder.getCallbacks())
            {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 640);
            }
        }
    }
}
