package com.talreza.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talreza.model.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Saving a tag the way the device list does it, and reading it back from the cache and the table.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceDaoTest {

	private static BleDevice tag(String mac, int state) {
		BleDevice d = new BleDevice();
		d.setMacAddress(mac);
		d.setBroadcastName("imhere");
		d.setState(state);
		return d;
	}

	@Test
	public void savedDeviceRoundTripsAndUpdatesInPlace() {
		BleDeviceDao dao = BleDeviceDao.getInstance();
		BleDevice d = tag("AA:BB:CC:DD:EE:10", 1);
		d.setPicture(new byte[] { 1, 2, 3 });
		d.setAutoConnect(true);
		dao.saveDevice(d);
		assertSame(d, dao.getFromCache("AA:BB:CC:DD:EE:10"));

		d.setAlias("keys");
		dao.saveDevice(d);
		int uid = UserDao.getInstance().requireCurrentUser().id;
		int rows = 0;
		for (BleDevice each : dao.queryByUser(uid)) {
			rows += "AA:BB:CC:DD:EE:10".equals(each.getMacAddress()) ? 1 : 0;
		}
		assertEquals(1, rows);
		BleDevice stored = dao.queryByUserAndMac(uid, "AA:BB:CC:DD:EE:10");
		assertEquals("keys", stored.getAlias());
		assertArrayEquals(new byte[] { 1, 2, 3 }, stored.getPicture());
		assertTrue(stored.isAutoConnect());
	}

	@Test
	public void deletedDevicesLeaveTheActiveList() {
		BleDeviceDao dao = BleDeviceDao.getInstance();
		dao.saveDevice(tag("AA:BB:CC:DD:EE:11", 1));
		dao.saveDevice(tag("AA:BB:CC:DD:EE:12", 0));
		boolean has11 = false;
		for (BleDevice d : dao.getConnectedDevices()) {
			assertTrue(d.getState() != 0);
			has11 |= "AA:BB:CC:DD:EE:11".equals(d.getMacAddress());
		}
		assertTrue(has11);
		assertEquals(null, dao.getActiveFromCache("AA:BB:CC:DD:EE:12"));
	}
}
