package com.teldenex.snitch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the device, network and application state sent with every event. Each getter reads the
 * current value; an unknown value is "" and so is left out of the payload.
 */
public class DeviceInfo implements SensorEventListener {

	public static final String TAG = DeviceInfo.class.getSimpleName();

	private static DeviceInfo mDeviceInfoSharedInstance;

	private Context mContext;
	private String mProximityState = "";
	private long mLastCpuTime;
	private long mLastRealTime;

	/**
	 * Returns the one shared instance, creating it with the given context on the first call.
	 */
	public static synchronized DeviceInfo getInstance(Context context) {
		if (mDeviceInfoSharedInstance == null) {
			mDeviceInfoSharedInstance = new DeviceInfo(context.getApplicationContext());
		}
		return mDeviceInfoSharedInstance;
	}

	//private constructor, use getInstance()
	private DeviceInfo(Context context) {
		this.mContext = context;
		this.mLastCpuTime = Process.getElapsedCpuTime();
		this.mLastRealTime = SystemClock.elapsedRealtime();

		// The proximity sensor only reports changes, so its last reading is kept here.
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (proximity != null) {
			sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		mProximityState = (event.values[0] < event.sensor.getMaximumRange()) ? "near" : "far";
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * "near", "far", or "" on a device without a proximity sensor.
	 */
	public String getProximityState() {
		return mProximityState;
	}

	/**
	 * "foreground" while this process runs a visible activity, else "background".
	 */
	public String getApplicationState() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == Process.myPid()
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return "foreground";
				}
			}
		}
		return "background";
	}

	public String getOrientation() {
		switch (mContext.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			return "portrait";
		case Configuration.ORIENTATION_LANDSCAPE:
			return "landscape";
		default:
			return "";
		}
	}

	/**
	 * The battery charge in percent.
	 */
	public String getBatteryLevel() {
		Intent battery = getBatteryStatus();
		if (battery == null) {
			return "";
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0) {
			return "";
		}
		return (level * 100 / scale) + "";
	}

	public String getBatteryState() {
		Intent battery = getBatteryStatus();
		if (battery == null) {
			return "";
		}
		switch (battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			return "charging";
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			return "discharging";
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			return "not charging";
		case BatteryManager.BATTERY_STATUS_FULL:
			return "full";
		default:
			return "";
		}
	}

	// The battery broadcast is sticky: registering no receiver returns its last intent.
	private Intent getBatteryStatus() {
		return mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * The type of the active network, such as "WIFI" or "MOBILE".
	 */
	public String getNetworkTypeUsed() {
		NetworkInfo info = getActiveNetworkInfo();
		return (info != null) ? info.getTypeName() : "";
	}

	/**
	 * The technology of the mobile network in use, such as "EDGE" or "LTE".
	 */
	public String getMobileNetworkType() {
		NetworkInfo info = getActiveNetworkInfo();
		return (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) ? info.getSubtypeName() : "";
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * The CPU time this process used, in percent of the time since the previous call (or since
	 * this instance was created), shared over the processors.
	 */
	public synchronized int getCpuUsage() {
		long cpuTime = Process.getElapsedCpuTime();
		long realTime = SystemClock.elapsedRealtime();
		int usage = 0;
		if (realTime > mLastRealTime) {
			usage = (int) (100 * (cpuTime - mLastCpuTime) / (realTime - mLastRealTime)
					/ Runtime.getRuntime().availableProcessors());
		}
		mLastCpuTime = cpuTime;
		mLastRealTime = realTime;
		return usage;
	}

	/**
	 * The memory available on the device, in bytes.
	 */
	public long getFreeMemory() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	public String getTimezone() {
		return TimeZone.getDefault().getID();
	}

	public String getDeviceUniqueId() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getLocale() {
		return Locale.getDefault().toString();
	}

	public String appVersion() {
		PackageInfo info = getPackageInfo();
		return (info != null) ? info.versionName : "";
	}

	public String appBuild() {
		PackageInfo info = getPackageInfo();
		return (info != null) ? info.versionCode + "" : "";
	}

	private PackageInfo getPackageInfo() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String appName() {
		return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getOS() {
		return "Android";
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getCarrier() {
		return getTelephonyManager().getNetworkOperatorName();
	}

	/**
	 * The network operator is the country code (3 digits) followed by the network code.
	 */
	public String mobileCountryCode() {
		String operator = getTelephonyManager().getNetworkOperator();
		return (operator != null && operator.length() > 3) ? operator.substring(0, 3) : "";
	}

	public String mobileNetworkCode() {
		String operator = getTelephonyManager().getNetworkOperator();
		return (operator != null && operator.length() > 3) ? operator.substring(3) : "";
	}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
