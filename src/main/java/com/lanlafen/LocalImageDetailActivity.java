package com.lanlafen;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import c.b.a.a_2;

import com.lanlafen.adapter.ImagePagerAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

/**
 * Shows one device's images as pages, opening at the "position" extra.
 */
public class LocalImageDetailActivity extends BaseActivity {
    JTopBar topBar;
    ImagePagerAdapter imageAdapter;
    ViewPager viewPager;
    String deviceId;
    int position;
    @Override
    protected void initViews() {
        topBar = (JTopBar)findViewById(R.id.topBar);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        // Uses the deviceId read from the intent in initData.
        imageAdapter = new ImagePagerAdapter(context,deviceId);
        imageAdapter.setListener(new ImagePagerAdapter.ImageLongClickListener() {
            @Override
            public void onImageLongClick(View view, final int position, final String url, final Bitmap bitmap) {
                // The save-to-album choice is offered only on API 26 and later. On older versions
                // a long press does nothing.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    a_2.I1(context,r0())
                            .b(R.string.cancel)
                            .f(context.getString(R.string.save_picture_to_album))
                            .d(true)
                            .e(new a_2.d_2() {
                                @Override
                                public void b(a_2 dialog, boolean isSelectCheckBox) {
                                }

                                @Override
                                public void a(a_2 dialog, int which) {
                                    DensityUtil.saveBitmapToAlbum(context,url,bitmap);
                                }
                            }).g();
                }
            }
        });
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(position);
        // The title is 1-based against imageAdapter.d(), so index 2 shows "3/" followed by that
        // value.
        topBar.setTitle((position+1)+"/"+imageAdapter.d());
        viewPager.b(new ViewPager.j(){
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int position) {
                // Keeps the title in step with the page now shown.
                topBar.setTitle((position+1)+"/"+imageAdapter.d());
            }

            @Override
            public void c(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        deviceId = getIntent().getStringExtra("deviceID");
        // Falls back to the first page when the extra is absent.
        position = getIntent().getIntExtra("position",0);
        setContentView(R.layout.activity_local_image_detail);
    }
}
