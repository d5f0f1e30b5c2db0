/*
 * Loads thumbnails through Glide into an ImageView or a bitmap target, with optional placeholders,
 * a size override and scaling, and provides a pooled center-crop helper. The public ImageView
 * overloads fill in default flags and placeholders and pass everything to one private loader. All
 * loaders share two conventions: a placeholder resource id of -1 means "no resource placeholder",
 * and a width or height of 0 means "no size override". An empty or null URL skips Glide. The
 * ImageView loaders set the placeholder directly, and the target loader only logs.
 */
package com.belritix.smartmansions.displayingbitmaps.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;

public class GlideHelper {


    private static final String LOG_TAG = "GlideHelper";
    /**
     * Used for every Glide.with call, for resource lookups and for the shared bitmap pool in
     * centerCrop.
     */
    private final Context mContext;


    public GlideHelper(Context context){
        mContext = context;
    }

    /**
     * Wraps the string so that remote loads go through Glide's URL model rather than the plain
     * string loader.
     */
    private GlideUrl getGlideUrl(String url){
        return new GlideUrl(url);
    }
    /**
     * Applies no scaling flags and uses only the resource placeholder.
     */
    public void loadThumbnailBitmap(String url, ImageView view, int width, int height, int placeHolderResourceId){
        loadThumbnailBitmap(url, view, width, height, false,false, null, placeHolderResourceId);
    }

    public void loadThumbnailBitmap(String url, ImageView view, int width, int height, boolean fitCenter, boolean centerCrop, int placeHolderResouceId){
        loadThumbnailBitmap(url, view, width, height, fitCenter,centerCrop, null, placeHolderResouceId);
    }
    /**
     * Turns on center crop and passes -1, so only the drawable placeholder is used.
     */
    public void loadThumbnailBitmap(String url, ImageView view, int width, int height, Drawable placeHolder){
        loadThumbnailBitmap(url, view, width, height,false,true, placeHolder, -1);
    }

    /**
     * All ImageView loads end here and are cached on disk with DiskCacheStrategy.ALL.
     */
    private void loadThumbnailBitmap(String url, ImageView view, int width, int height, boolean fitCenter, boolean centerCrop, Drawable placeHolder, int placeHolderResourceId) {
        Log.d(LOG_TAG, "thumb url: " + url);
        if(!TextUtils.isEmpty(url)) {
            DrawableRequestBuilder builder = Glide.with(mContext) .load(getGlideUrl(url)).
                    diskCacheStrategy(DiskCacheStrategy.ALL);
            // A drawable placeholder takes precedence. The resource id is only consulted when no
            // drawable is given and the id is not the -1 sentinel.
            if (placeHolder != null) {
                builder.placeholder(placeHolder);
            } else if (placeHolderResourceId != -1) {
                builder.placeholder(placeHolderResourceId);
            }
            // Both sides must be nonzero. For example, 200x0 skips override, and Glide sizes the
            // load from the view.
            if (width != 0 && height != 0) {
                builder.override(width, height);
            }
            if (fitCenter) {
                builder.fitCenter();
            }
            // If both flags are true, centerCrop is requested after fitCenter.
            if (centerCrop) {
                builder.centerCrop();
            }
            // crossFade fades from the placeholder to the loaded image.
            builder.crossFade()
                    .into(view);
        } else {
            Log.d(LOG_TAG , "URL is empty set default placeholder");
            // Same precedence as above, so the view still shows a placeholder when there is
            // nothing to load.
            if(placeHolder != null){
                view.setImageDrawable(placeHolder);
            } else if(placeHolderResourceId != -1) {
                view.setImageResource(placeHolderResourceId);
            }
        }
    }
    /**
     * Delivers a Bitmap to the caller's target instead of filling a view. With an empty URL the
     * target receives nothing.
     */
    public void loadThumbnailBitmap(String url, SimpleTarget<Bitmap> simpleTarget, Priority priority, int width, int height, int placeholderResId) {
        Log.d(LOG_TAG, "thumb url: %s" + url);
        if(!TextUtils.isEmpty(url)) {
            RequestManager requestManager = Glide.with(mContext);
            final DrawableTypeRequest drawableTypeRequest;
            if (isRemote(url)) {
                drawableTypeRequest = requestManager.load(getGlideUrl(url));
            } else {
                drawableTypeRequest = requestManager.load(url);
            }

            // asBitmap makes the target receive a Bitmap instead of a Drawable. It starts a new
            // request, so the priority is set on that one.
            BitmapRequestBuilder bitmapBuilder = drawableTypeRequest.asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // A null priority leaves Glide's default priority.
            if(priority != null) {
                bitmapBuilder.priority(priority);
            }
            if (width != 0 && height != 0) {
                bitmapBuilder.override(width, height);
            }
            if (placeholderResId != -1) {
                bitmapBuilder.placeholder(placeholderResId);
            }


            bitmapBuilder.into(simpleTarget);
        } else {
            Log.d(LOG_TAG , "URL is empty");
        }
    }

