/*
 * Main screen of a Quran-recitation alarm app. It finds the device's position (the fused provider
 * first, saved preferences as fallback), reverse-geocodes it to a country code that selects the
 * prayer-time method, and fills the static prayerTimes list. New or edited alarms return through
 * onActivityResult as intent extras; they become a QuranManager, are turned into a 24-hour time
 * (optionally offset from a prayer event), and setAlarm schedules an exact broadcast to
 * AlarmReceiver after starting the audio downloads. Much state is static and created in onCreate,
 * so static helpers such as setAlarm, checkDirStructure and adJustEventBasedTime need onCreate and
 * updatePrayerTimes to have run first.
 */
package com.renrerel.quranalarm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Month;
import java.time.chrono.HijrahChronology;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class MainActivity extends FragmentActivity {
	private static final String Basamlla = "/Basmala/001001.mp3";
	/**
	 * Intent extra keys shared with the alarm editor: AddNewAlarm sends the hour, minute and AM/PM
	 * keys, and onActivityResult reads the whole set back, including enum ordinals for the event
	 * and adverb.
	 */
	public static final String EXTRA_MESSAGE = "com.renrerel.QuranAlarm.MESSAGE";
	public static final String AYA_SORA_MSG = "com.renrerel.QuranAlarm.AYA_SORA_DATA";
	public static final String ALARM_TXT_MSG = "com.renrerel.QuranAlarm.ALARM_TXT";
	public static final String ALARM_DATA = "com.renrerel.QuranAlarm.Alarm_Data";
	public static final String EXTRA_MESSAGE_ALARMID = "com.renrerel.QuranAlarm.MESSAGE.ALARMID";
	public static final String EXTRA_MESSAGE_AyasToRead = "com.renrerel.QuranAlarm.MESSAGE.AYAS_TO_READ";
	public static final String EXTRA_MESSAGE_IsEveryday = "com.renrerel.QuranAlarm.MESSAGE.IS_EVERYDAY";
	public static final String EXTRA_MESSAGE_SelectionPart = "com.renrerel.QuranAlarm.MESSAGE.SELECTION_PART";
	public static final String EXTRA_MESSAGE_Volume = "com.renrerel.QuranAlarm.MESSAGE.VOLUME";
	public static final String EXTRA_MESSAGE_MaxVolume = "com.renrerel.QuranAlarm.MESSAGE.MAX_VOL";
	public static final String EXTRA_MESSAGE_AlarmHour = "com.renrerel.QuranAlarm.MESSAGE.ALARM_HOUR";
	public static final String EXTRA_MESSAGE_AlarmAmPm = "com.renrerel.QuranAlarm.MESSAGE.ALARM_AMP_PM";
	public static final String EXTRA_MESSAGE_AlarmMin = "com.renrerel.QuranAlarm.MESSAGE.ALARM_MIN";
	public static final String EXTRA_MESSAGE_SORA1 = "com.renrerel.QuranAlarm.MESSAGE.SORA1";
	public static final String EXTRA_MESSAGE_AYA1 = "com.renrerel.QuranAlarm.MESSAGE.AYA1";
	public static final String EXTRA_MESSAGE_ISEVENTBASED = "com.renrerel.QuranAlarm.MESSAGE.ISEVENTBASED";
	public static final String EXTRA_MESSAGE_EVENT_EVNT = "com.renrerel.QuranAlarm.MESSAGE.EVENT_EVNT";
	public static final String EXTRA_MESSAGE_EVENT_ADV = "com.renrerel.QuranAlarm.MESSAGE.EVENT_ADV";
	public static final String EXTRA_MESSAGE_EVENT_MIN = "com.renrerel.QuranAlarm.MESSAGE.EVENT_MIN";
	/**
	 * Channel id for the notification that showNotification posts; onCreate creates this channel
	 * only when it does not exist yet.
	 */
	public static final String channelId = "default_channel_id";
	/**
	 * Request codes that onActivityResult uses to tell a new alarm from an edit of an existing
	 * one.
	 */
	public static final int SET_NEW_ALARM_REQUEST = 1; // To be used to identify the Activity
	/**
	 * One update per request: the fused provider stops delivering after the first fix reaches
	 * mLocationCallback.
	 */
	private static final int NUMBER_OF_LOCATION_UPDATES = 1;
	/**
	 * Used both for the overlay-permission settings screen and for the location-settings
	 * resolution dialog.
	 */
	private static final int REQUEST_CHECK_SETTINGS = 123;
	public static final String STATE_TAG = "MainActivity-States";

	public static final int EDIT_ALARM_REQUEST = 2;
	private static final String LANG_PREFS = "LanguagePreferences";
	/**
	 * Set to this activity in onCreate. The static helpers use it for the files directory, network
	 * checks, notifications and the receiver intent, so they cannot run before onCreate has set
	 * it.
	 */
	private static Context myAppContext;

    private static final long LOCATION_UPDATE_INTERVAL = 5; // milliseconds
    private static final long LOCATION_UPDATE_FASTEST_INTERVAL = 0;

    static AlarmManager alarmManager;
    public static AlarmSetManager alarmSetManager;
    private static PendingIntent pendingIntent;
    /**
     * Read once at class load, then overwritten by onActivityResult before each alarm is built.
     */
    private static int timeHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    private static int timeMinute = Calendar.getInstance().get(Calendar.MINUTE);
    ListView MainListView;
    private static TextView textSoraName;
    private static TextView counterTxt;
    private static MediaPlayer mediaPlayer;
    public AudioManager audioManager;
    /**
     * Cleared by stopAlarm and stopPlaying; other classes read it through getIsPlayNextAya.
     */
    private static boolean isPlayNextAya = true;
    private static boolean isStartWithBasmllah = true;
    private static boolean isWorkOffline = true;
    private static SharedPreferences sharedPref ;
    /**
     * onCreate seeds both levels from the music stream, and onActivityResult replaces them with
     * the values the editor returns.
     */
    private static int volumeLevel = 10;
    private static int maxVolumeLevel = 0;
    private static NotificationManager mainNotifMgr;
    
    private static int playingRandom = 0;
    /**
     * Becomes true only when a fix arrives; it chooses the GPS icon in updateScreen and stops
     * onResume from asking for a location again.
     */
    boolean isLocationSet =false;
    /**
     * Keys under which setSavedLocation writes the last fix and place names and getSavedLocation
     * reads them back.
     */
    private static final String LAT_PREFS = "LATPreferences";
    private static final String LNG_PREFS = "LNGPreferences";
    private static final String CNTRY_PREFS = "CountryPreferences";
    private static final String CITY_PREFS = "CityPreferences";
    private static final String LANG_VAL = "language";
    private static final String CCODE_PREFS = "CoountryCodePreferences";
    private static final String TAG = "Storage#MainActivity";
    /**
     * Bundle keys for the message the download watchdog in buildLocalFiles sends to mHandler when
     * downloads stop progressing.
     */
    private static final String MSG_KEY_AS = "THREAD_AYA_SORA";

    private static final String MSG_KEY = "THREAD_MSG";
    private FirebaseAuth mAuth;
    /**
     * First opened on LANG_PREFS in onCreate; getSavedLocation reassigns it to the "LocationPref"
     * file, and setSavedLocation writes through whichever file it holds at that moment.
     */
    private SharedPreferences prefs;
    private static String appLanguage;
    /**
     * Receives the download watchdog's message. It reads the status and aya/sora strings from the
     * bundle and does nothing further with them.
     */
    private static final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            String return_msg = bundle.getString(MSG_KEY);
            String as = bundle.getString(MSG_KEY_AS);

        }
    };
	int PERMISSION_ID = 44;
	/**
	 * Filled by updatePrayerTimes as 12-hour strings such as "04:30 am", in the order Fajr,
	 * Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha. prayerTimes stays null until updatePrayerTimes
	 * has run once.
	 */
	public  static  ArrayList<String>   prayerNames;
	public  static  ArrayList<String> prayerTimes;
	public String calculation_method;
	/**
	 * Copied from the dialog's text views in ShowPrayerTimesDlg and then parsed there by character
	 * position.
	 */
	public String FajrTime;
	public String MaghribTime;

	public String gotLocationStatus = "No";
    /**
     * A coordinate of exactly 0 means "no fix": getCountryName and setSavedLocation both return
     * early when either value is 0.
     */
    public double loc_long = 0;
    public double loc_lat = 0;
    public String country_name = "N/A";
    public String country_code = "";
    public String city_name = "N/A";

	private LocationRequest mLocationRequest;
	/**
	 * Receives the single update started by requestNewLocationData or the GPS button. It stores
	 * the coordinates, geocodes them and refreshes the GPS icon, but does not persist them; onStop
	 * does that through setSavedLocation.
	 */
	private LocationCallback mLocationCallback = new LocationCallback() {

		@Override
		public void onLocationResult(LocationResult locationResult) {
			Location mLastLocation = locationResult.getLastLocation();
			loc_lat = mLastLocation.getLatitude();
			loc_long = mLastLocation.getLongitude();
            isLocationSet = true;
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            getCountryName(loc_lat, loc_long);

            updateScreen(today);
		}

	};
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    public static AlarmSetManager getAlarmSetManager() {
		return alarmSetManager;
	}

	public static TextView getTextSoraName() {
		return textSoraName;
	}

	public static TextView getTextCounter() {
		return counterTxt;
	}

	public static MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}




	public static boolean getIsPlayNextAya() {
		return isPlayNextAya;
	}

	public static boolean getIsStartWithBasmllah() {
		return isStartWithBasmllah;
	}




	public static boolean getIsWorkOffline() {
		return isWorkOffline;
	}
	public static SharedPreferences  getSharedPref() {return  sharedPref;    }

	/**
	 * alarmManager is null until onCreate runs; pendingIntent holds the broadcast most recently
	 * scheduled by setAlarm.
	 */
	public static AlarmManager getAlarmManager() {
		return alarmManager;
	}
	public static PendingIntent getPendingIntent() {
		return pendingIntent;
	}
	public PrayTime prytime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The permission request is asynchronous, so the location code below runs before the user
		// answers; if permissions are still missing, getLastLocation just asks again.
		requestPermissions();

        prefs = getSharedPreferences(LANG_PREFS, Context.MODE_PRIVATE);
        // The language is applied with no dialog before setContentView, so the layout inflates
        // with the saved locale.
        appLanguage = prefs.getString(LANG_VAL,"en");  //en is default value

        changeUI(appLanguage,false);

		// Initialize pray time

		prytime = new PrayTime();
		prayerNames = prytime.getTimeNames();

        RateThisApp.Config config = new RateThisApp.Config(3, 5);
        config.setTitle(R.string.rta_title);
        config.setMessage(R.string.rta_message);
        RateThisApp.init(config);

        fusedLocationClient =LocationServices.getFusedLocationProviderClient(this);

        // With location services on, a fix is fetched asynchronously. Otherwise the saved location
        // is loaded; if none was saved, getLastLocation runs anyway and, with services off, opens
        // the location-settings check.
        if (isLocationEnabled()) {
            getLastLocation();
        } else {
            if (!getSavedLocation()) {
                getLastLocation();
                getCountryName(loc_lat, loc_long);
            }
        }

        mainNotifMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = mainNotifMgr.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, "QuranAlarm", NotificationManager.IMPORTANCE_HIGH);
            mainNotifMgr.createNotificationChannel(channel);
        }
		// Separate preference file that holds the alarm list; saveData writes it and restoreData
		// reads it.
		sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);


		setContentView(R.layout.multilayout);
        // Runs with whatever coordinates are held now; when no fix is available yet it returns at
        // once, and the location callbacks geocode again later.
        getCountryName(loc_lat,loc_long);
		MainListView = findViewById(R.id.mainlist);
		// Created after setContentView because the list view needs its adapter.
		alarmSetManager = new AlarmSetManager(this);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		

		MainListView.setAdapter(alarmSetManager.getAdapter());

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// This for battery Performance
		Intent intent = new Intent();
		String packageName = getPackageName();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Opens the system battery-optimisation prompt on every launch until the app is exempt.
		if (!pm.isIgnoringBatteryOptimizations(packageName)) {
			intent.setAction(
					Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.setData(Uri.parse("package:" + packageName));
			startActivity(intent);
		}
		// Without overlay permission the user is asked first; only OK opens the system settings
		// page.
		if (!Settings.canDrawOverlays(this)) {
			// Ask the user for permission
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Permission Required");
			builder.setMessage("This app needs permission to appear on top of other apps. You will be redirected to the system settings to grant this permission.");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Open the system settings page
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, REQUEST_CHECK_SETTINGS);
				}
			});
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}
		String channelName = getString(R.string.channel_name);
		String description = getString(R.string.channel_description);
		// A second channel under AlarmReceiver's id. setSound(null, null) keeps it silent, so no
		// notification sound plays on this channel.
		NotificationChannel Notchannel = new NotificationChannel(AlarmReceiver.CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
		Notchannel.setDescription(description);
		Notchannel.setSound(null, null);
		// Register the channel with the system
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(Notchannel);

		mAuth = FirebaseAuth.getInstance();
		// Anonymous sign-in; both listeners are empty, and the downloads are started whether or
		// not the sign-in succeeds.
		signInAnonymously();
		// The player is static, so one left by an earlier instance of the activity is released
		// before a new one is made.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		// Must be assigned before checkDirStructure, which reads the files directory through
		// getMyAppContext.
		myAppContext = this;
		checkDirStructure();
		// Hands a non-empty saved bundle to onRestoreInstanceState, which only defers to the
		// superclass.
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			// Restore UI state from the savedInstanceState.
			// This bundle has also been passed to onCreate.
			onRestoreInstanceState(savedInstanceState);
		}
        registerGPSButton();
		ImageView exitBut = findViewById(R.id.exit_but);
        exitBut.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ImageView shareBut = findViewById(R.id.share_but);
        shareBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String sub = getString(R.string.share_app_sub);
                i.putExtra(Intent.EXTRA_SUBJECT, sub);
                String body = sub +"\n\nhttps://play.google.com/store/apps/details?id=com.renrerel.quranalarm";
                i.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(i, "Share Using"));



            }
        });

        ImageView addAlarmBut = findViewById(R.id.addAlarmButton);
		addAlarmBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AddNewAlarm();
			}
		});

		ImageView showInfoBut = findViewById(R.id.InfoBut);
		showInfoBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowPrayerTimesDlg();
			}
		});

		View helpTxt = findViewById(R.id.selectFrom);
		helpTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url)));
				startActivityForResult(i, 6002);
			}
		});

		TextView arabUI = findViewById(R.id.arbTxt);
		arabUI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			// The language labels pass true, so a confirmation dialog appears and the activity is
			// recreated on OK.
			changeUI("ar",true);
			}
		});

		TextView engUI = findViewById(R.id.engTxt);
		engUI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeUI("en",true);
			}
		});



    }

	/**
	 * Wires the GPS icon to a fresh location lookup.
	 */
	private void registerGPSButton() {

		ImageView calcBut = findViewById(R.id.ReCalcPost);
		calcBut.setOnClickListener(new View.OnClickListener() {
			@SuppressLint({"SetTextI18n", "MissingPermission"})
			@Override
			public void onClick(View v) {
				// With location services off, only the settings check runs, and the click handler
				// returns before anything else.
				if (!isLocationEnabled()) {
					enableLocationSettings();
					return;
				} else {
					// Without both location permissions nothing is requested, but the geocode and
					// icon refresh below still run.
					if (checkPermissions()) {
						fusedLocationClient.getLastLocation().addOnCompleteListener(
								new OnCompleteListener<Location>() {

									@Override
									public void onComplete(@NonNull Task<Location> task) {
										// The last-location result is not read here; its
										// completion only starts a one-shot high-accuracy request
										// whose fix goes to mLocationCallback.
										mLocationRequest = new LocationRequest();
										mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
										mLocationRequest.setInterval(LOCATION_UPDATE_FASTEST_INTERVAL);
										mLocationRequest.setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL);
										mLocationRequest.setNumUpdates(NUMBER_OF_LOCATION_UPDATES);
										fusedLocationClient = LocationServices
												.getFusedLocationProviderClient(MainActivity.this);
										fusedLocationClient.requestLocationUpdates(
												mLocationRequest,
												mLocationCallback,
												Looper.myLooper()
										);
									}

								});

					}

				}
				// Runs straight after the request is registered, so it uses the coordinates
				// already held; mLocationCallback repeats both steps when the new fix arrives.
				getCountryName(loc_lat, loc_long);
                Calendar today = Calendar.getInstance();
                today.setTime(new Date());

                updateScreen(today);
			}
		});
	}
	@SuppressLint({"SetTextI18n", "DefaultLocale", "SimpleDateFormat"})
	private void ShowPrayerTimesDlg() {
		@SuppressLint("InflateParams")
        LayoutInflater LI = LayoutInflater.from(getApplicationContext());
		AlertDialog builder = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert).create();
        @SuppressLint("InflateParams")
        View VG = LI.inflate(R.layout.prayer_times_dlg, null);
		// updateLocation may only start an asynchronous lookup, so updatePrayerTimes computes with
		// the coordinates held at this moment.
		updateLocation();
		updatePrayerTimes();
		builder.setView(VG);
		TextView tmpTxtView = VG.findViewById(R.id.FajrTextView);
		tmpTxtView.setText(prayerTimes.get(0));
		FajrTime = (String)  tmpTxtView.getText();
		tmpTxtView = VG.findViewById(R.id.SunriseTextView);
        tmpTxtView.setText(prayerTimes.get(1));
		tmpTxtView = VG.findViewById(R.id.ThuhrTextView);
        tmpTxtView.setText(prayerTimes.get(2));
        tmpTxtView = VG.findViewById(R.id.AsrTextView);
        tmpTxtView.setText(prayerTimes.get(3));
        tmpTxtView = VG.findViewById(R.id.MaghribTextView);
		// Index 4 (Sunset) is not shown; the dialog jumps from Asr to Maghrib.
		tmpTxtView.setText(prayerTimes.get(5));
		MaghribTime = (String)  tmpTxtView.getText();
        tmpTxtView = VG.findViewById(R.id.IshaTextView);
		tmpTxtView.setText(prayerTimes.get(6));
		tmpTxtView = VG.findViewById(R.id.informationTxt);
		tmpTxtView.setText(String.format("%s: %s /(%s) - %s",getText(R.string.country_name), country_name,country_code,city_name));
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        Calendar cal3rd = Calendar.getInstance();

        today.setTime(new Date());
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH);
		int day = today.get(Calendar.DAY_OF_MONTH);
		boolean isEnglish = false;
		if (Locale.getDefault().getLanguage().compareTo("en") == 0) isEnglish = true;

		tmpTxtView = VG.findViewById(R.id.DayTextView);
		// Calendar months are 0-based and Month.of is 1-based, hence the +1; the month name is
		// English only when the default language is "en".
		String monthName = Month.of(month + 1).getDisplayName(TextStyle.FULL, isEnglish ? Locale.ENGLISH : Locale.forLanguageTag("ar"));
		tmpTxtView.setText(String.format("%02d %s %d", day, monthName, year));
		// FajrTime and MaghribTime are read by position from "hh:mm am": characters 0–1 are the
		// hour, 3–4 the minute and 6–7 the marker. A one-digit hour or any other layout makes
		// parseInt fail.
		int nightHours = Integer.parseInt(FajrTime.substring(0, 2));
		int nightMin = Integer.parseInt(FajrTime.substring(3, 5));
		String nightAmPm = FajrTime.substring(6, 8);
		// Turns the Fajr hour into 24-hour form before it is put on the calendar.
		nightHours = adjustAmPm(nightHours,nightAmPm);

		// Fajr is placed on tomorrow's date because the night ends at the next day's Fajr.
		calendar.set(year, month, day, nightHours, nightMin);
		calendar.add(Calendar.DATE, 1);  // number of days to add

		long nightTime = calendar.getTimeInMillis();

		nightHours = Integer.parseInt(MaghribTime.substring(0, 2));
		nightMin = Integer.parseInt(MaghribTime.substring(3, 5));
		nightAmPm = MaghribTime.substring(6, 8);
		nightHours = adjustAmPm(nightHours,nightAmPm);
		Calendar cal2 = Calendar.getInstance();
		cal2.set(year, month, day, nightHours, nightMin);

		// Night length from today's Maghrib to tomorrow's Fajr. Example: Maghrib 06:30 pm and Fajr
		// 04:30 am give 10 h = 36,000,000 ms.
		nightTime = nightTime -cal2.getTimeInMillis();

		cal3rd = (Calendar) calendar.clone();
		// With a 10 h night the last third starts 12,000,000 ms (3 h 20 min) before Fajr, at 01:10
		// am; the int cast is exact because a night is far below the int limit of about 24.8 days.
		cal3rd.add(Calendar.MILLISECOND, -(int) (nightTime/3)) ;

		Calendar halfCal = (Calendar) calendar.clone();
        // Half of the 10 h night is 5 h before Fajr, so the middle of the night is 11:30 pm.
        halfCal.add(Calendar.MILLISECOND, -(int)(nightTime / 2));

        // 1 Ramadan (Hijri month 9) of the current Hijri year, converted to a Gregorian date, so
        // it can already lie in the past. The formatters use the default locale, which changeUI
        // sets.
        LocalDate today2 = LocalDate.from(HijrahDate.now().with(ChronoField.DAY_OF_MONTH, 1).
                with(ChronoField.MONTH_OF_YEAR, 9));
        String today3Str =DateTimeFormatter.ofPattern("dd").format(today2) + " " +
                DateTimeFormatter.ofPattern("MMMM").format(today2) + " "+DateTimeFormatter.ofPattern("yyyy").
				format(today2);


        // 1 Shawwal (month 10) and, below, 10 Dhu al-Hijjah (month 12), taken from the same Hijri
        // year.
        LocalDate today4 = LocalDate.from(HijrahDate.now().with(ChronoField.DAY_OF_MONTH, 1).
                with(ChronoField.MONTH_OF_YEAR, 10));
        String today4Str =DateTimeFormatter.ofPattern("dd").format(today4) + " " +
                DateTimeFormatter.ofPattern("MMMM").format(today4) + " "+DateTimeFormatter.ofPattern("yyyy").format(today4);


        LocalDate today5 = LocalDate.from(HijrahDate.now().with(ChronoField.DAY_OF_MONTH, 10).
                with(ChronoField.MONTH_OF_YEAR, 12));
        String today5Str =DateTimeFormatter.ofPattern("dd").format(today5) + " " +
                DateTimeFormatter.ofPattern("MMMM").format(today5) + " "+DateTimeFormatter.ofPattern("yyyy").format(today5);

        // Calendar.HOUR runs 0–11, so a 0 is shown as 12.
        tmpTxtView.append(String.format("\n%s: %d:%02d %s",getString(R.string.last_thrid),((cal3rd.get(Calendar.HOUR)==0) ? 12 : cal3rd.get(Calendar.HOUR)), cal3rd.get(Calendar.MINUTE),(cal3rd.get(Calendar.AM_PM)==Calendar.AM) ?"am":"pm"));
		tmpTxtView.append(String.format("\n%s: %d:%02d %s",getString(R.string.night_hlaf),((halfCal.get(Calendar.HOUR)==0) ? 12 : halfCal.get(Calendar.HOUR)), halfCal.get(Calendar.MINUTE),(halfCal.get(Calendar.AM_PM)==Calendar.AM) ?"am":"pm"));
        tmpTxtView.append(String.format("\n%s: %s",getString(R.string.ramadan_start),today3Str));
        tmpTxtView.append(String.format("\n%s: %s",getString(R.string.eid_fitr),today4Str));
        tmpTxtView.append(String.format("\n%s: %s",getString(R.string.eid_adha),today5Str));

        calendar = Calendar.getInstance();

        HijrahDate date = HijrahDate.now();
        tmpTxtView = VG.findViewById(R.id.HDayTextView);
        // Replaces the initial value with today's date converted to the Hijri calendar, which is
        // what the day line displays.
        date = HijrahChronology.INSTANCE.date(java.time.LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        tmpTxtView.setText(
        DateTimeFormatter.ofPattern("dd").format(date) + " " +
        DateTimeFormatter.ofPattern("MMMM").format(date) + " "+DateTimeFormatter.ofPattern("yyyy").format(date));

        builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Adds 12 to the hour for "pm" and returns "am" hours unchanged; for example, "06:45 pm" gives
	 * 18.
	 */
	private int adjustAmPm(int nightHours, String nightAmPm) {
		if (nightAmPm.compareToIgnoreCase("pm")==0) {
			nightHours += 12;
			if (nightHours > 23) {nightHours =0;}
		}
		return  nightHours;
	}


	/**
	 * Reverse-geocodes one address and, when one is found, updates the country and city fields,
	 * picks the calculation method from the country code and writes the place line on screen.
	 */
	public void getCountryName(double latitude,double longitude)
	{

		// Either coordinate being 0 counts as "no fix", so no lookup is made.
		if ((longitude == 0) || (latitude == 0)) return;

		Geocoder geocoder = new Geocoder(getApplicationContext());
		try {
			// Geocoder.getFromLocation is a blocking call that runs on the caller's thread, here
			// the main thread.
			List<Address> addressList = geocoder.getFromLocation(
					latitude, longitude, 1);
			if (addressList != null && addressList.size() > 0) {
				country_name = addressList.get(0).getCountryName();
                city_name = addressList.get(0).getLocality();
                // A missing locality becomes "", and a missing country code becomes a fixed text
                // that is still passed to setCalcMethodByCountry.
                if (city_name==null) city_name ="";
                country_code = addressList.get(0).getCountryCode();
                if (country_code==null) country_code = "Country Not Found";
                calculation_method = prytime.setCalcMethodByCountry(country_code);
                TextView mTxtView = findViewById(R.id.informationTxt);
                mTxtView.setText( country_name + "/(" + country_code + ") - " + city_name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    // Reads the last known location; when none is cached a fresh location update is requested.
	@SuppressLint("MissingPermission")
	private void getLastLocation() {
		// check if permissions are given
		if (checkPermissions()) {

			// check if location is enabled
			if (isLocationEnabled()) {
                // The listener runs after this method has returned; callers that read the
                // coordinates right after calling it still see the previous values.
                fusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {

                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                Location location = task.getResult();

                                if (location == null) {
                                    requestNewLocationData();
                                } else {

                                    loc_lat = location.getLatitude();
                                    loc_long = location.getLongitude();
                                    gotLocationStatus = "Yes";
                                    isLocationSet = true;
                                    getCountryName(loc_lat,loc_long);
                                    // Saved after getCountryName, which is synchronous, so the
                                    // place names are stored together with the coordinates.
                                    setSavedLocation();
									Calendar today = Calendar.getInstance();
									today.setTime(new Date());

									updateScreen(today);
                                }
                            }
                        }
                );
			} else {
				enableLocationSettings();
			}
		} else {
			// if permissions aren't available,
			// request for permissions
			requestPermissions();
		}
	}

	/**
	 * Checks whether the device's location settings satisfy a request. On success it retries
	 * getLastLocation; on a resolvable failure it shows the system dialog under
	 * REQUEST_CHECK_SETTINGS, and other failures are dropped.
	 */
	protected void enableLocationSettings() {

		LocationRequest locationRequest = LocationRequest
				.create()
				.setInterval(LOCATION_UPDATE_INTERVAL)
				.setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);

		Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this)
				.checkLocationSettings(builder.build());

		result.addOnSuccessListener(this, (LocationSettingsResponse response) -> {
			getLastLocation();
		});

		result.addOnFailureListener(this, e -> {
			if (e instanceof ResolvableApiException) {
				try {
					((ResolvableApiException) e).startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
				} catch (IntentSender.SendIntentException sendEx) {
					// Ignore the error.
				}
			}
		});
	}

	// This Function will be called ONLY if getLastLocation could not get the user location.
	@SuppressLint("MissingPermission")
	private void requestNewLocationData() {

		// Initializing LocationRequest
		// object with appropriate methods
		LocationRequest mLocationRequest = new LocationRequest();
		// One high-accuracy update only: the request ends after the first fix.
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// A 5 ms interval and a fastest interval of 0 ask for the fix as soon as one is available.
		mLocationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL);
		mLocationRequest.setNumUpdates(NUMBER_OF_LOCATION_UPDATES);

		// setting LocationRequest
		// on FusedLocationClient
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		fusedLocationClient.requestLocationUpdates(
				mLocationRequest, mLocationCallback,
				Looper.myLooper()
		);
	}

	
	/**
	 * Persists the current fix and place names. The coordinates are stored as floats, which keep
	 * about seven significant digits, for example 24.7136.
	 */
	private void setSavedLocation() {
        if ((loc_long == 0) || (loc_lat == 0)) return;
        SharedPreferences.Editor  editor = prefs.edit();
        editor.putFloat(LAT_PREFS, (float) loc_lat);
        editor.putFloat(LNG_PREFS, (float) loc_long);
        editor.putString(CNTRY_PREFS,country_name);
        editor.putString(CCODE_PREFS,country_code);
        editor.putString(CITY_PREFS,city_name);

        // commit writes synchronously, so the values are on disk before onStop continues.
        editor.commit();
		
				
	}

	/**
	 * Loads the saved fix and names into the fields, overwriting any newer fix in memory, and
	 * returns true only when both coordinates are non-zero.
	 */
	private boolean getSavedLocation() {
        prefs = getSharedPreferences("LocationPref", Context.MODE_PRIVATE);

        float f1 = prefs.getFloat(LNG_PREFS, 0);
        float f2 = prefs.getFloat(LAT_PREFS, 0);
        loc_long = f1;
        loc_lat = f2;
        country_name = prefs.getString(CNTRY_PREFS,"N/A");
        country_code = prefs.getString(CCODE_PREFS,"");
        city_name = prefs.getString(CITY_PREFS,"N/A");

        return !((loc_long == 0) || (loc_lat == 0));

	}

	public static Context getMyAppContext(){
		return myAppContext;
	}

	
  		
	/**
	 * Opens the alarm editor preset to the current time. The hour is Calendar.HOUR (0–11) with a
	 * separate AM/PM value; prayer times are refreshed first so an event-based result can be
	 * converted when it comes back.
	 */
	private void AddNewAlarm() {

		
		Intent intent = new Intent(this, SetAlarmActivity.class);
		Calendar rightNow = Calendar.getInstance();
		int hour = rightNow.get(Calendar.HOUR);
		int min = rightNow.get(Calendar.MINUTE);
		int ampm = rightNow.get(Calendar.AM_PM);
		updateLocation();
		updatePrayerTimes();

		
		
		intent.putExtra(EXTRA_MESSAGE_AlarmHour, hour);
		intent.putExtra(EXTRA_MESSAGE_AlarmMin, min);
		intent.putExtra(EXTRA_MESSAGE_AlarmAmPm,ampm);
		startActivityForResult(intent,SET_NEW_ALARM_REQUEST);

		
		
		
	}
	@SuppressLint("DefaultLocale")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

		// Check which request we're responding to
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result returns before any static field is touched.
		if ((resultCode == RESULT_CANCELED) || (data == null)) return ;
		// Every alarm setting comes from the returned extras; missing ones fall back to the
		// defaults given here, such as 5 ayas and selection part 0.
		QuranManager  quranManager = new QuranManager(this);
		MainActivity.timeHour  =  data.getIntExtra(MainActivity.EXTRA_MESSAGE_AlarmHour,  1);
		MainActivity.timeMinute  =  data.getIntExtra(MainActivity.EXTRA_MESSAGE_AlarmMin,  1);
		MainActivity.maxVolumeLevel  =  data.getIntExtra(MainActivity.EXTRA_MESSAGE_MaxVolume,  MainActivity.maxVolumeLevel);
		MainActivity.volumeLevel  =  data.getIntExtra(MainActivity.EXTRA_MESSAGE_Volume,  MainActivity.volumeLevel);
		int alarmAmPm  =  data.getIntExtra(MainActivity.EXTRA_MESSAGE_AlarmAmPm,  0);
		boolean isEventBased = data.getBooleanExtra(MainActivity.EXTRA_MESSAGE_ISEVENTBASED,false);
		// The editor sends enum ordinals; an ordinal outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		Advrb eventAdv = Advrb.values()[data.getIntExtra(MainActivity.EXTRA_MESSAGE_EVENT_ADV, 0)];
		Events event = Events.values()[data.getIntExtra(MainActivity.EXTRA_MESSAGE_EVENT_EVNT, 0)];
		int eventMin = data.getIntExtra(MainActivity.EXTRA_MESSAGE_EVENT_MIN, 0);

		if (isEventBased) {
			// For an event-based alarm the picked time is replaced by the event time plus or minus
			// the offset, still in 12-hour form with AM/PM, so both paths go through the
			// conversion below.
			Calendar tmpCal = adJustEventBasedTime(event, eventAdv, eventMin);
			MainActivity.timeHour = tmpCal.get(Calendar.HOUR);
			MainActivity.timeMinute = tmpCal.get(Calendar.MINUTE);
			alarmAmPm = tmpCal.get(Calendar.AM_PM);
		}

		// 12-hour to 24-hour conversion: 7 pm becomes 19, 12 pm stays 12, 12 am becomes 0 and
		// other am hours are unchanged.
		if (alarmAmPm > 0) {  // 0,1
					if (timeHour < 12) {
						timeHour = timeHour + 12;
						if (timeHour == 24) {timeHour = 0;}
					}
		} else if (alarmAmPm == 0) {
			if (timeHour==12) timeHour = 0;
		}
		// Chooses the AM or PM clock background from the converted alarm.
		adjustTimePickerBkg(alarmAmPm==0);

		quranManager.setVolume(volumeLevel,maxVolumeLevel);
		quranManager.setAlarmHour(timeHour);
		quranManager.setAlarmMin(timeMinute);
		quranManager.setEventBased(isEventBased);
		quranManager.setNumberOfAyas(data.getIntExtra(MainActivity.EXTRA_MESSAGE_AyasToRead, 5));
		quranManager.setSelectionPart(data.getIntExtra(MainActivity.EXTRA_MESSAGE_SelectionPart, 0));
		quranManager.setEveryDay(data.getBooleanExtra(EXTRA_MESSAGE_IsEveryday, false));
		quranManager.setMyEvent(event);
		quranManager.setMyAdverb(eventAdv);
		quranManager.setMyEventMin(eventMin);
		quranManager.setInitialAya();
		// SET_NEW_ALARM_REQUEST adds a new alarm. EDIT_ALARM_REQUEST rewrites the entry with the
		// id the editor returned and reschedules it under the same id.
		if (requestCode == SET_NEW_ALARM_REQUEST) { // New alarm
			if (resultCode == RESULT_OK) // Done
			{
				setAlarm(this,-1, quranManager);
			}
        } else if (requestCode == EDIT_ALARM_REQUEST)  {  // This is Alarm edit Activity
				if (resultCode == RESULT_OK) // Done
				{
					
					// If the editor returns no id, -1 is used, and setAlarm then adds a new entry
					// instead of rescheduling an existing one.
					int alarm_ID= data.getIntExtra(EXTRA_MESSAGE_ALARMID, -1);
					alarmSetManager.EditAlarm(alarm_ID, quranManager);					
					setAlarm(this, alarm_ID,quranManager);
                }
                
           }

    }

    /**
     * Returns the time of a prayer event shifted by delay minutes, negative for BEFORE. Times are
     * parsed from the 12-hour prayerTimes strings, so updatePrayerTimes must have run. The parsed
     * dates fall on 1 January 1970, and callers use only the hour, minute and AM/PM fields of the
     * result.
     */
    public static Calendar adJustEventBasedTime(Events myEvent, Advrb EventAdverb, int delay) {

		if (EventAdverb == Advrb.BEFORE) delay *= -1;
		String evntTimeStr = "";
		Date evntTimeDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
		ParsePosition pos = new ParsePosition(0);
		Calendar calPT = Calendar.getInstance();
		Calendar calMGHR = Calendar.getInstance();
		// The night runs from Maghrib to the next day's Fajr
		pos.setIndex(0);
		// Unparsable Fajr or Maghrib text makes parse return null, and requireNonNull then throws.
		calPT.setTime(Objects.requireNonNull(sdf.parse(prayerTimes.get(0), pos)));
		calPT.add(Calendar.DATE, 1);
		pos.setIndex(0);
		calMGHR.setTime(Objects.requireNonNull(sdf.parse(prayerTimes.get(5), pos)));
		// Night length in ms, computed the same way as in ShowPrayerTimesDlg: Fajr one day later
		// minus Maghrib.
		long mgDiff = calPT.getTimeInMillis() - calMGHR.getTimeInMillis();
		pos.setIndex(0);
		switch (myEvent) {

			case SHROUQ:
				evntTimeStr =  prayerTimes.get(1);
				pos.setIndex(0);

				evntTimeDate = sdf.parse(evntTimeStr, pos);
				break;
			case THUHR:
				evntTimeStr =  prayerTimes.get(2);
				pos.setIndex(0);
				evntTimeDate = sdf.parse(evntTimeStr, pos);
				break;
			case ASR:
				evntTimeStr =  prayerTimes.get(3);
				pos.setIndex(0);

				evntTimeDate = sdf.parse(evntTimeStr, pos);
				break;
			case FAJR:
				evntTimeStr =  prayerTimes.get(0);
				pos.setIndex(0);
				evntTimeDate = sdf.parse(evntTimeStr, pos);
				break;
			case MAGHRIB:
				evntTimeStr =  prayerTimes.get(5);
				pos.setIndex(0);
				evntTimeDate = sdf.parse(evntTimeStr, pos);
				break;
			case ISHA:
				evntTimeStr =  prayerTimes.get(6);
				pos.setIndex(0);
				evntTimeDate = sdf.parse(evntTimeStr, pos);
				break;
			case HALF:
				Calendar halfCal = (Calendar) calPT.clone();
				// With a 10 h night, HALF is 5 h before Fajr; with Fajr at 04:30 am that is 11:30
				// pm.
				halfCal.add(Calendar.MILLISECOND, -(int)(mgDiff / 2));
				evntTimeDate = halfCal.getTime();
				break;
			case THIRD:
				Calendar cal3rd = (Calendar) calPT.clone();
				cal3rd.add(Calendar.MILLISECOND, -(int)(mgDiff / 3));
				evntTimeDate = cal3rd.getTime();

				break;
		}

		Calendar c = Calendar.getInstance();
		c.setTime(evntTimeDate);
		// Example: FAJR at 04:30 am with BEFORE and 20 gives delay −20, so 04:10 am.
		c.add(Calendar.MINUTE, delay );
		return c;
	}

	/**
	 * Shows the most recent alarm in 12-hour form and reads the hour and minute from that alarm
	 * item, not from its parameters. Example: 0:05 shows "12:05" on the AM background, and 13:30
	 * shows "1:30" on the PM background.
	 */
	private void setTimePickerContent(int alarmHour, int alarmMin) {
		
		TextView timepickerTxt = findViewById(R.id.timePickerView);
		AlarmListItem alarmItem = alarmSetManager.getRecentAlarmItem();
		int hour = alarmItem.getAlarmHour(); // hour in 24 hour format
		int minute = alarmItem.getAlarmMinute();
		adjustTimePickerBkg(hour);
		// 12 keeps its value and, because it is not below 12, gets the PM background.
		if (hour > 12) hour -= 12;
		if (hour == 0) hour = 12;
		timepickerTxt.setText(String.format("%d:%02d",hour,minute));
		

	}


	private void adjustTimePickerBkg(boolean isAm) {
		TextView timepickerTxt = findViewById(R.id.timePickerView);
		// Show AM if this time is a day time
		if (isAm) {
			timepickerTxt.setBackgroundResource(R.drawable.empty_clock_1gry_alarm_am);
		} else {
			timepickerTxt.setBackgroundResource(R.drawable.empty_clock_1gry_alarm_pm);
		}
	}

	private void adjustTimePickerBkg(int hour) {
		adjustTimePickerBkg((hour < 12));
	}





	public void setPlayerVolume (){
		// Log scale: with a maximum of 15 and a level of 10, ln 5 / ln 15 ≈ 0.594, so the player
		// volume is about 0.406; a level of 0 gives 1, which makes the player silent.
		float log1 = (float)(Math.log(maxVolumeLevel - volumeLevel) / Math.log(maxVolumeLevel));
		setPlayerVolume(log1);
	}
	public void setPlayerVolume (float log1){
		mediaPlayer.setVolume(1- log1,1  - log1);
	}
	
	/**
	 * Schedules one exact wake-up broadcast for the alarm. masterId −1 adds a new alarm, and its
	 * list position becomes the id; any other value reuses that id. The id is both the
	 * PendingIntent request code and the "AlarmID" extra.
	 */
	public static void setAlarm(Context Mcontext,int masterId, QuranManager quranManager) {
		int pos = 0;
		// Starts the background downloads of this alarm's audio; the scheduling below does not
		// wait for them and still runs when the downloads are skipped because there is no network
		// or not enough space.
		buildLocalFiles(quranManager);
		if (masterId == -1) {
			quranManager.setAlarmState(true);
			pos = alarmSetManager.AddAlarm(String.format("%2d:%02d",quranManager.getAlarmHour(),quranManager.getAlarmMin()) , "alarm title" ,quranManager);
		} else {
			alarmSetManager.SetAlarmState(masterId,true);
			pos = masterId;
		}
		Calendar calendarSetter = Calendar.getInstance();

		Calendar calendarCurrent = Calendar.getInstance();
		// Today at the alarm's hour and minute with seconds set to 0; milliseconds are kept from
		// the current time.
		calendarSetter.set(Calendar.HOUR_OF_DAY, quranManager.getAlarmHour());
		calendarSetter.set(Calendar.MINUTE, quranManager.getAlarmMin());
		calendarSetter.set(Calendar.SECOND, 0);
		long tmp = calendarSetter.getTimeInMillis();
		long tmpCur = calendarCurrent.getTimeInMillis();
		long delay = tmp - tmpCur ;
		// A time already passed or less than 5 s ahead moves to tomorrow. Example: at 22:00 an
		// alarm at 06:30 gives −15.5 h, which becomes +8.5 h.
		if ( delay <= 5000) {delay = tmp - tmpCur + (1000*3600*24);} // add one day if the time has gone
		long delaySec = delay / 1000;
		long delayMin = delaySec/60;
		long delayHr = delayMin/60;

		// Minutes are the remainder after whole hours plus one; the 8.5 h example shows "8 hours
		// and 31 minutes".
		Toast.makeText(Mcontext, "Alarm is set for "+ delayHr +" hours and " + (delayMin - delayHr*60 + 1) + " minutes from now",Toast.LENGTH_LONG).show();

		// Set the Intent as an exact Alarm
		
		Intent myIntent = new Intent(getMyAppContext(), (AlarmReceiver.class));
		myIntent.putExtra("Basmala",true);
		myIntent.putExtra("NumberOfAyas",quranManager.getNumberOfAyas());
		myIntent.putExtra("AlarmHour",quranManager.getAlarmHour());
		myIntent.putExtra("AlarmMin",quranManager.getAlarmMin());
		myIntent.putExtra("Sora1",quranManager.getSora1());
		myIntent.putExtra("Aya1",quranManager.getAya1());
		myIntent.putExtra("VolumeLevel",quranManager.getVolume());
		myIntent.putExtra("MaxVolumeLevel",quranManager.getMaxVolume());
		myIntent.putExtra("PartToRead",quranManager.getSelectionPart());
		myIntent.putExtra("isEveryday", quranManager.isEveryDay());
		myIntent.putExtra("isEventBased", quranManager.isEventBased());
		myIntent.putExtra("myEvent", quranManager.getMyEvent().ordinal());
		myIntent.putExtra("myEventMin", quranManager.getMyEventMin());
		myIntent.putExtra("EventAdver", quranManager.getMyAdverb().ordinal());
		myIntent.putExtra("AlarmID", pos);
		// The request code is the alarm id, so each alarm has its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras of one already scheduled under that id, so an
		// edit reschedules the alarm instead of adding a second one.
		pendingIntent = PendingIntent.getBroadcast(Mcontext, pos, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// tmpCur + delay is the alarm time itself, or that time plus 24 h.
		alarmManager.setExact(AlarmManager.RTC_WAKEUP,tmpCur + delay , pendingIntent);


		showNotification(Mcontext, quranManager);
        // The alarm list is saved right away so the new or edited entry survives even if onStop
        // never runs.
        saveData();

	}

	/**
	 * Stops playback and clears every notification of the app through both the passed context's
	 * manager and the one created in onCreate.
	 */
	public static void stopAlarm(Context c) {

		isPlayNextAya = false;
		if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();

		}
		NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.cancelAll();
		mainNotifMgr.cancelAll();
	}

    
    @Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	


	@SuppressLint("WrongConstant")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore state members from saved instance
		super.onRestoreInstanceState(savedInstanceState);
	}


    /**
     * Posts a reminder only when today's alarm time is more than 10 s ahead; an alarm rolled over
     * to tomorrow gives a negative delay and gets no notification.
     */
    private static void showNotification(Context context, QuranManager quranManager) {

        NotificationCompat.Builder  mBuilder = new NotificationCompat.Builder(context, AlarmReceiver.CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_notification_quran);

        Calendar calCur = Calendar.getInstance();
        Calendar calNotifTime = Calendar.getInstance();

        calNotifTime.set(Calendar.HOUR_OF_DAY, quranManager.getAlarmHour());
        calNotifTime.set(Calendar.MINUTE, quranManager.getAlarmMin());
        long timeDelay =  calNotifTime.getTimeInMillis() - calCur.getTimeInMillis();
		if (timeDelay > 10000L) {  // its timeDelay is bigger than now so set the notification

            mBuilder.setContentTitle(String.format("%s %d:%02d %s", context.getResources().getText(R.string.alarm_notif_txt), (calNotifTime.get(Calendar.HOUR) == 0) ? 12 : calNotifTime.get(Calendar.HOUR), quranManager.getAlarmMin(), (calNotifTime.get(Calendar.AM_PM) == Calendar.AM) ? "am" : "pm"));

            // The notification removes itself when the alarm time is reached.
            mBuilder.setTimeoutAfter(timeDelay);

        Intent notificationIntent = new Intent(context, MainActivity.class);

        PendingIntent contentIntent =
                PendingIntent.getActivity(context,
                        0,
                        notificationIntent,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mBuilder.setContentIntent(contentIntent);
        // Moves the notification to channelId, replacing the channel given to the builder; notify
        // id 1 means each new reminder replaces the previous one.
        mBuilder.setChannelId(channelId);

        // Show the notification

            mainNotifMgr.notify(1, mBuilder.build());
		}
    }

	private void signInAnonymously() {
		mAuth.signInAnonymously().addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {



			@Override

			public void onSuccess(AuthResult authResult) {

			}

		})

				.addOnFailureListener(this, new OnFailureListener() {

					@Override

					public void onFailure(@NonNull Exception exception) {

					}

				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private static void saveData(){
		alarmSetManager.SaveAlarmsData(sharedPref);
		
	}

    /**
     * Reloads the alarm list from sharedPref and shows the most recent alarm, or "--:--" with a
     * neutral background when the list is empty.
     */
    private void restoreData() {

		alarmSetManager.RestoreAlarmsData(sharedPref);
		TextView timepickerTxt = findViewById(R.id.timePickerView);
		AlarmListItem alarmItem = alarmSetManager.getRecentAlarmItem();
		if (alarmItem != null) {
			setTimePickerContent(alarmItem.getAlarmHour(),alarmItem.getAlarmMinute());
		} else {
			timepickerTxt.setText("--:--");
			timepickerTxt.setBackgroundResource(R.drawable.empty_clock_1gry_alarm);

		}
	}

    
    /**
     * Location and alarm list are persisted each time the screen stops.
     */
    @Override
    protected void onStop() {
    	super.onStop();
		setSavedLocation();
    	saveData();
    }
    
    /**
     * restoreData runs on every start, so the list is read again after the editor activity
     * returns.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	restoreData();
    }

    @Override
	public void onResume() {
    	super.onResume();
		// getSavedLocation runs first and loads any saved values into the fields; a live lookup is
		// tried only when nothing is saved, no fix has arrived yet and permissions are already
		// granted.
		if (!getSavedLocation()) {
			if (!isLocationSet)
			{
				if (checkPermissions()) {
					getLastLocation();
				}
			}
		}
		Calendar calCur = Calendar.getInstance();
		calCur.setTime(new Date());

		updateScreen(calCur);
		// Recomputes prayer times with the coordinates held now, which are 0,0 if no location is
		// known.
		updatePrayerTimes();
    	
	}

    /**
     * Only the GPS icon changes: enabled or not-enabled artwork depending on isLocationSet, tinted
     * white. The calendar argument is not read.
     */
    void updateScreen(Calendar mcalendar) {
        ImageView gpsImg = findViewById(R.id.ReCalcPost) ;
        if (!isLocationSet) {
            gpsImg.setImageResource(R.drawable.ic_stat_gps_notenabled);
        } else {
            gpsImg.setImageResource(R.drawable.ic_stat_gps_enabled);
        }
        gpsImg.setColorFilter(Color.WHITE);
        
    }

	/**
	 * Same location fallback as onCreate, followed by a geocode of whatever coordinates are held
	 * once the calls return.
	 */
	void updateLocation() {
		fusedLocationClient =LocationServices.getFusedLocationProviderClient(this);

		if (isLocationEnabled()) {
			getLastLocation();
		} else {
			if (!getSavedLocation()) {
				getLastLocation();
				getCountryName(loc_lat, loc_long);
			}
		}
		getCountryName(loc_lat, loc_long);
	}


    void updatePrayerTimes()
	{
		double latLoc = loc_lat;
		double lngLoc = loc_long;
		double timeZone = getTimeZone();
		Calendar today = Calendar.getInstance();
		
		
		// A fresh PrayTime each call. The 12-hour format matters because ShowPrayerTimesDlg and
		// adJustEventBasedTime parse these strings as "hh:mm am/pm".
		prytime = new PrayTime();
		prayerNames = prytime.getTimeNames();
		prytime.setTimeFormat12();  // Set the time to 12 Hours
		
		// The method follows the geocoded country code, so it is only as current as the last
		// successful geocode.
		calculation_method = prytime.setCalcMethodByCountry(country_code);
		prytime.setTimeZone(timeZone);
		// Shafi'i Asr, angle-based high-latitude adjustment and all-zero offsets; the order of the
		// offsets matches the order of the resulting list.
		prytime.setAsrJuristic(prytime.getShafii());
		prytime.setAdjustHighLats(prytime.getAngleBased());
		int[] offsets = {0, 0, 0, 0, 0, 0, 0}; // {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
		prytime.tune(offsets);

		prayerTimes = prytime.getPrayerTimes(today, latLoc,lngLoc, timeZone);

    }

	/**
	 * Returns hours east of UTC as a fraction: +03:00 is 10,800,000 ms, giving 3.0, and +05:30
	 * gives 5.5. The offset is the one in force now, daylight-saving time included.
	 */
	private double getTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		return (tz.getOffset(System.currentTimeMillis()) / 1000.0) / 3600;
	}

	private boolean checkPermissions() {

	    // Location counts as permitted only when both coarse and fine location are granted.
	    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
	            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * Notification permission is requested together with location, under the single request code
	 * PERMISSION_ID.
	 */
	private void requestPermissions() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.POST_NOTIFICATIONS},
				PERMISSION_ID
		);
	}

	private boolean isLocationEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(
				Context.LOCATION_SERVICE
		);
		// Either the GPS or the network provider being on counts as enabled.
		return locationManager.isProviderEnabled(
				LocationManager.GPS_PROVIDER
		) || locationManager.isProviderEnabled(
				LocationManager.NETWORK_PROVIDER
		);
	}

    /**
     * Looks for the three base audio files in the app's internal files directory and, if any is
     * missing, starts downloads of all three; each file already present is skipped.
     */
    public static void checkDirStructure() {
            File rootFolder = new File(getMyAppContext().getFilesDir(), "");
        File file1 = new File(rootFolder + "/000-001.mp3");
		File file2 = new File(rootFolder + "/001000.mp3");
		File file3 = new File(rootFolder + "/001001.mp3");


		if (!file1.exists() || !file2.exists() || !file3.exists()  )
		{
			// Progress counter required by downloadAyaFile; this call never reads it afterwards.
			int[] prog = { 0};
				downloadAyaFile(-1, prog,0,0);
		}
	}


		/**
		 * Downloads the audio for the alarm's ayas on a background thread and watches the
		 * progress. The thread calls setNextAya after each download, so it moves quranManager's
		 * current aya forward by the number of ayas while the caller continues.
		 */
		public static void  buildLocalFiles(QuranManager quranManager) {

			final int aya_numbers = quranManager.getNumberOfAyas();
			final int[] prog = { 0};


		// Check if network is connected
			Context mAppContext = MainActivity.getMyAppContext();
			// Without a network connection or enough space nothing is downloaded, and the caller
			// still goes on to schedule the alarm.
			if (!isNetworkAvailable(mAppContext)) {
				Toast.makeText(mAppContext, "No network connection available", Toast.LENGTH_SHORT).show();
				return;
			}
			// Checking if storage is enough
			if (!isEnoughStorageAvailable()) {
				return;
			}

			checkDirStructure();
			// Downloads the verses to be played, then waits until all downloads finish or stop progressing
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The starting aya and sora are kept for the error text; the loop below reads the
				// manager's current values, which move on after each call.
				int ayaToLoad = quranManager.getCurrentAya();
				int soraToLoad = quranManager.getCurrentSora();
				for (int i = 0; i < aya_numbers;i++) {
					downloadAyaFile(i,prog,quranManager.getCurrentAya(),quranManager.getCurrentSora());
					quranManager.setNextAya();
				}
					
				int k2 = 0;
				// prog[0] grows only for files already present or downloaded successfully. A
				// failure or early return leaves it unchanged, so the loop ends only when all
				// files are counted or the stall timeout below fires.
				while (true) {
					int k1 = prog[0];
					if (k1 >= aya_numbers) {
						return;
					}
					try {
						Thread.sleep(5);
						if (prog[0] == k1) {
							k2 = k2 + 1;
						} else {
							k2 = 0;
						}

						// More than 5000 polls without change means at least 25 s at 5 ms per
						// poll; the error message is then sent.
						if (k2 > 5000) {
							// Send error message
							Message msg = mHandler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString(MSG_KEY, "ERROR");
							bundle.putString(MSG_KEY_AS, "Aya: " + ayaToLoad + "- Sora: " + soraToLoad);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
							Thread.currentThread().interrupt();
							// Setting the counter to its target ends the loop at its next check,
							// before it sleeps again.
							prog[0] = aya_numbers;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				
			}
		});

		 t.start();
}


	/**
	 * Stops playback, clears the notifications and ends the whole process with status 1.
	 */
	public static void ExitWithError() {
		stopPlaying();
		
		System.exit(1);
	}

	/**
	 * Same as stopAlarm except that it clears notifications only through the application context's
	 * manager.
	 */
	public static void stopPlaying() {
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		isPlayNextAya = false;
		
		  NotificationManager nm = (NotificationManager)MainActivity.getMyAppContext().getSystemService(Context.NOTIFICATION_SERVICE); 
		  
		  nm.cancelAll();
		  
		  
	}
	
	/**
	 * The name is the three-digit sora followed by the three-digit aya, for example sora 2, aya
	 * 255 → "002255.mp3". Any basamlla_inc other than −1 only selects this branch; −1 fetches the
	 * three base files.
	 */
	private static void downloadAyaFile(int basamlla_inc, final int[] prog,final  int aya, final int sora) {
		File rootFolder = new File(getMyAppContext().getFilesDir(), "");
	    if (basamlla_inc!=-1) {

			DecimalFormat format = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
			format.applyPattern("000");
			 String aya1Txt =  format.format(aya);
			 String sora1Txt =  format.format(sora);
	    	String filename = sora1Txt + aya1Txt + ".mp3";
	    	downloadCloudFile(filename, rootFolder,prog);
	    	return;
	    }
	    // need to download the first 3 file

	    
    	File dstFile = new File(getMyAppContext().getFilesDir(), "");
    	downloadCloudFile("000-001.mp3", dstFile,prog);
    	downloadCloudFile("001000.mp3", dstFile,prog);
    	downloadCloudFile("001001.mp3", dstFile,prog);

	}

