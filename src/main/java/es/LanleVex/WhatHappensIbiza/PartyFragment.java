/*
 * Shows the details of one party and lets the user act on it. onCreateView inflates the layout,
 * and the host then calls cargaLocal with a Fiesta. cargaLocal stores the party id and starts the
 * Recachear task, which refreshes the party row, the DJ and promoter tables and their links to
 * this party off the UI thread. When the task ends, postcarga reads the party back from Pool,
 * fills and styles the views, and hides the promoter and ticket rows when there is no data for
 * them. Navigation clicks go to the OnEventFiesta listener, while the three share buttons build a
 * text and open a send intent or a Facebook feed dialog.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the touch listener for the description and the click listener for every button and the
 * poster that postcarga wires up.
 */
public class PartyFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {
	
	private View rootView;
	private TextView etiqueta;
	private TextView descrip;
	private Button fecha;
	private Button hora;
	private Button precio;
	private Button video;
	private Button entradas;
	private Button promociones;
	private ImageView cartelFiesta;
	/**
	 * After postcarga, fie and fiestap point to the same Fiesta, so the share code and the
	 * listener calls see the same data.
	 */
	private Fiesta fie;
	private ImageButton whatsApp;
	private ImageButton facebookReal;
	private ImageButton twitter;
	private Button dj,promotor;
	private ImageButton ruta;
	private Context currentContext;
	Context contexto;

	ProgressDialog progreso;

	
	/**
	 * Receives every navigation click from onClick, so it must be set with
	 * setOnEventFiestaListener before the user can tap a button.
	 */
	private OnEventFiesta listener;
	
	private Fiesta fiestap;
	
	private Facebook facebook_APP = new Facebook("YOUR_FACEBOOK_APP_ID");
	
