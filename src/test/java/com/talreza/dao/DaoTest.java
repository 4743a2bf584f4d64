/*
 * Robolectric tests run the DAO singletons against the database the application opens at start.
 * Each query is scoped to the current user's id, read with requireCurrentUser. The tests cover the
 * seeded demo login, the schedule repeat string, location saves updating one row, active markers
 * filtered by state, and phone numbers too long for an int.
 */
package com.talreza.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.talreza.model.HibernationSchedule;
import com.talreza.model.MapMarker;
import com.talreza.model.TrackPoint;
import com.talreza.model.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The DAOs on the app's own database, with the demo user MyApplication sets up at start.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	@Test
	public void startupSeedsDemoUserAsCurrent() {
		// query takes matching arrays of column names and values. Exactly one row must match the
		// demo user's name and password.
		List<UserAccount> users = UserDao.getInstance().query(
				new String[] { "USER_NAME", "PASSWORD" }, new String[] { "demo", "1234" });
		assertEquals(1, users.size());
		UserAccount current = UserDao.getInstance().getCurrentUser();
		assertNotNull(current);
		assertEquals(users.get(0).id, current.id);
	}

	@Test
	public void scheduleRepeatKeepsLeadingSunday() {
		int uid = UserDao.getInstance().requireCurrentUser().id;
		// The seven-character repeat string maps character by character to getRepeat's ints, and
		// its leading 0 must survive: "0111110" becomes {0,1,1,1,1,1,0}.
		HibernationDao.getInstance().insert(new HibernationSchedule(7, "night", "22:00", "06:00", "0111110"));
		List<HibernationSchedule> list = HibernationDao.getInstance().getByUserAndDevice(uid, 7);
		assertEquals(1, list.size());
		assertArrayEquals(new int[] { 0, 1, 1, 1, 1, 1, 0 }, list.get(0).getRepeat());
	}

	@Test
	public void savingLocationTwiceUpdatesOneRowForCurrentUser() {
		LocationDao dao = LocationDao.getInstance();
		dao.save(new TrackPoint("AA:BB:CC:DD:EE:01", 1.5, 2.5, 1000L, "first"));
		// A second save for the same MAC updates the existing row, so one point remains and it
		// holds the second values.
		dao.save(new TrackPoint("AA:BB:CC:DD:EE:01", 3.5, 4.5, 2000L, "second"));
		int uid = UserDao.getInstance().requireCurrentUser().id;
		List<TrackPoint> points = dao.queryByUserAndMac(uid, "AA:BB:CC:DD:EE:01");
		assertEquals(1, points.size());
		assertEquals(3.5, points.get(0).getLatitude(), 0);
		assertEquals(2000L, points.get(0).getDateTime());
		assertEquals("second", points.get(0).getAddress());
	}

	@Test
	public void onlyStateOneMarkersAreActive() {
		MarkerDao dao = MarkerDao.getInstance();
		// Inserts a state-0 marker at latitude 10 and a state-1 marker at latitude 11. The full
		// list returns both, and the active list returns only the state-1 one.
		for (int state = 0; state <= 1; state++) {
			MapMarker m = new MapMarker();
			m.setDeviceMacAddress("AA:BB:CC:DD:EE:02");
			m.setLatitude(10 + state);
			m.setState(state);
			dao.insert(m);
		}
		int uid = UserDao.getInstance().requireCurrentUser().id;
		assertEquals(2, dao.listByUserAndAddress(uid, "AA:BB:CC:DD:EE:02").size());
		List<MapMarker> active = dao.listActiveByUserAndAddress(uid, "AA:BB:CC:DD:EE:02");
		assertEquals(1, active.size());
		assertEquals(11.0, active.get(0).getLatitude(), 0);
	}

	@Test
	public void elevenDigitPhoneNumbersReadBackWhole() {
		UserAccount user = new UserAccount(0, "phone", "pw");
		// 13812345678 is above Integer.MAX_VALUE (2147483647), so it reads back whole only if it
		// is stored and read as a long.
		user.cellphone = 13812345678L;
		user.telephone = 75512345678L;
		UserDao.getInstance().insert(user);
		UserAccount read = UserDao.getInstance().query(new String[] { "USER_NAME" }, new String[] { "phone" }).get(0);
		assertEquals(13812345678L, read.cellphone);
		assertEquals(75512345678L, read.telephone);
	}
}
