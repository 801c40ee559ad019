package es.LanleVex.WhatHappensIbiza;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLWorker extends SQLiteAssetHelper{
	
	/**
	 * En esta clase se centralizan todas las consultas a la base de datos, interna y a los webservices
	 */
	
	private static final String DB_NAME = "LanleVex";
	public static final String URI = "http://api.example/webservice/";
	private static final String URI_UPDATE = "http://api.example/webservice/php/devolverFechaActualizacionParaTabla.php?tabla=";

	protected static final int CAMPO_DJ=1,CAMPO_FIESTA=2,CAMPO_PROMOTOR=3;
	private Context contexto;

	
	//CONSTANTES PARA EL HASHMAP
	protected static final String TABLAS[]={"DJS","FIESTAS","LOCALES","PROMOTORES","REL_DJS_FIESTAS","REL_PROMOTORES_FIESTAS","SPONSORS","TIENDAS","BANNERS","OFERTAS_SPONSORS"};
	private static final String SERVICIOS[]={"devolverDjsDesdeFecha?fecha=","devolverFiestas_v2.php","androidDevolverLocalesDesdeFecha?fecha=","devolverPromotoresDesdeFecha?fecha=","devolverRelDjsFiestas.php","devolverRelPromotoresFiestas.php","devolverSponsorsDesdeFecha?fecha=","devolverTiendas_v2","devolverBanners_v2","obtener_descripcionSponsor.php"};
	
	//CONSTANTES PARA EL HASHMAP DE KEYS
	private static final String QUERY_LOCALES[]={"id_local","nombre","descripcion_en","descripcion_es","telefono","web","facebook","twitter","reserva_VIP","latitud","longitud","premium","tipo_en","tipo_es","prioridad","enlace_muchoticket",	"carrusel","notificaciones","promociones"};
	private static final String QUERY_BANNERS[]={"id_banner","nombre","tipo","web","fecha_inicio","fecha_fin"};
	
	
	private static final String QUERY_SPONSORS[]={"id_sponsor","nombre","web","twitter","facebook","premium"};
	
	//FIESTAS MAS MENOS 1
	private static final String QUERY_MASMENOS1[]={"id_fiesta","id_local","nombre","tipo_en","tipo_es","informacion_en","informacion_es","hora_inicio","hora_fin","fecha","precio","video","gay_friendly","codigo_muchoticket"};
	private static final String QUERY_DJ_ID[]={"id_dj","nombre","bio_en","bio_es","mail_contacto","soundcloud","twitter","web"};
	private static final String QUERY_DJS_FIESTAS[]={"id_fiesta","id_local","nombre","tipo_en","tipo_es","informacion_en","informacion_es","hora_inicio","hora_fin","fecha","precio","video","gay_friendly","codigo_muchoticket"};
	private static final String QUERY_RelDjsFiestasParaIdDj[]={"id_dj","id_fiesta","borrado"};
	private static final String QUERY_devolverSponsorsParaIdSponsor[]={"id_sponsor","nombre","web","twitter","facebook","premium"};
	private static final String QUERY_devolverOfertaSponsorParaIdSponsor[]={"id_oferta","id_sponsor","titulo_en","titulo_es","descripcion_en","descripcion_es","texto_grande_en","texto_grande_es","texto_peque_en","texto_peque_es","fecha_inicio","fecha_fin","datos_contacto","latitud","longitud"};
	private static final String QUERY_devolverPromotoresAPartirDelIdPromotor[]={"id_promotor","nombre","descripcion_en","descripcion_es","video","premium","web","facebook","twitter"};
	private static final String QUERY_devolverTiendas_v2[]={"id_tienda","nombre","web","descripcion_en","descripcion_es","facebook","twitter","latitud","longitud"};
	private static final String QUERY_devolverLocalesParaIdLocal_v2[]={"id_local","nombre","descripcion_en","descripcion_es","telefono","web","facebook","twitter","reserva_VIP","latitud","longitud","premium","tipo_en","tipo_es","prioridad","enlace_muchoticket",	"carrusel","notificaciones","promociones"};
	private static final String QUERY_devolverFiestaParaIdFiesta_v2[]={"id_fiesta","nombre","tipo_en","tipo_es","informacion_en","informacion_es","hora_inicio","hora_fin","fecha","precio","video","gay_friendly","codigo_muchoticket"};
	private static final String QUERY_devolverRelPromotoresFiestasParaIdFiesta[]={"id_promotor","id_fiesta","borrado"};
	private static final String QUERY_devolverPromocionParaIdFiesta[]={"id_promocion","id_fiesta","titulo_en","titulo_es","descripcion_en","descripcion_es","texto_grande_en","texto_grande_es","texto_peque_en","texto_peque_es","fecha_inicio","fecha_fin","datos_contacto","latitud","longitud","destacada"};
	private static final String QUERY_devolverRelPromotoresFiestasParaIdPromotor[]={"id_promotor","id_fiesta","borrado"};
	
	
	//TEMA DE KEYS
	
	HashMap<String,String[]> HASH_KEYS;
	HashMap<String,String> HASH_SERVICIOS;
	HashMap<String,Integer> HASH_CAMPOS;
	
	public static final int CAMPOS[]={8,14,19,9,2,2,6,9,6,3};
	
	public SQLWorker(Context context,int version) {
		super(context, DB_NAME, null, version);
		contexto=context;
		//CREAMOS EL HASHMAP
		HASH_SERVICIOS=new HashMap<String, String>();
		HASH_CAMPOS=new HashMap<String, Integer>();
		HASH_KEYS= new HashMap<String,String[]>();
		for (int i=0;i<TABLAS.length;i++){
			HASH_SERVICIOS.put(TABLAS[i],SERVICIOS[i]);
			HASH_CAMPOS.put(TABLAS[i],CAMPOS[i]);
		}
		HASH_KEYS.put("devolverLocalesAPartirDelIdDelLocal?idLocal=",QUERY_LOCALES);
		HASH_KEYS.put("devolverBanners_v2",QUERY_BANNERS);
		HASH_KEYS.put("devolverSponsorsAPartirDelIdSponsor?idSponsor=",QUERY_SPONSORS);
		HASH_KEYS.put("devolverFiestasMasMenos1",QUERY_MASMENOS1);
		HASH_KEYS.put("devolverDjsParaIdDj",QUERY_DJ_ID);
		HASH_KEYS.put("devolverFiestasParaIdDj",QUERY_DJS_FIESTAS);
		HASH_KEYS.put("devolverRelDjsFiestasParaIdDj",QUERY_RelDjsFiestasParaIdDj);
		HASH_KEYS.put("devolverSponsorsParaIdSponsor",QUERY_devolverSponsorsParaIdSponsor);
		HASH_KEYS.put("devolverOfertaSponsorParaIdSponsor",QUERY_devolverOfertaSponsorParaIdSponsor);
		HASH_KEYS.put("devolverDjsAPartirDelIdDj",QUERY_DJ_ID);
		HASH_KEYS.put("devolverPromotoresAPartirDelIdPromotor",QUERY_devolverPromotoresAPartirDelIdPromotor);
		HASH_KEYS.put("devolverTiendas_v2",QUERY_devolverTiendas_v2);
		HASH_KEYS.put("devolverTiendaParaIdTienda", QUERY_devolverTiendas_v2);
		HASH_KEYS.put("devolverLocalesParaIdLocal_v2", QUERY_devolverLocalesParaIdLocal_v2);
		HASH_KEYS.put("devolverFiestaParaIdFiesta_v2", QUERY_DJS_FIESTAS);
		HASH_KEYS.put("devolverRelDjsFiestasParaIdFiesta", QUERY_RelDjsFiestasParaIdDj);
		HASH_KEYS.put("devolverRelPromotoresFiestasParaIdFiesta", QUERY_devolverRelPromotoresFiestasParaIdFiesta);
		HASH_KEYS.put("devolverPromocionParaIdFiesta", QUERY_devolverPromocionParaIdFiesta);
		HASH_KEYS.put("devolverFiestasMesAnio", QUERY_DJS_FIESTAS);
		HASH_KEYS.put("devolverPromotorConIdPromotor",QUERY_devolverPromotoresAPartirDelIdPromotor);
		HASH_KEYS.put("devolverFiestasParaIdPromotor",QUERY_DJS_FIESTAS);
		HASH_KEYS.put("devolverPromocionesVigentes",QUERY_devolverPromocionParaIdFiesta);
		HASH_KEYS.put("devolverRelPromotoresFiestasParaIdPromotor",QUERY_devolverRelPromotoresFiestasParaIdPromotor);
		setForcedUpgradeVersion(version);

	}
	
	/**
	 * Este método descarga las fechas de actualización y actualiza las tablas que hayan cambiado o que estén vacías.
	 */
	public void comprobarUpdatesNoAsync(){
		//PRIMERO NOS BAJAMOS LA ÚLTIMA FECHA DE CADA TABLA DE LA BD, LUEGO COMPROBAMOS LA LOCAL, LA COMPARAMOS Y SI HAN CAMBIADO LAS DIFERENCIAS ACTUALIZAMOS LA LOCAL Y LUEGO LA TABLA DE LA BD
		SQLiteDatabase db =this.getReadableDatabase();
		try{
			URL url=new URL(URI+"devolverFechaActualizacionCompleta.php");
			String[][] resultado=pedirDatos(url, 2);
			for(String[] tabla:resultado){//POR CADA TABLA HACEMOS UNA ACTUALIZACION
				if (!esTablaConocida(tabla[0]))
					continue;
				String indicadorLocal=this.getFechaActualizacionLocal(tabla[0]);
				String indicadorNuevoBD=tabla[1];
				long longIndicadorLocal=Long.parseLong(indicadorLocal.replace("-", "").replace(" ", "").replace(":",""));
				long longIndicadorNuevoBD=Long.parseLong(indicadorNuevoBD.replace("-", "").replace(" ", "").replace(":",""));
				if(longIndicadorNuevoBD>longIndicadorLocal)//ACTUALIZAMOS LA TABLA USANDO EL NUEVO INDICADOR
					actualizarTabla(tabla[0], indicadorNuevoBD);
			}
			//ACTUALIZAMOS BANNERS Y SPONSORS
			actualizarTabla(LISTA_TABLAS.BANNERS, "");
			actualizarTabla(LISTA_TABLAS.OFERTAS_SPONSORS, "");
//Y AHORA VAMOS A COMPROBAR LAS TABLAS A VER QUE TIENEN ALGUNA FILA POR LO MENOS SI NO...LA CHETAMOS
			db=this.getReadableDatabase();
			Cursor c;
			for(String[] tabla:resultado){
				if (!esTablaConocida(tabla[0]))
					continue;
				c=db.rawQuery("select count(*) from "+tabla[0],null);
				while(c.moveToNext()){
					if(c.getInt(0)==0)//COMO NO TIENE FILAS LA ACTUALIZA DESDE CERO
						actualizarTabla(tabla[0], tabla[1]);
				}
				c.close();
			}
			c=db.rawQuery("select count(*) from BANNERS",null);
			while (c.moveToNext()){
				if (c.getInt(0)==0){
					actualizarTabla(LISTA_TABLAS.BANNERS, "");
				}
			}
			c.close();
			c=db.rawQuery("select count(*) from OFERTAS_SPONSORS",null);
			while (c.moveToNext()){
				if (c.getInt(0)==0){
					actualizarTabla(LISTA_TABLAS.OFERTAS_SPONSORS, "");
				}
			}
			c.close();
		}catch(Exception e){
		}
	}
	class TareaUpdate extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try{
				URL url=new URL(URI+"devolverFechaActualizacionCompleta.php");
				String[][] resultado=pedirDatos(url, 2);
				for(String[] tabla:resultado){//POR CADA TABLA HACEMOS UNA ACTUALIZACION
					if (!esTablaConocida(tabla[0]))
						continue;
					if (tabla[0].equals(LISTA_TABLAS.BANNERS) || tabla[0].equals(LISTA_TABLAS.OFERTAS_SPONSORS)){
						actualizarTabla(tabla[0], "");
					} else{
						String indicadorLocal=getFechaActualizacionLocal(tabla[0]);
						String indicadorNuevoBD=tabla[1];
						long longIndicadorLocal=Long.parseLong(indicadorLocal.replace("-", "").replace(" ", "").replace(":",""));
						long longIndicadorNuevoBD=Long.parseLong(indicadorNuevoBD.replace("-", "").replace(" ", "").replace(":",""));
						if(longIndicadorNuevoBD>longIndicadorLocal)//ACTUALIZAMOS LA TABLA USANDO EL NUEVO INDICADOR
							actualizarTabla(tabla[0], indicadorNuevoBD);
					}
				}

			}catch(Exception e){
			}
			return null;
		}
		
	}
	/**
	 * Comprueba si hubo actualizaciones en los datos y si es así los descarga y sobreescribe los antiguos de forma asíncrona.
	 */
	public void comprobarUpdates(){
		TareaUpdate tarea=new TareaUpdate();
		tarea.execute();
		
	}
	class TareaTabla extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			String tabla = params[0];
			try{
				
				if (tabla.equals(LISTA_TABLAS.BANNERS) || tabla.equals(LISTA_TABLAS.OFERTAS_SPONSORS)){
					actualizarTabla(tabla, "");
				} else{
					URL url=new URL(URI_UPDATE+tabla);
					String fechaNuevaBD=pedirDatos(url, 1)[0][0];
					String fechaLocal = getFechaActualizacionLocal(tabla);
					if (fechaNuevaBD!=null){
						long longFechaActualizacionLocal=Long.parseLong(fechaLocal.replace("-", "").replace(" ", "").replace(":",""));
						long longFechaActualizacionNuevaBD=Long.parseLong(fechaNuevaBD.replace("-", "").replace(" ", "").replace(":",""));
						if(longFechaActualizacionNuevaBD>longFechaActualizacionLocal)
							actualizarTabla(tabla, fechaNuevaBD);
					}
			}
				
			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
			
		}
		
	}
	/**
	 * Comprueba si hubo actualizaciones en la tabla indicada y si es así los descarga y sobreescribe los antiguos de forma asíncrona.
	 */
	public void comprobarTabla(String tabla){
		TareaTabla tarea=new TareaTabla();
		tarea.execute(tabla);

	}
	public void comprobarTablaNoAsync(String tabla){
		try{
				
				if (tabla.equals(LISTA_TABLAS.BANNERS) || tabla.equals(LISTA_TABLAS.OFERTAS_SPONSORS)){
					actualizarTabla(tabla, "");
				}
				else{
					URL url=new URL(URI_UPDATE+tabla);
					String fechaNuevaBD=pedirDatos(url, 1)[0][0];
					String fechaLocal = getFechaActualizacionLocal(tabla);
					if (fechaNuevaBD!=null){
						long longFechaActualizacionLocal=Long.parseLong(fechaLocal.replace("-", "").replace(" ", "").replace(":",""));
						long longFechaActualizacionNuevaBD=Long.parseLong(fechaNuevaBD.replace("-", "").replace(" ", "").replace(":",""));
						if(longFechaActualizacionNuevaBD>longFechaActualizacionLocal)
							actualizarTabla(tabla, fechaNuevaBD);
					}
			}
				
			}catch (Exception e){
				e.printStackTrace();
			}
			
		
	}
	/**
	 * Devuelve una cadena con todos los días que hay fiesta en un determinado mes y año
	 */
	public String getDiasConFiestaParaMes(int mes,int anio,int codLocal){
		String retorno=",";
		SQLiteDatabase db=this.getReadableDatabase();
		int siguienteMes=mes+1;
		int siguienteAnio=anio;
		if (mes==12){
			siguienteMes=1;
			siguienteAnio++;
		}
		String strMes=""+mes;
		String strSiguienteMes=""+siguienteMes;
		if (strMes.length()==1){strMes="0"+strMes;}
		if (strSiguienteMes.length()==1){strSiguienteMes="0"+strSiguienteMes;}
		String consulta="SELECT distinct strftime('%d',fecha) FROM FIESTAS WHERE fecha between date('"+anio+"-"+strMes+"-01') and date('"+siguienteAnio+"-"+strSiguienteMes+"-01','-1 day') ";
		if (codLocal!=-1)
			consulta+=" and id_local="+codLocal;
		Cursor cursor=db.rawQuery(consulta, null);
		while (cursor.moveToNext()){
			retorno+=cursor.getString(0)+",";
		}
		cursor.close();
		return retorno.replace(",0", ",");
	}
	public int getMaxIdTabla(String nombreTabla){
		int retorno=0;
		String consulta="SELECT MAX(%%%) FROM "+nombreTabla;
		if (nombreTabla.equals(LISTA_TABLAS.DJS)){
			consulta=consulta.replace("%%%", "id_dj");
		}else if (nombreTabla.equals(LISTA_TABLAS.LOCALES)){
			consulta=consulta.replace("%%%", "id_local");
		}else if (nombreTabla.equals(LISTA_TABLAS.PROMOTORES)){
			consulta=consulta.replace("%%%", "id_promotor");
		}else if (nombreTabla.equals(LISTA_TABLAS.SPONSORS)){
			consulta=consulta.replace("%%%", "id_sponsor");
		}
		SQLiteDatabase db=getReadableDatabase();
		Cursor c=db.rawQuery(consulta, null);
		
		while(c.moveToNext()){
			retorno=c.getInt(0);
		}
		return retorno;
	}
	
	/*
	  Actualiza la base de datos local con los valores de la base de datos de servidores.
	*/
	public void actualizarTabla(String tabla, String newIndicador){
		boolean conId=false;
		SQLiteDatabase db=this.getWritableDatabase();
		// The helper hands every caller the same database: this reference is what the close below
		// releases, so the database stays open for the other threads and callers using it.
		db.acquireReference();
		try{
			if (!esTablaConocida(tabla))
				return;
			if (tabla.equals(LISTA_TABLAS.DJS)||tabla.equals(LISTA_TABLAS.LOCALES)||tabla.equals(LISTA_TABLAS.PROMOTORES)||tabla.equals(LISTA_TABLAS.SPONSORS))
				conId=true;
			URL url;
			String resultado[][];
			if (conId){
				String indicadorCompleto=Pool.getWorker().getFechaActualizacionLocal(tabla);
				url=new URL(URI+HASH_SERVICIOS.get(tabla)+URLEncoder.encode(indicadorCompleto,"UTF-8"));//COMPLETA LA CADENA
				resultado=pedirDatos(url, HASH_CAMPOS.get(tabla));
			}else{
				url=new URL(URI+HASH_SERVICIOS.get(tabla));
				resultado=pedirDatos(url, HASH_CAMPOS.get(tabla));
			}
			if(resultado!=null){
				if (!conId){
					db.execSQL("delete from '"+tabla+"'");//LIMPIA DE TODO!!!!
			}
				
				for(int i=0;i<resultado.length;i++){//CADA FILA, TENEMOS QUE HACER UNA INGENTA CONSULTA SQL :(
					String consulta="INSERT OR REPLACE INTO '"+tabla+"' VALUES (";
					for(int j=0;j<resultado[0].length;j++){
						consulta+="'"+resultado[i][j].replace("'", "''")+"',";
					}
					consulta=consulta.substring(0,consulta.length()-1);
					consulta+=");";
					db.execSQL(consulta);
				}
				if (!tabla.equals(LISTA_TABLAS.BANNERS) && !tabla.equals(LISTA_TABLAS.OFERTAS_SPONSORS)){
					db.execSQL("UPDATE ACTUALIZACIONES set fechaUltimaActualizacion=? WHERE tabla=?", new Object[]{newIndicador, tabla});
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			
			db.close();
		}

	}

	/*
	  Actualiza la base de datos local con las fiestas.
	*/
	public synchronized void actualizarFiestas(String result){
		SQLiteDatabase db=this.getWritableDatabase();
		db.acquireReference(); // released by the close below, as in actualizarTabla
		try{
			URL url=new URL(URI+result);
			String resultado[][]=pedirDatos(url, HASH_CAMPOS.get(LISTA_TABLAS.FIESTAS));
			if(resultado!=null){
				db.beginTransaction();
				for(int i=0;i<resultado.length;i++){//CADA FILA, TENEMOS QUE HACER UNA INGENTA CONSULTA SQL :(
					String consulta="INSERT OR REPLACE INTO FIESTAS(id_fiesta,id_local,nombre,tipo_en,tipo_es,informacion_en,informacion_es,hora_inicio,hora_fin,fecha,precio,video,gay_friendly,codigo_muchoticket) VALUES (";
					for(int j=0;j<resultado[0].length;j++)
						consulta+="'"+resultado[i][j].replace("'", "''")+"',";
					consulta=consulta.substring(0,consulta.length()-1);
					consulta+=") ";
					db.execSQL(consulta);
				}
				db.setTransactionSuccessful();
			}

		}catch(Exception e){
			e.printStackTrace();

		}finally{
			try{
				db.endTransaction();
				db.close();
			}catch(Exception e){
				
			}
		}				
	}

	/*
	  Actualiza la base de datos local con la relación DJ-Fiesta.
	*/
	public void actualizarRelDjsFiestas(int tipo,int idTipo){
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			db.acquireReference(); // released by the close below, as in actualizarTabla
			String result="";
			switch (tipo){
			case CAMPO_DJ:
				result="devolverRelDjsFiestasParaIdDj?idDj="+idTipo;
				break;
			case CAMPO_FIESTA:
				result="devolverRelDjsFiestasParaIdFiesta?idFiesta="+idTipo;
				break;
			default:
				return;
			}
			URL url=new URL(URI+result);
			String resultado[][]=pedirDatos(url, HASH_CAMPOS.get(LISTA_TABLAS.REL_DJS_FIESTAS));
			if(resultado!=null){
				for(int i=0;i<resultado.length;i++){//CADA FILA, TENEMOS QUE HACER UNA INGENTA CONSULTA SQL :(
					String consulta="INSERT OR REPLACE INTO REL_DJS_FIESTAS(id_dj,id_fiesta,borrado) VALUES (";
					for(int j=0;j<resultado[0].length;j++)
						consulta+="'"+resultado[i][j].replace("'", "''")+"',";
					consulta=consulta.substring(0,consulta.length()-1);
					consulta+=") ";
					db.execSQL(consulta);
				}
			}
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/*
	  Actualiza la base de datos local con las relaciones de promotores y fiestas.
	*/
	public void actualizarRelPromotoresFiestas(int tipo,int idTipo){
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			db.acquireReference(); // released by the close below, as in actualizarTabla
			String result="";
			switch (tipo){
			case CAMPO_PROMOTOR:
				result="devolverRelPromotoresFiestasParaIdPromotor?idPromotor="+idTipo;
				break;
			case CAMPO_FIESTA:
				result="devolverRelPromotoresFiestasParaIdFiesta?idFiesta="+idTipo;
				break;
			default:
				return;
			}
			URL url=new URL(URI+result);
			String resultado[][]=pedirDatos(url, HASH_CAMPOS.get(LISTA_TABLAS.REL_PROMOTORES_FIESTAS));
			if(resultado!=null){
				for(int i=0;i<resultado.length;i++){//CADA FILA, TENEMOS QUE HACER UNA INGENTA CONSULTA SQL :(
					String consulta="INSERT OR REPLACE INTO REL_PROMOTORES_FIESTAS(id_promotor,id_fiesta,borrado) VALUES (";
					for(int j=0;j<resultado[0].length;j++)
						consulta+="'"+resultado[i][j].replace("'", "''")+"',";
					consulta=consulta.substring(0,consulta.length()-1);
					consulta+=") ";
					db.execSQL(consulta);
				}
			}
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//devuelve el número de keys que hay en el objeto Json
	protected int obtenerSizeObjetoJson(Iterator<String> keys){
		int retorno=0;
		while (keys.hasNext()){
			retorno++;
			keys.next();
		}
		return retorno;
	}
	protected String[] devolverKeysServicio(String servicio){
		if (servicio.contains("androidDevolverLocalesDesdeFecha?fecha="))
			return HASH_KEYS.get("devolverLocalesAPartirDelIdDelLocal?idLocal=");
		if (servicio.contains("devolverBanners_v2"))
			return HASH_KEYS.get("devolverBanners_v2");
		if (servicio.contains("devolverSponsorsDesdeFecha?fecha"))
			return HASH_KEYS.get("devolverSponsorsAPartirDelIdSponsor?idSponsor=");
		if (servicio.contains("devolverFiestasMasMenos1"))
			return HASH_KEYS.get("devolverFiestasMasMenos1");
		if (servicio.contains("devolverDjsParaIdDj"))
			return HASH_KEYS.get("devolverDjsParaIdDj");
		if (servicio.contains("devolverFiestasParaIdDj"))
			return HASH_KEYS.get("devolverFiestasParaIdDj");
		if (servicio.contains("devolverRelDjsFiestasParaIdDj"))
			return HASH_KEYS.get("devolverRelDjsFiestasParaIdDj");
		if (servicio.contains("devolverSponsorsParaIdSponsor"))
			return HASH_KEYS.get("devolverSponsorsParaIdSponsor");
		if (servicio.contains("devolverOfertaSponsorParaIdSponsor"))
			return HASH_KEYS.get("devolverOfertaSponsorParaIdSponsor");
		if (servicio.contains("devolverDjsDesdeFecha?fecha="))
			return HASH_KEYS.get("devolverDjsAPartirDelIdDj");
		if (servicio.contains("devolverPromotoresDesdeFecha?fecha="))
			return HASH_KEYS.get("devolverPromotoresAPartirDelIdPromotor");
		if (servicio.contains("devolverTiendas_v2"))
			return HASH_KEYS.get("devolverTiendas_v2");
		if (servicio.contains("devolverTiendaParaIdTienda"))
			return HASH_KEYS.get("devolverTiendaParaIdTienda");
		if (servicio.contains("devolverLocalesParaIdLocal_v2"))
			return HASH_KEYS.get("devolverLocalesParaIdLocal_v2");
		if (servicio.contains("devolverFiestaParaIdFiesta_v2"))
			return HASH_KEYS.get("devolverFiestaParaIdFiesta_v2");
		if (servicio.contains("devolverRelDjsFiestasParaIdFiesta"))
			return HASH_KEYS.get("devolverRelDjsFiestasParaIdFiesta");
		if (servicio.contains("devolverRelPromotoresFiestasParaIdFiesta"))
			return HASH_KEYS.get("devolverRelPromotoresFiestasParaIdFiesta");
		if (servicio.contains("devolverPromocionParaIdFiesta"))
			return HASH_KEYS.get("devolverPromocionParaIdFiesta");
		if (servicio.contains("devolverFiestasMesAnio"))
			return HASH_KEYS.get("devolverFiestasMesAnio");
		if (servicio.contains("devolverPromotorConIdPromotor"))
			return HASH_KEYS.get("devolverPromotorConIdPromotor");
		if (servicio.contains("devolverFiestasParaIdPromotor"))
			return HASH_KEYS.get("devolverFiestasParaIdPromotor");
		if (servicio.contains("devolverPromocionesVigentes"))
			return HASH_KEYS.get("devolverPromocionesVigentes");
		if (servicio.contains("devolverRelPromotoresFiestasParaIdPromotor"))
			return HASH_KEYS.get("devolverRelPromotoresFiestasParaIdPromotor");
		if (servicio.contains("devolverFechaActualizacionCompleta.php"))
			return new String[]{"tabla","fecha"};
		if (servicio.contains("devolverFechaActualizacionParaTabla.php"))
			return new String[]{"fecha"};
		if (servicio.contains("devolverFiestas_v2.php"))
			return QUERY_DJS_FIESTAS;
		if (servicio.contains("devolverRelDjsFiestas.php"))
			return QUERY_RelDjsFiestasParaIdDj;
		if (servicio.contains("devolverRelPromotoresFiestas.php"))
			return QUERY_devolverRelPromotoresFiestasParaIdFiesta;
		if (servicio.contains("obtener_descripcionSponsor.php"))
			return new String[]{"id_sponsor","descripcion_en","descripcion_es"};
		if (servicio.contains("devolverExclusionesAndroidParaUser.php")){
			//UNA FILA CON UNA KEY POR LOCAL EXCLUIDO: "0","1",...
			String[] keys=new String[getLocalesNotificables().length];
			for (int i=0;i<keys.length;i++)
				keys[i]=""+i;
			return keys;
		}
		return null;
	}
	/*
	  Analiza en formato Json y procesa la respuesta del webservice.
	*/
	protected String[][] analizarRespuestaJson(String todo,int campos, String servicio){
		String[][] retorno=null;
		int cadenas=0;
		if(todo!=null){
			try{
				JSONObject myObject = new JSONObject(todo);
				if(!myObject.isNull("Array")){
					Object contenido=myObject.get("Array");
					if (contenido instanceof JSONArray){
						JSONArray results = (JSONArray)contenido;
						cadenas=obtenerSizeObjetoJson(results.getJSONObject(0).keys());
						retorno= new String[results.length()][cadenas];
						for (int j = 0; j < results.length(); j++) {
							JSONObject objetoIndividual=results.getJSONObject(j);
							int contadorElementos=0;
							String[] listaKeys=devolverKeysServicio(servicio);
							for (String keyIndividual:listaKeys){
								retorno[j][contadorElementos]=objetoIndividual.getString(keyIndividual);
								contadorElementos++;
							}
						}
					}else if(contenido instanceof JSONObject){
						JSONObject individualObject = (JSONObject) contenido;
						if (individualObject.has("status")){
							retorno = null;
						}else{
							cadenas=obtenerSizeObjetoJson(individualObject.keys());
							retorno= new String[1][cadenas];
							int contadorElementos=0;
							String[] listaKeys=devolverKeysServicio(servicio);
							for (String keyIndividual:listaKeys){
								retorno[0][contadorElementos]=individualObject.getString(keyIndividual);
								contadorElementos++;
							}
						}
					}
				}


			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return retorno;
	}
	
	/**
	 * Este método convierte el contenido de un InputStream a String.
	 * @param inputStream InputStream a convertir.
	 * @return String correspondiente al InputStream.
	 */
	public String convertInputStreamToString(InputStream inputStream) {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String result = "";
		try{
			String line = "";
			while((line = bufferedReader.readLine()) != null)
				result += line;
			inputStream.close();
		}catch(Exception e){
			Log.e("log_tag", "Error converting result "+e.toString());
		} 
		return result;
	}

	/**
	 * Este método descarga información en fomato JSON de un webService usando su URL.
	 * @param url URL con parámetros del WebService
	 * @param campos Número de campos de la tabla de la base de datos
	 * @return Matriz con los datos descargados, o null si no hay datos.
	 */
	public String[][] pedirDatos(URL url,int campos){
		System.out.println("PEDIR DATOS URL: "+url);
		String salida = null;
		try{
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setTcpNoDelay(params, true);
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			request.setURI(new URI(url.toExternalForm()));
			HttpResponse response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();
			InputStream inputStream = entity.getContent();
			if(inputStream != null)
				salida = convertInputStreamToString(inputStream);
			else
				salida = "";
		}catch(Exception e){
			e.printStackTrace();
		}
		return analizarRespuestaJson(salida, campos, url.toExternalForm());
	}

	/**
	 * Método que devuelve todos las id de los locales que tienen marcado a true el valor de notificaciones.
	 * @return	int[] con ids de locales.
	 */
	public int[] getLocalesNotificables(){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cursor=db.rawQuery("SELECT DISTINCT id_local FROM LOCALES WHERE notificaciones=1", null);
		int[] retorno;
		if(cursor.moveToLast()){
			retorno=new int[cursor.getCount()];
			cursor.moveToFirst();
			int index=0;
			do{
				retorno[index]=cursor.getInt(0);
				index++;
			}while(cursor.moveToNext());
		}else{
			retorno=new int[0];
		}			
		cursor.close();
		return retorno;
	}

	/**
	 * Método que devuelve la fecha de la última actualización realizada.
	 * @return Fecha de la última actualización.
	 */
	public String getFechaActualizacionLocal(String tabla){
		String retorno=null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT fechaUltimaActualizacion FROM ACTUALIZACIONES WHERE tabla=?", new String[]{tabla});
		if(cursor.moveToNext()){
			retorno= cursor.getString(0);
		}
		cursor.close();
		return retorno;
	}

	private boolean esTablaConocida(String tabla){
		return tabla!=null && HASH_SERVICIOS.containsKey(tabla);
	}

	public int[] getIdsFromTable(String tableName){
		SQLiteDatabase db= getReadableDatabase();
		Cursor cursor=db.rawQuery("SELECT * FROM "+tableName, null);
		int[] retorno;
		if(cursor.moveToLast()){
			retorno= new int[cursor.getCount()];
			cursor.moveToFirst();
			int contador=0;
			do{
				retorno[contador]=cursor.getInt(0);
				contador++;
			}while(cursor.moveToNext());
		}else
			retorno=new int[0];
		cursor.close();
		return retorno;
	}

	/**
	 * Localiza las fiestas correspondientes a esa fecha
	 * @return Lista de fiestas
	 */
	public Fiesta[] getFiestasDia(boolean getImages,String fecha,int idLocal){
		//CONSULTA
		String consulta="SELECT id_fiesta FROM FIESTAS WHERE fecha = date('"+fecha+"')";
		if (idLocal!=-1){
			consulta+=" and id_local="+idLocal;
		}
		
		Cursor cursor=getReadableDatabase().rawQuery(consulta,null);
		Vector<Fiesta> v=new Vector<Fiesta>();
		while (cursor.moveToNext()){
			Fiesta tmp=Pool.getFiesta(contexto,cursor.getInt(0), getImages);
			if (tmp.getId_fiesta()!=-1)
				v.add(tmp);
		}
		cursor.close();
		Fiesta fiestas[]=new Fiesta[v.size()];

		for (int i=0;i<fiestas.length;i++)
			fiestas[i]=v.get(i);
		return fiestas;
	}

	/**
	 * Localiza las fiestas que celebradas hoy, incluyendo las que ya empezaron pero no han terminado
	 * @return Lista de fiestas
	 */
	public Fiesta[] getFiestasHoy(boolean getImages){
		//CONSULTA
		String consulta="SELECT id_fiesta FROM FIESTAS WHERE datetime('now') between datetime(fecha||' '||hora_inicio ,'-1 hour') and (case when time(hora_fin)<time(hora_inicio)then datetime(fecha||' '||hora_fin,'+1 day') else datetime(fecha||' '||hora_fin) end) or fecha = date('now')";
		Cursor cursor=getReadableDatabase().rawQuery(consulta,null);
		Vector<Fiesta> v=new Vector<Fiesta>();
		while (cursor.moveToNext()){	
			Fiesta tmp=Pool.getFiesta(contexto,cursor.getInt(0), getImages);
			if (tmp.getId_fiesta()!=-1)
				v.add(tmp);
		}
		cursor.close();
		Fiesta fiestas[]=new Fiesta[v.size()];
		for (int i=0;i<fiestas.length;i++)
			fiestas[i]=v.get(i);
		return fiestas;
	}
	/**
	 * Localiza las fiestas que se estan celebrando DE VERDAD, y las que faltan menos de una hora para empezar, para la llamada de ahora voy
	 * @return Lista de fiestas
	 */
	public Fiesta[] getFiestasWA(boolean getImages){
		//CONSULTA
		String consulta="SELECT id_fiesta FROM FIESTAS WHERE datetime('now') between datetime(fecha||' '||hora_inicio ,'-1 hour') and (case when time(hora_fin)<time(hora_inicio)then datetime(fecha||' '||hora_fin,'+1 day') else datetime(fecha||' '||hora_fin) end)";
		Cursor cursor=getReadableDatabase().rawQuery(consulta,null);
		
		Vector<Fiesta> v=new Vector<Fiesta>();
		while (cursor.moveToNext()){	
			Fiesta tmp=Pool.getFiesta(contexto,cursor.getInt(0), getImages);
			if (tmp.getId_fiesta()!=-1)
			v.add(tmp);
		}
		cursor.close();
		Fiesta fiestas[]=new Fiesta[v.size()];
		for (int i=0;i<fiestas.length;i++)
			fiestas[i]=v.get(i);
		return fiestas;
	}

	/**
	 * Devuelve todos los DJs que tenemos
	 * @return Lista de DJs
	 */
	public DJ[] getDjs(boolean needImages){

		Vector<DJ> v=new Vector<DJ>();
		Cursor cursor=getReadableDatabase().rawQuery("SELECT id_dj FROM DJS",null);
		while (cursor.moveToNext()){
			DJ tmp=Pool.getDj(contexto,cursor.getInt(0), needImages);
			if (tmp.getId_dj()!=-1)
				v.add(tmp);
		}
		cursor.close();

		DJ djs[] = new DJ[v.size()];
		for (int i=0;i<djs.length;i++)
			djs[i]=v.get(i);
		return djs;

	}

	/**
	 * Devuelve todos los sponsors
	 * @return Lista de sponsors.
	 */
	public ArrayList<Sponsor> getSponsors(boolean needImages){

		ArrayList<Sponsor> sponsors=new ArrayList<Sponsor>();

		int lista[]=getIdsFromTable("SPONSORS");
		for (int i:lista){
			Sponsor tmp=Pool.getSponsor(contexto,i, needImages);
			if (tmp.getId_sponsor()!=-1)
				sponsors.add(tmp);
		}
		return sponsors;

	}

	/**
	 * Devuelve todos los promotores
	 * @return Lista de promotores.
	 */
	public ArrayList<Promotor> getPromotores(boolean needImages){
		ArrayList<Promotor> promo=new ArrayList<Promotor>();
		int lista[]=getIdsFromTable("PROMOTORES");
		for (int i:lista){
			Promotor tmp=Pool.getPromotor(contexto,i, needImages);
			if (tmp.getId_promotor()!=-1)
				promo.add(tmp);
		}
		return promo;
	}

	/**
	 * Devuelve todos los Sitios
	 * @return	Lista de Sitios
	 */
	public ArrayList<Sitio> getLocales(boolean needImages){
		ArrayList<Sitio> locales=new ArrayList<Sitio>();
		int lista[]=getIdsFromTable("LOCALES");
		for (int i:lista){
			Sitio tmp=Pool.getLocal(contexto,i, needImages);
			if (tmp.getId_local()!=-1)
				locales.add(tmp);
		}
		return locales;
	}

	/**
	 * Devuelve todos los Sponsors que tengan link a su pagina web
	 * @return Lista de sponsors.
	 */
	public ArrayList<Sponsor> getSponsorsCarrusel(boolean needImages){
		ArrayList<Sponsor> sponsors=new ArrayList<Sponsor>();
		Cursor cursor=getReadableDatabase().rawQuery("select * from SPONSORS where web is not null and web <> ''",null);
		while (cursor.moveToNext()){
			Sponsor tmp=Pool.getSponsor(contexto,cursor.getInt(0), needImages);
			if (tmp.getId_sponsor()!=-1)
				sponsors.add(tmp);
		}
		return sponsors;
	}

	/**
	 * Devuelve todos los Locales que tengan link a su pagina web y carrusel igual a 1
	 * @return Lista de locales.
	 */
	public ArrayList<Sitio> getLocalesCarrusel(boolean needImages){
		ArrayList<Sitio> locales=new ArrayList<Sitio>();
		Cursor cursor=getReadableDatabase().rawQuery("select * from LOCALES where web is not null and web <> '' and carrusel=1 ",null);
		while (cursor.moveToNext()){
			Sitio tmp=Pool.getLocal(contexto,cursor.getInt(0), needImages);
			if (tmp.getId_local()!=-1)
				locales.add(tmp);
		}
		return locales;
	}

	/**
	 * Metodo para actualizar una fila de una cierta tabla con los datos remotos sin borrar la cache
	 * @param tabla La tabla donde se encuentra el elemento
	 * @param columnaId La columna donde se encuentra el id
	 * @param id El id del elemento a recachear
	 * @param pagina La página desde la que recachear los datos
	 */
	public void recachearElemento(String tabla, String columnaId, int id, String pagina) {
		SQLiteDatabase db=getReadableDatabase();
		/**buscamos el contenido del elemento concreto en la base de datos**/
		String consulta="SELECT * FROM "+tabla+" WHERE "+columnaId+" = "+id;
		Cursor cursor=db.rawQuery(consulta, null);
		cursor.moveToFirst();
		/**pedimos los datos nuevos por URL**/
		String[][] datosRemotos=null;
		try {
			datosRemotos=pedirDatos(new URL(URI+pagina), cursor.getColumnCount());
		}catch (MalformedURLException e){
			e.printStackTrace();
		}
		/**actualizamos la base de datos**/
		if (datosRemotos!=null){
			try{
				consulta="UPDATE "+tabla+" SET ";
				for (int i=0;i<cursor.getColumnCount();i++){
					consulta+=cursor.getColumnName(i)+"='"+datosRemotos[0][i].replace("'", "''")+"' , ";
				}
				// marca temporal para quitar la última coma de la lista de columnas
				String reemplazo="asdfadsfasdfasdfasdfadfqerqerqwerwerqwerqwerwerrwewerqwer";
				consulta+=reemplazo;
				consulta=consulta.replaceAll(", "+reemplazo, "");
				consulta+="WHERE "+columnaId+"="+id;

				db=getWritableDatabase();

				db.execSQL(consulta);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	protected static class LISTA_TABLAS{
		public static final String DJS="DJS";
		public static final String FIESTAS="FIESTAS";
		public static final String LOCALES="LOCALES";
		public static final String PROMOTORES="PROMOTORES";
		public static final String REL_DJS_FIESTAS="REL_DJS_FIESTAS";
		public static final String REL_PROMOTORES_FIESTAS="REL_PROMOTORES_FIESTAS";
		public static final String SPONSORS="SPONSORS";
		public static final String TIENDAS="TIENDAS";
		public static final String BANNERS="BANNERS";
		public static final String OFERTAS_SPONSORS="OFERTAS_SPONSORS";
	}

}
