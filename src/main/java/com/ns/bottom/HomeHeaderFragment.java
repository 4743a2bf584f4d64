/*
 * Drives a header with one ViewPager page per device from BleDeviceDao.getConnectedDevices(), a
 * row of dot indicators, two title views and a progress bar fed by the selected device's RSSI.
 * refreshPages runs on every onResume: it rebuilds the device list, the dots and the adapter, then
 * picks a page. onPageSelected keeps selectedIndex, selectedDevice, dot scales, titles and
 * progress in step, and hands the device to the fragment tagged FRAGMENT_TAG_BOTTOM. Tapping a
 * page image goes through connectDevice, which shows a dialog, starts a rotation, or clears the
 * user-disconnected flag and connects through GattAttributesHelper. The host activity must
 * implement OnDeviceStateListener, and refreshPages casts it to MainActivity.
 */
package com.ns.bottom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.welnolin.customview.CircleImgTransformation;
import com.quavevan.ihere.MainActivity;
import com.quavevan.ihere.R;
import com.ns.activities.CurrentLocationActivity;
import com.ns.activities.DeviceListActivity;
import com.ns.ble.GattAttributesHelper;
import com.talreza.dao.BleDeviceDao;
import com.talreza.generalutil.DisplayUtil;
import com.talreza.help.HelpActivity;
import com.talreza.model.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class HomeHeaderFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Set in onAttach and cleared in onDetach, so updateHeaderIcon may only run while the fragment
     * is attached.
     */
    private OnDeviceStateListener listener;
    private ViewPager viewPager;
    /**
     * Holds one dot per entry in devices, in the same order, so a page position indexes its dot
     * directly. It stays null until the first refreshPages call, and the page callbacks read it.
     */
    private ArrayList<ImageView> indicatorViews;
    private LinearLayout indicatorContainer;
    private ImageView userImage;
    private ImageView helpImage;
    private View addDeviceLayout;
    private ImageView drawerToggleImage;
    private TextView topTitle;
    private TextView bottomTitle;
    private ProgressBar seekBar;
    private View viewPagerLayout;
    /**
     * Starts at -1, meaning no page has been chosen yet. onPageSelected sets it, and
     * startRotateAnimation uses it as a view id, because instantiateItem gives each page the id of
     * its position.
     */
    private int selectedIndex = -1;
    private BleDevice selectedDevice = null;
    /**
     * Replaced wholesale in refreshPages. The adapter's getCount and instantiateItem read this
     * field, so the adapter must be reset after every replacement.
     */
    private List<BleDevice> devices = new ArrayList<>();
    private BleDeviceDao deviceManager = BleDeviceDao.getInstance();
    DevicePagerAdapter pagerAdapter = new DevicePagerAdapter();
    private GattAttributesHelper bleManager = GattAttributesHelper.getInstance();
    /**
     * Holds -1 until the first onPageScrolled call records an offset there. No shown code writes
     * it again after that.
     */
    private float lastOffset = -1;

    public static HomeHeaderFragment newInstance() {
        return new HomeHeaderFragment();
    }

    /**
     * Falls back lazily to the first device when no page has been selected yet. Returns null only
     * when the device list is empty.
     */
    public BleDevice getSelectedDevice() {
        if (selectedDevice == null && devices.size() > 0) {
            selectedDevice = devices.get(0);
        }
        return selectedDevice;
    }

    @Override
    public void onPageSelected (int position){
        selectedIndex = position;
        // The chosen dot is scaled to 1.2 and every other dot to 0.8. These are the same end
        // values that onPageScrolled interpolates between.
        for (int i = 0; i < indicatorViews.size(); i++) {
            ImageView indicator = indicatorViews.get(i) ;
            if (position == i) {
                ViewHelper.setScaleX(indicator, 1.2f);
                ViewHelper.setScaleY(indicator, 1.2f);
            } else {
                ViewHelper.setScaleX(indicator, 0.8f);
                ViewHelper.setScaleY(indicator, 0.8f);
            }
        }

        selectedDevice = devices.get(position);

        // The tag lookup can return null when the bottom fragment is not attached, so the refresh
        // is skipped in that case.
        BottomFragment fragment = ((BottomFragment) getActivity().getFragmentManager().findFragmentByTag("FRAGMENT_TAG_BOTTOM"));
        if (fragment != null) {
            fragment.refreshDevice(selectedDevice);
        }
        // In state 3 the progress is |max + rssi|. With max 100 and rssi -60 the bar shows 40; any
        // other state shows 0.
        if (selectedDevice.getConnectState() == 3) {
            seekBar.setProgress(Math.abs(seekBar.getMax() + selectedDevice.getRssi()));
        } else {
            seekBar.setProgress(0);
        }

        // The alias takes priority over the firmware version when it is not empty.
        String title = selectedDevice.getAlias();
        if (TextUtils.isEmpty(title)) {
            title = selectedDevice.getFirmwareVersion();
        }
        topTitle.setText(title);
        bottomTitle.setText(title);
    }

    @Override
    public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels){
        // The first callback only records its offset. Later callbacks compare their offset against
        // that recorded value to tell the scroll direction.
        if (lastOffset == -1) {
            lastOffset = positionOffset;
        } else {
            // Dots are only animated when there are at least two of them and position has a dot.
            // This guards against an empty list or a single page.
            if (position < indicatorViews.size() && indicatorViews.size() > 1) {
                float offset = lastOffset - positionOffset;
                ImageView indicator = indicatorViews.get(position);
                // When the offset fell, this dot grows and the one on its left shrinks. At
                // positionOffset 0.25 they scale to 0.9 and 1.1; the two scales always add up to
                // 2.0 and stay between 0.8 and 1.2.
                if (offset > 0 && position - 1 >= 0) {
                    float scale = positionOffset * 0.4f + 0.8f;
                    ViewHelper.setScaleX(indicator, scale);
                    ViewHelper.setScaleY(indicator, scale);
                    ImageView reverse = indicatorViews.get(position - 1);
                    float reverseScale = 1.2f - positionOffset * 0.4f;
                    ViewHelper.setScaleX(reverse, reverseScale);
                    ViewHelper.setScaleY(reverse, reverseScale);
                } else if (offset < 0 && position + 1 < indicatorViews.size()) {
                    float scale = 1.2f - positionOffset * 0.4f;
                    ViewHelper.setScaleX(indicator, scale);
                    ViewHelper.setScaleY(indicator, scale);
                    ImageView reverse = indicatorViews.get(position + 1);
                    float reverseScale = positionOffset * 0.4f + 0.8f;
                    ViewHelper.setScaleX(reverse, reverseScale);
                    ViewHelper.setScaleY(reverse, reverseScale);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged (int state){

    }

    /**
     * Acts on the device's connect state. Positive states 1 and 2 show a dialog, state 3 starts
     * the rotation, and other positive values do nothing. States of zero or below lead to a
     * connection attempt, made at once when silent and otherwise only after the user confirms in a
     * dialog.
     */
    public void connectDevice(final BleDevice device, boolean silent) {
        int status = device.getConnectState();
        if (status > 0) {
            switch (status) {
                case 1:
                case 2:
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.ble_remind_connecting));
                    builder.setNegativeButton(R.string.gnr_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();

                    // The dialog closes itself after 2000 ms unless the user has already cancelled
                    // it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (alert != null) {
                                alert.cancel();
                            }
                        }
                    }, 2000);
                    break;
                case 3:
                    startRotateAnimation();
                    break;
            }
        } else { // status <= 0
            // Clearing the user-disconnected flag before connecting lets the stored device be
            // reconnected again; each branch saves the flag once it is cleared.
            if (silent) {
                device.setUserDisconnected(false);
                // Silent mode skips the dialog. Connecting and saving happen right away, in the
                // same order as the dialog's positive button.
                bleManager.connect(device.getMacAddress(), 16000L, null);
                deviceManager.saveDevice(device);
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.gnr_dlg_disconnected)
                        .setPositiveButton(R.string.gnr_connect_now, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                device.setUserDisconnected(false);
                                bleManager.connect(device.getMacAddress(), 16000L, null);
                                deviceManager.saveDevice(device);
                            }
                        })
                        .setNegativeButton(R.string.gnr_i_see, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User dismissed the dialog
                            }
                        });
                builder.create().show();
            }
        }

    }

    /**
     * Looks up the selected page by id; nothing happens if no page has that id.
     * checkCharacteristic is called only when the page image is found, just before the spin
     * starts.
     */
    public void startRotateAnimation() {
        View toViewPagerLayout = viewPager.findViewById(selectedIndex);
        if (null != toViewPagerLayout) {

            final ImageView image = (ImageView) toViewPagerLayout.findViewById(R.id.content_main_to_viewpager_img);
            if (null != image) {
                bleManager.checkCharacteristic(selectedDevice.getMacAddress());
                // One repeat means the image turns 0 to 360 degrees twice, 2888 ms per turn, with
                // linear timing.
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 360);
                animator.setRepeatCount(1);
                animator.setDuration(2888l).start();
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float angle = (float) animation.getAnimatedValue();
                        ViewHelper.setRotation(image, angle);
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host does not implement OnDeviceStateListener, because
        // updateHeaderIcon depends on listener.
        if (activity instanceof OnDeviceStateListener) {
            listener = (OnDeviceStateListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.content_mian_top_latyout, container, false);

        userImage = (ImageView) view.findViewById(R.id.content_main_top_img_user);
        userImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CurrentLocationActivity.class));
            }
        });

        helpImage = (ImageView) view.findViewById(R.id.content_main_top_img_AFQ);
        helpImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HelpActivity.class));
            }
        });

        drawerToggleImage = (ImageView) view.findViewById(R.id.content_main_top_img_drawerToggle);

        topTitle = (TextView) view.findViewById(R.id.content_main_top_tv_title_t);
        bottomTitle = (TextView) view.findViewById(R.id.content_main_top_tv_title_b);
        seekBar = (ProgressBar) view.findViewById(R.id.content_main_top_seekbar);
        viewPagerLayout = view.findViewById(R.id.content_main_top_layout_viewPager);
        addDeviceLayout = view.findViewById(R.id.content_main_top_layout_add_device);
        viewPager = (ViewPager) view.findViewById(R.id.content_main_top_viewPager);
        // At this point devices is still the initial empty list, so the pager starts with no pages
        // until refreshPages fills it on resume.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        indicatorContainer = (LinearLayout) view.findViewById(R.id.content_main_top_layout_Indicator);
        // The drawer toggle asks the listener which view to show, then swaps the visible parts and
        // the icon.
        drawerToggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHeaderIcon();
            }
        });

        addDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DeviceListActivity.class));
            }
        });
        // Draws the initial map icon as a circle with a gray border of width 1. updateHeaderIcon
        // later swaps this between map and home.
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_map)).asBitmap().centerCrop()
                .transform(new BitmapTransformation[]{new CircleImgTransformation(getActivity(), Color.GRAY, 1)}).into(drawerToggleImage);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so devices added or removed elsewhere show up when the screen
        // returns.
        refreshPages();
    }

    public void refreshPages() {
        // Creates the dot list even when the activity is not ready, so the page callbacks never
        // see null after the first resume.
        if (indicatorViews == null) {
            indicatorViews = new ArrayList<>(4);
        }
        // Nothing is rebuilt until MainActivity reports it is ready. The cast fails if the host is
        // any other activity.
        if (((MainActivity) getActivity()).isReady()) {
            indicatorContainer.removeAllViews();
            indicatorViews.clear();
            // The adapter is detached before devices is replaced, so the pager never asks an old
            // adapter about the new list.
            viewPager.setAdapter(null);
            devices = deviceManager.getConnectedDevices();
            for (BleDevice device : devices) {
                ImageView imageView = new ImageView(getActivity());
                // Each dot is 12 dp square, with a 5 dp gap on its left.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(12), DisplayUtil.dpToPx(12));
                layoutParams.setMargins(DisplayUtil.dpToPx(5), 0, 0, 0);
                if (device.getConnectState() == 3) {
                    imageView.setBackgroundResource(R.drawable.point_green);
                } else {
                    imageView.setBackgroundResource(R.drawable.point_unchecked);
                }
                indicatorContainer.addView(imageView, layoutParams);
                indicatorViews.add(imageView);
            }

            // A fresh adapter starts with an empty pageViews list, so getItemPosition only knows
            // pages made for the current devices.
            pagerAdapter = new DevicePagerAdapter();
            viewPager.setAdapter(pagerAdapter);

            // The saved index is copied first because the setCurrentItem calls below fire
            // onPageSelected, which overwrites selectedIndex.
            int index = selectedIndex;
            // The loop moves to page 0 and then, when there are two or more devices, to page 1
            // before breaking. This forces a real page change and so an onPageSelected call.
            for (int i = 0; i < devices.size(); i++) {
                viewPager.setCurrentItem(i);
                if (i >= 1) {
                    break;
                }
            }
            // With exactly one device setCurrentItem(0) selects the page that is already current,
            // which fires no page change, so onPageSelected is called directly to fill the titles,
            // progress and selectedDevice. With no saved index (-1) the first device is selected.
            if (devices.size() == 1) {
                onPageSelected(0);
            } else if (index < devices.size()) {
                viewPager.setCurrentItem(Math.max(index, 0));
            }

            // The add-device view appears only when there is no device at all.
            if (devices.size() == 0) {
                addDeviceLayout.setVisibility(View.VISIBLE);
            } else {
                addDeviceLayout.setVisibility(View.GONE);
            }
            // Runs after page selection so the bar uses the newly selected device.
            updateProgress();
        }
    }

    public void updateHeaderIcon() {
        int resId;
        // The listener's answer picks the layout. True shows the pager with the map icon; false
        // hides the pager, shows the bottom title and uses the home icon.
        if (listener.toggleMapDrawer(selectedDevice)) {
            bottomTitle.setVisibility(View.INVISIBLE);
            viewPagerLayout.setVisibility(View.VISIBLE);
            resId = R.drawable.ic_map;
        } else {
            viewPagerLayout.setVisibility(View.INVISIBLE);
            bottomTitle.setVisibility(View.VISIBLE);
            resId = R.drawable.ic_home;
        }
        Glide.with(this).load(Integer.valueOf(resId)).asBitmap().centerCrop()
                .transform(new BitmapTransformation[]{new CircleImgTransformation(getActivity(), Color.GRAY, 1)}).into(drawerToggleImage);
    }

    /**
     * Reads the device again from the DAO cache by MAC address instead of using the selectedDevice
     * object. It does nothing when no device is selected or the cache has no entry, and uses the
     * same |max + rssi| rule as onPageSelected.
     */
    public void updateProgress() {
        if (selectedDevice != null) {
            BleDevice device = deviceManager.getFromCache(selectedDevice.getMacAddress());
            if (device != null) {
                if (device.getConnectState() == 3) {
                    seekBar.setProgress(Math.abs(seekBar.getMax() + device.getRssi()));
                } else {
                    seekBar.setProgress(0);
                }
            }
        }
    }

    /**
     * Implemented by the host activity. It receives the selected device, which may be null, and
     * its boolean return picks the header layout in updateHeaderIcon.
     */
    public interface OnDeviceStateListener {
        boolean toggleMapDrawer(BleDevice device);
    }

    class DevicePagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews = new ArrayList<>();

        @Override
        public int getCount() {
            return devices.size();
        }

        /**
         * Pages this adapter created keep their index in pageViews; any other object returns
         * POSITION_NONE, so the pager drops it on the next data change.
         */
        @Override
        public int getItemPosition(Object object) {
            int index = pageViews.indexOf(object);
            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View toViewPagerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.content_main_top_viewpager_layout, null);
            final ImageView image = (ImageView) toViewPagerLayout.findViewById(R.id.content_main_to_viewpager_img);
            final ImageView outImage = (ImageView) toViewPagerLayout.findViewById(R.id.content_main_to_viewpager_img_out);
            final ImageView indicator;
            // The dot list can be shorter than the device list, so the dot is optional and every
            // later use checks for null.
            if (position < indicatorViews.size()) {
                indicator = indicatorViews.get(position);
            } else {
                indicator = null;
            }
            final BleDevice device = devices.get(position);
            byte[] img = device.getPicture();
            int status = device.getConnectState();
            // State 3 draws the device picture, or an orange default, inside a green_connected
            // border and turns the dot green. Other states use a grey default or the picture's own
            // transformation, and an unchecked dot.
            if (status == 3) {
                if (img == null) {
                    Glide.with(HomeHeaderFragment.this)
                            .load(Integer.valueOf(R.drawable.ic_device_orange)).asBitmap().centerCrop()
                            .transform(new BitmapTransformation[]{new CircleImgTransformation(getActivity(), getResources().getColor(R.color.green_connected), false)})
                            .into(image);
                } else {
                    Glide.with(HomeHeaderFragment.this)
                            .load(img).asBitmap().centerCrop()
                            .transform(new BitmapTransformation[]{new CircleImgTransformation(getActivity(), getResources().getColor(R.color.green_connected), false)})
                            .into(image);
                }
                if (indicator != null) {
                    indicator.setBackgroundResource(R.drawable.point_green);
                }

            } else {
                if (img == null) {
                    Glide.with(HomeHeaderFragment.this)
                            .load(Integer.valueOf(R.drawable.ic_device_grey)).asBitmap().centerCrop()
                            .transform(new BitmapTransformation[]{new CircleImgTransformation(getActivity(), Color.GRAY, false)})
                            .into(image);
                } else {
                    Glide.with(HomeHeaderFragment.this)
                            .load(img).asBitmap().centerCrop()
                            .transform(new BitmapTransformation[]{new CircleImgTransformation(getActivity(), true)})
                            .into(image);
                }
                if (indicator != null) {
                    indicator.setBackgroundResource(R.drawable.point_unchecked);
                }
            }

            // States 1 and 2 show the outer ring and spin it without end, one 2222 ms turn per
            // cycle, since repeat count -1 is infinite.
            if (status == 1 || status == 2) {
                outImage.setVisibility(View.VISIBLE);
                Glide.with(HomeHeaderFragment.this)
                        .load(Integer.valueOf(R.drawable.bg_transparent)).asBitmap().centerCrop()
                        .transform(new BitmapTransformation[]{new CircleImgTransformation(getActivity(), getResources().getColor(R.color.green_connected), true)})
                        .into(outImage);
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 360);
                animator.setRepeatCount(-1);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(2222l).start();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float angle = (float) animation.getAnimatedValue();
                        ViewHelper.setRotation(outImage, angle);
                        // stop spinning once the ring has been hidden
                        if (outImage.getVisibility() == View.GONE) {
                            animation.cancel();
                        }
                    }
                });
            } else {
                outImage.setVisibility(View.GONE);
            }
            // The page's id equals its position, which is how startRotateAnimation finds the
            // selected page through viewPager.findViewById.
            toViewPagerLayout.setId(position);
            // Tapping the image never connects silently; a device in state zero or below first
            // asks the user.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectDevice(device, false);
                }
            });
            pageViews.add(toViewPagerLayout);
            container.addView(toViewPagerLayout);
            return toViewPagerLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View toViewPagerLayout = (View) object;
            // Hiding the ring lets its endless animation cancel itself.
            toViewPagerLayout.findViewById(R.id.content_main_to_viewpager_img_out).setVisibility(View.GONE);
            ((ViewPager) container).removeView(toViewPagerLayout);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own key objects, so identity comparison is enough.
            return view == object;
        }

    }
}
