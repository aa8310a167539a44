/*
 * Converts between three channel identifiers and builds the stream, timetable and API request URLs
 * for channels. The identifiers are key strings such as "seoul_fm", codes such as "CC001", and
 * display names read from string resources. The code/key/stream lookups are if-else chains that
 * call equals on the literal, so a null, empty or unknown argument falls through to a fixed Seoul
 * default instead of throwing. The two day-name methods read the current weekday in the Asia/Seoul
 * time zone, and the timetable URL is built from the English one.
 */
package net.ixrolin.radio.helper;

import android.content.Context;
import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.ixrolin.radio.R;

public class PreferenceHelper {

	/**
	 * Finds currChannel's index in the channel name array and returns the display string at that
	 * same index. The two resource arrays are parallel, so the display array needs at least as
	 * many entries as the name array. An empty key, or one not in the array, returns the empty
	 * string. A null key throws at the equals call.
	 */
	public static String getCurrentChannelDisplay(Context context, String currChannel) {
	
		String currChannelDisplay="";
		
		if(!currChannel.equals("")) {
		
			Resources res = context.getResources();
			String[] channelDisplays = res.getStringArray(R.array.channel_display_array);
			String[] channels = res.getStringArray(R.array.channel_name_array);
			
			// The loop returns on the first match, so if a key appears twice, the earlier index's
			// display name wins.
			for(int i=0; i <channels.length; i++) {
	
				if(currChannel.equals(channels[i])) {
					
					return channelDisplays[i];
					
				}
			}
			
		}
		
		return currChannelDisplay;
		
	}
	
