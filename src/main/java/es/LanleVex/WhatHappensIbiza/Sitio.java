/*
 * Models one venue read from the local SQLite tables and fetches its icon and gallery images from
 * a web server. The constructor fills the fields from the LOCALES row and collects its promoter
 * ids and party ids from related tables. Several methods load the icon, and all of them store the
 * one-byte array {-1} when the download fails. Gallery images go into the shared imagenes list.
 * Three methods fill that list by the same route: list the server files with the local_<id>_
 * prefix, then download each file. Because cargarImagenesDelLocal clears that list, cargarImagenes
 * has to run before getImagenes starts its task; when that task finishes it sets the downloaded
 * flag and notifies the Observable's observers.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import es.LanleVex.patternObserver.Observable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Sitio extends Observable implements Comparable<Sitio>,Serializable{
	
	/**
	 * Starts at 0 and is set to 1 on the UI thread once the cargarImagenesAsync listing task
	 * finishes.
	 */
	public int contamenos=0;
	private int id_local;
	ArrayList<Integer> promotores;
	private String nombre;
	private String descripcion_en;
	private String descripcion_es;
	private int telefono;
	private String web;
	private String facebook;
	private String twitter;	
	private int reserva_VIP;
	private double latitud;
	private double longitud;
	private int premium;
	private String tipo_en;
	private String tipo_es;
	private int prioridad;
	private String enlace_muchoticket;
	private int carrusel;
	private int notificaciones;
	private int promociones;
	/**
	 * Starts false in the constructor. The shown code never sets it from data.
	 */
	private boolean excluido;
	
	/**
	 * Set only by CargarImagenesSitio.onPostExecute. It switches getImagenes from returning null
	 * to returning the list.
	 */
	private boolean imagenesDescargadas = false;
	
	/**
	 * Ids of this venue's parties, in the order the FIESTAS query returned them. Stays null when
	 * the venue has no parties or no row was found.
	 */
	private  int[] fiestas;
	/**
	 * Raw icon bytes. A one-element array holding -1 is the marker for a failed fetch, so callers
	 * must check for it before decoding.
	 */
	byte[] icono;
	/**
	 * Shared by the background tasks, which append downloaded images to it. It is null until
	 * cargarImagenes creates it.
	 */
	ArrayList<byte[]> imagenes;
	/**
	 * Created by cargarImagenes. It fills imagenes without clearing it first and never sets the
	 * downloaded flag.
	 */
	private cargarImagenesAsync tareaCarga;
	/**
	 * Non-null once getImagenes has started the download, so later calls do not start a second
	 * one.
	 */
	private CargarImagenesSitio tareaImagenes;
	
	public boolean isExcluido() {
		return excluido;
	}
	public void setExcluido(boolean excluido) {
		this.excluido = excluido;
	}

	
	public cargarImagenesAsync getTareaCarga() {
		return tareaCarga;
	}

	/**
	 * Returns one Fiesta per stored id, in the same order, passing needImages through to Pool. A
	 * venue with no parties gives an empty array.
	 */
	public Fiesta[] getFiestas(Context context,boolean needImages){	

		Fiesta[] retorno=new Fiesta[this.fiestas == null ? 0 : this.fiestas.length];		
		
		for(int i=0;i<retorno.length;i++){
			retorno[i]=Pool.getFiesta(context, fiestas[i],needImages);
		}

		return retorno;
		
	}
	
	public int getId_local() {
		return id_local;
	}

	public String getNombre() {
		return nombre;
	}

	public String getDescripcion_en() {
		return descripcion_en;
	}

	public String getDescripcion_es() {
		return descripcion_es;
	}

	public int getTelefono() {
		return telefono;
	}

	public String getWeb() {
		return web;
	}

	public String getEnlace_muchoticket() {
		// Turns each "/_/and/_/" back into "&", e.g. "a?x=1/_/and/_/y=2" becomes "a?x=1&y=2". If
		// the stored link is null, this call throws.
		return enlace_muchoticket.replace("/_/and/_/", "&");
	}

	public int getCarrusel() {
		return carrusel;
	}

	public int getNotificaciones() {
		return notificaciones;
	}

	public int getPromociones() {
		return promociones;
	}

	public String getFacebook() {
		return facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public int getReserva_VIP() {
		return reserva_VIP;
	}

	public double getLatitud() {
		return latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public int getPremium() {
		return premium;
	}

	public String getTipo_en() {
		return tipo_en;
	}

	public String getTipo_es() {
		return tipo_es;
	}

	public int[] getFiestas() {
		return fiestas;
	}

	public int getPrioridad() {
		return prioridad;
	}

	public void setContamenos(int contamenos) {
		this.contamenos = contamenos;
	}

	public void setId_local(int id_local) {
		this.id_local = id_local;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setDescripcion_en(String descripcion_en) {
		this.descripcion_en = descripcion_en;
	}

	public void setDescripcion_es(String descripcion_es) {
		this.descripcion_es = descripcion_es;
	}

	public void setTelefono(int telefono) {
		this.telefono = telefono;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public void setReserva_VIP(int reserva_VIP) {
		this.reserva_VIP = reserva_VIP;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public void setPremium(int premium) {
		this.premium = premium;
	}

	public void setTipo_en(String tipo_en) {
		this.tipo_en = tipo_en;
	}

	public void setTipo_es(String tipo_es) {
		this.tipo_es = tipo_es;
	}

	public void setFiestas(int[] fiestas) {
		this.fiestas = fiestas;
	}

	public void setPrioridad(int prioridad) {
		this.prioridad = prioridad;
	}

	public void setEnlace_muchoticket(String enlace_muchoticket) {
		this.enlace_muchoticket = enlace_muchoticket;
	}

	public void setCarrusel(int carrusel) {
		this.carrusel = carrusel;
	}

	public void setNotificaciones(int notificaciones) {
		this.notificaciones = notificaciones;
	}

	public void setPromociones(int promociones) {
		this.promociones = promociones;
	}

	public void setIcono(byte[] icono) {
		this.icono = icono;
	}

	public void setImagenes(ArrayList<byte[]> imagenes) {
		this.imagenes = imagenes;
	}

	public void setTareaCarga(cargarImagenesAsync tareaCarga) {
		this.tareaCarga = tareaCarga;
	}

	public void setPromotores(ArrayList<Integer> promotores) {
		this.promotores = promotores;
	}

	public Sitio(Context contexto,int id_local){		
		
		// Reads run through the shared worker's readable database. The id is concatenated straight
		// into each query string.
		SQLWorker worker=Pool.getWorker();
		
		SQLiteDatabase db=worker.getReadableDatabase();
		
		Cursor cursor=db.rawQuery("SELECT * FROM LOCALES WHERE id_local=" + id_local, null);
		
		// Left null on purpose, so the null test in cargarImagenes creates the list and starts the
		// listing task only once.
		imagenes=null;
		
		if(cursor.moveToNext()){

			this.excluido=false;
			
			// Columns are read by position (0 to 18), so this order must match the column order of
			// the LOCALES table.
			this.id_local=cursor.getInt(0);
			this.nombre=cursor.getString(1);
			this.descripcion_en=cursor.getString(2);
			this.descripcion_es=cursor.getString(3);
			this.telefono=cursor.getInt(4);
			this.web=cursor.getString(5);
			this.facebook=cursor.getString(6);
			this.twitter=cursor.getString(7);
			this.reserva_VIP=cursor.getInt(8);
			this.latitud=cursor.getDouble(9);
			this.longitud=cursor.getDouble(10);
			this.premium=cursor.getInt(11);
			this.tipo_en=cursor.getString(12);
			this.tipo_es=cursor.getString(13);
			this.prioridad=cursor.getInt(14);
			this.enlace_muchoticket=cursor.getString(15);
			this.carrusel=cursor.getInt(16);
			this.notificaciones=cursor.getInt(17);
			this.promociones=cursor.getInt(18);
			this.promotores=new ArrayList<Integer>();

			// Each cursor is closed before the variable is reused for the next query.
			cursor.close();
			
			// Joins promoter links through this venue's parties. DISTINCT keeps a promoter who
			// runs several parties here from being added twice.
			cursor=db.rawQuery("SELECT DISTINCT id_promotor FROM REL_PROMOTORES_FIESTAS JOIN FIESTAS on REL_PROMOTORES_FIESTAS.id_fiesta = FIESTAS.id_fiesta JOIN LOCALES on FIESTAS.id_local=LOCALES.id_local WHERE  LOCALES.id_local=" + id_local, null);
			
			while(cursor.moveToNext()){
				promotores.add(cursor.getInt(0));
			}
			cursor.close();
			
			cursor=db.rawQuery("SELECT id_fiesta FROM FIESTAS WHERE  id_local=" + id_local, null);
			
			// moveToLast doubles as the emptiness check. With no rows the array stays null, which
			// getFiestas treats as zero parties.
			if(cursor.moveToLast()){
				
				int contador=0;			
				fiestas=new int[cursor.getCount()];
				
				cursor.moveToFirst();
				
				do{
					this.fiestas[contador]=cursor.getInt(0);
					contador++;
				}while(cursor.moveToNext());
				
			}

			cursor.close();
		}else{
			// When no row is found, all other fields keep their defaults, and promotores and
			// fiestas stay null.
			this.id_local=-1; // El id local es -1 cuando ese local no existe
			cursor.close();
		}

	}
	
	@Override	
	public int compareTo(Sitio o) {
		// Compares only the upper-cased first letters. For example, "bar" against "Amnesia" gives
		// 'B' - 'A' = 1, and two names that share a first letter compare as 0. An empty name
		// throws here.
		return this.nombre.toUpperCase().charAt(0)-o.getNombre().toUpperCase().charAt(0);
	}			
	
	public byte[] getIcono(){return icono;}
	
	/**
	 * Until a download has completed, each call returns null; only the first starts the
	 * CargarImagenesSitio task. The images arrive later through the observer notification.
	 */
	public ArrayList<byte[]> getImagenes(Activity acty){ // por cargar
		if (!imagenesDescargadas){
			if (tareaImagenes != null)
				return null;
			System.out.println("Se crea la tarea de descarga");
			tareaImagenes = new CargarImagenesSitio (acty);
			tareaImagenes.execute();
			
			return null;
		}
		
		return imagenes;
	}
	
	public ArrayList<Integer> getPromotores(){
		return promotores;
	}
	
	/**
	 * Lists the server files named local_<id>_ and puts every one that downloads in imagenes.
	 * The list must already exist. Any failure while listing or parsing is swallowed, which leaves
	 * whatever images were added up to that point.
	 */
	private void cargarImagenesDelLocal() {
		
		// Stays null if the request throws. Then the JSONObject constructor below throws, and the
		// second catch swallows it, so nothing is added.
		String resultado = null;
		
		try {

			   HttpClient httpclient = new DefaultHttpClient();
			   // Prepare a request object
			   InputStream inputStream = null;
				HttpGet request = new HttpGet();
				HttpParams httpParameters = httpclient.getParams();
				HttpConnectionParams.setTcpNoDelay(httpParameters, true);
				httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

				// For id_local 7, this requests the files in img/locales whose names start with
				// "local_7_".
				request.setURI(new URI("http://servidor.example/" +
						"webservice/listarArchivos?directorio=img/locales&prefijoArchivo=local_" + 
						this.id_local + "_"));
			   
			   HttpResponse response = httpclient.execute(request);
			   // Get the response
			   inputStream = response.getEntity().getContent();
				// convert inputstream to string
				if(inputStream != null)
					resultado = convertInputStreamToString(inputStream);
				else
					resultado = "";
		   } catch (Exception e) {
		       // Log exception
			   e.printStackTrace();
		   }
		   try{
					JSONObject myObject;
					
					// Expects an object whose "Array" key holds the file names. A missing or null
					// key, or an object value, adds nothing.
					myObject = new JSONObject(resultado);
					
					if(!myObject.isNull("Array")){
						Object generico = myObject.get("Array");
						if(generico instanceof JSONArray){
							JSONArray resultados = (JSONArray)generico;
							
							String URI1 = "http://servidor.example/img/locales/";
							String archivo = null;
							byte[] tmp;
							// cargarImagenes' listing task may already have filled the list
							imagenes.clear();
							
							for(int i = 0; i < resultados.length(); i ++){
								// Each listed name is appended to the image base URL. Files that
								// fail to download are skipped, so the list can be shorter than
								// the listing.
								archivo = URI1 + resultados.getString(i);
								tmp = downloadImage(archivo);
								if(tmp != null)
									imagenes.add(tmp);						
							}
						}else if(generico instanceof JSONObject){
							Log.e("tag", "objetc");
						}
					}
		   } catch (Exception e) {
				}

	}
	
	public void cargarImagenes(){
		// The call blocks this thread until get() returns the icon bytes.
		try {
			// On any exception or a null result the icon becomes the one-byte array {-1}. This
			// class uses that marker throughout to mean a failed icon fetch.
			icono = new Downloader().execute("http://servidor.example/img/locales/icono_local_"+id_local+".png").get();
		} catch (Exception e) {
			icono = new byte[1];
			icono[0] = -1;
		}
		if(icono == null){
			icono = new byte[1];
			icono[0] = -1;
		}

		// The list is created here on the calling thread before the task starts, so the task's add
		// calls find a list. Calling this again leaves an existing list and task alone.
		if (imagenes == null){
			imagenes = new ArrayList<byte[]>();
			tareaCarga = new cargarImagenesAsync();
			tareaCarga.execute();
		}
	}
	
	/**
	 * Joins the lines with no separator, e.g. "{\"a\":" and "1}" become "{\"a\":1}". A read error
	 * is logged and whatever had been read so far is returned.
	 */
	public String convertInputStreamToString(InputStream inputStream) {
	    String result = "";
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	    String line = "";
	    try {
			while((line = bufferedReader.readLine()) != null)
			    result += line;
			inputStream.close();
	    } catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
	    } 
	    return result;
	}
	
	/**
	 * Runs the same listing and download steps as cargarImagenesDelLocal, but appends to imagenes
	 * without clearing it, so a list that already has entries keeps them.
	 */
	class cargarImagenesAsync extends AsyncTask<Void, Void, ArrayList<String>>{
		
		public String convertInputStreamToString(InputStream inputStream) {
		    String result = "";
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		    String line = "";
		    try {
				while((line = bufferedReader.readLine()) != null)
				    result += line;
				inputStream.close();
		    } catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
		    } 
		    return result;
		}				

		
		/**
		 * Runs off the UI thread and writes into the outer instance's imagenes. The return value
		 * is always null and is not used.
		 */
		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			
			String resultado = null;
			
			try {

				   HttpClient httpclient = new DefaultHttpClient();
				   // Prepare a request object
				   InputStream inputStream = null;
					HttpGet request = new HttpGet();
					HttpParams httpParameters = httpclient.getParams();
					HttpConnectionParams.setTcpNoDelay(httpParameters, true);
					httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

					request.setURI(new URI("http://servidor.example/" +
							"webservice/listarArchivos?directorio=img/locales&prefijoArchivo=local_" + 
							Sitio.this.id_local + "_"));
				   
				   HttpResponse response = httpclient.execute(request);
				   // Get the response
				   inputStream = response.getEntity().getContent();
					// convert inputstream to string
					if(inputStream != null)
						resultado = convertInputStreamToString(inputStream);
					else
						resultado = "";
			   } catch (Exception e) {
			       // Log exception
				   e.printStackTrace();
			   }
			   try{
						JSONObject myObject;
						
						myObject = new JSONObject(resultado);
						
						if(!myObject.isNull("Array")){
							Object generico = myObject.get("Array");
							if(generico instanceof JSONArray){
								JSONArray resultados = (JSONArray)generico;
								
								String URI1 = "http://servidor.example/img/locales/";
								String archivo = null;
								byte[] tmp;
								
								for(int i = 0; i < resultados.length(); i ++){
									archivo = URI1 + resultados.getString(i);
									tmp = downloadImage(archivo);
									if(tmp != null)
										imagenes.add(tmp);						
								}
							}else if(generico instanceof JSONObject){
								Log.e("tag", "objetc");
							}
						}
			   } catch (Exception e) {
					}
		   return null; 
			
		}
		
		/**
		 * Runs on the UI thread after doInBackground has returned, so contamenos == 1 means the
		 * listing pass has ended, whether or not it found any images.
		 */
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			contamenos=1;
			Log.d("Carga",String.valueOf(contamenos));
		}
	}
	
	/**
	 * The null check below does not wait for the thread, so icono can hold the {-1} marker until
	 * the thread's download, if it succeeds, replaces it.
	 */
	public void cargarSoloIcono(){		
		// The download runs on its own thread. This method returns without waiting for it.
		if(icono == null){
			Thread thread = new Thread(){
				@Override
				public void run(){
					byte[] descargado = downloadImage("http://servidor.example/img/locales/icono_local_"+id_local+".png");
					if(descargado != null)
						icono = descargado;
				}
			};
			thread.start();
		}
		// Sets the marker right away so callers see a non-null icon at once. If the thread's
		// download succeeds later, it replaces the marker.
		if(icono == null){
			icono = new byte[1];
			icono[0] = -1;
		}
	}
	
	/**
	 * Builds the same icon address the loaders use, e.g. id_local 7 gives
	 * ".../img/locales/icono_local_7.png".
	 */
	public String getUrl(){
		return "http://servidor.example/img/locales/"+"icono_local_"+id_local+".png";
	}
	
	public String getUrlAlternativa(){
		return getUrl();
	}
	
	/**
	 * Does all the network work on the calling thread, so it must not run on Android's main
	 * thread.
	 */
	public void cargarImagenesNoAsync(){
		// An icon already present, including the {-1} marker, is kept and not downloaded again.
		if(icono == null)
			icono = downloadImage("http://servidor.example/img/locales/icono_local_"+id_local+".png");
		if(icono == null){
			icono = new byte[1];
			icono[0] = -1;
		}
		
		String resultado = null;
		
		try {

			   HttpClient httpclient = new DefaultHttpClient();
			   // Prepare a request object
			   InputStream inputStream = null;
				HttpGet request = new HttpGet();
				HttpParams httpParameters = httpclient.getParams();
				HttpConnectionParams.setTcpNoDelay(httpParameters, true);
				httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

				request.setURI(new URI("http://servidor.example/" +
						"webservice/listarArchivos?directorio=img/locales&prefijoArchivo=local_" + 
						this.id_local + "_"));
			   
			   HttpResponse response = httpclient.execute(request);
			   // Get the response
			   inputStream = response.getEntity().getContent();
				// convert inputstream to string
				if(inputStream != null)
					resultado = convertInputStreamToString(inputStream);
				else
					resultado = "";
		   } catch (Exception e) {
		       // Log exception
			   e.printStackTrace();
		   }
		   try{
					JSONObject myObject;
					
					myObject = new JSONObject(resultado);
					
					if(!myObject.isNull("Array")){
						Object generico = myObject.get("Array");
						if(generico instanceof JSONArray){
							JSONArray resultados = (JSONArray)generico;
							
							String URI1 = "http://servidor.example/img/locales/";
							String archivo = null;
							byte[] tmp;
							
							// Appends without clearing or creating the list. If imagenes is null
							// the add throws, and the surrounding catch swallows it.
							for(int i = 0; i < resultados.length(); i ++){
								archivo = URI1 + resultados.getString(i);
								tmp = downloadImage(archivo);
								if(tmp != null)
									imagenes.add(tmp);						
							}
						}else if(generico instanceof JSONObject){
							Log.e("tag", "objetc");
						}
					}
		   } catch (Exception e) {
				}
	}
	
	/**
	 * Returns the full response body, or null on any exception. Callers read null as "skip this
	 * image" or "use the marker".
	 */
	private byte[] downloadImage(String direccion){
		 try {
			 HttpURLConnection ucon;
			 ucon = (HttpURLConnection) new URL(direccion).openConnection();
			 ucon.connect();
			 // Reads in 51200-byte (50 * 1024) chunks. The ByteArrayOutputStream grows as needed,
			 // so larger images still come through whole.
			 int BUFF_SIZE = 50*1024;
			 InputStream is = ucon.getInputStream();
			 byte[] b = new byte[BUFF_SIZE];
			 ByteArrayOutputStream boutput = new ByteArrayOutputStream();

			 int bytesRead;
			 while ((bytesRead = is.read(b)) != -1)
				 boutput.write(b, 0, bytesRead);
			 boutput.flush();
			 return boutput.toByteArray();
		 } catch (Exception e) {
			e.printStackTrace();
		 }
		 return null;
	 }
	
	/**
	 * Fetches the icon on the calling thread, but only when none is stored yet. It reads in
	 * 512-byte chunks.
	 */
	public void cargarImagenCarrusel(){
		if(icono == null){
			try {
				HttpURLConnection ucon;
				ucon = (HttpURLConnection) new URL("http://servidor.example/img/locales/icono_local_"+id_local+".png").openConnection();
				ucon.connect();
				InputStream is = ucon.getInputStream();
				byte[] b = new byte[512];
				ByteArrayOutputStream boutput = new ByteArrayOutputStream();

				int bytesRead;
				while ((bytesRead = is.read(b)) != -1)
					boutput.write(b, 0, bytesRead);
				boutput.flush();
				icono = boutput.toByteArray();

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while connecting or reading leaves the {-1} marker, so this method
				// will not try again on a later call.
				icono = new byte[1];
				icono[0] = -1;
			}
		}
			
	}
	
	/**
	 * Drives the download that getImagenes starts. It shows a blocking progress dialog on the
	 * caller's activity while cargarImagenesDelLocal runs.
	 */
	class CargarImagenesSitio extends AsyncTask<Void, Void, Void> {
		
		private String json;
		private ProgressDialog pDialog;
		private Activity activity; // actividad que llama a esta clase...
		
		public CargarImagenesSitio (Activity actividad){
			activity = actividad;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground. Back-press cannot cancel the dialog, so
			// it stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage(activity.getResources().getString(R.string.cargando));
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground (Void... args){
			System.out.println("Se procede a descargar imagenes");
			cargarImagenesDelLocal();
			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) {
             System.out.println("Se notifica al observador");
             // The flag is set before the observers are notified. An observer that calls
             // getImagenes from its notification then gets the list instead of null.
             imagenesDescargadas = true;
             notificarObservers();
             pDialog.dismiss();
        }
	}
	
}
