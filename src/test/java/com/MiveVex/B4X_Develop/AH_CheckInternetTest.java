/*
 * Tests AH_CheckInternet under Robolectric. Phone, settings and connectivity values are set on
 * shadows of the app's system services and then read back through the class's static and instance
 * methods. The address, MAC, VPN and ping tests instead compare against the real host machine's
 * interfaces and real ping runs, so their outcomes depend on that machine. setUp must point
 * BA.applicationContext at the Robolectric application before each test, because the tests fetch
 * their shadows from that same Context.
 */
package com.MiveVex.B4X_Develop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import anywheresoftware.b4a.BA;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AH_CheckInternetTest {
	/**
	 * Uses a name in the reserved .invalid domain, so DNS lookups and pings of it fail, whatever
	 * network the tests run on.
	 */
	private static final String UNRESOLVABLE = "no.such.invalid";
	/**
	 * A single instance serves the methods that are not static, such as Check_NetworkConnection,
	 * Check_Vpn and Get_PingLog.
	 */
	private final AH_CheckInternet net = new AH_CheckInternet();
	/**
	 * Re-fetched in setUp for each test, so values set in one test do not carry over through this
	 * field.
	 */
	private ShadowTelephonyManager phone;

	@Before
	public void setUp() {
		// The Context must be assigned first: the telephony shadow is taken from it on the next
		// line, and the tests' values only reach AH_CheckInternet if both use the same
		// application.
		BA.applicationContext = RuntimeEnvironment.getApplication();
		phone = shadowOf((TelephonyManager) BA.applicationContext.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void dataStateNamesListedStatesAndReadsOthersAsDisconnected() {
		// These are parallel arrays: index 4 pairs DATA_UNKNOWN with "DISCONNECTED". Any state
		// other than the four named ones is expected to read as disconnected, not to throw or
		// return an empty string.
		int[] states = {TelephonyManager.DATA_CONNECTED, TelephonyManager.DATA_CONNECTING,
				TelephonyManager.DATA_DISCONNECTED, TelephonyManager.DATA_SUSPENDED, TelephonyManager.DATA_UNKNOWN};
		String[] names = {"CONNECTED", "CONNECTING", "DISCONNECTED", "SUSPENDED", "DISCONNECTED"};
		for (int i = 0; i < states.length; i++) {
			phone.setDataState(states[i]);
			assertEquals(names[i], AH_CheckInternet.Get_DataState());
		}
	}

	@Test
	public void networkTypeNamesKnownCodes() {
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("LTE", AH_CheckInternet.Get_NetworkType());
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		assertEquals("UNKNOWN", AH_CheckInternet.Get_NetworkType());
	}

	@Test
	public void operatorNameAndSimOperatorComeFromThePhone() {
		phone.setNetworkOperatorName("Carrier One");
		phone.setSimOperator("43211");
		assertEquals("Carrier One", AH_CheckInternet.Get_NetworkOperatorName());
		assertEquals("43211", AH_CheckInternet.Get_SimOperator());
	}

	@Test
	public void roamingFollowsThePhone() {
		phone.setIsNetworkRoaming(true);
		assertTrue(AH_CheckInternet.Check_NetworkRoaming());
		phone.setIsNetworkRoaming(false);
		assertFalse(AH_CheckInternet.Check_NetworkRoaming());
	}

	@Test
	public void airplaneModeFollowsTheSetting() {
		// Setting 1 is expected to give true and 0 false. Both writes go through Settings.System
		// using the Global key name.
		Settings.System.putInt(BA.applicationContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		assertTrue(AH_CheckInternet.Check_AirplaneMode());
		Settings.System.putInt(BA.applicationContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		assertFalse(AH_CheckInternet.Check_AirplaneMode());
	}

	/**
	 * Null clears the active network. Otherwise it installs a CONNECTED, available NetworkInfo of
	 * the given type with subtype 0, so only the type differs between cases.
	 */
	private void activeNetwork(Integer type) {
		ConnectivityManager connectivity = (ConnectivityManager) BA.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Only WIFI and MOBILE count as connected. Ethernet and a missing network both give false and
	 * "UNKNOWN", so a null active network must not throw.
	 */
	@Test
	public void connectionCountsOnlyWifiAndMobile() {
		activeNetwork(ConnectivityManager.TYPE_WIFI);
		assertTrue(net.Check_NetworkConnection());
		assertEquals("WIFI", AH_CheckInternet.Get_WifiOrDataMobile());
		activeNetwork(ConnectivityManager.TYPE_MOBILE);
		assertTrue(net.Check_NetworkConnection());
		assertEquals("MOBILEDATA", AH_CheckInternet.Get_WifiOrDataMobile());
		activeNetwork(ConnectivityManager.TYPE_ETHERNET);
		assertFalse(net.Check_NetworkConnection());
		assertEquals("UNKNOWN", AH_CheckInternet.Get_WifiOrDataMobile());
		activeNetwork(null);
		assertFalse(net.Check_NetworkConnection());
		assertEquals("UNKNOWN", AH_CheckInternet.Get_WifiOrDataMobile());
	}

	@Test
	public void addressFamilyOfHosts() {
		// Literal addresses resolve without DNS; a name that cannot be resolved yields "UNKNOWN"
		// rather than an exception.
		assertEquals("ipv4", AH_CheckInternet.Check_IPv4orIPv6("127.0.0.1"));
		assertEquals("ipv6", AH_CheckInternet.Check_IPv4orIPv6("::1"));
		assertEquals("UNKNOWN", AH_CheckInternet.Check_IPv4orIPv6(UNRESOLVABLE));
	}

	@Test
	public void macAddressOfAnInterfaceMatchedInAnyCase() throws Exception {
		// Keeps the last interface with a non-empty hardware address; the test fails on a machine
		// that has none.
		NetworkInterface withMac = null;
		for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = intf.getHardwareAddress();
			if (mac != null && mac.length > 0) withMac = intf;
		}
		assertNotNull("this machine has an interface with a hardware address", withMac);
		StringBuilder expected = new StringBuilder();
		// Builds the expected form, uppercase two-digit hex joined by colons. For example, bytes
		// 0x0a and 0x1b give "0A:1B".
		for (byte b : withMac.getHardwareAddress()) expected.append(expected.length() > 0 ? ":" : "").append(String.format("%02X", b));
		// The name is passed uppercased, so the lookup is expected to ignore case. Loopback and
		// unknown names both return "", not null.
		assertEquals(expected.toString(), AH_CheckInternet.Get_MACAddress(withMac.getName().toUpperCase()));
		assertEquals("", AH_CheckInternet.Get_MACAddress("lo"));
		assertEquals("", AH_CheckInternet.Get_MACAddress("nosuchif0"));
	}

	@Test
	public void ipAddressIsANonLoopbackAddressOfThisMachine() throws Exception {
		// Gathers every non-loopback address. For IPv6 it strips the "%scope" suffix and
		// uppercases the rest, e.g. "fe80::1%eth0" becomes "FE80::1", the form
		// Get_IPAddress(false) is expected to return.
		List<String> v4 = new ArrayList<String>(), v6 = new ArrayList<String>();
		for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
				if (addr.isLoopbackAddress()) continue;
				if (addr instanceof Inet4Address) v4.add(addr.getHostAddress());
				else v6.add(addr.getHostAddress().replaceAll("%.*", "").toUpperCase());
			}
		}
		String ipv4 = AH_CheckInternet.Get_IPAddress(true);
		// With no address of that family, an empty string is expected. The returned value doubles
		// as the failure message.
		assertTrue(ipv4, v4.isEmpty() ? ipv4.isEmpty() : v4.contains(ipv4));
		String ipv6 = AH_CheckInternet.Get_IPAddress(false);
		assertTrue(ipv6, v6.isEmpty() ? ipv6.isEmpty() : v6.contains(ipv6));
	}

	@Test
	public void vpnMeansAnUpTun0() throws Exception {
		// The expectation is that a VPN counts only as an interface named tun0 that is up; the
		// result follows the host machine.
		NetworkInterface tun0 = NetworkInterface.getByName("tun0");
		assertEquals(tun0 != null && tun0.isUp(), net.Check_Vpn());
	}

	@Test
	public void pingStatsGiveTheMaxOnlyWithNoLoss() {
		// Only full delivery yields a value: the third field of the rtt line, so
		// "10.1/12.3/15.0/1.2" gives "15.0". Partial loss, total loss, an unknown host or
		// unrelated text all give null.
		assertEquals("15.0", AH_CheckInternet.Get_PingStats(
				"1 packets transmitted, 1 received, 0% packet loss, time 0ms\nrtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms\n"));
		assertNull(AH_CheckInternet.Get_PingStats("1 packets transmitted, 0 received, 100% packet loss, time 0ms\n"));
		assertNull(AH_CheckInternet.Get_PingStats("4 packets transmitted, 2 received, 50% packet loss, time 3ms\n"));
		assertNull(AH_CheckInternet.Get_PingStats("ping: unknown host " + UNRESOLVABLE + "\n"));
		assertNull(AH_CheckInternet.Get_PingStats("something else\n"));
	}

	@Test
	public void pingHostGivesPingsExitCode() throws Exception {
		// Runs a real ping and expects its exit status: 0 for loopback and nonzero for an
		// unresolvable name.
		assertEquals(0, AH_CheckInternet.Get_PingHost("127.0.0.1"));
		assertNotEquals(0, AH_CheckInternet.Get_PingHost(UNRESOLVABLE));
	}

	@Test
	public void pingGivesTheRoundTripTime() throws Exception {
		// parseDouble throws on non-numeric text, so this checks that a loopback ping yields a
		// number string.
		Double.parseDouble(AH_CheckInternet.Get_Ping("127.0.0.1"));
		assertNull(AH_CheckInternet.Get_Ping(UNRESOLVABLE));
	}

	@Test
	public void pingLogCoversEightPackets() {
		// Expects the raw output of a run that sent eight packets.
		assertTrue(net.Get_PingLog("127.0.0.1").contains("8 packets transmitted"));
	}
}
