/*
 * Lists the parties of one DJ, whose id comes from the "dj" extra and whose name becomes the
 * title. A background task first refreshes that DJ's parties and DJ-party links through the
 * worker. It then loads each Integer id from "datos" as a Fiesta, sorts them, and binds them to an
 * AdaptadorLista. tipo is fixed at 4, so row clicks open party screens, and the bio button opens
 * the DJ's own screen.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class MuestraListaDJ extends ListActivity {

	int tipo;
	ArrayList<Object> ids,items;
	Activity contexto;
	AdaptadorLista listAdapter;
	TextView titulo;
	ProgressDialog progreso;
	DJ djClase;

	@Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
       super.onListItemClick(l, v, position, id);
	contexto = this;
		switch(tipo){
			case 1:// DJS
				Intent i = new Intent(MuestraListaDJ.this,ActividadDj.class);
		        i.putExtra("ObjeDj",Integer.parseInt(""+id));
		        startActivity(i);
				
			break;
			
			case 2: // Locales
				Pool.getLocal(this,Integer.parseInt(""+id), true);
				Intent lo = new Intent(this, Local.class);
	        	lo.putExtra("idLocal",Integer.parseInt(""+id));
	        	startActivity(lo);
			break;
			
			case 3: // Promotores

				Intent  p = new Intent(this, ActividadPromotor.class);
		        p.putExtra("idPromotor",Integer.parseInt(""+id));
		        startActivity(p);
			break;
			
			case 4: // Fiestas
				Fiesta fiesta = Pool.getFiesta(this,Integer.parseInt(""+id), true);
				Sitio lanzado = fiesta.getLocal(this, false,true);
				if(lanzado.getPrioridad()!=4){
					if(lanzado.getPremium()==1){
						Intent intent = new Intent(MuestraListaDJ.this, PartyPremium.class);
						intent.putExtra("idFiesta", fiesta.getId_fiesta());
						startActivity(intent);
					}else{
						Intent intent = new Intent(MuestraListaDJ.this, Party.class);
						intent.putExtra("idFiesta", fiesta.getId_fiesta());
						startActivity(intent);
					}
				}else{
					Intent imagen = new Intent(MuestraListaDJ.this, ImagenFullScreen.class);
					
		        	imagen.putExtra("imagen", fiesta.getCartel());
		        	imagen.putExtra("anuncio", false);
		        	startActivity(imagen);
		        	overridePendingTransition(R.animator.slide2,R.animator.slide1);
				}
			
			break;
			
			default:
			break;
		} 
    }
	
	// Startup.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Pool.setApplicationLaunch(true);
		Bundle extras = getIntent().getExtras();
		Serializable datos = extras.getSerializable("datos");
		contexto = this;
		this.setContentView(R.layout.activity_list_dj);
		
		((TextView)this.findViewById(R.id.Titulo_lista_dj)).setTypeface(Typeface.createFromAsset(getAssets(), this.getResources().getString(R.string.font)));
		// Vector senders (Party, Buscador) arrive as a Vector when the intent is not parcelled.
		if (datos != null)
			ids=new ArrayList<Object>((java.util.List<Object>) datos);
		items = new ArrayList<Object>();
		tipo=4;
		// The DJ is fetched on the UI thread before loading. Its id feeds the title, the bio
		// button and both refreshes.
		djClase = Pool.getDj(this, extras.getInt("dj"),false);

		titulo = (TextView) this.findViewById(R.id.Titulo_lista_dj);
		titulo.setTypeface(Typeface.createFromAsset(getAssets(), this.getResources().getString(R.string.font)));
		titulo.setText(djClase.getNombre());
		
		
		
		new cargando().execute();
	}

	/**
	 * Button handler that opens ActividadDj for the DJ shown in the title.
	 */
	public void mostrarBio(View v){
		Intent i = new Intent(MuestraListaDJ.this,ActividadDj.class);
        i.putExtra("ObjeDj",Integer.parseInt(""+djClase.getId_dj()));
        startActivity(i);
	}
	
	/**
	 * Unlike MuestraLista, the banner is opened before the adapter is set, and with no tipo check.
	 * The adapter is created only when items is non-empty.
	 */
	public void postcarga(){
		
		Banner aux = Pool.getBanner("grande");
		if(aux!=null){
			Intent i = new Intent(MuestraListaDJ.this, ImagenFullScreen.class);
			i.putExtra("imagen", aux.getImagen());
			i.putExtra("anuncio", true);
			i.putExtra("url", aux.web);
			startActivity(i);
			overridePendingTransition(R.animator.slide2,R.animator.slide1);
		}
		
		if(items.size()>0){
			listAdapter = new AdaptadorLista(contexto,items);
		    setListAdapter(listAdapter);
		    listAdapter.notifyDataSetChanged();
		}
		
		
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}






	
	public class cargando extends AsyncTask<Void,Void,Void>{
	
		@Override
		protected Void doInBackground(Void... params) {
			//primero actualizamos todas las fiestas de el DJ
			String cadena = "devolverFiestasParaIdDj?idDj="+djClase.getId_dj();
			Pool.getWorker().actualizarFiestas(cadena);
			//Actualizamos la relación entre los DJ y las fiestas
			Pool.getWorker().actualizarRelDjsFiestas(SQLWorker.CAMPO_DJ,djClase.getId_dj());

			for(Object o : ids){
				items.add(Pool.getFiesta(contexto, (Integer)o, false,true));
			}	
			
			
			// Natural ordering of the Fiesta items, through a raw cast because the list is typed
			// as Object.
			Collections.sort((ArrayList) items);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			postcarga();
			progreso.dismiss();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		    progreso= ProgressDialog.show(contexto, "Please wait...","Loading...", true);
		}
		
	}

	
}
