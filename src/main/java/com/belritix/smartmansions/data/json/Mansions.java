/*
 * Holds the parsed mansion catalogue as a map from mansion id to TMansion, kept in the order the
 * JSON array listed them. The JSON constructor fills the map, find and findShortcutByName look
 * mansions up, and asJson writes the same shape back out under the MANSIONS key.
 */
package com.belritix.smartmansions.data.json;

import android.text.TextUtils;

import com.belritix.smartmansions.data.TMansion;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mansions implements MansionConstants {
	private Map<String,TMansion> mMansionMap = new LinkedHashMap<String,TMansion>();
	
    public Mansions() {
    }

    /**
     * Throws JSONException if the top-level object has no MANSIONS array. Each array element
     * becomes a TMansion keyed by its id.
     */
    public Mansions(JSONObject mansionsJsonObject) throws JSONException {
    	
    	JSONArray jsonArray = mansionsJsonObject.getJSONArray(MANSIONS);
    	/* iterate */
        for(int i = 0; i < jsonArray.length(); i++) {
        	TMansion mansion = new TMansion(jsonArray.getJSONObject(i));
            // A repeated id replaces the earlier mansion but keeps the earlier slot in the
            // iteration order.
            mMansionMap.put(mansion.getMansionId(), mansion);
        }

	}

	/**
	 * Returns null when the map is empty or the id is absent.
	 */
	public TMansion find(String mansionId) {
        if (mMansionMap != null && !mMansionMap.isEmpty()) {
            TMansion foundMansion = null;
            if (mMansionMap.containsKey(mansionId)) {
                foundMansion = mMansionMap.get(mansionId);
            }
            return foundMansion;
        }
        return null;
    }

	public JSONObject asJson () throws  JSONException {
		JSONObject mansions = new JSONObject();
		JSONArray mansionsJsonArray = new JSONArray();
		for (TMansion mansion : mMansionMap.values()) {
			mansionsJsonArray.put(mansion.asJson());
		}
		mansions.put(MANSIONS, mansionsJsonArray);
		return mansions;
	}

	@Override
	public String toString() {
		try {

			return asJson().toString();
		} catch (JSONException e) {
			return super.toString();
		}
	}

	/**
	 * Returns the live map, so changes made through it show up in find, asJson and toString.
	 */
	public Map<String, TMansion> getMansionMap() {
		return mMansionMap;
	}
	
	public void clear(){
		if(mMansionMap != null)
			mMansionMap.clear();
	}

/**
 * Scans in insertion order, comparing the name against each mansion's getName, and returns the
 * first match. Returns null for an empty map or for an empty or null name.
 */
public TMansion findShortcutByName(String shortcutMansionName) {
		
		if (mMansionMap != null && !mMansionMap.isEmpty() && !TextUtils.isEmpty(shortcutMansionName)) {
			TMansion shortcutMansion = null;
			Set<Entry<String, TMansion>> set = mMansionMap.entrySet();
			
		    // Get an iterator
		    Iterator<Entry<String, TMansion>> iterator = set.iterator();
		    
		    // Stop at the first mansion with a matching name
		    while(iterator.hasNext() && shortcutMansion == null) {
		    	Map.Entry<String, TMansion> entry = iterator.next();
		    	if(shortcutMansionName.equals(entry.getValue().getName()))
		    		shortcutMansion = entry.getValue();
		    }
			return shortcutMansion;
		}
		return null;
	}

}
