/*
 * Shows one list of DJs, venues, promoters or parties, picked by the "tipo" extra, or, for tipo 5,
 * the venues that can send notifications. Each Integer id in the "datos" extra becomes an object
 * through Pool in a background task. The sorted objects are then bound to AdaptadorLista, and the
 * search box filters them. For tipo 5 the rows carry checkboxes: they start from the server's
 * exclusion list, onCheckBoxClicked changes the excluido flags, and each onPause sends the
 * excluded ids back. A row click opens the detail screen for its tipo.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class MuestraLista extends Activity implements AdapterView.OnItemClickListener{

	int tipo;
	ArrayList<Object> ids,items;
	Activity contexto;
	AdaptadorLista listAdapter;
	private ListView listView;
	TextView titulo;
	ProgressDialog progreso;
	protected EditText   textEditBuscador;
	// Set once cargando has finished filling items.
	boolean cargada;
	

	  /**
	   * Checkbox click handler for the tipo 5 rows: every item whose id_local equals the id in the
	   * view's content description gets excluido set to the opposite of the checked state, so
	   * unchecking a venue excludes it.
	   */
	  public void onCheckBoxClicked(View view) {
	        // Is the view now checked?
	        boolean checked = ((CheckBox) view).isChecked();
	        
	        // El content description lleva el id del local
	        int id = Integer.parseInt(view.getContentDescription().toString());
	        for(Object o : items){
	        	if (((Sitio) o).getId_local() == id){
	        		((Sitio) o).setExcluido(!checked);
	        	}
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
		this.setContentView(R.layout.activity_list);
		textEditBuscador = (EditText) this.findViewById(R.id.editTextBuscadorListas);
		// Keeps the soft keyboard closed when the screen opens, even though the search field is on
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		textEditBuscador.addTextChangedListener(new TextWatcher(){

		    @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// listAdapter exists only after postcarga has found at least one item, so typing
		    	// before loading ends, or on an empty list, filters nothing.
		    	if(listAdapter!=null){
			        listAdapter.getFilter().filter(s);
		    	}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		((TextView)this.findViewById(R.id.Titulo_lista)).setTypeface(Typeface.createFromAsset(getAssets(), this.getResources().getString(R.string.font)));
		// Vector senders (Party, Buscador) arrive as a Vector when the intent is not parcelled.
		if (datos != null)
			ids=new ArrayList<Object>((java.util.List<Object>) datos);
		items = new ArrayList<Object>();
		listView= (ListView)findViewById(R.id.list);
		tipo=  extras.getInt("tipo");
		// esWT is read only for tipo 4, where a value of 1 selects the "what happens today" title
		// instead of the parties title.
		int esWT = extras.getInt("esWT");
		
		titulo = (TextView) this.findViewById(R.id.Titulo_lista);
		titulo.setTypeface(Typeface.createFromAsset(getAssets(), this.getResources().getString(R.string.font)));
		switch(tipo){
			case 1://djs
				titulo.setText(this.getResources().getString(R.string.lista_title_djs));
				// Only tipo 1 makes the search field visible here.
				textEditBuscador.setVisibility(View.VISIBLE);
				break;
			case 2://locales
				titulo.setText(this.getResources().getString(R.string.lista_title_locales));
				break;
			case 3://promotor
				titulo.setText(this.getResources().getString(R.string.lista_title_promotores));
				break;
			case 4://fiestas
				if(esWT == 1){
					titulo.setText(this.getResources().getString(R.string.lista_title_whathappenstoday));
				}else{
					titulo.setText(this.getResources().getString(R.string.lista_title_fiestas));
				}
				break;
			case 5://Notificaciones
				titulo.setText(this.getResources().getString(R.string.lista_title_notificaciones));
				break;
			default:
				break;
		}
		
		// The same registration check runs again on every onResume.
		this.registrarGCM();
		// The task fills items off the UI thread and then calls postcarga on the UI thread.
		new cargando().execute();
	}

	/**
	 * Runs after loading. The adapter and click listener are set only when items is non-empty. For
	 * every tipo except 5, a "grande" banner from Pool is then opened full screen as an ad, with
	 * its image and web URL.
	 */
	public void postcarga(){
		if(items.size()>0){
			listAdapter = new AdaptadorLista(MuestraLista.this,items);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(this);
			listAdapter.notifyDataSetChanged();

		}
		
		if(tipo!=5){
			Banner aux = Pool.getBanner("grande");
			if(aux!=null){
				Intent i = new Intent(MuestraLista.this, ImagenFullScreen.class);
				i.putExtra("imagen", aux.getImagen());
				i.putExtra("anuncio", true);
				i.putExtra("url", aux.web);
				startActivity(i);
				overridePendingTransition(R.animator.slide2,R.animator.slide1);
			}
		}
		
	}
	
	
	public class cargando extends AsyncTask<Void,Void,Void>{
		
		
		@Override
		protected Void doInBackground(Void... params) {
			// Cases 1 to 4 turn each id into an object through the Pool getter for that type, so
			// datos must hold Integer values.
			switch(tipo){
				case 1:// DJS
					for(Object o : ids){
						items.add(Pool.getDj(contexto, (Integer)o,false,true));
					}	
				break;
				case 2: // Locales
					for(Object o : ids){
						items.add(Pool.getLocal(contexto, (Integer)o,false,true));
					}	
				break;
				case 3: // Promotores
					for(Object o : ids){
						items.add(Pool.getPromotor(contexto, (Integer)o,false,true));
					}	
				break;
				case 4:// Fiestas
					for(Object o : ids){
						items.add(Pool.getFiesta(contexto, (Integer)o,false,true));
					}	
				break;
				case 5://Locales excluir
					
					// Tipo 5 ignores datos: the venues come from getLocalesNotificables, and ids
					// is then pointed at the same list as items.
					int[] locales = Pool.getWorker().getLocalesNotificables();
					for(int idLocal:locales ){
						items.add(Pool.getLocal(contexto, idLocal,false));
					}
					ids = items;

					String cadena = "http://api.example/whi/Android/devolverExclusionesAndroidParaUser.php?user="+Utils.generatePhoneId();
					
					try {
						URL url = new URL(cadena);
						//obtenemos datos
						String[][] datos = Pool.getWorker().pedirDatos(url,1);
						
						//los tratamos.
						for(String idExcluido : datos[0]){
							int id = Integer.parseInt(idExcluido);
							for(Object o : items)
								if(((Sitio) o).getId_local() == id)
									((Sitio) o).setExcluido(true);
						}
						
					} catch (Exception e) {
						
						e.printStackTrace();
					}
					
				break;
				default:
				break;
			}
			
			// Sorts by the items' own natural ordering. The raw cast is needed because the list is
			// typed as Object.
			Collections.sort((ArrayList) items);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Set before postcarga, so onPause sends exclusions only for a fully loaded list.
			cargada = true;
			postcarga();
			progreso.dismiss();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progreso= ProgressDialog.show(contexto, "Wait please...","Loading...", true);
		}
		
	}
	
	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The exclusions are sent every time the tipo 5 screen is paused, not only when it is
		// closed, once the list has loaded: before that, items is still being filled.
		if(tipo==5 && cargada)
			cambiosNotificacion();

	}



	@Override
	protected void onResume() {
		super.onResume();
		
		this.registrarGCM();
	 
	}

	
	
	@Override
	protected void onDestroy() {
				
		super.onDestroy();
		if(listAdapter!=null)
			listAdapter.clearDowload();
		
	}



	private void registrarGCM(){
		// Registers only while Pool.isRegistrado() returns 0, checking the device and the manifest
		// first.
		if(Pool.isRegistrado()==0){
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);	
		    GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
	}
	
	/**
	 * Builds a comma-separated list of the excluded ids by putting each one in front of a "&&"
	 * marker. For example, excluded ids 3 and 7 give "3,7,&&", which the first replace turns into
	 * "3,7". With no exclusions, only "&&" is left, which becomes an empty string.
	 */
	private void cambiosNotificacion(){
		
		String cambios = "&&";
		
		for(Object o : this.items){
			if(((Sitio) o).isExcluido()){
				cambios = cambios.replace("&&", ((Sitio) o).getId_local()+",&&");
			}
		}
		cambios= cambios.replace(",&&", "");
		cambios= cambios.replace("&&", "");

		// The list is sent even when it is empty.
		new notificarExclusiones().execute(cambios);
		
		
	
	}
	
	public class notificarExclusiones extends AsyncTask<String,Void,Void>{
		
	
		@Override
		protected void onPostExecute(Void result) {
			try{
				super.onPostExecute(result);			    
				progreso.dismiss();
			}catch(Exception e){}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		    progreso= ProgressDialog.show(contexto, "Sending changes...","Loading...", true);
		}
		@Override
		protected Void doInBackground(String... params) {
			// The ids go into the query string as they are: digits and commas only.
			String cadena = "http://api.example/whi/Android/notificarExclusiones.php?user="+Utils.generatePhoneId()+"&datos="+params[0];
			
			try {
				Pool.getWorker().pedirDatos(new URL(cadena), 1);
			} catch (Exception e) {
				
				e.printStackTrace();
			} 
			return null;
		}
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		contexto = this;
		switch(tipo){
		case 1:// DJS
			Intent i = new Intent(MuestraLista.this,ActividadDj.class);
	        // The row id the adapter reports is passed through a string to an int and used as the
	        // entity id.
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
			System.out.println("Fiesta creada: "+fiesta.getId_fiesta());
			Sitio lanzado = fiesta.getLocal(this, false,true);
			// A venue with prioridad 4 shows only the party's poster full screen. Otherwise,
			// premium 1 chooses PartyPremium over Party.
			if(lanzado.getPrioridad()!=4){
				if(lanzado.getPremium()==1){
					Intent intent = new Intent(MuestraLista.this, PartyPremium.class);
					intent.putExtra("idFiesta", fiesta.getId_fiesta());
					startActivity(intent);
				}else{
					Intent intent = new Intent(MuestraLista.this, Party.class);
					intent.putExtra("idFiesta", fiesta.getId_fiesta());
					startActivity(intent);
				}
			}else{
				Intent imagen = new Intent(MuestraLista.this, ImagenFullScreen.class);
				System.out.println("Imagen en FULLSCREN : "+fiesta.getNombre());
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
	
}