    /**
     * Passes its arguments straight to Glide with no empty-path or sentinel checks. SOURCE caches
     * only the original data, and dontTransform is followed by fitCenter.
     */
    public void loadLocalThumbnailBitmap(String path, ImageView view, int width, int height, int defaultImageResId, RequestListener requestListener) {
        Glide.with(mContext).load(path)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .listener(requestListener)
                .override(width, height)
                .placeholder(defaultImageResId)
                .fitCenter()
                .into(view);
    }

    /**
     * The flags come in the order centerCrop then fitCenter, the reverse of the public overload
     * above. dontTransform is called before both, so a chosen flag sets the transformation.
     */
    public void loadLocalThumbnailBitmap(String url, ImageView view, int width, int height, int placeHolderResourceId, RequestListener requestListener, boolean centerCrop,boolean fitCenter) {
        if(!TextUtils.isEmpty(url)) {
            DrawableRequestBuilder builder = Glide.with(mContext).load(url).
                    diskCacheStrategy(DiskCacheStrategy.ALL).listener(requestListener).dontTransform();
            // Resolves the resource to a Drawable first. The resource-id form is used only when
            // getDrawable returns null.
            if (placeHolderResourceId != -1 && mContext.getResources().getDrawable(placeHolderResourceId) != null) {
                builder.placeholder(mContext.getResources().getDrawable(placeHolderResourceId));
            } else if (placeHolderResourceId != -1) {
                builder.placeholder(placeHolderResourceId);
            }
            if (width != 0 && height != 0) {
                builder.override(width, height);
            }
            if (fitCenter) {
                builder.fitCenter();
            }
            if (centerCrop) {
                builder.centerCrop();
            }
            builder.crossFade()
                    .into(view);
        } else {
            Log.d(LOG_TAG , "URL is empty set default placeholder");
            if(placeHolderResourceId != -1 && mContext.getResources().getDrawable(placeHolderResourceId) != null){
                view.setImageDrawable(mContext.getResources().getDrawable(placeHolderResourceId));
            } else if(placeHolderResourceId != -1) {
                view.setImageResource(placeHolderResourceId);
            }
        }
    }

    private boolean isRemote(String url) {
        if(TextUtils.isEmpty(url))
            return false;

        if(url.startsWith("http://") || url.startsWith("https://"))
            return true;

        return false;
    }

    /**
     * Glide.clear cancels any pending load for the view. A null view is ignored.
     */
    public void clear(ImageView view){
        if(view != null){
            Glide.clear(view);
        }
    }

    /**
     * Falls back to returning the source unchanged if an OutOfMemoryError occurs.
     */
    public Bitmap centerCrop(Bitmap source, int outWidth, int outHeight){
        try {
            BitmapPool pool = Glide.get(mContext).getBitmapPool();
            // A source with no known config is cropped as ARGB_8888.
            Bitmap.Config sourceConfig = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
            // The pool may return null, in which case TransformationUtils allocates its own
            // output.
            Bitmap resultBitmap = pool.get(outWidth, outHeight, sourceConfig);
            Bitmap transformedBitmap = TransformationUtils.centerCrop(resultBitmap, source, outWidth, outHeight);
            // If the crop did not draw into the pooled bitmap, that bitmap is handed back to the
            // pool, or recycled if the pool refuses it.
            if (resultBitmap != null && resultBitmap != transformedBitmap) {
                if (!pool.put(resultBitmap)) {
                    resultBitmap.recycle();
                }
            }
            return transformedBitmap;

        }catch(OutOfMemoryError e){
            Log.e(LOG_TAG,"OutOfMemoryError in centerCrop(), e: " + e);
        }

        return source;
    }

}
