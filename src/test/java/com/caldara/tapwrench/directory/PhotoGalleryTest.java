package com.caldara.tapwrench.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.util.CacheUtil;

/** The gallery's thumbnails; a tap opens the photo, and a swipe moves through the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest
{
    @Test
    public void thumbnailsThenZoomedPhotoThatSwipes() throws Exception
    {
        Activity screen = DirectoryRunner.open("Photos");
        GridView grid = (GridView) screen.findViewById(R.id.photo_gallery_grid);
        assertEquals(3, grid.getChildCount());

        // the gallery goes to the zoom as a parcel, a photo with an unreadable date in it
        grid.getChildAt(1).findViewById(R.id.gallery_photo).performClick();
        ImageSwitcher photo = (ImageSwitcher) AppRunner.nextParcelled(screen).findViewById(R.id.photo_zoom_image);
        assertTrue(holds(photo, "photo-garden.png"));

        swipe(photo, 300, 20); // right to left: the next photo
        assertTrue(holds(photo, "photo-river.png"));
        swipe(photo, 20, 300);
        swipe(photo, 20, 300);
        assertTrue(holds(photo, "photo-hall.png"));
    }

    private static void swipe(ImageSwitcher view, float fromX, float toX)
    {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 200, 0));
        AppRunner.idle();
    }

    /** Whether the switcher was handed the photo at the zoom size (12_), as the screen fetched it. */
    private static boolean holds(ImageSwitcher view, String name)
    {
        Drawable photo = CacheUtil.imageCache.get("http://127.0.0.1:8089/assets/100/12_" + name);
        for (int i = 0; i < view.getChildCount(); i++)
            if (photo != null && ((ImageView) view.getChildAt(i)).getDrawable() == photo)
                return true;
        return false;
    }
}
