package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Adaptador de las listas de DJs, locales, promotores y fiestas (MuestraLista y MuestraListaDJ).
 * Los iconos se descargan en segundo plano, una tarea por icono.
 */
public class AdaptadorLista extends BaseAdapter implements Filterable {
	private Activity contexto;
	private ArrayList<Object> todos, items;
	private Typeface font;
	/**
	 * Keyed by primary URL. A null value records that both URLs failed, so the row keeps the
	 * placeholder without another download.
	 */
	private HashMap<String, Bitmap> iconos = new HashMap<String, Bitmap>();
	/**
	 * In-flight downloads by primary URL, so a row whose icon is still loading reuses the running
	 * task instead of starting another.
	 */
	private HashMap<String, CargaIcono> tareas = new HashMap<String, CargaIcono>();

	public AdaptadorLista(Activity contexto, ArrayList<Object> items) {
		this.contexto = contexto;
		this.todos = items;
		this.items = items;
		font = Typeface.createFromAsset(contexto.getAssets(), contexto.getResources().getString(R.string.font));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	// El id de la fila es el del propio DJ, local, promotor o fiesta
	@Override
	public long getItemId(int position) {
		Object o = items.get(position);
		if (o instanceof DJ) return ((DJ) o).getId_dj();
		if (o instanceof Sitio) return ((Sitio) o).getId_local();
		if (o instanceof Promotor) return ((Promotor) o).getId_promotor();
		return ((Fiesta) o).getId_fiesta();
	}

	private String getNombre(Object o) {
		if (o instanceof DJ) return ((DJ) o).getNombre();
		if (o instanceof Sitio) return ((Sitio) o).getNombre();
		if (o instanceof Promotor) return ((Promotor) o).getNombre();
		return ((Fiesta) o).getNombre();
	}

	private String[] getUrls(Object o) {
		if (o instanceof DJ) return new String[]{((DJ) o).getUrl(), ((DJ) o).getUrlAlternativa()};
		if (o instanceof Sitio) return new String[]{((Sitio) o).getUrl(), ((Sitio) o).getUrlAlternativa()};
		if (o instanceof Promotor) return new String[]{((Promotor) o).getUrl(), ((Promotor) o).getUrlAlternativa()};
		return new String[]{((Fiesta) o).getUrl(), ((Fiesta) o).getUrlAlternativa()};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View fila = convertView;
		if (fila == null)
			fila = contexto.getLayoutInflater().inflate(R.layout.fila_lista, parent, false);
		Object o = items.get(position);

		TextView nombre = (TextView) fila.findViewById(R.id.textViewFilaNombre);
		nombre.setTypeface(font);
		nombre.setText(getNombre(o));

		TextView detalle = (TextView) fila.findViewById(R.id.textViewFilaDetalle);
		if (o instanceof Fiesta) {
			Fiesta f = (Fiesta) o;
			detalle.setText(f.getFecha() + "  " + f.getHora_inicio() + "-" + f.getHora_fin());
			detalle.setTypeface(font);
			detalle.setVisibility(View.VISIBLE);
		} else {
			detalle.setVisibility(View.GONE);
		}

		// Lista de notificaciones: el content description lleva el id del local (MuestraLista.onCheckBoxClicked)
		CheckBox check = (CheckBox) fila.findViewById(R.id.checkBoxFila);
		// Only type 5 shows check boxes, and each item of that list is cast to Sitio, so it must
		// hold venues only. A ticked box means the venue is not excluded.
		if (contexto instanceof MuestraLista && ((MuestraLista) contexto).getTipo() == 5) {
			check.setContentDescription("" + ((Sitio) o).getId_local());
			check.setChecked(!((Sitio) o).isExcluido());
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}

		ImageView icono = (ImageView) fila.findViewById(R.id.imageViewFilaIcono);
		String[] urls = getUrls(o);
		// The tag marks which URL this row now wants; CargaIcono compares it before painting a row
		// that may have been reused.
		icono.setTag(urls[0]);
		// containsKey is used rather than a null test, so a cached failure shows the placeholder
		// instead of being retried.
		if (iconos.containsKey(urls[0])) {
			ponerIcono(icono, iconos.get(urls[0]));
		} else {
			icono.setImageDrawable(contexto.getResources().getDrawable(R.drawable.dj_default));
			CargaIcono tarea = tareas.get(urls[0]);
			if (tarea == null) {
				tarea = new CargaIcono(urls[0]);
				tareas.put(urls[0], tarea);
				tarea.execute(urls);
			}
			// The newest row asking for a URL replaces any earlier one, so each task paints at
			// most one view.
			tarea.vista = icono;
		}
		return fila;
	}

	private void ponerIcono(ImageView icono, Bitmap bmp) {
		if (bmp != null)
			icono.setImageBitmap(bmp);
		else
			icono.setImageDrawable(contexto.getResources().getDrawable(R.drawable.dj_default));
	}

	// Para las descargas de iconos que siguen en marcha
	public void clearDowload() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so nothing is cached
		// for these URLs and a later getView starts fresh.
		for (CargaIcono tarea : tareas.values())
			tarea.cancel(true);
		tareas.clear();
	}

	// Filtra por nombre, sin distinguir mayusculas (buscador de la lista de DJs)
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<Object> filtrados = new ArrayList<Object>();
				// A null constraint becomes "", which every non-null name contains, so the full
				// list comes back; items whose name is null are dropped.
				String texto = constraint == null ? "" : constraint.toString().toUpperCase();
				for (Object o : todos) {
					if (getNombre(o) != null && getNombre(o).toUpperCase().contains(texto))
						filtrados.add(o);
				}
				FilterResults resultados = new FilterResults();
				resultados.values = filtrados;
				resultados.count = filtrados.size();
				return resultados;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				items = (ArrayList<Object>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	/*
	 * Descarga el icono de getUrl(), o de getUrlAlternativa() si falla;
	 * si fallan las dos queda dj_default
	 */
	class CargaIcono extends Downloader {
		String url;
		ImageView vista;

		CargaIcono(String url) {
			this.url = url;
		}

		@Override
		protected byte[] doInBackground(String... urls) {
			for (String u : urls) {
				byte[] datos = super.doInBackground(u);
				// Two bytes or fewer count as a failure and move on to the alternative URL.
				if (datos != null && datos.length > 2)
					return datos;
				if (isCancelled())
					break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] datos) {
			Bitmap bmp = datos == null ? null : BitmapFactory.decodeByteArray(datos, 0, datos.length);
			iconos.put(url, bmp);
			tareas.remove(url);
			// La fila puede haberse reciclado para otro elemento
			if (vista != null && url.equals(vista.getTag()))
				ponerIcono(vista, bmp);
		}
	}
}
