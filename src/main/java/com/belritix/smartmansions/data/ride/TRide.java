/*
 * Describes one downloadable ride tour: its name and download path, plus the local content folder,
 * database, KML and hotel PDF paths derived from that download path. The paths are built under
 * SmartMansion.getContentStoragePath() when the object is constructed. The setters overwrite
 * single fields without recomputing the others.
 */
package com.belritix.smartmansions.data.ride;

import android.text.TextUtils;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.data.TMansionRoom;

import java.util.ArrayList;

public class TRide implements RideUserConstants {
	
	
	String mName;
	String mDownloadPath;
	String mContentPath;
	String mContentZipName;
	String mDatabaseName;
	String mKmlPath;
	String mHotelPdfPath;
	ArrayList<TMansionRoom> mRoomList = null;
	
	public TRide() {
		super();
		mName = null;
		mDownloadPath = null;
		mContentZipName = null;
		mContentPath = null;
		mDatabaseName = null;
		mKmlPath = null;
		mHotelPdfPath = null;
	}

	/**
	 * Takes the file name between the last slash and the last dot as the zip name. For
	 * "files/tour1.zip" and pdf "hotel.pdf" this gives content path storage/tour1, database
	 * tour1.sqlite, KML storage/tour1/tour1.kml and PDF storage/tour1/hotel.pdf.
	 */
	public TRide(String name, String downloadPath, String pdfName) {
        
        mName = name;
        mDownloadPath = downloadPath;
        mContentZipName = (downloadPath != null ) ? downloadPath.substring(downloadPath.lastIndexOf("/") + 1,
        		downloadPath.lastIndexOf(".")) : "";
        /* set database and kmlpath */
        if(!TextUtils.isEmpty(mContentZipName)) {
	        mContentPath = SmartMansion.getContentStoragePath() + "/" + mContentZipName;
	        mDatabaseName = mContentZipName.concat(DATABASE_EXTENSION);
	        mKmlPath = new String().concat(mContentPath).concat("/").concat(mContentZipName).concat(KML_EXTENSION);
	        mHotelPdfPath = mContentPath.concat("/").concat(pdfName);	        
        } else {
        	// With a null download path the zip name is empty, the content path ends in a bare
        	// slash, the database and KML names are empty and the PDF path stays null.
        	mContentPath = SmartMansion.getContentStoragePath() + "/" + mContentZipName;
        	mDatabaseName = "";
	        mKmlPath = "";	
        }
        
        mRoomList = null;
    }
	
	/**
	 * Here the substring starts at the slash itself, so "files/tour1.zip" gives "/tour1.sqlite"
	 * and "/tour1.kml". The content folder is named after the ride name, and the zip name and PDF
	 * path stay null.
	 */
	public TRide(ArrayList<TMansionRoom> roomList, String name, String downloadPath) {
        
        mRoomList = roomList;
        mName = name;
        mDownloadPath = downloadPath;
        String zipName = (downloadPath != null ) ? downloadPath.substring(downloadPath.lastIndexOf("/"),
        		downloadPath.lastIndexOf(".")) : "";
        /* set database and kmlpath */
        if(!TextUtils.isEmpty(zipName)) {
	        mDatabaseName = zipName.concat(DATABASE_EXTENSION);
	        mKmlPath = zipName.concat(KML_EXTENSION);	
        } else {
        	mDatabaseName = "";
	        mKmlPath = "";	
        }
        mContentPath = SmartMansion.getContentStoragePath() +
                "/" + mName;
        
    }

    public ArrayList<TMansionRoom> getRoomList() {
		return mRoomList;
	}
    
    public String getHotelPdfPath() {
		return mHotelPdfPath;
	}

    public void setRoomList(ArrayList<TMansionRoom> roomList) {
    	this.mRoomList = roomList;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        mDownloadPath = downloadPath;
    }
    
    public String getContentPath() {
		return mContentPath;
	}
    
    public String getContentZipName() {
		return mContentZipName;
	}
    public void setContentZipName(String mContentZipName) {
		this.mContentZipName = mContentZipName;
	}
    
	public void setContentPath(String mContentPath) {
		this.mContentPath = mContentPath;
	}

	public String getDatabaseName() {
		return mDatabaseName;
	}

	public void setDatabaseName(String mDatabaseName) {
		this.mDatabaseName = mDatabaseName;
	}

	public String getKmlPath() {
		return mKmlPath;
	}

	public void setKmlPath(String mKmlPath) {
		this.mKmlPath = mKmlPath;
	}

	/**
	 * Clears each room and drops the room list, then nulls the name, download path and content
	 * path. The zip name, database, KML and PDF path fields keep their values.
	 */
	public void clear(){
		if(mRoomList != null){
			for(TMansionRoom room : mRoomList){
				if(room != null)
					room.clear();
			}
			mRoomList.clear();
			mRoomList = null;
		}
		mName = null;
		mDownloadPath = null;
		mContentPath = null;
	}
	
	
}
