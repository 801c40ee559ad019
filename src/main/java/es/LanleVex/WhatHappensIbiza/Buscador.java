/*
 * Search screen that refreshes the DJ, venue and promoter tables in the background, then fills
 * four spinners from the database so the user can pick a DJ, venue type, venue name or promoter.
 * onCreate starts the Cargando task: its onPreExecute shows a blocking progress dialog,
 * doInBackground updates the three tables, and onPostExecute calls postcarga to build the layout
 * before dismissing the dialog. onItemSelected stores each spinner selection in fields. The
 * magnifier taps in onClick read those fields and the name-keyed maps to start the matching detail
 * or list screen. At the end of postcarga a small banner from Pool is shown or hidden.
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
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Buscador extends Activity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {

	Spinner Sdj;
	Spinner Stipo_local;
	Spinner Snombre_local;
	Spinner Spromotor;
	Button dj;
	Button tipo_local;
	Button promotor;
	Button nombre_local;
	ImageView lupa_tipo_local;
	ImageView lupa_dj;
	ImageView lupa_nombre_local;
	ImageView lupa_promotor;
	int posicion_tipo;
	int posicion_dj;
	int posicion_pro;
	int posicion_nombre;
	private String name_dj;
	private String tipo_seleccionado;
	private String name_promotor;
	private String name;
	private ProgressDialog progreso;
	Activity contexto;
	DJ[] todosDJ;
    HashMap<Integer,Integer> nombredj_id;
    private ArrayList<Promotor> todosPromotores;
    /**
     * These name-to-object maps turn the spinner text picked in onItemSelected back into an
     * object; postcarga rebuilds them and the spinner lists together, so every listed name has a
     * key.
     */
    private HashMap<String,Promotor> promotor_por_nombre;
    private HashMap<String,DJ> dj_por_nombre;
    private HashMap<String,Sitio> local_por_nombre;
	List<Sitio> todosLocales;
	/**
	 * The LupaTipo branch sets this flag and then clears it, so a repeat tap is ignored while that
	 * branch runs. startActivity returns at once, so the flag is false again when the handler
	 * ends.
	 */
	boolean listaPulsada;
	private ImageView imagen_anuncio;
	private Banner aux_peque;
	private ImageButton cerrar_anuncio_peque;
	/**
	 * This field keeps the refresh task so that onDestroy can cancel it.
	 */
	private Cargando cargando;
	
	@Override
	protected void onStart(){
	    super.onStart();
	    // The Flurry session opens here and closes in onStop, so it spans the time the screen is
	    // visible.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	 
	 @Override
	protected void onStop(){
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contexto = this;
		Pool.setApplicationLaunch(true);
		cargando = new Cargando();
		// The layout is not set here; postcarga sets it only after the table refresh ends, so
		// until then only the progress dialog shows.
		cargando.execute();
		listaPulsada = false;
		

	}

	/**
	 * Runs on the UI thread from onPostExecute, after the refresh, so the spinners show current
	 * rows. It is the only place the views, lists and maps are assigned, so the listeners, onClick
	 * and cerrar depend on it having run.
	 */
	public void postcarga() {
		setContentView(R.layout.activity_buscador);
		dj = (Button) findViewById(R.id.buttonBuscarDJ);
		tipo_local = (Button) findViewById(R.id.buttonBuscarTipo);
		promotor = (Button) findViewById(R.id.buttonBuscarPromotor);
		nombre_local = (Button) findViewById(R.id.buttonBuscarNombreLocal);
        Sdj=(Spinner)findViewById(R.id.SpinnerDj);
        Stipo_local=(Spinner)findViewById(R.id.SpinnerTipo);
        Spromotor=(Spinner)findViewById(R.id.SpinnerPromotor);
        Snombre_local=(Spinner)findViewById(R.id.spinnerBuscarNombre);
        lupa_dj=(ImageView)findViewById(R.id.LupaDj);
        lupa_nombre_local=(ImageView)findViewById(R.id.LupaNombreLocal);
        lupa_promotor=(ImageView)findViewById(R.id.LupaPromotor);
        lupa_tipo_local=(ImageView)findViewById(R.id.LupaTipo);
        
        

        // The font file name comes from a string resource and is loaded from the app's assets.
        Typeface font = Typeface
    			.createFromAsset(getAssets(), getResources().getString(R.string.font));
        dj.setTypeface(font);
        tipo_local.setTypeface(font);
        promotor.setTypeface(font);
        nombre_local.setTypeface(font);
        
        SQLWorker worker = Pool.getWorker();
		todosDJ = worker.getDjs(false);
		todosLocales = worker.getLocales(false) ;
		todosPromotores = worker.getPromotores(false);
				
		
		List<String> datosDjs = new ArrayList<String>();
		List<String> datosPromotor = new ArrayList<String>();
		List<String> datosLocalTipo = new ArrayList<String>();
		List<String> datosLocalNombre = new ArrayList<String>();
		dj_por_nombre = new HashMap<String,DJ>();
		for (DJ dj : todosDJ){
			datosDjs.add(dj.getNombre());
			dj_por_nombre.put(dj.getNombre(), dj);
		}
		
		 
		local_por_nombre = new HashMap<String,Sitio>();
		// Types are deduplicated in first-seen order and empty types are skipped, so venues typed
		// Club, Bar, Club and empty give the type spinner Club and Bar. Every venue name is
		// listed, even repeats.
		for (Sitio l : todosLocales){
			if(!datosLocalTipo.contains(l.getTipo_en()) && !l.getTipo_en().isEmpty())
				datosLocalTipo.add(l.getTipo_en());
			datosLocalNombre.add(l.getNombre());
			// Duplicate names keep the last one.
			local_por_nombre.put(l.getNombre(),l);
		}
		
		
		promotor_por_nombre = new HashMap<String,Promotor>();
		for (Promotor p : todosPromotores){
			datosPromotor.add(p.getNombre());
			promotor_por_nombre.put(p.getNombre(), p);
		}
		
		
		// Only venue and DJ names are sorted; promoters and types keep their load order. Sorting
		// does not affect the maps, since they are keyed by name.
		Collections.sort(datosLocalNombre);
		Collections.sort(datosDjs);
		
		// simple_spinner_item draws the closed spinner and the dropdown resource draws the open
		// list; the other three spinners repeat this pattern.
		ArrayAdapter<String> adaptadorDJ = 
                new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, datosDjs);
		
		adaptadorDJ.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Sdj.setAdapter(adaptadorDJ);
		
		
		ArrayAdapter<String> adaptadorLocalTipo = 
                new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, datosLocalTipo);
		
		adaptadorLocalTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Stipo_local.setAdapter(adaptadorLocalTipo);
		
		
		ArrayAdapter<String> adaptadorLocalName = 
                new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, datosLocalNombre);
		
		adaptadorLocalName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Snombre_local.setAdapter(adaptadorLocalName);
		
		
		ArrayAdapter<String> adaptadorPromotor = 
                new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, datosPromotor);
		
		adaptadorPromotor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spromotor.setAdapter(adaptadorPromotor);
		
		
        
        // The listeners are set after the adapters. A spinner with items reports its first item
        // once laid out, so the name fields get a value without a user pick.
        Snombre_local.setOnItemSelectedListener(this);
        lupa_nombre_local.setOnClickListener(this);
        Sdj.setOnItemSelectedListener(this);
        lupa_dj.setOnClickListener(this);
        Stipo_local.setOnItemSelectedListener(this);
        lupa_tipo_local.setOnClickListener(this);
        Spromotor.setOnItemSelectedListener(this);
        lupa_promotor.setOnClickListener(this);
        
        
        
        
        imagen_anuncio = (ImageView) findViewById(R.id.imageViewAnunciosPequebusqueda);
       
        // The banner keyed "peque" is shown only when it exists and carries image bytes; otherwise
        // the image and its close button are both hidden.
        aux_peque = Pool.getBanner("peque");
        cerrar_anuncio_peque = (ImageButton) findViewById(R.id.imageButtonCerrapequemapabusqueda);
        if (aux_peque != null){
            if(aux_peque.getImagen() != null){
                //array byte a bitmap
        		imagen_anuncio.setImageBitmap(BitmapFactory
        				.decodeByteArray(aux_peque.getImagen(), 0,
        						aux_peque.getImagen().length));
            	
            	imagen_anuncio.setOnClickListener(new View.OnClickListener() {
        		 	 
        			@Override
        			public void onClick(View v) {
        				

        				// Tapping the image opens the banner's web address in whatever app handles
        				// ACTION_VIEW.
        				Intent browserIntent = new Intent(
        						Intent.ACTION_VIEW, Uri
        								.parse(aux_peque.getWeb()));
        				
        				
        				startActivity(browserIntent);
        			}
        		});
            }
            else{
                imagen_anuncio.setVisibility(View.GONE);
                cerrar_anuncio_peque.setVisibility(View.GONE);    
            }
        }
        else{
            imagen_anuncio.setVisibility(View.GONE);
            cerrar_anuncio_peque.setVisibility(View.GONE);        	
        }
        
        
	}
	
	/**
	 * Hides the view it is given and also the banner image; it has the signature of a layout click
	 * handler.
	 */
	public void cerrar(View v){
		v.setVisibility(View.GONE); 
		imagen_anuncio.setVisibility(View.GONE);
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long arg3) {
		
		// Each branch records the position and the displayed text of the spinner that changed.
		switch (parent.getId()) {
		case R.id.spinnerBuscarNombre:

			posicion_nombre = pos;
			name = parent.getItemAtPosition(pos).toString();
			
			// Picking a venue name also calls Pool.getLocal at once, passing the id of the venue
			// found under that name and true.
			Pool.getLocal(this,local_por_nombre.get(name).getId_local(),true);
			break;
		case R.id.SpinnerDj:

			posicion_dj = pos;
			name_dj = parent.getItemAtPosition(pos).toString();
			break;
		case R.id.SpinnerPromotor:

			posicion_pro = pos;
			name_promotor = parent.getItemAtPosition(pos).toString();
			break;
		case R.id.SpinnerTipo:
			posicion_tipo = pos;
			tipo_seleccionado = parent.getItemAtPosition(pos).toString();
			break;

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onClick(View v) {
		// Each magnifier uses the value stored by onItemSelected; the size checks skip the launch
		// when the matching list is empty.
		switch (v.getId()) {
		case R.id.LupaNombreLocal:
			// Lupa del local seleccionado
			if(todosLocales.size() > 0){
				Intent i = new Intent(getBaseContext(), Local.class);
				i.putExtra("idLocal", (local_por_nombre.get(name).getId_local()));
				startActivity(i);
			}
			break;
		case R.id.LupaDj:
			// Lupa del dj seleccionado
			if(todosDJ.length > 0){
				Intent i = new Intent(getBaseContext(), MuestraListaDJ.class);
				// The party ids are copied into a Vector, which is Serializable, to pass as an
				// extra; a DJ whose fiestas are null sends an empty vector.
				int fiestas[] = dj_por_nombre.get(name_dj).getFiestas();
				Vector<Integer> vec = new Vector<Integer>();
				if (fiestas != null){
					for (int idx : fiestas) {
						vec.add(idx);
					}
				} 
				i.putExtra("datos", vec);
				i.putExtra("dj", dj_por_nombre.get(name_dj).getId_dj());
				startActivity(i);
			}
			break;	
		case R.id.LupaTipo:
			// Lupa para listar los locales del tipo de local seleccionado
			if(todosLocales.size() > 0 && !listaPulsada){
				listaPulsada = true;
				Intent i = new Intent(getBaseContext(), MuestraLista.class);
				Vector<Integer> tipo_locales = new Vector<Integer>();
				for (Sitio l : todosLocales){
					// The match ignores case, so Club also matches venues typed club; venues with
					// an empty type are never included.
					if (l.getTipo_en().equalsIgnoreCase(tipo_seleccionado) && !l.getTipo_en().isEmpty())
						tipo_locales.add(l.getId_local());
				}

				i.putExtra("tipo", 2);
				i.putExtra("datos", tipo_locales);
				startActivity(i);
				listaPulsada = false;
			}

			break;
		case R.id.LupaPromotor:
			// Lupa del promotor seleccionado
			if (todosPromotores.size() > 0){
				Intent i = new Intent(getBaseContext(), ActividadPromotor.class);
				i.putExtra("idPromotor", promotor_por_nombre.get(name_promotor).getId_promotor());
				startActivity(i);
			}
				
			break;

		}

	}

	
	// A refresh still running when the screen goes keeps its tables' update, but its dialog goes
	// with the screen and postcarga does not run on it.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With false, a running doInBackground is not interrupted, but onPostExecute will not run.
		// The dialog from onPreExecute is therefore dismissed here.
		cargando.cancel(false);
		progreso.dismiss();
	}

	class Cargando extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Each table is updated from its own last local update date, in the order DJS,
			// LOCALES, PROMOTORES, all on the background thread.
			String fecha_local = Pool.getWorker().getFechaActualizacionLocal("DJS");
			Pool.getWorker().actualizarTabla("DJS",fecha_local);
			
			fecha_local = Pool.getWorker().getFechaActualizacionLocal("LOCALES");
			Pool.getWorker().actualizarTabla("LOCALES",fecha_local);
			
			fecha_local = Pool.getWorker().getFechaActualizacionLocal("PROMOTORES");
			Pool.getWorker().actualizarTabla("PROMOTORES",fecha_local);
			
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
	      super.onPostExecute(result);
	      // postcarga runs before dismiss, so the filled screen is ready when the dialog goes.
	      postcarga();
	      progreso.dismiss();
	    }
		
		@Override
	    protected void onPreExecute() {
	      super.onPreExecute();
	      // execute in onCreate runs this before it returns, so progreso is already set when
	      // onDestroy uses it.
	      progreso = ProgressDialog.show(contexto, "Wait please...", "Loading...", true);
	    } 
		
	}

}