/**
 * Variant without the network, directory and storage checks; it counts a download as progress when
 * the task completes, whether or not it succeeded.
 */
static void downloadCloudFile_hmh (final String filename, final File localFile, final int[] prog) {
		FirebaseStorage mFirebaseStorage = FirebaseStorage.getInstance();
		StorageReference mStorageRef = mFirebaseStorage.getReference();
		File file= new File(localFile + "/" +filename);
		
		if (file.exists()) {
			// Increment for next file
			prog[0]++;
			return;
		} 
		StorageReference riversRef = mStorageRef.child("verses/"+filename);

		File t;
		try { t = File.createTempFile("audio", "mp3"); } catch (IOException e) {
			e.printStackTrace();
		}

		riversRef.getFile(file).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
				prog[0]++;
			}
		});
	
	}

	/**
	 * Fetches "verses/<filename>" from cloud storage straight into localFile/filename and counts
	 * progress only for a file already present or a successful download. Every early return leaves
	 * prog unchanged.
	 */
	public static void downloadCloudFile(final String filename, final File localFile, final int[] prog) {
		FirebaseStorage mFirebaseStorage = FirebaseStorage.getInstance();
		StorageReference mStorageRef = mFirebaseStorage.getReference();
		// Don't trying the downloads for no network
		if(!isNetworkAvailable(getMyAppContext())) return;

		// Ensure directory exists
		if (!localFile.exists()) {
			boolean dirsCreated = localFile.mkdirs(); // Use mkdirs() to create nested directories
			if (!dirsCreated) {
				Log.e("CloudFileDownloader", "Failed to create directory: " + localFile.getAbsolutePath());
				return;
			}
		}

		File fileToDownload = new File(localFile, filename);
		if (fileToDownload.exists()) {
			prog[0]++;
			return;
		}

		StorageReference fileRef = mStorageRef.child("verses/" + filename);

		// Don't trying the downloads for not enough space
		if (!isEnoughStorageAvailable()) return;

		// The download writes directly to the target file, so an existing file is what makes later
		// calls skip it.
		fileRef.getFile(fileToDownload).addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				prog[0]++;
				Log.d("CloudFileDownloader", "Download successful: " + filename);
			} else {
				Log.e("CloudFileDownloader", "Download failed: " + filename, task.getException());
			}
		}).addOnFailureListener(e -> {
			Log.e("CloudFileDownloader", "Download failed with exception", e);
		});
	}

	/**
	 * Counts as connected only when the active network has a Wi-Fi, cellular or Ethernet
	 * transport; a missing manager, no active network or unknown capabilities give false.
	 */
	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;

		if (cm != null) {
			Network network = cm.getActiveNetwork();
			if (network == null) {
				return false;
			}
			NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
			if (capabilities != null) {
				// Check for Wi-Fi, cellular, and Ethernet networks
				isConnected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
							  capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
							  capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
			}
		}

		return isConnected;
	}

	boolean isConnectedToCloud() {
		return true;
	}

