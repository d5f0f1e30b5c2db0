// Stand-in for Google Play services' OnFailureListener: receives the exception a task failed with.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
