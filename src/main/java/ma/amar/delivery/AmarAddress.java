package ma.amar.delivery;

/**
 * A saved address as the server sends and reads it with Gson. addressid 0 is none; type is "user"
 * for a destination, "meal" or "mail" for an origin.
 */
public class AmarAddress {
    private int addressid = 0;
    private String name = "";
    private String address = "";
    private String latitude = "";
    private String longitude = "";
    private String placeid = "";
    private String type = "";

    public int getAddressid() {
        return addressid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPlaceid(String placeid) {
        this.placeid = placeid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
