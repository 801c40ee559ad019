// Stand-in for the Google Maps Android API (play-services-maps): a support Fragment that shows a
// plain empty view and hands its GoogleMap to the getMapAsync callbacks once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mapa = new GoogleMap();
	private final List<OnMapReadyCallback> pendientes = new ArrayList<OnMapReadyCallback>();
	private View vista;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.vista = new FrameLayout(getActivity());
		for (OnMapReadyCallback callback : this.pendientes)
			callback.onMapReady(this.mapa);
		this.pendientes.clear();
		return this.vista;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (this.vista != null)
			callback.onMapReady(this.mapa);
		else
			this.pendientes.add(callback);
	}
}
