/*
 * Holds the server's configuration, with each field bound to the same JSON key for both Jackson
 * and Gson. Version code and local update time stay strings until read, when they are converted to
 * Integer. The geolocation start and end times are "HH:MM" strings. Each hour or minute getter
 * splits on the colon, parses one piece, and on any failure returns the value TimePreferences
 * holds for the given Context.
 */
package tpc.mobile.inspectores.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import tpc.mobile.inspectores.utils.TimePreferences;

public class Config implements Serializable {

	private static final long serialVersionUID = -5612385377623338120L;

	@JsonProperty("update-time")
    @SerializedName("update-time")
    private Date updateTime;

    @JsonProperty("gps-enabled")
    @SerializedName("gps-enabled")
    private String gpsEnabled;
    
    @JsonProperty("version_code")
    @SerializedName("version_code")
    private String versionCode;
    
    @JsonProperty("tiempo_act_local")
    @SerializedName("tiempo_act_local")
    private String tiempoActLocal;
    
    @JsonProperty("geo_fin")
    @SerializedName("geo_fin")
    private String geoFin;
    
    @JsonProperty("geo_ini")
    @SerializedName("geo_ini")
    private String geoIni;

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getGpsEnabled() {
        return gpsEnabled;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setGpsEnabled(String gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    @Override
    public String toString() {
        return "Config [updateTime=" + updateTime + ", gpsEnabled="
                + gpsEnabled + ", versionCode=" + versionCode + ", tiempoActLocal=" + tiempoActLocal + "]";
    }
    
    public Integer getVersionCode()
    {
    	// Integer.valueOf throws NumberFormatException when versionCode is null or not a plain
    	// integer; unlike the geo getters, there is no fallback here.
    	return Integer.valueOf(this.versionCode);
    }
    
    public void setVersionCode(String versionCode)
    {
    	this.versionCode=versionCode;
    }
    
    public Integer getTiempoActLocal()
    {
    	return Integer.valueOf(this.tiempoActLocal);
    }
    
    public int getGeoFinHour(Context ctx){
    	int fin;
    	try {
    		// Any exception falls back to the stored end hour: a null geoFin throws
    		// NullPointerException, and "x:30" fails to parse. For "18:30" the result is 18.
    		fin = Integer.valueOf(this.geoFin.split(":")[0]);
    	} catch (Exception e) {
			fin = TimePreferences.getHourEnd(ctx);
		}
    	return fin;
    }
    
    public int getGeoFinMin(Context ctx){
    	int fin;
    	try {
    		// Index 1 needs a colon, so "18" alone throws ArrayIndexOutOfBoundsException and the
    		// stored end minute is used; "18:30" gives 30.
    		fin = Integer.valueOf(this.geoFin.split(":")[1]);
    	} catch (Exception e) {
			fin = TimePreferences.getMinEnd(ctx);
		}
    	return fin;
    }
    
    public int getGeoIniHour(Context ctx){
    	int inicio;
    	try {
    		inicio = Integer.valueOf(this.geoIni.split(":")[0]);
    	} catch (Exception e) {
			inicio = TimePreferences.getHourInit(ctx);
		}
    	return inicio;
    }
    
    public int getGeoIniMin(Context ctx){
    	int inicio;
    	try {
    		inicio = Integer.valueOf(this.geoIni.split(":")[1]);
    	} catch (Exception e) {
			inicio = TimePreferences.getMinInit(ctx);
		}
    	return inicio;
    }
    

}
