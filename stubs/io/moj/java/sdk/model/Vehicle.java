// Stand-in for the SDK's Vehicle model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.values.Battery;
import io.moj.java.sdk.model.values.BrakeFluid;
import io.moj.java.sdk.model.values.DiagnosticCode;
import io.moj.java.sdk.model.values.EngineOil;
import io.moj.java.sdk.model.values.FuelEfficiency;
import io.moj.java.sdk.model.values.FuelLevel;
import io.moj.java.sdk.model.values.HybridBattery;
import io.moj.java.sdk.model.values.IgnitionState;
import io.moj.java.sdk.model.values.Location;
import io.moj.java.sdk.model.values.NextService;
import io.moj.java.sdk.model.values.Odometer;
import io.moj.java.sdk.model.values.PredictiveMaintenance;
import io.moj.java.sdk.model.values.TirePressure;
import io.moj.java.sdk.model.values.VehicleStatus;
import io.moj.java.sdk.model.values.VinDetails;
import java.util.Arrays;
import java.util.Objects;

public class Vehicle extends MojioObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("Name")
    private String name;
    @SerializedName("VIN")
    private String vin;
    /** The VIN the device read from the vehicle, if any. */
    @SerializedName("DetectedVIN")
    private String detectedVIN;
    @SerializedName("LicensePlate")
    private String licensePlate;
    /** The id of the device plugged into the vehicle, if any. */
    @SerializedName("MojioId")
    private String mojioId;
    /** The id of the trip in progress, if any. */
    @SerializedName("CurrentTrip")
    private String currentTrip;
    @SerializedName("VinDetails")
    private VinDetails vinDetails;
    @SerializedName("Location")
    private Location location;
    @SerializedName("Battery")
    private Battery battery;
    @SerializedName("Odometer")
    private Odometer odometer;
    @SerializedName("VirtualOdometer")
    private Odometer virtualOdometer;
    @SerializedName("RealOdometer")
    private Odometer realOdometer;
    @SerializedName("FuelLevel")
    private FuelLevel fuelLevel;
    @SerializedName("FuelEfficiency")
    private FuelEfficiency fuelEfficiency;
    @SerializedName("DiagnosticCodes")
    private DiagnosticCode[] diagnosticCodes;
    @SerializedName("VehicleStatus")
    private VehicleStatus vehicleStatus;
    @SerializedName("TirePressure")
    private TirePressure tirePressure;
    @SerializedName("HybridBattery")
    private HybridBattery hybridBattery;
    @SerializedName("EngineOil")
    private EngineOil engineOil;
    @SerializedName("BrakeFluid")
    private BrakeFluid brakeFluid;
    @SerializedName("PredictiveMaintenance")
    private PredictiveMaintenance predictiveMaintenance;
    @SerializedName("NextService")
    private NextService nextService;
    @SerializedName("IgnitionState")
    private IgnitionState ignitionState;
    /** When the vehicle's device last reached the gateway, epoch milliseconds. */
    @SerializedName("GatewayTime")
    private Long gatewayTime;
    /** Epoch milliseconds. */
    @SerializedName("LastContactTime")
    private Long lastContactTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getDetectedVIN() {
        return detectedVIN;
    }

    public void setDetectedVIN(String detectedVIN) {
        this.detectedVIN = detectedVIN;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getMojioId() {
        return mojioId;
    }

    public void setMojioId(String mojioId) {
        this.mojioId = mojioId;
    }

    public String getCurrentTrip() {
        return currentTrip;
    }

    public void setCurrentTrip(String currentTrip) {
        this.currentTrip = currentTrip;
    }

    public VinDetails getVinDetails() {
        return vinDetails;
    }

    public void setVinDetails(VinDetails vinDetails) {
        this.vinDetails = vinDetails;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Battery getBattery() {
        return battery;
    }

    public void setBattery(Battery battery) {
        this.battery = battery;
    }

    public Odometer getOdometer() {
        return odometer;
    }

    public void setOdometer(Odometer odometer) {
        this.odometer = odometer;
    }

    public Odometer getVirtualOdometer() {
        return virtualOdometer;
    }

    public void setVirtualOdometer(Odometer virtualOdometer) {
        this.virtualOdometer = virtualOdometer;
    }

    public Odometer getRealOdometer() {
        return realOdometer;
    }

    public void setRealOdometer(Odometer realOdometer) {
        this.realOdometer = realOdometer;
    }

    public FuelLevel getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(FuelLevel fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public FuelEfficiency getFuelEfficiency() {
        return fuelEfficiency;
    }

    public void setFuelEfficiency(FuelEfficiency fuelEfficiency) {
        this.fuelEfficiency = fuelEfficiency;
    }

    public DiagnosticCode[] getDiagnosticCodes() {
        return diagnosticCodes;
    }

    public void setDiagnosticCodes(DiagnosticCode[] diagnosticCodes) {
        this.diagnosticCodes = diagnosticCodes;
    }

    public VehicleStatus getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(VehicleStatus vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public TirePressure getTirePressure() {
        return tirePressure;
    }

    public void setTirePressure(TirePressure tirePressure) {
        this.tirePressure = tirePressure;
    }

    public HybridBattery getHybridBattery() {
        return hybridBattery;
    }

    public void setHybridBattery(HybridBattery hybridBattery) {
        this.hybridBattery = hybridBattery;
    }

    public EngineOil getEngineOil() {
        return engineOil;
    }

    public void setEngineOil(EngineOil engineOil) {
        this.engineOil = engineOil;
    }

    public BrakeFluid getBrakeFluid() {
        return brakeFluid;
    }

    public void setBrakeFluid(BrakeFluid brakeFluid) {
        this.brakeFluid = brakeFluid;
    }

    public PredictiveMaintenance getPredictiveMaintenance() {
        return predictiveMaintenance;
    }

    public void setPredictiveMaintenance(PredictiveMaintenance predictiveMaintenance) {
        this.predictiveMaintenance = predictiveMaintenance;
    }

    public NextService getNextService() {
        return nextService;
    }

    public void setNextService(NextService nextService) {
        this.nextService = nextService;
    }

    public IgnitionState getIgnitionState() {
        return ignitionState;
    }

    public void setIgnitionState(IgnitionState ignitionState) {
        this.ignitionState = ignitionState;
    }

    public Long getGatewayTime() {
        return gatewayTime;
    }

    public void setGatewayTime(Long gatewayTime) {
        this.gatewayTime = gatewayTime;
    }

    public Long getLastContactTime() {
        return lastContactTime;
    }

    public void setLastContactTime(Long lastContactTime) {
        this.lastContactTime = lastContactTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Vehicle that = (Vehicle) o;
        return Objects.equals(name, that.name)
                && Objects.equals(vin, that.vin)
                && Objects.equals(detectedVIN, that.detectedVIN)
                && Objects.equals(licensePlate, that.licensePlate)
                && Objects.equals(mojioId, that.mojioId)
                && Objects.equals(currentTrip, that.currentTrip)
                && Objects.equals(vinDetails, that.vinDetails)
                && Objects.equals(location, that.location)
                && Objects.equals(battery, that.battery)
                && Objects.equals(odometer, that.odometer)
                && Objects.equals(virtualOdometer, that.virtualOdometer)
                && Objects.equals(realOdometer, that.realOdometer)
                && Objects.equals(fuelLevel, that.fuelLevel)
                && Objects.equals(fuelEfficiency, that.fuelEfficiency)
                && Arrays.deepEquals(diagnosticCodes, that.diagnosticCodes)
                && Objects.equals(vehicleStatus, that.vehicleStatus)
                && Objects.equals(tirePressure, that.tirePressure)
                && Objects.equals(hybridBattery, that.hybridBattery)
                && Objects.equals(engineOil, that.engineOil)
                && Objects.equals(brakeFluid, that.brakeFluid)
                && Objects.equals(predictiveMaintenance, that.predictiveMaintenance)
                && Objects.equals(nextService, that.nextService)
                && Objects.equals(ignitionState, that.ignitionState)
                && Objects.equals(gatewayTime, that.gatewayTime)
                && Objects.equals(lastContactTime, that.lastContactTime) && super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, vin, detectedVIN, licensePlate, mojioId, currentTrip, vinDetails, location,
                battery, odometer, virtualOdometer, realOdometer, fuelLevel, fuelEfficiency,
                Arrays.deepHashCode(diagnosticCodes), vehicleStatus, tirePressure, hybridBattery,
                engineOil, brakeFluid, predictiveMaintenance, nextService, ignitionState,
                gatewayTime, lastContactTime);
    }
}
