/*
 * Shows a single party, which Pool resolves from the "idFiesta" extra and PartyFragment displays.
 * The fragment reports taps back through the OnEventFiesta callbacks here, which open DJ and
 * promoter lists, video, sharing, the route map, the poster, ticket links and promotions. Each
 * Flurry session starts in onStart and ends in onStop. The promotions tap runs cargaPromos, which
 * fetches the party's promotions from a web service and either opens MuestraPromos or shows a "no
 * promotions" dialog.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

public class Party extends FragmentActivity implements PartyFragment.OnEventFiesta{
	
	Fiesta fie;
	TextView etiqueta,descrip;
	Button dj, promotor, video, fecha, hora,promociones,precio;
	Activity actividad;
	PartyFragment frag1;	
	/**
	 * Each flag is set while its handler runs and cleared before the handler returns.
	 */
	boolean djPulsado,promotorPulsado;
	
	@Override
	protected void onStart() {		
		super.onStart();
		FlurryAgent.onStartSession(Party.this, "YOUR_FLURRY_API_KEY");
	}


	@Override
	protected void onStop() {
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		
		Pool.setApplicationLaunch(true);
		
		FlurryAgent.onPageView();
		actividad = this;
		
		setContentView(R.layout.activity_party);
		
		Bundle variables = getIntent().getExtras();
		
		int idFiesta = variables.getInt("idFiesta");
		
		fie = Pool.getFiesta(this, idFiesta, true);	
		
	    frag1 = (PartyFragment)getSupportFragmentManager().findFragmentById(R.id.FrgListado);
        
        // The fragment must be present in activity_party; it receives the party before the
        // listener is attached.
        frag1.cargaLocal(fie);
        
        frag1.setOnEventFiestaListener(this);
        djPulsado=false;
        promotorPulsado=false;
        
        // When opened from a notification, that notification is cancelled; an id of 0 is skipped.
        if (variables.containsKey("notificationId")) {            
        	int noti = variables.getInt("notificationId");
        	if(noti!=0){
	            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	            nm.cancel(noti);
        	}        	
        }
        
	}
	

	
