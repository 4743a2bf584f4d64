/*
 * Checks FetchAddressIntentService's reverse geocoding and defines AddressBook, a Geocoder shadow
 * that HibernationAreaTest also uses. Each test fills the shared address list, sends a location
 * and a ResultReceiver in the intent, and runs the service's handleIntent directly. The receiver
 * copies the result code and text into fields that the assertions then read.
 */
package com.ns.services;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.AddressBook.class)
public class FetchAddressIntentServiceTest {

	/**
	 * Robolectric's ShadowGeocoder keeps its addresses per Geocoder, and the app makes a new one
	 * for every lookup; this one answers every Geocoder from one list.
	 */
	@Implements(Geocoder.class)
	public static class AddressBook {
		/**
		 * Shared by every Geocoder and across tests, so tests clear it before filling it.
		 */
		public static List<Address> addresses = new ArrayList<>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return addresses;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return addresses;
		}

		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			// Answers the listener at once, on the calling thread, with the same shared list.
			listener.onGeocode(addresses);
		}

		public static Address address(double lat, double lng, String... lines) {
			Address a = new Address(Locale.getDefault());
			a.setLatitude(lat);
			a.setLongitude(lng);
			for (int i = 0; i < lines.length; i++) {
				a.setAddressLine(i, lines[i]);
			}
			// Uses the first line as the feature name, so at least one line must be passed.
			a.setFeatureName(lines[0]);
			return a;
		}
	}

	/**
	 * -1 until the receiver is called.
	 */
	private int code = -1;
	private String text;

	private void lookUp(Location location) {
		// With a null handler the result is delivered on the sending thread, so the fields are set
		// by the time handleIntent returns.
		ResultReceiver receiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle data) {
				code = resultCode;
				text = data.getString("com.quavevan.ihere.RESULT_DATA_KEY");
			}
		};
		Intent intent = new Intent().putExtra("com.quavevan.ihere.RECEIVER", receiver)
				.putExtra("com.quavevan.ihere.LOCATION_DATA_EXTRA", location);
		Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
	}

	private static Location at(double lat, double lng) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	@Test
	public void locationComesBackAsAddressLines() {
		AddressBook.addresses.clear();
		AddressBook.addresses.add(AddressBook.address(48.85, 2.29, "5 Avenue Anatole France", "75007 Paris"));
		lookUp(at(48.85, 2.29));
		assertEquals(0, code);
		// Success is code 0 with the address lines joined by the system line separator.
		assertEquals("5 Avenue Anatole France" + System.getProperty("line.separator") + "75007 Paris", text);
	}

	@Test
	public void missingLocationOrAddressGivesErrorText() {
		// No location gives code 1 with its own text; an empty address list gives code 1 with a
		// different text.
		lookUp(null);
		assertEquals(1, code);
		assertEquals("No location data provided", text);

		AddressBook.addresses.clear();
		lookUp(at(10, 10));
		assertEquals(1, code);
		assertEquals("No address found", text);
	}
}
