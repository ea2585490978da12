/*
 * Mutable record of one device location reading: a collector number, device id and name, latitude
 * and longitude, and an insert date as text. The empty constructor followed by setters and the
 * full constructor both reach the same state, and toString prints every field for logging.
 */
package com.elnono.models.firebase;

public class ModelLocalization {
    private int numberCollector;
    private String idDevice; //id del dispositivo
    private String nameDevice; //nombre del dispositivo
    /**
     * Coordinates are boxed Double, so a reading may lack them, and unboxing a null into a double
     * throws NullPointerException.
     */
    private Double deviceLatitude; //coordenada latitud
    private Double deviceLongitude; //coordenada longitud
    /**
     * Held as free text; this class enforces no date format.
     */
    private String dateInsert;

    /**
     * Leaves every reference field null and numberCollector at 0, so reflection-based mappers can
     * create an instance and then fill it through setters.
     */
    public ModelLocalization() {
    }

    public ModelLocalization(int numberCollector, String idDevice, String nameDevice, Double deviceLatitude, Double deviceLongitude, String dateInsert) {
        this.numberCollector = numberCollector;
        this.idDevice = idDevice;
        this.nameDevice = nameDevice;
        this.deviceLatitude = deviceLatitude;
        this.deviceLongitude = deviceLongitude;
        this.dateInsert = dateInsert;
    }

    /**
     * A null string prints as 'null' inside quotes and a null coordinate prints as null, so
     * logging an incomplete reading does not throw.
     */
    @Override
    public String toString() {
        return "ModelLocalization{" +
                "numberCollector=" + numberCollector +
                ", idDevice='" + idDevice + '\'' +
                ", nameDevice='" + nameDevice + '\'' +
                ", deviceLatitude=" + deviceLatitude +
                ", deviceLongitude=" + deviceLongitude +
                ", dateInsert='" + dateInsert + '\'' +
                '}';
    }

    public void setDateInsert(String dateInsert) {
        this.dateInsert = dateInsert;
    }

    public String getDateInsert() {
        return dateInsert;
    }

    public void setNameDevice(String nameDevice) {
        this.nameDevice = nameDevice;
    }

    public String getNameDevice() {
        return nameDevice;
    }

    public int getNumberCollector() {
        return numberCollector;
    }

    public String getIdDevice() {
        return idDevice;
    }

    public Double getDeviceLatitude() {
        return deviceLatitude;
    }

    public Double getDeviceLongitude() {
        return deviceLongitude;
    }

    public void setNumberCollector(int numberCollector) {
        this.numberCollector = numberCollector;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public void setDeviceLatitude(Double deviceLatitude) {
        this.deviceLatitude = deviceLatitude;
    }

    public void setDeviceLongitude(Double deviceLongitude) {
        this.deviceLongitude = deviceLongitude;
    }
}
