package com.lanlafen.lib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.m;
import com.bumptech.glide.manager.l;
import com.bumptech.glide.manager.r;
import com.bumptech.glide.s.g;

import java.io.File;

/**
 * Subclassed so builders and options keep the Thumb types through chained calls.
 */
public class ThumbRequestManager extends m {

    public ThumbRequestManager(com.bumptech.glide.c_2 glide, l lifecycle, r treeNode, Context context) {
    	super(glide, lifecycle, treeNode, context);
    }
    
    /**
     * Every builder made here is a ThumbRequestBuilder; the casts below hold only if the inherited
     * methods build through k.
     */
    @Override
    public <ResourceType> ThumbRequestBuilder<ResourceType> k(Class<ResourceType> resourceClass) {
    	return new ThumbRequestBuilder<ResourceType>(d, this, resourceClass, e);
    }

    @Override
    public ThumbRequestBuilder<Bitmap> l() {
        return (ThumbRequestBuilder<Bitmap>) super.l();
    }
    
    @Override
    public ThumbRequestBuilder<Drawable> m() {
        return (ThumbRequestBuilder<Drawable>) super.m();
    }
	
	@Override
	public ThumbRequestBuilder<Drawable> r(File o) {
        return (ThumbRequestBuilder<Drawable>) super.r(o);
    }
	
	@Override
	public ThumbRequestBuilder<Drawable> s(Object o) {
        return (ThumbRequestBuilder<Drawable>) super.s(o);
    }
	
	// Wraps foreign request options so that chained calls keep returning ThumbRequestOptions.
	@Override
	protected void x(g options) {
		// Options already of this type pass through without a copy.
		super.x(!(options instanceof ThumbRequestOptions) ? new ThumbRequestOptions().a(options) : options);
	}
	
}
