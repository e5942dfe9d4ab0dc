/*
 * Reports the device's network state to callers by querying Android's telephony, connectivity and
 * settings services, enumerating network interfaces, and running the system ping command as a
 * child process. Almost every public method catches its own exceptions, logs them with BA.LogError
 * and returns a fixed fallback value ("", null, false, "UNKNOWN" or 2), so callers must check
 * return values instead of catching errors. The ping path runs from Get_Ping, which captures the
 * output of one ping, into Get_PingStats, which parses it. Both record a failure reason in the
 * shared static pingError instead of throwing.
 */
package com.MiveVex.B4X_Develop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import anywheresoftware.b4a.BA;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@BA.ShortName("AH_CheckInternet")
@BA.Author("Sample Developer @sample_dev")
@BA.Version(1.5f)
public class AH_CheckInternet {
	/**
	 * Text returned to callers as-is, with the name and author on separate lines joined by " \n ".
	 */
	public static String ABOUT = "AH_CheckInternet" + " \n " + "Sample Developer" + " \n " + "@sample_dev";
	/**
	 * Tag passed to Log.v in Get_Ping.
	 */
	private static final String TAG = "Network.java";
	/**
	 * Last failure reason set by Get_Ping or Get_PingStats when they return null. It is static, so
	 * every caller and thread shares one value, and each failed call overwrites the previous
	 * reason.
	 */
	private static String pingError;
	
