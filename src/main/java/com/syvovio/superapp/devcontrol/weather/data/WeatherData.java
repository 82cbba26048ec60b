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

    public String getCond() {
        return cond;
    }

    public void setHum(String hum) {
        this.hum = hum;
    }

    public String getHum() {
        return hum;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getTemp() {
        return temp;
    }

    public void setWindDirect(String windDirect) {
        this.windDirect = windDirect;
    }

    public String getWindDirect() {
        return windDirect;
    }

    public void setWindSc(String windSc) {
        this.windSc = windSc;
    }

    public String getWindSc() {
        return windSc;
    }

    public void setPmValue(String pmValue) {
        this.pmValue = pmValue;
    }

    public String getPmValue() {
        return pmValue;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
