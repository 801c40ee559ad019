/*
 * Shows one promotion passed in the launching intent's extras under datos: its second strip image
 * decoded from bytes, and its English title and short text in the app font.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public class DetallePromo extends Activity {

	Typeface font;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Pool.setApplicationLaunch(true);
		
		font = Typeface
				.createFromAsset(getAssets(), getResources().getString(R.string.font));
		

		setContentView(R.layout.activity_detalle_promo);
		Promocion promo = (Promocion) getIntent().getExtras().getSerializable("datos");
		((ImageView)findViewById(R.id.imgPedirPromo)).setImageBitmap(BitmapFactory.decodeByteArray(promo.getStrip2(),0,promo.getStrip2().length));
		((TextView)findViewById(R.id.txtPedirPromoArriba)).setText(promo.getTitulo_en());
		((TextView)findViewById(R.id.txtPedirPromoArriba)).setTypeface(font);
		((TextView)findViewById(R.id.txtPedirPromoAbajo)).setText(promo.getTexto_peque_en());
		((TextView)findViewById(R.id.txtPedirPromoAbajo)).setTypeface(font);
		
		((ScrollView)findViewById(R.id.scrollView1)).fullScroll(View.FOCUS_UP);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so no menu entries appear.
		return true;
	}

}
