/*
 * Shows the album folder's image files as a grid of thumbnails and opens ImageDetailsActivity at
 * the tapped photo. onCreate sets up views, the handler and the adapter, then scans the folder on
 * a background thread. Each accepted file is appended to photoFiles on the UI thread and followed
 * by a handler message that refreshes the adapter. Column width is set once, after the first
 * layout that yields a nonzero column count. Scroll callbacks record the visible range, and when
 * scrolling stops the thumbnails in that range are loaded through BitmapLoader.
 */
package com.talreza.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavevan.ihere.MyApplication;
import com.quavevan.ihere.R;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.Logger;
import com.talreza.d.BitmapLoader;
import com.talreza.storage.CacheDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 相册
 */

public class MyAlbumActivity
    extends BaseActivity
    implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Static so the static AlbumHandler can reach it; it refers to the adapter of the most
     * recently created instance.
     */
    private static PhotoAdapter photoAdapter;
    private BitmapLoader imageLoader = null;
    /**
     * Backs the adapter and is changed only on the UI thread; the background scan posts its
     * changes there.
     */
    private List<File> photoFiles;
    private GridView photoWall;
    /**
     * Created in onCreate on the UI thread, so its messages are handled on that thread's looper.
     */
    private AlbumHandler handler;
    private int thumbnailSize;
    private int thumbnailSpacing;
    /**
     * This and lastVisibleItem come from onScroll and bound the positions loaded once scrolling
     * settles.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    /**
     * Previous first visible position, compared in onScroll to tell the scroll direction.
     */
    private int lastScrollPosition = 0;
    private ImageView currentThumbnailView = null;

    public MyAlbumActivity() {
        photoFiles = new ArrayList<>();
    }

    /**
     * Must run before setupAdapterAndListeners, which uses photoWall and the two sizes.
     */
    private void initViews() {
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        photoWall = findViewById(R.id.photo_wall);
    }

    private void initHelpers() {
        handler = new AlbumHandler();
        imageLoader = BitmapLoader.getInstance();
    }

    private void setupAdapterAndListeners() {
        photoAdapter = new PhotoAdapter(this, R.layout.photo_layout, photoFiles);
        photoWall.setAdapter(photoAdapter);

        // 布局完成后根据缩略图尺寸和间距计算列宽
        photoWall.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The width and the sum are ints, so the division already truncates: width
                    // 1080 with size 200 and spacing 10 gives 1080 / 210 = 5 columns.
                    int columnCount = (int) Math.floor(photoWall.getWidth() / (thumbnailSize
                        + thumbnailSpacing));

                    // While the grid is still narrower than one cell the count is 0, so the
                    // listener stays registered and tries again on the next layout pass.
                    if (columnCount > 0) {
                        // With the numbers above each column gets 1080 / 5 - 10 = 206 pixels.
                        int columnWidth = photoWall.getWidth() / columnCount - thumbnailSpacing;

                        // 设置每张图片的宽度
                        photoAdapter.setItemSize(columnWidth);

                        // 列宽计算完成后, 移除监听
                        photoWall.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    }
                }
            });

        photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
                Toast.makeText(MyApplication.getAppContext(),
                    idx + "," + photoFiles.get(idx).getName(),
                    Toast.LENGTH_SHORT).show();
            }
        });

        photoWall.setOnScrollListener(this);
        photoWall.setOnItemClickListener(this);
    }

    /**
     * Returns the text from the last dot to the end, dot included and case kept: "a.b.JPG" gives
     * ".JPG", and a name with no dot gives "".
     */
    public String getFileExtension(String fileName) {
        int lastDiv = fileName.lastIndexOf(".");
        int end = fileName.length();
        String extension;
        if (lastDiv != -1) {
            extension = fileName.substring(lastDiv, end);
        } else {
            extension = "";
        }

        return extension;

    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView; here it also comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);

        // Order matters: the handler and adapter must exist before the scan below posts additions
        // and messages.
        initViews();
        initHelpers();
        setupAdapterAndListeners();

        final File albumDir = CacheDirs.albumDir;

        // 在后台线程中扫描相册目录
        if (albumDir.exists() && albumDir.isDirectory()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; photoFiles, which the adapter reads, is changed only
                    // on the UI thread. listFiles returns null when the folder cannot be listed.
                    File[] photos = albumDir.listFiles();
                    // If the folder cannot be listed, nothing is cleared and the grid keeps what
                    // it had.
                    if (photos == null) {
                        return;
                    }
                    // Posted first, so the clear runs on the UI thread before any addition queued
                    // after it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            photoFiles.clear();
                        }
                    });

                    for (final File photo : photos) {
                        if (photo.isFile()) {
                            String extension = getFileExtension(photo.getName());

                            // The lower-cased extension, dot included, is looked up as a substring
                            // of this joined list, so ".png" and ".jpeg" both pass.
                            if (".jpeg.jpg.webp.tiff.raw.bmp.gif.png"
                                .contains(extension.toLowerCase(Locale.getDefault()))) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        photoFiles.add(photo);
                                    }
                                });
                                // Sent after the add was posted; both land on the main thread's
                                // queue in that order, so the refresh sees the new file.
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            }).start();
        }

        photoAdapter.setLoadImages(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
        // The activity is the listener, so the view id is checked before acting.
        if (adapterView.getId() == R.id.photo_wall) {
            Intent imageDetailsIntent = new Intent(this, ImageDetailsActivity.class);
            // ImageDetailsActivity opens its pager at this path.
            imageDetailsIntent.putExtra("image_path", photoFiles.get(idx).getAbsolutePath());
            startActivity(imageDetailsIntent);
        }
    }

    @Override
    public void onScroll(AbsListView absListView,
                         int firstVisibleItem,
                         int visibleItemCount,
                         int totalItemCount) {
        if (absListView.getId() == R.id.photo_wall) {
            this.firstVisibleItem = firstVisibleItem;
            // lastVisibleItem is exclusive: first 6 with 12 visible gives 18, covering positions 6
            // to 17.
            lastVisibleItem = firstVisibleItem + visibleItemCount;

            // A first position lower than last time is logged as one direction and a higher one as
            // the other; an equal position logs nothing.
            if (lastScrollPosition > firstVisibleItem) {
                Logger.debug(null, "下滑");
            } else if (lastScrollPosition < firstVisibleItem) {
                Logger.debug(null, "上滑");
            }

            lastScrollPosition = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (absListView.getId() == R.id.photo_wall) {
            switch (scrollState) {
                case SCROLL_STATE_FLING:
                    break;

                case SCROLL_STATE_IDLE:
                    // Runs only when scrolling stops, so thumbnails load for the rows that settled
                    // on screen rather than for every row passed during a fling.
                    for (int idx = firstVisibleItem; idx < lastVisibleItem; idx++) {
                        // 按 Tag 查找可见位置对应的 ImageView
                        currentThumbnailView = photoWall.findViewWithTag(idx);
                        // getItemAtPosition returns the adapter's item, which is cast back to
                        // File.
                        File photo = (File) photoWall.getItemAtPosition(idx);

                        // A visible position whose view carries no matching tag is skipped.
                        if (currentThumbnailView != null) {
                            // Asks BitmapLoader to show the file in that view at 100 by 100.
                            imageLoader.display(photo.getAbsolutePath(), currentThumbnailView,
                                100, 100);
                        }

                        photoAdapter.setLoadImages(false);
                    }

                    if (firstVisibleItem == 0) {
                        Logger.info(null, "滑动到顶部");
                    }

                    break;

                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }
    }

    /**
     * Ignores the message contents: each message, including the what=1 sent once per scanned file,
     * triggers one refresh of the shared adapter.
     */
    static class AlbumHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            photoAdapter.notifyDataSetChanged();
        }
    }
}