@Override
public void onPromotorPulsado(Fiesta fest) {
	
	if (!promotorPulsado)
	{
		promotorPulsado=true;
		if (fest.getPromotores()!=null && fest.getPromotores().length>0)
		{
			Intent intencion=new Intent(this,MuestraLista.class);
			// Promoter ids are collected into a Vector, which is Serializable, so they can travel
			// as the "datos" extra.
			Promotor[] po = fest.getPromotores(Party.this,true);
			Vector<Integer> v= new Vector<Integer>();		            	
			for (Promotor po1:po) {
				v.add(po1.getId_promotor());
			}
			// MuestraLista receives 3 for promoters and 1 for DJs in the "tipo" extra.
			intencion.putExtra("tipo", 3);
			intencion.putExtra("datos", v);
			startActivity(intencion);
			promotorPulsado=false;
		}
		promotorPulsado=false;
	}
}

	@Override
	public void onFiestaEntradasPulsado(String codMT) {
		String s;
		if(!codMT.startsWith("http")){
			s = "http://"+codMT;
		}
		else{
			s = codMT;
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
		startActivity(browserIntent);
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDjpulsados(Fiesta fest) {
		if (!djPulsado)
		{
			djPulsado=true;
			Intent i = new Intent(this, MuestraLista.class);
            Vector<Integer> vio= new Vector<Integer>();
            DJ[] dijjeis = fest.getDjs(this, true);
			// With no DJs nothing is started.
			if (dijjeis!=null){            	  
            	for (DJ d : dijjeis) {
            		vio.add(d.getId_dj());
            	}
            	
            	i.putExtra("tipo", 1);
            	i.putExtra("datos", vio);
         
            	startActivity(i);	            	 	
            	djPulsado=false;	
			}
		}  
		djPulsado=false;	
	}

	@Override
	public void onVideoPulsado(Fiesta fest) {
		// An empty video link does nothing.
		if(!fest.getVideo().isEmpty())
		{    		
			Intent video = new Intent(Intent.ACTION_VIEW, Uri.parse(fest.getVideo()));			
			startActivity(video);
		}
	}

	@Override
	public void onCompartirPulsado(Fiesta fest) {		
		
		Intent caralibro = new Intent(Intent.ACTION_SEND);
    	caralibro.setType("text/plain");
        caralibro.putExtra(Intent.EXTRA_SUBJECT, fest.getNombre());
        
    	// The share text is a Spanish phrase followed by each DJ's Twitter handle, or a generic
    	// phrase when there are no DJs, then the party and venue names and the app's Twitter
    	// account.
    	String frase="Estoy en Ibiza y voy a ver a";
    	if (fest.getDjs()!=null) {
            for (DJ amigo : fest.getDjs(Party.this,false)) {
            	frase=frase+" "+amigo.getTwitter();
            }
		}
    	else
    		frase=frase+" a los mejores djs ";
    	frase=frase+" en "+fest.getNombre()+", "+fest.getLocal(Party.this,false).getNombre()+", via @"+getResources().getString(R.string.app_twitter);
    	
        caralibro.putExtra(Intent.EXTRA_TEXT, frase);
        
        startActivity(caralibro);
		
	}

	@Override
	public void onRutaPulsado(Sitio sitfie) {
		
		// Appending "" turns a null coordinate into the text "null", so both null and empty
		// latitude or longitude stop the route screen from opening.
		if((!(sitfie.getLatitud()+"").isEmpty() && !(sitfie.getLatitud()+"").equals("null"))
				&& (!(sitfie.getLongitud()+"").isEmpty() && !(sitfie.getLongitud()+"").equals("null"))){
			Intent camino = new Intent(this,RutaMapa.class);
			camino.putExtra("Latitud", sitfie.getLatitud());
			camino.putExtra("Longitud", sitfie.getLongitud());
			
			startActivity(camino);
		}
	}

	@Override
	public void onCartelPulsado(Fiesta fest) {		
		System.out.println("Cartel de : "+fest.getId_fiesta());
		Intent imagen=new Intent(this,ImagenFullScreen.class);					
		imagen.putExtra("imagen",fest.getCartel());
		imagen.putExtra("anuncio", false);
		
		startActivity(imagen);        
        // Uses the slide animations for the switch to the full-screen poster.
        overridePendingTransition(R.animator.slide2, R.animator.slide1);
	}

	@Override
	public void onPromosPulsado(Fiesta fest) {
		new cargaPromos().execute(fest);
	}

	class cargaPromos extends AsyncTask<Fiesta, Void, Void>{
		
		ProgressDialog progreso;
		ArrayList<Promocion> promos;

		@Override
		protected Void doInBackground(Fiesta... params) {
			String [][] datos =  null;
			promos = new ArrayList<Promocion>();
		
			try {
				// A malformed URL leaves datos null, giving an empty list and the "no promotions"
				// dialog.
				datos = Pool.getWorker().pedirDatos(new URL("http://promos.example/webservice/devolverPromocionParaIdFiesta?idFiesta="+params[0].getId_fiesta()), 16);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			
			if (datos!=null){            	
				for (String p[] : datos) {
					// Each row of strings returned by the web service becomes one Promocion.
					promos.add(new Promocion(p));
				}
			}
			
			return null;
		}		
		
		@Override
		protected void onPostExecute(Void result) {		
			super.onPostExecute(result);
			
			Intent intencion=new Intent(actividad,MuestraPromos.class);
            boolean hayPromos = true;
            
            // promos is always assigned in doInBackground, so an empty list is what leads to the
            // dialog.
            if (promos!=null) {
            	if(promos.size()>0){
            		intencion.putExtra("datos",promos);
            		// Marks the list as party promotions, so MuestraPromos looks up the party when
            		// a pass is requested.
            		intencion.putExtra("tipo", MuestraPromos.TIPO_PROMOCION); 
            		startActivity(intencion);
            	}
            	else hayPromos = false;
            }
            else hayPromos = false;
            
            if(!hayPromos){
            	progreso.dismiss();
            	
            	AlertDialog.Builder builder = new AlertDialog.Builder(Party.this);
            	// The dialog cannot be cancelled; only OK closes it.
            	builder.setMessage("No hay promociones para esta fiesta")
            	       .setCancelable(false)
            	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, int id) {
            	               
            	           }
            	       });
            	AlertDialog alert = builder.create();
            	alert.show();         	
            	
            }
			
			// The dialog from onPreExecute is dismissed on both paths.
			progreso.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progreso = ProgressDialog.show(actividad, "Wait please...",
					"Loading promotions...", true);
		}
		
	}
}
