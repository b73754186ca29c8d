package com.lanlafen.lib.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.h;
import com.bumptech.glide.l;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.n.j;
import com.bumptech.glide.m;

import java.io.File;

/**
 * Every override delegates and casts, so chained calls on this builder keep returning
 * ThumbRequestBuilder instead of the parent type.
 */
public class ThumbRequestBuilder<TranscodeType> extends l<TranscodeType> implements Cloneable {

	/**
	 * Package-private; ThumbRequestManager.k creates builders through this constructor.
	 */
	ThumbRequestBuilder(com.bumptech.glide.c_2 glide, m requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}
	
	/**
	 * The type argument is erased, so at runtime only the class ThumbRequestBuilder is checked,
	 * never TranscodeType.
	 */
	@Override
	public ThumbRequestBuilder<TranscodeType> f(j strategy) {
		return (ThumbRequestBuilder<TranscodeType>) super.f(strategy);
    }
	
	@Override
	public ThumbRequestBuilder<TranscodeType> g(com.bumptech.glide.load.p.d.l transformation) {
		return (ThumbRequestBuilder<TranscodeType>) super.g(transformation);
    }
	
	/**
	 * The File overload and the Object overload are both narrowed; FilePath and FileRef models go
	 * through the Object one.
	 */
	@Override
    public ThumbRequestBuilder<TranscodeType> r0(File o) {
        return (ThumbRequestBuilder<TranscodeType>) super.r0(o);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> s0(Object o) {
        return (ThumbRequestBuilder<TranscodeType>) super.s0(o);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> K() {
        return (ThumbRequestBuilder<TranscodeType>) super.K();
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> L() {
        return (ThumbRequestBuilder<TranscodeType>) super.L();
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> M() {
        return (ThumbRequestBuilder<TranscodeType>) super.M();
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> N() {
        return (ThumbRequestBuilder<TranscodeType>) super.N();
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> Q(int width, int height) {
        return (ThumbRequestBuilder<TranscodeType>) super.Q(width,height);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> R(h priority) {
        return (ThumbRequestBuilder<TranscodeType>) super.R(priority);
    }
	
	@Override
    public <Y> ThumbRequestBuilder<TranscodeType> V(com.bumptech.glide.load.h<Y> ho, Y y) {
        return (ThumbRequestBuilder<TranscodeType>) super.V(ho,y);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> W(g strategy) {
        return (ThumbRequestBuilder<TranscodeType>) super.W(strategy);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> X(float v) {
        return (ThumbRequestBuilder<TranscodeType>) super.X(v);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> Y(boolean b) {
        return (ThumbRequestBuilder<TranscodeType>) super.Y(b);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> Z(com.bumptech.glide.load.m<Bitmap> transformation) {
        return (ThumbRequestBuilder<TranscodeType>) super.Z(transformation);
    }
	
	@Override
    public ThumbRequestBuilder<TranscodeType> d0(boolean b) {
        return (ThumbRequestBuilder<TranscodeType>) super.d0(b);
    }
	
	@Override
	public ThumbRequestBuilder<TranscodeType> e0(com.bumptech.glide.s.f_2<TranscodeType> transitionOptions) {
		return (ThumbRequestBuilder<TranscodeType>) super.e0(transitionOptions);
	}
	
	/**
	 * Takes options of any subtype, including ThumbRequestOptions.
	 */
	@Override
	public ThumbRequestBuilder<TranscodeType> a(com.bumptech.glide.s.a_2<?> o) {
		return (ThumbRequestBuilder<TranscodeType>) super.a(o);
	}
	
	@Override
	public ThumbRequestBuilder<TranscodeType> c() {
		return (ThumbRequestBuilder<TranscodeType>) super.c();
	}
	
	/**
	 * Cloneable is declared here; the cast holds only if the inherited clone keeps the runtime
	 * class.
	 */
	@Override
	public ThumbRequestBuilder<TranscodeType> clone() {
		return (ThumbRequestBuilder<TranscodeType>) super.clone();
	}
	
	@Override
	public ThumbRequestBuilder<TranscodeType> e(Class<?> clazz) {
		return (ThumbRequestBuilder<TranscodeType>) super.e(clazz);
	}
	
}
