/*
 * Static helpers for an Android app: logcat and appended-file logging, toasts and notifications,
 * number, size and date formatting, package and device info, connectivity checks, opening market,
 * web and email intents, downsampled bitmap loading, UI language selection, and once-a-day rate
 * and promotion prompts. The intent helpers ask the PackageManager whether any activity resolves
 * the intent and return null when none does. The open and send methods start an activity only when
 * they get a non-null intent back. The rate and promotion prompts share timestamps stored through
 * VonConfigurations: they need a live connection, compare the current time with the last show time
 * (or a first-time value), and store the new show time before showing any UI. Many methods catch
 * every exception and fall back to an empty string, false or null.
 */
package eu.valriza.tools.wifiautopro;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AppMethods {

	public static void SaveLogTest8(String preTag, String text ) {
		SaveLog( preTag, text );
	}
	public static void showToastTest8(Context con, String sTextShow ) {
		showToast( con, sTextShow );
	} 	
	/**
	 * Posts a notification whose tap opens the activity class c_class; any failure is only written
	 * to logcat under the tag "VON3".
	 */
	public static void showNotificationTest8(Context con, Class<?> c_class, int id_notification, String s_title, String s_description ) {
		try  {
		int iconNotification = R.drawable.wifiautodemo;
        NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		    // With flags 0, an existing PendingIntent for an equal Intent (same component here) is
		    // returned unchanged rather than a new one being created.
		    PendingIntent contentIntent = PendingIntent.getActivity(con, 0, new Intent(con, c_class), 0);
		    String s_tag = "Title";
	        // The same string serves as the tag passed to notify, so a second call with the same id
	        // replaces the first notification.
	        Notification notification = buildNotificationWithBuilder(con, contentIntent, s_title, s_description, iconNotification, null);
	        mNotificationManager.notify(s_tag, id_notification, notification);
		} catch ( Exception e ) { SaveLog("VON3", "error=" + e.toString() ); }
	} 	

	/**
	 * Returns true only when the line was appended; an unwritable target or any exception gives
	 * false.
	 */
	public static boolean saveFileLog8(String s_dir, String s_file, String s_data) {
		return saveFileLogBody( s_dir, s_file, s_data );
	}

    /**
     * build() is used from API 16 on and the older getNotification() below it; the large icon may
     * be null, as showNotificationTest8 passes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	public static Notification buildNotificationWithBuilder(Context context, PendingIntent pendingIntent, String title, String text, int iconIdsmall, Bitmap iconbitmap) {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setSmallIcon(iconIdsmall)
                .setLargeIcon(iconbitmap);
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? builder.build() : builder.getNotification();
    }	
	
	public static int getApplicationIcon() {
		return R.drawable.wifiautopro; 
	}

	private static void SaveLog(String preTag, String text ) { 
		Log.d(preTag, text);
	}
	private static void showToast(Context con, String sTextShow ) {
    	Toast toast = Toast.makeText(con, sTextShow, Toast.LENGTH_LONG);
	toast.show();
	}

	/**
	 * Only type 0 shows s_data; any other type still shows a toast, but with an empty string.
	 */
	public static void showToastService(Context con, int type, String s_data ) {
		String s_message="";
		switch (type) {
		case 0:
			s_message = s_data;
			break;
		}
		showToast( con, s_message);
	}

	/**
	 * The mask test passes only when every bit of i_mode is also set in the mask; with mask 0,
	 * i_mode 4 gives (0 & 4) == 0, which is not 4, so the block is skipped.
	 */
	public static void SaveLogOnEvent(int i_mode, String s_event ) {
		// event mask is 0, so logging on events is switched off
		int i_mode_evet_show = 0;
		
		if ( ( i_mode_evet_show & i_mode ) == i_mode ) { 
			String activities = "";
			switch ( i_mode ) {
			    case 1:
			    	activities = "main";
			        break;
			    case 2:
			    	activities = "inherited";
			        break;
			    case 4:
			    	activities = "filters";
			        break;
			    case 8:
			    	activities = "service";
			        break;			        			        
			    case 16:
			    	activities = "preferences";
			        break;
			    default: 
			    	activities = "Unknown";
			        break;
			}
			activities.equals("");
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for text that is not a decimal int, such as
	 * "12a" or null, and nothing here catches it; StrToLong and StrToFloat likewise let their
	 * parse exceptions through.
	 */
	public static int StrToInt(String arg) { 
		return Integer.parseInt(arg);
	}

	public static String IntToStr(int arg) { 
		return Integer.valueOf(arg).toString();
	}

	public static long StrToLong(String arg) { 
		return Long.parseLong(arg);
	}

	public static String LongToStr(long arg) { 
		return Long.valueOf(arg).toString();
	}
	public static float StrToFloat(String arg) { 
		return Float.parseFloat(arg);
	}

	public static String FloatToStr(float arg) { 
		return Float.valueOf(arg).toString();
	}
	/**
	 * File.lastModified returns 0 for a missing file, so that case formats as the epoch in the
	 * default time zone instead of failing.
	 */
	public static String getDateModified(File file) {
		String s_last_mod = "";
		Locale loc = Locale.getDefault();
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm", loc);
		
		s_last_mod = formater.format(file.lastModified());
		
		return s_last_mod;
	}
	/**
	 * Picks B, KB, MB or GB by repeated division by 1024; B and KB show no decimals, MB and GB
	 * two, and the decimal separator follows loc.
	 */
	public static String formatSize(Locale loc, long size) {
		String s_return = "";
		try {
				String s_mask = "%.0f";
				float format_size = size;
				String s_suffix = "B";
				if ( size >= 1024 ) {
					s_suffix = "KB";
					// size/1024 is long division done before the float conversion, so 1536 becomes
					// 1 and prints "1KB".
					format_size = size/1024;
					if ( format_size >= 1024 ) {
						s_mask = "%.2f";
						s_suffix = "MB";
						// For 1572864, size/1024 is 1536, which is at least 1024, so this gives
						// 1.5 and "1.50MB" (or "1,50MB" in a comma locale).
						format_size = format_size/1024;
						if ( format_size >= 1024 ) {
							s_mask = "%.2f";
							s_suffix = "GB";
							format_size = format_size/1024;
						}
					}
				}
				s_return = String.format(loc, s_mask, format_size)+s_suffix;				
		} catch (Exception e) {}

		return s_return;
	}

	/**
	 * Mode 1 returns the package name, 2 the versionName, 3 the versionCode as text; "?" means
	 * reading that field threw, and "" means package info was unavailable or the mode is none of
	 * these.
	 */
	public static String GetAppInfo(Context c_context, int i_mode) {
		String s_return="";
		PackageInfo pInfo = null;
		try {
			pInfo = c_context.getPackageManager().getPackageInfo(c_context.getPackageName(), 0);
		} catch (Exception e) {
		}
		if ( pInfo != null ) {
			if ( i_mode == 1 ) { // appPackageName
				s_return = "?";
				try {
					s_return = pInfo.applicationInfo.packageName.toString(); 
				} catch (Exception e) {
				}
			}
			if ( i_mode == 2 ) { // versionName
				s_return = "?";
				try {
					s_return = pInfo.versionName;
				} catch (Exception e) {
				}
			}
			if ( i_mode == 3 ) { // versionCode
				s_return = "?";
				try {
					s_return = AppMethods.IntToStr(pInfo.versionCode);
				} catch (Exception e) {
				}
			}
		}
		return s_return;
	}

	/**
	 * True when the active network reports connected or merely available, so an available but not
	 * yet connected network also counts; no service, no active network or any exception gives
	 * false.
	 */
	public static boolean CheckConn( Context c ) {
		boolean b_connection=false;
		try {
			ConnectivityManager connManager = null;
			connManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			if ( connManager == null ) 
				b_connection=false;
			else {
				NetworkInfo networkInfo = null;
				networkInfo = connManager.getActiveNetworkInfo();
				if ( networkInfo == null ) b_connection = false; 
				else { 
	    			if ( networkInfo.isConnected() || networkInfo.isAvailable() ) b_connection=true;
				}
	    	}
		} catch (Exception e) {}
		return b_connection;
	}

	/**
	 * True for a task that is PENDING, or RUNNING and not cancelled; null, FINISHED and cancelled
	 * running tasks give false.
	 */
	public static boolean isRunningAsyncTask(AsyncTask<?, ?, ?> a_async) {
		boolean b_return=false;
		if ( a_async != null && a_async.getStatus() == AsyncTask.Status.RUNNING ) {
			if ( !a_async.isCancelled() ) 
				b_return=true;
		} else if ( a_async != null && a_async.getStatus() == AsyncTask.Status.PENDING ) {
			b_return=true;
		} else if ( a_async != null && a_async.getStatus() == AsyncTask.Status.FINISHED || a_async != null ) {
		}
		return b_return;		
	}

	/**
	 * Returns the language applied or in effect, or "" when the helper objects cannot be created;
	 * the stored preference is read with "#" as its default.
	 */
	public static String LanguageService(Context con, String service_s ) {
		String s_return= "";
		MultiLanguages cml;
		VonConfigurations cc;
		try {
			cml = new MultiLanguages(con);
			cc = new VonConfigurations(con);
		} catch (Exception e) {
			return s_return;
		}
		
		try {
			String s_app_language, s_sys_language, s_conf_language;
			// Default Language
			s_app_language = cml.getAppLanguage();
			s_sys_language = cml.getSystemLanguage();
			// Preferences
			s_conf_language = cc.getStringConfigurationsByName(VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE, "#").toString();
			s_return = s_app_language;
			// A concrete saved language wins: for saved "de" and app language "en",
			// changeLanguage("de") runs and "de" is returned; if both are "de", nothing is
			// changed.
			if ( ( !s_conf_language.equals("") ) && ( !s_conf_language.equals("#") ) ) {
				// Saved
				if ( !s_app_language.equals(s_conf_language) ) {
					cml.changeLanguage(s_conf_language);
					s_return = s_conf_language;
				}
			} else {
				String s_new_language = "#";
				// An empty stored value is replaced by the "#" marker, so later calls take the "#"
				// branch; this call applies the language picked as that branch does.
				if ( s_conf_language.equals("") ) {
					cc.setStringConfigurationsByName(VonConfigurations.CONST_DISPLAY_LANGUAGE_LIST_SAVE, s_new_language );
					s_new_language = cml.getLanguageStarted(s_sys_language, service_s);
				} else {
					s_new_language = cml.getLanguageStarted(s_sys_language, service_s);
					s_return = s_new_language;
				}
				// With a stored "#", the language picked from the system language and service_s is
				// applied only when it differs from the current one; the first-run "" case always
				// applies it.
				if ( s_conf_language.equals("#") ) {
					if ( !s_app_language.equals(s_new_language) ) {
						cml.changeLanguage(s_new_language);
						s_return = s_new_language;
					}
				} else {
					cml.changeLanguage(s_new_language);
					s_return = s_new_language;
				}
			}
		} catch(Exception e) {}
		return s_return;
	}

	/**
	 * Returns "{e}" when the flag is true and "" otherwise; a null Boolean throws
	 * NullPointerException on unboxing.
	 */
	public static String getConsts(Boolean is_service_AdMob) {
		String s_show_const = "";
		if ( is_service_AdMob ) s_show_const += "{e}";
		
		return s_show_const;
	}

	/**
	 * "" is returned only when the lookup throws; otherwise the value from the secure settings is
	 * passed through as is.
	 */
	public static String GetDeviceAndroidId(Context c) {
		String s_return = "";
		try {
			s_return = Settings.Secure.getString(c.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) { }
		return s_return;
	}

	/**
	 * True when the id equals one of the listed literal ids; a null argument throws
	 * NullPointerException, because equals is called on it.
	 */
	public static boolean IsDeviceOwner(String s_device_android_id) {
		boolean b_return = false;
		if ( (s_device_android_id.equals("555aee6036dd4e71")) 
				|| (s_device_android_id.equals("55436756e0122487"))
				|| (s_device_android_id.equals("9774d56d682e549c"))
				|| (s_device_android_id.equals("e3a50a0525277b60"))
				|| (s_device_android_id.equals("a97545a2aa7c2c5a"))
				|| (s_device_android_id.equals("55436756e0122487"))
				|| (s_device_android_id.equals("8b0e00489e9e3c35"))
				) {
			b_return = true;
		}
		
		return b_return;
	}

	/**
	 * Tries the address built from R.string.tf_www_market plus the package name first, and falls
	 * back to the tf_www_play_google_com address only when no activity resolves the first; if
	 * neither resolves, nothing happens.
	 */
	public static void openRateLink(Context c_context, String s_package_name) {
		
		try {
			Intent intent_rate = getWWWIntent( c_context, c_context.getResources().getString(R.string.tf_www_market)+s_package_name );
			
			if ( intent_rate == null ) {
				intent_rate = getWWWIntent( c_context, c_context.getResources().getString(R.string.tf_www_play_google_com)+s_package_name );
			}
			
			if ( intent_rate != null ) {
				c_context.startActivity(intent_rate);
			}
		} catch (ActivityNotFoundException anfe) {
		} catch (Exception e) {
		}
	}
	
	/**
	 * Resolves with MATCH_DEFAULT_ONLY, the same match startActivity uses for implicit intents, so
	 * a non-null result should start without ActivityNotFoundException.
	 */
	public static Intent getWWWIntent(Context c_context, String s_address) {
		Intent return_intent=null;
		try {
			return_intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse(s_address) );
			List<ResolveInfo> resolvers = c_context.getPackageManager().queryIntentActivities(return_intent, PackageManager.MATCH_DEFAULT_ONLY);
			if ( resolvers.isEmpty() ) {
				return_intent = null;
			}
		} catch (Exception e) {
		}
		
		return return_intent;
	}
	
	public static void openWWWLink(Context c_context, String s_address) {
		
		try {
			Intent intent_www = getWWWIntent( c_context, s_address );

			if ( intent_www != null ) {
				c_context.startActivity(intent_www);
			}
		} catch (Exception e) {
		}
	}	
	
	/**
	 * Builds a SENDTO intent with "mailto:" plus the address as data and subject and text as
	 * extras; it returns null when no mail app resolves it.
	 */
	public static Intent getSendEmailIntent(Context c_context, String s_address, String s_subject, String s_text) {
		Intent return_intent = null;
		try {
			return_intent = new Intent(android.content.Intent.ACTION_SENDTO);
			return_intent.setType("text/plain");
			return_intent.putExtra(Intent.EXTRA_SUBJECT, s_subject );
			return_intent.putExtra(Intent.EXTRA_TEXT, s_text );
			return_intent.setData(Uri.parse( "mailto:"+s_address ));
			// NEW_TASK lets sendEmail start it from a non-activity context such as a service.
			return_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			List<ResolveInfo> resolvers = c_context.getPackageManager().queryIntentActivities(return_intent, PackageManager.MATCH_DEFAULT_ONLY);
			if ( resolvers.isEmpty() ) {
				return_intent = null;
			}
		} catch (Exception e) {
		}

		return return_intent;
	}
	
	public static void sendEmail(Context c_context, String s_address, String s_subject, String s_text) {
		try {
			Intent intent_send_email = getSendEmailIntent( c_context, s_address, s_subject, s_text );
			if ( intent_send_email != null ) {
				c_context.startActivity( intent_send_email ); 
			} 
		} catch(Exception e) {
		}
	}

	/**
	 * Appends "pro" to this app's own package name when b_pro is true: "a.b" becomes "a.bpro".
	 */
	public static String getPackageNameService(Context c_context, boolean b_pro) {
		String s_return="";
		try {
			if ( !b_pro ) {
				s_return = c_context.getPackageName();
			}
			else {
				s_return = c_context.getPackageName()+"pro";
			}
		} catch (Exception e) {
		}
		return s_return;
	}

	/**
	 * Makes at most two attempts. For 400x300, the first targets 400x300; after an
	 * OutOfMemoryError i_div becomes 2 and the second targets 200x150. A second error ends the
	 * loop with null.
	 */
	public static Bitmap getBitmap(Resources r_res, int i_res, final int width, final int height) {
		Bitmap b_image = null;
		boolean b_out_of_memory = false;
		int i_div = 1;

		int i_loop=0; 
		int i_rotate=0;
		int i_max_execute=2;
		// on OutOfMemoryError retry once with a smaller target size
		while(i_max_execute>0) {
		    try {
				try {
					if (b_image==null) {
						b_image = loadResizedBitmap(r_res, i_res, width/i_div, height/i_div, false); 
					}
					if (i_rotate!=0) {
						Matrix mat = new Matrix();
						mat.postRotate(i_rotate);
						b_image = Bitmap.createBitmap(b_image, 0, 0, b_image.getWidth(), b_image.getHeight(), mat, true);
					}
					i_max_execute=0;
				} catch(OutOfMemoryError e) {
					b_out_of_memory=true;
					i_max_execute--;
					i_loop++;
					i_div=i_loop*2;
					
				} catch(Exception e) {
				}
				// The partial bitmap is dropped so the retry starts from a fresh decode at the
				// smaller size.
				if ( b_out_of_memory ) {
					b_out_of_memory=false;
					b_image.recycle();
					b_image=null;
				}
		    } catch(Exception e) {
			}
		}
		
		return b_image;
	}
	
    /**
     * Decodes a resource downsampled toward width x height; returns null when the bounds pass
     * finds no positive size.
     */
    public static Bitmap loadResizedBitmap(Resources r_res, int i_res, int width, int height, boolean exact) 
    {
        Bitmap bitmap = null;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(r_res, i_res, options);
        if (options.outHeight > 0 && options.outWidth > 0) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            // The sample grows while both scaled sides still exceed the target, then steps back
            // one. For 1000x800 to 300x200: 2 gives 500x400, 3 gives 333x266, and 4 stops because
            // 250 is not above 300, leaving 3. The decoder may round that down to a power of two.
            while ((options.outWidth / options.inSampleSize) > width &&
                    (options.outHeight / options.inSampleSize) > height) {
                options.inSampleSize++;
            }
            // If the loop never ran (500x400 to 300x300), this leaves 1, a full-size decode.
            options.inSampleSize--;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(r_res, i_res, options);
            if (bitmap != null && exact) {
                // With exact, the result is stretched to exactly width x height, ignoring aspect
                // ratio.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            }
        }
        return bitmap;
    }

	/**
	 * Only RUNNABLE counts; a live thread that is BLOCKED, WAITING or TIMED_WAITING returns false,
	 * as does null.
	 */
	public static boolean isThreadRunning(Thread tThread) {
		boolean return_value=false;
		if ( tThread != null ) {
		    Thread.State state = tThread.getState();
		    if (state == Thread.State.RUNNABLE ) return_value = true;
		    else return_value=false;
		} else return_value=false;
	    
		return return_value;
	}
	public static void showBuyPro(Context con) {
		con.startActivity(new Intent(con, ActivityBuyPro.class));
	}
	public static String getApplicationName(Context con) {
	    return con.getResources().getString(R.string.d_app_name_pro);
	}

	/**
	 * Returns true only when the rate dialog was shown. It never shows after any click time has
	 * been stored, and it needs a connection.
	 */
	public static boolean serviceRate(Context context) {
		boolean b_return=false;
		try {
			VonConfigurations c_configuration = new VonConfigurations(context);

			if ( !AppMethods.CheckConn(context) ) return b_return;
			
			long l_install_time, l_last_show_time, l_last_click_time, l_now;
			
			l_install_time = c_configuration.getLongConfigurationsByName( VonConfigurations.CONST_RFI );
			l_last_show_time = c_configuration.getLongConfigurationsByName( VonConfigurations.CONST_RLS );
			l_last_click_time = c_configuration.getLongConfigurationsByName( VonConfigurations.CONST_RLC );
			l_now = AppMethodsDate.getTimeInMillis();
			
			// Rate
			long l_delta = DateUtils.DAY_IN_MILLIS;
			
			// Measures from the last show, or from install before any show, in milliseconds:
			// installed at T with no show, a call at T+25h shows the dialog and stores RLS, and
			// calls within the next 24h do nothing.
			if ( l_last_click_time == 0 ) {
				long l_check_time = 0;
				if ( l_last_show_time > 0 ) l_check_time = l_last_show_time;
				else l_check_time = l_install_time;
				if ( ( l_now - l_check_time ) > l_delta ) {
					// The show time is stored before the dialog appears, so even a dismissed
					// dialog waits another full day.
					c_configuration.setLongConfigurationsByName( VonConfigurations.CONST_RLS , l_now );
					String s_app_name = AppMethods.getApplicationName(context);
					String s_message = String.format(context.getResources().getString(R.string.tf_rate_desc), s_app_name );
					showRateDialog(context, context.getResources().getString(R.string.d_rate_please),
		        		   s_message );
					b_return = true;
				}
			}
		} catch (Exception e) {
		}
		return b_return;
	}
	
    /**
     * The dialog cannot be cancelled by back or by tapping outside, so one of three buttons closes
     * it.
     */
    public static void showRateDialog(final Context context, String s_title, String s_message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
       
       alertDialogBuilder.setTitle( s_title );
       
       // set dialog message
       alertDialogBuilder
               .setMessage(s_message) 
               .setCancelable(false)
               .setPositiveButton(context.getResources().getString(R.string.button_ok),
               		   new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   // OK opens the store page for this app's own package and then records the
                	   // click time, which ends all later prompts from serviceRate.
                	   openRateLink(context, getPackageNameService(context, false) );
                		VonConfigurations c_configuration = new VonConfigurations(context);
                		   c_configuration.setLongConfigurationsByName( VonConfigurations.CONST_RLC , AppMethodsDate.getTimeInMillis() ); 
                       dialog.cancel();
                   }
               }).setNeutralButton(context.getResources().getString(R.string.button_cancel),
                       new DialogInterface.OnClickListener() {
                   // Cancel stores nothing, so serviceRate shows the prompt again one day after
                   // this showing.
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               }).setNegativeButton(context.getResources().getString(R.string.button_dont),
                       new DialogInterface.OnClickListener() {
                   // "Don't" also stores the click time, so it stops later prompts just as OK
                   // does, without opening the store.
                   public void onClick(DialogInterface dialog, int id) {
                		   VonConfigurations c_configuration = new VonConfigurations(context);
                		   c_configuration.setLongConfigurationsByName( VonConfigurations.CONST_RLC , AppMethodsDate.getTimeInMillis() ); 
                       dialog.cancel();
                   }
               });
       // create alert dialog
       AlertDialog alertDialog = alertDialogBuilder.create();
       // show it
       alertDialog.show();
	}

	/**
	 * Starts the promotion activity at most once a day while connected, measured from the last
	 * show (CONST_AALS) or, before any show, from CONST_AAFI; there is no click check as in
	 * serviceRate.
	 */
	public static void serviceShowAllApps(Context context) {
		try {
			VonConfigurations c_configuration = new VonConfigurations(context);
			if ( !AppMethods.CheckConn(context) ) return;
			long l_check_time = c_configuration.getLongConfigurationsByName( VonConfigurations.CONST_AALS );
			if ( l_check_time == 0 ) l_check_time = c_configuration.getLongConfigurationsByName( VonConfigurations.CONST_AAFI );
			long l_now = AppMethodsDate.getTimeInMillis();
			if ( ( l_now - l_check_time ) > DateUtils.DAY_IN_MILLIS ) {
				// The show time is stored before startActivity, so a start that throws still
				// counts as shown.
				c_configuration.setLongConfigurationsByName( VonConfigurations.CONST_AALS , l_now );
				context.startActivity(new Intent(context, ActivityPromoting.class));
			}
		} catch ( Exception e ) { 
		}
	}

	public static void showPolitycyDialog(Context context) {
		context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns null when File construction throws, for example on a null file name; saveFileLogBody
	 * then fails on exists() and returns false.
	 */
	private static File getFileFromString( String s_dir, String s_file_name )  { 
		File f_file = null;
		
		try {
			f_file = new File(s_dir, s_file_name);
		}
		   catch (Exception e) { 
			   f_file = null; 
		   } return f_file; 
	}
	
	/**
	 * Appends s_data plus "\r\n" to s_dir/s_file, creating the file when its parent directory is
	 * writable; an existing read-only file or an unwritable parent skips the write and returns
	 * false.
	 */
	private static boolean saveFileLogBody( String s_dir, String s_file, String s_data ) { 
		boolean b_return = false;
		
		OutputStreamWriter myOutWriter = null;
		FileOutputStream fos = null; 
		BufferedWriter bw = null;
				
		File file_check = null;
		try {
			file_check = getFileFromString(s_dir, s_file);
			// A name with no parent directory makes getParentFile() null, so a missing file ends
			// in the catch and false.
			if ( 	file_check.exists() && !file_check.canWrite() || 
					!file_check.exists() && !file_check.getParentFile().canWrite() ) {
				
			} else {
				// The true argument opens the file in append mode, so each call adds one line
				// after the existing content.
				fos = new FileOutputStream(file_check, true);
				myOutWriter = new OutputStreamWriter(fos);
				bw = new BufferedWriter(myOutWriter);
				bw.append(s_data.toString()+"\r\n");
		
				b_return=true;
			}
		} catch (Exception e) {
			b_return=false;
		} 
		finally {  // close buffer, close streams 
			// Closing the BufferedWriter first flushes the appended text into the stream; the
			// later closes are on streams it already closed and are harmless.
			if ( bw != null ) {try { bw.close(); } catch (IOException e) {} catch (Exception e) {}}
			if ( myOutWriter != null ) {try { myOutWriter.close(); } catch (IOException e) {} catch (Exception e) {}}
			if ( fos != null ) {try { fos.close(); } catch (IOException e) {} catch (Exception e) {}}
		}
		
		return b_return;
	}

} //end of class AppMethods
