/*
 * Shows the promotions or sponsor offers passed in the intent, and lets the user turn one into a
 * downloaded pass. onCreate sorts the list and runs cargarImagenesPromos, which loads every image
 * in the background before the list adapter is built. A row click shows that item's details in a
 * side panel and records its position in cod_promo. The panel's button runs solicitudPromo, which
 * reads that position, asks the server to generate a pass and saves it as a .pkpass file. It then
 * asks the server to delete its temporary copy and opens the file in a pass viewer, or offers to
 * install one.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MuestraPromos extends ListActivity {
	
	/**
	 * Kept in sorted order; list positions and cod_promo index into it.
	 */
	ArrayList<Promocion> promociones;
	AdaptadorPromosFiestas adapter;
	Activity contexto;
	ProgressDialog progreso;
	Typeface font;
	Promocion promo;
	/**
	 * URI is the base for the generate and delete requests; url and temp carry intermediate values
	 * between the steps of solicitudPromo.
	 */
	String URI = "http://passes.example", url,temp;	
	Canvas canvas;
	Uri path;
	/**
	 * Row index of the last clicked item; it stays 0 until a click, so a request made before any
	 * click uses the first sorted item.
	 */
	int cod_promo;
	/**
	 * Either TIPO_PROMOCION or TIPO_OFERTA; it decides how images load, which table and image path
	 * are sent, and whether a party is looked up.
	 */
	int tipo;
	public static final int TIPO_PROMOCION = 0;
	public static final int TIPO_OFERTA = 1;
		
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Pool.setApplicationLaunch(true);    
        contexto = this;
        cod_promo = 0;

    	Bundle extras = getIntent().getExtras();
        // The extras must exist and "datos" must hold an ArrayList of Promocion, which is cast
        // below.
        Serializable datos =  extras.getSerializable("datos");
        tipo = extras.getInt("tipo");		

        font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font));
        
        setContentView(R.layout.activity_promos_principal);
        
        ((TextView)findViewById(R.id.Titulo_promos)).setTypeface(font);
        
        promociones = (ArrayList<Promocion>)datos;
        // Sorting uses Promocion's natural ordering and happens before the adapter is built, so
        // adapter positions match list indexes.
        Collections.sort(promociones);
        
        // The adapter is created only after every image has loaded, so the list appears all at
        // once.
        new cargarImagenesPromos().execute();        
    
    }
    
	
	public void solicitarCodigoPromo(View v){
		new solicitudPromo().execute();
	}
	
	class cargarImagenesPromos extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPostExecute(Void result) {		
			//Preparar el adaptador con la lista de promociones
			super.onPostExecute(result);
		    adapter = new AdaptadorPromosFiestas(contexto, promociones);
		    setListAdapter(adapter);
			
			progreso.dismiss();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the shared field so onPostExecute can dismiss this same dialog.
			progreso = ProgressDialog.show(contexto, "Wait please...",
					"Downloading promos...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Images load one promotion after another on the single background thread.
			for(Promocion p : promociones){
				p.cargarImagenes(tipo);
			}
			
			return null;
		}
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Remembered so solicitudPromo, which runs later, requests the item shown in the panel.
		cod_promo = position;
		Promocion promo = promociones.get(position);
		// A one-byte array is not decoded into a bitmap, but it still gets the click listener
		// below; only null gets neither.
		byte[] img = promo.getStrip2();
		
		// Inflated without a parent; it is attached by hand to layoutPromoInfo at the end.
		final View vistaPromo = getLayoutInflater().inflate(R.layout.fragment_promos, null, true);
		
		((TextView) vistaPromo.findViewById(R.id.txt_promo_detalles_ppal)).setText(promo.getTexto_peque_en());
		((TextView) vistaPromo.findViewById(R.id.txt_promo_detalles_ppal)).setTypeface(font);
		((TextView) vistaPromo.findViewById(R.id.txt_promo_precio_ppal)).setText(promo.getTexto_grande_en());
		((TextView) vistaPromo.findViewById(R.id.txt_promo_precio_ppal)).setTypeface(font);
		((TextView) vistaPromo.findViewById(R.id.txt_promo_title_ppal)).setText(promo.getTitulo_en());
		((TextView) vistaPromo.findViewById(R.id.txt_promo_title_ppal)).setTypeface(font);
		((Button) vistaPromo.findViewById(R.id.btn_get_promo)).setTypeface(font);
		
		vistaPromo.findViewById(R.id.btn_get_promo).setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				solicitarCodigoPromo(v);				
			}
		});
    	
    	if (img != null && img.length != 1)
    		((ImageButton)vistaPromo.findViewById(R.id.imagenCargaPromo)).setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
    	// DetallePromo decodes the strip, so a promotion without one stays here.
    	if (img != null)
    		vistaPromo.findViewById(R.id.imagenCargaPromo).setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// The detail activity receives the whole clicked Promocion, the local one
    				// rather than the field.
    				startActivity(new Intent(contexto, DetallePromo.class).putExtra("datos", promo));
    			}
    		});
    	
    	((LinearLayout)findViewById(R.id.layoutPromoInfo)).removeAllViews();    	
    	((LinearLayout)findViewById(R.id.layoutPromoInfo)).addView(vistaPromo);    	
	}
	
	class solicitudPromo extends AsyncTask<Integer, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Reads cod_promo off the UI thread and stores the chosen item in the field promo.
			promo = promociones.get(cod_promo);
			String android_id = Utils.generatePhoneId();
			// An offer's id_fiesta holds its sponsor's id: only a promotion needs its party.
			Fiesta f = tipo == TIPO_PROMOCION ? Pool.getFiesta(contexto, Integer.parseInt(promo.getId_fiesta()), false) : null;
			
			// The request goes ahead for offers (f is null) or when the party lookup gives a real
			// id; a Fiesta with id -1 skips everything and returns false, so the error toast
			// appears.
			if(f == null || f.getId_fiesta() != -1){
		    	url = URI+"/generarPass.php?"; 
		    	Document salida;
		    	String pathImagenes = "", nombreTabla = ""; 
		    	
		    	// A tipo other than the two constants leaves the table name and image path empty.
		    	switch(tipo){
		    	case TIPO_PROMOCION: nombreTabla = "PROMOCIONES"; pathImagenes = "http://promos.example/img/promociones/promocion_"+promo.getId_promocion(); break;
		    	case TIPO_OFERTA: pathImagenes = "http://promos.example/img/ofertas_sponsors/oferta_"+promo.getId_promocion(); nombreTabla ="OFERTAS_SPONSORS"; break;
		    	}
		    	
		    	try {
		    		// Sends every pass field as a POST form, with empty hours for offers, and
		    		// parses the reply as a document.
		    		salida = Jsoup.connect(url)
		    			.data("userToken", android_id)
		    			.data("idPromocion", promo.getId_promocion())
		    			.data("titulo", promo.getTitulo_en())
		    			.data("descripcion", promo.getDescripcion_en())
		    			.data("textoGrande", promo.getTexto_grande_en())
		    			.data("textoPeque", promo.getTexto_peque_en())
		    			.data("fecha", promo.getFecha_inicio())
		    			.data("horaInicio", f == null ? "" : f.getHora_inicio())
		    			.data("horaFin", f == null ? "" : f.getHora_fin())
		    			.data("datosContacto", promo.getDatos_contacto())
		    			.data("latitud", promo.getLatitud())
		    			.data("longitud", promo.getLongitud())
		    			.data("passTypeIdentifier", "YOUR_PASS_TYPE_IDENTIFIER")
		    			.data("pathImagenes", pathImagenes)
		    			.data("teamIdentifier", "YOUR_TEAM_IDENTIFIER")
		    			.data("nombreCliente", "whi")
		    			.data("nombreTabla", nombreTabla)
		    			.method(Connection.Method.POST)
		    			.execute()
		    			.parse();
		    		
		    		
		    		// The text of the first "string" element is a path appended to the base URI.
		    		url = URI + salida.getElementsByTag("string").get(0).text();		    		
		    		
		    		
		    		// Takes the second-to-last path segment as the temporary id; for example
		    		// ".../tmp/abc123/pass.pkpass" gives "abc123", used in the delete request.
		    		temp = url.split("/")[url.split("/").length-2];
		    		HttpURLConnection urlConnection;
					urlConnection = (HttpURLConnection)new URL(url).openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(true);
					 
					// connect
					urlConnection.connect();
					
					 
					// set the path where we want to save the file
					File carpeta = new File(Environment.getExternalStorageDirectory(), "LanleVex");
					// mkdir's result is not checked; a failure shows up when the file is opened
					// for writing.
					if (!carpeta.exists())
						carpeta.mkdir();
					
					// Only spaces are replaced, so other characters in the title reach the file
					// name.
					String filename = (promo.getTitulo_en()+"_"+promo.getId_promocion()).replace(" ", "_") + ".pkpass";
					// create a new file, specifying the path, and the filename
					// which we want to save the file as.
					File file = new File(carpeta, filename);
					
					// Comparing canonical paths rejects a name that would resolve outside the
					// folder, such as a title containing "../" or "/".
					if (!carpeta.getCanonicalFile().equals(file.getCanonicalFile().getParentFile()))
						throw new IOException("Invalid file name: " + filename);
					
					// A previous download of the same pass is replaced.
					if(file.exists()) file.delete();
					
					
					// this will be used to write the downloaded data into the file we created
					FileOutputStream fileOutput = new FileOutputStream(file);
					 
					// this will be used in reading the data from the internet
					InputStream inputStream = urlConnection.getInputStream();
					 
					// create a buffer...
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					 
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while ( (bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);

					}
					// close the output stream when complete //
					fileOutput.close();
					
					// onPostExecute reads this to launch the viewer.
					path = Uri.fromFile(file);
					
					// ask the server to remove the temporary pass
					HttpURLConnection borrado = (HttpURLConnection)new URL(URI + "/borrarTemporalPorId.php?idTemp="+temp).openConnection();
					
					borrado.connect();
					// Opening the input stream is what makes the delete request actually run; the
					// body is not read.
					borrado.getInputStream();
					borrado.disconnect();
					
					} catch (MalformedURLException e) {
						return false;
					} catch (IOException e) {
						return false;
					} catch (NullPointerException e){
						return false;
					}
					
			// True only after the file is written and the delete request has been sent; every
			// caught failure above returns false instead.
			return true;
			}
			else{
				return false;
			}
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			progreso.dismiss();
			if(result){
		        final Intent intent = new Intent(Intent.ACTION_VIEW);
		        // The pkpass MIME type picks an app that handles passes; if there is none,
		        // startActivity throws and the install dialog appears.
		        intent.setDataAndType(path, "application/pkpass");
		        try {
		            startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		        	
		        	AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		        	builder.setTitle("App not present!");
		        	builder.setMessage("To view promotions you need download a Passbook App.\nDo you want to download from Google Play now?");
		        	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.cancel();
		    				String pkg = "tw.com.freedi.passbook";
		    				try {
		    				    // Tries the store app through the market scheme first and falls
		    				    // back to the web store page when nothing handles it.
		    				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ pkg)));
		    				} catch (android.content.ActivityNotFoundException anfe) {
		    				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
		    				}
		    			}
		    			});
		        	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.cancel();			
		    			}
		    		});
		        	builder.create().show();
		        }
			}
			else
				Toast.makeText(contexto, "Error while downloading promotion", Toast.LENGTH_LONG).show();
			
		}
		
		@Override
		protected void onPreExecute() {
			progreso = ProgressDialog.show(contexto, "Wait please...",
					"Requesting promotion...", true);
		}
		
	}

}
