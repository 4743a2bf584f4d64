/*
 * Shows the stored map markers for one device, chosen by the address passed in the launch intent,
 * and lets the user mark them as tracked or delete them. onCreate loads the list and then
 * initViews wires the views, so the list must exist before any handler or the adapter runs. Each
 * marker's visible flag doubles as its selection flag and selectedCount mirrors how many are set.
 * The tracker and delete buttons each act as a toggle: the first click enters a selection mode and
 * the second commits it, through saveAll or through a confirm dialog and deleteAll. Cancel leaves
 * either mode and reloads the markers from MarkerDao.
 */
package com.ns.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavevan.ihere.R;
import com.talreza.dao.BleDeviceDao;
import com.talreza.dao.MarkerDao;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.Logger;
import com.talreza.model.BleDevice;
import com.talreza.model.MapMarker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The address goes in under the same extra key that onCreate reads back.
     */
    public static void start(Context c, String macAddress) {
        c.startActivity(new Intent(c, LocationListActivity.class).putExtra("INTENT_EXTRA_MAC_ADDRESS", macAddress));
    }

    /**
     * Holds the loaded markers. onCreate replaces null with an empty list, so the adapter and the
     * handlers can call size and iterate without a null check.
     */
    private List<MapMarker> items = null;
    private ListView listView;
    private View selectAllLayout;
    private ImageView selectAllImage;
    private TextView trackerText, deleteText, cancelText;
    private LocationAdapter adapter;
    private boolean
            deleteMode = false,
            trackingMode = false;
    private MarkerDao manager = MarkerDao.getInstance();
    /**
     * Count of markers whose visible flag is set. Each handler adjusts it in step with those
     * flags, and comparing it to items.size() decides whether the select-all icon shows as
     * checked.
     */
    private int selectedCount;
    private String macAddress = null;

    private void initViews() {
        // Title
        TextView title = (TextView) findViewById(R.id.layout_tool_bar_tv_title);
        // The title is set only when the device is found for this address, so otherwise the
        // layout's own text stays.
        BleDevice active = BleDeviceDao.getInstance().getActiveFromCache(macAddress);
        if (active != null) {
            title.setText(active.getAlias());
        }
        // Select All
        selectAllLayout = findViewById(R.id.activity_location_list_layout_select_all);
        selectAllImage = (ImageView) findViewById(R.id.activity_location_list_img_state);
        // List view
        listView = (ListView) findViewById(R.id.activity_location_list);
        // Tracker
        trackerText = (TextView) findViewById(R.id.activity_location_list_tv_tracker);
        deleteText = (TextView) findViewById(R.id.activity_location_list_tv_delete);
        // Cancel text
        cancelText = (TextView) findViewById(R.id.layout_tool_bar_tv_end);
        cancelText.setText(R.string.gnr_cancel);
        cancelText.setOnClickListener(this);
        /* Adapter */
        adapter = new LocationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps are ignored outside the two selection modes. In tracking mode a tap also
                // flips the tracked state (1) together with the selection, so the state that
                // saveAll later stores is exactly the selection.
                if (trackingMode || deleteMode) {
                    MapMarker marker = items.get(position);
                    /*If already visible*/
                    if (marker.isVisible()) {
                        selectedCount--;
                        marker.setVisible(false);
                        if (trackingMode) marker.setState(0);
                    } else {
                        selectedCount++;
                        marker.setVisible(true);
                        if (trackingMode) marker.setState(1);
                    }
                    adapter.notifyDataSetChanged();
                    // For example, with 3 markers and 2 selected, a tap on the third raises the
                    // count to 3, which equals the size, so the select-all icon turns checked.
                    if (selectedCount == items.size()) {
                        selectAllImage.setImageResource(R.drawable.ic_checked);
                    } else {
                        selectAllImage.setImageResource(R.drawable.ic_unchecked);
                    }
                    Logger.error("m=" + selectedCount);
                }
            }
        });
        selectAllLayout.setOnClickListener(this);
        trackerText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves whichever mode is active and re-enables both action buttons.
            case R.id.layout_tool_bar_tv_end:
                /*********** Cancel ****************/
                trackerText.setEnabled(true);
                deleteText.setEnabled(true);
                selectAllLayout.setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);
                selectedCount = 0;
                trackingMode = deleteMode = false;
                selectAllImage.setImageResource(R.drawable.ic_unchecked);
                deleteText.setText(R.string.gnr_delete);
                trackerText.setText(R.string.location_list_tracker);
                adapter.notifyDataSetChanged();
                // Restore items
                if (macAddress != null) {
                    items.clear();
                    items = manager.listByUserAndAddress(user.id, macAddress);
                    if (items == null) items = new ArrayList<>();
                }
                break;
            case R.id.activity_location_list_layout_select_all:
                /*********** Select All ************/
                if (selectedCount == items.size()) {
                    selectedCount = 0;
                    selectAllImage.setImageResource(R.drawable.ic_unchecked);
                    for (MapMarker marker : items) {
                        marker.setVisible(false);
                        if (trackingMode) marker.setState(0);
                    }
                } else {
                    selectAllImage.setImageResource(R.drawable.ic_checked);
                    selectedCount = items.size();
                    for (MapMarker marker : items) {
                        marker.setVisible(true);
                        if (trackingMode) marker.setState(1);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.activity_location_list_tv_tracker:
                /************** Tracker ****************/
                deleteText.setEnabled(false);
                // The same button both enters and confirms tracking mode. On entry, the selection
                // is seeded from the markers already tracked (state 1). On confirm, the states are
                // persisted with saveAll and the selection is cleared.
                trackingMode = !trackingMode;
                // Worked example on entry: with 3 markers of which 2 have state 1, the loop
                // selects those 2, selectedCount ends at 2, and the icon stays unchecked.
                selectedCount = 0;
                for (MapMarker marker : items) {
                    if (trackingMode && marker.getState() == 1) {
                        marker.setVisible(true);
                        selectedCount++;
                    } else {
                        marker.setVisible(false);
                    }
                }
                if (trackingMode) {
                    cancelText.setVisibility(View.VISIBLE);
                    selectAllLayout.setVisibility(View.VISIBLE);
                    trackerText.setText(R.string.gnr_confirm);
                } else {
                    // On confirm, every marker is deselected by the loop above before its state is
                    // written. The delete button is re-enabled only here, after saving.
                    selectedCount = 0;
                    cancelText.setVisibility(View.GONE);
                    selectAllLayout.setVisibility(View.GONE);
                    trackerText.setText(R.string.location_list_tracker);
                    manager.saveAll(items);
                    deleteText.setEnabled(true);
                }
                if (selectedCount == items.size()) {
                    selectAllImage.setImageResource(R.drawable.ic_checked);
                } else {
                    selectAllImage.setImageResource(R.drawable.ic_unchecked);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.activity_location_list_tv_delete:
               /*************** Delete **************/
                trackerText.setEnabled(false);
                deleteMode = !deleteMode;
                if (deleteMode) {
                    cancelText.setVisibility(View.VISIBLE);
                    selectAllLayout.setVisibility(View.VISIBLE);
                    deleteText.setText(R.string.gnr_confirm);
                } else {
                    trackerText.setEnabled(true);
                    // On the second click the mode flag is already false, so the rows hide their
                    // checkboxes while the dialog is open. The selection flags stay on the markers
                    // until one of the dialog buttons handles them.
                    new AlertDialog.Builder(this).setMessage(R.string.gnr_confirm_detele).setPositiveButton(R.string.gnr_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Removal happens during a single pass. j advances only when a marker
                            // is kept, because removing a marker shifts the next one into slot j,
                            // and k counts the original size so each marker is visited exactly
                            // once. Example with visible flags [A true, B false, C true]: A is
                            // removed, B moves j to 1, and C at index 1 is removed, leaving [B].
                            ArrayList<MapMarker> selected = new ArrayList<>();
                            int count = items.size();
                            int j = 0;
                            for (int k = 0; k < count; k++) {
                                MapMarker marker = items.get(j);
                                if (marker.isVisible()) {
                                    selected.add(marker);
                                    items.remove(marker);
                                } else {
                                    j++;
                                }
                            }
                            // The removed markers are passed to the DAO after the in-memory list
                            // no longer holds them.
                            manager.deleteAll(selected);
                            selectedCount = 0;
                            selectAllImage.setImageResource(R.drawable.ic_unchecked);
                            clickDelete();
                            adapter.notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            clickDelete();
                            adapter.notifyDataSetChanged();
                        }
                    }).create().show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the selection controls and restores the delete label once the delete dialog is closed.
     * The tracking branch runs only if tracking mode is on. It turns that mode off and clears the
     * flags unless every marker was selected, decrementing selectedCount once for each flag it
     * clears.
     */
    private void clickDelete() {
        selectAllLayout.setVisibility(View.GONE);
        deleteText.setText(R.string.gnr_delete);
        cancelText.setVisibility(View.GONE);
        if (trackingMode) {
            trackerText.setText(R.string.location_list_tracker);
            trackingMode = !trackingMode;
            for (MapMarker item : items) {
                if (selectedCount == items.size()) {
                    item.setVisible(true);
                } else {
                    if (item.isVisible()) {
                        item.setVisible(false);
                        selectedCount--;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);
        // The address must be read before initViews, which uses it to look up the title, and
        // before the list is loaded for the current user.
        macAddress = getIntent().getStringExtra("INTENT_EXTRA_MAC_ADDRESS");
        if (macAddress != null)
            items = manager.listByUserAndAddress(user.id, macAddress);
        if (items == null) items = new ArrayList<>();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Renders items directly from the activity's list field, so a reassigned or edited list
     * appears after notifyDataSetChanged.
     */
    public class LocationAdapter extends BaseAdapter {

        /**
         * The tracking icon follows the stored state, while the checkbox follows the selection
         * flag. The checkbox is shown only while one of the two modes is on.
         */
        void bindView(ViewHolder viewHolder, MapMarker item) {
            if (item.getState() == 1) {
                viewHolder.trackingIcon.setImageResource(R.drawable.ic_tracking);
            } else {
                viewHolder.trackingIcon.setImageBitmap(null);
            }
            if (item.isVisible()) {
                viewHolder.checkedIcon.setImageResource(R.drawable.ic_checked);
            } else {
                viewHolder.checkedIcon.setImageResource(R.drawable.ic_unchecked);
            }
            if (deleteMode || trackingMode) {
                viewHolder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkedIcon.setVisibility(View.GONE);
            }
            // getDateTime is taken as epoch milliseconds by the Date constructor and formatted in
            // the device's default locale.
            viewHolder.timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(item.getDateTime())));
            viewHolder.contentText.setText(item.getAddress());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across a delete that shifts rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MapMarker item = (MapMarker) getItem(position);
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled. The holder stored as the view tag saves
            // repeated findViewById calls, and bindView rewrites every field so no data carries
            // over from a row's earlier marker.
            if (convertView == null) {
                convertView = LayoutInflater.from(LocationListActivity.this).inflate(R.layout.listitem_location, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.listitem_checked_tv_time);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.listitem_checked_tv_content);
                viewHolder.trackingIcon = (ImageView) convertView.findViewById(R.id.listitem_checked_img_state);
                viewHolder.checkedIcon = (ImageView) convertView.findViewById(R.id.listitem_checked_img_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            bindView(viewHolder, item);
            return convertView;
        }

        /**
         * Caches the four child views of one row layout.
         */
        class ViewHolder {
            TextView timeText, contentText;
            ImageView trackingIcon, checkedIcon;
        }
    }
}
