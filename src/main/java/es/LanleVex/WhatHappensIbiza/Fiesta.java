package es.LanleVex.WhatHappensIbiza;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Clase que almacena los datos de una fiesta recuperados de la base de datos
 */
public class Fiesta implements Comparable<Fiesta>,Serializable{
	private byte[] cartel;
	
	private int id_fiesta;
	private int id_local;
	private String nombre;
	private String tipo_en;
	private String tipo_es;
	private String informacion_en;
	private String informacion_es;
	private String hora_inicio;
	private String hora_fin;
	private String fecha;
	private String precio;
	private String video;
	private int gay_friendly;
	private String codigo_muchoticket;
	private int prioridad;
	/* Array con los id de los dj de la fiesta.
	 * para conseguir el objeto DJ una vez teniendo su id
	 * usar la Clase Pool
	 */
	private int [] djs;
	/* Array con los id de los promotores de la fiesta.
	 * para conseguir el objeto promotor una vez teniendo su id
	 * usar la Clase Pool
	 */
	private int [] promotores;
	
	/*GETTERS*/
	
	public byte[] getCartel(){
		System.out.println("Cartel de la fiesta : "+id_fiesta);
		return this.cartel;
	}
	
	public String getInformacion_en() {
		return informacion_en;
	}

	public String getCodigo_muchoticket() {
		return codigo_muchoticket;
	}

	public String getInformacion_es() {
		return informacion_es;
	}

	public int getId_fiesta() {
		return id_fiesta;
	}
	
	public int getPrioridad() {
		return prioridad;
	}

	public int getId_local() {
		return id_local;
	}

	public String getNombre() {
		return nombre;
	}

	public String getTipo_en() {
		return tipo_en;
	}

	public String getTipo_es() {
		return tipo_es;
	}

	public String getHora_inicio() {
		return hora_inicio;
	}

	public String getHora_fin() {
		return hora_fin;
	}

	public String getFecha() {
		return fecha;
	}

	public String getPrecio() {
		return precio;
	}

	public String getVideo() {
		return video;
	}

	public int getGay_friendly() {
		return gay_friendly;
	}

	public int[] getDjs() {
		return djs;
	}
	public int[] getPromotores() {
		return promotores;
	}
	
	/*SETTERS*/
	
	public void setId_fiesta(int id_fiesta) {
		this.id_fiesta = id_fiesta;
	}

