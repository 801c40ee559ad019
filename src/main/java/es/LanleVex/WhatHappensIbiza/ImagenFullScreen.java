/*
 * Shows the image bytes passed in the "imagen" extra full screen in a TouchImageView, with a
 * placeholder drawable when there are none. When "anuncio" is true, tapping the image opens the
 * "url" extra in a browser.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ImagenFullScreen extends Activity {
 private ImageView imagen;
 private ImageButton botonCerrar;
 Bundle extras;
 Boolean anuncio;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Pool.setApplicationLaunch(true);
		setContentView(R.layout.activity_imagen_full_screen);
		
		extras = getIntent().getExtras();
		byte[] datosI = getIntent().getByteArrayExtra("imagen");
		// getBoolean returns false when the extra is absent, so such intents get no click handler.
		anuncio = extras.getBoolean("anuncio");
		
		imagen = (TouchImageView)findViewById(R.id.imageViewFullScreen);
		if(anuncio){
			imagen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uriweb = extras.getString("url");
					if(!(uriweb.startsWith("N/") || uriweb.startsWith("null") || uriweb.equals(""))){
						if(!uriweb.startsWith("http")){uriweb="http://"+uriweb;}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriweb));
						startActivity(browserIntent);
					}	
				}
			});
		}
		
		botonCerrar = (ImageButton) findViewById(R.id.imageButtonCerrarIfull);		
		if(datosI != null){  
				// Two bytes or fewer shows the placeholder, which covers the one-byte marker used
				// for a failed poster download.
				if(datosI.length>2)
					imagen.setImageBitmap(BitmapFactory.decodeByteArray(datosI, 0, datosI.length));
				else
					imagen.setImageDrawable(getResources().getDrawable(R.drawable.cartel_no_disponible));	
			return; 
			}
		imagen.setImageDrawable(getResources().getDrawable(R.drawable.cartel_no_disponible));	 	
		}	
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.animator.slidesube, R.animator.slidebaja);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Goes through onBackPressed so the slide animation also applies on close.
	 */
	public void volver(View v){
		this.onBackPressed();
	}
}
