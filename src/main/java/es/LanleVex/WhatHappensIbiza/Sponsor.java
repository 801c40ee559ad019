/*
 * Builds one sponsor from the local SQLite database, reached through the worker that Pool hands
 * out, and can then fill its logo and picture from HTTP downloads. The constructor reads the
 * sponsor row by column position and one randomly chosen offer text. The two image arrays stay
 * null until cargarImagenes, cargarImagenesNoAsync or cargarImagenCarrusel runs. Each loader
 * replaces a failed download with a one-byte array holding -1, so later code can tell a download
 * that was tried and failed from one that was never started (null). The copy constructor and clone
 * share the image arrays with the source object.
 */
package es.LanleVex.WhatHappensIbiza;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Sponsor 
{
	/**
	 * Set to -1 by the constructor when no SPONSORS row matches the requested id.
	 */
	private int id_sponsor;
	private String nombre;
	private String web;
	private String twitter;
	private String facebook;
	private int premium;
	private String descripcion_en;
	private String descripcion_es;
	/**
	 * Each array holds raw image bytes, the one-byte -1 marker after a failed download, or null
	 * before any loader has run.
	 */
	private byte[] logo;
	private byte[] imagen;
	
	public Sponsor(Context contexto, int id_sponsor) 
	{
    	SQLWorker worker = Pool.getWorker();
		SQLiteDatabase db = worker.getReadableDatabase();
		
		// Columns are read by position below, so the first six SPONSORS columns must be id, name,
		// web, twitter, facebook and premium, in that order.
		Cursor cursor = db.rawQuery("SELECT * FROM SPONSORS WHERE id_sponsor=" + id_sponsor, null);
		
		if (cursor.moveToNext())
		{
			this.id_sponsor = cursor.getInt(0);
			this.nombre = cursor.getString(1);
			this.web = cursor.getString(2);
			this.twitter = cursor.getString(3);
			this.facebook = cursor.getString(4);
			this.premium = cursor.getInt(5);
		
		} else {
			
			// On a miss only the id is set. Name, links and premium keep their defaults (null and
			// 0), and the offer query below still runs with the requested id.
			this.id_sponsor = -1;
		}
		
		// ORDER BY random() LIMIT 1 picks one offer at random each time an object is built, so two
		// Sponsor objects for the same id may carry different texts. With no offers, both
		// descriptions stay null.
		String cons = "SELECT descripcion_en , descripcion_es FROM OFERTAS_SPONSORS "
				+ "WHERE id_sponsor= '" + id_sponsor + "' "
				+ "ORDER BY random() "
				+ "LIMIT 1";
		Cursor cursor2 = db.rawQuery(cons, null);
		
		if (cursor2.moveToNext()) {
			
			this.descripcion_en = cursor2.getString(0);
			this.descripcion_es = cursor2.getString(1);
		}
		cursor.close();
		cursor2.close();
	}
	
	public Sponsor clone(Context contexto) {
		
		return new Sponsor(contexto, this);
	}
		
	/**
	 * Fields are copied through the getters. logo and imagen are assigned by reference, so both
	 * objects share the same byte arrays, and the offer descriptions are not part of the copy.
	 */
	public Sponsor(Context contexto, Sponsor antiguo) {
		
		this.id_sponsor = antiguo.getId_sponsor();
		this.nombre = antiguo.getNombre();
		this.web = antiguo.getWeb();
		this.twitter = antiguo.getTwitter();
		this.facebook = antiguo.getFacebook();
		this.premium = antiguo.getPremium();
		this.logo = antiguo.getLogo();
		this.imagen = antiguo.getImagen();
	}

	public void setId_sponsor(int id_sponsor) { this.id_sponsor = id_sponsor; }
	
	public void setNombre(String nombre) { this.nombre = nombre; }
	
	public void setWeb(String web) { this.web = web; }
	
	public void setTwitter(String twitter) { this.twitter = twitter; }
	
	public void setFacebook(String facebook) { this.facebook = facebook; }
	
	public void setDescripcion_en(String descripcion_en) { this.descripcion_en = descripcion_en; }
	
	public void setDescripcion_es(String descripcion_es) { this.descripcion_es = descripcion_es; }
	
	public void setPremium(int premium) { this.premium = premium;	}
	
	public void setLogo(byte[] logo) { this.logo = logo; }
	
	public void setImagen(byte[] imagen) { this.imagen = imagen; }
	
	public int getId_sponsor() { return this.id_sponsor; }
	
	public String getNombre() {	return this.nombre; }
	
	public String getWeb() { return this.web; }
	
	public String getTwitter() { return this.twitter; }
	
	public String getFacebook() { return this.facebook; }
	
	public int getPremium() { return this.premium; }
	
	public byte[] getLogo() { return logo; }
	
	public String getDescripcion_en() { return this.descripcion_en; }
	
	public String getDescripcion_es() { return this.descripcion_es; }
	
	public byte[] getImagen() { return this.imagen; }
	
	
	/**
	 * An exception or a null result from a download leaves a one-byte array holding -1 instead of
	 * null, so callers test for that marker rather than for null.
	 */
	public void cargarImagenes() 
	{
		try {
			
			// Any exception thrown by the download or by get() lands in the catch below and
			// becomes the -1 marker.
			this.logo = new Downloader().execute("http://media.example/img/sponsors/logo_sponsor_" + this.id_sponsor + ".png").get();
		}
		catch (Exception e) {
			this.logo = new byte[1];
			this.logo[0] = -1; 
		}
		
		// This covers a download that finished with a null result, which the catch above does not
		// see.
		if (this.logo == null) {
			this.logo = new byte[1];
			this.logo[0] = -1;
		}
		
		try {
			
			this.imagen = new Downloader().execute("http://media.example/img/sponsors/sponsor_" + this.id_sponsor + ".jpg").get();
		}
		catch (Exception e) {
			this.imagen = new byte[1];
			this.imagen[0] = -1;
		}
		
		if (this.imagen == null) {
			this.imagen = new byte[1];
			this.imagen[0] = -1;
		}
	}
	
	public void cargarImagenesNoAsync() 
	{
		// This runs on the calling thread through downloadImage, which reports every failure as
		// null.
		this.logo = downloadImage("http://media.example/img/sponsors/logo_sponsor_" + this.id_sponsor + ".png");
		
		if (this.logo == null) {
			this.logo = new byte[1];
			this.logo[0] = -1;
		}
		
		this.imagen = downloadImage("http://media.example/img/sponsors/sponsor_" + this.id_sponsor + ".jpg");
		
		if (this.imagen == null) {
			this.imagen = new byte[1];
			this.imagen[0] = -1;
		}
	}
	
	public void cargarImagenCarrusel() 
	{
		// The download runs only while logo is still null. A logo loaded earlier, or the -1 marker
		// left by an earlier failure, is kept and not retried.
		if (this.logo == null) 
		{
			try
			{	
				HttpURLConnection connection = (HttpURLConnection) new URL("http://media.example/img/sponsors/logo_sponsor_" + this.id_sponsor + ".png").openConnection();
		    	connection.connect();
		    	InputStream input = connection.getInputStream();
		    	 
		    	byte[] data = new byte[512];
		    	int leido = 0;
		    	ByteArrayOutputStream output = new ByteArrayOutputStream();
		     
		    	// The body is copied in 512-byte chunks until read returns -1 at end of stream.
		    	while ((leido = input.read(data)) != -1) 
		    	{
		    		output.write(data, 0, leido);
		    	}
		     
		    	output.flush();
		    	this.logo = output.toByteArray();
			}
			catch (Exception e) {
				
		    	e.printStackTrace();
		    	this.logo = new byte[1];
				this.logo[0] = -1; 
			}
		}
	}
	
	
	/**
	 * Returns the whole response body, or null after printing the stack trace of any failure, such
	 * as an unreachable host or an error status that makes getInputStream throw.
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
}
