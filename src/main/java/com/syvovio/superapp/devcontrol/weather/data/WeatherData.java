package com.syvovio.superapp.devcontrol.weather.data;

/**
 * @Description: 传给H5的天气信息
 */
public class WeatherData {
    //城市
    private String city;

    //天气
    private String cond;

    //湿度
    private String hum;

    //实时温度
    private String temp;

    //风向
    private String windDirect;

    //风级
    private String windSc;

    //PM2.5
    private String pmValue;

    //空气质量等级
    private String level;

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setCond(String cond) {
        this.cond = cond;
    }

    public void setHum(String hum) {
        this.hum = hum;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setWindDirect(String windDirect) {
        this.windDirect = windDirect;
    }

    public void setWindSc(String windSc) {
        this.windSc = windSc;
    }

    public void setPmValue(String pmValue) {
        this.pmValue = pmValue;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
