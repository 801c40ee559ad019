/*
 * Holds a promoter loaded from the PROMOTORES table through Pool's shared SQLWorker, together with
 * the ids of its fiestas from REL_PROMOTORES_FIESTAS. A missing row leaves id_promotor at -1,
 * which Pool.getPromotor checks before loading images. getFiestas turns the stored ids into Fiesta
 * objects through Pool's cache. Two loaders fetch an icon and a larger image: one waits on a
 * Downloader's result, the other opens the HTTP connection itself. In both loaders a failure
 * leaves a one-byte array holding -1 in place of the image.
 */
package es.LanleVex.WhatHappensIbiza;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class Promotor implements Comparable<Promotor>, Serializable {
    private int id_promotor;
    public String nombre, descripcion_en, descripcion_es, video;
    public int premium;
    public String web;
    public String facebook;
    public String twitter;
    private byte[] icono;
    private byte[] imagen;
    private int[] fiestas;

    /**
     * Pool.inicializar must have run first, since the database comes from Pool.getWorker.
     */
    public Promotor(Context contexto, int id_promotor) {
        SQLWorker worker = Pool.getWorker();
        SQLiteDatabase db = worker.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM PROMOTORES WHERE id_promotor=" + id_promotor, null);
        // Columns are read by position, so PROMOTORES must be ordered id, nombre, descripcion_en,
        // descripcion_es, video, premium, web, facebook, twitter.
        if (cursor.moveToNext()) {
            this.id_promotor = cursor.getInt(0);
            this.nombre = cursor.getString(1);
            this.descripcion_en = cursor.getString(2);
            this.descripcion_es = cursor.getString(3);
            this.video = cursor.getString(4);
            this.premium = cursor.getInt(5);
            this.web = cursor.getString(6);
            this.facebook = cursor.getString(7);
            this.twitter = cursor.getString(8);
            cursor.close();

            cursor = db.rawQuery("SELECT id_fiesta FROM REL_PROMOTORES_FIESTAS WHERE  id_promotor=" + id_promotor, null);
            // With no related fiestas the array stays null; getFiestas later treats that as empty.
            if (cursor.moveToLast()) {
                this.fiestas=new int[cursor.getCount()];
                cursor.moveToFirst();
                int contador = 0;
                do {
                    this.fiestas[contador] = cursor.getInt(0);
                    contador++;
                } while (cursor.moveToNext());
            }
            cursor.close();


        } else {
            this.id_promotor = -1;
            cursor.close();
        }
    }

    public void setFiestas(int[] fiestas) {
        this.fiestas = fiestas;
    }

    /**
     * Resolves each id through Pool.getFiesta, so the Fiesta objects are shared with Pool's cache
     * and added to it. An id without a row gives a Fiesta with id -1 in that slot rather than a
     * gap. A null id list becomes an empty one, which gives an empty result.
     */
    public Fiesta[] getFiestas(Context context, boolean needImages) {
        if(fiestas==null){
            fiestas= new int[0];
        }
        Fiesta[] retorno=new Fiesta[fiestas.length];
        for (int i = 0; i < retorno.length; i++) {
            retorno[i]= Pool.getFiesta(context,fiestas[i],needImages);
        }
        return retorno;
    }
    public int getId_promotor() {
        return id_promotor;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion_en() {
        return descripcion_en;
    }

    public String getDescripcion_es() {
        return descripcion_es;
    }

    public String getVideo() {
        return video;
    }

    public int getPremium() {
        return premium;
    }

    public int[] getFiestas() {
        return fiestas;
    }

    public byte[] getIcono() {
        return icono;
    }

    public byte[] getImagen() {
        return imagen;
    }

    public String getWeb() {
        return web;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    @Override
    public int compareTo(Promotor p) {
        // Compares only the upper-cased first letters. For alpha against Beta the result is 'A' -
        // 'B' = -1, and names sharing an initial compare as equal. An empty or null name throws.
        return nombre.toUpperCase().charAt(0)-p.getNombre().toUpperCase().charAt(0);
    }

    /**
     * The same address that the loaders use for icono; getUrlAlternativa matches the one used for
     * imagen.
     */
    public String getUrl(){
        return "http://media.example/img/promotores/icono_promotor_" + id_promotor + ".jpg";
    }

    public String getUrlAlternativa(){
        return "http://media.example/img/promotores/promotor_" + id_promotor + ".jpg";
    }

    public void cargarImagenes() {

        try {
            // The caller waits on get() for the Downloader's result. Only an exception from this
            // chain writes the -1 marker; a null result is stored as null.
            icono = new Downloader().execute("http://media.example/img/promotores/icono_promotor_" + id_promotor + ".jpg").get();
        } catch (Exception e) {
            icono = new byte[1];
            icono[0] = -1;
        }
        try {
            imagen = new Downloader().execute("http://media.example/img/promotores/promotor_" + id_promotor + ".jpg").get();
        } catch (Exception e) {
            imagen = new byte[1];
            imagen[0] = -1;
        }
    }
    /**
     * Downloads on the calling thread and only the images not yet loaded. Afterwards both fields
     * are non-null, holding either the bytes or the one-byte -1 marker, so Pool's null check on
     * icono does not start another load.
     */
    public void cargarImagenesNoAsync() {


        if (icono == null) {
            icono = downloadImage("http://media.example/img/promotores/icono_promotor_" + id_promotor + ".jpg");
            if(icono == null){
                icono=new byte[1];
                icono[0]=-1;
            }
        }
        if (imagen == null) {
            imagen = downloadImage("http://media.example/img/promotores/promotor_" + id_promotor + ".jpg");
        }
        if(imagen==null){
            imagen=new byte[1];
            imagen[0]=-1;
        }



    }

    /**
     * Same behaviour as the helper in Promocion: the full response body on success, and null after
     * printing the exception on any failure.
     */
    private byte[] downloadImage(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            InputStream input = connection.getInputStream();
            byte[] byteArray = new byte[512];
            ByteArrayOutputStream boutput = new ByteArrayOutputStream();
            int bytesRead;
            while (true) {
                bytesRead = input.read(byteArray);
                if (bytesRead == -1) {
                    break;
                }
                boutput.write(byteArray, 0, bytesRead);
            }
            boutput.flush();
            return boutput.toByteArray();
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

    }
}
