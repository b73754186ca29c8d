/*
 * Shows a swipeable pager of one device's images, starting at a given index. initData reads the
 * device id and start index from the launching intent. initViews passes them to ImagePagerAdapter
 * and the ViewPager, and a page listener keeps the top bar title in the form current/total. A long
 * press on an image offers to save its bitmap to the album.
 */
package com.lanlafen;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.baoyz.actionsheet.ActionSheet;

import com.lanlafen.adapter.ImagePagerAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

public class LocalImageDetailActivity extends BaseActivity {
    JTopBar topBar;
    ImagePagerAdapter imageAdapter;
    ViewPager viewPager;
    /**
     * deviceId and position come from the intent in initData and must be set before initViews
     * builds the adapter and selects the starting page.
     */
    String deviceId;
    int position;
    @Override
    protected void initViews() {
        topBar = findViewById(R.id.topBar);
        viewPager = findViewById(R.id.viewPager);
        imageAdapter = new ImagePagerAdapter(context,deviceId);
        imageAdapter.setListener(new ImagePagerAdapter.ImageLongClickListener() {
            @Override
            public void onImageLongClick(View view, final int position, final String url, final Bitmap bitmap) {
                // The action sheet is offered only on API level 26 (Android O) and later; on older
                // versions a long press does nothing.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    ActionSheet.createBuilder(context,getSupportFragmentManager())
                            .setCancelButtonTitle(R.string.cancel)
                            .setOtherButtonTitles(context.getString(R.string.save_picture_to_album))
                            .setCancelableOnTouchOutside(true)
                            .setListener(new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheet dialog, boolean isSelectCheckBox) {
                                }

                                @Override
                                public void onOtherButtonClick(ActionSheet dialog, int which) {
                                    // The sheet has a single other button, so any click on it
                                    // saves the pressed image's bitmap together with its url.
                                    DensityUtil.saveBitmapToAlbum(context,url,bitmap);
                                }
                            }).show();
                }
            }
        });
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(position);
        // The title is 1-based against imageAdapter.getCount(), so index 2 shows "3/" followed by that
        // value.
        topBar.setTitle((position+1)+"/"+imageAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the callback's own position parameter rather than the field, so the title
                // follows each swipe.
                topBar.setTitle((position+1)+"/"+imageAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        deviceId = getIntent().getStringExtra("deviceID");
        // If the position extra is missing, the pager opens at the first image.
        position = getIntent().getIntExtra("position",0);
        setContentView(R.layout.activity_local_image_detail);
    }
}
