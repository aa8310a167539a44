package net.ixrolin.radio.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusHelper {
	
	public static final int NETWORK_DISCONNECTED = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;
	
	/**
	 * Always true on Wi-Fi. On mobile it is true only when isUseable is set. Otherwise false.
	 */
	public static boolean checkNetworkStateWithCellNetworkUsable(Context context, boolean isUseable){
		
		switch (checkNetworkMode(context)) {
			case NETWORK_WIFI: // Wifi에 연결되어 있는 경우
				return true;
			case NETWORK_MOBILE: // 모바일 네트워크에 연결되어 있는 경우
				if(isUseable){
					return true;
				}
				else {
					return false;
				}
			case NETWORK_DISCONNECTED: // 네트워크에 연결되어 있지 않은 경우
				return false;
			default:
				break;
		}
		return false;
	}
	/**
	 * Returns one of the three NETWORK_ constants. getNetworkInfo gives null for a type the device
	 * lacks, so a null entry counts as not connected.
	 */
	public static int checkNetworkMode(Context context){
		
		int networkState = NETWORK_DISCONNECTED;
		
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// When neither type is reported, the result is NETWORK_DISCONNECTED.
		if(mobile == null && wifi== null) {
			return networkState;
		}
		else if (mobile != null && wifi != null){
			// 모바일 & 와이파이 정보가 모두 있는 경우
			if(wifi.isConnected()){
				// Wi-Fi wins when both are up, as the phone then sends data over it.
				return NETWORK_WIFI;
			}
			else if(mobile.isConnected()){
				return NETWORK_MOBILE;
			}
			else {
				return NETWORK_DISCONNECTED;
			}
		}
		else if (wifi == null) {
			return mobile.isConnected() ? NETWORK_MOBILE : NETWORK_DISCONNECTED;
		}
		else {
			return wifi.isConnected() ? NETWORK_WIFI : NETWORK_DISCONNECTED;
		}
	}
}
