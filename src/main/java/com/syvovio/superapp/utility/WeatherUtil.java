package com.syvovio.superapp.utility;

import com.android.volley.Response;
import com.elvalio.net.HttpNetWork;

import org.json.JSONObject;

/**
 * City weather for the device pages. The reply carries
 * {data:{weather, hum, realTimeTemp, WD, wind_speed, pm25, level}}.
 */
public class WeatherUtil {

    private static final String WEATHER_URL = "https://api.example/security/saserver/weather/getWeatherByCity";

    private static WeatherUtil sInstance;

    private WeatherUtil() {
    }

    public synchronized static WeatherUtil getInstance() {
        if (sInstance == null) {
            sInstance = new WeatherUtil();
        }
        return sInstance;
    }

    /**
     * @param params {"cityName": 城市名}
     */
    public void requestWeather(JSONObject params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HttpNetWork.getInstance().requestData(WEATHER_URL, params, listener, errorListener);
    }
}
