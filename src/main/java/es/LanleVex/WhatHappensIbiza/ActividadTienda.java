/*
 * Shows a grid of shops. On creation a background task brings the TIENDAS table up to date against
 * its local update date, reads every shop id from it and loads each shop through Pool. Then
 * postcarga binds the grid to that list. Tapping a cell takes the id at that position and opens
 * ActividadTiendaDetalle with it under "tiendaId". A separate handler opens a fixed ticket-sales
 * page in the browser.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;

import java.util.Vector;

public class ActividadTienda extends Activity {

	private GridView gridview;
	private Button texview;
	SQLWorker bd;
	ActividadTienda contexto;
	ProgressDialog progreso;
	Vector<Tienda> tiendas = new Vector<Tienda>();
	int[] idTiendas;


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
		contexto = this;
		super.onCreate(savedInstanceState);
		Pool.setApplicationLaunch(true);
		FlurryAgent.onPageView();
		setContentView(R.layout.activity_actividad_tienda);
		bd = Pool.getWorker();
		new Cargando().execute();



	}

	public void tiendaWHI(View v) {
		String web = "http://www.ticktackticket.com/entradas/index_mb.do?origin=BIZA&codIdioma=CAS&track=whathappens";
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
		startActivity(browserIntent);
	}

	class Cargando extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... args) {

			// The stored local update date is read first and passed on, so actualizarTabla
			// receives the table's current state.
			String fecha_local = Pool.getWorker().getFechaActualizacionLocal("TIENDAS");
			Pool.getWorker().actualizarTabla("TIENDAS", fecha_local);

			// idTiendas and tiendas are filled in the same order. The grid position therefore indexes
			// both.
			idTiendas = bd.getIdsFromTable("TIENDAS");

			for (int x : idTiendas) {
				// tiendas is filled off the UI thread. The adapter is only created afterwards in
				// postcarga.
				tiendas.add(Pool.getTienda(contexto, x, true, false));
			}

			return null;

		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// Runs on the UI thread after loading, so binding the adapter here sees the complete
			// tiendas list.
			postcarga();
			progreso.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stays visible until onPostExecute dismisses it.
			progreso = ProgressDialog.show(contexto, "Wait please...", "Loading...", true);
		}
	}

	private void postcarga() {

		gridview = (GridView) findViewById(R.id.gridViewTienda);
		texview = (Button) findViewById(R.id.textViewSale);
		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font));
		texview.setTypeface(font);

		gridview.setAdapter(new AdaptadorTienda(this, tiendas));

		gridview.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes idTiendas directly, and only the id of the shop found is
				// passed on.
				Tienda aux = Pool.getTienda(getBaseContext(), idTiendas[position], false);

				Intent i = new Intent(contexto, ActividadTiendaDetalle.class);

				i.putExtra("tiendaId", aux.getId_tienda());
				ActividadTienda.this.startActivity(i);
				// Pairs with the reversed animations in the detail screen's onBackPressed.
				overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
