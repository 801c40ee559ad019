/*
 * Shows one shop's detail page for the "tiendaId" extra. As on the sponsor screen, it first
 * refreshes the shop's TIENDAS row in the background behind a progress dialog, and then postcarga
 * reads the shop from Pool. postcarga fills the image, name and Spanish description and routes all
 * four buttons to this activity's onClick. onClick turns the shop's Twitter, Facebook and web
 * values into browser intents, or opens RutaMapa with its coordinates. Each of these happens only
 * when its value passes that button's checks.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class ActividadTiendaDetalle extends Activity implements View.OnTouchListener, View.OnClickListener {

	private Tienda tiendaClase;
	private TextView nombreTienda;
	private Button web, twitter, fb, ruta;
	private TextView descripcion;
	int idTienda;
	private ImageView imagen;
	/**
	 * Loaded once in onCreate, before postcarga applies it to the buttons and texts.
	 */
	private Typeface font;
	Context contexto;
	ProgressDialog progreso;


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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reverse of the pair used when ActividadTienda opened this screen.
		this.overridePendingTransition(R.anim.to_middle, R.anim.from_middle);
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Pool.setApplicationLaunch(true);
		FlurryAgent.onPageView();

		contexto = this;
		setContentView(R.layout.activity_actividad_tienda_detalle);
		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font));
		Bundle b = getIntent().getExtras();
		// A missing key yields 0.
		idTienda = b.getInt("tiendaId");

		new Recachear().execute();

	}

	private void postcarga() {
		tiendaClase = Pool.getTienda(this, idTienda, true, false, true);
		imagen = (ImageView) findViewById(R.id.imageViewTiendaGrande);
		nombreTienda = (TextView) findViewById(R.id.textViewAcTiendaNombre);
		descripcion = (TextView) findViewById(R.id.textViewAcTiendaDesc);
		fb = (Button) findViewById(R.id.btnTiendaFB);
		twitter = (Button) findViewById(R.id.btnTiendaTwitter);
		ruta = (Button) findViewById(R.id.btnTiendaRuta);
		web = (Button) findViewById(R.id.btnEntradas);

		fb.setTypeface(font);
		twitter.setTypeface(font);
		ruta.setTypeface(font);
		web.setTypeface(font);

		fb.setOnClickListener(this);
		twitter.setOnClickListener(this);
		ruta.setOnClickListener(this);
		web.setOnClickListener(this);

		descripcion.setMovementMethod(new ScrollingMovementMethod());
		// Registers this activity so its onTouch handles touches on the description.
		descripcion.setOnTouchListener(this);

		if (tiendaClase.getImagen() != null) {
			// An array of length 0 or 1 counts as no image. For example, a 1-byte array shows
			// dj_default instead of being decoded.
			if (tiendaClase.getImagen().length > 1) {
				imagen.setImageBitmap(BitmapFactory.decodeByteArray(tiendaClase.getImagen(), 0, tiendaClase.getImagen().length));
			} else {
				imagen.setImageDrawable(getResources().getDrawable(R.drawable.dj_default));
			}
		} else {
			imagen.setImageDrawable(getResources().getDrawable(R.drawable.dj_default));
		}

		// Always the Spanish text, with no language check here.
		descripcion.setText(tiendaClase.getDescripcion_es());
		nombreTienda.setText(tiendaClase.getNombre());
		nombreTienda.setTypeface(font);
		descripcion.setTypeface(font);
		nombreTienda.bringToFront();

	}

	// Keeps the parent from stealing touches while the description is being scrolled
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == descripcion.getId()) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
			// Masking drops the pointer-index bits, so ACTION_UP matches for any pointer. Only
			// ACTION_UP gives the parent back its interception.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		// Returning false leaves the event to the TextView, so its scrolling still works.
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();


		if (id == R.id.btnTiendaTwitter) {

			// Concatenating with "" turns a null value into "null", which the check below rejects.
			String uriweb = "" + tiendaClase.getTwitter();

			if (uriweb.startsWith("N/") == false && uriweb.startsWith("null") == false && uriweb.equals("") == false) {
				if (!uriweb.startsWith("http")) {
					if (uriweb.startsWith("@")) {
						uriweb = "https://twitter.com/" + uriweb.replace("@", "");
					} else {
						uriweb = "http://" + uriweb;
					}
				}

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriweb));
				startActivity(browserIntent);
			}
		} else if (id == R.id.btnTiendaFB) {

			String uriFB = "" + tiendaClase.getFacebook();
			// No prefix is added here, so a value without "http" does nothing.
			if (uriFB.startsWith("http")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriFB));
				startActivity(browserIntent);
			}
		} else if (id == R.id.btnTiendaRuta) {

			// Latitude and longitude must both be non-empty and must not read "null" as strings.
			if ((("" + tiendaClase.getLatitud()).isEmpty() == false) && ("" + tiendaClase.getLatitud()).equals("null") == false) {
				if (!("" + tiendaClase.getLongitud()).isEmpty() && !("" + tiendaClase.getLongitud()).equals("null")) {
					Intent camino = new Intent(this, RutaMapa.class);
					// The coordinates are passed unchanged under "Latitud" and "Longitud".
					camino.putExtra("Latitud", tiendaClase.getLatitud());
					camino.putExtra("Longitud", tiendaClase.getLongitud());
					startActivity(camino);
				}
			}
		} else if (id == R.id.btnEntradas) {

			String uriE = "" + tiendaClase.getWeb();
			// Only values starting with "http", including "https", open a browser. A null value
			// reads as "null" and does nothing.
			if (uriE.startsWith("http")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriE));
				startActivity(browserIntent);
			}
		}
	}

	private class Recachear extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progreso = ProgressDialog.show(contexto, "Please wait...", "Loading...", true);
		}

		@Override
		protected Object doInBackground(Object... param) {
			// Runs off the UI thread, passing the table name, key column, this shop's id and the
			// service query for it.
			Pool.getWorker().recachearElemento("TIENDAS", "id_tienda", idTienda, "devolverTiendaParaIdTienda?idTienda=" + idTienda);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progreso.dismiss();
			// Runs after the refresh, on the UI thread, so the views show the refreshed data.
			postcarga();
		}
	}

}
