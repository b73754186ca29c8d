/*
 * Request options whose chainable setters return ThumbRequestOptions instead of RequestOptions, so
 * a chain started from one keeps this type. ThumbRequestManager.setRequestOptions can then keep
 * such an object without wrapping it. Each method calls the RequestOptions version and casts the
 * result. The cast holds when the base returns this object or a clone of it, and because the class
 * is final no subclass alters that runtime type.
 */
package com.lanlafen.lib.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ThumbRequestOptions extends RequestOptions implements Cloneable {

	@Override
	public ThumbRequestOptions apply(BaseRequestOptions<?> o) {
		// Only the fields set in o are merged; fields that o leaves unset keep their current
		// values here.
		return (ThumbRequestOptions) super.apply(o);
	}
	
	@Override
	public ThumbRequestOptions autoClone() {
		// After this call, each further change returns a modified copy and leaves this instance as
		// it was, so callers do not alter a shared default.
		return (ThumbRequestOptions) super.autoClone();
	}
	
	@Override
	public ThumbRequestOptions clone() {
		return (ThumbRequestOptions) super.clone();
	}
	
	@Override
	public ThumbRequestOptions decode(Class<?> clazz) {
		return (ThumbRequestOptions) super.decode(clazz);
	}
	
	@Override
	public ThumbRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
		return (ThumbRequestOptions) super.diskCacheStrategy(strategy);
	}
	
	@Override
	public ThumbRequestOptions downsample(DownsampleStrategy strategy) {
		return (ThumbRequestOptions) super.downsample(strategy);
	}
	
	@Override
	public ThumbRequestOptions optionalCenterCrop() {
		return (ThumbRequestOptions) super.optionalCenterCrop();
	}
	
	@Override
	public ThumbRequestOptions optionalCenterInside() {
		return (ThumbRequestOptions) super.optionalCenterInside();
	}
	
	@Override
	public ThumbRequestOptions optionalCircleCrop() {
		return (ThumbRequestOptions) super.optionalCircleCrop();
	}
	
	@Override
	public ThumbRequestOptions optionalFitCenter() {
		return (ThumbRequestOptions) super.optionalFitCenter();
	}
	
	@Override
	public ThumbRequestOptions override(int width, int height) {
		// Width and height are fixed sizes in pixels, and Glide's Target.SIZE_ORIGINAL keeps the
		// source size.
		return (ThumbRequestOptions) super.override(width, height);
	}
	
	@Override
	public ThumbRequestOptions priority(Priority priority) {
		return (ThumbRequestOptions) super.priority(priority);
	}
	
	@Override
	public <Y> ThumbRequestOptions set(Option<Y> ho, Y y) {
		return (ThumbRequestOptions) super.set(ho, y);
	}
	
	@Override
	public ThumbRequestOptions signature(Key key) {
		return (ThumbRequestOptions) super.signature(key);
	}
	
	@Override
	public ThumbRequestOptions sizeMultiplier(float v) {
		return (ThumbRequestOptions) super.sizeMultiplier(v);
	}
	
	@Override
	public ThumbRequestOptions skipMemoryCache(boolean b) {
		return (ThumbRequestOptions) super.skipMemoryCache(b);
	}

	@Override
	public ThumbRequestOptions transform(Transformation<Bitmap> transformation) {
		// Applies to Bitmap results and to drawables backed by bitmaps.
		return (ThumbRequestOptions) super.transform(transformation);
	}
	
	@Override
	public ThumbRequestOptions useAnimationPool(boolean b) {
		return (ThumbRequestOptions) super.useAnimationPool(b);
	}
	
}
