/*
 * Narrows the return type of Glide's chainable request-builder methods to ThumbRequestBuilder, so
 * a chain such as load(...).override(...).centerCrop() keeps the subclass type. Each override
 * delegates to the RequestBuilder method and casts its result. The cast holds when the base method
 * returns this builder or a clone of it, since both keep the runtime class. Builders are created
 * through ThumbRequestManager.as.
 */
package com.lanlafen.lib.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class ThumbRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

	/**
	 * Package-private; ThumbRequestManager.as creates builders through this constructor.
	 */
	ThumbRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}
	
	/**
	 * The strategy decides whether the JPEG bytes made by the thumb fetchers, or the decoded
	 * result, are written to the disk cache set up in ThumbGlideModule.
	 */
	@Override
	public ThumbRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
		return (ThumbRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }
	
	@Override
	public ThumbRequestBuilder<TranscodeType> downsample(DownsampleStrategy transformation) {
		return (ThumbRequestBuilder<TranscodeType>) super.downsample(transformation);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> load(File o) {
        return (ThumbRequestBuilder<TranscodeType>) super.load(o);
    }
	
	/**
	 * Model objects such as ThumbGlideModule.FilePath or FileRef go through this overload, and
	 * Glide picks the loader registered for the model's class.
	 */
	@Override
    public ThumbRequestBuilder<TranscodeType> load(Object o) {
        return (ThumbRequestBuilder<TranscodeType>) super.load(o);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (ThumbRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ThumbRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (ThumbRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> optionalFitCenter() {
        return (ThumbRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }
	
	/**
	 * Width and height become the target size for decoding. The thumb loaders' buildLoadData does
	 * not use them, so the fetched JPEG is the same for every size.
	 */
	@Override
    public ThumbRequestBuilder<TranscodeType> override(int width, int height) {
        return (ThumbRequestBuilder<TranscodeType>) super.override(width,height);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> priority(Priority priority) {
        return (ThumbRequestBuilder<TranscodeType>) super.priority(priority);
    }
	
	@Override
    public <Y> ThumbRequestBuilder<TranscodeType> set(Option<Y> ho, Y y) {
        return (ThumbRequestBuilder<TranscodeType>) super.set(ho,y);
    }
	
	/**
	 * Thumb loader keys hold only file names, so a signature is what makes a changed file with the
	 * same name miss the cache.
	 */
	@Override
    public ThumbRequestBuilder<TranscodeType> signature(Key strategy) {
        return (ThumbRequestBuilder<TranscodeType>) super.signature(strategy);
    }
	
	/**
	 * Glide accepts values from 0 to 1 and throws IllegalArgumentException outside that range; 0.5
	 * asks for half the target size.
	 */
	@Override
    public ThumbRequestBuilder<TranscodeType> sizeMultiplier(float v) {
        return (ThumbRequestBuilder<TranscodeType>) super.sizeMultiplier(v);
    }
	
	/**
	 * Disk cache lookups still happen when the memory cache is skipped.
	 */
	@Override
    public ThumbRequestBuilder<TranscodeType> skipMemoryCache(boolean b) {
        return (ThumbRequestBuilder<TranscodeType>) super.skipMemoryCache(b);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (ThumbRequestBuilder<TranscodeType>) super.transform(transformation);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> useAnimationPool(boolean b) {
        return (ThumbRequestBuilder<TranscodeType>) super.useAnimationPool(b);
    }
	
	@Override
	public ThumbRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> transitionOptions) {
		return (ThumbRequestBuilder<TranscodeType>) super.addListener(transitionOptions);
	}
	
	/**
	 * Copies the fields set in o onto this builder's options; later calls in the chain can
	 * override them.
	 */
	@Override
	public ThumbRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> o) {
		return (ThumbRequestBuilder<TranscodeType>) super.apply(o);
	}
	
	@Override
	public ThumbRequestBuilder<TranscodeType> centerCrop() {
		return (ThumbRequestBuilder<TranscodeType>) super.centerCrop();
	}
	
	/**
	 * The cast holds because Object.clone keeps the runtime class, and the copy can be changed
	 * without touching this builder.
	 */
	@Override
	public ThumbRequestBuilder<TranscodeType> clone() {
		return (ThumbRequestBuilder<TranscodeType>) super.clone();
	}
	
	@Override
	public ThumbRequestBuilder<TranscodeType> decode(Class<?> clazz) {
		return (ThumbRequestBuilder<TranscodeType>) super.decode(clazz);
	}
	
}
