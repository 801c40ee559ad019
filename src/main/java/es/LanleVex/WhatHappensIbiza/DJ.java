/*
 * Holds one DJ's profile, the ids of its linked parties and optional icon and full image bytes.
 * The Context constructor loads the profile and the live party links from the local SQLite tables.
 * getFiestas turns those ids into Fiesta objects through Pool. Images are fetched over HTTP,
 * either through Downloader tasks that are waited on or directly on the calling thread. A one-byte
 * array holding -1 marks a failed fetch.
 */
package es.LanleVex.WhatHappensIbiza;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class DJ implements Comparable<DJ>, Serializable{
	 private int id_dj;
	 private String nombre;
	 private String bio_en;
	 private String bio_es;
	 private String mail_contacto;
	 private String soundcloud;
	 private String twitter;
	 private String web;
	 
	 /**
	  * Holds the linked party ids; stays null until set, or when the database returned no links.
	  */
	 private int[] fiestas;
	 private byte[] icono;
	 private byte[] imagen;
	 
	 public byte[] getIcono() {
		return icono;
	}

	public byte[] getImagen() {
		return imagen;
	}

	/**
	 * Null ids become an empty array first, so the result is never null; each id is looked up
	 * through Pool.getFiesta with needImages passed along.
	 */
	public Fiesta[] getFiestas(Context contexto,boolean needImages) {
		    	if(fiestas == null) fiestas =  new int[0];
		    	
				Fiesta[] retorno = new Fiesta[fiestas.length];
				for(int i = 0; i < retorno.length; ++i)
					retorno[i] = Pool.getFiesta(contexto, fiestas[i], needImages);
				return retorno;
	}

	public DJ(Context contexto, int id_dj) {
		SQLWorker worker = Pool.getWorker();
		SQLiteDatabase db = worker.getReadableDatabase();
		// Columns are read by position, so the column order of DJS must match the reads below.
		Cursor cursor = db.rawQuery("SELECT * FROM DJS WHERE id_dj="+id_dj,null);
		if(cursor.moveToNext()){
			this.id_dj = cursor.getInt(0);
			nombre = cursor.getString(1);
			bio_en = cursor.getString(2);
			bio_es = cursor.getString(3);
			mail_contacto = cursor.getString(4);
			soundcloud = cursor.getString(5);
			twitter = cursor.getString(6);
			web = cursor.getString(7);
			cursor.close();
			
			// Only links with borrado = 0 are kept.
			cursor = db.rawQuery("SELECT id_fiesta FROM REL_DJS_FIESTAS WHERE borrado = 0 AND  id_dj="+id_dj,null);
			// moveToLast confirms there is at least one row before getCount sizes the array; with
			// no rows, fiestas stays null.
			if(cursor.moveToLast()){
				fiestas = new int[cursor.getCount()];
				cursor.moveToFirst();
				int contador = 0;
				do{
					fiestas[contador] = cursor.getInt(0);
					++contador;
				}while(cursor.moveToNext());
			}
		}else{
			// An unknown id leaves -1 as the id, with every other field null.
			this.id_dj = -1;
		}
		cursor.close();
	}

	@Override
	public int compareTo(DJ another) {
		// Only the uppercased first letters are compared: alpha against Bravo gives 'A' - 'B' =
		// -1, and two names with the same first letter compare equal.
		return(nombre.toUpperCase().charAt(0) - (another.getNombre().toUpperCase().charAt(0)));
	}
		
	public void cargarImagenes(){
		System.out.println("Cargando imagenes de DJ");
		try {
			// get blocks the calling thread until the task ends. Downloader returns null on its
			// own errors and that null is stored; the one-byte -1 array is used only when execute
			// or get throws.
			icono = new Downloader().execute("http://media-host.example/img/djs/icono_dj_"+id_dj+".jpg").get();
		} catch (Exception e) {
			icono = new byte[1];
			icono[0] = -1;
		}
		
		try {
			imagen = new Downloader().execute("http://media-host.example/img/djs/dj_"+id_dj+".jpg").get();
		} catch (Exception e) {
			imagen = new byte[1];
			imagen[0] = -1;
		}
		
   }

    public void cargarImagenesNoAsync(){
    	System.out.println("Cargando imagenes de DJ "+ nombre);
        // Downloads run on the calling thread and only for fields that are still null. The -1
        // marker is not null, so a later call does not retry.
        if (icono == null) 
            icono = downloadImage("http://media-host.example/img/djs/icono_dj_"+id_dj+".jpg");

        if(icono == null){
            icono = new byte[1];
            icono[0] = -1;
        }
        
        
        if (imagen == null) 
            imagen = downloadImage("http://media-host.example/img/djs/dj_"+id_dj+".jpg");
        
        if(imagen == null){
            imagen = new byte[1];
            imagen[0] = -1;
        }
        
        
       }

    public String getUrl(){
    	return "http://media-host.example/img/djs/icono_dj_"+id_dj+".jpg";
    }

    

    public String getUrlAlternativa(){
    return "http://media-host.example/img/djs/dj_"+id_dj+".jpg";
    }

    
    
    /**
     * Tries the icon first, then the full image, and returns the bytes without storing them; it
     * returns null if both fail.
     */
    public byte[] cargarImagenesSinGuardar(){
    	
        byte[]img = downloadImage("http://media-host.example/img/djs/icono_dj_"+id_dj+".jpg");
        if (img  == null) 
        	img = downloadImage("http://media-host.example/img/djs/dj_"+id_dj+".jpg");
        

        return img;
    }
    
    private byte[] downloadImage(String src){
        byte[] retorno = null;
        try { 
            URL url = new URL(src); 

            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection(); 

            connection.connect(); 
            InputStream is = connection.getInputStream(); 

            byte[] buffer = new byte[512]; 
            int count = 0; 

            ByteArrayOutputStream boutput = new ByteArrayOutputStream();
            // Reads 512 bytes at a time until the end of the stream, so a 1300-byte body takes
            // reads of 512, 512 and 276. Any exception is printed and null is returned.
            while((count =is.read(buffer)) != -1) { 
                boutput.write(buffer, 0, count);
            }
            boutput.flush();
            retorno = boutput.toByteArray();
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 

        return retorno;
    }


	public void setId_dj(int id_dj) {
		this.id_dj = id_dj;
	}


	public void setNombre(String nombre) {
		this.nombre = nombre;
	}


	public void setBio_en(String bio_en) {
		this.bio_en = bio_en;
	}


	public void setBio_es(String bio_es) {
		this.bio_es = bio_es;
	}


	public void setMail_contacto(String mail_contacto) {
		this.mail_contacto = mail_contacto;
	}


	public void setSoundcloud(String soundcloud) {
		this.soundcloud = soundcloud;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}


	public void setWeb(String web) {
		this.web = web;
	}


	public void setFiestas(int[] fiestas) {
		this.fiestas = fiestas;
	}    


	public void setIcono(byte[] icono) {
		this.icono = icono;
	}


	public void setImagen(byte[] imagen) {
		this.imagen = imagen;
	}
	
	public int getId_dj() {
		return id_dj;
	}

	public String getNombre() {
		return nombre;
	}

	public String getBio_en() {
		return bio_en;
	}
	
	public String getBio_es() {
		return bio_es;
	}

	public int[] getFiestas() {
		return fiestas;
	}
	
	public String getMail_contacto() {
		return mail_contacto;
	}

	public String getSoundcloud() {
		return soundcloud;
	}

	public String getTwitter() {
		return twitter;
	}

	public String getWeb() {
		return web;
	}
	
	

}
