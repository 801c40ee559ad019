/*
 * Keeps the app's shared state in static fields: a database helper, in-memory caches of fiestas,
 * sponsors and shops, and every banner row. On creation it builds an SQLWorker, versioned by the
 * app_version resource, and loads the BANNERS table into memory. The static getters are the lookup
 * points for the rest of the app. Fiestas, sponsors and tiendas are taken from their lists first
 * and built from the database only when absent, while DJs, promoters and venues are built fresh on
 * each call. Because everything is static, inicializar must have run before any getter touches the
 * lists or the worker.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class Pool extends Application {
    /**
     * Set back to false by inicializar; after that it changes only through setApplicationLaunch.
     */
    private static boolean applicationLaunch;
    /**
     * Starts at -1 in inicializar and is kept as an int, which isRegistrado returns as is.
     */
    private static int registrado;
    /**
     * Fiestas already built, reused by id_fiesta in getFiesta. It is null until inicializar runs,
     * which is what estaInicializado checks.
     */
    private static ArrayList<Fiesta> fiestas;
    private static ArrayList<Sponsor> sponsors;
    private static ArrayList<Tienda> tiendas;
    /**
     * Filled once in inicializar from the BANNERS table; getBanner only filters this list and
     * never reloads it.
     */
    private static ArrayList<Banner> banners;
    private static String registrationID;
    /**
     * Entity constructors such as Promotor's fetch the database through getWorker, so this must
     * exist before any entity is built.
     */
    private static SQLWorker worker;
    private final static String URI = "http://api.example/whiApp/php/";

    @Override
    public void onCreate() {
        super.onCreate();
        // Running inicializar here fills the caches and the worker before any activity can call
        // the static getters.
        inicializar();
    }

    public void inicializar() {
        applicationLaunch = false;
        registrado = -1;
        fiestas = new ArrayList<Fiesta>(0);
        sponsors = new ArrayList<Sponsor>(0);
        tiendas = new ArrayList<Tienda>(0);
        banners = new ArrayList<Banner>(0);
        System.out.println("numero de version: "+getString(R.string.app_version));
        // The database version is the app_version string resource parsed as an int, so that
        // resource must hold a plain integer or startup fails in parseInt.
        worker = new SQLWorker(getApplicationContext(), Integer.parseInt(getString(R.string.app_version)));

        SQLiteDatabase db = worker.getReadableDatabase();
        // Columns are passed by position: column 0 as an int and columns 1 to 5 as strings, in the
        // order of the Banner constructor's parameters.
        String consulta = "Select * from BANNERS";

        Cursor cursor = db.rawQuery(consulta, null);

        while (cursor.moveToNext()) {
            banners.add(new Banner(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        }

        cursor.close();
    }

    public static boolean isApplicationLaunch() {
        return applicationLaunch;
    }

    public static void setApplicationLaunch(boolean isLaunch) {
        applicationLaunch = isLaunch;
    }

    public static void setRegistrationID(String id) {
        registrationID = id;
    }

    public static String getRegistrationID() {
        return registrationID;
    }

    /**
     * Relies on fiestas being null only before inicializar; afterwards it is at least an empty
     * list.
     */
    public static boolean estaInicializado() {
        return fiestas != null;
    }

    public static int isRegistrado() {
        return registrado;
    }

    public static void setRegistrado(int valor) {
        registrado = valor;
    }

    public static SQLWorker getWorker() {
        return worker;
    }

    /**
     * Picks a random banner whose type matches tipo, ignoring case, and whose start and end dates
     * enclose the current moment, with both bounds inclusive. Stored dates are compared as numbers
     * once their spaces, colons and dashes are stripped, so they must reduce to the same 14-digit
     * yyyyMMddHHmmss shape as the current time. Returns null when nothing qualifies.
     */
    public static Banner getBanner(String tipo) {
        ArrayList<Banner> validos = new ArrayList<Banner>(0);
        // current time as a yyyyMMddHHmmss number, comparable with the banner dates
        String ahoratmp = "";
        Calendar c = Calendar.getInstance();
        ahoratmp += "" + c.get(Calendar.YEAR);
        String mes = "" + (c.get(Calendar.MONTH) + 1);
        // Calendar.MONTH counts from 0, hence the +1. Every field is padded to two digits so that
        // numeric order matches time order; month 3, for example, becomes 03.
        if (mes.length() == 1) {
            mes = "0" + mes;
        }

        ahoratmp += mes;
        String dia = "" + c.get(Calendar.DATE);
        if (dia.length() == 1) {

            dia = "0" + dia;
        }

        ahoratmp += dia;
        String hora = "" + c.get(Calendar.HOUR_OF_DAY);
        if (hora.length() == 1) {

            hora = "0" + hora;
        }

        ahoratmp += hora;
        String minuto = "" + c.get(Calendar.MINUTE);
        if (minuto.length() == 1) {
            minuto = "0" + minuto;
        }
        ahoratmp += minuto;
        String segundo = "" + c.get(Calendar.SECOND);
        if (segundo.length() == 1) {

            segundo = "0" + segundo;
        }
        ahoratmp += segundo;

        // A 14-digit value is beyond int range, so it is parsed as a long.
        Long ahora = Long.parseLong(ahoratmp);
        for (int i = 0; i < banners.size(); i++) {
            Banner bo = banners.get(i);
            if (bo.getTipo_banner().toUpperCase().equals(tipo.toUpperCase()) && ahora >= Long.parseLong(bo.getFecha_inicio().replace(" ", "").replace(":", "").replace("-", "")) && ahora <= Long.parseLong(bo.getFecha_fin().replace(" ", "").replace(":", "").replace("-", ""))) {
                // A null image means not downloaded yet, so the banner stays a candidate. An image
                // already loaded with 2 bytes or fewer is treated as unusable and left out.
                if (bo.getImagen() == null) {
                    validos.add(bo);
                } else if (bo.getImagen().length > 2) {
                    validos.add(bo);
                }
            }
        }
        if (validos.size() != 0) {
            Random r = new Random();
            // Draws candidates at random without putting them back. The drawn banner's image is
            // loaded only now; if it turns out to be 2 bytes or fewer, the banner is removed and
            // another is drawn. The first one with a longer image is returned.
            while (validos.size() > 0) {

                int numero = r.nextInt(validos.size());
                Banner banner = validos.get(numero);
                if (banner.getImagen() == null) {
                    banner.cargarImagenes();
                }
                if (banner.getImagen() != null) {
                    if (banner.getImagen().length <= 2) {
                        validos.remove(numero);
                    } else {
                        return banner;
                    }
                }
            }
            // Reached when every candidate has been removed because of a short image.
            return null;
        } else {

            return null;
        }
    }

    public static Fiesta getFiesta(Context contexto, int id_fiesta, boolean needImages, boolean noAsync) {
        return getFiesta(contexto, id_fiesta, needImages, noAsync, false);
    }

    /**
     * Returns the cached Fiesta with this id, or builds one from the database and caches it. With
     * recachear, a cached entry is refreshed in place from FIESTAS and its DJ and promoter id
     * lists are reloaded, so every holder of that object sees the update. An id without a row
     * yields a Fiesta with id -1, which is returned but not cached, so the next call queries the
     * database again.
     */
    public static Fiesta getFiesta(Context contexto, int id_fiesta, boolean needImages, boolean noAsync, boolean recachear) {
        boolean encontrado = false;
        Fiesta retorno = null;
        // The loop stops at the first match, so duplicate ids in the list would never be reached.
        for (int i = 0; i < fiestas.size() && !encontrado; i++) {

            if (fiestas.get(i).getId_fiesta() == id_fiesta) {
                if (recachear) {
                    SQLiteDatabase db = worker.getReadableDatabase();
                    Cursor cursor = db.rawQuery("SELECT * FROM FIESTAS WHERE id_fiesta=" + id_fiesta, null);
                    // FIESTAS columns 1 to 13 map to the setters by position, and the refresh
                    // expects the row to be present.
                    cursor.moveToNext();
                    fiestas.get(i).setId_local(cursor.getInt(1));
                    fiestas.get(i).setNombre(cursor.getString(2));
                    fiestas.get(i).setTipo_en(cursor.getString(3));
                    fiestas.get(i).setTipo_es(cursor.getString(4));
                    fiestas.get(i).setInformacion_en(cursor.getString(5));
                    fiestas.get(i).setInformacion_es(cursor.getString(6));
                    fiestas.get(i).setHora_inicio(cursor.getString(7));
                    fiestas.get(i).setHora_fin(cursor.getString(8));
                    fiestas.get(i).setFecha(cursor.getString(9));
                    fiestas.get(i).setPrecio(cursor.getString(10));
                    fiestas.get(i).setVideo(cursor.getString(11));
                    fiestas.get(i).setGay_friendly(cursor.getInt(12));
                    fiestas.get(i).setCodigo_muchoticket(cursor.getString(13));
                    cursor.close();

                    cursor = db.rawQuery("SELECT id_dj FROM REL_DJS_FIESTAS WHERE id_fiesta=" + id_fiesta, null);
                    // moveToLast is false when there are no rows, and then the existing DJ array
                    // is kept. Otherwise the array is sized by getCount and filled from the first
                    // row; three related DJs, for example, give an int[3].
                    if (cursor.moveToLast()) {
                        int[] nuevosDjs = new int[cursor.getCount()];
                        cursor.moveToFirst();
                        int contador = 0;
                        do {
                            nuevosDjs[contador] = cursor.getInt(0);
                            contador++;
                        } while (cursor.moveToNext());
                        fiestas.get(i).setDjs(nuevosDjs);
                    }
                    cursor.close();

                    // Same pattern as the DJ list: no rows keeps the old promoter ids.
                    cursor = db.rawQuery("SELECT id_promotor FROM REL_PROMOTORES_FIESTAS WHERE  id_fiesta=" + id_fiesta, null);
                    if (cursor.moveToLast()) {
                        int[] nuevosPromotores = new int[cursor.getCount()];
                        cursor.moveToFirst();
                        int contador = 0;
                        do {
                            nuevosPromotores[contador] = cursor.getInt(0);
                            contador++;
                        } while (cursor.moveToNext());
                        fiestas.get(i).setPromotores(nuevosPromotores);
                    }
                    cursor.close();
                }

                encontrado = true;
                retorno = fiestas.get(i);
            }
        }
        if (!encontrado) {
            retorno = new Fiesta(contexto, id_fiesta);
            if (retorno.getId_fiesta() != -1) {
                fiestas.add(retorno);
            }
        }
        // Images are fetched only when asked for, only for a real record, and only when no poster
        // is loaded yet. noAsync selects the blocking loader.
        if (needImages && retorno.getId_fiesta() != -1 && retorno.getCartel() == null) {
            if (noAsync) {
                retorno.cargarImagenesNoAsync();
            } else {
                retorno.cargarImagenes();

            }
        }
        return retorno;
    }

    /**
     * Shortest form: uses the asynchronous loader and does no refresh.
     */
    public static Fiesta getFiesta(Context contexto, int id_fiesta, boolean needImages) {
        return getFiesta(contexto, id_fiesta, needImages, false);
    }

    /**
     * DJs are not cached. Each call builds a new DJ from the database, and image loading runs on
     * that new object whenever needImages is set and its icon is null.
     */
    public static DJ getDj(Context contexto, int id_dj, boolean needImages, boolean noAsync, boolean recachear) {
        DJ retorno = new DJ(contexto, id_dj);
        if (needImages && retorno.getId_dj() != -1 && retorno.getIcono() == null) {
            if (noAsync) {
                retorno.cargarImagenesNoAsync();
            } else {
                retorno.cargarImagenes();
            }
        }
        return retorno;
    }

    public static DJ getDj(Context contexto, int id_dj, boolean needImages, boolean noAsync) {
        return getDj(contexto, id_dj, needImages, noAsync, false);
    }

    public static DJ getDj(Context contexto, int id_dj, boolean needImages) {
        return getDj(contexto, id_dj, needImages, false);
    }

    public static Promotor getPromotor(Context context, int id_promotor, boolean needImages, boolean noAsync) {
        return getPromotor(context, id_promotor, needImages, noAsync, false);
    }

    public static Promotor getPromotor(Context context, int id_promotor, boolean needImages, boolean noAsync, boolean recachear) {
        // The Promotor constructor never fills icono, so with needImages and a found id the images
        // are always loaded.
        Promotor retorno = new Promotor(context, id_promotor);
        if (needImages && retorno.getId_promotor() != -1 && retorno.getIcono() == null) {
            if (noAsync) {
                retorno.cargarImagenesNoAsync();
            } else {
                retorno.cargarImagenes();
            }
        }
        return retorno;
    }

    public static Promotor getPromotor(Context context, int id_promotor, boolean needImages) {
        return getPromotor(context, id_promotor, needImages, false);
    }

    public static Sitio getLocal(Context context, int id_local, boolean needImages, boolean noAsync) {
        return getLocal(context, id_local, needImages, noAsync, false);
    }

    public static Sitio getLocal(Context context, int id_local, boolean needImages, boolean noAsync, boolean recachear) {
        // Built anew on every call, like DJs and promoters, so nothing is kept between calls.
        Sitio retorno = new Sitio(context, id_local);
        if (needImages && retorno.getId_local() != -1 && retorno.getIcono() == null) {
            if (noAsync) {
                retorno.cargarImagenesNoAsync();
            } else {
                retorno.cargarImagenes();
            }
        }
        return retorno;
    }

    public static Sitio getLocal(Context context, int id_local, boolean needImages) {
        return getLocal(context, id_local, needImages, false);
    }

    public static Sponsor getSponsor(Context context, int id_sponsor, boolean needImages, boolean noAsync) {
        return getSponsor(context, id_sponsor, needImages, noAsync, false);
    }

    /**
     * A cached sponsor is refreshed from its SPONSORS row every time it is found. Only the name,
     * web, social links and premium flag are rewritten. A sponsor that is not cached is built, and
     * it is stored only when its id is not -1.
     */
    public static Sponsor getSponsor(Context context, int id_sponsor, boolean needImages, boolean noAsync, boolean recachear) {
        boolean encontrado = false;
        Sponsor retorno = null;
        SQLiteDatabase db;
        Cursor cursor;
        for (int i = 0; i < sponsors.size() && !encontrado; i++) {
            if (sponsors.get(i).getId_sponsor() == id_sponsor) {
                db = worker.getReadableDatabase();
                cursor = db.rawQuery("SELECT * FROM SPONSORS WHERE id_sponsor=" + id_sponsor, null);
                cursor.moveToNext();
                sponsors.get(i).setNombre(cursor.getString(1));
                sponsors.get(i).setWeb(cursor.getString(2));
                sponsors.get(i).setTwitter(cursor.getString(3));
                sponsors.get(i).setFacebook(cursor.getString(4));
                sponsors.get(i).setPremium(cursor.getInt(5));

                encontrado = true;
                retorno = sponsors.get(i);
                cursor.close();
            }
        }
        if (!encontrado) {
            retorno = new Sponsor(context, id_sponsor);
            if (retorno.getId_sponsor() != -1) {
                sponsors.add(retorno);
            }
        }
        // Images load when either the logo or the image is still missing.
        if (needImages && retorno.getId_sponsor() != -1 && (retorno.getLogo() == null || retorno.getImagen() == null)) {
            if (noAsync) {
                retorno.cargarImagenesNoAsync();
            } else {
                retorno.cargarImagenes();
            }
        }

        return retorno;
    }

    public static Sponsor getSponsor(Context context, int id_sponsor, boolean needImages) {
        return getSponsor(context, id_sponsor, needImages, false);
    }

    public static Tienda getTienda(Context context, int id_tienda, boolean needImages, boolean noAsync) {
        return getTienda(context, id_tienda, needImages, noAsync, false);
    }

    /**
     * Cached by id. With recachear, the public fields of the cached object are overwritten from
     * TIENDAS columns 1 to 8, with the coordinates read as doubles.
     */
    public static Tienda getTienda(Context context, int id_tienda, boolean needImages, boolean noAsync, boolean recachear) {
        boolean encontrado = false;
        Tienda retorno = null;
        for (int i = 0; i < tiendas.size() && !encontrado; i++) {
            if (tiendas.get(i).getId_tienda() == id_tienda) {
                if (recachear) {
                    SQLiteDatabase db = worker.getReadableDatabase();
                    Cursor cursor = db.rawQuery("SELECT * FROM TIENDAS WHERE id_tienda=" + id_tienda, null);
                    cursor.moveToNext();
                    tiendas.get(i).nombre = cursor.getString(1);
                    tiendas.get(i).web = cursor.getString(2);
                    tiendas.get(i).descripcion_en = cursor.getString(3);
                    tiendas.get(i).descripcion_es = cursor.getString(4);
                    tiendas.get(i).facebook = cursor.getString(5);
                    tiendas.get(i).twitter = cursor.getString(6);
                    tiendas.get(i).latitud = cursor.getDouble(7);
                    tiendas.get(i).longitud = cursor.getDouble(8);
                    cursor.close();

                }

                encontrado = true;
                retorno = tiendas.get(i);
            }
        }
        if (!encontrado) {
            retorno = new Tienda(context, id_tienda);
            if (retorno.getId_tienda() != -1) {
                tiendas.add(retorno);
            }
        }
        // Image loading depends only on the icon; a Tienda whose icon is already set loads nothing
        // more.
        if (needImages && retorno.getId_tienda() != -1 && retorno.getIcono() == null) {
            if (noAsync) {
                retorno.cargarImagenesNoAsync();
            } else {
                retorno.cargarImagenes();
            }
        }

        return retorno;
    }

    public static Tienda getTienda(Context context, int id_tienda, boolean needImages) {
        return getTienda(context, id_tienda, needImages, false);
    }
}
