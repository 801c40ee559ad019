/*
 * Loads one shop from the TIENDAS table by id and can download its icon and picture on the calling
 * thread, replacing a failed download with the one-byte -1 marker. Shops sort by the first letter
 * of their name. Because the class is Serializable, any loaded image bytes travel with the object
 * when it is serialized.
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

public class Tienda implements Comparable<Tienda>, Serializable
{
	private int id_tienda;
	public String nombre;
	public String web;
	private byte[] icono;
	private byte[] imagen;
	public String descripcion_en;
	public String descripcion_es;
	public String facebook;
	public String twitter;
	public double latitud;
	public double longitud;
	
	public Tienda(Context contexto, int id_tienda) 
	{

        SQLWorker worker = Pool.getWorker();
		SQLiteDatabase db = worker.getReadableDatabase();
		// Nine columns are read by position, so the table order must be id, name, web, English
		// text, Spanish text, facebook, twitter, latitude, longitude. With no matching row, every
		// field keeps its default: id 0, null strings and coordinates 0.0.
		Cursor cursor = db.rawQuery("SELECT * FROM TIENDAS WHERE id_tienda=" + id_tienda, null);
		
		if (cursor.moveToNext()) 
		{
			this.id_tienda = cursor.getInt(0);
			this.nombre = cursor.getString(1);
			this.web = cursor.getString(2);
			this.descripcion_en = cursor.getString(3);
			this.descripcion_es = cursor.getString(4);
			this.facebook = cursor.getString(5);
			this.twitter = cursor.getString(6);
			this.latitud = cursor.getDouble(7);
			this.longitud = cursor.getDouble(8);
		}
		
		cursor.close();
	}
	
	public void cargarImagenes() 
	{
		// The two downloads run one after the other on the calling thread. The picture is still
		// fetched when the icon has failed.
		this.icono = downloadImage("http://media.example/img/tiendas/icono_tienda_" + this.id_tienda + ".png");
		
		if (this.icono == null) {
			this.icono = new byte[1];
			this.icono[0] = -1;
		}
		
		this.imagen = downloadImage("http://media.example/img/tiendas/tienda_" + this.id_tienda + ".png");
		
		if (this.imagen == null) {
			this.imagen = new byte[1];
			this.imagen[0] = -1;
		}
	}
	
	public void cargarImagenesNoAsync() {
	}
	
	
	/**
	 * Returns the full body, read in 512-byte chunks, or null after printing the stack trace of
	 * any exception.
	 */
	private byte[] downloadImage(String url) 
	{	
		try
		{
	    	HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
	    	connection.connect();
	    	InputStream input = connection.getInputStream();
	    	 
	    	byte[] data = new byte[512];
	    	int leido = 0;
	    	ByteArrayOutputStream output = new ByteArrayOutputStream();
	     
	    	while ((leido = input.read(data)) != -1) 
	    	{
	    		output.write(data, 0, leido);
	    	}
	     
	    	output.flush();
	    	return output.toByteArray();
		}
		catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}
    }
	
	// Orders shops by the first letter of their name only
	public int compareTo(Tienda otra)
	{
		// Uppercased first characters are subtracted as char codes. For example, "bar" against
		// "Alma" gives 'B' (66) minus 'A' (65) = 1, so "bar" sorts after. An empty name throws
		// StringIndexOutOfBoundsException and a null name throws NullPointerException.
		return this.nombre.toUpperCase().charAt(0) - otra.getNombre().toUpperCase().charAt(0);
	}
	
	
	public int getId_tienda() { return this.id_tienda; }
	public String getNombre() { return this.nombre; }	
	public String getWeb() { return this.web; }
	public byte[] getIcono() { return this.icono; }
	public byte[] getImagen() { return this.imagen; }
	public String getDescripcion_en() { return this.descripcion_en; }
	public String getDescripcion_es() { return this.descripcion_es; }
	public String getFacebook() { return this.facebook; }
	public String getTwitter() { return this.twitter; }
	public double getLatitud() { return this.latitud; }
	public double getLongitud() { return this.longitud; }
}