	public void setId_local(int id_local) {
		this.id_local = id_local;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setTipo_en(String tipo_en) {
		this.tipo_en = tipo_en;
	}

	public void setTipo_es(String tipo_es) {
		this.tipo_es = tipo_es;
	}

	public void setInformacion_en(String informacion_en) {
		this.informacion_en = informacion_en;
	}

	public void setInformacion_es(String informacion_es) {
		this.informacion_es = informacion_es;
	}

	public void setHora_inicio(String hora_inicio) {
		this.hora_inicio = hora_inicio;
	}

	public void setHora_fin(String hora_fin) {
		this.hora_fin = hora_fin;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public void setPrecio(String precio) {
		this.precio = precio;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setGay_friendly(int gay_friendly) {
		this.gay_friendly = gay_friendly;
	}
	
	public void setPrioridad(int prioridad){
		this.prioridad = prioridad;
	}
	
	public void setCodigo_muchoticket(String codigo_muchoticket){
		this.codigo_muchoticket = codigo_muchoticket;
	}
	
	/* Establecer el array de los DJ que actuan en la fiesta
	 * @param djs Array de enteros con los id de los Dj
	 */
	public void setDjs(int [] djs) {
		this.djs = djs;
	}
	
	/* Establecer el array de los Promotores que promocionan la fiesta
	 * @param promotores Array de enteros con los id de los Promotores
	 */
	public void setPromotores(int [] promotores) {
		this.promotores = promotores;
	}
	
	/* Establecer el Cartel de la fiesta
	 * @param cartel byte[] con los bytes que representan el Cartel
	 */
	public void setCartel(byte [] cartel){
		this.cartel = cartel;
	}	
	
	/*CONSTRUCTOR*/
	
	/* @param contexto contexto desde el cual se hace la llamada
	 * @param id_fiesta identificador de la fiesta
	 */
	public Fiesta(Context contexto,int id_fiesta) {	
			SQLWorker worker = Pool.getWorker();
			SQLiteDatabase db = worker.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM FIESTAS WHERE id_fiesta="+id_fiesta, null); 
			if(cursor.moveToNext()){
				// Columns are read by position 0 to 13, so this mapping depends on the column
				// order of FIESTAS. Reordering the table shifts every field.
				this.id_fiesta = cursor.getInt(0);
				this.id_local = cursor.getInt(1);
				this.nombre = cursor.getString(2);
				this.tipo_en = cursor.getString(3);
				this.tipo_es = cursor.getString(4);
				this.informacion_en = cursor.getString(5);
				this.informacion_es = cursor.getString(6);
				this.hora_inicio = cursor.getString(7);
				this.hora_fin = cursor.getString(8);
				this.fecha = cursor.getString(9);
				this.precio = cursor.getString(10);
				this.video = cursor.getString(11);
				this.gay_friendly = cursor.getInt(12);
				this.codigo_muchoticket = cursor.getString(13);
				// Priority comes from the place, not from the FIESTAS row, so id_local must
				// already be set on the line above. This costs one Pool lookup per party.
				this.prioridad = getLocal(contexto,false).getPrioridad();
				cursor.close();
				cursor = db.rawQuery("SELECT id_dj FROM REL_DJS_FIESTAS WHERE borrado = 0 AND id_fiesta="
						+id_fiesta, null);
				// moveToLast doubles as an emptiness test. With no rows, djs stays null, and
				// getDjs(Context, boolean) then returns null instead of an empty array. Only rows
				// with borrado = 0 count.
				if(cursor.moveToLast()){
					this.djs = new int[cursor.getCount()];
					cursor.moveToFirst();
					int n = 0;
					do{
						this.djs[n] = cursor.getInt(0);						
						n++;
					}while (cursor.moveToNext());
				}
				cursor.close();
				cursor = db.rawQuery("SELECT id_promotor FROM REL_PROMOTORES_FIESTAS WHERE "+
								" id_fiesta="+id_fiesta, null);
				// Same pattern as the DJs: promotores stays null when the party has none.
				if(cursor.moveToLast()){
					this.promotores = new int[cursor.getCount()];
					cursor.moveToFirst();
					int n = 0;
					do{
						this.promotores[n] = cursor.getInt(0);						
						n++;
					}while (cursor.moveToNext());
				}
			}else{
				// -1 marks a party with no row in FIESTAS, and every other field keeps its
				// default. Callers test for an id above 0.
				this.id_fiesta = -1;
			}
			
			cursor.close();
	}
	
	/* Obtiene los objetos DJ que actuan en la fiesta
	 *  @param contexto contexto que escribe
	 *  @return array con los DJ de la fiesta, o null si no tiene
	 */
	public DJ[] getDjs(Context contexto,boolean cargarImagen) {
		// Array order follows the ids in djs, and each DJ is fetched through Pool.
		DJ dj[] = null;
		if(djs != null){
			dj = new DJ[djs.length];
			for(int i=0;i<dj.length;i++)
				dj[i]= Pool.getDj(contexto, djs[i],cargarImagen);	
		}
		return dj;
	}
	
	/* Obtiene los objetos promotor que promociona la fiesta
	 *  @param contexto contexto que escribe
	 *  @return Array con los objetos Promotor que patrocinan la fiesta, o null si no tiene
	 */
	public Promotor[] getPromotores(Context contexto,boolean cargarImagen) {
		if(this.promotores == null)
			return null;
		Promotor promotores[] = new Promotor[this.promotores.length];
		for(int i=0;i<promotores.length;i++)
				promotores[i]= Pool.getPromotor(contexto, this.promotores[i],cargarImagen);
		return promotores;
	}	
   /* Obtiene el local que contiene la fiesta
    *  @param contexto contexto que escribe
    *  @return objeto Sitio con la información del local apropiado
    */
    public Sitio getLocal(Context contexto,boolean cargarImagen) {
		return Pool.getLocal(contexto, id_local,cargarImagen);
	}
    
    public Sitio getLocal(Context contexto,boolean cargarImagen,boolean actualizar) {
		return Pool.getLocal(contexto, id_local,cargarImagen,false,actualizar);
	}
    
    /* Metodo para la comparación de fiestas
    * @param otrafiesta, otra fiesta para realizar la comparación
    * @return diferencia de prioridad; si es igual, diferencia de fecha y
    * hora de inicio (0 si no cabe en un int o hay error)
    */
	@Override
	public int compareTo(Fiesta otrafiesta) {
		
		int ret=0;
		try{
			if(this.getPrioridad()==otrafiesta.getPrioridad()){
				// Date and start time are joined and stripped of spaces, colons and dashes. For
				// example "YYYY-MM-DD" + "HH:MM" becomes the number YYYYMMDDHHMM, so the same time
				// one day later differs by 10000 and one hour later by 100.
				Long diferencia = Long.parseLong((this.getFecha()+this.getHora_inicio()).replace(" ", "")
	    				  .replace(":", "").replace("-", "")) - 			
	    		Long.parseLong((otrafiesta.getFecha()+otrafiesta.getHora_inicio()).replace(" ", "")
	    				  .replace(":", "").replace("-", ""));
	    				    		
	    		 // Only a positive overflow is clamped here. A difference below Integer.MIN_VALUE
	    		 // makes parseInt throw, and a null or non-numeric date or time makes parseLong
	    		 // throw; both end in the catch.
	    		 if(diferencia > Integer.MAX_VALUE)
	    			 diferencia = 0L;
	    		 
				ret = Integer.parseInt(""+diferencia);  
			}else{
				 // Lower priority sorts first, and priority always outranks date.
				 ret = this.prioridad - otrafiesta.getPrioridad(); 
			}			
		}catch(Exception ex){
			ret = 0;
		}
			
		return ret;
	}


	public String getUrl(){
		return "http://media.example/img/fiestas/cartel_"+this.id_fiesta+".jpg";
	}
	
	public String getUrlAlternativa(){
		
		return this.getUrl();
	}

	public void cargarImagenes(){
		try{
			System.out.println("Descargando la fiesta de id: "+this.id_fiesta);
			// get() blocks the calling thread until the download ends. Any failure, including
			// interruption, stores the one-byte -1 marker that image readers treat as no poster.
			cartel = new Downloader().execute("http://media.example/img/fiestas/cartel_"+this.id_fiesta+".jpg")
				    			.get();
		}catch(Exception ex){
			cartel = new byte[1];
			cartel[0]=-1;
		}
		// A failed download returns null: it gets the same marker.
		if(cartel == null){
			cartel = new byte[1];
			cartel[0]=-1;
		}
	}
	
	public void cargarImagenesNoAsync(){
		System.out.println("Descargando asin la fiesta de id: "+this.id_fiesta);
		// Downloads on the calling thread, and Android refuses network access on the main thread,
		// so call this only from a background thread.
		cartel = downloadImage("http://media.example/img/fiestas/cartel_"+this.id_fiesta+".jpg");
		// Same one-byte -1 marker as cargarImagenes, so cartel is never null after either method.
		if(cartel == null){
			cartel = new byte[1];
			cartel[0]=-1;
		}
	}
	
		    /**
		     * Reads the whole response into memory in 512-byte chunks until read returns -1.
		     * Returns null on any exception, including HTTP error statuses raised by
		     * getInputStream.
		     */
		    private byte[] downloadImage(String direccion) {                   
		              byte[] result = null;
		              try {

		                  URL url = new URL(direccion);
		                  HttpURLConnection connection = 
		                          (HttpURLConnection) url.openConnection();
		                  connection.connect();
		                  
		                  InputStream input = connection.getInputStream();
		                  
		                  byte[] buffer = new byte[512];                 
		                  ByteArrayOutputStream boutput = new ByteArrayOutputStream();                                  
		                  while (true) {
		                       int bytesRead = input.read(buffer);
		                       if (bytesRead == -1) break;                 
		                       boutput.write(buffer, 0, bytesRead);
		                  }
		                  boutput.flush();
		                  result = boutput.toByteArray();

		              }catch (Exception e) {    
		                  e.printStackTrace();
		              }
		              return result;
		           }  
	
}
