/*
 * Holds a promotion or a sponsor offer built from a positional string array. Its compareTo puts
 * featured entries first. cargarImagenes picks the media path by type and fetches the logo and the
 * double-size strip over HTTP with the blocking downloadImage helper, so on Android it must run
 * off the main thread. The other image fields are only exposed through getters.
 */
package es.LanleVex.WhatHappensIbiza;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class Promocion implements Comparable<Promocion>, Serializable{
    public final static int TIPO_PROMOCION=0;
    public final static int TIPO_OFERTA=1;
    private String id_promocion;
    private String id_fiesta;
    private String titulo_en;
    private String titulo_es;
    private String descripcion_en;
    private String descripcion_es;
    private String texto_grande_en;
    private String texto_grande_es;
    private String texto_peque_en;
    private String texto_peque_es;
    private String fecha_inicio;
    private String fecha_fin;
    private String datos_contacto;
    private String latitud;
    private String longitud;
    private String destacada;
    private byte[] icon;
    private byte[] strip;
    private byte[] logo;
    private byte[] icon2;
    private byte[] strip2;
    private byte[] logo2;
/**
 * datos needs at least 15 entries in this order. destacada is the 16th, "0" when absent (offers).
 */
public Promocion(String[] datos){
    id_promocion=datos[0];
    id_fiesta=datos[1];
    titulo_en=datos[2];
    titulo_es=datos[3];
    descripcion_en=datos[4];
    descripcion_es=datos[5];
    texto_grande_en=datos[6];
    texto_grande_es=datos[7];
    texto_peque_en=datos[8];
    texto_peque_es=datos[9];
    fecha_inicio=datos[10];
    fecha_fin=datos[11];
    datos_contacto=datos[12];
    latitud=datos[13];
    longitud=datos[14];
    destacada=datos.length>15?datos[15]:"0";
}
    /**
     * Reads the whole response body into memory in 512-byte chunks. Any exception, including the
     * one getInputStream raises for an HTTP error status, is printed and turned into null instead
     * of being thrown.
     */
    private  byte[] downloadImage(String url){
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            InputStream input = connection.getInputStream();
            byte[]byteArray = new byte[512];
            ByteArrayOutputStream boutput = new ByteArrayOutputStream();
            int bytesRead;
            while (true) {
                bytesRead = input.read(byteArray);
                if (bytesRead == -1) {
                    break;
                }
                boutput.write(byteArray,0,bytesRead);
            }
            boutput.flush();
            return boutput.toByteArray();
        }catch(  Exception   exception    ){
            exception.printStackTrace();
            return null;
        }
    }
    public String getId_promocion() {
        return id_promocion;
    }

    public String getId_fiesta() {
        return id_fiesta;
    }

    public String getTitulo_en() {
        return titulo_en;
    }

    public String getTitulo_es() {
        return titulo_es;
    }

    public String getDescripcion_en() {
        return descripcion_en;
    }

    public String getDescripcion_es() {
        return descripcion_es;
    }

    public String getTexto_grande_en() {
        return texto_grande_en;
    }

    public String getTexto_grande_es() {
        return texto_grande_es;
    }

    public String getTexto_peque_en() {
        return texto_peque_en;
    }

    public String getTexto_peque_es() {
        return texto_peque_es;
    }

    public String getFecha_inicio() {
        return fecha_inicio;
    }

    public String getFecha_fin() {
        return fecha_fin;
    }

    public String getDatos_contacto() {
        return datos_contacto;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getDestacada() {
        return destacada;
    }

    public byte[] getIcon() {
        return icon;
    }

    public byte[] getStrip() {
        return strip;
    }

    public byte[] getLogo() {
        return logo;
    }

    public byte[] getIcon2() {
        return icon2;
    }

    public byte[] getStrip2() {
        return strip2;
    }

    public byte[] getLogo2() {
        return logo2;
    }

    /**
     * Only the exact string 1 counts as featured; the constructor's default of 0 means not
     * featured.
     */
    public boolean isDestacada(){
    return destacada.equals("1");
    }

    public void cargarImagenes(int tipo){
    String urlBase="";
        // An unknown tipo leaves urlBase empty. The URLs then have no scheme, URL construction
        // fails inside downloadImage, and the result is null.
        switch(tipo){
            case TIPO_PROMOCION: urlBase="http://media.example/img/promociones/promocion_";
                break;
            case TIPO_OFERTA: urlBase="http://media.example/img/ofertas_sponsors/oferta_";
                break;
        }

       // downloadImage catches its own failures and returns null, so a failed download leaves logo
       // null. The one-byte -1 array is written only if an exception reaches this catch.
       try {
            logo = downloadImage(urlBase + id_promocion +"/logo.png");

        } catch (Exception e) {
            logo = new byte[1];
            logo[0]=-1;
        }
        try {
            // Only the double-size strip is fetched; strip keeps whatever value it already had.
            strip2=  downloadImage(urlBase + id_promocion +"/strip@2x.png");
        } catch (Exception e) {
            strip2 = new byte[1];
            strip2[0]=-1;
        }
}

    @Override
    public int compareTo(Promocion another) {
        int i=0;
        try{
            // Sorts by destacada in descending order. With this promotion featured (1) and the
            // other not (0), the result is 0 - 1 = -1, so the featured one comes first. If either
            // value is not numeric, i stays 0 and the two compare as equal.
            i= Integer.parseInt(another.getDestacada())-Integer.parseInt(this.getDestacada());
        }catch(Exception e){

        }

            return i;
    }
}
