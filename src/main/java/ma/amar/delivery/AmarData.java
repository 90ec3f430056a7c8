/*
 * Holds a user's addresses, split into four lists, plus their orders; every list starts empty.
 * getAllAddresses merges the four into a new list, while the setters store the passed list
 * reference as is and accept null, which getAllAddresses skips but the single getters return
 * unchanged.
 */
package ma.amar.delivery;

import java.util.ArrayList;

public class AmarData {
    private ArrayList<AmarAddress> addresses = null;
    private ArrayList<AmarAddress> addresses_meal = null;
    private ArrayList<AmarAddress> addresses_mail = null;
    private ArrayList<AmarAddress> addresses_medecin = null;
    private ArrayList<AmarOrder> orders = null;

    public AmarData() {
        addresses = new ArrayList<>();
        addresses_meal = new ArrayList<>();
        addresses_mail = new ArrayList<>();
        addresses_medecin = new ArrayList<>();
        orders = new ArrayList<>();
    }

    /**
     * Builds a new list in the order primary, meal, mail, medecin; duplicates are kept and the
     * address objects are shared, not copied.
     */
    public ArrayList<AmarAddress> getAllAddresses() {
        ArrayList<AmarAddress> alladdresses = new ArrayList<AmarAddress>();
        if (addresses != null) alladdresses.addAll(addresses);
        if (addresses_meal != null) alladdresses.addAll(addresses_meal);
        if (addresses_mail != null) alladdresses.addAll(addresses_mail);
        if (addresses_medecin != null) alladdresses.addAll(addresses_medecin);
        return alladdresses;
    }

    public ArrayList<AmarAddress> getAddresses() {
        return addresses;
    }

    /**
     * Stores the caller's list itself, so later changes to it show through getAddresses.
     */
    public void setAddresses(ArrayList<AmarAddress> addresses) {
        this.addresses = addresses;
    }

    public ArrayList<AmarAddress> getAddresses_meal() {
        return addresses_meal;
    }

    public void setAddresses_meal(ArrayList<AmarAddress> addresses_meal) {
        this.addresses_meal = addresses_meal;
    }

    public ArrayList<AmarAddress> getAddresses_mail() {
        return addresses_mail;
    }

    public void setAddresses_mail(ArrayList<AmarAddress> addresses_mail) {
        this.addresses_mail = addresses_mail;
    }

    public ArrayList<AmarAddress> getAddresses_medecin() {
        return addresses_medecin;
    }

    public void setAddresses_medecin(ArrayList<AmarAddress> addresses_medecin) {
        this.addresses_medecin = addresses_medecin;
    }

    public ArrayList<AmarOrder> getOrders() {
        return orders;
    }

    public void setOrders(ArrayList<AmarOrder> orders) {
        this.orders = orders;
    }
}
