/*
 * Shows the album folder's .jpg and .png files in a swipeable pager that opens at the path passed
 * in the "image_path" extra. The user can delete the page on screen or close the screen.
 * loadImages rebuilds imagePaths and a fresh adapter from the folder each time it runs. The
 * adapter's page-change callback keeps currentIndex in step with the visible page. The delete
 * handler reads currentIndex to pick the file, then calls loadImages again so the pager shows the
 * folder as it is after the removal.
 */
package com.talreza.album;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavevan.ihere.R;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.Logger;
import com.talreza.storage.CacheDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.FilePagerAdapter;

/**
 * 图片浏览
 */

public class ImageDetailsActivity extends BaseActivity {
    private GalleryViewPager photoPager;
    private ImageView deleteButton;
    /**
     * Absolute file paths, one per pager page; when the folder has no images it holds a single ""
     * entry instead.
     */
    private List<String> imagePaths;
    private FilePagerAdapter galleryAdapter;
    /**
     * Index of the page on screen, written by the adapter's item-change callback and read by the
     * delete button.
     */
    private int currentIndex = 0;

    /**
     * Needs photoPager and imagePaths to exist, as onCreate arranges; it clears and refills the
     * same list in place, then builds a new adapter over it.
     */
    private void loadImages() {
        imagePaths.clear();

        File pictureFolder = CacheDirs.albumDir;
        // list() returns null when the directory is missing or unreadable; that counts as empty.
        String[] files = pictureFolder.list();

        if (files == null || files.length <= 0) {
            Toast.makeText(this, R.string.no_photo, Toast.LENGTH_LONG).show();
            // One blank entry keeps the pager from having zero pages while the toast tells the
            // user there is nothing to show.
            imagePaths.add("");
        } else {
            // Walks the array from its last entry to its first, so the pager order is the reverse
            // of the order list() returned.
            for (int idx = files.length - 1; idx >= 0; idx--) {
                String fileName = files[idx];

                // The case fold lets "IMG.JPG" pass as well as "img.jpg"; any other extension is
                // skipped.
                if (fileName.toLowerCase(Locale.getDefault()).endsWith(".jpg") ||
                    fileName.toLowerCase(Locale.getDefault()).endsWith(".png")) {
                    imagePaths.add(pictureFolder.getAbsolutePath() + File.separator
                        + files[idx]);
                }
            }
        }

        galleryAdapter = new FilePagerAdapter(ImageDetailsActivity.this, imagePaths);
        // Pages change by swiping, so this callback is the only place currentIndex moves.
        galleryAdapter.setOnItemChangeListener(new ru.truba.touchgallery.GalleryWidget.BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int position) {
                currentIndex = position;
            }
        });

        // Keeps up to three pages on each side of the current one alive.
        photoPager.setOffscreenPageLimit(3);
        photoPager.setAdapter(galleryAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_details);

        photoPager = findViewById(R.id.image_details_content);
        deleteButton = findViewById(R.id.activity_image_details_delete);

        imagePaths = new ArrayList<>();

        loadImages();

        // 从点击的那张图片开始浏览
        int startIndex = imagePaths.indexOf(getIntent().getStringExtra("image_path"));
        // indexOf gives -1 when the extra is missing or not in the list, and the pager then stays
        // on its first page; a match needs the path written as folder path, separator and name, as
        // built in loadImages.
        if (startIndex >= 0) {
            photoPager.setCurrentItem(startIndex, false);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list (a folder of non-image files) has no page to delete. The ""
                // placeholder fails the exists check and so is never deleted.
                if (currentIndex >= imagePaths.size()) {
                    return;
                }
                // Reaching here means currentIndex names an existing list entry.
                String path = imagePaths.get(currentIndex);
                Logger.error(null, path + "!!!!!!!!!!!!!!!!");

                // 删除图片
                File file = new File(path);
                // The check skips the "" placeholder and any file already gone; only when a real
                // file is found is it deleted and the list and adapter rebuilt.
                if (file.exists() && file.isFile()) {
                    file.delete();
                    loadImages(); // 重新加载图片
                }
            }
        });

        // Returning false leaves the event unconsumed, so the click listener still runs after the
        // tint changes.
        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        deleteButton.setBackgroundColor(0x88ffffff); // 按下的背景颜色
                        break;

                    case MotionEvent.ACTION_UP:
                        deleteButton.setBackgroundColor(0xaa000000); // 松开的背景色
                        break;
                }

                return false;
            }
        });

        // Declared final so the anonymous listeners below can tint it.
        final View backButton = findViewById(R.id.activity_image_details_layout_back);
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backButton.setBackgroundColor(0x88ffffff); // 按下的背景颜色
                        break;

                    case MotionEvent.ACTION_UP:
                        backButton.setBackgroundColor(0xaa000000); // 松开的背景色
                        break;
                }

                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
