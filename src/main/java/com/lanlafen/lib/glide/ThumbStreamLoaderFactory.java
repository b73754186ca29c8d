package com.lanlafen.lib.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.h;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.o.o;
import com.bumptech.glide.load.o.p;
import com.bumptech.glide.load.o.s;
import com.lanlafen.global.AppStorage;
import com.lanlafen.lib.glide.ThumbGlideModule.FileRef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ThumbStreamLoaderFactory implements p<FileRef,InputStream> {
	private class ThumbStreamFetcher implements com.bumptech.glide.load.data.d_2<InputStream> {
		private boolean cancelled;
		
		ThumbGlideModule.FileRef model = null;
		
		public ThumbStreamFetcher(ThumbGlideModule.FileRef m) {
			model = m;
		}
						
		@Override
		public void cancel() {
			cancelled = true;
		}

		@Override
		public void b() {
		}
		
		@Override
		public Class<InputStream> a() {
			return InputStream.class;
		}
		
		// Loads the stored picture, scales it to a 640x360 thumbnail and hands it over as JPEG.
		@Override
		public void e(h priority, com.bumptech.glide.load.data.d_2.a_2<? super InputStream> callback) {
			Bitmap bmp = null;
			Bitmap scaled = null;
			// Bounded to 640x640 first, then forced to 640x360, so the aspect ratio is not kept;
			// false skips bilinear filtering.
			bmp = AppStorage.loadScaledBitmap(model.getName(), 640, 640); 
			scaled = Bitmap.createScaledBitmap(bmp, 640, 360, false);			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
	        scaled.compress(Bitmap.CompressFormat.JPEG, 100, os);
	        // Recycled only after compress has written all JPEG bytes into os.
	        scaled.recycle();
	        // The JPEG bytes are fully in memory, and the stream reads from that copy.
	        InputStream is = new ByteArrayInputStream(os.toByteArray());
	        callback.f(is);
		}
		
		@Override
		public com.bumptech.glide.load.a_2 c() {
			return com.bumptech.glide.load.a_2.REMOTE;		
		}
	
	}
	
	private class ThumbStreamLoader implements o<FileRef,InputStream> {
		public ThumbStreamLoader() {
		}
		
		@Override
		public o.a_2<InputStream> a(FileRef model, int width, int height, i options) {
			// Only the file name goes into the first argument, not the folder, so equal names in
			// different folders give equal values there.
			return new o.a_2<InputStream>(new com.bumptech.glide.t.b_2(model.getName()), new ThumbStreamFetcher(model));
		}
	
		@Override
		public boolean b(FileRef model) {
			return true;
		}	
	}
	
	@Override
	public o<FileRef,InputStream> b(s multiFactory) {
		return new ThumbStreamLoader();
    }
	
}
