// Stand-in for the SDK's Mojio (device) model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.values.CellularRadio;
import io.moj.java.sdk.model.values.Location;
import io.moj.java.sdk.model.values.WifiRadio;
import java.util.Objects;

public class Mojio extends MojioObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("IMEI")
    private String imei;
    @SerializedName("MainFirmwareVersion")
    private String mainFirmwareVersion;
    @SerializedName("Location")
    private Location location;
    @SerializedName("WifiRadio")
    private WifiRadio wifiRadio;
    @SerializedName("CellularRadio")
    private CellularRadio cellularRadio;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMainFirmwareVersion() {
        return mainFirmwareVersion;
    }

    public void setMainFirmwareVersion(String mainFirmwareVersion) {
        this.mainFirmwareVersion = mainFirmwareVersion;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public WifiRadio getWifiRadio() {
        return wifiRadio;
    }

    public void setWifiRadio(WifiRadio wifiRadio) {
        this.wifiRadio = wifiRadio;
    }

    public CellularRadio getCellularRadio() {
        return cellularRadio;
    }

    public void setCellularRadio(CellularRadio cellularRadio) {
        this.cellularRadio = cellularRadio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Mojio that = (Mojio) o;
        return Objects.equals(imei, that.imei)
                && Objects.equals(mainFirmwareVersion, that.mainFirmwareVersion)
                && Objects.equals(location, that.location)
                && Objects.equals(wifiRadio, that.wifiRadio)
                && Objects.equals(cellularRadio, that.cellularRadio) && super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), imei, mainFirmwareVersion, location, wifiRadio, cellularRadio);
    }
}
