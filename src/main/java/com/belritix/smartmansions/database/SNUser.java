/*
 * Holds the profile fields of a social network sign-in as six separate nullable strings. Each
 * field is read and written through a plain getter and setter pair, with no checks or conversion.
 */
package com.belritix.smartmansions.database;

/**
 * The details of a user who signed in with a social network account.
 */
public class SNUser {
    /**
     * Every field starts as null, so a getter returns null for any value whose setter was never
     * called; callers must treat each one as optional.
     */
    private String mUsername = null;
    private String mFirstName = null;
    private String mLastName = null;
    private String mEmail = null;
    private String mGender = null;
    private String mLocation = null;

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String mGender) {
        this.mGender = mGender;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String mLocation) {
        this.mLocation = mLocation;
    }
}