	//-------------------------------------Check_Vpn--------------------------------------------------
	public boolean Check_Vpn() {
		try {
			// Gathers the names of interfaces that are up. Down interfaces are skipped, so an
			// existing but inactive tunnel does not count.
			List<String> interfaces = new ArrayList<String>();
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (networkInterface.isUp()) {
					interfaces.add(networkInterface.getName());
				}
			}
			// Matches the exact name "tun0" only, so a tunnel with any other name gives false.
			return interfaces.contains("tun0");
		} catch(Exception ex)	{
			BA.LogError("Error Check_Vpn (AH_CheckInternet) - " + ex); 
			return false;
		}
	}
	
	//-------------------------------------Get_DataState--------------------------------------------------
	public static String Get_DataState() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) BA.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
			int state = telephonyManager.getDataState();
			// Any state code not listed below, and any exception, falls back to "DISCONNECTED".
			switch (state) {
			    case TelephonyManager.DATA_CONNECTED:
			        return "CONNECTED";
			    case TelephonyManager.DATA_CONNECTING:
			        return "CONNECTING";
			    case TelephonyManager.DATA_DISCONNECTED:
			        return "DISCONNECTED";
			    case TelephonyManager.DATA_SUSPENDED:
			        return "SUSPENDED";
			}
			return "DISCONNECTED";
		} catch(Exception ex)	{
			BA.LogError("Error Get_DataState (AH_CheckInternet) - " + ex); 
			return "DISCONNECTED";
		}
	}
	
	//-------------------------------------Get_NetworkOperatorName--------------------------------------------------
	public static String Get_NetworkOperatorName() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) BA.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
			String name = telephonyManager.getNetworkOperatorName();
			// A null name becomes "", while an exception gives null, so callers can tell the two
			// cases apart.
			return (name == null) ? "" : name;
		} catch(Exception ex)	{
			BA.LogError("Error Get_NetworkOperatorName (AH_CheckInternet) - " + ex); 
			return null;
		}
	}
	
	//-------------------------------------Get_NetworkType--------------------------------------------------
	public static String Get_NetworkType() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) BA.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = telephonyManager.getNetworkType();
			// Only the listed radio technologies are named. Any other code returns "UNKNOWN", and
			// an exception returns null.
			switch (networkType) {
			    case TelephonyManager.NETWORK_TYPE_GPRS:
				return "GPRS";	
				
			    case TelephonyManager.NETWORK_TYPE_EDGE:
				return "EDGE";
				
			    case TelephonyManager.NETWORK_TYPE_UMTS:  
				return "UMTS";	
				
			    case TelephonyManager.NETWORK_TYPE_CDMA:  
				return "CDMA";	

			    case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return "EVDO_0";
		
			    case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return "EVDO_A";
				
			    case TelephonyManager.NETWORK_TYPE_1xRTT:
				return "1xRTT"; 
										
			    case TelephonyManager.NETWORK_TYPE_HSDPA:  
				return "HSDPA";	
				 
			    case TelephonyManager.NETWORK_TYPE_HSUPA:  
				return "HSUPA";	
			
			    case TelephonyManager.NETWORK_TYPE_HSPA:
				return "HSPA";
		
			    case TelephonyManager.NETWORK_TYPE_IDEN:
				return "IDEN";
				
			    case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return "EVDO_B";
										
			    case TelephonyManager.NETWORK_TYPE_LTE:  
				return "LTE";	
				 
			    case TelephonyManager.NETWORK_TYPE_EHRPD:  
				return "EHRPD";	
				
			    case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "HSPAP";
			}
			return "UNKNOWN";
		} catch(Exception ex)	{
			BA.LogError("Error Get_NetworkType (AH_CheckInternet) - " + ex); 
			return null;
		}
	}	
	
	//-------------------------------------Get_SimOperator--------------------------------------------------
	public static String Get_SimOperator() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) BA.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
			String name = telephonyManager.getSimOperator();
			// A null value becomes "", and an exception gives null.
			return (name == null) ? "" : name;
		} catch(Exception ex)	{
			BA.LogError("Error Get_SimOperator (AH_CheckInternet) - " + ex); 
			return null;
		}
	}	
	
	//-------------------------------------Check_AirplaneMode--------------------------------------------------
	public static boolean Check_AirplaneMode() {
		try {
			// Reads the airplane-mode key with a default of 0, so a missing setting counts as off.
			// Any non-zero value, such as 1, returns true.
			int airplaneMode = Settings.System.getInt(BA.applicationContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
			return (airplaneMode != 0);
		} catch(Exception ex)	{
			BA.LogError("Error Check_AirplaneMode (AH_CheckInternet) - " + ex); 
			return false;
		}
	}		
	
	//-------------------------------------Check_IPv4orIPv6--------------------------------------------------
	public static String Check_IPv4orIPv6(String Host) {
		try {
			// A literal such as "::1" is parsed directly. A host name may need a DNS lookup, and a
			// lookup failure goes to the catch and gives "UNKNOWN".
			InetAddress inet = InetAddress.getByName(Host);
			if (inet instanceof Inet6Address){
				return "ipv6";
			} else if (inet instanceof Inet4Address){
				return "ipv4";
			} else {
				return "UNKNOWN";
			}
		} catch(Exception ex)	{
			BA.LogError("Error Check_IPv4orIPv6 (AH_CheckInternet) - " + ex); 
			return "UNKNOWN";
		}
	}		

	//Upper-case hex encoding of a byte array
	private static String bytesToHex(byte[] bytes) {
		final StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
	        // Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes 255 and then
	        // "FF" rather than a sign-extended value.
	        int v = bytes[i] & 0xFF;
	        // Pads single-digit values, so 10 becomes "0A" and every byte gives exactly two
	        // characters.
	        if (v < 16) {
	           stringBuilder.append("0");
	        }
	        stringBuilder.append(Integer.toHexString(v).toUpperCase());
	    }
	    return stringBuilder.toString();
	}
	
	
	//-------------------------------------Get_MACAddress--------------------------------------------------
	public static String Get_MACAddress (String InterfaceName) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// A null name matches the first interface enumerated. Otherwise, interfaces whose
				// names differ, ignoring case, are skipped.
				if (InterfaceName != null) {
					 if (!networkInterface.getName().equalsIgnoreCase(InterfaceName)) continue;
				}
				byte[] mac = networkInterface.getHardwareAddress();
				// The first matching interface decides the result, so one with no hardware address
				// returns "" without checking the others.
				if (mac == null) return "";
				StringBuilder buf = new StringBuilder();
				// Writes each byte as two upper-case hex digits plus a colon. Six bytes give 18
				// characters, and dropping the trailing colon leaves 17, in the form
				// "XX:XX:XX:XX:XX:XX".
				for (byte aMac : mac) buf.append(String.format("%02X:", aMac));  
				if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
				return buf.toString();
			}
		} catch(Exception ex)	{
			BA.LogError("Error Get_MACAddress (AH_CheckInternet) - " + ex); 
			return "";
		}
		return "";
	}
	
	
	/**
	 * Returns null instead of throwing when encoding fails.
	 */
	private static byte[] getUTF8Bytes(String str) { try { return str.getBytes("UTF-8"); } catch (Exception ex) { return null; } }
	
	private static String loadFileAsString(String FileName) throws java.io.IOException{
		final int BUFF_SIZE = 1024;
		// The file is opened outside the try, so an IOException from opening reaches the caller
		// and no close is attempted.
		final BufferedInputStream in = new BufferedInputStream(new FileInputStream(FileName), BUFF_SIZE);
		boolean hasBOM = false;
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream(BUFF_SIZE);
			final byte[] buffer = new byte[BUFF_SIZE];
			int totalRead = 0;
			for (int len; (len = in.read(buffer)) != -1;) {
				// Skip a UTF-8 byte order mark at the start of the file
				if (totalRead == 0 && buffer[0] == (byte)0xef && buffer[1] == (byte)0xbb && buffer[2] == (byte)0xbf) {
					hasBOM = true;
					out.write(buffer, 3, len - 3);
				} else {
					out.write(buffer, 0, len);
				}
				totalRead += len;
			}
			// With a mark, the bytes are decoded as UTF-8. Without one, they are decoded with the
			// platform default charset.
			if (hasBOM)
				return new String(out.toByteArray(), "UTF-8");
			else
				return new String(out.toByteArray());
		} finally {
			// Errors while closing are ignored, so they never replace the result or an earlier
			// exception.
			try {
				in.close();
			} catch (Exception ex) {
			}
		}
	}

	
	//-------------------------------------Get_IPAddress--------------------------------------------------
	public static String Get_IPAddress(boolean useIPv4) {
		try {
			// Returns the first non-loopback address of the requested family, scanning interfaces
			// and their addresses in enumeration order.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':')<0;
		
						if (useIPv4) {
							if (isIPv4) 
							return sAddr;
						} else {
							if (!isIPv4) {
								// Drops an IPv6 zone suffix and upper-cases the rest, so
								// "fe80::1%wlan0" becomes "FE80::1".
								int delim = sAddr.indexOf('%');
								return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch(Exception ex)	{
			BA.LogError("Error Get_IPAddress (AH_CheckInternet) - " + ex); 
			return "";
		}
		// Reached when no address of the requested family exists.
		return "";
	}
	
	
	//-------------------------------------Get_PingHost--------------------------------------------------
	public static int Get_PingHost(String Host) throws IOException, InterruptedException {
		try {
			Runtime runtime = Runtime.getRuntime();
			// Sends a single packet and returns ping's exit code, where 0 means a reply arrived, or 2,
			// ping's own error code, when ping cannot be started or the wait is interrupted.
			Process proc = runtime.exec(new String[] {"ping", "-c", "1", Host.trim()});
			// Blocks the calling thread until ping exits, so the call lasts as long as the single
			// ping does.
			proc.waitFor();
			return proc.exitValue();
		} catch(Exception ex)	{
			BA.LogError("Error Get_PingHost (AH_CheckInternet) - " + ex); 
			return 2;
		}
	}
	
	
	//-------------------------------------Get_Ping--------------------------------------------------
	public static String Get_Ping(String address) throws IOException, InterruptedException {
		try {
			StringBuffer echo = new StringBuffer();
			Runtime runtime = Runtime.getRuntime();
			// Sends one packet, and trims the address so surrounding spaces do not reach the
			// command.
			String[] command = {"ping", "-c", "1", address.trim()};
			Log.v(TAG, "About to ping using runtime.exec");  
			Process proc = runtime.exec(command);
			proc.waitFor();
			int exit = proc.exitValue();
			// Standard output is read only after ping exits with 0. The output is then handed to
			// Get_PingStats, whose result is returned.
			if (exit==0){
				InputStreamReader reader = new InputStreamReader(proc.getInputStream());
				BufferedReader buffer = new BufferedReader(reader);
				String line = "";
				while ((line=buffer.readLine())!=null) {
					echo.append(line+"\n");
				}
				buffer.close();
				return Get_PingStats(echo.toString());
			} else {
				// Exit code 1 and every other non-zero code record different reasons in pingError.
				// Both return null.
				if (exit==1){
					pingError="failed, exit = 1";
					return null;
				} else{
					pingError="error, exit = 2";
					return null;
				}
			}
		} catch(Exception ex)	{
			BA.LogError("Error Get_Ping (AH_CheckInternet) - " + ex); 
			return null;
		}
	}
	
	//-------------------------------------Get_PingStats--------------------------------------------------
	public static String Get_PingStats(String pingOutput) {
		try {
			// The leading space keeps "100% packet loss" from matching, because that text has "0"
			// before "0%". The 100% case is then tested before the general "% packet loss" case.
			if (pingOutput.contains(" 0% packet loss")){
				int start = pingOutput.indexOf("/mdev = ");
				int end = pingOutput.indexOf(" ms\n",start);
				// Skips the 8 characters of "/mdev = " and splits the figures on "/". For "/mdev =
				// 10.1/12.3/14.5/1.2 ms", the parts are 10.1, 12.3, 14.5 and 1.2, and index 2
				// returns "14.5", the third value.
				String stats = pingOutput.substring(start+8, end);
				String[] parsed = stats.split("/");
				return parsed[2];
			} else if (pingOutput.contains("100% packet loss")){
				pingError="100% packet loss";
				return null;
			} else if (pingOutput.contains("% packet loss")){
				pingError="partial packet loss";
				return null;
			} else if (pingOutput.contains("unknown host")){
				pingError="unknown host";
				return null;
			} else {
				pingError="unknown error in getPingStats";
				return null;
			}
		} catch(Exception ex)	{
			BA.LogError("Error Get_PingStats (AH_CheckInternet) - " + ex); 
			// A missing marker makes indexOf return -1, which makes substring or the array index
			// throw. The result is then null, without setting pingError.
			return null;
		}
	}	
	
	//-------------------------------------Get_PingLog--------------------------------------------------
	public String Get_PingLog(String Host){
		String ping = "";
		try {
			Process process;
			// Sends 8 packets using an absolute path to the ping binary.
			process = Runtime.getRuntime().exec(new String[] {"/system/bin/ping", "-c", "8", Host.trim()});
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			int read;
			char[] buffer = new char[4096];
			StringBuffer output = new StringBuffer();
			// Reads standard output until the process closes it, so the call returns only after
			// ping finishes or fails. Returns "" if starting or reading fails.
			while ((read = reader.read(buffer)) > 0) {
				output.append(buffer, 0, read);
			}
			reader.close();
			ping = output.toString();
		} catch (Exception ex) {
			BA.LogError("Error Get_PingLog (AH_CheckInternet) - " + ex); 
		}
		return ping;
	}	

	
	//-------------------------------------Check_NetworkRoaming--------------------------------------------------
	public static boolean Check_NetworkRoaming() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) BA.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.isNetworkRoaming();
		} catch(Exception ex)	{
			BA.LogError("Error Check_NetworkRoaming (AH_CheckInternet) - " + ex); 
			return false;
		}
	}		
	
	
	//-------------------------------------Check_NetworkConnection--------------------------------------------------
	public boolean Check_NetworkConnection() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) BA.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true only when the active network is Wi-Fi or mobile. No service, no active
			// network or any other type gives false.
			if(connectivityManager == null) {
				return false;
			}
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if(activeNetworkInfo == null) {
				return false;
			}
			if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
			return (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
		} catch(Exception ex)	{
			BA.LogError("Error Check_NetworkConnection (AH_CheckInternet) - " + ex); 
			return false;
		}
	}
	
	
	//-------------------------------------Get_WifiOrDataMobile--------------------------------------------------
	public static String Get_WifiOrDataMobile() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) BA.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivityManager == null) {
				return "UNKNOWN";
			}
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// Calls getType directly on the active network info. When there is no active network,
			// the exception goes to the catch, which returns "UNKNOWN".
			if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return "WIFI";
			}
			// Any active type other than Wi-Fi or mobile is reported as "UNKNOWN".
			return ((activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE))? "UNKNOWN" : "MOBILEDATA";
		} catch(Exception ex)	{
			BA.LogError("Error Get_WifiOrDataMobile (AH_CheckInternet) - " + ex); 
			return "UNKNOWN";
		}
	}
	
	
	//-------------------------------------Get_Settings--------------------------------------------------
	private static String GetSettings(String SettingName) {
		try {
			String ret = android.provider.Settings.Secure.getString(BA.applicationContext.getContentResolver(),SettingName);    
			if(ret==null) {
				// Fall back to the system table when the secure table has no value
				ret = android.provider.Settings.System.getString(BA.applicationContext.getContentResolver(),SettingName);    
				// A setting missing from both tables gives "", while an exception gives null.
				if(ret==null)    
					ret = "";    
			}
			return ret;
		} catch(Exception ex)	{
			BA.LogError("Error GetSettings (AH_CheckInternet) - " + ex); 
			return null;
		}
	}

}
