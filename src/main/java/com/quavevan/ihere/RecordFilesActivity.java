/*
 * Lists the files in the record directory in a swipe-menu list, plays one file at a time when its
 * row is tapped, and deletes a file through the swipe menu. files backs the adapter.
 * playingPosition and the adapter's selectedPosition together decide which row shows the stop
 * icon. playFile finds row icons by their tag, which getView sets to the row position. Deletion
 * removes the file on a background thread, then stops playback and updates the list on the UI
 * thread.
 */
package com.quavevan.ihere;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnolin.customview.listview.SwipeMenu;
import com.welnolin.customview.listview.SwipeMenuCreator;
import com.welnolin.customview.listview.SwipeMenuItem;
import com.welnolin.customview.listview.SwipeMenuListView;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.DisplayUtil;
import com.talreza.generalutil.Logger;
import com.talreza.generalutil.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordFilesActivity extends BaseActivity {

	private SwipeMenuListView fileList;
	private RecordFileAdapter adapter;
	private MediaPlayer player = null;
	/**
	 * Shared with the adapter; removing an entry and calling refreshList updates the rows.
	 */
	private ArrayList<File> files;
	/**
	 * -1 until the first play; it keeps the last row played even after playback completes.
	 */
	private int playingPosition = -1;

	private void refreshList() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 播放录音
	 */
	private void playFile(final int position) {
		
		// findViewWithTag matches the Integer position tag from getView and returns null when that
		// row is not currently shown.
		final ImageView lastIcon = (ImageView) fileList.findViewWithTag(playingPosition);
		if (lastIcon != null)
			lastIcon.setImageResource(R.drawable.ic_start);

		Logger.error("curr=" + position + ",lastP = " + playingPosition);

		// Tapping the playing row stops it and returns; for example, with row 2 playing, tapping
		// row 2 stops it, while tapping row 3 stops row 2 and starts row 3.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
			if (playingPosition == position) {
				adapter.setSelectedPosition(-1);
				return;
			}
		}

		final ImageView newIcon = (ImageView) fileList.findViewWithTag(position);
		if (newIcon != null) {
			newIcon.setImageResource(R.drawable.ic_stop);
			adapter.setSelectedPosition(position);
		}
		// Recorded even when the row's icon is off screen, so the next tap on this row counts as a
		// tap on the playing row.
		playingPosition = position;

		player = new MediaPlayer();
		boolean prepared = false;
		try {
			Logger.debug(files.get(position).getPath());
			Logger.debug(files.get(position).getAbsolutePath());
			player.setDataSource(files.get(position).getPath());

			player.prepare();
			prepared = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A file that setDataSource or prepare refused is not started; its row shows the start
		// icon again.
		if (!prepared) {
			player.release();
			player = null;
			if (newIcon != null) {
				newIcon.setImageResource(R.drawable.ic_start);
				adapter.setSelectedPosition(-1);
			}
			return;
		}
		player.start();
		// Restores the start icon of the row captured at start; clearing selectedPosition takes
		// effect the next time getView draws rows.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (newIcon != null) {
					newIcon.setImageResource(R.drawable.ic_start);
					adapter.setSelectedPosition(-1);
				}
			}
		});
	}

	private void setupListeners() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(DisplayUtil.dpToPx(65));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_recycle_bin);
				deleteItem.setPadding(16, 16, 16, 16);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		fileList.setMenuCreator(creator);

		// step 2. listener item click event
		fileList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Indexes files by the swiped row's position.
				final File file = files.get(position);
				if (file == null)
					return false;
				// Index 0 is the only item created by the menu creator, the delete button.
				switch (index) {
				case 0:
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (!file.delete()) {
								showSingleToast(R.string.gnr_failure);
							} else {
								try {
									// Waits before stopping playback, removing the entry from the list
									// and refreshing it, all on the UI thread, where the list and the
									// player are used.
									Thread.sleep(350);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Any file that is playing is stopped, not only the one
										// being deleted.
										if (player != null && player.isPlaying()) {
											player.stop();
											player.release();
											player = null;
										}
										// Removed by object rather than by index, so the swiped
										// file is removed even if positions changed during the
										// wait.
										files.remove(file);
										adapter.setSelectedPosition(-1);
										refreshList();
									}
								});
							}
						}
					}).start();
					break;
				}
				return false;
			}
		});

		// set SwipeListener
		fileList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

		// 处理item的简单点击
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores clicks on positions at or beyond the end of files.
				if (position < files.size()) {
					playFile(position);
				}
			}
		});

		// 滚动监听
		fileList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns false so the long press is not consumed.
				return false;
			}
		});
	}

	public void clickBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_files);

		fileList = (SwipeMenuListView) findViewById(R.id.activity_record_files_list);

		files = new ArrayList<File>();

		File dir = StorageUtil.getRecordDir();
		if (dir != null) {
			// listFiles returns null if the directory cannot be read; the list then stays empty.
			File[] listFiles = dir.listFiles();
			if (listFiles != null) {
				Collections.addAll(files, listFiles);
			}
		}
		// The adapter holds the same files list, so later removals show up after refreshList.
		adapter = new RecordFileAdapter(this, R.layout.listitem_img_text, files);

		setupListeners();
		fileList.setAdapter(adapter);
	}

	class RecordFileAdapter extends ArrayAdapter<File> {

		/**
		 * -1 means no row shows the stop icon.
		 */
		private int selectedPosition = -1;
		private int layoutResId;

		public RecordFileAdapter(Context context, int resource, List<File> objects) {
			super(context, resource, objects);
			layoutResId = resource;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			View menu = null;
			ViewHolder holder = null;
			// A new row returns the inflated layout. A recycled row is a wrapper, so the content
			// view and the menu view are looked up inside it by id.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.listview_img_text_txt);
				holder.icon = (ImageView) view.findViewById(R.id.listview_img_text_ic);
				view.setTag(holder);
			} else {
				menu = convertView.findViewById(R.id.swipe_menu_layout_menu_view_id);
				view = convertView.findViewById(fileList.getContentViewId());
				holder = (ViewHolder) view.getTag();
			}
			if (position == selectedPosition) {
				holder.icon.setImageResource(R.drawable.ic_stop);
			}else {
				holder.icon.setImageResource(R.drawable.ic_start);
			}
			// This position tag is what playFile uses to find the row's icon.
			holder.icon.setTag(position);
			// Shows the position before the name, for example "3-" followed by the file name for
			// row 3.
			holder.title.setText(position + "-" + getItem(position).getName());
			if (menu != null) {
				// The menu's view with id 0 is hidden on the selected row and shown on all other
				// rows.
				View button = menu.findViewById(0);
				if (button != null) {
					if (position == selectedPosition) {
						button.setVisibility(View.GONE);
					} else {
						button.setVisibility(View.VISIBLE);
					}
				}
			}

			return view;
		}
	}

	static class ViewHolder {
		private TextView title;
		private ImageView icon;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases a player left from the last play when the screen is destroyed.
		if (player != null) {
			player.stop();
			player.release();
		}
	}
}
