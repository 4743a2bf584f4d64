package com.talreza.dao;

import static org.junit.Assert.assertEquals;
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
	public void deletedDevicesLeaveTheActiveList() {
		BleDeviceDao dao = BleDeviceDao.getInstance();
		dao.saveDevice(tag("AA:BB:CC:DD:EE:11", 1));
		// State 0 is how a deleted tag is saved. It must not appear among the connected devices or
		// in the active cache.
		dao.saveDevice(tag("AA:BB:CC:DD:EE:12", 0));
		boolean has11 = false;
		// Devices from other tests may be listed, so the test checks only each entry's state and
		// the presence of the ...11 tag.
		for (BleDevice d : dao.getConnectedDevices()) {
			assertTrue(d.getState() != 0);
			has11 |= "AA:BB:CC:DD:EE:11".equals(d.getMacAddress());
		}
		assertTrue(has11);
		assertEquals(null, dao.getActiveFromCache("AA:BB:CC:DD:EE:12"));
	}
}
