/*
 * Scans a QR code for the calling screen, either live from the camera through the CaptureActivity
 * base or from a photo picked in the gallery. The trimmed text goes back as the "scanID" extra
 * with result code 1. onCreate sets the window flags, lets the base class build the scanner, then
 * sets up beep, vibration, QR-only formats and continuous scanning. If the camera can't be opened
 * on API 23 or later, that setup waits until the user confirms a dialog and the camera permission
 * is granted. The torch button toggles the flash and tracks it in lightOn, and the album button
 * starts a picker whose result is decoded offline with ZXing.
 */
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

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.king.zxing.CaptureActivity;
import com.king.zxing.DecodeFormatManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.PermissionUtils;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import java.io.IOException;

public class QRScanActivity extends CaptureActivity implements View.OnClickListener {
    RelativeLayout lightButton;
    RelativeLayout albumButton;

    /**
     * Mirrors the torch state so that each press of the light button switches it and its icon the
     * other way.
     */
    boolean lightOn = false;

    /**
     * Copies the bitmap's pixels into an int array, wraps them as a luminance source and binarizes
     * them with HybridBinarizer for QRCodeReader. On success the result is returned like a camera
     * scan. If no code is found or it fails to decode, the error is only printed and the screen
     * stays open.
     */
    private void scanBitmap(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            final RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            String data = new QRCodeReader().decode(binaryBitmap).getText();

            Log.e("qqqq",data);

            Intent intent = new Intent();
            intent.putExtra("scanID", data.trim());
            setResult(1, intent);
            finish();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the picked image through the content resolver. A read failure is only printed, so
     * nothing is scanned.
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
     * Camera scans are returned the same way as gallery scans: trimmed text as "scanID", result
     * code 1, then the screen finishes.
     */
    @Override
    public boolean onResultCallback(String result) {
        Intent intent = new Intent();
        intent.putExtra("scanID", result.trim());
        setResult(1, intent);
        finish();
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrscan;
    }

    /**
     * Reports whether the camera can really be opened and its parameters read and written back.
     * Any exception counts as no camera, and the camera is released in both cases so the scanner
     * can open it afterwards.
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
        // Request code 1 is the album picker started in onClick. Only an OK result is scanned.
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
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        // The top bar may be missing from the layout, hence the null check. Its left button closes
        // the screen.
        JTopBar topBar = findViewById(R.id.topBar);
        if(topBar!=null){
            topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        if (!hasCamera()) {
            if(Build.VERSION.SDK_INT >=23) {
                // Reuses the RxPermissions instance kept in DeviceActivity.permissionUtil, so that
                // field must already be set.
                final RxPermissions permissionRequester = DeviceActivity.permissionUtil;
                // The dialog appears only when PermissionUtils says the permission should be
                // requested. Otherwise the decoder settings are not applied here.
                if(PermissionUtils.shouldRequestPermission(this, Manifest.permission.CAMERA)) {
                    DialogUtils.showConfirmTextDialogWithCancel(this, getString(R.string.request_permission_title),
                            getString(R.string.app_name)+getString(R.string.request_permission2),
                            getString(R.string.sure), getString(R.string.cancel), new DialogUtils.ConfirmListener() {
                                @SuppressLint("CheckResult")
                                @Override
                                public void onConfirm() {
                                    permissionRequester.requestEach(Manifest.permission.CAMERA)
                                            .subscribe(permission -> {
                                                // The outcome is stored in preferences whether the
                                                // permission was granted or not. Only a grant
                                                // applies the same decoder settings as the
                                                // camera-available branch, and both kinds of denial
                                                // are just logged.
                                                AppPreferences.getInstance().grantPermission(QRScanActivity.this, permission.name);
                                                if (permission.granted) {
                                                    Log.e("qq", permission.name+" granted");
                                                    QRScanActivity.this.getCaptureHelper().playBeep(true).vibrate(true).decodeFormats(DecodeFormatManager.QR_CODE_FORMATS).continuousScan(true);
                                                } else if (permission.shouldShowRequestPermissionRationale) {
                                                    Log.e("qq", permission.name+" Denied1");
                                                } else {
                                                    Log.e("qq", permission.name+" Denied2");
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
            getCaptureHelper().playBeep(true).vibrate(true).decodeFormats(DecodeFormatManager.QR_CODE_FORMATS).continuousScan(true);
        }

        lightButton = findViewById(R.id.button_light);
        lightButton.setOnClickListener(this);
        albumButton = findViewById(R.id.button_album);
        albumButton.setOnClickListener(this);
    }

    /**
     * For request code 1 with the first permission granted, the preview is started and decoding
     * restarted on the main thread after a 2000 ms delay.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1: {
                    Handler handler = new Handler(getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getCaptureHelper().getCameraManager().startPreview();
                            getCaptureHelper().restartPreviewAndDecode();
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
                // Each press flips lightOn, swaps the torch icon and switches the camera torch to
                // match.
                if(lightOn){
                    lightOn=false;
                    ((ImageView)findViewById(R.id.image_light)).setImageResource(R.drawable.ic_light_off);
                    getCameraManager().setTorch(false);
                }else{
                    lightOn=true;
                    ((ImageView)findViewById(R.id.image_light)).setImageResource(R.drawable.ic_light_on);
                    getCameraManager().setTorch(true);
                }
            }break;
            case R.id.button_album:{
                // Opens an image picker with request code 1, which onActivityResult matches.
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(innerIntent, 1);
            }break;
        }
    }
}
