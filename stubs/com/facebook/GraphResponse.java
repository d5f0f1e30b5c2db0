// Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJSONObject;

    GraphResponse(JSONObject jsonObject) {
        mJSONObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + mJSONObject + "}";
    }
}
