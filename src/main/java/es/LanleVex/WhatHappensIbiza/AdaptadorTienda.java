/*
 * Fills celda_tienda grid cells from a Vector of Tienda, each with its name in the app font and
 * its icon or the dj_default placeholder.
 */
package es.LanleVex.WhatHappensIbiza;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

/*
 * Una celda del grid de tiendas por tienda: su icono y su nombre
 */
public class AdaptadorTienda extends BaseAdapter {
	/**
	 * Typed as ActividadTienda, so only that screen can build this adapter.
	 */
	private ActividadTienda contexto;
	private Vector<Tienda> tiendas;
	private Typeface font;

	public AdaptadorTienda(ActividadTienda contexto, Vector<Tienda> tiendas) {
		this.contexto = contexto;
		this.tiendas = tiendas;
		font = Typeface.createFromAsset(contexto.getAssets(), contexto.getResources().getString(R.string.font));
	}

	@Override
	public int getCount() {
		return tiendas.size();
	}

	@Override
	public Object getItem(int position) {
		return tiendas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The cell id is the position in the Vector.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when the grid hands one over, inflating only when it is null.
		View celda = convertView;
		if (celda == null)
			celda = contexto.getLayoutInflater().inflate(R.layout.celda_tienda, parent, false);
		Tienda tienda = tiendas.get(position);

		TextView nombre = (TextView) celda.findViewById(R.id.textViewTiendaNombre);
		nombre.setTypeface(font);
		nombre.setText(tienda.getNombre());

		// Como en ActividadTiendaDetalle: sin icono o con el marcador de un byte, dj_default
		ImageView icono = (ImageView) celda.findViewById(R.id.imageViewTiendaIcono);
		byte[] datos = tienda.getIcono();
		// decodeByteArray yields null for data it cannot read, which leaves the cell with no image
		// rather than the placeholder.
		if (datos != null && datos.length > 1)
			icono.setImageBitmap(BitmapFactory.decodeByteArray(datos, 0, datos.length));
		else
			icono.setImageDrawable(contexto.getResources().getDrawable(R.drawable.dj_default));
		return celda;
	}
}
