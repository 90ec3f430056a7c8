/*
 * Holds one delivery order: ids, contact details, origin and destination as both address ids and
 * text, the command text, a photo string, a weight, a done flag and two timestamp strings. Every
 * field starts at 0, 1 or an empty string, so a getter returns null only after a setter stored
 * null. containsId searches a list of orders for a given id.
 */
package ma.amar.delivery;

import java.util.List;

public class AmarOrder {
    /**
     * Boxed Integer, so it can hold null if set that way.
     */
    private Integer orderid = 0;
    private String name = "";
    private String phone = "";
    private String type = "";
    private Integer fromaddress_id = 0;
    private Integer toaddress_id = 0;
    private String fromaddress_txt = "";
    private String toaddress_txt = "";
    private String command = "";
    private String photo = "";
    /**
     * Weight defaults to 1.
     */
    private int poids = 1;
    /**
     * Completion stored as an int, 0 by default.
     */
    private int done = 0;
    /**
     * Timestamps are kept as plain strings, not parsed.
     */
    private String edittime = "";
    private String creationtime = "";

    public void setOrderid(Integer orderid) {
        this.orderid = orderid;
    }

    public Integer getOrderid() {
        return orderid;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getToaddress_id() {
        return toaddress_id;
    }

    public void setToaddress_id(Integer toaddress_id) {
        this.toaddress_id = toaddress_id;
    }

    public Integer getFromaddress_id() {
        return fromaddress_id;
    }

    public void setFromaddress_id(Integer fromaddress_id) {
        this.fromaddress_id = fromaddress_id;
    }

    public String getFromaddress_txt() {
        return fromaddress_txt;
    }

    public void setFromaddress_txt(String fromaddress_txt) {
        this.fromaddress_txt = fromaddress_txt;
    }

    public String getToaddress_txt() {
        return toaddress_txt;
    }

    public void setToaddress_txt(String toaddress_txt) {
        this.toaddress_txt = toaddress_txt;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getPoids() {
        return poids;
    }

    public void setPoids(int poids) {
        this.poids = poids;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public String getEdittime() {
        return edittime;
    }

    public void setEdittime(String edittime) {
        this.edittime = edittime;
    }

    public String getCreationtime() {
        return creationtime;
    }

    public void setCreationtime(String creationtime) {
        this.creationtime = creationtime;
    }

    /**
     * Compares each order id, unboxed and widened to long, with id and returns true at the first
     * match. An empty list gives false, and a null orderid throws NullPointerException when
     * unboxed.
     */
    public static boolean containsId(final List<AmarOrder> list, final long id) {
        for (AmarOrder object : list) {
            if (object.getOrderid() == id) {
                return true;
            }
        }
        return false;
    }
}
