/*
 * Previews the camera on a SurfaceView and, on the take-picture click, saves the JPEG to the album
 * directory, then opens MyAlbumActivity. The camera is opened in onResume and released in onPause,
 * while the surface callbacks set surfaceReady. startPreview runs from both onResume and
 * surfaceCreated but only goes on once the camera and the surface both exist, so whichever of the
 * two comes last starts the preview.
 */
package com.ns.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.quavevan.ihere.R;
import com.talreza.album.MyAlbumActivity;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.Logger;
import com.talreza.media.PhotoUtils;
import com.talreza.storage.CacheDirs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照：预览相机画面，拍下的照片以 JPEG 存入相册目录，然后打开相册
 */
public class MyCameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Null while paused, after onPause releases it, or when Camera.open failed; clickTakePicture
     * and startPreview both check it.
     */
    private Camera camera = null;
    private SurfaceHolder holder;
    /** 预览画面已创建（surfaceCreated 与 surfaceDestroyed 之间） */
    private boolean surfaceReady = false;

    /**
     * Passed as takePicture's JPEG callback, so data holds the encoded JPEG bytes.
     */
    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Names the file by the capture time, to the second.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            File dir = CacheDirs.albumDir;
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "IMG_" + format.format(new Date()) + ".jpg");
            PhotoUtils.saveFile(data, MyCameraActivity.this, file);
            Logger.debug(TAG, "照片已保存：" + file.getAbsolutePath());

            // Finishing triggers onPause, which stops and releases the camera.
            startActivity(new Intent(MyCameraActivity.this, MyAlbumActivity.class));
            finish();
        }
    };

    private void startPreview() {
        // Needs both the open camera and a live surface; an early call is a no-op, and the later
        // of onResume and surfaceCreated calls it again.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            // The display must be set before startPreview, or there is nothing to draw the frames
            // on.
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(PhotoUtils.getDisplayRotation(this));
            camera.startPreview();
        } catch (IOException e) {
            Logger.error(TAG, "相机预览失败：" + e.getMessage());
        }
    }

    public void clickTakePicture(View v) {
        if (camera == null) {
            showSingleToast(R.string.gnr_failure);
            return;
        }
        // No shutter or raw callbacks; only the JPEG result is used.
        camera.takePicture(null, null, jpegCallback);
    }

    public void clickBack(View v) {
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_camera);

        SurfaceView preview = (SurfaceView) findViewById(R.id.activity_my_camera_preview);
        holder = preview.getHolder();
        // Registers this activity for surfaceCreated and surfaceDestroyed, which drive
        // surfaceReady.
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera is in use or unavailable;
            // camera then stays null and the shutter shows the failure toast.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Logger.error(TAG, "打开相机失败：" + e.getMessage());
            showSingleToast(R.string.gnr_failure);
            return;
        }
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Stops the preview before releasing, and nulls the field so later clicks and
            // startPreview see no camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
