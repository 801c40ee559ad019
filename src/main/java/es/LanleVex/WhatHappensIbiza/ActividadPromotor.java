package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows one promoter, whose id comes in the "idPromotor" extra. The promoter, its parties and the
 * promoter-party links are refreshed from the web service before any view is filled.
 */
public class ActividadPromotor extends Activity {

	private Promotor promotor;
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
		idPromotor = getIntent().getExtras().getInt("idPromotor");

		new Recachear().execute();
	}

	private void postcarga() {
		promotor = Pool.getPromotor(this, idPromotor, true);

		ImageView imagen = (ImageView) findViewById(R.id.imageViewPromotor);
		TextView nombre = (TextView) findViewById(R.id.textViewNombrePromotor);
		TextView descripcion = (TextView) findViewById(R.id.textViewDescripcionPromotor);

		// Images of one byte are the failed-download marker.
		if (promotor.getImagen() != null && promotor.getImagen().length > 1) {
			imagen.setImageBitmap(BitmapFactory.decodeByteArray(promotor.getImagen(), 0, promotor.getImagen().length));
		} else {
			imagen.setImageDrawable(getResources().getDrawable(R.drawable.dj_default));
		}

		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font));
		nombre.setTypeface(font);
		nombre.setText(promotor.getNombre());

		if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
			descripcion.setText(promotor.getDescripcion_es());
		} else {
			descripcion.setText(promotor.getDescripcion_en());
		}
		descripcion.setMovementMethod(new ScrollingMovementMethod());
	}

	// Opens the link in a browser only when it holds something.
	private void abrirEnlace(String enlace) {
		String s = "" + enlace;
		if (s.isEmpty() || s.equals("null"))
			return;
		if (!s.startsWith("http"))
			s = "http://" + s;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
	}

	public void lanzarWeb(View v) {
		abrirEnlace(promotor.getWeb());
	}

	public void lanzarFacebook(View v) {
		abrirEnlace(promotor.getFacebook());
	}

	public void lanzarTwitter(View v) {
		String s = "" + promotor.getTwitter();
		if (s.startsWith("@"))
			s = "https://twitter.com/" + s.replace("@", "");
		abrirEnlace(s);
	}

	public void lanzarVideo(View v) {
		abrirEnlace(promotor.getVideo());
	}

	public void lanzarFiestas(View v) {
		if (promotor.getFiestas() != null) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (int id : promotor.getFiestas())
				ids.add(id);
			Intent i = new Intent(this, MuestraLista.class);
			i.putExtra("tipo", 4);
			i.putExtra("datos", ids);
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
			// The promoter row first, then its parties and the links between them, so the promoter
			// read in postcarga lists current parties.
			Pool.getWorker().recachearElemento("PROMOTORES", "id_promotor", idPromotor, "devolverPromotorConIdPromotor?idPromotor=" + idPromotor);
			Pool.getWorker().actualizarFiestas("devolverFiestasParaIdPromotor?idPromotor=" + idPromotor);
			Pool.getWorker().actualizarRelPromotoresFiestas(SQLWorker.CAMPO_PROMOTOR, idPromotor);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progreso.dismiss();
			postcarga();
		}
	}
}
