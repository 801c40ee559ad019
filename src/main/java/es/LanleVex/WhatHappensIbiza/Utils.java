/*
 * Static helpers used across the app: copies of arrays into lists, MD5 hex hashing and a device id
 * built on it, opening links and party lists in other activities, package checks, and broadcasts
 * that carry push-notification results. The broadcast methods and their receivers meet only
 * through the action strings and extra keys declared here. A key renamed on one side must be
 * renamed on the other.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Utils {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * These are the action names of the three broadcasts sent below. A receiver must register for
	 * the same string to get each one.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "es.LanleVex.WhatHappensIbiza.DISPLAY_MESSAGE";
	static final String GCM_FINISH_REGISTRY_ACTION = "es.LanleVex.WhatHappensIbiza.GCM_FINISH_REGISTRY";
	static final String SERVER_FINISH_REGISTRY_ACTION = "es.LanleVex.WhatHappensIbiza.SERVER_FINISH_REGISTRY";

	static final String EXTRA_MESSAGE = "mensaje";
	static final String EXTRA_ACTION = "accion";
	static final String EXTRA_TYPE = "tipo";
	static final String EXTRA_REG_ID = "registration_id";
	static final String EXTRA_LOCAL = "local";
	
	public static final String GCM_URL_REG = "http://notify.example/whi/Android/saveUser.php";

	/**
	 * Elements are copied in array order and null elements are kept. A null array throws
	 * NullPointerException in the for-each.
	 */
	public static Vector<Object> arrayToVector(Object[] elementos)
	{
		Vector<Object> parte = new Vector<Object>();
		
		for (Object aux : elementos) {
			
			parte.add(aux);
		}
		
		return parte;
	}
	
	public static ArrayList<Object> arrayToArrayList(Object[] elementos)
	{
		ArrayList<Object> parte = new ArrayList<Object>();
		
		for (Object aux : elementos) {
			
			parte.add(aux);
		}
		
		return parte;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset, or an empty string when the MD5 algorithm is unavailable.
	 */
	public static final String md5(String s) {
		
		try {
			
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
			
				// Masking with 0xFF stops sign extension: byte -1 would print as "ffffffff" but
				// prints as "ff". A small value such as 0x0a prints as "a" and is padded to "0a"
				// below.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			
			return hexString.toString();
		} 
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	// Device identifier built from the lengths of the Build fields, hashed with MD5
	public static final String generatePhoneId() {
		
		// Each Build field adds one digit, its length modulo 10; a MODEL of length 12 adds 2. The
		// same build values therefore always give the same hash.
		String aux = "/09835";

		aux += Build.BOARD.length() % 10;
		aux += Build.BRAND.length() % 10;
		aux += Build.CPU_ABI.length() % 10;
		aux += Build.DEVICE.length() % 10;
		aux += Build.DISPLAY.length() % 10;
		aux += Build.HOST.length() % 10;
		aux += Build.ID.length() % 10;
		aux += Build.MANUFACTURER.length() % 10;
		aux += Build.MODEL.length() % 10;
		aux += Build.PRODUCT.length() % 10;
		aux += Build.TAGS.length() % 10;
		aux += Build.TYPE.length() % 10;
		aux += Build.USER.length() % 10;
		aux += "as@9457";

		return md5(aux);
	}
	
	/**
	 * Opens a link in the browser only when it holds something. "@name" is a Twitter account, and
	 * a link without a scheme gets http://.
	 */
	static void abrirEnlace(Activity actividad, String enlace) {
		String s = "" + enlace;
		if (s.isEmpty() || s.equals("null"))
			return;
		if (s.startsWith("@"))
			s = "https://twitter.com/" + s.replace("@", "");
		else if (!s.startsWith("http"))
			s = "http://" + s;
		actividad.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
	}

	/**
	 * Lists these parties (MuestraLista tipo 4); nothing opens when there are none.
	 */
	static void mostrarFiestas(Activity actividad, int[] fiestas) {
		if (fiestas != null) {
			// The ids are boxed into an ArrayList<Integer> so that putExtra can carry them as a
			// Serializable under "datos".
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (int id : fiestas)
				ids.add(id);
			Intent i = new Intent(actividad, MuestraLista.class);
			i.putExtra("tipo", 4);
			i.putExtra("datos", ids);
			actividad.startActivity(i);
		}
	}

	public static boolean isDownloadManagerAvailable(Context context) {
	    
		try {
			
			// Returns true only on Gingerbread or later when some activity resolves to the
			// downloads UI component. Older versions and any exception give false.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
				List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				
				return list.size() > 0;
			}	
		} 
		catch (Exception e) {
			return false;
		}
		
		return false;
	}
	
	public static boolean isAppInstaled(Activity actividad, String nomPackage) {
		
		PackageManager pm = actividad.getPackageManager();
		try {
			
			// getInstallerPackageName throws IllegalArgumentException for a package that is not
			// installed, so reaching the next line means the package exists. The returned
			// installer name is ignored and may be null.
			pm.getInstallerPackageName(nomPackage);
			return true;
			
		} catch (Exception e) {
			
			return false;
		}
	}
	
	/**
	 * Broadcasts a push message with its text, action, type and place under the EXTRA_ keys. Only
	 * receivers registered for DISPLAY_MESSAGE_ACTION get it.
	 */
	static void displayMessage(Context context, String message, String accion, String tipo, String local) {

        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_ACTION, accion);
        intent.putExtra(EXTRA_TYPE, tipo);
        intent.putExtra(EXTRA_LOCAL, local);
        context.sendBroadcast(intent);
    } 

	/**
	 * Both registration broadcasts carry only the registration id under EXTRA_REG_ID. They differ
	 * just in their action, one for the GCM step and one for the server step.
	 */
	static void finishRegistrationGCM(Context context, String registrationId) {

		Intent intent = new Intent(GCM_FINISH_REGISTRY_ACTION);
        intent.putExtra(EXTRA_REG_ID, registrationId);
        context.sendBroadcast(intent);
	}
	
	static void finishRegistrationServer(Context context, String registrationId) {

		Intent intent = new Intent(SERVER_FINISH_REGISTRY_ACTION);
        intent.putExtra(EXTRA_REG_ID, registrationId);
        context.sendBroadcast(intent);
	}
}
