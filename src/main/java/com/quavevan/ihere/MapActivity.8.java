package com.quavevan.ihere;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map screen that keeps four device slots side by side: every per-device field exists four times,
 * with no suffix for device 0 and the suffixes 1, 2 and 3 for the others, and the popup builds the
 * same four-row menu for each slot.
 */
public class MapActivity extends Activity
{
	/**
	 * Read for the tb_marker and tb_device tables; it must be open before the popup is built,
	 * since every query below runs on it without a check.
	 */
	private SQLiteDatabase db;
	BaiduMap mBaiduMap;

	/**
	 * Battery level kept as text and parsed with Integer.parseInt when the popup is built, so a
	 * value that is not a whole number makes that parse throw.
	 */
	private String mBattery;
	private String mBattery1;
	private String mBattery2;
	private String mBattery3;
	LocationClient mLocClient;
	Overlay myOverlay;
	Overlay myOverlay1;
	Overlay myOverlay2;
	Overlay myOverlay3;

	private PopupWindow popupWindow;
	private LatLng tracelat;
	/**
	 * Set when the user picks any timer option and cleared by the timer's cancel item; together
	 * with isTick it decides whether the alarm icon shows.
	 */
	boolean isAlarm = false;
	boolean isAlarm1 = false;
	boolean isAlarm2 = false;
	boolean isAlarm3 = false;
	/**
	 * True means the alarm sound is on; the silence row shows its check mark only while this is
	 * false.
	 */
	boolean enable = true;
	boolean enable1 = true;
	boolean enable2 = true;
	boolean enable3 = true;
	/**
	 * When true, the popup starts a chronometer that counts extimer down once per tick.
	 */
	boolean isTick = false;
	boolean isTick1 = false;
	boolean isTick2 = false;
	boolean isTick3 = false;
	/**
	 * Last chosen time as shown to the user, such as "15:00" or "1:02:05"; the countdown shows it
	 * again once extimer reaches zero.
	 */
	String settime = "30:00";
	String settime1 = "30:00";
	String settime2 = "30:00";
	String settime3 = "30:00";
	/**
	 * Timer mode that picks the suffix on the timer row: 0 and 1 give " NM", 2 gives " UD", and 3
	 * (a preset) gives no suffix.
	 */
	int timestate = 0;
	int timestate1 = 0;
	int timestate2 = 0;
	int timestate3 = 0;
	/**
	 * Seconds of the most recent choice, kept apart from timer; 1800 seconds is the 30-minute
	 * default.
	 */
	int lasttimer = 1800;
	int lasttimer1 = 1800;
	int lasttimer2 = 1800;
	int lasttimer3 = 1800;
	/**
	 * Remaining time in seconds that the timer row is built from; 1800 shows as "30:00".
	 */
	int timer = 1800;
	int timer1 = 1800;
	int timer2 = 1800;
	int timer3 = 1800;
	/**
	 * Working copy of timer that the chronometer counts down, so the ticks never change timer
	 * itself; it is reset from timer each time the popup is built.
	 */
	int extimer = 1800;
	int extimer1 = 1800;
	int extimer2 = 1800;
	int extimer3 = 1800;
	/**
	 * Used only when no battery level is known, to still pick a battery icon.
	 */
	private boolean mConnected = false;
	private boolean mConnected1 = false;
	private boolean mConnected2 = false;
	private boolean mConnected3 = false;

	/**
	 * Builds the popup menu: one header per device, each opening a list of four rows (silence,
	 * track, timer, history); it wires every click handler and fills in the device names, photos
	 * and battery icons. It reads the width of R.id.mainview, so it must run after that view has
	 * been laid out, or the popup gets zero width.
	 */
	protected void initPopuptWindow()
	{
		View popWindow_View = getLayoutInflater().inflate(R.layout.popwindow,
				null, false);
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(popWindow_View,
				findViewById(R.id.mainview).getWidth() / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A new PopupWindow is made on every call, and the touch listener further down sets the
		// field to null when it dismisses it; callers must not assume an old instance is still
		// showing.
		popupWindow.setAnimationStyle(R.style.AnimationFade);

		// Rows of device 0. The order of the rows is a fixed rule: the click handler treats
		// position 0 as silence, 1 as track, 2 as timer and 3 as history, and the countdown writes
		// into list.get(2).
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("text", getString(R.string.silence));
		// A null "time" means the adapter has no time text for this row.
		map.put("time", null);
		map.put("image", String.valueOf(R.drawable.volume_off));
		// The "check" value is a drawable id stored as a string; null means the row shows no check
		// mark.
		if (enable)
		{
			map.put("check", null);
		} else
		{
			map.put("check", String.valueOf(R.drawable.volume_off));
		}
		list.add(map);

		HashMap<String, String> map0 = new HashMap<String, String>();
		map0.put("image", String.valueOf(R.drawable.blockscheme1));
		map0.put("text", getString(R.string.tracker));
		// The track row counts as on exactly while a polyline overlay exists for this device.
		if (myOverlay != null)
		{
			map0.put("check", String.valueOf(R.drawable.blockscheme1));
		} else
		{
			map0.put("check", null);
		}
		map0.put("time", null);
		list.add(map0);

		HashMap<String, String> map1 = new HashMap<String, String>();

		map1.put("image", String.valueOf(R.drawable.alarm1));
		map1.put("text", getString(R.string.timer));
		// "0" here means no check image for the timer row.
		map1.put("check", String.valueOf(0));

		// Modes 0 and 1 are formatted as mm:ss with the " NM" suffix, covering only 1 to 3599
		// seconds. Zero, negative or hour-long values keep the default text "30:00 NM".
		if (timestate == 1 || timestate == 0)
		{
			String stimer = "30:00 NM";

			// Below one minute the minutes field is "00" and the seconds are padded to two digits:
			// 7 seconds gives "00:07 NM".
			if (timer < 60 && timer > 0)
			{
				if (timer < 10)
				{
					stimer = "00:0" + String.valueOf(timer) + " NM";
				} else
				{
					stimer = "00:" + String.valueOf(timer) + " NM";
				}

			} else if (timer >= 60 && timer < 3600)
			{
				// Both fields are padded to two digits: 125 seconds gives "02:05 NM", and 754
				// seconds gives "12:34 NM".
				if (timer / 60 < 10)
				{
					if (timer % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer / 60) + ":0"
								+ String.valueOf(timer % 60) + " NM";
					} else
					{
						stimer = "0" + String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60) + " NM";
					}

				} else
				{
					if (timer % 60 < 10)
					{
						stimer = String.valueOf(timer / 60) + ":" + "0"
								+ String.valueOf(timer % 60) + " NM";
					} else
					{
						stimer = String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60) + " NM";
					}

				}

			}

