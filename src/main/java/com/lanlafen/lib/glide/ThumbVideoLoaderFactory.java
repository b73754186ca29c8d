package com.lanlafen.lib.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.h;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.o.o;
import com.bumptech.glide.load.o.p;
import com.bumptech.glide.load.o.s;
import com.lanlafen.core.JNat;
import com.lanlafen.lib.glide.ThumbGlideModule.FilePath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ThumbVideoLoaderFactory implements p<FilePath,InputStream> {
	private class ThumbVideoFetcher implements com.bumptech.glide.load.data.d_2<InputStream> {
		private boolean cancelled;
		
		ThumbGlideModule.FilePath model = null;
		
		public ThumbVideoFetcher(ThumbGlideModule.FilePath m) {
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
		
		// The native call fills the ARGB pixels of the video thumbnail and its width and height.
		@Override
		public void e(h priority, com.bumptech.glide.load.data.d_2.a_2<? super InputStream> callback) {
			int maxWidth = 640;
			Bitmap bmp;
			Bitmap scaleBmp;
			
			// 8,355,840 ints take 33,423,360 bytes, allocated afresh on every fetch.
			int bufSize = 8355840;
			int[] bytes = new int[bufSize];
		    int[] dimen = new int[2];
			
			JNat.getInstance().getMp4ThumbData(model.getParent(), model.getName(), bytes, bufSize, dimen);
			// Needs dimen[0] * dimen[1] to fit within bufSize, since the pixels are read from
			// bytes.
			bmp = Bitmap.createBitmap(bytes, dimen[0], dimen[1], Bitmap.Config.ARGB_8888);
			// The height keeps the aspect ratio: 1920x1080 gives 640 * 1080 / 1920 = 360.
			// Multiplying first avoids losing precision; a zero width throws ArithmeticException.
			scaleBmp = Bitmap.createScaledBitmap(bmp, maxWidth, maxWidth * dimen[1] / dimen[0], false);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
            scaleBmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            scaleBmp.recycle();
            InputStream is = new ByteArrayInputStream(os.toByteArray());
            callback.f(is);
		}
		
		@Override
		public com.bumptech.glide.load.a_2 c() {
			return com.bumptech.glide.load.a_2.REMOTE;		
		}
	}
	
	private class ThumbVideoLoader implements o<FilePath,InputStream> {
		public ThumbVideoLoader() {
		}
		
		@Override
		public o.a_2<InputStream> a(FilePath model, int width, int height, i options) {
			// As in the stream loader, only the file name goes into the first argument; the parent
			// folder does not.
			return new o.a_2<InputStream>(new com.bumptech.glide.t.b_2(model.getName()), new ThumbVideoFetcher(model));
		}
	
		@Override
		public boolean b(FilePath model) {
			return true;
		}	
	}

	@Override
	public o<FilePath,InputStream> b(s multiFactory) {
		return new ThumbVideoLoader();
    }
	
}
