package es.LanleVex.WhatHappensIbiza;

/*
 * Banner de publicidad leido de la tabla BANNERS; tipo es "grande" o "peque"
 */
public class Banner {
	private int id_banner;
	private String nombre;
	private String tipo_banner;
	public String web;
	private String fecha_inicio;
	private String fecha_fin;
	private byte[] imagen;

	public Banner(int id_banner, String nombre, String tipo_banner, String web, String fecha_inicio, String fecha_fin) {
		this.id_banner = id_banner;
		this.nombre = nombre;
		this.tipo_banner = tipo_banner;
		this.web = web;
		this.fecha_inicio = fecha_inicio;
		this.fecha_fin = fecha_fin;
	}

	public String getWeb() {
		return web;
	}

	public String getTipo_banner() {
		return tipo_banner;
	}

	public String getFecha_inicio() {
		return fecha_inicio;
	}

	public String getFecha_fin() {
		return fecha_fin;
	}

	public byte[] getImagen() {
		return imagen;
	}

	public void cargarImagenes() {
		try {
			imagen = new Downloader().execute("http://media.example/img/banners/banner_" + this.id_banner + ".jpg").get();
		} catch (Exception ex) {
			imagen = null;
		}
		// El marcador de un byte -1 evita que Pool.getBanner vuelva a elegir este banner
		if (imagen == null) {
			imagen = new byte[1];
			imagen[0] = -1;
		}
	}
}
