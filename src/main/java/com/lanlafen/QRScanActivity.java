package com.lanlafen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import c.d.a.d_2;
import c.d.a.g;
import c.d.a.l;
import c.d.a.u.j;
import c.d.a.z.a_2;
import c.e.a.b_2;

import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.PermissionUtils;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import java.io.IOException;

/**
 * Scanner screen. A result is the scanned text, trimmed, under "scanID" with result code 1,
 * whether it comes from the live scan or from an album image.
 */
public class QRScanActivity extends com.king.zxing.c_2 implements View.OnClickListener {
    RelativeLayout lightButton;
    RelativeLayout albumButton;

    boolean lightOn = false;

    /**
     * Decodes a picture taken from the album. Decode exceptions are only printed, and the activity
     * stays open with no result set.
     */
    private void scanBitmap(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel. For example, a 4000x3000 image needs 12,000,000 ints, about 48
            // MB.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            final l source = new l(width, height, pixels);
            c.d.a.c_2 binaryBitmap = new c.d.a.c_2(new j(source));
            String data = new a_2().b(binaryBitmap).f();

            Log.e("qqqq",data);

            Intent intent = new Intent();
            intent.putExtra("scanID", data.trim());
            setResult(1, intent);
            finish();
        } catch (c.d.a.j | d_2 | g e) {
            e.printStackTrace();
        }
    }

    /**
     * If the image cannot be loaded, this prints the IOException and returns without a result.
     */
    private void scanImageUri(Uri uri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
            scanBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the given text in the same shape as scanBitmap and closes the activity.
     */
    @Override
    public boolean a(String result) {
        Intent intent = new Intent();
        intent.putExtra("scanID", result.trim());
        setResult(1, intent);
        finish();
        return true;
    }

    @Override
    public int d() {
        return R.layout.activity_qrscan;
    }

    /**
     * Treats the camera as usable only if it opens and accepts its own parameters back. Any
     * exception, including a null from Camera.open(), gives false. The camera is released in both
     * cases so it can be opened again afterwards.
     */
    public boolean hasCamera(){
        Camera mCamera=null;
        boolean mFlag=false;
        try {
            mCamera = Camera.open();

            Camera.Parameters mParameters;
            mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
            mFlag=true;
        } catch (Exception e) {
            mFlag=false;
        }
        if(mCamera!=null){
            mCamera.release();
        }
        return mFlag;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the album pick started from onClick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    scanImageUri(data.getData());
                }break;
                default:break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        JTopBar topBar = (JTopBar)findViewById(R.id.topBar);
        if(topBar!=null){
            topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // If the camera could not be opened and the API level is below 23, nothing more happens
        // here.
        if (!hasCamera()) {
            if(Build.VERSION.SDK_INT >=23) {
                final b_2 permissionRequester = DeviceActivity.permissionRequester;
                if(PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                    DialogUtils.showConfirmTextDialogWithCancel(this, getString(R.string.request_permission_title),
                            getString(R.string.app_name)+getString(R.string.request_permission2),
                            getString(R.string.sure), getString(R.string.cancel), new DialogUtils.ConfirmListener() {
                                @SuppressLint("CheckResult")
                                @Override
                                public void onConfirm() {
                                    permissionRequester.p(Manifest.permission.CAMERA)
                                            .v(permission -> {
                                                // The outcome is recorded with AppPreferences before
                                                // the granted, denied and other branches are taken.
                                                AppPreferences.getInstance().grantPermission(QRScanActivity.this, permission.a);
                                                if (permission.b) {
                                                    Log.e("qq", permission.a+" granted");
                                                    QRScanActivity.this.c().r(true).u(true).h(com.king.zxing.f_2.e).g(true);
                                                } else if (permission.c) {
                                                    Log.e("qq", permission.a+" Denied1");
                                                } else {
                                                    Log.e("qq", permission.a+" Denied2");
                                                }
                                            });
                                }
                            }, new DialogUtils.CancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            });
                }
            }
        } else {
            c().r(true).u(true).h(com.king.zxing.f_2.e).g(true);
        }

        lightButton = (RelativeLayout)findViewById(R.id.button_light);
        lightButton.setOnClickListener(this);
        albumButton = (RelativeLayout)findViewById(R.id.button_album);
        albumButton.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant for request code 1 does anything, and it runs 2000 ms later on the main
        // looper.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1: {
                    Handler handler = new Handler(getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            c().i().n();
                            c().s();
                        }
                    },2000);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_light:{
                // lightOn and the icon follow each toggle. Nothing reads the torch state back.
                if(lightOn){
                    lightOn=false;
                    ((ImageView)findViewById(R.id.image_light)).setImageResource(R.drawable.ic_light_off);
                    b().m(false);
                }else{
                    lightOn=true;
                    ((ImageView)findViewById(R.id.image_light)).setImageResource(R.drawable.ic_light_on);
                    b().m(true);
                }
            }break;
            case R.id.button_album:{
                // Picks any image. The result comes back in onActivityResult under request code 1.
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(innerIntent, 1);
            }break;
        }
    }
}
