/*
 * Prints every AH_CheckInternet result for one host and one interface, which are read from system
 * properties. The Context is set before the instance is built. Nothing is set on the telephony
 * shadows, so the phone values printed are Robolectric's defaults.
 */
package com.MiveVex.B4X_Develop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anywheresoftware.b4a.BA;

/** Does a B4A app's part under Robolectric: mvn -q test -Dtest=Example -Dhost=127.0.0.1 -Dinterface=eth0 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		// Defaults let the test run without -D flags; if no eth0 exists, the MAC line just shows
		// whatever Get_MACAddress returns for it.
		String host = System.getProperty("host", "127.0.0.1");
		String interfaceName = System.getProperty("interface", "eth0");
		BA.applicationContext = RuntimeEnvironment.getApplication();
		AH_CheckInternet net = new AH_CheckInternet();
		// The ping log is captured once and reused for Get_PingStats, so the parsed value matches
		// the log printed below instead of coming from a second, possibly different run.
		String log = net.Get_PingLog(host);
		System.out.println("Check_Vpn: " + net.Check_Vpn());
		System.out.println("Get_DataState: " + AH_CheckInternet.Get_DataState());
		System.out.println("Get_NetworkOperatorName: " + AH_CheckInternet.Get_NetworkOperatorName());
		System.out.println("Get_NetworkType: " + AH_CheckInternet.Get_NetworkType());
		System.out.println("Get_SimOperator: " + AH_CheckInternet.Get_SimOperator());
		System.out.println("Check_NetworkRoaming: " + AH_CheckInternet.Check_NetworkRoaming());
		System.out.println("Check_AirplaneMode: " + AH_CheckInternet.Check_AirplaneMode());
		System.out.println("Check_IPv4orIPv6(" + host + "): " + AH_CheckInternet.Check_IPv4orIPv6(host));
		System.out.println("Get_MACAddress(" + interfaceName + "): " + AH_CheckInternet.Get_MACAddress(interfaceName));
		System.out.println("Get_IPAddress(true): " + AH_CheckInternet.Get_IPAddress(true));
		System.out.println("Get_IPAddress(false): " + AH_CheckInternet.Get_IPAddress(false));
		System.out.println("Get_PingHost(" + host + "): " + AH_CheckInternet.Get_PingHost(host));
		System.out.println("Get_Ping(" + host + "): " + AH_CheckInternet.Get_Ping(host));
		System.out.println("Get_PingStats(Get_PingLog): " + AH_CheckInternet.Get_PingStats(log));
		System.out.println("Get_PingLog(" + host + "):\n" + log);
		System.out.println("Check_NetworkConnection: " + net.Check_NetworkConnection());
		System.out.println("Get_WifiOrDataMobile: " + AH_CheckInternet.Get_WifiOrDataMobile());
	}
}
