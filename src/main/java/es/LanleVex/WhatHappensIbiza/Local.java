/*
 * Shows a venue's icon, name, type and description after a background refresh, then its photo
 * strip. It offers call, web, social, ticket, route, party and promoter actions. Recachear
 * refreshes the LOCALES row while a progress dialog is up, and its onPostExecute calls postcarga,
 * which reads the Sitio from Pool, fills the views and registers this activity as an observer.
 * mostrarFotos is reached from postcarga and again from each actualizar, and it redraws the whole
 * strip each time.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import es.LanleVex.patternObserver.Observer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows one venue, whose id comes in the "idLocal" extra. The row is refreshed from the web service
 * before any view is filled. The photos arrive later, when the Sitio notifies this observer.
 */
public class Local extends Activity implements Observer {

	/**
	 * Set only in postcarga; the lanzar handlers and actualizar rely on it.
	 */
	private Sitio sitio;
	int idLocal;
	Activity contexto;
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

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Pool.setApplicationLaunch(true);
		FlurryAgent.onPageView();

		setContentView(R.layout.activity_local);
		contexto = this;
		// Read with getInt, so an absent extra gives id 0.
		idLocal = getIntent().getExtras().getInt("idLocal");

		new Recachear().execute();
	}

	private void postcarga() {
		// Read after Recachear has rewritten the row.
		sitio = Pool.getLocal(this, idLocal, true);

		ImageView icono = (ImageView) findViewById(R.id.imageViewIconoLocal);
		TextView nombre = (TextView) findViewById(R.id.textViewNombreLocal);
		TextView tipo = (TextView) findViewById(R.id.textViewTipoLocal);
		TextView descripcion = (TextView) findViewById(R.id.textViewDescripcionLocal);

		// Icons of two bytes or fewer are the failed-download marker.
		if (sitio.getIcono() != null && sitio.getIcono().length > 2) {
			icono.setImageBitmap(BitmapFactory.decodeByteArray(sitio.getIcono(), 0, sitio.getIcono().length));
		} else {
			icono.setImageDrawable(getResources().getDrawable(R.drawable.dj_default));
		}

		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font));
		nombre.setTypeface(font);
		nombre.setText(sitio.getNombre());

		// A Spanish locale picks both Spanish texts, and any other language gets both English
		// ones.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
			tipo.setText(sitio.getTipo_es());
			descripcion.setText(sitio.getDescripcion_es());
		} else {
			tipo.setText(sitio.getTipo_en());
			descripcion.setText(sitio.getDescripcion_en());
		}

		// The first call starts the download and returns null; actualizar shows the photos later.
		sitio.agregarObserver(this);
		mostrarFotos(sitio.getImagenes(this));
	}

	@Override
	public void actualizar() {
		// Asks the Sitio again rather than taking data from the notification.
		mostrarFotos(sitio.getImagenes(this));
	}

	private void mostrarFotos(ArrayList<byte[]> fotos) {
		// With no photos yet, whatever the layout already shows is left alone.
		if (fotos == null)
			return;
		LinearLayout layoutFotos = (LinearLayout) findViewById(R.id.layoutFotosLocal);
		// Cleared first, so a second notification replaces the strip instead of appending a
		// duplicate set.
		layoutFotos.removeAllViews();
		for (byte[] foto : fotos) {
			ImageView imagen = new ImageView(this);
			// Each photo is decoded at full size into its own ImageView.
			imagen.setImageBitmap(BitmapFactory.decodeByteArray(foto, 0, foto.length));
			layoutFotos.addView(imagen);
		}
	}

	public void lanzarTelefono(View v) {
		// A telephone of 0 means none is stored, so the dialer is not opened; otherwise the number
		// is appended after "tel:".
		if (sitio.getTelefono() != 0)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + sitio.getTelefono())));
	}

	public void lanzarWeb(View v) {
		Utils.abrirEnlace(this, sitio.getWeb());
	}

	public void lanzarFacebook(View v) {
		Utils.abrirEnlace(this, sitio.getFacebook());
	}

	public void lanzarTwitter(View v) {
		Utils.abrirEnlace(this, sitio.getTwitter());
	}

	public void lanzarEntradas(View v) {
		Utils.abrirEnlace(this, sitio.getEnlace_muchoticket());
	}

	public void lanzarRuta(View v) {
		Intent camino = new Intent(this, RutaMapa.class);
		// RutaMapa reads both keys with getDouble.
		camino.putExtra("Latitud", sitio.getLatitud());
		camino.putExtra("Longitud", sitio.getLongitud());
		startActivity(camino);
	}

	public void lanzarFiestas(View v) {
		Utils.mostrarFiestas(this, sitio.getFiestas());
	}

	public void lanzarPromotores(View v) {
		// The promoter list opens only when there is at least one promoter, and tipo 3 passes them
		// as datos.
		if (sitio.getPromotores() != null && sitio.getPromotores().size() > 0) {
			Intent i = new Intent(this, MuestraLista.class);
			i.putExtra("tipo", 3);
			i.putExtra("datos", sitio.getPromotores());
			startActivity(i);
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
			// Refreshes the LOCALES row keyed by id_local, so postcarga reads current data.
			Pool.getWorker().recachearElemento("LOCALES", "id_local", idLocal, "devolverLocalesParaIdLocal_v2?idLocal=" + idLocal);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Dismissed before postcarga, which runs on the UI thread.
			progreso.dismiss();
			postcarga();
		}
	}
}
