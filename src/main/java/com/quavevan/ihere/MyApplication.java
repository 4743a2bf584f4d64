/*
 * Installs MultiDex, keeps the application context in a static field, and sets up shared state
 * only in the main process, meaning the one whose name equals the package name. In that process it
 * makes sure a default user account exists and is current, loads that user's reminder mode, and
 * initializes the BLE helper. Other processes skip this setup. The public static fields act as
 * app-wide state; RecordActivity sets inForeground in its onResume and onStop.
 */
package com.quavevan.ihere;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.welnolin.util.AppVersion;
import com.welnolin.util.ProcessUtil;
import com.ns.ble.GattAttributesHelper;
import com.talreza.dao.HibernationSettingDao;
import com.talreza.dao.UserDao;
import com.talreza.model.AlarmSetting;
import com.talreza.model.UserAccount;

import java.util.List;

/**
 * 自定义
 *
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate, so getAppContext returns null for any caller that runs before
	 * Application.onCreate.
	 */
	private static Context appContext;
	
	// 缓存
	public static int reminderMode = 0;
	
	public static boolean inForeground = false; // 判断应用是否在前台运行 默认false
	
	public static boolean enabled = true;

	public static Context getAppContext() {
		return appContext;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Called in attachBaseContext so that classes in secondary dex files can be loaded before
		// onCreate runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();

		String processName = ProcessUtil.getProcessName(this, android.os.Process.myPid());
		if (processName != null) {
			boolean defaultProcess = processName.equals(AppVersion.getInstance().getPackageInfo().packageName);
			if (defaultProcess) {
				initDefaultUser();
				// 启动并绑定蓝牙服务
				GattAttributesHelper.init(this);
			} else if (processName.contains(":remote")) {
				// remote
			}
		}

	}

	/**
	 * Looks up the fixed default account by name and password. A null result creates it with id 1.
	 * If insert returns -1, a toast is shown and the exception aborts startup. Otherwise the first
	 * match becomes the current user.
	 */
	private void initDefaultUser() {
		UserDao ud = UserDao.getInstance();
		List<UserAccount> users = ud.query(
				new String[] { "USER_NAME", "PASSWORD" },
				new String[] { "demo", "1234" });

		UserAccount user = null;
		if (users == null) {
			user = new UserAccount(1, "demo", "1234");
			long row = ud.insert(user);
			if (row == -1) {
				Toast.makeText(appContext, "出现未知错误", Toast.LENGTH_LONG).show();
				throw new IllegalArgumentException("出现未知错误");
			}
			ud.setCurrentUser(user);
		}else {
			user = users.get(0);
			ud.setCurrentUser(user);
		}
		
		HibernationSettingDao hd = HibernationSettingDao.getInstance();
		// Device id 0 is passed as given; with no stored setting, reminderMode keeps its previous
		// value.
		AlarmSetting s = hd.queryByUserAndDevice(user.id, 0);
		if (s!=null) {
			MyApplication.reminderMode = s.getAreaMode();
		}
	}

}
