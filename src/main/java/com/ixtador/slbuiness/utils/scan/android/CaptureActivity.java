/*
 * Full-screen QR scanner. A SurfaceView shows the camera preview, and every preview frame goes to
 * zxing's QRCodeReader until one decodes. The camera is opened in onResume and released in onPause
 * and onDestroy. Preview needs both the camera and the surface holder, so it starts from whichever
 * of onResume or surfaceCreated comes second. On success the camera is released and the text goes
 * back with RESULT_OK in the "codedContent" extra.
 */
package com.ixtador.slbuiness.utils.scan.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;

import java.io.IOException;

/**
 * @注释 扫一扫：相机预览帧中识别二维码，结果以 "codedContent" 返回给调用者
 * @Package com.ixtador.slbuiness.utils.scan.android
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves every frame; decode resets it after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // With no camera id this opens the first back-facing camera; it returns null when
            // there is none, and it throws when the camera cannot be opened.
            camera = Camera.open();
        } catch (RuntimeException e) {
            LogUtils.log(e);
        }
        if (camera == null) {
            ToastUtils.showShortToast(this, "无法打开相机");
            finish();
            return;
        }
        // Turns only the displayed preview by 90 degrees; the bytes handed to onPreviewFrame keep
        // the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // When the surface already exists, as after a pause, preview starts here; otherwise
        // surfaceCreated starts it.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume does not start a preview on a destroyed surface.
        surfaceHolder = null;
    }

    /**
     * Frames come in NV21, whose first width*height bytes are the luminance plane zxing reads.
     * The first frame that holds a QR code ends the screen with its text.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames that arrive once the camera has been released are ignored.
        if (camera == null || data == null) {
            return;
        }
        // The frame bytes carry no size, so the preview size is read for every frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            // Released before finishing so no later frame can deliver a second result.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
            finish();
        }
    }

    private String decode(byte[] data, int width, int height) {
        // The source covers the whole frame from (0, 0), with no crop and no mirroring (false).
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtils.log(e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed before release so no frame reaches onPreviewFrame for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field makes the second call, from onDestroy after onPause, do nothing.
            camera = null;
        }
    }
}
