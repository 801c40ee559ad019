/*
 * Sets up the home screen: the app font on its buttons, a data update check, push registration
 * when not yet done, a location permission request and an asynchronous carousel load. Each lanzar
 * method opens a screen. Those for today's parties, DJs and venues first collect ids from Pool's
 * worker and pass them to MuestraLista with a tipo number. CargarCarrusel loads sponsors, carousel
 * venues and their images off the main thread, then adds one clickable button per entry, sponsors
 * before venues.
 */
package es.LanleVex.WhatHappensIbiza;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

/**
 * Home screen and launcher. It checks for data updates, registers for pushes, opens each top-level
 * screen and shows the carousel of sponsors and venues.
 */
public class LanleVex extends Activity {

	/**
	 * Kept for the carousel click listeners, where this is the listener object.
	 */
	Activity contexto;
	/**
	 * The container the carousel buttons are appended to; only agregarAlCarrusel fills it.
	 */
	LinearLayout carrusel;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Pool.setApplicationLaunch(true);
		FlurryAgent.onPageView();

		setContentView(R.layout.activity_lanle_vex);
		contexto = this;
		carrusel = (LinearLayout) findViewById(R.id.layoutCarrusel);

		// One Typeface is built and shared by all seven buttons.
		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font));
		((Button) findViewById(R.id.buttonHoy)).setTypeface(font);
		((Button) findViewById(R.id.buttonWhatAround)).setTypeface(font);
		((Button) findViewById(R.id.buttonBuscador)).setTypeface(font);
		((Button) findViewById(R.id.buttonDjs)).setTypeface(font);
		((Button) findViewById(R.id.buttonLocales)).setTypeface(font);
		((Button) findViewById(R.id.buttonTiendas)).setTypeface(font);
		((Button) findViewById(R.id.buttonNotificaciones)).setTypeface(font);

		// Runs on every creation of this screen, before the carousel task starts.
		Pool.getWorker().comprobarUpdates();

		// Registers unless the service already answered "ok" to an earlier registration.
		if (Pool.isRegistrado() != 1) {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			GCMRegistrar.register(this, Utils.SENDER_ID);
		}

		// WhatAround draws its markers only with a location permission, which is asked for here.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);

		new CargarCarrusel().execute();
	}

	public void lanzarHoy(View v) {
		// Today's parties are reduced to a list of ids; the Fiesta objects themselves are not
		// passed on.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Fiesta f : Pool.getWorker().getFiestasHoy(false))
			ids.add(f.getId_fiesta());
		Intent i = new Intent(this, MuestraLista.class);
		i.putExtra("tipo", 4);
		// Of the lists opened here, only the today list sets esWT, to 1.
		i.putExtra("esWT", 1);
		// An ArrayList goes in through the Serializable overload of putExtra.
		i.putExtra("datos", ids);
		startActivity(i);
	}

	public void lanzarWhatAround(View v) {
		startActivity(new Intent(this, WhatAround.class));
	}

	public void lanzarBuscador(View v) {
		startActivity(new Intent(this, Buscador.class));
	}

	public void lanzarDjs(View v) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (DJ d : Pool.getWorker().getDjs(false))
			ids.add(d.getId_dj());
		Intent i = new Intent(this, MuestraLista.class);
		// tipo 1 marks a DJ id list, as 2 marks venues below and 4 marks today's parties above.
		i.putExtra("tipo", 1);
		i.putExtra("datos", ids);
		startActivity(i);
	}

	public void lanzarLocales(View v) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Sitio l : Pool.getWorker().getLocales(false))
			ids.add(l.getId_local());
		Intent i = new Intent(this, MuestraLista.class);
		i.putExtra("tipo", 2);
		i.putExtra("datos", ids);
		startActivity(i);
	}

	public void lanzarTiendas(View v) {
		startActivity(new Intent(this, ActividadTienda.class));
	}

	public void lanzarNotificaciones(View v) {
		Intent i = new Intent(this, MuestraLista.class);
		// tipo 5 sends no datos, and AdaptadorLista shows its check boxes only for this tipo.
		i.putExtra("tipo", 5);
		startActivity(i);
	}

	// One button per carousel entry: the name, with the logo above it when the logo loaded.
	private Button agregarAlCarrusel(String nombre, byte[] logo) {
		Button b = new Button(this);
		b.setText(nombre);
		// Logos of two bytes or fewer are the failed-download marker.
		if (logo != null && logo.length > 2)
			b.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(logo, 0, logo.length)), null, null);
		// Buttons stack in call order, so the carousel shows every sponsor and then every venue.
		carrusel.addView(b);
		return b;
	}

	class CargarCarrusel extends AsyncTask<Void, Void, Void> {
		ArrayList<Sponsor> sponsors;
		ArrayList<Sitio> locales;

		@Override
		protected Void doInBackground(Void... params) {
			sponsors = Pool.getWorker().getSponsorsCarrusel(false);
			locales = Pool.getWorker().getLocalesCarrusel(false);
			for (Sponsor s : sponsors)
				s.cargarImagenCarrusel();
			for (Sitio l : locales)
				l.cargarImagenCarrusel();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// final lets each listener keep its own sponsor.
			for (final Sponsor s : sponsors) {
				agregarAlCarrusel(s.getNombre(), s.getLogo()).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(contexto, ActividadSponsor.class);
						// The sponsor screen receives the id under "idSponsor".
						i.putExtra("idSponsor", s.getId_sponsor());
						startActivity(i);
					}
				});
			}
			for (final Sitio l : locales) {
				agregarAlCarrusel(l.getNombre(), l.getIcono()).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(contexto, Local.class);
						// Local reads this id from the "idLocal" extra.
						i.putExtra("idLocal", l.getId_local());
						startActivity(i);
					}
				});
			}
		}
	}
}
