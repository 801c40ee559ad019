/*
 * Receives GCM push messages and turns each into a notification whose tap target depends on the
 * "accion" and "local" extras: a party's detail screen or full-screen poster, a place's screen, or
 * the main LanleVex screen. On registration, the GCM id is stored in Pool and sent to the push
 * server by an AsyncRegistro task together with a generated phone id. The server's reply sets
 * Pool's registered flag. Notifications are built on the calling thread, and building one may load
 * party and place data, including images, through Pool.
 */
package es.LanleVex.WhatHappensIbiza;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {
	@Override
	protected void onError(Context context, String errorId) {
		
	}

	/*
	 * Metodo ejecutado cuando se recibe un mensage
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Missing extras come back as null; generateNotification handles that by concatenating
		// each value with an empty string before testing it.
		String message = intent.getExtras().getString("mensaje");
		String accion  = intent.getExtras().getString("accion");
		String tipo    = intent.getExtras().getString("tipo");
		String local   = intent.getExtras().getString("local");
		generateNotification(context, message,accion,tipo,local);
		
	}

	/*
	 * Metodo ejecutado cuando se registra en GCM;
	 * guarda el id y lo envia al servidor
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The flag is set before the asynchronous POST finishes, so it does not reflect the
		// server's answer; that answer is recorded separately through Pool.setRegistrado.
		GCMRegistrar.setRegisteredOnServer(context, true);
		Pool.setRegistrationID(registrationId);
		new AsyncRegistro().execute(registrationId);
	}
	
	/**
	 * Sends the id already held in Pool again, without a new GCM registration.
	 */
	public  void registrar(){
		new AsyncRegistro().execute(Pool.getRegistrationID());
	}
	class AsyncRegistro extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
				// res stays null when the request throws. The exception is swallowed, so in that
				// case Pool's registered flag is left unchanged.
				String regId = params[0],res = null;
			      ArrayList<NameValuePair> pares = new ArrayList<NameValuePair>();
				  pares.add(new BasicNameValuePair("username", Utils.generatePhoneId()));
				  pares.add(new BasicNameValuePair("gcm", regId));
				  HttpClient cliente= new DefaultHttpClient();
				  HttpPost post = new HttpPost("http://push.example/whi/Android/saveUser.php");
			    try {
			                post.setEntity(new UrlEncodedFormEntity(pares));
			            ResponseHandler<String> respuesta = new BasicResponseHandler();
			            res =cliente.execute(post, respuesta);
			        // Only a body exactly equal to "ok" counts as success; anything else,
			        // including "ok" followed by a newline, sets the flag to 0.
			        if(res.equals("ok")){
			        	Pool.setRegistrado(1);
			        }else{
			        	Pool.setRegistrado(0);
			        }
			    }catch(Exception ex){
			    	
			    }
			    return res;
			}
        
	}
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
	}

	private static void generateNotification(Context context, String message, String accion, String tipo, String idLocal) {
		Intent intent=null;
		Bitmap icono = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
		// ""+accion turns null into "null", so a missing value, an empty one and any action other
		// than a party take the same branch. An idLocal of "0" also means no place.
		if(!(""+accion).startsWith("fiest")){
			if((""+idLocal).equals("null") || (""+idLocal).equals("") || (""+idLocal).equals("0")){
				intent = new Intent(context,LanleVex.class);								
			}else{
				intent = new Intent(context, Local.class);
				intent.putExtra("idLocal", Integer.parseInt(idLocal));
			}                                               
		} 
		String contentTitle = "What Happens Ibiza ";
		if((""+accion).startsWith("fiest")){
			// The party id is the text after the first underscore, e.g. accion "fiesta_42" splits
			// into ["fiesta","42"], giving 42.
			Fiesta fie = Pool.getFiesta(context, Integer.parseInt(accion.split("_")[1]),true,true);
			// A Fiesta whose row is missing from FIESTAS gets id -1, so it falls to the
			// place-or-main-screen branch below.
			if(fie.getId_fiesta()>0){
				contentTitle = fie.getNombre();	
				Sitio local = fie.getLocal(context,true,true);
				// Icons of two bytes or fewer are treated as no image, and the launcher bitmap is
				// kept as the large icon.
				if(local.getIcono().length >2){
					icono = BitmapFactory.decodeByteArray(local.getIcono(), 0, local.getIcono().length);
				}
				// Places with priority 4 open the party's poster full screen instead of a party
				// detail screen.
				if(local.getPrioridad()!=4){
					if(local.getPremium()==1){
						intent = new Intent(context, PartyPremium.class);
						intent.putExtra("idFiesta", fie.getId_fiesta());
					}else{
						intent = new Intent(context,Party.class);
						intent.putExtra("idFiesta", fie.getId_fiesta());
					}
				}else{
					intent = new Intent(context,ImagenFullScreen.class);
					// The poster may be the one-byte marker that Fiesta stores when a download
					// fails; ImagenFullScreen shows a placeholder for it.
					intent.putExtra("imagen", fie.getCartel());
					intent.putExtra("anuncio", false);
				}
					                               
			}else{
				if((""+idLocal).equals("null") || (""+idLocal).equals("") || (""+idLocal).equals("0")){
					intent = new Intent(context,LanleVex.class);
					contentTitle = "What Happens Ibiza";
				}else{
					intent = new Intent(context, Local.class);
					Sitio s = Pool.getLocal(context, Integer.parseInt(idLocal),true);
					intent.putExtra("idLocal", s.getId_local());
					contentTitle = s.getNombre();
					if(s.getIcono().length >2){
						icono = BitmapFactory.decodeByteArray(s.getIcono(), 0, s.getIcono().length);
					}
				}                                               
			}                       
		}
	
		// The id is drawn until it is non-zero. It serves as both the notification id and the
		// PendingIntent request code, so each notification gets its own PendingIntent and does not
		// replace an earlier one.
		Random r = new Random();
		int notificationId=0;
		while(notificationId==0)
			notificationId = r.nextInt();
		// Sent along so the opened activity receives the id of the notification that launched it.
		intent.putExtra("notificationId", notificationId);
		
        PendingIntent pending = PendingIntent.getActivity(context, notificationId, intent, 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);                                
        Notification noti = new NotificationCompat.Builder(context)
        	.setContentIntent(pending)
        	.setAutoCancel(true)
        	.setTicker("Actualizaciones WHIbiza")
        	.setContentTitle(contentTitle)
        	.setContentText(message)
        	.setSmallIcon(R.drawable.ic_launcher)
        	.setLargeIcon(icono)
        	.addAction(R.drawable.ic_launcher,
	                "Actualizaciones WHIbiza",
	                 pending)
        	 .setDefaults(Notification.DEFAULT_ALL)
        	.build();                                                
	    nm.notify(notificationId, noti);
		}

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
}
