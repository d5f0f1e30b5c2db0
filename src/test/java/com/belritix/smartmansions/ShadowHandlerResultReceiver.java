package com.belritix.smartmansions;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Delivers ResultReceiver results on the receiver's Handler as Android does (Robolectric's own
 * shadow calls onReceiveResult on the sending thread): {@code @Config(shadows = ShadowHandlerResultReceiver.class)}.
 */
@Implements(ResultReceiver.class)
public class ShadowHandlerResultReceiver {
    @RealObject
    private ResultReceiver mReal;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(mReal, "mHandler");
        Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(mReal, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (handler != null) {
            handler.post(deliver);
        } else {
            deliver.run();
        }
    }
}
