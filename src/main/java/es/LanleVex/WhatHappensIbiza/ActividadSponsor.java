/*
 * Shows one sponsor's detail page for the "idSponsor" extra. On creation it refreshes that
 * sponsor's cached data in the background behind a progress dialog, and only then fills the logo,
 * image and description from Pool. Button handlers open the sponsor's website, share its name and
 * description, or fetch its offers over the network and open MuestraPromos with them. The progreso
 * field is shared by both background tasks: each shows it in onPreExecute and dismisses it in
 * onPostExecute on the UI thread.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class ActividadSponsor extends Activity {

	private Sponsor sponsor;
	SQLWorker worker;

	private TextView texto_sponsor;
	private Button boton_web;
	private Button boton_ofertas;
	private Button boton_compartir;

	ProgressDialog progreso;
	Activity contexto;
	/**
	 * Read once in onCreate, then used by the refresh task and by the Pool lookup in postcarga.
	 */
	int idSponsor;
	ImageView imagen_sponsor;
	ImageView logo_sponsor;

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

		setContentView(R.layout.activity_actividad_sponsor);
		contexto = this;
		Bundle extras = getIntent().getExtras();
		worker = Pool.getWorker();

		// Bundle.getInt returns 0 when the key is absent.
		idSponsor = extras.getInt("idSponsor");

		// The views are filled only after this task finishes, so postcarga reads the refreshed
		// cache.
		new Recachear().execute();

	}

	private void postcarga() {
		// lanzarWeb, lanzarCompartir and cargarOfertas all read sponsor, so they depend on this
		// assignment having run.
		sponsor = Pool.getSponsor(this, idSponsor, true, false, true);


		logo_sponsor = (ImageView) findViewById(R.id.imageViewLogoSponsor2);
		imagen_sponsor = (ImageView) findViewById(R.id.imageViewImagenSponsorG);
		boton_web = (Button) findViewById(R.id.buttonSponsorWeb);
		boton_compartir = (Button) findViewById(R.id.buttonSponsorWeb);
		boton_ofertas = (Button) findViewById(R.id.buttonSponsorOfertas);
		texto_sponsor = (TextView) findViewById(R.id.textViewSponsorDescripcion);


		// Both bitmaps are decoded only when a logo is present; with no logo the image views keep
		// their layout content.
		if (sponsor.getLogo() != null) {
			logo_sponsor.setImageBitmap(BitmapFactory.decodeByteArray(sponsor.getLogo(), 0, sponsor.getLogo().length));
			imagen_sponsor.setImageBitmap(BitmapFactory.decodeByteArray(sponsor.getImagen(), 0, sponsor.getImagen().length));

		}

		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font));
		boton_web.setTypeface(font);
		boton_ofertas.setTypeface(font);

		String idioma = Locale.getDefault().getLanguage();

		// Any language other than Spanish, such as "ca" or "fr", gets the English description.
		if (idioma.equalsIgnoreCase("es")) {
			texto_sponsor.setText(sponsor.getDescripcion_es());
		} else {
			texto_sponsor.setText(sponsor.getDescripcion_en());
		}
		// Lets a long description scroll inside its own TextView.
		texto_sponsor.setMovementMethod(new ScrollingMovementMethod());
	}

	public void lanzarWeb(View v) {

		String s;

		if (sponsor.getWeb().startsWith("http")) {
			s = sponsor.getWeb();
		} else {
			s = "http://" + sponsor.getWeb();
		}

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));

		if (!sponsor.getWeb().isEmpty()) {

			startActivity(browserIntent);
		}
	}

	public void lanzarCompartir(View v) {

		// Plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that accepts
		// shared text.
		Intent caralibro = new Intent(Intent.ACTION_SEND);
		caralibro.setType("text/plain");
		caralibro.putExtra(Intent.EXTRA_SUBJECT, sponsor.getNombre());

		if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
			caralibro.putExtra(Intent.EXTRA_TEXT, sponsor.getDescripcion_es());
		} else {
			caralibro.putExtra(Intent.EXTRA_TEXT, sponsor.getDescripcion_en());
		}

		startActivity(Intent.createChooser(caralibro, "Share"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	public void cargarOfertas(View view) {
		new cargaPromos().execute();

	}

	class cargaPromos extends AsyncTask<Void, Void, Void> {
		ArrayList<Promocion> promos;

		protected Void doInBackground(Void... args) {

			String datos[][] = null;
			promos = new ArrayList<Promocion>();
			try {
				// A malformed URL leaves datos null, so promos stays empty and the no-offers
				// dialog is shown.
				datos = worker.pedirDatos(new URL("http://api.example/webservice/devolverOfertaSponsorParaIdSponsor?idSponsor=" + sponsor.getId_sponsor()), 16);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			if (datos != null) {
				// Each returned row becomes one Promocion, in service order.
				for (String[] p : datos) {
					promos.add(new Promocion(p));
				}
			}

			return null;

		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			Intent intencion = new Intent(contexto, MuestraPromos.class);
			// Set to false whenever the list screen is not started, which selects the dialog path
			// below.
			boolean hayPromos = true;

			// Offers open MuestraPromos with TIPO_OFERTA. An empty result shows a dialog instead of an
			// empty list screen.
			if (promos != null) {
				if (promos.size() > 0) {

					intencion.putExtra("datos", promos);
					intencion.putExtra("tipo", MuestraPromos.TIPO_OFERTA);
					progreso.dismiss();
					startActivity(intencion);
				} else {
					hayPromos = false;
				}
			} else {
				hayPromos = false;
			}
			if (hayPromos == false) {
				progreso.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(ActividadSponsor.this);
				builder.setMessage("En este momento no hay ofertas disponibles").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			progreso.dismiss();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown on the UI thread before the network call and dismissed in onPostExecute.
			progreso = ProgressDialog.show(contexto, "Wait please...", "Finding offers...", true);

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
			// Runs off the UI thread, passing the table name, key column, this sponsor's id and
			// the service query for it.
			Pool.getWorker().recachearElemento("SPONSORS", "id_sponsor", idSponsor, "devolverSponsorsParaIdSponsor?idSponsor=" + idSponsor);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progreso.dismiss();
			// Called after the refresh completes, on the UI thread, so it may touch views.
			postcarga();
		}
	}
}
