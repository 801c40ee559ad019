/*
 * Shows a DJ's picture, name and bio after a background refresh, and opens the DJ's links, mail
 * and parties on request. onCreate reads the id and starts Recachear. Its onPreExecute puts up a
 * progress dialog, doInBackground refreshes through Pool's worker, and onPostExecute dismisses the
 * dialog and calls postcarga, which reads the DJ from Pool and fills the views. The lanzar methods
 * read the dj field, which only postcarga sets, so they work only once the refresh has finished.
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
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.Locale;

/**
 * Shows one DJ, whose id comes in the "ObjeDj" extra. The DJ, its parties and the DJ-party links
 * are refreshed from the web service before any view is filled.
 */
public class ActividadDj extends Activity {

	/**
	 * Null until postcarga runs, and every lanzar method dereferences it.
	 */
	private DJ dj;
	int idDj;
	/**
	 * Holds the activity for Recachear, where this would mean the task, so ProgressDialog.show
	 * gets its window owner.
	 */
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

		setContentView(R.layout.activity_actividad_dj);
		contexto = this;
		// Bundle.getInt yields 0 when the extra is absent, so a missing id refreshes and reads id
		// 0.
		idDj = getIntent().getExtras().getInt("ObjeDj");

		new Recachear().execute();
	}

	private void postcarga() {
		dj = Pool.getDj(this, idDj, true);

		ImageView imagen = (ImageView) findViewById(R.id.imageViewDj);
		TextView nombre = (TextView) findViewById(R.id.textViewNombreDj);
		TextView bio = (TextView) findViewById(R.id.textViewBioDj);

		// Images of one byte are the failed-download marker.
		if (dj.getImagen() != null && dj.getImagen().length > 1) {
			imagen.setImageBitmap(BitmapFactory.decodeByteArray(dj.getImagen(), 0, dj.getImagen().length));
		} else {
			imagen.setImageDrawable(getResources().getDrawable(R.drawable.dj_default));
		}

		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font));
		nombre.setTypeface(font);
		nombre.setText(dj.getNombre());

		// Any language other than Spanish, for example French, falls back to the English bio.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
			bio.setText(dj.getBio_es());
		} else {
			bio.setText(dj.getBio_en());
		}
		bio.setMovementMethod(new ScrollingMovementMethod());
	}

	public void lanzarWeb(View v) {
		Utils.abrirEnlace(this, dj.getWeb());
	}

	public void lanzarTwitter(View v) {
		Utils.abrirEnlace(this, dj.getTwitter());
	}

	public void lanzarSoundcloud(View v) {
		Utils.abrirEnlace(this, dj.getSoundcloud());
	}

	public void lanzarMail(View v) {
		// Concatenating with "" turns a null address into the text "null", which is why that
		// string is rejected along with the empty one.
		String s = "" + dj.getMail_contacto();
		if (!s.isEmpty() && !s.equals("null"))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + s)));
	}

	public void lanzarFiestas(View v) {
		Utils.mostrarFiestas(this, dj.getFiestas());
	}

	private class Recachear extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The final true makes the dialog indeterminate; progreso keeps it so onPostExecute
			// can dismiss it.
			progreso = ProgressDialog.show(contexto, "Please wait...", "Loading...", true);
		}

		@Override
		protected Object doInBackground(Object... param) {
			// The DJ row first, then its parties and the links between them, so the DJ read in
			// postcarga lists current parties.
			Pool.getWorker().recachearElemento("DJS", "id_dj", idDj, "devolverDjsParaIdDj?idDj=" + idDj);
			Pool.getWorker().actualizarFiestas("devolverFiestasParaIdDj?idDj=" + idDj);
			// The links are refreshed last, keyed by the DJ field constant and this id.
			Pool.getWorker().actualizarRelDjsFiestas(SQLWorker.CAMPO_DJ, idDj);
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