			// The countdown below starts from this value; it is copied in every mode so a reopened
			// popup restarts from the current timer.
			extimer = timer;
			map1.put("time", stimer);
		}
		// User-defined mode adds an hour field once timer reaches 3600, with the " UD" suffix. If
		// timer is zero or negative, the text falls back to settime.
		if (timestate == 2)
		{
			String stimer = settime + " UD";

			if (timer < 60 && timer > 0)
			{
				if (timer < 10)
				{
					stimer = "00:0" + String.valueOf(timer) + " UD";
				} else
				{
					stimer = "00:" + String.valueOf(timer) + " UD";
				}

			} else if (timer >= 60 && timer < 60 * 60)
			{
				if (timer / 60 < 10)
				{
					if (timer % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer / 60) + ":0"
								+ String.valueOf(timer % 60) + " UD";
					} else
					{
						stimer = "0" + String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60) + " UD";
					}

				} else
				{
					if (timer % 60 < 10)
					{
						stimer = String.valueOf(timer / 60) + ":" + "0"
								+ String.valueOf(timer % 60) + " UD";
					} else
					{
						stimer = String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60) + " UD";
					}

				}

			} else if (timer >= 60 * 60)
			{
				// Hours are padded only below 10 and are not capped: 3725 seconds gives "01:02:05
				// UD", and 36000 gives "10:00:00 UD".
				if (timer / 3600 < 10)
				{
					if (timer % 3600 / 60 < 10)
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":0"
									+ String.valueOf(timer % 3600 / 60) + ":0"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						}

					} else
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":0"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						}

					}

				} else
				{
					if (timer % 3600 / 60 < 10)
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer / 3600) + ":" + "0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer / 3600) + ":" + "0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						}

					} else
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						}

					}

				}

			}

			extimer = timer;
			map1.put("time", stimer);
		}
		// Preset mode uses the same layout as user-defined mode but with no suffix, so 3600 gives
		// "01:00:00"; at zero or below the fallback still ends in " UD".
		if (timestate == 3)
		{
			String stimer = settime + " UD";

			if (timer < 60 && timer > 0)
			{
				if (timer < 10)
				{
					stimer = "00:0" + String.valueOf(timer);
				} else
				{
					stimer = "00:" + String.valueOf(timer);
				}

			} else if (timer >= 60 && timer < 3600)
			{
				if (timer / 60 < 10)
				{
					if (timer % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer / 60) + ":0"
								+ String.valueOf(timer % 60);
					} else
					{
						stimer = "0" + String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60);
					}

				} else
				{
					if (timer % 60 < 10)
					{
						stimer = String.valueOf(timer / 60) + ":" + "0"
								+ String.valueOf(timer % 60);
					} else
					{
						stimer = String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60);
					}

				}

			} else if (timer >= 3600)
			{
				if (timer / 3600 < 10)
				{
					if (timer % 3600 / 60 < 10)
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":0"
									+ String.valueOf(timer % 3600 / 60) + ":0"
									+ String.valueOf(timer % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60);
						}

					} else
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":0"
									+ String.valueOf(timer % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60);
						}

					}

				} else
				{
					if (timer % 3600 / 60 < 10)
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer / 3600) + ":" + "0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer / 3600) + ":" + "0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60);
						}

					} else
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60);
						}

					}

				}
			}
			extimer = timer;
			map1.put("time", stimer);
		}

		// The timer row must be the third row added, because list.get(2) below depends on that.
		list.add(map1);

		HashMap<String, String> map2 = new HashMap<String, String>();

		map2.put("image", String.valueOf(R.drawable.skills1));
		map2.put("text", getString(R.string.history));
		map2.put("time", null);
		map2.put("check", String.valueOf(0));
		list.add(map2);
		//以上是第一个设备的闹钟选项列表，余下三个都一样，在此不作注释
		//-----------------
		ArrayList<HashMap<String, String>> list_1 = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map_1 = new HashMap<String, String>();

		map_1.put("text", getString(R.string.silence));
		map_1.put("time", null);
		map_1.put("image", String.valueOf(R.drawable.volume_off));
		if (enable1)
		{
			map_1.put("check", null);
		} else
		{
			map_1.put("check", String.valueOf(R.drawable.volume_off));
		}
		list_1.add(map_1);

		HashMap<String, String> map0_1 = new HashMap<String, String>();
		map0_1.put("image", String.valueOf(R.drawable.blockscheme1));
		map0_1.put("text", getString(R.string.tracker));
		if (myOverlay1 != null)
		{
			map0_1.put("check", String.valueOf(R.drawable.blockscheme1));
		} else
		{
			map0_1.put("check", null);
		}
		map0_1.put("time", null);
		list_1.add(map0_1);

		HashMap<String, String> map1_1 = new HashMap<String, String>();

		map1_1.put("image", String.valueOf(R.drawable.alarm1));
		map1_1.put("text", getString(R.string.timer));
		map1_1.put("check", String.valueOf(0));

		if (timestate1 == 1 || timestate1 == 0)
		{
			String stimer = "30:00 NM";

			if (timer1 < 60 && timer1 > 0)
			{
				if (timer1 < 10)
				{
					stimer = "00:0" + String.valueOf(timer1) + " NM";
				} else
				{
					stimer = "00:" + String.valueOf(timer1) + " NM";
				}

			} else if (timer1 >= 60 && timer1 < 3600)
			{
				if (timer1 / 60 < 10)
				{
					if (timer1 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":0"
								+ String.valueOf(timer1 % 60) + " NM";
					} else
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60) + " NM";
					}

				} else
				{
					if (timer1 % 60 < 10)
					{
						stimer = String.valueOf(timer1 / 60) + ":" + "0"
								+ String.valueOf(timer1 % 60) + " NM";
					} else
					{
						stimer = String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60) + " NM";
					}

				}

			}

			extimer1 = timer1;
			map1_1.put("time", stimer);
		}
		if (timestate1 == 2)
		{
			String stimer = settime1 + " UD";

			if (timer1 < 60 && timer1 > 0)
			{
				if (timer1 < 10)
				{
					stimer = "00:0" + String.valueOf(timer1) + " UD";
				} else
				{
					stimer = "00:" + String.valueOf(timer1) + " UD";
				}

			} else if (timer1 >= 60 && timer1 < 60 * 60)
			{
				if (timer1 / 60 < 10)
				{
					if (timer1 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":0"
								+ String.valueOf(timer1 % 60) + " UD";
					} else
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60) + " UD";
					}

				} else
				{
					if (timer1 % 60 < 10)
					{
						stimer = String.valueOf(timer1 / 60) + ":" + "0"
								+ String.valueOf(timer1 % 60) + " UD";
					} else
					{
						stimer = String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60) + " UD";
					}

				}

			} else if (timer1 >= 60 * 60)
			{
				if (timer1 / 3600 < 10)
				{
					if (timer1 % 3600 / 60 < 10)
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer1 / 3600)
									+ ":0" + String.valueOf(timer1 % 3600 / 60)
									+ ":0" + String.valueOf(timer1 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer1 / 3600)
									+ ":0" + String.valueOf(timer1 % 3600 / 60)
									+ ":" + String.valueOf(timer1 % 3600 % 60)
									+ " UD";
						}

					} else
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":0"
									+ String.valueOf(timer1 % 3600 % 60) + " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60) + " UD";
						}

					}

				} else
				{
					if (timer1 % 3600 / 60 < 10)
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer1 / 3600) + ":" + "0"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer1 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer1 / 3600) + ":" + "0"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60) + " UD";
						}

					} else
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer1 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60) + " UD";
						}

					}

				}

			}

			extimer1 = timer1;
			map1_1.put("time", stimer);
		}
		if (timestate1 == 3)
		{
			String stimer = settime1 + " UD";

			if (timer1 < 60 && timer1 > 0)
			{
				if (timer1 < 10)
				{
					stimer = "00:0" + String.valueOf(timer1);
				} else
				{
					stimer = "00:" + String.valueOf(timer1);
				}

			} else if (timer1 >= 60 && timer1 < 3600)
			{
				if (timer1 / 60 < 10)
				{
					if (timer1 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":0"
								+ String.valueOf(timer1 % 60);
					} else
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60);
					}

				} else
				{
					if (timer1 % 60 < 10)
					{
						stimer = String.valueOf(timer1 / 60) + ":" + "0"
								+ String.valueOf(timer1 % 60);
					} else
					{
						stimer = String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60);
					}

				}

			} else if (timer1 >= 3600)
			{
				if (timer1 / 3600 < 10)
				{
					if (timer1 % 3600 / 60 < 10)
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer1 / 3600)
									+ ":0" + String.valueOf(timer1 % 3600 / 60)
									+ ":0" + String.valueOf(timer1 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer1 / 3600)
									+ ":0" + String.valueOf(timer1 % 3600 / 60)
									+ ":" + String.valueOf(timer1 % 3600 % 60);
						}

					} else
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":0"
									+ String.valueOf(timer1 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60);
						}

					}

				} else
				{
					if (timer1 % 3600 / 60 < 10)
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer1 / 3600) + ":" + "0"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer1 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer1 / 3600) + ":" + "0"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60);
						}

					} else
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer1 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60);
						}

					}

				}
			}
			extimer1 = timer1;
			map1_1.put("time", stimer);
		}

		list_1.add(map1_1);

		HashMap<String, String> map2_1 = new HashMap<String, String>();

		map2_1.put("image", String.valueOf(R.drawable.skills1));
		map2_1.put("text", getString(R.string.history));
		map2_1.put("time", null);
		map2_1.put("check", String.valueOf(0));
		list_1.add(map2_1);
		//--------------
		ArrayList<HashMap<String, String>> list_2 = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map_2 = new HashMap<String, String>();

		map_2.put("text", getString(R.string.silence));
		map_2.put("time", null);
		map_2.put("image", String.valueOf(R.drawable.volume_off));
		if (enable2)
		{
			map_2.put("check", null);
		} else
		{
			map_2.put("check", String.valueOf(R.drawable.volume_off));
		}
		list_2.add(map_2);

		HashMap<String, String> map0_2 = new HashMap<String, String>();
		map0_2.put("image", String.valueOf(R.drawable.blockscheme1));
		map0_2.put("text", getString(R.string.tracker));
		if (myOverlay2 != null)
		{
			map0_2.put("check", String.valueOf(R.drawable.blockscheme1));
		} else
		{
			map0_2.put("check", null);
		}
		map0_2.put("time", null);
		list_2.add(map0_2);

		HashMap<String, String> map1_2 = new HashMap<String, String>();

		map1_2.put("image", String.valueOf(R.drawable.alarm1));
		map1_2.put("text", getString(R.string.timer));
		map1_2.put("check", String.valueOf(0));

		if (timestate2 == 1 || timestate2 == 0)
		{
			String stimer = "30:00 NM";

			if (timer2 < 60 && timer2 > 0)
			{
				if (timer2 < 10)
				{
					stimer = "00:0" + String.valueOf(timer2) + " NM";
				} else
				{
					stimer = "00:" + String.valueOf(timer2) + " NM";
				}

			} else if (timer2 >= 60 && timer2 < 3600)
			{
				if (timer2 / 60 < 10)
				{
					if (timer2 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":0"
								+ String.valueOf(timer2 % 60) + " NM";
					} else
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60) + " NM";
					}

				} else
				{
					if (timer2 % 60 < 10)
					{
						stimer = String.valueOf(timer2 / 60) + ":" + "0"
								+ String.valueOf(timer2 % 60) + " NM";
					} else
					{
						stimer = String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60) + " NM";
					}

				}

			}

			extimer2 = timer2;
			map1_2.put("time", stimer);
		}
		if (timestate2 == 2)
		{
			String stimer = settime2 + " UD";

			if (timer2 < 60 && timer2 > 0)
			{
				if (timer2 < 10)
				{
					stimer = "00:0" + String.valueOf(timer2) + " UD";
				} else
				{
					stimer = "00:" + String.valueOf(timer2) + " UD";
				}

			} else if (timer2 >= 60 && timer2 < 60 * 60)
			{
				if (timer2 / 60 < 10)
				{
					if (timer2 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":0"
								+ String.valueOf(timer2 % 60) + " UD";
					} else
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60) + " UD";
					}

				} else
				{
					if (timer2 % 60 < 10)
					{
						stimer = String.valueOf(timer2 / 60) + ":" + "0"
								+ String.valueOf(timer2 % 60) + " UD";
					} else
					{
						stimer = String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60) + " UD";
					}

				}

			} else if (timer2 >= 60 * 60)
			{
				if (timer2 / 3600 < 10)
				{
					if (timer2 % 3600 / 60 < 10)
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer2 / 3600)
									+ ":0" + String.valueOf(timer2 % 3600 / 60)
									+ ":0" + String.valueOf(timer2 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer2 / 3600)
									+ ":0" + String.valueOf(timer2 % 3600 / 60)
									+ ":" + String.valueOf(timer2 % 3600 % 60)
									+ " UD";
						}

					} else
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":0"
									+ String.valueOf(timer2 % 3600 % 60) + " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60) + " UD";
						}

					}

				} else
				{
					if (timer2 % 3600 / 60 < 10)
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer2 / 3600) + ":" + "0"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer2 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer2 / 3600) + ":" + "0"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60) + " UD";
						}

					} else
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer2 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60) + " UD";
						}

					}

				}

			}

			extimer2 = timer2;
			map1_2.put("time", stimer);
		}
		if (timestate2 == 3)
		{
			String stimer = settime2 + " UD";

			if (timer2 < 60 && timer2 > 0)
			{
				if (timer2 < 10)
				{
					stimer = "00:0" + String.valueOf(timer2);
				} else
				{
					stimer = "00:" + String.valueOf(timer2);
				}

			} else if (timer2 >= 60 && timer2 < 3600)
			{
				if (timer2 / 60 < 10)
				{
					if (timer2 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":0"
								+ String.valueOf(timer2 % 60);
					} else
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60);
					}

				} else
				{
					if (timer2 % 60 < 10)
					{
						stimer = String.valueOf(timer2 / 60) + ":" + "0"
								+ String.valueOf(timer2 % 60);
					} else
					{
						stimer = String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60);
					}

				}

			} else if (timer2 >= 3600)
			{
				if (timer2 / 3600 < 10)
				{
					if (timer2 % 3600 / 60 < 10)
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer2 / 3600)
									+ ":0" + String.valueOf(timer2 % 3600 / 60)
									+ ":0" + String.valueOf(timer2 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer2 / 3600)
									+ ":0" + String.valueOf(timer2 % 3600 / 60)
									+ ":" + String.valueOf(timer2 % 3600 % 60);
						}

					} else
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":0"
									+ String.valueOf(timer2 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60);
						}

					}

				} else
				{
					if (timer2 % 3600 / 60 < 10)
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer2 / 3600) + ":" + "0"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer2 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer2 / 3600) + ":" + "0"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60);
						}

					} else
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer2 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60);
						}

					}

				}
			}
			extimer2 = timer2;
			map1_2.put("time", stimer);
		}

		list_2.add(map1_2);

		HashMap<String, String> map2_2 = new HashMap<String, String>();

		map2_2.put("image", String.valueOf(R.drawable.skills1));
		map2_2.put("text", getString(R.string.history));
		map2_2.put("time", null);
		map2_2.put("check", String.valueOf(0));
		list_2.add(map2_2);
		//----------------------
		ArrayList<HashMap<String, String>> list_3 = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map_3 = new HashMap<String, String>();

		map_3.put("text", getString(R.string.silence));
		map_3.put("time", null);
		map_3.put("image", String.valueOf(R.drawable.volume_off));
		if (enable3)
		{
			map_3.put("check", null);
		} else
		{
			map_3.put("check", String.valueOf(R.drawable.volume_off));
		}
		list_3.add(map_3);

		HashMap<String, String> map0_3 = new HashMap<String, String>();
		map0_3.put("image", String.valueOf(R.drawable.blockscheme1));
		map0_3.put("text", getString(R.string.tracker));
		if (myOverlay3 != null)
		{
			map0_3.put("check", String.valueOf(R.drawable.blockscheme1));
		} else
		{
			map0_3.put("check", null);
		}
		map0_3.put("time", null);
		list_3.add(map0_3);

		HashMap<String, String> map1_3 = new HashMap<String, String>();

		map1_3.put("image", String.valueOf(R.drawable.alarm1));
		map1_3.put("text", getString(R.string.timer));
		map1_3.put("check", String.valueOf(0));

		if (timestate3 == 1 || timestate3 == 0)
		{
			String stimer = "30:00 NM";

			if (timer3 < 60 && timer3 > 0)
			{
				if (timer3 < 10)
				{
					stimer = "00:0" + String.valueOf(timer3) + " NM";
				} else
				{
					stimer = "00:" + String.valueOf(timer3) + " NM";
				}

			} else if (timer3 >= 60 && timer3 < 3600)
			{
				if (timer3 / 60 < 10)
				{
					if (timer3 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":0"
								+ String.valueOf(timer3 % 60) + " NM";
					} else
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60) + " NM";
					}

				} else
				{
					if (timer3 % 60 < 10)
					{
						stimer = String.valueOf(timer3 / 60) + ":" + "0"
								+ String.valueOf(timer3 % 60) + " NM";
					} else
					{
						stimer = String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60) + " NM";
					}

				}

			}

			extimer3 = timer3;
			map1_3.put("time", stimer);
		}
		if (timestate3 == 2)
		{
			String stimer = settime3 + " UD";

			if (timer3 < 60 && timer3 > 0)
			{
				if (timer3 < 10)
				{
					stimer = "00:0" + String.valueOf(timer3) + " UD";
				} else
				{
					stimer = "00:" + String.valueOf(timer3) + " UD";
				}

			} else if (timer3 >= 60 && timer3 < 60 * 60)
			{
				if (timer3 / 60 < 10)
				{
					if (timer3 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":0"
								+ String.valueOf(timer3 % 60) + " UD";
					} else
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60) + " UD";
					}

				} else
				{
					if (timer3 % 60 < 10)
					{
						stimer = String.valueOf(timer3 / 60) + ":" + "0"
								+ String.valueOf(timer3 % 60) + " UD";
					} else
					{
						stimer = String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60) + " UD";
					}

				}

			} else if (timer3 >= 60 * 60)
			{
				if (timer3 / 3600 < 10)
				{
					if (timer3 % 3600 / 60 < 10)
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer3 / 3600)
									+ ":0" + String.valueOf(timer3 % 3600 / 60)
									+ ":0" + String.valueOf(timer3 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer3 / 3600)
									+ ":0" + String.valueOf(timer3 % 3600 / 60)
									+ ":" + String.valueOf(timer3 % 3600 % 60)
									+ " UD";
						}

					} else
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":0"
									+ String.valueOf(timer3 % 3600 % 60) + " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60) + " UD";
						}

					}

				} else
				{
					if (timer3 % 3600 / 60 < 10)
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer3 / 3600) + ":" + "0"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer3 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer3 / 3600) + ":" + "0"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60) + " UD";
						}

					} else
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer3 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60) + " UD";
						}

					}

				}

			}

			extimer3 = timer3;
			map1_3.put("time", stimer);
		}
		if (timestate3 == 3)
		{
			String stimer = settime3 + " UD";

			if (timer3 < 60 && timer3 > 0)
			{
				if (timer3 < 10)
				{
					stimer = "00:0" + String.valueOf(timer3);
				} else
				{
					stimer = "00:" + String.valueOf(timer3);
				}

			} else if (timer3 >= 60 && timer3 < 3600)
			{
				if (timer3 / 60 < 10)
				{
					if (timer3 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":0"
								+ String.valueOf(timer3 % 60);
					} else
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60);
					}

				} else
				{
					if (timer3 % 60 < 10)
					{
						stimer = String.valueOf(timer3 / 60) + ":" + "0"
								+ String.valueOf(timer3 % 60);
					} else
					{
						stimer = String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60);
					}

				}

			} else if (timer3 >= 3600)
			{
				if (timer3 / 3600 < 10)
				{
					if (timer3 % 3600 / 60 < 10)
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer3 / 3600)
									+ ":0" + String.valueOf(timer3 % 3600 / 60)
									+ ":0" + String.valueOf(timer3 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer3 / 3600)
									+ ":0" + String.valueOf(timer3 % 3600 / 60)
									+ ":" + String.valueOf(timer3 % 3600 % 60);
						}

					} else
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":0"
									+ String.valueOf(timer3 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60);
						}

					}

				} else
				{
					if (timer3 % 3600 / 60 < 10)
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer3 / 3600) + ":" + "0"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer3 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer3 / 3600) + ":" + "0"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60);
						}

					} else
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer3 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60);
						}

					}

				}
			}
			extimer3 = timer3;
			map1_3.put("time", stimer);
		}

		list_3.add(map1_3);

		HashMap<String, String> map2_3 = new HashMap<String, String>();

		map2_3.put("image", String.valueOf(R.drawable.skills1));
		map2_3.put("text", getString(R.string.history));
		map2_3.put("time", null);
		map2_3.put("check", String.valueOf(0));
		list_3.add(map2_3);
		//-----
		View.OnTouchListener onTouchListener = new View.OnTouchListener()
		{

			// A touch that reaches the popup's root view closes it, and returning false lets the
			// touch carry on to other handlers.
			public boolean onTouch(View v, MotionEvent event)
			{
				if (popupWindow != null && popupWindow.isShowing())
				{
					popupWindow.dismiss();
					// Set to null so the next call builds a fresh window; the row handlers below
					// call popupWindow.dismiss() without a null check.
					popupWindow = null;
				}
				return false;
			}

		};
		popWindow_View.setOnTouchListener(onTouchListener);
		// The adapter holds the same list object that the handlers change, so notifyDataSetChanged
		// is enough to redraw after a put.
		final MyAdapter mAdapter = new MyAdapter(list,
				popWindow_View.getContext());
		final MyChronometer exChronometer = (MyChronometer) popWindow_View
				.findViewById(R.id.exclock);
		// The countdown runs only while the popup is open and isTick is set; the base is reset to
		// the current time because only the tick events are used, not the elapsed time shown.
		if (isTick == true)
		{
			exChronometer.setBase(SystemClock.elapsedRealtime());
			exChronometer.start();

			exChronometer
					.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener()
					{

						@Override
						public void onChronometerTick(
								MyChronometer chronometer)
						{
							// Once extimer reaches zero the chronometer stops, and later ticks
							// change nothing.
							if (extimer <= 0)
							{
								exChronometer.stop();
							} else
							{
								// One second is taken off per tick. When extimer reaches 0, no
								// branch below matches, so the row shows settime again.
								extimer = extimer - 1;
								String stimer = settime;

								// Unlike the row built above, this text has no suffix yet; the
								// mode suffix is added when it is written to the list.
								if (extimer < 60 && extimer > 0)
								{
									if (extimer < 10)
									{
										stimer = "00:0" + String.valueOf(extimer);
									} else
									{
										stimer = "00:" + String.valueOf(extimer);
									}

								} else if (extimer >= 60 && extimer < 3600)
								{
									if (extimer / 60 < 10)
									{
										if (extimer % 60 < 10)
										{
											stimer = "0" + String.valueOf(extimer / 60)
													+ ":0"
													+ String.valueOf(extimer % 60);
										} else
										{
											stimer = "0" + String.valueOf(extimer / 60)
													+ ":"
													+ String.valueOf(extimer % 60);
										}

									} else
									{
										if (extimer % 60 < 10)
										{
											stimer = String.valueOf((extimer) / 60)
													+ ":" + "0"
													+ String.valueOf(extimer % 60);
										} else
										{
											stimer = String.valueOf((extimer) / 60)
													+ ":"
													+ String.valueOf(extimer % 60);
										}

									}

								} else if (extimer >= 3600)
								{
									if (extimer / 3600 < 10)
									{
										if (extimer % 3600 / 60 < 10)
										{
											if (extimer % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer / 3600)
														+ ":0"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer / 3600)
														+ ":0"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer % 3600
																% 60);
											}

										} else
										{
											if (extimer % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer / 3600)
														+ ":"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer / 3600)
														+ ":"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer % 3600
																% 60);
											}

										}

									} else
									{
										if (extimer % 3600 / 60 < 10)
										{
											if (extimer % 3600 % 60 < 10)
											{
												stimer = String.valueOf(extimer
														/ 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer % 3600
																% 60);
											} else
											{
												stimer = String.valueOf(extimer
														/ 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer % 3600
																% 60);
											}

										} else
										{
											if (extimer % 3600 % 60 < 10)
											{
												stimer = String.valueOf(extimer
														/ 3600)
														+ ":"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer % 3600
																% 60);
											} else
											{
												stimer = String.valueOf(extimer
														/ 3600)
														+ ":"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer % 3600
																% 60);
											}

										}

									}

								}

								// The suffix follows the current mode: 90 seconds left in mode 2
								// shows "01:30 UD".
								if ((timestate == 1 || timestate == 0))
								{
									// Index 2 is the timer row; changing the row order would make
									// this write to another row.
									list.get(2).put("time", stimer + " NM");
								}
								if (timestate == 2)
								{
									list.get(2).put("time", stimer + " UD");
								}
								if (timestate == 3)
								{
									list.get(2).put("time", stimer);
								}

								mAdapter.notifyDataSetChanged();
							}
						}

					});
		} else
		{
			// With no running timer, the chronometer is stopped and its base is reset so it does
			// not keep counting from an earlier start.
			exChronometer.stop();
			exChronometer.setBase(SystemClock.elapsedRealtime());
		}

		// Device 1 uses the same countdown as device 0, driven by extimer1 and exclock1.
		final MyAdapter mAdapter1 = new MyAdapter(list_1,
				popWindow_View.getContext());
		final MyChronometer exChronometer1 = (MyChronometer) popWindow_View
				.findViewById(R.id.exclock1);
		if (isTick1 == true)
		{
			exChronometer1.setBase(SystemClock.elapsedRealtime());
			exChronometer1.start();

			exChronometer1
					.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener()
					{

						@Override
						public void onChronometerTick(
								MyChronometer chronometer)
						{
							if (extimer1 <= 0)
							{
								exChronometer1.stop();
							} else
							{
								extimer1 = extimer1 - 1;
								String stimer = settime1;

								if (extimer1 < 60 && extimer1 > 0)
								{
									if (extimer1 < 10)
									{
										stimer = "00:0" + String.valueOf(extimer1);
									} else
									{
										stimer = "00:" + String.valueOf(extimer1);
									}

								} else if (extimer1 >= 60 && extimer1 < 3600)
								{
									if (extimer1 / 60 < 10)
									{
										if (extimer1 % 60 < 10)
										{
											stimer = "0" + String.valueOf(extimer1 / 60)
													+ ":0"
													+ String.valueOf(extimer1 % 60);
										} else
										{
											stimer = "0" + String.valueOf(extimer1 / 60)
													+ ":"
													+ String.valueOf(extimer1 % 60);
										}

									} else
									{
										if (extimer1 % 60 < 10)
										{
											stimer = String.valueOf((extimer1) / 60)
													+ ":" + "0"
													+ String.valueOf(extimer1 % 60);
										} else
										{
											stimer = String.valueOf((extimer1) / 60)
													+ ":"
													+ String.valueOf(extimer1 % 60);
										}

									}

								} else if (extimer1 >= 3600)
								{
									if (extimer1 / 3600 < 10)
									{
										if (extimer1 % 3600 / 60 < 10)
										{
											if (extimer1 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer1 / 3600)
														+ ":0"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer1 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer1 / 3600)
														+ ":0"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																% 60);
											}

										} else
										{
											if (extimer1 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer1 / 3600)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer1 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer1 / 3600)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																% 60);
											}

										}

									} else
									{
										if (extimer1 % 3600 / 60 < 10)
										{
											if (extimer1 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer1 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer1 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer1 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																% 60);
											}

										} else
										{
											if (extimer1 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer1 / 3600)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer1 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer1 / 3600)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																% 60);
											}

										}

									}

								}

								if ((timestate1 == 1 || timestate1 == 0))
								{
									list_1.get(2).put("time", stimer + " NM");
								}
								if (timestate1 == 2)
								{
									list_1.get(2).put("time", stimer + " UD");
								}
								if (timestate1 == 3)
								{
									list_1.get(2).put("time", stimer);
								}

								mAdapter1.notifyDataSetChanged();
							}
						}

					});
		} else
		{
			exChronometer1.stop();
			exChronometer1.setBase(SystemClock.elapsedRealtime());
		}

		// Device 2 uses the same countdown, driven by extimer2 and exclock2.
		final MyAdapter mAdapter2 = new MyAdapter(list_2,
				popWindow_View.getContext());
		final MyChronometer exChronometer2 = (MyChronometer) popWindow_View
				.findViewById(R.id.exclock2);
		if (isTick2 == true)
		{
			exChronometer2.setBase(SystemClock.elapsedRealtime());
			exChronometer2.start();

			exChronometer2
					.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener()
					{

						@Override
						public void onChronometerTick(
								MyChronometer chronometer)
						{
							if (extimer2 <= 0)
							{
								exChronometer2.stop();
							} else
							{
								extimer2 = extimer2 - 1;
								String stimer = settime2;

								if (extimer2 < 60 && extimer2 > 0)
								{
									if (extimer2 < 10)
									{
										stimer = "00:0" + String.valueOf(extimer2);
									} else
									{
										stimer = "00:" + String.valueOf(extimer2);
									}

								} else if (extimer2 >= 60 && extimer2 < 3600)
								{
									if (extimer2 / 60 < 10)
									{
										if (extimer2 % 60 < 10)
										{
											stimer = "0" + String.valueOf(extimer2 / 60)
													+ ":0"
													+ String.valueOf(extimer2 % 60);
										} else
										{
											stimer = "0" + String.valueOf(extimer2 / 60)
													+ ":"
													+ String.valueOf(extimer2 % 60);
										}

									} else
									{
										if (extimer2 % 60 < 10)
										{
											stimer = String.valueOf((extimer2) / 60)
													+ ":" + "0"
													+ String.valueOf(extimer2 % 60);
										} else
										{
											stimer = String.valueOf((extimer2) / 60)
													+ ":"
													+ String.valueOf(extimer2 % 60);
										}

									}

								} else if (extimer2 >= 3600)
								{
									if (extimer2 / 3600 < 10)
									{
										if (extimer2 % 3600 / 60 < 10)
										{
											if (extimer2 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer2 / 3600)
														+ ":0"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer2 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer2 / 3600)
														+ ":0"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																% 60);
											}

										} else
										{
											if (extimer2 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer2 / 3600)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer2 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer2 / 3600)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																% 60);
											}

										}

									} else
									{
										if (extimer2 % 3600 / 60 < 10)
										{
											if (extimer2 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer2 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer2 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer2 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																% 60);
											}

										} else
										{
											if (extimer2 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer2 / 3600)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer2 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer2 / 3600)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																% 60);
											}

										}

									}

								}

								if ((timestate2 == 1 || timestate2 == 0))
								{
									list_2.get(2).put("time", stimer + " NM");
								}
								if (timestate2 == 2)
								{
									list_2.get(2).put("time", stimer + " UD");
								}
								if (timestate2 == 3)
								{
									list_2.get(2).put("time", stimer);
								}

								mAdapter2.notifyDataSetChanged();
							}
						}

					});
		} else
		{
			exChronometer2.stop();
			exChronometer2.setBase(SystemClock.elapsedRealtime());
		}

		// Device 3 uses the same countdown, driven by extimer3 and exclock3.
		final MyAdapter mAdapter3 = new MyAdapter(list_3,
				popWindow_View.getContext());
		final MyChronometer exChronometer3 = (MyChronometer) popWindow_View
				.findViewById(R.id.exclock3);
		if (isTick3 == true)
		{
			exChronometer3.setBase(SystemClock.elapsedRealtime());
			exChronometer3.start();

			exChronometer3
					.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener()
					{

						@Override
						public void onChronometerTick(
								MyChronometer chronometer)
						{
							if (extimer3 <= 0)
							{
								exChronometer3.stop();
							} else
							{
								extimer3 = extimer3 - 1;
								String stimer = settime3;

								if (extimer3 < 60 && extimer3 > 0)
								{
									if (extimer3 < 10)
									{
										stimer = "00:0" + String.valueOf(extimer3);
									} else
									{
										stimer = "00:" + String.valueOf(extimer3);
									}

								} else if (extimer3 >= 60 && extimer3 < 3600)
								{
									if (extimer3 / 60 < 10)
									{
										if (extimer3 % 60 < 10)
										{
											stimer = "0" + String.valueOf(extimer3 / 60)
													+ ":0"
													+ String.valueOf(extimer3 % 60);
										} else
										{
											stimer = "0" + String.valueOf(extimer3 / 60)
													+ ":"
													+ String.valueOf(extimer3 % 60);
										}

									} else
									{
										if (extimer3 % 60 < 10)
										{
											stimer = String.valueOf((extimer3) / 60)
													+ ":" + "0"
													+ String.valueOf(extimer3 % 60);
										} else
										{
											stimer = String.valueOf((extimer3) / 60)
													+ ":"
													+ String.valueOf(extimer3 % 60);
										}

									}

								} else if (extimer3 >= 3600)
								{
									if (extimer3 / 3600 < 10)
									{
										if (extimer3 % 3600 / 60 < 10)
										{
											if (extimer3 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer3 / 3600)
														+ ":0"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer3 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer3 / 3600)
														+ ":0"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																% 60);
											}

										} else
										{
											if (extimer3 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer3 / 3600)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer3 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer3 / 3600)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																% 60);
											}

										}

									} else
									{
										if (extimer3 % 3600 / 60 < 10)
										{
											if (extimer3 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer3 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer3 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer3 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																% 60);
											}

										} else
										{
											if (extimer3 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer3 / 3600)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer3 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer3 / 3600)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																% 60);
											}

										}

									}

								}

								if ((timestate3 == 1 || timestate3 == 0))
								{
									list_3.get(2).put("time", stimer + " NM");
								}
								if (timestate3 == 2)
								{
									list_3.get(2).put("time", stimer + " UD");
								}
								if (timestate3 == 3)
								{
									list_3.get(2).put("time", stimer);
								}

								mAdapter3.notifyDataSetChanged();
							}
						}

					});
		} else
		{
			exChronometer3.stop();
			exChronometer3.setBase(SystemClock.elapsedRealtime());
		}

		View pop_device1 = popWindow_View.findViewById(R.id.pop_device1);
		View pop_device2 = popWindow_View.findViewById(R.id.pop_device2);
		View pop_device3 = popWindow_View.findViewById(R.id.pop_device3);
		View pop_device4 = popWindow_View.findViewById(R.id.pop_device4);
		ImageView device_picture = (ImageView) popWindow_View
				.findViewById(R.id.device_picture);
		ImageView device_picture1 = (ImageView) popWindow_View
				.findViewById(R.id.device_picture1);
		ImageView device_picture2 = (ImageView) popWindow_View
				.findViewById(R.id.device_picture2);
		ImageView device_picture3 = (ImageView) popWindow_View
				.findViewById(R.id.device_picture3);
		TextView pop_name = (TextView) popWindow_View
				.findViewById(R.id.pop_name);
		TextView pop_name1 = (TextView) popWindow_View
				.findViewById(R.id.pop_name1);
		TextView pop_name2 = (TextView) popWindow_View
				.findViewById(R.id.pop_name2);
		TextView pop_name3 = (TextView) popWindow_View
				.findViewById(R.id.pop_name3);

		View pop_binding = popWindow_View.findViewById(R.id.pop_binding);
		View pop_help = popWindow_View.findViewById(R.id.pop_help);
		View pop_about = popWindow_View.findViewById(R.id.pop_about);
		View pop_camera = popWindow_View.findViewById(R.id.pop_camera);
		ImageView pic_alarm = (ImageView) popWindow_View
				.findViewById(R.id.pic_alarm);
		ImageView pic_alarm1 = (ImageView) popWindow_View
				.findViewById(R.id.pic_alarm1);
		ImageView pic_alarm2 = (ImageView) popWindow_View
				.findViewById(R.id.pic_alarm2);
		ImageView pic_alarm3 = (ImageView) popWindow_View
				.findViewById(R.id.pic_alarm3);
		ImageView pic_enable = (ImageView) popWindow_View
				.findViewById(R.id.pic_enable);
		ImageView pic_enable1 = (ImageView) popWindow_View
				.findViewById(R.id.pic_enable1);
		ImageView pic_enable2 = (ImageView) popWindow_View
				.findViewById(R.id.pic_enable2);
		ImageView pic_enable3 = (ImageView) popWindow_View
				.findViewById(R.id.pic_enable3);
		ImageView pic_tracker = (ImageView) popWindow_View
				.findViewById(R.id.pic_tracker);
		ImageView pic_tracker1 = (ImageView) popWindow_View
				.findViewById(R.id.pic_tracker1);
		ImageView pic_tracker2 = (ImageView) popWindow_View
				.findViewById(R.id.pic_tracker2);
		ImageView pic_tracker3 = (ImageView) popWindow_View
				.findViewById(R.id.pic_tracker3);
		TextView phone_name = (TextView) popWindow_View
				.findViewById(R.id.phone_name);

		ImageView pic_battery = (ImageView) popWindow_View
				.findViewById(R.id.pic_battery);
		ImageView pic_battery1 = (ImageView) popWindow_View
				.findViewById(R.id.pic_battery1);
		ImageView pic_battery2 = (ImageView) popWindow_View
				.findViewById(R.id.pic_battery2);
		ImageView pic_battery3 = (ImageView) popWindow_View
				.findViewById(R.id.pic_battery3);

		// All status icons start hidden and are shown below only from the current state, so a
		// rebuilt popup never keeps icons from a previous one.
		pic_alarm.setVisibility(View.INVISIBLE);
		pic_alarm1.setVisibility(View.INVISIBLE);
		pic_alarm2.setVisibility(View.INVISIBLE);
		pic_alarm3.setVisibility(View.INVISIBLE);
		pic_enable.setVisibility(View.INVISIBLE);
		pic_enable1.setVisibility(View.INVISIBLE);
		pic_enable2.setVisibility(View.INVISIBLE);
		pic_enable3.setVisibility(View.INVISIBLE);
		pic_tracker.setVisibility(View.INVISIBLE);
		pic_tracker1.setVisibility(View.INVISIBLE);
		pic_tracker2.setVisibility(View.INVISIBLE);
		pic_tracker3.setVisibility(View.INVISIBLE);

		// The alarm icon shows while a countdown is running or once any timer option has been
		// picked.
		if (isTick == true || isAlarm == true)
		{
			pic_alarm.setVisibility(View.VISIBLE);
		}
		if (isTick1 == true || isAlarm1 == true)
		{
			pic_alarm1.setVisibility(View.VISIBLE);
		}
		if (isTick2 == true || isAlarm2 == true)
		{
			pic_alarm2.setVisibility(View.VISIBLE);
		}
		if (isTick3 == true || isAlarm3 == true)
		{
			pic_alarm3.setVisibility(View.VISIBLE);
		}

		// Build.BRAND is the phone's manufacturer brand as reported by the system.
		phone_name.setText(Build.BRAND);

		// The chronometers are hidden and used only to drive the ticks; the visible time is the
		// text in the timer row.
		exChronometer.setVisibility(View.INVISIBLE);
		exChronometer1.setVisibility(View.INVISIBLE);
		exChronometer2.setVisibility(View.INVISIBLE);
		exChronometer3.setVisibility(View.INVISIBLE);
		// The mute icon shows when the alarm is disabled, which is the opposite of the enable
		// flag.
		if (enable)
		{
			pic_enable.setVisibility(View.INVISIBLE);
		} else
		{
			pic_enable.setVisibility(View.VISIBLE);
		}
		if (enable1)
		{
			pic_enable1.setVisibility(View.INVISIBLE);
		} else
		{
			pic_enable1.setVisibility(View.VISIBLE);
		}
		if (enable2)
		{
			pic_enable2.setVisibility(View.INVISIBLE);
		} else
		{
			pic_enable2.setVisibility(View.VISIBLE);
		}
		if (enable3)
		{
			pic_enable3.setVisibility(View.INVISIBLE);
		} else
		{
			pic_enable3.setVisibility(View.VISIBLE);
		}

		if (myOverlay != null)
		{
			pic_tracker.setVisibility(View.VISIBLE);
		} else
		{
			pic_tracker.setVisibility(View.INVISIBLE);
		}
		if (myOverlay1 != null)
		{
			pic_tracker1.setVisibility(View.VISIBLE);
		} else
		{
			pic_tracker1.setVisibility(View.INVISIBLE);
		}
		if (myOverlay2 != null)
		{
			pic_tracker2.setVisibility(View.VISIBLE);
		} else
		{
			pic_tracker2.setVisibility(View.INVISIBLE);
		}
		if (myOverlay3 != null)
		{
			pic_tracker3.setVisibility(View.VISIBLE);
		} else
		{
			pic_tracker3.setVisibility(View.INVISIBLE);
		}

		final ListView pop_list = (ListView) popWindow_View
				.findViewById(R.id.exdevice);
		final ListView pop_list1 = (ListView) popWindow_View
				.findViewById(R.id.exdevice1);
		final ListView pop_list2 = (ListView) popWindow_View
				.findViewById(R.id.exdevice2);
		final ListView pop_list3 = (ListView) popWindow_View
				.findViewById(R.id.exdevice3);
		//每个ListView都有一个OnItemClickListener

		pop_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 switches the alarm sound. The check image, the flag and the mute icon
				// are changed together so they stay in step.
				if (position == 0)
				{
					if (enable)
					{
						list.get(0).put("check",
								String.valueOf(R.drawable.volume_off));
						mAdapter.notifyDataSetChanged();
						enable = false;
						pic_enable.setVisibility(View.VISIBLE);
					} else
					{
						list.get(0).put("check", null);
						mAdapter.notifyDataSetChanged();
						enable = true;
						pic_enable.setVisibility(View.INVISIBLE);
					}
				}
				// Position 1 switches the track line of device 0 on the map.
				if (position == 1)
				{
					if (myOverlay == null)
					{
						list.get(1).put("check",
								String.valueOf(R.drawable.blockscheme1));
						mAdapter.notifyDataSetChanged();
						// The device number is fixed in the SQL text, so each of the four handlers
						// queries its own rows.
						String sql = "select * from tb_marker where device = 0";
						Cursor c = db.rawQuery(sql, null);
						// Inside this branch "list" is the local list of points and hides the row
						// list; the else branch below uses the row list again.
						List<LatLng> list = new ArrayList<LatLng>();
						while (c.moveToNext())
						{
							// Columns 1 and 2 of tb_marker are read as latitude and longitude
							// stored as text; Double.valueOf throws on text that is not a number.
							LatLng p1 = new LatLng(
									Double.valueOf(c.getString(1)),
									Double.valueOf(c.getString(2)));
							list.add(p1);
						}
						// The last known location of the phone is added as the final point, so the
						// line ends where the phone is now. The call to getLastKnownLocation is
						// made twice, once for each coordinate.
						tracelat = new LatLng(
								mLocClient.getLastKnownLocation()
										.getLatitude(), mLocClient
										.getLastKnownLocation().getLongitude());
						list.add(tracelat);
						c.close();

						// A polyline needs at least two points. With no stored markers there is
						// only the phone's position, so no overlay is added and myOverlay stays
						// null, even though the check and icon are set.
						if (list.size() > 1)
						{
							// 构建折线的Option对象
							OverlayOptions ooPolyline = new PolylineOptions()
									.width(10)
									.color(0xAAFF0000)
									.points(list);
							// 在地图上添加折线，用于显示
							myOverlay = mBaiduMap.addOverlay(ooPolyline);
						}
						pic_tracker.setVisibility(View.VISIBLE);
					} else
					{
						// Removing the overlay and setting the field to null is what turns the
						// track off, because every later check tests this field for null.
						myOverlay.remove();
						myOverlay = null;
						list.get(1).put("check", null);
						mAdapter.notifyDataSetChanged();
						pic_tracker.setVisibility(View.INVISIBLE);
					}

				}
				// Position 2 opens the timer choices. The user-defined dialog is built first so
				// that the list item can show it.
				if (position == 2)
				{
					android.app.AlertDialog.Builder ex_builder = new AlertDialog.Builder(
							MapActivity.this);
					ex_builder.setTitle(R.string.setting_timer);
					View ex_view = getLayoutInflater().inflate(
							R.layout.setting_time, null, false);
					final EditText ex_hour = (EditText) ex_view
							.findViewById(R.id.ex_hour);
					final EditText ex_minute = (EditText) ex_view
							.findViewById(R.id.ex_minute);
					final EditText ex_second = (EditText) ex_view
							.findViewById(R.id.ex_second);
					ex_builder.setView(ex_view);
					ex_builder.setNeutralButton(R.string.confirm,
							new android.content.DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(
										DialogInterface dialog, int which)
								{
									// An empty or non-numeric minute or second field makes
									// parseInt throw here. Values up to 60 are accepted, so 60
									// passes this check.
									if (Integer.parseInt(ex_minute.getText()
											.toString()) > 60)
									{
										Toast.makeText(MapActivity.this,
												R.string.erro_format,
												Toast.LENGTH_LONG).show();
									} else if (Integer.parseInt(ex_second
											.getText().toString()) > 60)
									{
										Toast.makeText(MapActivity.this,
												R.string.erro_format,
												Toast.LENGTH_LONG).show();
									} else
									{
										// An hour field that is empty or "0" leads to the mm:ss
										// branch; any other hour value leads to h:mm:ss. The hour
										// field is not padded.
										if (ex_hour.getText().toString() != null
												&& !ex_hour.getText()
														.toString()
														.equals("")
												&& !ex_hour.getText()
														.toString()
														.equals("0"))
										{
											// Single-digit minutes and seconds are padded with
											// "0": hour 1, minute 5 and second 9 give "1:05:09".
											if (ex_minute.getText().toString()
													.length() < 2
													&& ex_second.getText().length() < 2)
											{
												settime = ex_hour.getText()
														.toString()
														+ ":"
														+ "0"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ "0"
														+ ex_second.getText()
																.toString();
											}
											if (ex_minute.getText().toString()
													.length() >= 2
													&& ex_second.getText().length() < 2)
											{
												settime = ex_hour.getText()
														.toString()
														+ ":"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ "0"
														+ ex_second.getText()
																.toString();
											}
											if (ex_minute.getText().toString()
													.length() < 2
													&& ex_second.getText().length() >= 2)
											{
												settime = ex_hour.getText()
														.toString()
														+ ":"
														+ "0"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ ex_second.getText()
																.toString();
											}
											if (ex_minute.getText().toString()
													.length() >= 2
													&& ex_second.getText().length() >= 2)
											{
												settime = ex_hour.getText()
														.toString()
														+ ":"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ ex_second.getText()
																.toString();
											}
											// The total is in seconds: 1 h 5 min 9 s gives 3600 +
											// 300 + 9 = 3909.
											timer = (Integer.parseInt(ex_hour
													.getText().toString())
													* 3600
													+ Integer
															.parseInt(ex_minute
																	.getText()
																	.toString())
													* 60 + Integer
													.parseInt(ex_second
															.getText()
															.toString()));
											lasttimer = timer;//用户自己设定的时间
											list.get(2).put("time",
													settime + " DU");
											// Mode 2 makes the next rebuild of the row format the
											// time with the " UD" suffix.
											timestate = 2;
											mAdapter.notifyDataSetChanged();
											pic_alarm.setVisibility(View.VISIBLE);
											isAlarm = true;
										} else
										{
											// Without hours only minutes and seconds are used:
											// minute 5 and second 9 give "05:09", and timer is
											// 309.
											if (ex_minute.getText().toString()
													.length() < 2
													&& ex_second.getText()
															.toString()
															.length() >= 2)
											{
												settime = "0"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ ex_second.getText()
																.toString();
											}
											if (ex_second.getText().toString()
													.length() < 2
													&& ex_minute.getText()
															.toString()
															.length() >= 2)
											{
												settime = ex_minute.getText()
														.toString()
														+ ":"
														+ "0"
														+ ex_second.getText()
																.toString();
											}
											if (ex_minute.getText().toString()
													.length() < 2
													&& ex_second.getText()
															.toString()
															.length() < 2)
											{
												settime = "0"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ "0"
														+ ex_second.getText()
																.toString();
											}
											if (ex_minute.getText().toString()
													.length() >= 2
													&& ex_second.getText()
															.toString()
															.length() >= 2)
											{
												settime = ex_minute.getText()
														.toString()
														+ ":"
														+ ex_second.getText()
																.toString();
											}
											// In this branch the hour field is not parsed, so an
											// empty hour field does not throw here.
											timer = (Integer.parseInt(ex_minute
													.getText().toString()) * 60 + Integer
													.parseInt(ex_second
															.getText()
															.toString()));
											lasttimer = timer;
											list.get(2).put("time",
													settime + " DU");
											timestate = 2;
											mAdapter.notifyDataSetChanged();
											pic_alarm.setVisibility(View.VISIBLE);
											isAlarm = true;
										}
									}

								}
							});
					ex_builder.setNegativeButton(R.string.cannel,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(
										DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					android.app.AlertDialog.Builder builder4 = new AlertDialog.Builder(
							MapActivity.this);
					builder4.setTitle(R.string.setting_timer);
					// The handler below finds an item by comparing its text, so the preset strings
					// here and in the checks below must match exactly.
					final CharSequence[] items = new CharSequence[] { getString(R.string.normal_mode),
							"15:00", "30:00", "1:00:00",
							"2:00:00", getString(R.string.user_defined),
							getString(R.string.cannel) };
					builder4.setItems(items,
							new android.content.DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(
										DialogInterface dialog, int which)
								{
									CharSequence hoddy = items[which];

									// Normal mode always resets to 30 minutes (1800 seconds) and
									// sets mode 1.
									if (hoddy.equals(getString(R.string.normal_mode)))
									{
										list.get(2).put("time", "30:00 NM");
										settime = "30:00";
										timer = 30 * 60;
										lasttimer = timer;
										timestate = 1;
										mAdapter.notifyDataSetChanged();
										pic_alarm.setVisibility(View.VISIBLE);
										isAlarm = true;
									} else if (hoddy.equals(getString(R.string.user_defined)))
									{
										// The list dialog is closed before the custom dialog
										// opens, so only one of the two is shown.
										dialog.dismiss();

										ex_builder.show();
									} else if (hoddy.equals(getString(R.string.cannel)))
									{
										// Cancel clears the alarm flag and the row text, but
										// timer, lasttimer and timestate keep their values.
										isAlarm = false;
										pic_alarm.setVisibility(View.INVISIBLE);
										list.get(2).put("time", " ");
										mAdapter.notifyDataSetChanged();
									} else
									{
										// Preset strings map to seconds: "15:00" is 900, "30:00"
										// is 1800, "1:00:00" is 3600 and "2:00:00" is 7200.
										if (hoddy.equals("15:00"))
										{
											timer = 15 * 60;
											lasttimer = timer;
										}
										if (hoddy.equals("30:00"))
										{
											timer = 30 * 60;
											lasttimer = timer;
										}
										if (hoddy.equals("1:00:00"))
										{
											timer = 60 * 60;
											lasttimer = timer;
										}
										if (hoddy.equals("2:00:00"))
										{
											timer = 120 * 60;
											lasttimer = timer;
										}
										timestate = 3;
										// The preset's own text becomes settime and the row text,
										// shown with no suffix as mode 3 requires.
										settime = (String) hoddy;
										list.get(2).put("time", settime);
										mAdapter.notifyDataSetChanged();
										pic_alarm.setVisibility(View.VISIBLE);
										isAlarm = true;
									}
								}
							});
					builder4.setNeutralButton(R.string.confirm,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(
										DialogInterface dialog, int which)
								{
								}
							});
					builder4.setNegativeButton(R.string.cannel,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(
										DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					// Touching outside the list dialog closes it without making a choice.
					AlertDialog dialog = builder4.show();
					dialog.setCanceledOnTouchOutside(true);

				}
				// Position 3 closes the popup and opens the history screen; the "device" extra
				// carries the slot number 0 to 3.
				if (position == 3)
				{
					popupWindow.dismiss();
					Intent intent = new Intent(MapActivity.this,
							HistoryActivity.class);
					intent.putExtra("device", 0);
					startActivity(intent);
				}

			}

		});
		// Device 1 handles its rows the same way as device 0, but with its own fields and "device
		// = 1".
		pop_list1
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(
							AdapterView<?> parent, View view, int position,
							long id)
					{
						if (position == 0)
						{
							if (enable1)
							{
								list_1.get(0).put("check",
										String.valueOf(R.drawable.volume_off));
								mAdapter1.notifyDataSetChanged();
								enable1 = false;
								pic_enable1.setVisibility(View.VISIBLE);
							} else
							{
								list_1.get(0).put("check", null);
								mAdapter1.notifyDataSetChanged();
								enable1 = true;
								pic_enable1.setVisibility(View.INVISIBLE);
							}
						}
						if (position == 1)
						{
							if (myOverlay1 == null)
							{
								list_1.get(1).put("check",
										String.valueOf(R.drawable.blockscheme1));
								mAdapter1.notifyDataSetChanged();
								// This handler queries the marker rows of device 1.
								String sql = "select * from tb_marker where device = 1";
								Cursor c = db.rawQuery(sql, null);
								List<LatLng> list = new ArrayList<LatLng>();
								while (c.moveToNext())
								{
									LatLng p1 = new LatLng(
											Double.valueOf(c.getString(1)),
											Double.valueOf(c.getString(2)));
									list.add(p1);
								}
								tracelat = new LatLng(mLocClient
										.getLastKnownLocation().getLatitude(),
										mLocClient.getLastKnownLocation()
												.getLongitude());
								list.add(tracelat);
								c.close();

								if (list.size() > 1)
								{
									// 构建折线的Option对象
									OverlayOptions ooPolyline = new PolylineOptions()
											.width(10).color(0xAAFF0000).points(list);
									// 在地图上添加折线，用于显示
									myOverlay1 = mBaiduMap.addOverlay(ooPolyline);
								}
								pic_tracker1.setVisibility(View.VISIBLE);
							} else
							{
								myOverlay1.remove();
								myOverlay1 = null;
								list_1.get(1).put("check", null);
								mAdapter1.notifyDataSetChanged();
								pic_tracker1.setVisibility(View.INVISIBLE);
							}

						}
						if (position == 2)
						{
							android.app.AlertDialog.Builder ex_builder = new AlertDialog.Builder(
									MapActivity.this);
							ex_builder.setTitle(R.string.setting_timer);
							View ex_view = getLayoutInflater().inflate(
									R.layout.setting_time, null, false);
							final EditText ex_hour = (EditText) ex_view
									.findViewById(R.id.ex_hour);
							final EditText ex_minute = (EditText) ex_view
									.findViewById(R.id.ex_minute);
							final EditText ex_second = (EditText) ex_view
									.findViewById(R.id.ex_second);
							ex_builder.setView(ex_view);
							ex_builder
									.setNeutralButton(
											R.string.confirm,
											new android.content.DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													if (Integer
															.parseInt(ex_minute
																	.getText()
																	.toString()) > 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else if (Integer
															.parseInt(ex_second
																	.getText()
																	.toString()) > 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else
													{
														if (ex_hour.getText()
																.toString() != null
																&& !ex_hour
																.getText()
																.toString()
																.equals("")
																&& !ex_hour
																.getText()
																.toString()
																.equals("0"))
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime1 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime1 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime1 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime1 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															timer1 = (Integer
																	.parseInt(ex_hour
																			.getText()
																			.toString())
																	* 3600
																	+ Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString())
																	* 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer1 = timer1;
															list_1.get(2)
																	.put("time",
																			settime1
																					+ " DU");
															timestate1 = 2;
															mAdapter1
																	.notifyDataSetChanged();
															pic_alarm1
																	.setVisibility(View.VISIBLE);
															isAlarm1 = true;
														} else
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime1 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_second
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_minute
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime1 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() < 2)
															{
																settime1 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime1 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															timer1 = (Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString()) * 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer1 = timer1;
															list_1.get(2)
																	.put("time",
																			settime1
																					+ " DU");
															timestate1 = 2;
															mAdapter1
																	.notifyDataSetChanged();
															pic_alarm1
																	.setVisibility(View.VISIBLE);
															isAlarm1 = true;
														}
													}

												}
											});
							ex_builder
									.setNegativeButton(
											R.string.cannel,
											new DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													dialog.dismiss();
												}
											});
							android.app.AlertDialog.Builder builder4 = new AlertDialog.Builder(
									MapActivity.this);
							builder4.setTitle(R.string.setting_timer);
							final CharSequence[] items = new CharSequence[] { getString(R.string.normal_mode),
									"15:00", "30:00", "1:00:00",
									"2:00:00", getString(R.string.user_defined),
									getString(R.string.cannel) };
							builder4.setItems(items,
									new android.content.DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											CharSequence hoddy = items[which];

											if (hoddy
													.equals(getString(R.string.normal_mode)))
											{
												list_1.get(2).put("time",
														"30:00 NM");
												settime1 = "30:00";
												timer1 = 30 * 60;
												lasttimer1 = timer1;
												timestate1 = 1;
												mAdapter1.notifyDataSetChanged();
												pic_alarm1
														.setVisibility(View.VISIBLE);
												isAlarm1 = true;
											} else if (hoddy
													.equals(getString(R.string.user_defined)))
											{
												dialog.dismiss();

												ex_builder.show();
											} else if (hoddy
													.equals(getString(R.string.cannel)))
											{
												isAlarm1 = false;
												pic_alarm1
														.setVisibility(View.INVISIBLE);
												list_1.get(2).put("time", " ");
												mAdapter1.notifyDataSetChanged();
											} else
											{
												if (hoddy.equals("15:00"))
												{
													timer1 = 15 * 60;
													lasttimer1 = timer1;
												}
												if (hoddy.equals("30:00"))
												{
													timer1 = 30 * 60;
													lasttimer1 = timer1;
												}
												if (hoddy.equals("1:00:00"))
												{
													timer1 = 60 * 60;
													lasttimer1 = timer1;
												}
												if (hoddy.equals("2:00:00"))
												{
													timer1 = 120 * 60;
													lasttimer1 = timer1;
												}
												timestate1 = 3;
												settime1 = (String) hoddy;
												list_1.get(2).put("time",
														settime1);
												mAdapter1.notifyDataSetChanged();
												pic_alarm1
														.setVisibility(View.VISIBLE);
												isAlarm1 = true;
											}
										}
									});
							builder4.setNeutralButton(R.string.confirm,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
										}
									});
							builder4.setNegativeButton(R.string.cannel,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									});
							AlertDialog dialog = builder4.show();
							dialog.setCanceledOnTouchOutside(true);
						}
						if (position == 3)
						{
							popupWindow.dismiss();
							Intent intent = new Intent(MapActivity.this,
									HistoryActivity.class);
							intent.putExtra("device", 1);
							startActivity(intent);
						}

					}

				});
		// Device 2 handles its rows the same way, with its own fields and "device = 2".
		pop_list2
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(
							AdapterView<?> parent, View view, int position,
							long id)
					{
						if (position == 0)
						{
							if (enable2)
							{
								list_2.get(0).put("check",
										String.valueOf(R.drawable.volume_off));
								mAdapter2.notifyDataSetChanged();
								enable2 = false;
								pic_enable2.setVisibility(View.VISIBLE);
							} else
							{
								list_2.get(0).put("check", null);
								mAdapter2.notifyDataSetChanged();
								enable2 = true;
								pic_enable2.setVisibility(View.INVISIBLE);
							}
						}
						if (position == 1)
						{
							if (myOverlay2 == null)
							{
								list_2.get(1).put("check",
										String.valueOf(R.drawable.blockscheme1));
								mAdapter2.notifyDataSetChanged();
								String sql = "select * from tb_marker where device = 2";
								Cursor c = db.rawQuery(sql, null);
								List<LatLng> list = new ArrayList<LatLng>();
								while (c.moveToNext())
								{
									LatLng p1 = new LatLng(
											Double.valueOf(c.getString(1)),
											Double.valueOf(c.getString(2)));
									list.add(p1);
								}
								tracelat = new LatLng(mLocClient
										.getLastKnownLocation().getLatitude(),
										mLocClient.getLastKnownLocation()
												.getLongitude());
								list.add(tracelat);
								c.close();

								if (list.size() > 1)
								{
									// 构建折线的Option对象
									OverlayOptions ooPolyline = new PolylineOptions()
											.width(10).color(0xAAFF0000).points(list);
									// 在地图上添加折线，用于显示
									myOverlay2 = mBaiduMap.addOverlay(ooPolyline);
								}
								pic_tracker2.setVisibility(View.VISIBLE);
							} else
							{
								myOverlay2.remove();
								myOverlay2 = null;
								list_2.get(1).put("check", null);
								mAdapter2.notifyDataSetChanged();
								pic_tracker2.setVisibility(View.INVISIBLE);
							}

						}
						if (position == 2)
						{
							android.app.AlertDialog.Builder ex_builder = new AlertDialog.Builder(
									MapActivity.this);
							ex_builder.setTitle(R.string.setting_timer);
							View ex_view = getLayoutInflater().inflate(
									R.layout.setting_time, null, false);
							final EditText ex_hour = (EditText) ex_view
									.findViewById(R.id.ex_hour);
							final EditText ex_minute = (EditText) ex_view
									.findViewById(R.id.ex_minute);
							final EditText ex_second = (EditText) ex_view
									.findViewById(R.id.ex_second);
							ex_builder.setView(ex_view);
							ex_builder
									.setNeutralButton(
											R.string.confirm,
											new android.content.DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													if (Integer
															.parseInt(ex_minute
																	.getText()
																	.toString()) > 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else if (Integer
															.parseInt(ex_second
																	.getText()
																	.toString()) > 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else
													{
														if (ex_hour.getText()
																.toString() != null
																&& !ex_hour
																.getText()
																.toString()
																.equals("")
																&& !ex_hour
																.getText()
																.toString()
																.equals("0"))
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime2 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime2 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime2 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime2 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															timer2 = (Integer
																	.parseInt(ex_hour
																			.getText()
																			.toString())
																	* 3600
																	+ Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString())
																	* 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer2 = timer2;
															list_2.get(2)
																	.put("time",
																			settime2
																					+ " DU");
															timestate2 = 2;
															mAdapter2
																	.notifyDataSetChanged();
															pic_alarm2
																	.setVisibility(View.VISIBLE);
															isAlarm2 = true;
														} else
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime2 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_second
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_minute
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime2 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() < 2)
															{
																settime2 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime2 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															timer2 = (Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString()) * 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer2 = timer2;
															list_2.get(2)
																	.put("time",
																			settime2
																					+ " DU");
															timestate2 = 2;
															mAdapter2
																	.notifyDataSetChanged();
															pic_alarm2
																	.setVisibility(View.VISIBLE);
															isAlarm2 = true;
														}
													}

												}
											});
							ex_builder
									.setNegativeButton(
											R.string.cannel,
											new DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													dialog.dismiss();
												}
											});
							android.app.AlertDialog.Builder builder4 = new AlertDialog.Builder(
									MapActivity.this);
							builder4.setTitle(R.string.setting_timer);
							final CharSequence[] items = new CharSequence[] { getString(R.string.normal_mode),
									"15:00", "30:00", "1:00:00",
									"2:00:00", getString(R.string.user_defined),
									getString(R.string.cannel) };
							builder4.setItems(items,
									new android.content.DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											CharSequence hoddy = items[which];

											if (hoddy
													.equals(getString(R.string.normal_mode)))
											{
												list_2.get(2).put("time",
														"30:00 NM");
												settime2 = "30:00";
												timer2 = 30 * 60;
												lasttimer2 = timer2;
												timestate2 = 1;
												mAdapter2.notifyDataSetChanged();
												pic_alarm2
														.setVisibility(View.VISIBLE);
												isAlarm2 = true;
											} else if (hoddy
													.equals(getString(R.string.user_defined)))
											{
												dialog.dismiss();

												ex_builder.show();
											} else if (hoddy
													.equals(getString(R.string.cannel)))
											{
												isAlarm2 = false;
												pic_alarm2
														.setVisibility(View.INVISIBLE);
												list_2.get(2).put("time", " ");
												mAdapter2.notifyDataSetChanged();
											} else
											{
												if (hoddy.equals("15:00"))
												{
													timer2 = 15 * 60;
													lasttimer2 = timer2;
												}
												if (hoddy.equals("30:00"))
												{
													timer2 = 30 * 60;
													lasttimer2 = timer2;
												}
												if (hoddy.equals("1:00:00"))
												{
													timer2 = 60 * 60;
													lasttimer2 = timer2;
												}
												if (hoddy.equals("2:00:00"))
												{
													timer2 = 120 * 60;
													lasttimer2 = timer2;
												}
												timestate2 = 3;
												settime2 = (String) hoddy;
												list_2.get(2).put("time",
														settime2);
												mAdapter2.notifyDataSetChanged();
												pic_alarm2
														.setVisibility(View.VISIBLE);
												isAlarm2 = true;
											}
										}
									});
							builder4.setNeutralButton(R.string.confirm,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
										}
									});
							builder4.setNegativeButton(R.string.cannel,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									});
							AlertDialog dialog = builder4.show();
							dialog.setCanceledOnTouchOutside(true);

						}
						if (position == 3)
						{
							popupWindow.dismiss();
							Intent intent = new Intent(MapActivity.this,
									HistoryActivity.class);
							intent.putExtra("device", 2);
							startActivity(intent);
						}

					}

				});
		// Device 3 handles its rows the same way, with its own fields and "device = 3".
		pop_list3
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(
							AdapterView<?> parent, View view, int position,
							long id)
					{
						if (position == 0)
						{
							if (enable3)
							{
								list_3.get(0).put("check",
										String.valueOf(R.drawable.volume_off));
								mAdapter3.notifyDataSetChanged();
								enable3 = false;
								pic_enable3.setVisibility(View.VISIBLE);
							} else
							{
								list_3.get(0).put("check", null);
								mAdapter3.notifyDataSetChanged();
								enable3 = true;
								pic_enable3.setVisibility(View.INVISIBLE);
							}
						}
						if (position == 1)
						{
							if (myOverlay3 == null)
							{
								list_3.get(1).put("check",
										String.valueOf(R.drawable.blockscheme1));
								mAdapter3.notifyDataSetChanged();
								String sql = "select * from tb_marker where device = 3";
								Cursor c = db.rawQuery(sql, null);
								List<LatLng> list = new ArrayList<LatLng>();
								while (c.moveToNext())
								{
									LatLng p1 = new LatLng(
											Double.valueOf(c.getString(1)),
											Double.valueOf(c.getString(2)));
									list.add(p1);
								}
								tracelat = new LatLng(mLocClient
										.getLastKnownLocation().getLatitude(),
										mLocClient.getLastKnownLocation()
												.getLongitude());
								list.add(tracelat);
								c.close();

								if (list.size() > 1)
								{
									// 构建折线的Option对象
									OverlayOptions ooPolyline = new PolylineOptions()
											.width(10).color(0xAAFF0000).points(list);
									// 在地图上添加折线，用于显示
									myOverlay3 = mBaiduMap.addOverlay(ooPolyline);
								}
								pic_tracker3.setVisibility(View.VISIBLE);
							} else
							{
								myOverlay3.remove();
								myOverlay3 = null;
								list_3.get(1).put("check", null);
								mAdapter3.notifyDataSetChanged();
								pic_tracker3.setVisibility(View.INVISIBLE);
							}

						}
						if (position == 2)
						{
							android.app.AlertDialog.Builder ex_builder = new AlertDialog.Builder(
									MapActivity.this);
							ex_builder.setTitle(R.string.setting_timer);
							View ex_view = getLayoutInflater().inflate(
									R.layout.setting_time, null, false);
							final EditText ex_hour = (EditText) ex_view
									.findViewById(R.id.ex_hour);
							final EditText ex_minute = (EditText) ex_view
									.findViewById(R.id.ex_minute);
							final EditText ex_second = (EditText) ex_view
									.findViewById(R.id.ex_second);
							ex_builder.setView(ex_view);
							ex_builder
									.setNeutralButton(
											R.string.confirm,
											new android.content.DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													if (Integer
															.parseInt(ex_minute
																	.getText()
																	.toString()) > 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else if (Integer
															.parseInt(ex_second
																	.getText()
																	.toString()) > 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else
													{
														if (ex_hour.getText()
																.toString() != null
																&& !ex_hour
																.getText()
																.toString()
																.equals("")
																&& !ex_hour
																.getText()
																.toString()
																.equals("0"))
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime3 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime3 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime3 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime3 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															timer3 = (Integer
																	.parseInt(ex_hour
																			.getText()
																			.toString())
																	* 3600
																	+ Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString())
																	* 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer3 = timer3;
															list_3.get(2)
																	.put("time",
																			settime3
																					+ " DU");
															timestate3 = 2;
															mAdapter3
																	.notifyDataSetChanged();
															pic_alarm3
																	.setVisibility(View.VISIBLE);
															isAlarm3 = true;
														} else
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime3 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_second
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_minute
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime3 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() < 2)
															{
																settime3 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime3 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															timer3 = (Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString()) * 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer3 = timer3;
															list_3.get(2)
																	.put("time",
																			settime3
																					+ " DU");
															timestate3 = 2;
															mAdapter3
																	.notifyDataSetChanged();
															pic_alarm3
																	.setVisibility(View.VISIBLE);
															isAlarm3 = true;
														}
													}

												}
											});
							ex_builder
									.setNegativeButton(
											R.string.cannel,
											new DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													dialog.dismiss();
												}
											});
							android.app.AlertDialog.Builder builder4 = new AlertDialog.Builder(
									MapActivity.this);
							builder4.setTitle(R.string.setting_timer);
							final CharSequence[] items = new CharSequence[] { getString(R.string.normal_mode),
									"15:00", "30:00", "1:00:00",
									"2:00:00", getString(R.string.user_defined),
									getString(R.string.cannel) };
							builder4.setItems(items,
									new android.content.DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											CharSequence hoddy = items[which];

											if (hoddy
													.equals(getString(R.string.normal_mode)))
											{
												list_3.get(2).put("time",
														"30:00 NM");
												settime3 = "30:00";
												timer3 = 30 * 60;
												lasttimer3 = timer3;
												timestate3 = 1;
												mAdapter3.notifyDataSetChanged();
												pic_alarm3
														.setVisibility(View.VISIBLE);
												isAlarm3 = true;
											} else if (hoddy
													.equals(getString(R.string.user_defined)))
											{
												dialog.dismiss();

												ex_builder.show();
											} else if (hoddy
													.equals(getString(R.string.cannel)))
											{
												isAlarm3 = false;
												pic_alarm3
														.setVisibility(View.INVISIBLE);
												list_3.get(2).put("time", " ");
												mAdapter3.notifyDataSetChanged();
											} else
											{
												if (hoddy.equals("15:00"))
												{
													timer3 = 15 * 60;
													lasttimer3 = timer3;
												}
												if (hoddy.equals("30:00"))
												{
													timer3 = 30 * 60;
													lasttimer3 = timer3;
												}
												if (hoddy.equals("1:00:00"))
												{
													timer3 = 60 * 60;
													lasttimer3 = timer3;
												}
												if (hoddy.equals("2:00:00"))
												{
													timer3 = 120 * 60;
													lasttimer3 = timer3;
												}
												timestate3 = 3;
												settime3 = (String) hoddy;
												list_3.get(2).put("time",
														settime3);
												mAdapter3.notifyDataSetChanged();
												pic_alarm3
														.setVisibility(View.VISIBLE);
												isAlarm3 = true;
											}
										}
									});
							builder4.setNeutralButton(R.string.confirm,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
										}
									});
							builder4.setNegativeButton(R.string.cannel,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									});
							AlertDialog dialog = builder4.show();
							dialog.setCanceledOnTouchOutside(true);
						}
						if (position == 3)
						{
							popupWindow.dismiss();
							Intent intent = new Intent(MapActivity.this,
									HistoryActivity.class);
							intent.putExtra("device", 3);
							startActivity(intent);
						}

					}

				});

		pop_binding.setClickable(true);
		pop_device1.setClickable(true);
		pop_device2.setClickable(true);
		pop_device3.setClickable(true);
		pop_device4.setClickable(true);

		byte[] photo = null;
		String name = null;
		// Only a device row with state=1 gives a name and photo; column 3 is the name and column 5
		// is the photo blob. If there is no row, the views keep their layout defaults.
		String sql = "select * from tb_device where state=1 and device=?";
		String[] arg = new String[] { String.valueOf(0) };
		Cursor c = db.rawQuery(sql, arg);
		// Only the first matching row is read if there is more than one.
		if (c.moveToNext() == true)
		{
			photo = c.getBlob(5);
			name = c.getString(3);
		}
		c.close();
		if (photo != null)
		{
			// The blob is decoded as an image stream. If decoding fails, createFromStream gives
			// null and the picture is cleared.
			ByteArrayInputStream bais = new ByteArrayInputStream(photo);
			device_picture.setImageDrawable(Drawable.createFromStream(bais,
					"device_picture"));
		}
		if (name != null)
		{
			pop_name.setText(name);
		}

		byte[] photo1 = null;
		String name1 = null;
		// The same query is run for each slot, changing only the bound device number.
		String[] arg1 = new String[] { String.valueOf(1) };
		Cursor c1 = db.rawQuery(sql, arg1);
		if (c1.moveToNext() == true)
		{
			photo1 = c1.getBlob(5);
			name1 = c1.getString(3);
		}
		c1.close();
		if (photo1 != null)
		{
			ByteArrayInputStream bais1 = new ByteArrayInputStream(photo1);
			device_picture1.setImageDrawable(Drawable.createFromStream(bais1,
					"device_picture"));
		}
		if (name1 != null)
		{
			pop_name1.setText(name1);
		}

		byte[] photo2 = null;
		String name2 = null;
		String[] arg2 = new String[] { String.valueOf(2) };
		Cursor c2 = db.rawQuery(sql, arg2);
		if (c2.moveToNext() == true)
		{
			photo2 = c2.getBlob(5);
			name2 = c2.getString(3);
		}
		c2.close();
		if (photo2 != null)
		{
			ByteArrayInputStream bais2 = new ByteArrayInputStream(photo2);
			device_picture2.setImageDrawable(Drawable.createFromStream(bais2,
					"device_picture"));
		}
		if (name2 != null)
		{
			pop_name2.setText(name2);
		}

		byte[] photo3 = null;
		String name3 = null;
		String[] arg3 = new String[] { String.valueOf(3) };
		Cursor c3 = db.rawQuery(sql, arg3);
		if (c3.moveToNext() == true)
		{
			photo3 = c3.getBlob(5);
			name3 = c3.getString(3);
		}
		c3.close();
		if (photo3 != null)
		{
			ByteArrayInputStream bais3 = new ByteArrayInputStream(photo3);
			device_picture3.setImageDrawable(Drawable.createFromStream(bais3,
					"device_picture"));
		}
		if (name3 != null)
		{
			pop_name3.setText(name3);
		}

		pop_device1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A list with no child views counts as closed. Opening one device's list removes
				// the adapters of the other three, so only one list is expanded at a time; a
				// second click closes it.
				if (pop_list.getChildCount() == 0)
				{
					pop_list.setAdapter(mAdapter);
					pop_list1.setAdapter(null);
					pop_list2.setAdapter(null);
					pop_list3.setAdapter(null);
				} else
				{
					pop_list.setAdapter(null);
				}

			}

		});
		// These touch handlers only swap the pressed and normal backgrounds. Returning false lets
		// the click listener still get the event.
		pop_device1.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_device1.setBackgroundResource(R.drawable.jbshape);
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_device1.setBackgroundResource(R.drawable.jbshape1);
				}
				return false;
			}

		});
		pop_device2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (pop_list1.getChildCount() == 0)
				{
					pop_list1.setAdapter(mAdapter1);
					pop_list.setAdapter(null);
					pop_list2.setAdapter(null);
					pop_list3.setAdapter(null);
				} else
				{
					pop_list1.setAdapter(null);
				}

			}

		});
		pop_device2.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_device2.setBackgroundResource(R.drawable.jbshape);
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_device2.setBackgroundResource(R.drawable.jbshape1);
				}
				return false;
			}

		});
		pop_device3.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (pop_list2.getChildCount() == 0)
				{
					pop_list2.setAdapter(mAdapter2);
					pop_list.setAdapter(null);
					pop_list1.setAdapter(null);
					pop_list3.setAdapter(null);
				} else
				{
					pop_list2.setAdapter(null);
				}

			}

		});
		pop_device3.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_device3.setBackgroundResource(R.drawable.jbshape);
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_device3.setBackgroundResource(R.drawable.jbshape1);
				}
				return false;
			}

		});
		pop_device4.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (pop_list3.getChildCount() == 0)
				{
					pop_list3.setAdapter(mAdapter3);
					pop_list.setAdapter(null);
					pop_list1.setAdapter(null);
					pop_list2.setAdapter(null);
				} else
				{
					pop_list3.setAdapter(null);
				}

			}

		});
		pop_device4.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_device4.setBackgroundResource(R.drawable.jbshape);
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_device4.setBackgroundResource(R.drawable.jbshape1);
				}
				return false;
			}

		});

		// Opening the settings screen closes the popup first, so it is not left showing over the
		// new screen.
		pop_binding.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				Intent intent = new Intent(MapActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}

		});
		pop_binding.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					// The pressed color is shown on ACTION_DOWN and reset on ACTION_UP. A
					// cancelled gesture sends neither event, so the pressed color can stay.
					pop_binding.setBackgroundColor(Color.parseColor("#A63E0D"));
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_binding.setBackgroundColor(Color.parseColor("#F1A448"));
				}
				return false;
			}

		});
		pop_help.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Toast.makeText(MapActivity.this, R.string.coming_soon,
						Toast.LENGTH_LONG).show();
			}

		});

		pop_help.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_help.setBackgroundColor(Color.parseColor("#A63E0D"));
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_help.setBackgroundColor(Color.parseColor("#F5A74A"));
				}
				return false;
			}

		});
		pop_camera.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Toast.makeText(MapActivity.this, R.string.coming_soon,
						Toast.LENGTH_SHORT).show();
			}

		});

		pop_camera.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_camera.setBackgroundColor(Color.parseColor("#A63E0D"));
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_camera.setBackgroundColor(Color.parseColor("#F5A74A"));
				}
				return false;
			}

		});
		pop_about.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MapActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}

		});

		pop_about.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_about.setBackgroundColor(Color.parseColor("#A63E0D"));
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_about.setBackgroundColor(Color.parseColor("#F5A74A"));
				}
				return false;
			}

		});

		// Battery icon bands by percent: 75 to 100 is full, 50 to 74 is two thirds, 25 to 49 is
		// one third, and anything else, including values over 100 or below 0, shows empty.
		if (mBattery != null)
		{
			if (Integer.parseInt(mBattery) <= 100
					&& Integer.parseInt(mBattery) >= 75)
			{
				pic_battery.setImageResource(R.drawable.battery_full);
			} else if (Integer.parseInt(mBattery) < 75
					&& Integer.parseInt(mBattery) >= 50)
			{
				pic_battery.setImageResource(R.drawable.battery_2_3);
			} else if (Integer.parseInt(mBattery) < 50
					&& Integer.parseInt(mBattery) >= 25)
			{
				pic_battery.setImageResource(R.drawable.battery_1_3);
			} else
			{
				pic_battery.setImageResource(R.drawable.battery_empty);
			}

		} else if (mConnected == true)
		{
			pic_battery.setImageResource(R.drawable.battery_1_3);
		}
		if (mBattery1 != null)
		{
			if (Integer.parseInt(mBattery1) <= 100
					&& Integer.parseInt(mBattery1) >= 75)
			{
				pic_battery1.setImageResource(R.drawable.battery_full);
			} else if (Integer.parseInt(mBattery1) < 75
					&& Integer.parseInt(mBattery1) >= 50)
			{
				pic_battery1.setImageResource(R.drawable.battery_2_3);
			} else if (Integer.parseInt(mBattery1) < 50
					&& Integer.parseInt(mBattery1) >= 25)
			{
				pic_battery1.setImageResource(R.drawable.battery_1_3);
			} else
			{
				pic_battery1.setImageResource(R.drawable.battery_empty);
			}

		} else if (mConnected1 == true)
		{
			pic_battery1.setImageResource(R.drawable.battery_full);
		}
		if (mBattery2 != null)
		{
			if (Integer.parseInt(mBattery2) <= 100
					&& Integer.parseInt(mBattery2) >= 75)
			{
				pic_battery2.setImageResource(R.drawable.battery_full);
			} else if (Integer.parseInt(mBattery2) < 75
					&& Integer.parseInt(mBattery2) >= 50)
			{
				pic_battery2.setImageResource(R.drawable.battery_2_3);
			} else if (Integer.parseInt(mBattery2) < 50
					&& Integer.parseInt(mBattery2) >= 25)
			{
				pic_battery2.setImageResource(R.drawable.battery_1_3);
			} else
			{
				pic_battery2.setImageResource(R.drawable.battery_empty);
			}

		} else if (mConnected2 == true)
		{
			pic_battery2.setImageResource(R.drawable.battery_1_3);
		}
		if (mBattery3 != null)
		{
			if (Integer.parseInt(mBattery3) <= 100
					&& Integer.parseInt(mBattery3) >= 75)
			{
				pic_battery3.setImageResource(R.drawable.battery_full);
			} else if (Integer.parseInt(mBattery3) < 75
					&& Integer.parseInt(mBattery3) >= 50)
			{
				pic_battery3.setImageResource(R.drawable.battery_2_3);
			} else if (Integer.parseInt(mBattery3) < 50
					&& Integer.parseInt(mBattery3) >= 25)
			{
				pic_battery3.setImageResource(R.drawable.battery_1_3);
			} else
			{
				pic_battery3.setImageResource(R.drawable.battery_empty);
			}

		} else if (mConnected3 == true)
		{
			pic_battery3.setImageResource(R.drawable.battery_2_3);
		}
	}
}
