/*
 * Shows one gallery photo at a time, full screen, and pages through the gallery with horizontal
 * flings. The gallery and the starting index come from the hosting activity's intent extras, which
 * the gallery grid sets. Each photo is fetched at the 480 size by an async task into an
 * ImageSwitcher, which builds its two image views through makeView and cross-fades between them. A
 * GestureDetector fed from the switcher's touch listener reports flings to onFling, which moves
 * the selected index by one and loads that photo.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.models.PhotoGallery;
import com.caldara.tapwrench.models.PhotoGalleryImage;

import java.util.ArrayList;
import java.util.List;

public class PhotoZoomFragment extends FetchFragment implements
		ViewSwitcher.ViewFactory, GestureDetector.OnGestureListener
{
	/**
	 * Direction of the fling; LEFT advances to the next photo and RIGHT goes back.
	 */
	private enum DIRECTION
	{
		LEFT, RIGHT
	}
	
	public PhotoZoomFragment()
	{
	}
	
	/**
	 * Gallery parcelled by the grid screen; selected indexes its photo list.
	 */
	private PhotoGallery gallery;
	
	/**
	 * Index of the photo shown, kept between 0 and the photo count minus one by loadPhotoForSwipe.
	 */
	private int selected;
	
	/**
	 * Every fetch task started here; an entry is added for each load and none is removed.
	 */
	private List<FetchImageTask> imageFetchTasks = 
			new ArrayList<FetchImageTask>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.photo_zoom, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		
		ImageSwitcher iw = (ImageSwitcher) 
				getActivity().findViewById(R.id.photo_zoom_image);
		
		// setFactory calls makeView to create the switcher's two image views.
		iw.setFactory(this);
		iw.setInAnimation(AnimationUtils.loadAnimation(getActivity(), 
				android.R.anim.fade_in));
		iw.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), 
				android.R.anim.fade_out));
		
		//bind galleryModule
		gallery = getActivity()
				.getIntent().getExtras()
				.getParcelable(Parcels.PHOTO_GALLERY.toString());
		
		// A missing extra defaults to the first photo.
		selected = getActivity()
				.getIntent().getIntExtra("selected", 0);
		
		final GestureDetector gestureDetector = new GestureDetector(getActivity(), this);
		iw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning true claims the whole touch sequence, so the detector gets the move
				// and up events it needs to report a fling, even though onDown returns false.
				return true;
			}
		});

		// Shows the starting photo with the loading indicator.
		loadPhoto(selected);
	}

	private void loadPhoto(int index) {
		loadPhoto(index, true, false);
	}
	
	/**
	 * Each call starts a new task that draws into the switcher and becomes the switcher's tag;
	 * preloads turn the indicator off.
	 */
	private void loadPhoto(int index, Boolean showLoadingIndicator, Boolean isPreLoad) {
		Context context = getActivity().getApplicationContext();
		
		// index must lie within the gallery's photo list.
		PhotoGalleryImage img = gallery.getPhotos().get(index);

		ImageSwitcher iw = (ImageSwitcher) 
				getActivity().findViewById(R.id.photo_zoom_image);
		
		FetchImageTask task = new FetchImageTask(iw, 
				ImageDimensions.NORMAL_480, context.getAssets(), showLoadingIndicator);
		
		iw.setTag(task);
		
		imageFetchTasks.add(task);
		
		task.execute(img.getFileKey());
	}

	/**
	 * Loads each listed index without the loading indicator.
	 */
	private void preloadPhotos(List<Integer> photos) {
		for(Integer photo : photos) {
			loadPhoto(photo, false, true);
		}
	}

	private void loadPhotoForSwipe(DIRECTION direction)
	{
		// Bounds example: with 5 photos, a LEFT fling at index 4 or a RIGHT fling at index 0
		// changes nothing.
		int count = gallery.getPhotos().size();

		switch(direction) {
			case RIGHT:
				// Swipe the photo to the right
				// if we are not on the first image
				if(selected != 0 ) {
					selected -= 1;
					loadPhoto(selected);
				}
				break;
			// Only LEFT reaches here, since DIRECTION has two values.
			default:
				// Swipe the photo to the left
				// if we are not on the last image
				if(selected != count - 1 ) {
					selected += 1;
					loadPhoto(selected);
				}
		}
	}
	
	@Override
	public View makeView()
	{
		ImageView iv = new ImageView(getActivity());
		// image should be scaled as close as possible to the view.
		// In case it cannot be as large as the view,
		// the remainder of the view should be filled with the background color
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		iv.setBackgroundColor(Color.BLACK);
		
		return iv;
	}

	@Override
	public boolean onDown(MotionEvent event)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY)
	{
		Log.d("---onFling---", event1.toString() + event2.toString());
		
		// A finger that ends left of where it started counts as LEFT; equal x positions fall to
		// RIGHT. The method returns false either way.
		if (event1.getX() > event2.getX())
		{
			Log.v("--swipe__", "LEFT");
			loadPhotoForSwipe(DIRECTION.LEFT);
		}
		else
		{
			Log.v("--swipe__", "RIGHT");
			loadPhotoForSwipe(DIRECTION.RIGHT);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
				float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	// wire up respond to home button being tapped
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home closes the hosting activity.
		switch (item.getItemId())
		{
		case android.R.id.home:
			getActivity().finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
