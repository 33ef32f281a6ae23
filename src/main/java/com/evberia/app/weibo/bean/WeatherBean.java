/*
 * Plain holder for one region entry: its province, city and county names plus the code used to
 * look up its weather; unlike the other beans it does not extend BaseBean.
 */
package com.evberia.app.weibo.bean;

/**
 * 天气查询用的地区（省、市、县）及其天气代码（assets/city.xml）。
 */
public class WeatherBean {

	private String province;
	private String city;
	private String county;
	private String weatherCode;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getWeatherCode() {
		return weatherCode;
	}

	public void setWeatherCode(String weatherCode) {
		this.weatherCode = weatherCode;
	}
}
