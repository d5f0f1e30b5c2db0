/*
 * Displays one floor map image, decoded from a file path, in a zoomable image view sized to the
 * full display. An enlarge button asks the hosting FloorMapActivity to zoom the image from that
 * button. The path is set only through the one-argument constructor and is released on detach,
 * along with the view and its drawable.
 */
package com.belritix.smartmansions.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.displayingbitmaps.ui.TouchImageView;

public class FloorMapViewFragment extends Fragment{

	public static final String TAG = "FloorMapViewFragment -";
	private TouchImageView mMapView;
	private ImageView mEnlargeButton;
	private String mFloorMapPath;
	
	public FloorMapViewFragment() {}

	public FloorMapViewFragment(String floorMapPath){
		mFloorMapPath = floorMapPath;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.floor_map_fragment, container, false);			

		// Display metrics give the screen size in pixels, and that size becomes the map view's
		// layout size.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);				
		
		mMapView = (TouchImageView) rootView
				.findViewById(R.id.floor_map_image);
		
		int imageWidth =  dm.widthPixels;
		int imageHeight = dm.heightPixels;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth,imageHeight);			
		mMapView.setLayoutParams(params);		
		// createFromPath returns null when the file cannot be decoded, which leaves the view
		// empty.
		mMapView.setImageDrawable(Drawable.createFromPath(mFloorMapPath));
		
		mEnlargeButton = (ImageView) rootView.findViewById(R.id.enlarge_button);
		
		mEnlargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				// Other host activities cause the click to be ignored.
				if(FloorMapActivity.class.isInstance(getActivity())){
					((FloorMapActivity)getActivity()).zoomImageFromThumb(v, mFloorMapPath);					
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the drawable and references on detach frees the decoded map image.
		mMapView.setImageDrawable(null);
		mMapView = null;
		mFloorMapPath = null;
		
	}
}
