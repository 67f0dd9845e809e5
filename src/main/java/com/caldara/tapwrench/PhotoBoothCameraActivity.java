/*
 * Takes a photo through PhotoBoothCameraView, merges it with the frame chosen on the selection
 * screen, saves the result to the public Pictures folder and opens PhotoBoothReviewActivity on it.
 * onCreate reads the current module from the application singleton and the PhotoFrame parcel from
 * the intent, then shows the frame preview over the camera. The camera button hands a JPEG
 * callback to the view; processPhoto then decodes, orients and scales the photo and draws it under
 * the full-size frame. The frame button toggles only the on-screen preview, and the flip menu item
 * switches cameras in the view.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldara.tapwrench.models.PhotoFrame;
import com.caldara.tapwrench.util.ModuleConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoBoothCameraActivity extends BaseActivity {

    private ModuleConfig config;

    private Camera camera;
    /**
     * Tracks whether the preview overlay is showing. showFrame and hideFrame keep it in step, so
     * onFrameButtonTapped knows which way to toggle.
     */
    private boolean isFrameActive;
    private static int flipCameraButtonId = Menu.FIRST;
    private PhotoFrame selectedFrame;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TAG", "~~~~~ PhotoBoothCameraActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_booth_camera);
        config = TapWrenchApplication.getInstance().getCurrentModule();
        ActionBar actionBar = this.getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(config.title);

        // Extract the photo frame picked on the selection screen
        selectedFrame = getIntent().getExtras().getParcelable(Parcels.PHOTO_BOOTH_FRAME.toString());
        // getExtras() is read directly above, so the activity expects to be started with the
        // bundle from the selection fragment. The preview starts visible, matching isFrameActive
        // becoming true here.
        showFrame();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem flipButton = menu.add(Menu.NONE, flipCameraButtonId, Menu.NONE, "Flip");
        flipButton.setIcon(R.drawable.ic_flip_camera_tall);
        flipButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    public void onCameraButtonTapped(View button) {
        // Runs when the camera delivers JPEG bytes. An IOException while merging is logged and
        // told to the user.
        Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    processPhoto(data);
                } catch (IOException e) {
                    Log.e("PBCameraActivity", "Failed to merge user's photo with selected photo frame: " + e.getMessage());
                    Toast.makeText(PhotoBoothCameraActivity.this, "Sorry, we're having a problem saving your photo. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        };

        PhotoBoothCameraView cameraView = (PhotoBoothCameraView) findViewById(R.id.photo_booth_camera_view);
        // Capture is asynchronous: processPhoto runs later inside the callback, not when this call
        // returns.
        cameraView.capturePhoto(jpegCallback);
    }

    private void processPhoto(byte[] data) throws IOException {

        // Process the photo
        File file = java.io.File.createTempFile("PhotoBooth_" + System.currentTimeMillis(), ".jpg");
        // The JPEG bytes go to a temp file first because ExifInterface here reads from a file
        // path. The file is deleted once the bitmap and EXIF data have been read.
        FileOutputStream output = new FileOutputStream(file);
        output.write(data, 0, data.length);
        output.flush();
        output.close();

        // decode bitmap from picture data
        FileInputStream is = new FileInputStream(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half the width and height, a quarter of the pixels; a 3264 by 2448 capture
        // becomes 1632 by 1224.
        options.inSampleSize = 2;
        Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
        is.close();
        ExifInterface ei = new ExifInterface(file.getPath());
        file.delete();
        // getImage gives the full frame used for the merge, while the on-screen overlay uses
        // getPreview instead.
        Bitmap bmOverlay = selectedFrame.getImage(this);

        //need to determine the orientation of picture and whether to rotate 90 CCW or CW based on this and front/back facing camera
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotation = 90;

        // Only ROTATE_90 and TRANSPOSE select 90 degrees. Every other value, including a missing
        // tag read as ORIENTATION_NORMAL, selects 270. The angle is used only when the bitmap is
        // landscape.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_TRANSPOSE)
        {
            rotation = 90;
            
        } else {
            
            rotation = 270;
            
        }
        
        try {
        	File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        	// This copy of the decoded, not yet framed bitmap has a fixed name, so each capture
        	// replaces the previous one. An IOException here does not stop the framed image from
        	// being made.
        	File rawPhotoFile = new File(dir,"IMAGE-PhotoBooth-001.jpg");
        	dir.mkdirs();	        	
			FileOutputStream fos = new FileOutputStream(rawPhotoFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos); 
			fos.flush();
			fos.close();
	        
        } catch (IOException ex) {
        
        }
        
        // reflect with flip matrix before scaling and rotating
	    Camera.CameraInfo info = new Camera.CameraInfo();
	    Camera.getCameraInfo(PhotoBoothCameraView.cameraId, info);
	    
	    // Scaling both axes by -1 flips the image top to bottom and left to right, the same as
	    // turning it 180 degrees. createBitmap moves the result back to start at 0,0.
	    if (PhotoBoothCameraView.cameraId == 1) {
	    Log.d("TAG", "~~~~~ reflect before scale if front facing");
	    Matrix initialMatrix = new Matrix();
	    initialMatrix.postScale(-1, -1);
	    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), initialMatrix, true);
	    }
        
	    // rotate image to portrait if it is in landscape orientation
	    if (bmp.getWidth() > bmp.getHeight()) {
	    // Only a landscape bitmap is turned, and the rotation is followed by a horizontal mirror;
	    // a 1632 by 1224 bitmap comes out 1224 by 1632.
	    Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(rotation);
        rotationMatrix.postScale(-1, 1);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotationMatrix, true);  
	    }
	    
        //Scale camera image to match overlay image size for creating final image
        float widthFactor = (float) bmOverlay.getWidth() / (float) bmp.getWidth();
        // Each axis gets its own factor, so the photo is stretched to exactly the frame's size
        // even if the aspect ratios differ. A 1224 by 1632 photo under a 1080 by 1440 frame is
        // scaled by about 0.882 on both axes.
        float heightFactor = (float) bmOverlay.getHeight() / (float) bmp.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(widthFactor, heightFactor);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), scaleMatrix, true);
        
        
        // Merge the photo frame into the user's image
        Bitmap finalImage = Bitmap.createBitmap(bmOverlay.getWidth(), bmOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        // The canvas has the frame's size. The photo is drawn first and the frame over it, so the
        // photo shows only through the frame's transparent areas.
        Canvas canvas = new Canvas(finalImage);
        canvas.drawBitmap(bmp, 0, 0, null);
        canvas.drawBitmap(bmOverlay, 0, 0, null);
        
        // Builds a name from day, month, four-digit year, hour on the 12-hour clock, minutes and
        // seconds, with no separators.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US);
        String date = df.format(new Date());

        try {
        	File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        	File framedPhotoFile = new File(dir,"PhotoBooth-" + date + ".jpg");
        	dir.mkdirs();
			
			FileOutputStream fos = new FileOutputStream(framedPhotoFile);
			finalImage.compress(Bitmap.CompressFormat.JPEG, 100, fos); 
			fos.flush();
			fos.close();
			// Scanning makes the new file show up in gallery apps; the listener only logs the path
			// and content URI.
			MediaScannerConnection.scanFile(
	        this,
	        new String[]{framedPhotoFile.toString()},
	        null,
	        new MediaScannerConnection.OnScanCompletedListener() {
	        @Override
	        public void onScanCompleted(String path, Uri uri) {
	            Log.i("ExternalStorage","Scanned " + path + ":");
	            Log.i("ExternalStorage","-> uri=" + uri);
	            }
	        });
			
        	
			Intent intent = new Intent(this, PhotoBoothReviewActivity.class);
			Bundle bundle = new Bundle();
			// The review screen receives the file path, not the bitmap, under
			// PHOTO_BOOTH_IMAGE_PATH.
			bundle.putString(Parcels.PHOTO_BOOTH_IMAGE_PATH.toString(), framedPhotoFile.getPath());
			intent.putExtras(bundle);
			startActivity(intent);
	        
        } catch (IOException ex) {
        	// A failure while saving the framed image shows this message, and the review screen is
        	// not opened.
        	Toast.makeText(this, "Sorry, we're having a problem saving your photo. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onFrameButtonTapped(View button) {
        ImageButton borderButton = (ImageButton) findViewById(R.id.photo_booth_toggle_border_button);

        // Swaps the button icon along with the overlay so both show the same state.
        if (isFrameActive) {
            borderButton.setImageDrawable(getResources().getDrawable(R.drawable.photobooth_border_inactive));
            hideFrame();
        } else {
            borderButton.setImageDrawable(getResources().getDrawable(R.drawable.photobooth_border_active));
            showFrame();
        }
    }

    private void showFrame() {
        ImageView overlay = (ImageView) findViewById(R.id.photo_booth_overlay);
        overlay.setImageBitmap(selectedFrame.getPreview(this));
        // FIT_CENTER keeps the preview's proportions inside the overlay view, whereas the saved
        // image stretches the photo to the frame.
        overlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
        isFrameActive = true;
    }

    private void hideFrame() {
        ImageView overlay = (ImageView) findViewById(R.id.photo_booth_overlay);
        overlay.setImageBitmap(null);
        isFrameActive = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == flipCameraButtonId) {
            PhotoBoothCameraView cameraView = (PhotoBoothCameraView) findViewById(R.id.photo_booth_camera_view);
            // The view switches cameras itself; processPhoto later reads
            // PhotoBoothCameraView.cameraId to decide whether to flip.
            cameraView.flipCamera();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}