	/**
	 * Returns an HLS playlist URL for a channel code. A code with no branch, including null and
	 * CC002 (which getCodeByChannelKey returns for "praise"), gets the same URL as CC001. Only
	 * CC008 also depends on the current time.
	 */
	public static String getStreamingURLAnd(String channelCd){
		
		long now = System.currentTimeMillis();
        Date date = new Date(now);
        
        // This formatter uses the device's default time zone, not Asia/Seoul, so the parsed cutoff
        // instant moves with the device's zone setting.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date cutoff = null;
        
        try {
			cutoff = formatter.parse("2019-05-03 11:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
		if("CC001".equals(channelCd)) {
			return "http://stream2.radio.example:1935/live/seoulfmapp/playlist.m3u8";
		} else if("CC016".equals(channelCd)) {
			return "http://stream2.radio.example:1935/live/seoulam/playlist.m3u8";
		} else if("CC007".equals(channelCd)) {
			return "http://203.0.113.10:1935/live/jjam.stream/playlist.m3u8";
		} else if("CC015".equals(channelCd)) {
			return "http://stream2.radio.example:1935/live/jejufm/playlist.m3u8";
		} else if("CC005".equals(channelCd)) {
			return "http://stream2.radio.example:1935/live/djlive/playlist.m3u8";
		} else if("CC006".equals(channelCd)) {
			return "http://203.0.113.10:1935/live/cwfm.stream/playlist.m3u8";
		} else if("CC004".equals(channelCd)) {
			return "http://stream2.radio.example:1935/live/mplive/playlist.m3u8";
		} else if("CC008".equals(channelCd)) {
			 // temporary stream until the switch-over time
			 if(date.before(cutoff)){
				 // Date.before is strict, so from the exact cutoff instant onward the else
				 // branch's URL is returned.
				 return "http://203.0.113.16:1935/live/ydtemp_fm/playlist.m3u8";
			 } else {
				 return "http://stream.radio.example:1935/live/ydfm.stream/playlist.m3u8";
			 }
		} else if("CC003".equals(channelCd)) {
			return "http://203.0.113.10:1935/live/phfm.stream/playlist.m3u8";
		} else if("CC009".equals(channelCd)) {
			return "http://203.0.113.10:1935/live/usfm.stream/playlist.m3u8";
		} else if("CC010".equals(channelCd)) {
			return "http://stream2.radio.example:1935/live/bsfebc/playlist.m3u8";
		} else if("CC011".equals(channelCd)) {
			return "http://203.0.113.16:1935/live/daegulive/playlist.m3u8";
		} else if("CC012".equals(channelCd)) {
			return "http://stream2.radio.example:1935/live/gjlive/playlist.m3u8";
		} else if("CC014".equals(channelCd)) {
			return "http://stream.radio.example:1935/live/jndbfm/playlist.m3u8";
		} else if("CC017".equals(channelCd)) {
			return "http://stream2.radio.example:1935/live/jblive/playlist.m3u8";
		} else if("CC018".equals(channelCd)) {
			return "http://203.0.113.16:1935/live/brdfm/playlist.m3u8";
		}
		else{
			return "http://stream2.radio.example:1935/live/seoulfmapp/playlist.m3u8";
		}
		
	}
	
	/**
	 * Returns an RTSP URL for a channel key. Keys with no branch, such as "jndb_fm" or null, get
	 * the same URL as "seoul_fm".
	 */
	public static String getStreamingURLByChannel(String currChannel) {
		
		if("seoul_fm".equals(currChannel)){
			return "rtsp://203.0.113.10/live/mpegts.stream";
		}
		else if("pohang_fm".equals(currChannel)){
			return "rtsp://203.0.113.10/live/phfm.stream";
		}
		else if("changwon_fm".equals(currChannel)){
			return "rtsp://203.0.113.10/live/cwfm.stream";
		}
		else if("jeju_fm".equals(currChannel)){
			return "rtsp://203.0.113.10/live/jjam.stream";
		}
		else if("ulsan_fm".equals(currChannel)){
			return "rtsp://203.0.113.10/live/usfm.stream";
		}
		else if("youngdong_fm".equals(currChannel)){
			return "rtsp://203.0.113.10/live/ydfm.stream";
		}
		else if("pusan_fm".equals(currChannel)){
			return "rtsp://203.0.113.10/live/bsfm.stream";
		}
		else if("moekpo_fm".equals(currChannel)){
			return "rtsp://203.0.113.10/live/mpfm.stream";
		}
		else if("taejeon_fm".equals(currChannel)){
			return "rtsp://203.0.113.10/live/djfm.stream";
		}
		else if("daegu_fm".equals(currChannel)){
			return "rtsp://203.0.113.10/live/dgfm.stream";
		}
		else if("kwangju_fm".equals(currChannel)){
			return "rtsp://203.0.113.10/live/gj.stream";
		}
		else if("praise".equals(currChannel)){
			return "rtsp://203.0.113.10/live/music.stream";
		}
		else{
			return "rtsp://203.0.113.10/live/mpegts.stream";
		}
		
	}
	
	/**
	 * Returns the code for a key, for example "praise" gives "CC002". Any other key, null
	 * included, gives "CC001".
	 */
	public static String getCodeByChannelKey(String currChannel){
		if("seoul_fm".equals(currChannel)){
			return "CC001";
		}
		else if("pohang_fm".equals(currChannel)){
			return "CC003";
		}
		else if("changwon_fm".equals(currChannel)){
			return "CC006";
		}
		else if("jeju_fm".equals(currChannel)){
			return "CC007";
		}
		else if("ulsan_fm".equals(currChannel)){
			return "CC009";
		}
		else if("youngdong_fm".equals(currChannel)){
			return "CC008";
		}
		else if("pusan_fm".equals(currChannel)){
			return "CC010";
		}
		else if("moekpo_fm".equals(currChannel)){
			return "CC004";
		}
		else if("taejeon_fm".equals(currChannel)){
			return "CC005";
		}
		else if("daegu_fm".equals(currChannel)){
			return "CC011";
		}
		else if("kwangju_fm".equals(currChannel)){
			return "CC012";
		}
		else if("praise".equals(currChannel)){
			return "CC002";
		}
		else if("jndb_fm".equals(currChannel)){
			return "CC014";
		}
		else{
			return "CC001";
		}
	}
	
	/**
	 * Reverses getCodeByChannelKey, but CC007 and CC015 both give "jeju_fm". So CC015 becomes
	 * "jeju_fm", which converts back to CC007, not CC015. Codes with no branch here, such as
	 * CC016, give "seoul_fm".
	 */
	public static String getChannelKeyByCode(String channelCode){
		if("CC001".equals(channelCode)){
			return "seoul_fm";
		}
		else if("CC003".equals(channelCode)){
			return "pohang_fm";
		}
		else if("CC006".equals(channelCode)){
			return "changwon_fm";
		}
		else if("CC007".equals(channelCode)){
			return "jeju_fm";
		}
		else if("CC015".equals(channelCode)){ //Jeju FM
			return "jeju_fm";
		}
		else if("CC009".equals(channelCode)){
			return "ulsan_fm";
		}
		else if("CC008".equals(channelCode)){
			return "youngdong_fm";
		}
		else if("CC010".equals(channelCode)){
			return "pusan_fm";
		}
		else if("CC004".equals(channelCode)){
			return "moekpo_fm";
		}
		else if("CC005".equals(channelCode)){
			return "taejeon_fm";
		}
		else if("CC011".equals(channelCode)){
			return "daegu_fm";
		}
		else if("CC012".equals(channelCode)){
			return "kwangju_fm";
		}
		else if("CC002".equals(channelCode)){
			return "praise";
		}
		else if("CC014".equals(channelCode)){
			return "jndb_fm";
		}
		else{
			return "seoul_fm";
		}
	}
	
	/**
	 * Inserts the channel key into the path as given, without encoding. For example, "pohang_fm"
	 * on a Tuesday in Seoul gives a path ending "/pohang_fm/tuesday/programs.xml". An empty key
	 * uses seoul_fm, and a null key throws.
	 */
	public static String  timeTableURLByChannelAndDayOfWeek(String currChannel, int timeTable) {
		
		if (!currChannel.equals("")) {
			return "http://203.0.113.12/" + currChannel + "/" + getTodayNameOfWeek() + "/" + "programs.xml";
		} else {
			return "http://203.0.113.12/seoul_fm/" + getTodayNameOfWeek() + "/" + "programs.xml";
		}		
	}
	
	public static String getCurrentRadio(String channelCode){
		
		// The channel code is appended unencoded as the final CC_CD query parameter.
		return "http://programs.radio.example/api/chl/getRadio.php?key=YOUR_API_KEY&appid=YOUR_APP_ID&REQ_MODE=1103&CC_CD="+channelCode;
		
	}
	
	/**
	 * Because the Calendar uses Asia/Seoul, the day changes at midnight Seoul time whatever the
	 * device zone is. Locale.KOREAN does not change DAY_OF_WEEK values. All seven weekday
	 * constants have a case, so the initial "saturday" is only returned if no case matches.
	 */
	public static String getTodayNameOfWeek() {
		TimeZone timeZone = TimeZone.getTimeZone("Asia/Seoul");	
		
		Calendar cal = Calendar.getInstance(timeZone,Locale.KOREAN);
		
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		String todayNameOfWeek = "saturday";
		
		switch(dayOfWeek) {
			case Calendar.MONDAY :
				todayNameOfWeek = "monday";
				break;
			case Calendar.TUESDAY :
				todayNameOfWeek = "tuesday";
				break;
			case Calendar.WEDNESDAY :
				todayNameOfWeek = "wednesday";
				break;
			case Calendar.THURSDAY :
				todayNameOfWeek = "thursday";
				break;
			case Calendar.FRIDAY :
				todayNameOfWeek = "friday";
				break;
			case Calendar.SATURDAY :
				todayNameOfWeek = "saturday";
				break;
			case Calendar.SUNDAY :
				todayNameOfWeek = "sunday";
				break;				
		}		
		
		return todayNameOfWeek;		
	}
	
	/**
	 * Uses the same Seoul-time weekday lookup as getTodayNameOfWeek but returns Korean names. The
	 * two switches must be changed together to stay consistent.
	 */
	public static String getTodayDayNameOfWeekToKorean() {

		TimeZone timeZone = TimeZone.getTimeZone("Asia/Seoul");	
		
		Calendar cal = Calendar.getInstance(timeZone,Locale.KOREAN);
		
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);	
		String todayNameOfWeek = "토요일";
		
		switch(dayOfWeek) {
			case Calendar.MONDAY :
				todayNameOfWeek = "월요일";
				break;
			case Calendar.TUESDAY :
				todayNameOfWeek = "화요일";
				break;
			case Calendar.WEDNESDAY :
				todayNameOfWeek = "수요일";
				break;
			case Calendar.THURSDAY :
				todayNameOfWeek = "목요일";
				break;
			case Calendar.FRIDAY :
				todayNameOfWeek = "금요일";
				break;
			case Calendar.SATURDAY :
				todayNameOfWeek = "토요일";
				break;
			case Calendar.SUNDAY :
				todayNameOfWeek = "일요일";
				break;				
		}		
		
		return todayNameOfWeek;
	}

	/**
	 * Returns a fixed request URL for the channel list, with no per-channel parameter.
	 */
	public static String getChannelList(){
		return "http://programs.radio.example/api/chl/getChannelList.php?key=YOUR_API_KEY&appid=YOUR_APP_ID&REQ_MODE=1103";
	}
	
}