	/**
	 * Written by cargaLocal, then read by Recachear on a background thread and by postcarga on the
	 * UI thread.
	 */
	int idFie;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_party, container, false);
		// Kept so that postcarga can load the font asset later.
		currentContext = getActivity();

		return rootView;
	}
	//guarda el id de la fiesta y lanza el recacheo; al terminar se rellena la vista
	public void cargaLocal(Fiesta fie){
		// The id must be stored before execute(), because doInBackground and postcarga both read
		// idFie and not the argument.
		this.idFie=fie.getId_fiesta();
		new Recachear().execute();
		
		
		
	}
	private void postcarga(){
		
		// Runs only after Recachear finishes, so this read sees the rows that were just refreshed.
		fiestap=Pool.getFiesta(contexto,this.idFie,true,false,true);
		fie=fiestap;
		etiqueta = (TextView) rootView.findViewById(R.id.textViewEtiqueta);
		descrip = (TextView) rootView.findViewById(R.id.textViewDescripcion);
		fecha = (Button) rootView.findViewById(R.id.buttonfiestaFecha);
		dj = (Button) rootView.findViewById(R.id.buttonfiestaDj);
		facebookReal = (ImageButton) rootView.findViewById(R.id.imageButtonFaceFiesta);
		twitter = (ImageButton) rootView.findViewById(R.id.imageButtonTwitterFiesta);
		whatsApp = (ImageButton) rootView.findViewById(R.id.imageButtonWhatsAppFiesa);
		
		facebookReal.setOnClickListener(this);
		twitter.setOnClickListener(this);
		whatsApp.setOnClickListener(this);
		dj.setOnClickListener(this);
		
		ruta = (ImageButton) rootView.findViewById(R.id.imageButtonRutas);
		ruta.setOnClickListener(this);
		
		hora = (Button) rootView.findViewById(R.id.buttonfiestaHoraio);
		precio = (Button) rootView.findViewById(R.id.buttonfiestaPrecio);
		promociones = (Button) rootView.findViewById(R.id.buttonfiestaPromociones);
		promociones.setOnClickListener(this);
		promotor = (Button) rootView.findViewById(R.id.buttonfiestaPromotor);
		promotor.setOnClickListener(this);
		entradas = (Button) rootView.findViewById(R.id.btnFiestaEntradas);
		entradas.setOnClickListener(this);
		video = (Button) rootView.findViewById(R.id.buttonfiestaVideo);
		promotor = (Button) rootView.findViewById(R.id.buttonfiestaPromotor);
		
		//si el promotor es null lo eliminas
		
		if(fiestap.getPromotores()==null){
			LinearLayout layoutPadre = (LinearLayout) promotor.getParent();
			layoutPadre.setVisibility(View.GONE);
			promotor.setVisibility(View.INVISIBLE);			
			promotor.setEnabled(false);
		}
			
		video.setOnClickListener(this);
		
		cartelFiesta = (ImageView) rootView.findViewById(R.id.imageViewCartel);

		etiqueta.setText(fie.getNombre());

		// A device language of "es" shows the Spanish description, and any other language shows
		// the English one.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
			descrip.setText(fie.getInformacion_es());
		} else {
			descrip.setText(fie.getInformacion_en());
		}

		// The labels are fixed Spanish strings whatever the locale is.
		fecha.setText("Fecha:\n" + fie.getFecha());

		hora.setText("Horario:\n" + fie.getHora_inicio() + "-" + fie.getHora_fin());

		precio.setText("Precio:\n" + fie.getPrecio());

		// The poster is decoded from the raw image bytes stored in the Fiesta. The view's current
		// width and height are then fixed as RelativeLayout params, which needs the poster's
		// parent to be a RelativeLayout.
		if (fie.getCartel() != null) {
			cartelFiesta.getHeight();
			cartelFiesta.setImageBitmap(BitmapFactory.decodeByteArray(
					fie.getCartel(), 0, fie.getCartel().length));
			int alto = cartelFiesta.getHeight();
			int ancho = cartelFiesta.getWidth();
			cartelFiesta.setLayoutParams(new RelativeLayout.LayoutParams(ancho, alto));

		}

		cartelFiesta.setOnClickListener(this);

		// The font is loaded from the app assets each time postcarga runs and is applied to the
		// text and the main buttons.
		Typeface font = Typeface.createFromAsset(currentContext.getAssets(), "Opificio_Bold.ttf");
		etiqueta.setTypeface(font);
		descrip.setTypeface(font);
		fecha.setTypeface(font);
		hora.setTypeface(font);
		precio.setTypeface(font);
		entradas.setTypeface(font);

		// The scrolling movement method lets the description scroll inside itself, and onTouch
		// keeps the parent from taking that gesture.
		descrip.setMovementMethod(new ScrollingMovementMethod());
		descrip.setOnTouchListener(this);
		
		// The ticket row is hidden when the code is null or empty, so onFiestaEntradasPulsado only
		// ever gets a non-empty code.
		if(fiestap.getCodigo_muchoticket()==null){
			//eliminamos la opción de entradas
			LinearLayout layoutPadre = (LinearLayout) entradas.getParent();
			layoutPadre.setVisibility(View.GONE);
			entradas.setVisibility(View.GONE);
			
		}else{
			if(fiestap.getCodigo_muchoticket().isEmpty()){
				LinearLayout layoutPadre = (LinearLayout) entradas.getParent();
				layoutPadre.setVisibility(View.GONE);
				entradas.setVisibility(View.GONE);
				
			}
			
		}
		
		
		
	}
	public void setOnEventFiestaListener(OnEventFiesta escucha) {
		this.listener = escucha;
	}
	public interface OnEventFiesta {
		public void onDjpulsados(Fiesta fie);
		public void onPromosPulsado(Fiesta fie);
		public void onPromotorPulsado(Fiesta fie);
		public void onFiestaEntradasPulsado(String codigo);
		public void onVideoPulsado(Fiesta fie);
		public void onCartelPulsado(Fiesta fie);
		public void onRutaPulsado(Sitio sitio);
		public void onCompartirPulsado(Fiesta fie);

	}

	/**
	 * While a finger is on the description, the parent is told not to intercept touches so the
	 * text can scroll, and interception is allowed again on ACTION_UP. Returning false leaves the
	 * event to the movement method.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.textViewDescripcion:
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return false;

	}
	/**
	 * Dispatches on the view id: each navigation button forwards the party or a field of it to the
	 * listener, and the share buttons are handled here.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonfiestaDj) {
			listener.onDjpulsados(fiestap);

		} else if (id == R.id.buttonfiestaVideo) {
			listener.onVideoPulsado(fiestap);
		} else if (id == R.id.imageButtonRutas) {
			// The listener gets the venue Sitio that the party resolves, not the party itself.
			listener.onRutaPulsado(fiestap.getLocal(getActivity(), false));
		} else if (id == R.id.imageViewCartel) {
			this.listener.onCartelPulsado(fiestap);
		}else if (id == R.id.buttonfiestaPromociones) {
			listener.onPromosPulsado(fiestap);
		}else if (id == R.id.buttonfiestaPromotor) {
			listener.onPromotorPulsado(fiestap);
		} else if (id == R.id.btnFiestaEntradas) {
			listener.onFiestaEntradasPulsado(fiestap.getCodigo_muchoticket());
		} else if (id == R.id.imageButtonTwitterFiesta) {
			 
			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");
			String texto="";
			// If the venue's handle does not start with "@", it is treated as a path and its last
			// segment is used. For example, "a/b/club" becomes "@club". split drops trailing empty
			// parts, so "a/club/" also gives "@club".
			Sitio sitioTemporal = fie.getLocal(getActivity(),false);

			//si no es un @usuario se toma la última parte de la url
			String twitterVerdadero;
			if(!sitioTemporal.getTwitter().startsWith("@")){
				String []separaciones = sitioTemporal.getTwitter().split("/");
				twitterVerdadero = "@" + separaciones[separaciones.length -1];
				
			}else
				twitterVerdadero=sitioTemporal.getTwitter();
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
				texto = "Estoy en Ibiza "+ fie.getNombre() + " y voy a "+ twitterVerdadero +" via @IslandNightsApp";
			} else {
				texto = "Hi from Ibiza! "+ fie.getNombre() + " I'm going to "+ twitterVerdadero +" via @IslandNightsApp";
			}
			// setPackage limits the send intent to that one app, and the chooser shows it with the
			// title "Compartir con".
			waIntent.setPackage("com.twitter.android");
			waIntent.putExtra(Intent.EXTRA_TEXT,texto);
			startActivity(Intent.createChooser(waIntent, "Compartir con"));

		}else if (id == R.id.imageButtonWhatsAppFiesa) {
			
			String enlacePlayStore = "http://android-link.example/app";
			String enlaceAppstore ="http://ios-link.example/app";
			String texto="" ;

			if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
				texto = "Estoy en Ibiza y voy a "
						+ fie.getNombre() + " via @IslandNightsApp Android:" +enlacePlayStore+" Iphone:"+enlaceAppstore;
			} else {
				texto = "Hi from Ibiza! I'm going to "
						+ fie.getNombre() + " via @IslandNightsApp  Android:" +enlacePlayStore+" Iphone:"+enlaceAppstore;
			}
			
			// Sends a plain-text intent to a single package, carrying the message with both store
			// links.
			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");
			
			waIntent.setPackage("com.whatsapp");
			
			

			if (waIntent != null) {
				waIntent.putExtra(Intent.EXTRA_TEXT,texto);
				startActivity(Intent.createChooser(waIntent, "Compartir con"));
			} else {
			    Toast.makeText(getActivity(), 
			            "WhatsApp no est\u00e1 instalado", Toast.LENGTH_SHORT).show();
			}
			
			

		} else if (id == R.id.imageButtonFaceFiesta) {
		
			String mensaje="";
			String enlace="";
			Sitio sitioTemporal = fie.getLocal(getActivity(),false);
			
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
				mensaje= "Estoy en Ibiza y voy a " + fie.getNombre() + " "
						+ sitioTemporal.getNombre()
						+ " via http://social-page.example/islandnights";
			} else {
				mensaje= "Hi from Ibiza! I'm going to " + fie.getNombre() + " "
						+ sitioTemporal.getNombre()
						+ " via http://social-page.example/islandnights";
			}
			
			enlace = "http://social-page.example/islandnights";
			// Parameters for the SDK's "feed" dialog: the link, the app name as the title, a fixed
			// caption and the localized message as the description.
			Bundle params = new Bundle();
			params.putString("link", enlace);

			params.putString("name", getResources().getString(R.string.app_name));
			params.putString("caption",  "Mensaje");
			params.putString("description", mensaje);
			
			// All four dialog callbacks are empty, so whether the post succeeds, fails or is
			// cancelled does not change this screen.
			this.facebook_APP.dialog (getActivity(), "feed", params, new Facebook.DialogListener() {
				
				@Override
				public void onFacebookError(FacebookError e) {
					
				}
				
				@Override
				public void onError(DialogError e) {
				
				}
				
				@Override
				public void onComplete(Bundle values) {
		
				}
				
				@Override
				public void onCancel() {
			
				}
			});

			

		}

	}
	/**
	 * A raw AsyncTask: doInBackground runs on a worker thread and onPostExecute runs back on the
	 * UI thread.
	 */
	private class Recachear extends AsyncTask{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Object... params) {
			// Refreshes the single FIESTAS row whose id_fiesta matches, using a request built from
			// the same id.
			Pool.getWorker().recachearElemento("FIESTAS","id_fiesta",idFie,"devolverFiestaParaIdFiesta_v2?idFiesta="+idFie);
			
			//hacemos el recache de los djs y promotores
			Calendar c = Calendar.getInstance();
			
			// Builds a timestamp padded to two digits, in the form year-MM-dd HH:mm:ss. MONTH
			// counts from zero, so index 2 becomes "3" and then "03", and a day of 5 becomes "05".
			String mes =(c.get(Calendar.MONTH)+1)+"";//empieza por cero(1-12)
			if(mes.length()==1)
				mes="0"+mes;
			String dia =c.get(Calendar.DAY_OF_MONTH)+"";
			if(dia.length()==1)
				dia="0"+dia;
			String hora =c.get(Calendar.HOUR_OF_DAY)+"";
			if(hora.length()==1)
				hora="0"+hora;
			String minuto =(c.get(Calendar.MINUTE))+"";
			if(minuto.length()==1)
				minuto="0"+minuto;
			String segundo =c.get(Calendar.SECOND)+"";
			if(segundo.length()==1)
				segundo="0"+segundo;
			
			String fecha =c.get(Calendar.YEAR)+"-"+mes+"-"+dia+" "+hora+":"+minuto+":"+segundo;
		 	// Each table is refreshed with the timestamp first, and then its relation rows for
		 	// this party are refreshed, DJs first and promoters second.
		 	Pool.getWorker().actualizarTabla("DJS", fecha);
		 	Pool.getWorker().actualizarRelDjsFiestas(SQLWorker.CAMPO_FIESTA,idFie);
		 	
			Pool.getWorker().actualizarTabla("PROMOTORES", fecha);
		 	Pool.getWorker().actualizarRelPromotoresFiestas(SQLWorker.CAMPO_FIESTA,idFie);
			
			return null;
		}



		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// postcarga touches views, so it has to run here on the UI thread and not in
			// doInBackground.
			postcarga();
		}
		
	}

}
