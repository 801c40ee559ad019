/*
 * Background task that downloads the address given as its first parameter and returns the whole
 * body as bytes, or null if any exception occurs; DJ waits on it with get.
 */
package es.LanleVex.WhatHappensIbiza;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class  Downloader extends AsyncTask<String, Integer, byte[]> {

	@Override
	protected byte[] doInBackground(String... param) {
		
		byte[] retorno = null;
        try { 
            URL url = new URL(param[0]); 

            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection(); 

            connection.connect(); 
            
            InputStream is = connection.getInputStream(); 

            byte[] buffer = new byte[512]; 
            int count = 0; 

            ByteArrayOutputStream boutput = new ByteArrayOutputStream();
            // Copies the stream in 512-byte chunks into a growing buffer until read returns -1.
            while((count =is.read(buffer)) != -1) { 
                boutput.write(buffer, 0, count);
            }
            boutput.flush();
            retorno = boutput.toByteArray();
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 

        return retorno;
	}

    }
