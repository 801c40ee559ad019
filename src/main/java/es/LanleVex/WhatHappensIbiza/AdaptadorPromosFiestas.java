/*
 * Builds one fila_promo row per Promocion, showing its English title in the app font and its logo
 * when the logo holds more than two bytes.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * Una fila por promocion: su logo (si lo tiene) y su titulo en ingles
 */
public class AdaptadorPromosFiestas extends BaseAdapter {
	private Activity contexto;
	private ArrayList<Promocion> promociones;
	private Typeface font;

	public AdaptadorPromosFiestas(Activity contexto, ArrayList<Promocion> promociones) {
		this.contexto = contexto;
		// The list is held by reference, so changes to it show after notifyDataSetChanged.
		this.promociones = promociones;
		font = Typeface.createFromAsset(contexto.getAssets(), contexto.getResources().getString(R.string.font));
	}

	@Override
	public int getCount() {
		return promociones.size();
	}

	@Override
	public Object getItem(int position) {
		return promociones.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it changes if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View fila = convertView;
		if (fila == null)
			fila = contexto.getLayoutInflater().inflate(R.layout.fila_promo, parent, false);
		Promocion promo = promociones.get(position);

		TextView titulo = (TextView) fila.findViewById(R.id.textViewPromoTitulo);
		titulo.setTypeface(font);
		// The English title is used whatever the device language.
		titulo.setText(promo.getTitulo_en());

		// Sin logo, o con el marcador de un byte -1, no se muestra imagen
		ImageView logo = (ImageView) fila.findViewById(R.id.imageViewPromoLogo);
		byte[] datos = promo.getLogo();
		// Needs more than two bytes, so null, one-byte and two-byte logos all hide the image.
		if (datos != null && datos.length > 2) {
			logo.setImageBitmap(BitmapFactory.decodeByteArray(datos, 0, datos.length));
			logo.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the title takes the freed space.
			logo.setVisibility(View.GONE);
		}
		return fila;
	}
}
