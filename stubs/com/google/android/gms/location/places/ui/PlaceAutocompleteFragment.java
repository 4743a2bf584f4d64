// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocompleteFragment (Google Play
// Services, served by no registry here): a Fragment, inflated from a layout <fragment> tag, whose
// view is a search field. The search (the field's IME search action) asks android.location.Geocoder
// for the text and calls back, on the main thread, onPlaceSelected with the first match, or onError
// when there is none or the geocoder fails.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PlaceAutocompleteFragment extends Fragment {
	private PlaceSelectionListener listener;

	public PlaceAutocompleteFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EditText searchInput = new EditText(inflater.getContext());
		searchInput.setSingleLine(true);
		searchInput.setHint("Search");
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search(v.getText().toString());
				return true;
			}
		});
		return searchInput;
	}

	public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
		this.listener = listener;
	}

	private void search(final String query) {
		if (listener == null) {
			return;
		}
		// The geocoder answers on another thread; the listener hears back on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Geocoder.getFromLocationName with a listener exists only from API 33, a limit the real
		// fragment does not have.
		new Geocoder(getActivity()).getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(final List<Address> addresses) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (addresses.isEmpty() || !addresses.get(0).hasLatitude()) {
							listener.onError(new Status(13, "No place found for \"" + query + "\"")); // CommonStatusCodes.ERROR
						} else {
							listener.onPlaceSelected(toPlace(addresses.get(0), query));
						}
					}
				});
			}

			@Override
			public void onError(final String errorMessage) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new Status(7, errorMessage)); // CommonStatusCodes.NETWORK_ERROR
					}
				});
			}
		});
	}

	private static Place toPlace(final Address address, final String query) {
		return new Place() {
			@Override
			public LatLng getLatLng() {
				return new LatLng(address.getLatitude(), address.getLongitude());
			}

			@Override
			public CharSequence getName() {
				if (address.getFeatureName() != null) {
					return address.getFeatureName();
				}
				return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : query;
			}
		};
	}
}
