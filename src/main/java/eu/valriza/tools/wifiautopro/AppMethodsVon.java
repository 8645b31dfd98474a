/*
 * Static helpers that start and stop a background service with an optional repeating alarm, store
 * long values in encrypted form in VonConfigurations, and append text lines to files.
 * ServiceManagerStart and ServiceManagerStop each build an intent for the same service class and
 * use request code 0, so the stop path gets back the PendingIntent the start path gave to the
 * alarm. loadCryptParam reverses saveCryptParam: a long is turned into text, encrypted and stored
 * by name, then read, decrypted and parsed back. Each method catches its own exceptions and falls
 * back to 0, false, null or doing nothing.
 */
package eu.valriza.tools.wifiautopro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import eu.valriza.tools.wifiauto.other.Crypto;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class AppMethodsVon 
{
	// Start service manager
	public static void ServiceManagerStart(Context c_context, ServiceConnection sc_service_connection, 
									       boolean b_is_service_started, boolean b_is_bind_service, boolean b_is_alarm_started,
									       int i_mode, String s_identifier, int[] appWidgetIds)
	{		
		// Service
		Intent i_service_intent = null;
		try
		{
			// Prepare service
			i_service_intent = new Intent(c_context.getApplicationContext(), ServiceMainApplication.class);
			// These extras go both with the direct start and with the alarm's PendingIntent, so
			// each alarm delivery passes the same mode, identifier and widget ids.
			i_service_intent.putExtra("von_mode", i_mode);
			i_service_intent.putExtra("s_identifier", s_identifier);
			i_service_intent.putExtra("widget_id", appWidgetIds);
			
			// Start service
			if (b_is_service_started == true) { c_context.startService(i_service_intent); } 
			
			// Start element
			if (b_is_alarm_started == true)
			{
				// The first alarm is due one second from now, for example 12:00:00.500 gives
				// 12:00:01.500.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.SECOND, 1);
				AlarmManager alarmManager = (AlarmManager)c_context.getSystemService(Context.ALARM_SERVICE);
				// With request code 0, an existing matching PendingIntent is reused; its extras
				// are replaced by the current ones.
				PendingIntent pendingIntent = PendingIntent.getService(c_context, 0, i_service_intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// After the first alarm, the service intent is sent every 10000 ms (10 s), and
				// RTC_WAKEUP wakes the device for it.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 10000, pendingIntent);
			}
		}
		catch (Exception ex)
		{	
		}
	}
	
	// Stop service manager
	public static void ServiceManagerStop(Context c_context, ServiceConnection sc_service_connection, 
									       boolean b_is_service_stoped, boolean b_is_bind_stoped, boolean b_is_alarm_stoped)
	{		
		// Service
		Context c_Application_Context = null;
		Intent i_service_intent = null;
		try
		{
			// Prepare application context
			c_Application_Context = c_context.getApplicationContext();
			
			// Prepare service
			i_service_intent = new Intent(c_Application_Context, ServiceMainApplication.class);
			
			// Stop service
			if (b_is_service_stoped == true) { c_Application_Context.stopService(i_service_intent); } 
			
			// Stop bind
			if (b_is_bind_stoped == true && sc_service_connection != null) { c_context.unbindService(sc_service_connection); } 
			 
			if (b_is_alarm_stoped == true)
			{
				AlarmManager alarmManager = (AlarmManager)c_context.getSystemService(Context.ALARM_SERVICE);
				// Flags 0 with request code 0 and the same component return the PendingIntent made
				// by ServiceManagerStart, because extras are ignored when matching; cancelling it
				// in the AlarmManager stops the repeats.
				PendingIntent pendingIntent = PendingIntent.getService(c_context, 0, i_service_intent, 0);
				alarmManager.cancel(pendingIntent);
				// Cancelling the PendingIntent itself means a later getService call builds a new
				// one instead of reusing it.
				pendingIntent.cancel();
			}
		}
		catch (Exception ex)
		{	
		}
	}
	
	// Get long param from configuration
	public static long loadCryptParam(Context c_context, String s_param)
	{
		// Stays 0 when the name is missing, the text does not parse, or any step throws.
		long l_param = 0;
		try
		{
			// Parameters
			VonConfigurations c_configuration = new VonConfigurations(c_context);
			// Empty or "0" values skip decryption and go straight to StrToLong, so an unset value
			// reads as 0.
			String s_get_param = c_configuration.getStringConfigurationsByName(s_param, "");
			
			// Decrypt Check
			if (s_get_param.equals("") == false && s_get_param.equals("0") == false)
			{
				// Decrypt
				s_get_param = Crypto.decrypt_v2(Crypto.getKey(), s_get_param);
			}
			
			// Set param
			l_param = AppMethods.StrToLong(s_get_param);
		}
		catch (Exception ex)
		{
			
		}
		return l_param;
	}
	
	// Save crypt long param inside configuration
	public static void saveCryptParam(Context c_context, String s_param, long l_value)
	{
		try
		{
			// Parameters
			VonConfigurations c_configuration = new VonConfigurations(c_context);	

			// Set param
			String s_set_param = Crypto.encrypt_v2(Crypto.getKey(), AppMethods.LongToStr(l_value));
			// The value is stored only as encrypted text under s_param; if encryption throws,
			// nothing is written.
			c_configuration.setStringConfigurationsByName(s_param, s_set_param);
		}
		catch (Exception ex)
		{
			
		}
	}
	
	// Get file object from string
	public static File getFileFromString(String s_dir, String s_file_name)
	{
		File f_file = null;
		try
		{
			// Returns null if the File constructor throws, for example when s_file_name is null.
			f_file = new File(s_dir, s_file_name);	
		}
		catch (Exception ex)
		{
			
		}
		return f_file;
	}
	
	// Generate file
	public static void generateNoteOnSD(File f_file, String sBody) 
	{
		BufferedWriter bW = null;
	    try 
	    {
	    	// FileWriter opened with true appends, so each call adds sBody and one line separator
	    	// after the existing content.
	    	bW = new BufferedWriter(new FileWriter(f_file, true));
	    	bW.write(sBody);
	    	bW.newLine();
	    	bW.flush();
	    } 
	    catch (IOException e) 
	    {
	    	e.printStackTrace();
	    }
	    finally
	    {
	    	if (bW != null) { try { bW.close(); } catch (IOException e) {} }
	    }
	}
	
	// Save file log
	public static boolean saveFileLog(String s_dir, String s_file, String s_data)
	{
		boolean b_return = false;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try 
		{		     
		     // If f_file is null, the check below throws and the method returns false. Because &&
		     // binds before ||, the check refuses an existing file that is not writable or a new
		     // file whose parent folder is not writable.
		     File f_file = getFileFromString(s_dir, s_file);

		     // Check properties
		     if (f_file.exists() == true && (! f_file.canWrite()) || 
		    	(f_file.exists() == false && ! f_file.getParentFile().canWrite())) { return b_return; }

		     // Create and open stream
		     fos = new FileOutputStream(f_file, true);
		      
		     // Generate stream writer
		     osw = new OutputStreamWriter(fos); 
		     // Each record ends with "\r\n", not with the platform separator that generateNoteOnSD
		     // writes.
		     bw = new BufferedWriter(osw);

		     // Write into the file
		     bw.append(s_data.toString() + "\r\n");

		     // All go right
		     b_return = true;
				 
		 }
		 catch (Exception ex)
		 {
			 
		 }
		 finally
		 {
			 // Close stream
			 if (bw != null) { try { bw.close(); } catch (IOException ex) {} catch (Exception ex) {} }
			 // Closing bw already closes osw and fos; these calls matter when an earlier stream
			 // was opened but bw was never made.
			 if (osw != null) { try { osw.close(); } catch (IOException ex) {} catch (Exception ex) {} }
			 if (fos != null) { try { fos.close(); } catch (IOException ex) {} catch (Exception ex) {} }
		 }
		// b_return is set before the streams are closed, so an error while closing does not change
		// it.
		return b_return;
	}
}
