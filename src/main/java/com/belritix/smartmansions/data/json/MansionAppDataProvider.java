/*
 * Loads the mansion catalogue bundled as the raw resource mansions and turns it into a Mansions
 * object. The constructor opens the resource stream. loadMansions copies that stream into memory
 * with copyLarge, closes it, decodes the bytes as text and parses them as one JSON object. Any
 * failure along the way is logged and yields null instead of an exception, so callers must check
 * the result for null.
 */
package com.belritix.smartmansions.data.json;

import android.content.Context;
import android.util.Log;

import com.belritix.smartmansions.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class MansionAppDataProvider {

    final Context mContext;
    final InputStream mInputStream;

    static final String TAG = MansionAppDataProvider.class.getSimpleName();

    public MansionAppDataProvider(Context context) {
        super();
        mContext = context;

        /* Get the input stream from the mansions raw resource */
        mInputStream =context.getResources().openRawResource(R.raw.mansions);
    }

    public Mansions loadMansions() {
        return createFromInputStream(mInputStream);
    }

    private Mansions createFromInputStream(InputStream inputStream) {
        if (inputStream == null) {
            Log.d(TAG, "Can not populate mansions,configuration path missing");
            return null;
        }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copyLarge(inputStream, bos);
            inputStream.close();
            // The bytes are decoded with the platform default charset, since no charset is passed.
            String mansionsDefinition = new String(bos.toByteArray());
            return new Mansions(new JSONObject(mansionsDefinition));
        }
        catch (Exception exception) {
            Log.e(TAG, "Exception while createFromInputStream", exception);
        }
        return null;
    }

    static final int BUFFER_SIZE = 1024 * 10;

    public long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        // Reads at most 10240 bytes per call until read returns -1. For a 25000-byte stream whose
        // reads fill the buffer each time, the loop writes 10240, 10240 and 4520 bytes and returns
        // 25000.
        byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

}
