/*
 * Stores the app's login, company, location, weather, patrol and alarm settings in one private
 * SharedPreferences file, one key per value. Each setter opens an editor, writes its key and
 * commits synchronously on the calling thread. Each single-key getter reads its key with a fixed
 * default, so unset values come back as that default. setUserInfo, setCompanyInfo and setLocation
 * spread a bean over several setters, one commit each, while setWeatherBean writes four keys in a
 * single commit. checkUserStatus combines the stored mobile number and status flag into one login
 * check.
 */
package com.evberia.app.weibo.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.evberia.app.weibo.bean.CompanyBean;
import com.evberia.app.weibo.bean.ContactBeanLogin;
import com.evberia.app.weibo.bean.WeatherBean;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.StringUtil;

/**
 * Holds only the Context and caches no values, so every read goes back to the preferences file and
 * sees whatever was last committed under that name in the process.
 */
public class PreferenceProvider {
	/**
	 * Every accessor opens this one file name with MODE_PRIVATE. Changing it would send reads to a
	 * different, empty file, so all stored values would fall back to their defaults.
	 */
	private final String SPNAME = "work_config";
	private Context context;
	
	/**
	 * The context is not touched here, only on each accessor call, so a null context fails at the
	 * first get or set rather than at construction.
	 */
	public PreferenceProvider(Context context){
		this.context = context;
	}
	
	/**
	 * getMobile defaults to null, so before setUserInfo or setMobile has run, the check hands null
	 * to StringUtil.isNullOrEmpty. The status flag is only consulted once a mobile number is
	 * stored; it defaults to false and is written by setStatus, not by setUserInfo.
	 */
	public boolean checkUserStatus(){
		if(StringUtil.isNullOrEmpty(getMobile())){
			return false;
		}else{
			return getStatus();
		}
	}
	
	/**
	 * Six separate commits, one per field, so the writes are not atomic as a group. The status
	 * flag is not written here, so checkUserStatus still returns false afterward until
	 * setStatus(true) is called.
	 */
	public void setUserInfo(ContactBeanLogin bean){
		setUsername(bean.getUsername());
		setUid(bean.getUid());
		setMobile(bean.getMobile());
		setSjid(bean.getSuperId());
		setIconImage(bean.getIcon());
		setYhid(bean.getYhid());
	}
	
	/**
	 * Code, name, id and update time are committed one by one before the patrol settings. A null
	 * xunluo type compares as not equal to "1", which stores false for the location service.
	 */
	public void setCompanyInfo(CompanyBean bean){
		setCompanyCode(bean.getZzdlmc());
		setCompanyName(bean.getMc());
		setCompanyBmid(bean.getZzid());
		setCompanyUpdate(bean.getUpdatetime());
		//巡逻: xunluo_type 为 "1" 时开启, 间隔为分钟数
		setOpenLocationService("1".equals(bean.getXunluo_type()));
		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text,
		// including " 15" with a space. In that case nothing is written and the previously stored
		// interval stays; with none stored, getXunluoInterval returns 1. "15" stores 15.
		try {
			setXunluoInterval(Integer.parseInt(bean.getXunlu_interval()));
		} catch (NumberFormatException e) {
			Logger.e("PreferenceProvider", "xunlu_interval=" + bean.getXunlu_interval());
		}
	}
	
	/**
	 * commit blocks until the write finishes and returns a success flag, which every setter here
	 * ignores.
	 */
	public void setStatus(boolean status){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean("status", status);
		editor.commit();
	}
	
	public boolean getStatus(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getBoolean("status", false);
	}
	
	public String getUsername(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("username", "");
	}
	public void setUsername(String username){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("username", username);
		editor.commit();
	}
	
	public String getIconImage(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("iconimage", "");
	}
	public void setIconImage(String image){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("iconimage", image);
		editor.commit();
	}
	
	public String getChannelId(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("channelId", "");
	}
	public void setChannelId(String channelId){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("channelId", channelId);
		editor.commit();
	}
	
	public String getBDUserId(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("BDUserId", "");
	}
	public void setBDUserId(String BDUserId){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("BDUserId", BDUserId);
		editor.commit();
	}
	
