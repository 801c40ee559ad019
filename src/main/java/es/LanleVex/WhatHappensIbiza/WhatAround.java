/*
 * Shows a satellite map of Ibiza with one marker per current party at its venue, and opens the
 * party's screen or poster when a marker's info window is tapped. onCreate asks for the map
 * asynchronously. onMapReady then centres the camera, places the markers and shows the large and
 * small banners from Pool, but only when fine or coarse location permission is already granted.
 * Each marker carries the party name as title and the venue name as snippet. The click handler
 * turns those back into ids through the fiestaId and localId maps, which are filled while the
 * markers are added.
 */
package es.LanleVex.WhatHappensIbiza;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WhatAround extends FragmentActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback
{
	/**
	 * Maps venue name to venue id and is read with a marker's snippet. Because the map is raw,
	 * values come back as Object and are parsed from their text. When two venues share a name,
	 * only the last id is kept.
	 */
	private Map localId = new HashMap();
	
	/**
	 * Maps party name to party id and is read with a marker's title. A repeated party name keeps
	 * the last id added.
	 */
	private Map<String, Integer> fiestaId = new HashMap<String, Integer>();
	Banner aux_peque;
	
	private Vector<LatLng> localizaciones = new Vector<LatLng>();
	Context contexto;
	
	private GoogleMap mapa;
	private SupportMapFragment mapFragment;
	ProgressDialog progreso;
	private ImageView imagen_anuncio;
	
	private SQLWorker bd;
	private ImageButton cerrar_anuncio_peque;
	
	private final LatLng Ibiza = new LatLng(38.8953, 1.34479);
	
	
	protected void onStart() 
	{
		super.onStart();
		
		// The Flurry session starts here and ends in onStop, so each visible period of the
		// activity is one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	protected void onStop() 
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Pool.setApplicationLaunch(true);
		
		contexto = this;
		
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_what_around);
		
			
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			
			// Map setup continues in onMapReady once the fragment's GoogleMap is available.
			mapFragment.getMapAsync(this);
	}
	
	public void onMapReady(GoogleMap map) 
	{		
		map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		
		// Either permission is enough. With neither, the map keeps only its satellite type: no
		// camera move, markers, listeners or banners.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || 
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			
			map.setMyLocationEnabled(true);
			
				// The camera opens at zoom 10 on the fixed Ibiza coordinates, whatever the user's
				// position.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(Ibiza, 10));
			
			// mapa must be set before obtenerFiestasActuales, because mostrarMarcador adds markers
			// through it.
			mapa = map;
	 		obtenerFiestasActuales();
	 		
			map.setOnMarkerClickListener(this);
			
			map.setOnInfoWindowClickListener(this);
			
			// When Pool has a "grande" banner, it is shown at once in ImagenFullScreen, marked as
			// an ad and passed its image bytes and web address.
			Banner aux = Pool.getBanner("grande");
			
			if (aux!=null)
			{
					Intent i = new Intent(this,ImagenFullScreen.class);
					i.putExtra("imagen", aux.getImagen());
					i.putExtra("anuncio", true);
					i.putExtra("url", aux.web);      		
					startActivity(i);
					overridePendingTransition(R.animator.slide2,R.animator.slide1);
			}
			
			imagen_anuncio = (ImageView)findViewById(R.id.imageViewAnunciosPeque);
			aux_peque =  Pool.getBanner("peque");
			
			 cerrar_anuncio_peque=(ImageButton)findViewById(R.id.imageButtonCerrapequemapa);
			// If the small banner has image bytes, tapping it opens its web address. Without
			// bytes, both the image and its close button are hidden. With no "peque" banner at
			// all, the views stay as the layout defines them.
			if (aux_peque!=null)
			{
					if (aux_peque.getImagen()!=null)
					{
						imagen_anuncio.setImageBitmap(BitmapFactory.decodeByteArray(aux_peque.getImagen(), 0, aux_peque.getImagen().length));
						imagen_anuncio.setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {
						    	
			    	        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aux_peque.getWeb()));
			    	        	startActivity(browserIntent);

						    }
						   });
					}
					else
					{
						imagen_anuncio.setVisibility(View.GONE);
						cerrar_anuncio_peque.setVisibility(View.GONE);
					}
			}
			
			mapa = map;
		}
	}
	
	
	private void obtenerFiestasActuales() 
	{
        bd = Pool.getWorker();  	
        Fiesta[] fievec = bd.getFiestasWA(false);
        
		if (fievec!=null)
		{
		    // For each party, its venue is loaded, both name-to-id maps and localizaciones are
		    // filled, and a marker titled with the party name and carrying the venue name as
		    // snippet is placed.
		    for (Fiesta par : fievec) 
		    {
			      Sitio l = par.getLocal(this, false);
			      
			      localId.put(l.getNombre(), l.getId_local());
			      localizaciones.add(new LatLng(l.getLatitud(), l.getLongitud()));
			      
			      fiestaId.put(par.getNombre(), par.getId_fiesta());
			      
			      mostrarMarcador(l.getLatitud(), l.getLongitud(), par.getNombre(), l.getNombre());
		    }		    
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returns true without inflating anything, so the menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		switch (item.getItemId()) {
		
			case android.R.id.home:
			
				// The Up button returns to the parent activity declared for this one in the
				// manifest.
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void mostrarMarcador(double lat, double lng, String nameFiesta, String lug) 
	{
		mapa.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(nameFiesta).snippet(lug));
	}
	
	public boolean onMarkerClick(Marker marker) {
		
		// Returning false keeps the map's default behaviour of centring on the marker and opening
		// its info window, whose tap onInfoWindowClick then handles.
		return false;
	}
	
	public void onInfoWindowClick(Marker marker) 
	{
				
  	  // The snippet is the venue name, so localId yields its id. A snippet with no entry in
  	  // localId would throw NullPointerException here.
  	  int id = Integer.parseInt(localId.get(marker.getSnippet()).toString());
	  Sitio lanzado = Pool.getLocal(WhatAround.this,id,false,false,true);

	  // Priority 4 places only show the party poster
	  if(lanzado.getPrioridad()!=4)
	  {
		 // Premium 1 opens PartyPremium and any other value opens Party. Both receive the party id
		 // found from the marker title.
		 if (lanzado.getPremium()==1)
		 {
			Intent i = new Intent(this,PartyPremium.class);
		    i.putExtra("idFiesta", fiestaId.get(marker.getTitle()).intValue());
  		    startActivity(i);
		 	overridePendingTransition(R.animator.slide2,R.animator.slide1);
		 }
		 else
		 {
			Intent i = new Intent(this,Party.class);
		    i.putExtra("idFiesta", fiestaId.get(marker.getTitle()).intValue());
  		    startActivity(i);
	  		overridePendingTransition(R.animator.slide2,R.animator.slide1);
	     }
	  }
	  else
	  {
		  // Loads the party with its poster and shows only the poster full screen, flagged as not
		  // an ad and passed no url.
		  Fiesta f=Pool.getFiesta(WhatAround.this, fiestaId.get(marker.getTitle()).intValue(), true);
		  Intent imagen = new Intent(this,ImagenFullScreen.class);
		  imagen.putExtra("imagen", f.getCartel());
		  imagen.putExtra("anuncio", false);
		  startActivity(imagen);
		  overridePendingTransition(R.animator.slide2,R.animator.slide1);			 
	  }
	}

	public void onMyLocationChange(Location localizacion) 
	{
		localizacion.getLatitude();
	}
	
    public void cerrar(View v)
    {	
    	// Hides the tapped view together with the small banner image.
    	v.setVisibility(View.GONE);
    	ImageView anuncio = (ImageView)findViewById(R.id.imageViewAnunciosPeque);
    	anuncio.setVisibility(View.GONE);
    }	
}
