/*
 * Shows a list of downloadable tours, drawing each row in one of four states from flags on its
 * DownloadTourListItem: download blocked, ready to download, downloading with progress, or
 * downloaded with open and delete controls. A click on a row button carries a ViewTag with the row
 * position and tour name. After a runtime permission check, it either opens existing content in
 * the hosting DownloadToursPopupActivity or starts DownloadService with a DownloadResultReceiver
 * that reports back to this adapter. onReceiveResult updates item flags, sends progress to a
 * shared DownloadProgressRunnable on the UI thread, and calls notifyDataSetChanged so getView
 * redraws. While one tour downloads, every other item is blocked; all are unblocked when it
 * finishes or fails.
 */
package com.belritix.smartmansions.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.PopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.service.DownloadResultReceiver;
import com.belritix.smartmansions.service.DownloadService;
import com.belritix.smartmansions.utils.DownloadTourListItem;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own click listener for every row button and as the receiver for download service
 * results, so all row, click and download state lives in the fields below.
 */
public class DownloadToursListAdapter extends ArrayAdapter<DownloadTourListItem> 
								      implements View.OnClickListener, 
									   		   DownloadResultReceiver.Receiver{
	
	public static final String TAG = "DownloadToursList :-";
	/**
	 * Backing items read by getCount, getView and every flag-changing method; item indexes double
	 * as row positions and as the position sent to and echoed by the download service.
	 */
	private ArrayList<DownloadTourListItem> mListData;  
	/**
	 * Holds the item only while getView builds a row; getView clears it before returning.
	 */
	private DownloadTourListItem mListItem;							
	/**
	 * A new receiver is created for each download that startActualFileDownload begins.
	 */
	private DownloadResultReceiver mReceiver;
	/**
	 * Set as the tag of row buttons and the name label so onClick can recover the row position,
	 * the tour name used for path and content lookups, the display name, and for download buttons
	 * the progress views.
	 */
	public class ViewTag{
		int position; //Placeholder to maintain listitem of the view
		SeekBar progress; //Placeholder to maintain progress bar of the listitem
		String title; 
		String displayTitle;
		TextView progressText;//Placeholder to maintain progress text of the listitem
		
		public ViewTag(int position,SeekBar progress,TextView progressText, String title,String displayTitle){
			this.position = position;
			this.progress = progress;
			this.title = title;
			this.progressText = progressText;
			this.displayTitle = displayTitle;
		}
		
		/**
		 * Position -1 means no row; progressText and displayTitle are left null.
		 */
		public ViewTag(){
			this.position = -1;
			this.progress = null;
			this.title = null;
		}
	}	
	
    /**
     * Caches the child views of one inflated row and is stored as that row's tag. mListPosition is
     * rewritten on every reuse because the setup methods fetch the item through it.
     */
    static class ViewHolder {		
	    
    	RelativeLayout mDeleteContentLayout;
    	Button mDownloadText;
    	LinearLayout mProgressLayout;
    	SeekBar mDownloadProgressBar;
    	TextView mMansionName; 
    	TextView mDownloadProgressText; 
        Button mDeleteTourText;
        ImageView mDeleteTourButton;   
  	    int mListPosition;
    }
    /**
     * Holder of the row most recently built by getView; the progress block at the end of setupView
     * reads it.
     */
    private ViewHolder mViewHolder;
    private Activity mContext;
  
	 
    /**
     * True from STATUS_STARTED or STATUS_RUNNING until STATUS_FINISHED or STATUS_ERROR.
     */
    private boolean isDownloadInProgress = false;
    /**
     * Set by stopDownloadFile so the next STATUS_ERROR shows no failure popup; onReceiveResult
     * resets it after that one error.
     */
    private boolean isSilentFailure = false;
	/**
	 * When true, the first time getView draws mStartAutodownloadPosition as not downloaded it
	 * starts that download, then the flag is cleared so later redraws do not start it again.
	 */
	private boolean mStartAutodownload = false;
	private int mStartAutodownloadPosition = 0;
	/**
	 * NOT_DOWNLOADING means no row is downloading.
	 */
	private int mDownloadingPosition = NOT_DOWNLOADING;
	/**
	 * One runnable shared by all rows. setupView repoints its views as list rows are recycled;
	 * when its bar is null, run does nothing.
	 */
	private DownloadProgressRunnable mDownloadProgressRunnable;
	/**
	 * This field and mStartDownloadTourName record the tour that waits for a permission result, so
	 * goToTour can act on it later.
	 */
	private int mStartDownloadPosition = -1;
	private String mStartDownloadTourName = null;
	private TextView mProgressText;
	private FeatureConfiguration mFeatures;

    private static final int NOT_DOWNLOADING = -1;
    
    /**
     * Stores per-tour password-entry flags; both list constructors build it on the application
     * context.
     */
    protected SharedPreferencesManager mSharedPreferencesManager;
    
	/**
	 * Carries the latest progress numbers from onReceiveResult to the views of the row that shows
	 * the downloading position; it is posted with runOnUiThread.
	 */
	private class DownloadProgressRunnable implements Runnable{

		public SeekBar mProgressUpdater;
		public TextView mCurrentProgressUpdate;
		private int mTotalSize;
		private int mCurrentProgress;
		private long mProgressPercentage;
		private String mProgressString;
		
		public DownloadProgressRunnable(SeekBar progressBar,TextView progressText){
			mProgressUpdater = progressBar;
			mCurrentProgressUpdate = progressText;
		}
		
		/**
		 * Takes the total first and the current value second, which is the reverse of
		 * updateProgress's argument order.
		 */
		public void setParams(int totalSize,int currentProgress,String progressString){
			mTotalSize = totalSize;
			mCurrentProgress = currentProgress;
			mProgressString = progressString;
		}

		@Override
		public void run() {
			if (mProgressUpdater != null) {
				if (TextUtils.isEmpty(mProgressString)) {
					mProgressUpdater.setMax(mTotalSize);
					mProgressUpdater.setVisibility(View.VISIBLE);
					mProgressUpdater.setProgress(mCurrentProgress);
					if (mTotalSize > 0){
						mProgressPercentage = getCurrentProgressPercentage();
					}
					mCurrentProgressUpdate.setText(String.valueOf(mProgressPercentage) + mContext.getResources().getString(R.string.download_progress_text));
				} else {
					mCurrentProgressUpdate.setText(mProgressString);
					mProgressUpdater.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Reads the value back from the bar after setProgress, so it uses the value the SeekBar
		 * clamped to its max. The product is a long so totals above about 21 million do not
		 * overflow an int. Example: 2,500,000 of 10,000,000 gives 250,000,000 / 10,000,000 = 25.
		 */
		public long getCurrentProgressPercentage(){
			long currentProgress = mProgressUpdater.getProgress();
			
			long tempValue = 100 * currentProgress;			
			
			long progressPercent = tempValue/mTotalSize;
			FileLog.d(TAG ,"mProgressPercentage :" + progressPercent + " Current Progress :" + currentProgress + " Total Size :" + mTotalSize + "temp value :" + tempValue);
			return progressPercent;
		}
		
	}
	
	public DownloadToursListAdapter(){
		this(null,R.layout.download_content_list_item,null);
	}
    /**
     * Auto-download stays off and mFeatures is left unset on this path.
     */
    public DownloadToursListAdapter(Activity context, int rowViewId, ArrayList<DownloadTourListItem> objects) {
        super(context, rowViewId, objects);
        mContext = context;
        mListData = objects;
        mSharedPreferencesManager=new SharedPreferencesManager(mContext.getApplicationContext(), "smartmantionsprefsfile");
    }

    /**
     * startAutoDownload and startPosition make the row at that position begin downloading the
     * first time getView draws it as not downloaded.
     */
    public DownloadToursListAdapter(Activity context,int mantionsrowViewId, ArrayList<DownloadTourListItem> objects,boolean startAutoDownload,int startPosition) {
        super(context, mantionsrowViewId, objects);
        mContext = context;
        mFeatures = new FeatureConfigurationImpl(mContext.getResources()) {};
        mSharedPreferencesManager=new SharedPreferencesManager(mContext.getApplicationContext(), "smartmantionsprefsfile");
        mListData = objects;
        mStartAutodownload = startAutoDownload;
        mStartAutodownloadPosition = startPosition;
    }

    @Override
    public int getCount() {
        // Counts mListData, so a list installed by setListData is what the ListView sees.
        return mListData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {    	
	    mListItem = mListData.get(position);

  		if (convertView == null) {
  			 LayoutInflater inflater = (LayoutInflater) mContext
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             convertView = inflater.inflate(R.layout.download_content_list_item, parent,
                                            false);
             mViewHolder = new ViewHolder();
             mViewHolder.mMansionName = (TextView) convertView.findViewById(R.id.mansion_list_item_text);
             TypefaceUtils.setTypeFace(mViewHolder.mMansionName, Typeface.NORMAL);
             mViewHolder.mMansionName.setOnClickListener(this);

             mViewHolder.mDownloadText = (Button) convertView.findViewById(R.id.mansion_list_item_download_text);
             mViewHolder.mDownloadText.setOnClickListener(this);
             TypefaceUtils.setTypeFace(mViewHolder.mDownloadText, Typeface.NORMAL);
           
             mViewHolder.mDeleteContentLayout = (RelativeLayout) convertView.findViewById(R.id.mansion_content_delete_layout);
             
             mViewHolder.mDeleteTourButton = (ImageView) convertView.findViewById(R.id.delete_content_button);
             mViewHolder.mDeleteTourButton.setOnClickListener(this);

             mViewHolder.mDeleteTourText = (Button) convertView.findViewById(R.id.delete_content_text);
             mViewHolder.mDeleteTourText.setOnClickListener(this);
             TypefaceUtils.setTypeFace(mViewHolder.mDeleteTourText, Typeface.NORMAL);

             mViewHolder.mProgressLayout = (LinearLayout) convertView.findViewById(R.id.mansion_content_downloading_progress);

             mViewHolder.mDownloadProgressBar = (SeekBar) convertView.findViewById(R.id.progress_bar);
             mViewHolder.mDownloadProgressText = (TextView) convertView.findViewById(R.id.progress_bar_progress_text);
             TypefaceUtils.setTypeFace(mViewHolder.mDownloadProgressText, Typeface.NORMAL);
            
             mViewHolder.mListPosition = position;
             convertView.setTag(mViewHolder);
             
             FileLog.d(TAG, "Progress bar initialized mDownloadProgressBar :" + mViewHolder.mDownloadProgressBar.getId());

  		}else {
  			 mViewHolder = (ViewHolder) convertView.getTag();
  			 // A recycled row may now show a different item, so the position the setup methods use
  			 // is refreshed first.
  			 mViewHolder.mListPosition = position;
         }

		setupView(position,mViewHolder,mListItem);
		mListItem = null;	
		return convertView;
    }
    
    /**
     * Picks the row state in this priority: downloading blocked, downloading, not downloaded
     * (possibly auto-started), then downloaded. Afterwards it binds or unbinds the shared progress
     * runnable for this row.
     */
    public void setupView(int position,ViewHolder holder,DownloadTourListItem listItem){      

	      holder.mMansionName.setText(listItem.getListItemDisplayLabel());
		  holder.mMansionName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(listItem.getListItemIconRes()), null, null, null);
		  holder.mMansionName.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.compound_drawable_padding));
		  
	      System.out.println("Coming here to setup view");
	      // This state is set on every other item while one tour downloads, so the download button
	      // is greyed and unclickable.
	      if (listItem.isTourDownloadingDisabled()) {
	    	  System.out.println("Coming here to disable downloading");
	    	  holder.mDownloadText.setVisibility(View.VISIBLE);
	    	  holder.mDownloadText.setTextColor(mContext.getResources().getColor(
						R.color.solid_grey_xlight));
	    	  holder.mDownloadText.setClickable(false);
	    	  holder.mDeleteContentLayout.setVisibility(View.GONE);
	    	  holder.mProgressLayout.setVisibility(View.GONE); 
	      } else if(listItem.isTourDownloading()){
	    	  System.out.println("Coming here to enable downloading progress");
	    	// Tour download in progress in download service
				setDownloadingView(holder);
           }else{
	    	
               if (listItem.isTourDownloaded() == false) {
            	   // Builds the same tag a click would. setDownloadView runs first so the row's
            	   // tags exist, then startAutoDownloadFile begins the download and
            	   // disableTourDownloading marks this item downloading and blocks the others.
            	   if (mStartAutodownload
       					&& position == mStartAutodownloadPosition) {
						ViewTag tagObj = new ViewTag(position,
								holder.mDownloadProgressBar,
								holder.mDownloadProgressText,
								listItem.getListItemLabel(), listItem.getListItemDisplayLabel());
						setDownloadView(position, holder);
						startAutoDownloadFile(tagObj);// start auto download
						disableTourDownloading(tagObj.position, mListData);
						mStartAutodownload = false;

					} else {
						System.out.println("Coming here to enable download");
						//Available for download
						setDownloadView(position, holder);												
					}                            	 

               }else{
	    	   System.out.println("Coming here to show download done");
	    	  
            	   // A downloaded tour is disabled while another tour downloads, so its open
            	   // control is drawn greyed.
            	   if (listItem.isTourDisabled()) {
            		   setDownloadedView(holder,false);
            	   } else {
            		   setDownloadedView(holder,true);
            	   }
               }
          }
          
	      // Three cases follow. If this row shows the downloading position and no runnable exists,
	      // one is created on this row and reset to zero. If a runnable exists, it is repointed at
	      // this recycled row's views. If this row shows another position, its bar is zeroed and
	      // the runnable is detached from its views so progress is not painted on it.
	      if(position == mDownloadingPosition && mDownloadProgressRunnable == null){
				mDownloadProgressRunnable = new DownloadProgressRunnable(holder.mDownloadProgressBar,holder.mDownloadProgressText);
				updateProgress(0,0,null);
		  }else if(position == mDownloadingPosition && mDownloadProgressRunnable != null){
			    FileLog.e(TAG, "Downloading position :" + mDownloadingPosition + "List position :" + position);
				// mViewHolder is the holder getView just set, the same object as holder when
				// called from getView.
				mDownloadProgressRunnable.mProgressUpdater = mViewHolder.mDownloadProgressBar;
				mDownloadProgressRunnable.mCurrentProgressUpdate = mViewHolder.mDownloadProgressText;
			}else if(mDownloadProgressRunnable != null && position != mDownloadingPosition){
				FileLog.e(TAG, "Downloading position :" + mDownloadingPosition + "List position :" + position);
				mViewHolder.mDownloadProgressBar.setProgress(0);				
				if(mDownloadProgressRunnable.mProgressUpdater == mViewHolder.mDownloadProgressBar){
					mDownloadProgressRunnable.mProgressUpdater = null; 
				}
				if(mDownloadProgressRunnable.mCurrentProgressUpdate == mViewHolder.mDownloadProgressText){
					mDownloadProgressRunnable.mCurrentProgressUpdate = null;  
				}						
			}
		
    }

    
	/**
	 * Hides the download button and progress and shows the delete area. It tags the delete icon,
	 * the name and the delete text with the row's tour. clickable only affects the name and the
	 * delete text, which is greyed when false; the delete icon keeps its listener.
	 */
	public void setDownloadedView(ViewHolder holder,boolean clickable) {
		holder.mDownloadText.setVisibility(View.GONE);
		holder.mDeleteContentLayout.setVisibility(View.VISIBLE);
		holder.mProgressLayout.setVisibility(View.GONE);		
		
		DownloadTourListItem listItem = mListData.get(holder.mListPosition);
		holder.mDeleteTourButton.setTag(new ViewTag(holder.mListPosition, null, null, listItem.getListItemLabel(), listItem.getListItemDisplayLabel()));
		
		holder.mMansionName.setClickable(clickable);
		holder.mMansionName.setTag(new ViewTag(holder.mListPosition, null, null, listItem.getListItemLabel(), listItem.getListItemDisplayLabel()));

		holder.mDeleteTourText.setClickable(clickable);
		holder.mDeleteTourText.setEnabled(clickable);
		if(!clickable){
			holder.mDeleteTourText.setTextColor(mContext.getResources().getColor(
					R.color.solid_grey_xlight));
		}else{
			holder.mDeleteTourText.setTextColor(mContext.getResources().getColor(
					R.color.solid_black));
		}
		holder.mDeleteTourText.setTag(new ViewTag(holder.mListPosition, null, null, listItem.getListItemLabel(), listItem.getListItemDisplayLabel()));
		
	}


	/**
	 * Starts the text at 0 plus the suffix; live numbers arrive later through the progress
	 * runnable.
	 */
	public void setDownloadingView(ViewHolder holder) {
		holder.mDownloadText.setVisibility(View.GONE);
		
		holder.mDeleteContentLayout.setVisibility(View.GONE);
				
		holder.mDownloadProgressText.setText(String.valueOf(0) + mContext.getResources().getString(R.string.download_progress_text));						
				
		holder.mProgressLayout.setVisibility(View.VISIBLE);
		
		
		holder.mMansionName.setClickable(false);
				
		holder.mDeleteTourText.setClickable(false);		
	}


	/**
	 * The tags set here include the row's progress bar and text, which startAutoDownloadFile binds
	 * the runnable to; a clicked download uses only the position and title.
	 */
	public void setDownloadView(int position,ViewHolder holder){
		holder.mDownloadText.setTextColor(mContext.getResources().getColor(
					R.color.solid_black));
		holder.mDownloadText.setClickable(true);
		holder.mDownloadText.setVisibility(View.VISIBLE);
		
		holder.mProgressLayout.setVisibility(View.GONE);		
		holder.mDeleteContentLayout.setVisibility(View.GONE);	
		
		FileLog.d(TAG,
				" setDownloadView for \t" + holder.mListPosition + "\t"
						+ holder.mDownloadProgressBar + "\t"
						+ holder.mDownloadProgressText + "\t"
						+ mListData.get(holder.mListPosition).getListItemLabel());
		
		DownloadTourListItem listItem = mListData.get(holder.mListPosition);
		holder.mDownloadText.setTag(new ViewTag(position, holder.mDownloadProgressBar, holder.mDownloadProgressText, listItem.getListItemLabel(), listItem.getListItemDisplayLabel()));
		
		holder.mMansionName.setClickable(true);

		holder.mDeleteTourText.setClickable(true);		
		
		holder.mMansionName.setTag(new ViewTag(position, holder.mDownloadProgressBar, holder.mDownloadProgressText, listItem.getListItemLabel(), listItem.getListItemDisplayLabel()));
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		FileLog.d(TAG, " onClick called " + id );
		if(v.getId() == R.id.delete_content_text){
			
			ViewTag tagObj = ((ViewTag)v.getTag());
			mStartDownloadTourName = tagObj.title;
			mStartDownloadPosition = tagObj.position;
			checkPermissionAndGoToTour(); 
		}else if (v.getId() == R.id.delete_content_button) {
			sendClickEventTracking("Delete Tour", "Delete Tour");
			ViewTag tagObj = ((ViewTag)v.getTag());
			// The delete icon's tag is only set in setDownloadedView, so it may be missing on a
			// row that was never drawn as downloaded.
			final String tourName = (tagObj != null)?tagObj.title:null;
			final String displayTitle = (tagObj != null)?tagObj.displayTitle:null;
			if(tourName != null && DownloadToursPopupActivity.class.isInstance(mContext))
			{
				showDeleteConfirmationPopup(displayTitle,tourName,tagObj.position);
			}
		}else if (v.getId() == R.id.mansion_list_item_download_text) {//Download tour content 
			
			FileLog.d(TAG, "Tour content download started .. refresh view ");
			
			ViewTag tagObj = ((ViewTag)v.getTag());
			sendClickEventTracking(tagObj.title, tagObj.title);
			startDownloadFile(tagObj.position, tagObj.title);
		}
	}
	
	/**
	 * Marks the item at listItemPositionToSkip as downloading. Other items that are not downloaded
	 * become download-blocked, and downloaded ones become disabled. Example: [A downloaded, B, C]
	 * with skip 1 leaves A disabled, B downloading and C blocked.
	 */
	public void disableTourDownloading(int listItemPositionToSkip,ArrayList<DownloadTourListItem> listData){
		
		//Disable all other items if one is in download mode.
		for(int index=0;index < listData.size();index++){
			 // A null entry also takes this branch, which marks the skipped item again and leaves
			 // the null entry untouched.
			 if(index==listItemPositionToSkip || listData.get(index) == null){
				 listData.get(listItemPositionToSkip).setTourDownloading(true);
				 continue;
			}else {
				 if(listData.get(index).isTourDownloaded() == false){
					 listData.get(index).setTourDownloadingDisabled(true);
				 }else{
	    			//Disable playing other downloaded items
	    			listData.get(index).setTourDisabled(true);
				}
			}
		}
	}

	/**
	 * Shows or hides the host activity's cancel control.
	 */
	public void toggleTourDownloadingCancel(boolean showCancel){
		if(mContext != null){
			int visibility = showCancel?View.VISIBLE:View.GONE;
			((DownloadToursPopupActivity)mContext).toggleDownloadCancel(visibility);		
		}
	}
	
	/**
	 * Reverses disableTourDownloading. The item at listItemPositionToSkip gets downloaded set to
	 * setDownloaded and its downloading flags cleared, other downloaded items are re-enabled, and
	 * the rest have all three flags cleared. Success passes true so the row shows the downloaded
	 * view; an error passes false so it returns to the download view.
	 */
	public void enableTourDownloading(int listItemPositionToSkip,ArrayList<DownloadTourListItem> listData,boolean setDownloaded){		
		//Enable all other items if one is downloaded.
		for(int index=0;index < listData.size();index++){
			DownloadTourListItem listItem = listData.get(index);
			if(index==listItemPositionToSkip || listItem == null){
				listData.get(listItemPositionToSkip).setTourDownloaded(setDownloaded);
				listItem.setTourDownloadingDisabled(false);
				listItem.setTourDownloading(false);
			}else{
				if(listItem.isTourDownloaded())
					listItem.setTourDisabled(false);
				else{
					listItem.setTourDownloadingDisabled(false);
					listItem.setTourDownloading(false);
					listItem.setTourDownloaded(false);
				}				
			}
		}		
	}
	
	/**
	 * Needs mDownloadProgressRunnable to exist. Values are stored either way, but the runnable is
	 * only posted when the host is a DownloadToursPopupActivity.
	 */
	public void updateProgress(int currentProgress,int totalSize,String processText){
		mDownloadProgressRunnable.setParams(totalSize, currentProgress,processText);
		if(DownloadToursPopupActivity.class.isInstance(mContext)) {
			((DownloadToursPopupActivity)mContext).runOnUiThread(mDownloadProgressRunnable);
		}
	}

	/**
	 * Binds the runnable to this row's views and resets it to zero before the service reports, so
	 * the row shows 0 at once.
	 */
	private void startAutoDownloadFile(ViewTag tagObj) {		
		FileLog.d(TAG, "Tour content download started .. refresh view ");		
		
		mDownloadProgressRunnable = new DownloadProgressRunnable(tagObj.progress,tagObj.progressText);
		updateProgress(0,0,null);
		startDownloadFile(tagObj.position, tagObj.title);
	}

	/**
	 * The caller must set mStartDownloadTourName and mStartDownloadPosition first, as onClick
	 * does. If any permission is missing it only requests them; otherwise it calls goToTour at
	 * once.
	 */
	public void checkPermissionAndGoToTour() {
		ArrayList<String> pendingPermission = getPendingPermissions();
			if(!pendingPermission.isEmpty()){
				String[] permArray = pendingPermission.toArray(new String[pendingPermission.size()]);
				// Request code 106 marks a pending open or download. mStartDownloadTourName and
				// mStartDownloadPosition hold the tour for goToTour.
				ActivityCompat.requestPermissions(mContext, permArray, DownloadToursPopupActivity.TOUR_PERMISSIONS_REQUEST);
			}else{
				goToTour();
			}	
	}

	/**
	 * Acts on the stored pending tour: it opens the tour when the host reports its content is
	 * present, otherwise it downloads it.
	 */
	public void goToTour() { 
		FileLog.d(TAG, "goToTour ");

		final String tourName = mStartDownloadTourName;
		final int position = mStartDownloadPosition;
		FileLog.d(TAG, "goToTour called with mStartDownloadTourName " + mStartDownloadTourName + " And mStartDownloadPosition "  + mStartDownloadPosition);
		if(((DownloadToursPopupActivity)mContext).isContentAvailable(tourName)){
			((DownloadToursPopupActivity)mContext).goToTour(tourName);
		}else{
			FileLog.d(TAG, "Tour content download started .. refresh view ");
			startDownloadFile(position,tourName);
		}
	}

	/**
	 * Permissions are checked again here because the download button and auto-download reach this
	 * without going through checkPermissionAndGoToTour.
	 */
	public void startDownloadFile(int position,String tourName) {
		ArrayList<String> pendingPermission = getPendingPermissions();
			if(!pendingPermission.isEmpty()){
				String[] permArray = pendingPermission.toArray(new String[pendingPermission.size()]);
				// The pending tour is stored before request code 106 so the download can resume
				// once permissions are granted.
				mStartDownloadPosition = position;
				mStartDownloadTourName = tourName;
				ActivityCompat.requestPermissions(mContext, permArray, DownloadToursPopupActivity.TOUR_PERMISSIONS_REQUEST);
			}else{
				startActualFileDownload(position,tourName);
			}				
	}

	/**
	 * Runs only under DownloadToursPopupActivity. The empty-path check comes before any flag
	 * change so a tour without a download path leaves the list untouched. After that it blocks the
	 * other items, redraws, records the downloading position, and starts the service.
	 */
	public void startActualFileDownload(int position,String tourName) {
		
		if(mContext instanceof DownloadToursPopupActivity){
			String ftpFilePath = ((DownloadToursPopupActivity)mContext).getDownloadPath(tourName);
			String mansionId = ((DownloadToursPopupActivity)mContext).getMansionId(tourName);
			
			if(TextUtils.isEmpty(ftpFilePath)){
				FileLog.d(TAG, "Tour download path is null do not start download");
				return;
			}
			disableTourDownloading(position, mListData);
			notifyDataSetChanged();
			setDownloadingPosition(position);
			
			String diskPath = SmartMansion.getContentStoragePath();
			
			String downloadDirPath = diskPath + "/download";
			String savePath = diskPath + "/" + mansionId;
			
			File downloadDirFile = new File(downloadDirPath);			
			if(!downloadDirFile.exists()){
				downloadDirFile.mkdirs();
			}			
			
			// The substring keeps the leading slash. Example: "/tours/x.zip" yields
			// ".../download//x.zip", which java.io.File normalizes to ".../download/x.zip".
			String filePath = downloadDirFile.getAbsolutePath()+"/"+ftpFilePath.substring(ftpFilePath.lastIndexOf("/"));
			File fileObject = new File(filePath);
						
			// The Handler is bound to the calling thread's looper, and results are handed to
			// onReceiveResult through it.
			mReceiver = new DownloadResultReceiver(new Handler());
			mReceiver.setReceiver(this);
			
			Intent intent = new Intent(mContext, DownloadService.class);
			
			intent.putExtra("fileftpurl", ftpFilePath);
			intent.putExtra("receiver", mReceiver);
			intent.putExtra("filepath",fileObject.getAbsolutePath());
			// The service sends this position back under the same key, and onReceiveResult uses it
			// to find the item.
			intent.putExtra("filepositioninlist", position);
			intent.putExtra("savepath", savePath);
			
			mContext.startService(intent);		
		}
	}
	

	/**
	 * Raises isSilentFailure before broadcasting the "stop" action so the error that follows shows
	 * no popup; position is not used.
	 */
	public void stopDownloadFile(int position) {
		isSilentFailure = true;
		Intent intent = new Intent();
		intent.setAction("stop");
		mContext.sendBroadcast(intent);
	}

	private void showFailurePopup() {
		FileLog.d(TAG, "goToTour ");
		sendEventTracking("Download Failed","Download Failed");
		PopupActivity.launchPopup(mContext,
				mContext.getString(R.string.popup_download_tour_content_status_text), true, 
				R.string.popup_download_tour_content_message_text, 
				0,
				R.string.popup_button_ok, 
				PopupActivity.REQUEST_CODE_MESSAGE);
	}

	/**
	 * Returns the item to the not-downloaded state. If any item is still downloading it is blocked
	 * again, so it cannot start a second download.
	 */
	public void refreshView(boolean needRefresh,int position) {
		if(needRefresh){
			// Reset the list item's download flags
			mListData.get(position).setTourDownloaded(false);						
			mListData.get(position).setTourDownloading(false);
			mListData.get(position).setTourDownloadingDisabled(false);
			
			// Keep the item disabled while another tour is downloading
		        for(int index = 0; index< mListData.size(); index++) {
		          if (mListData.get(index).isTourDownloading() ==true) {
		             mListData.get(position).setTourDownloadingDisabled(true);
		          }
		        }
			notifyDataSetChanged();
		}
	}
	public void refreshView() {
		notifyDataSetChanged();
	}
	
	private void showDeleteConfirmationPopup(final String tourDisplayTitle, final String tourName, final int position){
		if(DownloadToursPopupActivity.class.isInstance(mContext))
		{
			((DownloadToursPopupActivity)mContext).showDeleteConfirmationPopup(tourDisplayTitle, tourName, position);
		}
	}
	
	public boolean isDownloadInProgress() {
		return isDownloadInProgress;
	}


	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		int position = -1;
	    switch (resultCode) {
	        case DownloadService.STATUS_STARTED:
	        	toggleTourDownloadingCancel(true);
	        	if(resultData != null){
	        		position = resultData.getInt("filepositioninlist");
	        		isDownloadInProgress = true;
	        		DownloadTourListItem listItem =  mListData.get(position);
	        		listItem.setTourDownloading(true);	        		
	        		notifyDataSetChanged();
	        	}	            
	            break;
	        case DownloadService.STATUS_RUNNING:
	            if(resultData.getString("process") != null){
	                // "progress" holds the current and total sizes as strings; with a "process"
	                // message, run shows that text instead of a percentage. Example:
	                // {"512","1024"} with no message shows 50.
	                updateProgress(Integer.parseInt(resultData.getStringArray("progress")[0]),Integer.parseInt(resultData.getStringArray("progress")[1]),resultData.getString("process"));
		            isDownloadInProgress = true;
	            }else if(resultData.getStringArray("progress") != null && resultData.getStringArray("progress")[0] != null &&  resultData.getStringArray("progress")[1] != null) {
	            	updateProgress(Integer.parseInt(resultData.getStringArray("progress")[0]),Integer.parseInt(resultData.getStringArray("progress")[1]),null);
	            }
	            isDownloadInProgress = true;
	            break;
	        case DownloadService.STATUS_FINISHED:
	        	isDownloadInProgress = false;
	        	
	            if(resultData != null){
	            	position = resultData.getInt("filepositioninlist");
	            	if(mProgressText != null && resultData.getString("process") != null){
	                	mProgressText.setText(resultData.getString("process"));
	                }
	                enableTourDownloading(position, mListData,true);
	                toggleTourDownloadingCancel(false);
	                notifyDataSetChanged();
	            }	  
	            // The size check guards the lookup before the host is told which tour finished.
	            if(DownloadToursPopupActivity.class.isInstance(mContext) && mListData != null && mListData.size() > position){
	            	DownloadTourListItem listItem =  mListData.get(position);	            	
	               ((DownloadToursPopupActivity)mContext).downloadComplete(listItem.getListItemLabel());
            	}
	            break;
	        case DownloadService.STATUS_ERROR:
	        	// Zeroes the bound progress views before the list is redrawn.
	        	updateProgress(0,0,null);	 
	        	if(resultData != null){
	        		position = resultData.getInt("filepositioninlist");
	        	}
	            if (isSilentFailure) {
					isSilentFailure = false;
				} else {
					showFailurePopup();
				}
	            isDownloadInProgress = false;
	            enableTourDownloading(position, mListData,false);
	            toggleTourDownloadingCancel(false);
	            notifyDataSetChanged();	            
	            break;
	    }
	}
	
	/**
	 * Both tracking helpers need the application context to be a SmartMansionApplication.
	 */
	protected boolean sendEventTracking(String category, String action){
    	return ((SmartMansionApplication)mContext.getApplicationContext()).
    			getInstrumentation().event(category, action);
    }
    
    protected boolean sendClickEventTracking(String category, String action){
    	return ((SmartMansionApplication)mContext.getApplicationContext()).
    			getInstrumentation().buttonClick(category, action);
    }
	
	public void setDownloadingPosition(int position){
		FileLog.d(TAG, "setDownloadingPosition " + position );
		mDownloadingPosition = position;
	}
	
	public int getDownloadingPosition(){
		FileLog.d(TAG, "getDownloadingPosition " );
		return mDownloadingPosition;
	}
	
	protected void setTourPasswordEntryPreference(boolean passwordEntered, String tourName) 
	{
		// Example: tour "hall" gives key "valid_password_already_entered_hall"; commit writes it
		// to the preferences file.
		String key = "valid_password_already_entered".concat("_").concat(tourName);
		if(mSharedPreferencesManager != null) {
			mSharedPreferencesManager.putBoolean(key, passwordEntered);
			mSharedPreferencesManager.commit();
		}
	}
	
	/**
	 * Returns false when the key is absent or no preferences manager exists.
	 */
	protected boolean getTourPasswordEntryPreference(String tourName) 
	{
		boolean result = false;
		String key = "valid_password_already_entered".concat("_").concat(tourName);
		if(mSharedPreferencesManager != null) {
			result = mSharedPreferencesManager.getBoolean(key,false);
		}
		return result;
	}
	
	/**
	 * Clears the old list before replacing it, and does not redraw; call refreshView afterwards.
	 */
	public void setListData(ArrayList<DownloadTourListItem> listData) {
		if(mListData != null)
			mListData.clear();
		mListData = listData;
	}

    /**
     * Checks storage, then coarse and fine location; an empty result means all three are granted.
     */
    private ArrayList<String> getPendingPermissions(){
        ArrayList<String> pendingPermission = new ArrayList<String>();
            if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                pendingPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                pendingPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                pendingPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        return pendingPermission;
    }
}
