/*
 * Makes requests started from this manager use ThumbRequestBuilder and ThumbRequestOptions, so
 * callers get the narrowed builder type from as, asBitmap, asDrawable and load. Apart from as, the
 * overrides only cast what the RequestManager methods return.
 */
package com.lanlafen.lib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ThumbRequestManager extends RequestManager {

    public ThumbRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
    	super(glide, lifecycle, treeNode, context);
    }
    
    /**
     * Every builder made here is a ThumbRequestBuilder; the casts below hold only if the inherited
     * methods build through as.
     */
    @Override
    public <ResourceType> ThumbRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
    	// Passes glide and context, which are fields inherited from RequestManager, together with
    	// this manager, so the builder's requests are tracked by this manager.
    	return new ThumbRequestBuilder<ResourceType>(glide, this, resourceClass, context);
    }

    @Override
    public ThumbRequestBuilder<Bitmap> asBitmap() {
        return (ThumbRequestBuilder<Bitmap>) super.asBitmap();
    }
    
    @Override
    public ThumbRequestBuilder<Drawable> asDrawable() {
        return (ThumbRequestBuilder<Drawable>) super.asDrawable();
    }
	
	@Override
	public ThumbRequestBuilder<Drawable> load(File o) {
        return (ThumbRequestBuilder<Drawable>) super.load(o);
    }
	
	/**
	 * This behaves like asDrawable().load(o), so any model, FilePath and FileRef included, gives a
	 * Drawable request.
	 */
	@Override
	public ThumbRequestBuilder<Drawable> load(Object o) {
        return (ThumbRequestBuilder<Drawable>) super.load(o);
    }
	
	// Wraps foreign request options so that chained calls keep returning ThumbRequestOptions.
	@Override
	protected void setRequestOptions(RequestOptions options) {
		// For example, a plain RequestOptions with centerCrop becomes a new ThumbRequestOptions
		// with centerCrop copied in, while a ThumbRequestOptions passes through unchanged.
		super.setRequestOptions(!(options instanceof ThumbRequestOptions) ? new ThumbRequestOptions().apply(options) : options);
	}
	
}