	public void setFirstTime(boolean firsttime) {
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean("firsttime", firsttime);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so a fresh install reads true until setFirstTime(false) is committed.
	 */
	public boolean getFirstTime(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getBoolean("firsttime", true);
	}
	
	public void setUid(String uid) {
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("uid", uid);
		editor.commit();
	}
	
	/**
	 * Unlike most string getters here, this defaults to null rather than an empty string;
	 * getCompanyCode, getCompanyName and getMobile do the same, so their callers must handle null.
	 */
	public String getUid() {
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("uid", null);
	}
	
	public void setYhid(String yhid) {
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("yhid", yhid);
		editor.commit();
	}
	
	public String getYhid() {
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("yhid", "");
	}
	
	public void setCompanyCode(String companycode) {
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("companycode", companycode);
		editor.commit();
	}
	
	public String getCompanyCode() {
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("companycode", null);
	}
	
	public void setCompanyName(String companyname) {
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("companyname", companyname);
		editor.commit();
	}
	
	public String getCompanyName() {
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("companyname", null);
	}
	
	/**
	 * The value is stored exactly as passed, without any format check.
	 */
	public void setCompanyBeginTime(String HHmmss) {
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("companybegintime", HHmmss);
		editor.commit();
	}
	
	/**
	 * When nothing is stored, this returns the string 083000, and getCompanyEndTime likewise
	 * returns 173000, in the HHmmss form named by the setters' parameter.
	 */
	public String getCompanyBeginTime() {
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("companybegintime", "083000");
	}
	
	public void setCompanyEndTime(String HHmmss) {
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("companyendtime", HHmmss);
		editor.commit();
	}
	
	public String getCompanyEndTime() {
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("companyendtime", "173000");
	}
	
	public void setCompanyBmid(String companyBmid) {
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("company_bmid", companyBmid);
		editor.commit();
	}
	
	public String getCompanyBmid() {
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("company_bmid", "");
	}
	
	public void setCompanyUpdate(String companyupdatetime) {
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("companyupdatetime", companyupdatetime);
		editor.commit();
	}
	
	public String getCompanyUpdate() {
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("companyupdatetime", "");
	}
	
	public void setSjid(String sjid) {
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("sjid", sjid);
		editor.commit();
	}
	
	public String getSjid() {
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("sjid", "");
	}
	
	public void setMobile(String mobile) {
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("mobile", mobile);
		editor.commit();
	}
	
	public String getMobile() {
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("mobile", null);
	}
	
	/**
	 * The district is stored under the "bdcountry" key, so getBDCounty returns the district.
	 * Every field is a separate commit; the time goes last, so a listener on "loctime" finds the whole fix.
	 */
	public void setLocation(BDLocation location){
		setBDLat(location.getLatitude());
		setBDLon(location.getLongitude());
		// If any of these address getters returns null, putString with null removes the key, so
		// the matching getter falls back to its default: empty, or the city placeholder.
		setBDProvince(location.getProvince());
		setBDCity(location.getCity());
		setBDCounty(location.getDistrict());
		setBDStreet(location.getStreet());
		setBDStreetNumber(location.getStreetNumber());
		setBDTime(location.getTime());
	}
	
	/**
	 * Rebuilds a location from stored values only. Latitude, longitude and a joined address string
	 * are set; the stored time is not copied into the result.
	 */
	public BDLocation getBDLocation(){
		BDLocation result = new BDLocation();
		context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		result.setLatitude(getBDLat());
		result.setLongitude(getBDLon());
		// The parts are joined with no separators. Before any fix is stored, province, district,
		// street and number are empty, so the address is just the city getter's non-empty default.
		result.setAddrStr(getBDProvince()+getBDCity()+getBDCounty()+getBDStreet()+getBDStreetNumber());
		return result;
	}
	
	/**
	 * Builds the same unseparated concatenation as getBDLocation's address.
	 */
	public String getBDAdress(){
		return getBDProvince()+getBDCity()+getBDCounty()+getBDStreet()+getBDStreetNumber();
	}
	
	public void setBDTime(String time){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("loctime", time);
		editor.commit();
	}
	
	public String getBDTime(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("loctime", "");
	}
	
	/**
	 * Before any fix is stored, both coordinates default to 0, so this yields LatLng(0.0, 0.0)
	 * rather than null.
	 */
	public LatLng getBDLocationPoint(){
		return new LatLng(getBDLat(), getBDLon());
	}
	
	/**
	 * The coordinate is stored as a string and parsed back. The default "0" parses to 0.0; the key
	 * must stay string-typed, since reading an int or float stored under it with getString would
	 * throw ClassCastException.
	 */
	public double getBDLat() {
		return Double.parseDouble(context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("latitude", "0"));
	}
	
	public void setBDLat(double lat){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// String concatenation uses Double.toString, so 39.9 is stored as "39.9" and
		// Double.parseDouble reads back the same double.
		editor.putString("latitude", lat+"");
		editor.commit();
	}
	
	public double getBDLon() {
		// setBDLon writes under this same "lontitude" key; if either side is renamed alone,
		// longitude always reads as 0.0.
		return Double.parseDouble(context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("lontitude", "0"));
	}
	
	public void setBDLon(double lon){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("lontitude", lon+"");
		editor.commit();
	}
	
	public String getBDProvince(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("bdprovince", "");
	}
	
	public void setBDProvince(String province){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("bdprovince", province);
		editor.commit();
	}
	
	/**
	 * The only address getter with a non-empty default, which is why an empty store still produces
	 * a visible address.
	 */
	public String getBDCity(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("bdcity", "城市");
	}
	
	public void setBDCity(String bdcity){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("bdcity", bdcity);
		editor.commit();
	}
	
	/**
	 * Shares the "bdcountry" key with setBDCounty, which setLocation fills from the district.
	 */
	public String getBDCounty(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("bdcountry", "");
	}
	
	public void setBDCounty(String bdcountry){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("bdcountry", bdcountry);
		editor.commit();
	}
	
	public String getBDStreet(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("bdstreet", "");
	}
	
	public void setBDStreet(String bdstreet){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("bdstreet", bdstreet);
		editor.commit();
	}
	
	public String getBDStreetNumber(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getString("bdstreetNumber", "");
	}
	
	public void setBDStreetNumber(String bdstreetNumber){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("bdstreetNumber", bdstreetNumber);
		editor.commit();
	}
	
	/**
	 * All four weather fields go through one editor and one commit, so they are saved together,
	 * unlike the location fields. The bean must be non-null.
	 */
	public void setWeatherBean(WeatherBean bean){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("weatherProvince", bean.getProvince());
		editor.putString("weatherCity", bean.getCity());
		editor.putString("weatherCounty", bean.getCounty());
		editor.putString("weatherCode", bean.getWeatherCode());
		editor.commit();
	}
	
	/**
	 * Returns a new bean on each call. A missing key reads as an empty string, including one
	 * removed by storing null, so no field comes back null.
	 */
	public WeatherBean getWeatherBean(){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		WeatherBean bean = new WeatherBean();
		bean.setProvince(spf.getString("weatherProvince", ""));
		bean.setCity(spf.getString("weatherCity", ""));
		bean.setCounty(spf.getString("weatherCounty", ""));
		bean.setWeatherCode(spf.getString("weatherCode", ""));
		return bean;
	}
	
	/**
	 * The key keeps its "Before" suffix; setCompanyInfo sets this flag from the company's xunluo
	 * type.
	 */
	public void setOpenLocationService(boolean openbgLocationservice){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean("openbacklocationserviceBefore", openbgLocationservice);
		editor.commit();
	}
	public boolean getOpenLocationService(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getBoolean("openbacklocationserviceBefore", false);
	}
	
	/**
	 * Stored as an int with no range check; zero or negative values are kept as given.
	 */
	public void setXunluoInterval(int interveral){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("xunluointervalBefore", interveral);
		editor.commit();
	}
	/**
	 * Defaults to 1 when setCompanyInfo has never stored a parsable interval.
	 */
	public int getXunluoInterval(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getInt("xunluointervalBefore", 1);
	}
	
	/**
	 * Four alarm slots, 0 to 3, each keep an hour, a minute and an on/off flag under their own
	 * keys. Hours and minutes are not range-checked.
	 */
	public void setAlarm0Hour(int hour){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("alarm0hour", hour);
		editor.commit();
	}
	/**
	 * Each slot has its own default time: slot 0 is hour 8, minute 25; slot 1 is 12, 0; slot 2 is
	 * 14, 0; slot 3 is 17, 30.
	 */
	public int getAlarm0Hour(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getInt("alarm0hour", 8);
	}
	
	public void setAlarm0Minute(int minute){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("alarm0minute", minute);
		editor.commit();
	}
	public int getAlarm0Minute(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getInt("alarm0minute", 25);
	}
	
	public void setAlarm0Status(boolean status){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean("alarm0status", status);
		editor.commit();
	}
	/**
	 * Every slot's on/off flag defaults to false, so no alarm counts as enabled until its status
	 * is set.
	 */
	public boolean getAlarm0Status(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getBoolean("alarm0status", false);
	}
	
	public void setAlarm1Hour(int hour){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("alarm1hour", hour);
		editor.commit();
	}
	public int getAlarm1Hour(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getInt("alarm1hour", 12);
	}
	
	public void setAlarm1Minute(int minute){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("alarm1minute", minute);
		editor.commit();
	}
	public int getAlarm1Minute(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getInt("alarm1minute", 0);
	}
	
	public void setAlarm1Status(boolean status){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean("alarm1status", status);
		editor.commit();
	}
	public boolean getAlarm1Status(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getBoolean("alarm1status", false);
	}
	
	public void setAlarm2Hour(int hour){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("alarm2hour", hour);
		editor.commit();
	}
	public int getAlarm2Hour(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getInt("alarm2hour", 14);
	}
	
	public void setAlarm2Minute(int minute){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("alarm2minute", minute);
		editor.commit();
	}
	public int getAlarm2Minute(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getInt("alarm2minute", 0);
	}
	
	public void setAlarm2Status(boolean status){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean("alarm2status", status);
		editor.commit();
	}
	public boolean getAlarm2Status(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getBoolean("alarm2status", false);
	}
	
	public void setAlarm3Hour(int hour){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("alarm3hour", hour);
		editor.commit();
	}
	public int getAlarm3Hour(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getInt("alarm3hour", 17);
	}
	
	public void setAlarm3Minute(int minute){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("alarm3minute", minute);
		editor.commit();
	}
	public int getAlarm3Minute(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getInt("alarm3minute", 30);
	}
	
	public void setAlarm3Status(boolean status){
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean("alarm3status", status);
		editor.commit();
	}
	/**
	 * Same pattern as the other slots; a new slot needs its own three key names and defaults.
	 */
	public boolean getAlarm3Status(){
		return context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE)
				.getBoolean("alarm3status", false);
	}
}
