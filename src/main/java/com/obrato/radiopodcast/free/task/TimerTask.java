package com.obrato.radiopodcast.free.task;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.obrato.radiopodcast.free.musicplayer.MusicService;
import com.obrato.radiopodcast.free.util.Utiles;

/**
 * Sleep timer. After values[0] ms it stops playback through the bound MusicService and moves the
 * task to the back.
 */
public class TimerTask extends AsyncTask<Long, Void, Void>{
	private Activity activity;
	//Servicio de musica
	private MusicService musicService;
	//Relaciona el servicio con esta clase
	protected ServiceConnection serviceConncetion = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			musicService = ((MusicService.MyBinder) service).getService();
		}
	};
	
	public TimerTask(Activity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute(){											
		//Unir la activity con el servicio
		activity.bindService(new Intent(activity, MusicService.class),
				serviceConncetion, Context.BIND_AUTO_CREATE);			
	}
	
	@Override
	protected Void doInBackground(Long... values) {
		MyCount counter;

		// CountDownTimer delivers onTick and onFinish on the Looper of the thread that creates it,
		// so this worker thread needs one. loop() keeps the thread running to deliver them.
		Looper.prepare();
		//Temporizador
		counter = new MyCount(values[0],1000);
		counter.start();

		Looper.loop();
		
		return null;
	}

	public class MyCount extends CountDownTimer {
	    public MyCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }

	    // Fin del temporizador
	    @Override
	    public void onFinish() {
	    	Utiles.exit = true;
	    	Toast.makeText(activity, "Apagando...", Toast.LENGTH_SHORT).show();
	    	
	    	// Utiles.exit is always set and the service unbound, but playback is stopped only if
	    	// the service is already connected.
	    	if (musicService != null) {
	    		musicService.processStopRequest();
	    		activity.moveTaskToBack(true);
	    	}
	    	if (serviceConncetion != null){
	    		activity.unbindService(serviceConncetion);
	    	}
	    	// The countdown is over, so loop() in doInBackground returns and the task ends.
	    	Looper.myLooper().quit();
	    }

	    // Unidad de tiempo restante
	    @Override
	    public void onTick(long millisUntilFinished) {
	    	// Toasts at 60, 45, 30 and 15 seconds left, and on every tick from 5 s down. Integer
	    	// division floors, so 45999 ms counts as 45.
	    	if(millisUntilFinished/1000==60 || millisUntilFinished/1000==45 || millisUntilFinished/1000==30 || millisUntilFinished/1000==15 || millisUntilFinished/1000<=5)
	    		Toast.makeText(activity, "Quedan " + millisUntilFinished/1000 + " segundos.", Toast.LENGTH_SHORT).show();    		
	    }
	}
}
