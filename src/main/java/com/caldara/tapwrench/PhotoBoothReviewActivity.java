/*
 * Shows the framed photo whose file path arrives under PHOTO_BOOTH_IMAGE_PATH, and offers a share
 * action. loadImage decodes the file at full size when the activity is created. The Share menu
 * item sends the same file as a file Uri through an ACTION_SEND chooser. Home and back both finish
 * the activity.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.caldara.tapwrench.util.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PhotoBoothReviewActivity extends BaseActivity {

    private String imagePath;
    private static int shareButtonId = Menu.FIRST;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is read directly, so this activity expects to be started with the bundle
        // PhotoBoothCameraActivity sends.
        imagePath = getIntent().getExtras().getString(Parcels.PHOTO_BOOTH_IMAGE_PATH.toString());
        setContentView(R.layout.photo_booth_review);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        ImageView image = (ImageView) findViewById(R.id.photo_booth_image);
        image.setImageBitmap(loadImage());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Track the screen view
        AppConfig.trackView(this, "Photo Booth Frame");
    }

    private Bitmap loadImage() {
        Bitmap image = null;
        
        try {
            File file = new File(imagePath);
            FileInputStream stream = new FileInputStream(file);
            // On an IOException the method returns whatever was decoded before it, or null if the
            // file could not be opened, and the ImageView is then left empty.
            image = BitmapFactory.decodeStream(stream);

            // The orientation is read but not applied to the image
            ExifInterface ei = new ExifInterface(file.getPath());
            ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            stream.close();
        } catch (IOException e) {}
        
        return image;
    }

    public void onShareButtonTapped() {
        // Intent - share photo    	
    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    	intent.setType("image/jpeg");
    	// The path is sent as a file Uri, with image/jpeg as the type the chooser's targets must
    	// accept.
    	intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
    	startActivity(Intent.createChooser(intent, "Share photo"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareButton = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");
        shareButton.setIcon(R.drawable.ic_action_share);
        shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Returning true makes the menu with the share item show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == shareButtonId) {
            onShareButtonTapped();
        } else if (id == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}
