/*
 * Runs as a started service that records one call to a file under DCIM/Recording on external
 * storage. onStart reads the number and call type from the intent, makes sure the directory exists
 * and names the file from those values and the current time. It tries the voice-call audio source
 * first; when setup throws anything other than an IOException from prepare, it frees the recorder,
 * deletes the file and tries again with the microphone. isRecording stops a second start from
 * opening another recorder; onInfo and onError clear it. Destroying the service releases the
 * recorder and ends the recording.
 */
package com.alvaria.callrecorder;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The service is its own info and error listener, so prepareRecorder can register it on each new
 * recorder.
 */
public class RecordCallService extends Service implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener{
	/**
	 * Set to true only after start returns, either in onStart or in retryRecording.
	 */
	private boolean isRecording=false;
	File outputFile;
	String recordingDir=null;
	private MediaRecorder recorder =null;
	String phoneNumber,callType;
	@Override 
	public void onCreate(){
		super.onCreate();
	}
	@SuppressWarnings("deprecation")
	public void onStart(Intent intent,int startid){
		phoneNumber = intent.getStringExtra("number");
		callType = intent.getStringExtra("callType"); 
		if(!isRecording){
			// Directory problems only produce a toast; the method goes on either way.
			ensureRecordingDirectory();
			try{
				recordingDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording";
				outputFile=new File(recordingDir, buildFileName());
				prepareRecorder(MediaRecorder.AudioSource.VOICE_CALL);
				try{
					recorder.prepare();
					recorder.start();
					Toast.makeText(getApplicationContext(), "CallRecorder has started recording call ", Toast.LENGTH_LONG).show();
				}catch (IOException e){
					recorder.release(); 
					recorder = null;
					return;
				}
				isRecording =true;
			}catch(Exception e){
				recorder.reset();
				recorder.release(); 
				recorder = null;
				outputFile.delete();
				retryRecording(e);
			}
		}
	}
	// Falls back to the microphone; returns true when recording could not be started.
	@SuppressWarnings("deprecation")
	private boolean retryRecording(Exception e){
		// result starts as failure and becomes false only after the microphone recording has
		// started.
		boolean result=true;
		try{
			recordingDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording";
			outputFile=new File(recordingDir, buildFileName());
			prepareRecorder(MediaRecorder.AudioSource.MIC);
			try{
				recorder.prepare();
				recorder.start();
				Toast.makeText(getApplicationContext(), "CallRecorder has started recording call ", Toast.LENGTH_LONG).show();
			}catch (IOException ex){
				Toast.makeText(getApplicationContext(), "CallRecorder is unable to record call", Toast.LENGTH_LONG).show();
				// Both error logs print e, the exception passed in from the voice-call attempt,
				// not ex.
				Log.e("error recording 1","MSG : "+e);
				recorder.reset();
				recorder.release(); 
				recorder = null;
				return result; 
			}
			isRecording =true;
			result=false;
		}catch(Exception ex){
			Toast.makeText(getApplicationContext(), "CallRecorder is unable to record call", Toast.LENGTH_LONG).show();
			Log.e("error recording 2","MSG : "+e);
			outputFile.delete();
			recorder.reset();
			recorder.release(); 
			recorder = null;
		}
		return result;
	}
	/**
	 * MediaRecorder needs its setters in this order: audio source, then output format, then output
	 * file and encoder. Reordering them makes the recorder throw IllegalStateException. outputFile
	 * must already be set, and the recorder field is replaced by a new instance.
	 */
	public void prepareRecorder(int audioSrc){
		recorder = new MediaRecorder();
		recorder.setAudioSource(audioSrc);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setOutputFile(outputFile.getAbsolutePath());
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOnInfoListener(this);
		recorder.setOnErrorListener(this);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();

		if (recorder != null) {
			Log.i("CallRecorder","RecordService::onDestroy calling recorder.release()");  
			isRecording = false;
			recorder.release(); 
			recorder = null;
			Toast.makeText(getApplicationContext(), "CallRecorder has saved recording ", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onRebind(Intent intent) {

	}

	@Override
	public void onInfo(MediaRecorder mediaRecorder, int what, int extra) { 
		isRecording=false; 
	}

	@Override
	public void onError(MediaRecorder mediaRecorder, int what, int extra) {
		isRecording=false;
		mediaRecorder.release();
		Intent intent=new Intent("android.app.action.ADD_DEVICE_ADMIN"); 
		// A service has no task of its own, so the screen opens in a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * Handles three cases: a missing directory is created and a toast is shown if mkdirs fails or
	 * throws; an existing but unwritable directory only gets a toast; a writable directory needs
	 * nothing.
	 */
	private void ensureRecordingDirectory(){
		File recDir=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording");
		if (!recDir.exists()){
			try{
				if (!recDir.mkdirs()){
					Toast.makeText(getApplicationContext(), "CallRecorder was unable to create the directory "+recDir+" to store recordings", Toast.LENGTH_LONG).show();
				}
			}catch (Exception ex){
				Toast.makeText(getApplicationContext(), "CallRecorder was unable to create the directory "+recDir+" to store recordings: "+ex, Toast.LENGTH_LONG).show();
			}
		}else if (!recDir.canWrite()){
			Toast.makeText(getApplicationContext(), "CallRecorder does not have write permission for the directory directory "+recDir+" to store recordings", Toast.LENGTH_LONG).show();
		}
	}
	private String buildFileName(){
		// The name takes the form callType|number|dd-MM-yyyy|HH-mm-ss-SS plus the extension. A
		// missing extra concatenates as "null". SS prints milliseconds padded to at least two
		// digits: 7 ms gives "07" and 123 ms gives "123".
		String baseName =callType+"|";
		baseName +=phoneNumber+"|";
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm-ss-SS");
		String format = dateFormat.format(new Date()) +"|"+ timeFormat.format(new Date());
		String extension="";  
		SharedPreferences prefs =getSharedPreferences("SHARED_PREF", MODE_PRIVATE);
		// The default of RAW_AMR gives ".amr", and any other format value gives no extension. The
		// container set in prepareRecorder is MPEG_4 whatever the extension.
		int recordingFormat = prefs.getInt("RECORDING_FORMAT", MediaRecorder.OutputFormat.RAW_AMR); 
		switch (recordingFormat)
		{
		case MediaRecorder.OutputFormat.THREE_GPP:
			extension = ".3gp";break;
		case MediaRecorder.OutputFormat.MPEG_4:
			extension = ".mpg";break;
		case MediaRecorder.OutputFormat.RAW_AMR:
			extension = ".amr";break;
		}
		return baseName + format + extension;
	}
}
