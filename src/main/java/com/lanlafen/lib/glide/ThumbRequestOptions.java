package com.lanlafen.lib.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.h;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.n.j;
import com.bumptech.glide.load.p.d.l;
import com.bumptech.glide.s.g;

/**
 * Each override calls the inherited method and casts the result, so chained calls keep this type;
 * a result of another class throws ClassCastException.
 */
public final class ThumbRequestOptions extends g implements Cloneable {

	/**
	 * Takes options of any subtype; ThumbRequestManager uses it to copy foreign options into a new
	 * instance.
	 */
	@Override
	public ThumbRequestOptions a(com.bumptech.glide.s.a_2<?> o) {
		return (ThumbRequestOptions) super.a(o);
	}
	
	@Override
	public ThumbRequestOptions b() {
		return (ThumbRequestOptions) super.b();
	}
	
	/**
	 * The cast holds only if the inherited clone keeps the runtime class.
	 */
	@Override
	public ThumbRequestOptions clone() {
		return (ThumbRequestOptions) super.clone();
	}
	
	@Override
	public ThumbRequestOptions e(Class<?> clazz) {
		return (ThumbRequestOptions) super.e(clazz);
	}
	
	@Override
	public ThumbRequestOptions f(j strategy) {
		return (ThumbRequestOptions) super.f(strategy);
	}
	
	@Override
	public ThumbRequestOptions g(l strategy) {
		return (ThumbRequestOptions) super.g(strategy);
	}
	
	@Override
	public ThumbRequestOptions K() {
		return (ThumbRequestOptions) super.K();
	}
	
	@Override
	public ThumbRequestOptions L() {
		return (ThumbRequestOptions) super.L();
	}
	
	@Override
	public ThumbRequestOptions M() {
		return (ThumbRequestOptions) super.M();
	}
	
	@Override
	public ThumbRequestOptions N() {
		return (ThumbRequestOptions) super.N();
	}
	
	@Override
	public ThumbRequestOptions Q(int width, int height) {
		return (ThumbRequestOptions) super.Q(width, height);
	}
	
	@Override
	public ThumbRequestOptions R(h priority) {
		return (ThumbRequestOptions) super.R(priority);
	}
	
	@Override
	public <Y> ThumbRequestOptions V(com.bumptech.glide.load.h<Y> ho, Y y) {
		return (ThumbRequestOptions) super.V(ho, y);
	}
	
	@Override
	public ThumbRequestOptions W(com.bumptech.glide.load.g key) {
		return (ThumbRequestOptions) super.W(key);
	}
	
	@Override
	public ThumbRequestOptions X(float v) {
		return (ThumbRequestOptions) super.X(v);
	}
	
	@Override
	public ThumbRequestOptions Y(boolean b) {
		return (ThumbRequestOptions) super.Y(b);
	}

	@Override
	public ThumbRequestOptions Z(m<Bitmap> transformation) {
		return (ThumbRequestOptions) super.Z(transformation);
	}
	
	@Override
	public ThumbRequestOptions d0(boolean b) {
		return (ThumbRequestOptions) super.d0(b);
	}
	
}
