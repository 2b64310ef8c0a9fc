package com.obrato.radiopodcast.free.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.obrato.radiopodcast.free.util.NotificationHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * attrs[0] is the source URL and attrs[1] the name the file is saved under in
 * /sdcard/radioPodcast. Progress is reported as a percentage through the notification.
 */
public class DownloadTask extends AsyncTask<String, Integer, Void> {
	private Context context;
    private NotificationHelper mNotificationHelper;
    // Further attempts after a failed download.
    private int reintentos = 3;

    public DownloadTask(Context context, String fileName) {
        this.context = context;
        mNotificationHelper = new NotificationHelper(context,fileName);
    }
    
    @Override
    protected void onPreExecute() {
        mNotificationHelper.createNotification();
    }
    
    //EN ESTE METODO DESCARGAMOS
    private void download(String str_url,String str_folder) {
        InputStream input = null;
        OutputStream output = null;
        File file = null;
        
        try {
			int count;

            File direct = new File("/sdcard/radioPodcast/");
        	if(!direct.exists())
        		direct.mkdirs();
            
            URL url = new URL(str_url);

            URLConnection conexion = url.openConnection();
            conexion.connect();
            int lenghtOfFile = conexion.getContentLength();
            input = new BufferedInputStream(url.openStream());
          
            //Eliminar posibles tabuladores
        	String fileName=str_folder;
        	if(fileName.contains("\t"))
        		fileName=fileName.replaceAll("\t", "");
        	// Only the last path component is kept, so "a/b/ep.mp3" is saved as "ep.mp3" directly
        	// in the folder.
        	fileName = new File(fileName).getName();
            
        	//Comprobar si existe el fichero y renombrarlo
        	int i=0;
        	file = new File("/sdcard/radioPodcast/" + fileName);
        	// Prefixes a counter until the name is free: if "ep.mp3" exists, it tries "0_ep.mp3"
        	// and then "1_0_ep.mp3".
        	while(file.exists()){
        		if(fileName.contains(i + "_" ))
    				fileName = fileName.replace(i + "_", i + "_");
    			else
    				fileName = i + "_" + fileName;
    			
    			file = new File("/sdcard/radioPodcast/" + fileName);
    			i++;
       		}
        	
            output = new FileOutputStream("/sdcard/radioPodcast/" + fileName);

            byte data[] = new byte[1024];
            long total = 0;
            int progress=0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // 100L keeps the product in long arithmetic. For example, 512 KB read of 2048 KB
                // gives 25. An unknown length (-1) gives negative values, so no progress is
                // published. A length of 0 throws ArithmeticException.
                int progress_temp = (int) (100L * total / lenghtOfFile);
                if(progress_temp>progress)
                {
                	progress=progress_temp;
                	publishProgress(progress);
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
        	// An exception starts the whole download again with the same arguments, at most
        	// reintentos times; after that it reaches doInBackground.
        	if (reintentos-- > 0) download(str_url,str_folder);
        	else throw new RuntimeException(e);
        } finally {
        	try {
        		if (output != null) {
                output.flush();
                output.close();
        		}
        		if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Notifies the media scanner so the new file shows up in media apps.
            if (file != null) context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
    		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
    				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        
    }
    
    //DESCARGA EN SEGUNDO PLANO; SI FALLA CANCELAMOS LA NOTIFICACION
    @Override
    protected Void doInBackground(String... attrs) {
    	// If download throws, the notification is cancelled instead of left in progress, and the
    	// task is cancelled so onPostExecute does not report it as completed.
    	try{
    		download(attrs[0],attrs[1]);
    	} catch (Exception e) {
    		mNotificationHelper.cancel();
    		cancel(false);
        }
        
        return null;
    }

    //ESTO SE USA PARA MOSTRAR EL PROGRESO EN LA BARRA
    @Override
    protected void onProgressUpdate(Integer... progress) {
        mNotificationHelper.progressUpdate(progress[0]);
    }

    //AL FINALIZAR INFORMAMOS A NOTIFICATION HELPER PARA QUE CARGUE EL INTENT
    @Override
    protected void onPostExecute(Void result) {
        mNotificationHelper.completed();
    }
    
    @Override
    protected void onCancelled() {
    	mNotificationHelper.cancel();
    }
    
}
