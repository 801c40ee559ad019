/*
 * Shows a promoter's image, name and description once a background refresh ends, and opens its
 * web, Facebook, Twitter and video links or its party list. onCreate takes the id from the intent
 * and runs Recachear. That task shows a progress dialog, refreshes the promoter, its parties and
 * their links through Pool's worker, then dismisses the dialog and calls postcarga. postcarga is
 * the only place promotor is set, and every lanzar handler reads it.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.Locale;

/**
 * Shows one promoter, whose id comes in the "idPromotor" extra. The promoter, its parties and the
 * promoter-party links are refreshed from the web service before any view is filled.
 */
public class ActividadPromotor extends Activity {

	private Promotor promotor;
	/**
	 * Read once in onCreate, and the background task builds each service query from it.
	 */
	int idPromotor;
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

		setContentView(R.layout.activity_actividad_promotor);
		contexto = this;
		// A missing extra gives 0 from getInt.
		idPromotor = getIntent().getExtras().getInt("idPromotor");

		new Recachear().execute();
	}

	private void postcarga() {
		// Read after the refresh, so it reflects the rows Recachear just wrote.
		promotor = Pool.getPromotor(this, idPromotor, true);

		ImageView imagen = (ImageView) findViewById(R.id.imageViewPromotor);
		TextView nombre = (TextView) findViewById(R.id.textViewNombrePromotor);
		TextView descripcion = (TextView) findViewById(R.id.textViewDescripcionPromotor);

		// Images of one byte are the failed-download marker.
		if (promotor.getImagen() != null && promotor.getImagen().length > 1) {
			imagen.setImageBitmap(BitmapFactory.decodeByteArray(promotor.getImagen(), 0, promotor.getImagen().length));
		} else {
			// Promoters share the DJ placeholder drawable.
			imagen.setImageDrawable(getResources().getDrawable(R.drawable.dj_default));
		}

		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font));
		nombre.setTypeface(font);
		nombre.setText(promotor.getNombre());

		// Only a Spanish default locale shows descripcion_es; "en", "de" or any other code shows
		// descripcion_en.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
			descripcion.setText(promotor.getDescripcion_es());
		} else {
			descripcion.setText(promotor.getDescripcion_en());
		}
		// Lets a long description scroll inside its own TextView.
		descripcion.setMovementMethod(new ScrollingMovementMethod());
	}

	public void lanzarWeb(View v) {
		Utils.abrirEnlace(this, promotor.getWeb());
	}

	public void lanzarFacebook(View v) {
		Utils.abrirEnlace(this, promotor.getFacebook());
	}

	public void lanzarTwitter(View v) {
		Utils.abrirEnlace(this, promotor.getTwitter());
	}

	public void lanzarVideo(View v) {
		Utils.abrirEnlace(this, promotor.getVideo());
	}

	public void lanzarFiestas(View v) {
		Utils.mostrarFiestas(this, promotor.getFiestas());
	}

	private class Recachear extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// contexto is used rather than this, because inside the task this is the AsyncTask.
			progreso = ProgressDialog.show(contexto, "Please wait...", "Loading...", true);
		}

		@Override
		protected Object doInBackground(Object... param) {
			// The promoter row first, then its parties and the links between them, so the promoter
			// read in postcarga lists current parties.
			Pool.getWorker().recachearElemento("PROMOTORES", "id_promotor", idPromotor, "devolverPromotorConIdPromotor?idPromotor=" + idPromotor);
			// The id goes into the query string, so idPromotor 7 ends the request in
			// "?idPromotor=7".
			Pool.getWorker().actualizarFiestas("devolverFiestasParaIdPromotor?idPromotor=" + idPromotor);
			Pool.getWorker().actualizarRelPromotoresFiestas(SQLWorker.CAMPO_PROMOTOR, idPromotor);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// postcarga runs on the UI thread here, after the dialog has closed.
			progreso.dismiss();
			postcarga();
		}
	}
}