// Checking if the phone has enough storage to store the files
    private static boolean isEnoughStorageAvailable(){
        // Measured on the external storage directory; the threshold below is 10 × 1024 × 1024 =
        // 10,485,760 bytes.
        long bytesAvailable = Environment.getExternalStorageDirectory().getUsableSpace();

        if(bytesAvailable > 10 * 1024 * 1024){
            return  true;
        }else{
            return  false;
        }
    }

	static void setSystemAlarm(int hour, int minute) {
	}

	private void  showCalendarDialog(){
	}

	/**
	 * Keeps newLang in LANG_PREFS and makes it the default Locale and the resources' locale. A tap
	 * on a language label says so first and recreates the screen on OK.
	 */
	public void changeUI(String newLang, boolean dlgRequired) {
		if (dlgRequired) {
			new AlertDialog.Builder(this).setMessage(R.string.lang_changed)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						changeUI(newLang, false);
						recreate();
					}).show();
			return;
		}
		getSharedPreferences(LANG_PREFS, Context.MODE_PRIVATE).edit().putString(LANG_VAL, newLang).apply();
		appLanguage = newLang;
		// Locale is built from a bare language code such as "ar" or "en", with no region.
		Locale locale = new Locale(newLang);
		Locale.setDefault(locale);
		Configuration config = getResources().getConfiguration();
		config.setLocale(locale);
		// Views already on screen keep their text; only resources loaded afterwards, such as those
		// read after recreate, use the new locale.
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }




}
