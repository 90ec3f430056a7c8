/*
 * Holds a user's login and profile fields as a plain bean. The service serializes the whole object
 * with Gson for each status request and stores email and password in SharedPreferences, so
 * renaming a private field here changes the JSON keys sent to the server.
 */
package ma.amar.delivery;

//this class has user login info
public class AmarUser {
    /**
     * 1 marks a guest; every new instance starts as one.
     */
    private int isguest = 1;
    private String email = "";
    private String password = "";
    private String phone = "";
    private String name = "";
    private int last_address = 0;
    private int last_address_meal = 0;
    private int last_address_mail = 0;
    private int last_address_medecin = 0;

    public AmarUser() {
        // Each new user gets guest credentials built from AmarRandom.rand(8), which the service's
        // loadOrder and onStartCommand overwrite right away.
        email = "g" + AmarRandom.rand(8) + "@guest.example";
        password = "p" + AmarRandom.rand(8);
        isguest = 1;
        phone = "";
        name = "";
        last_address = 0;
        last_address_meal = 0;
        last_address_mail = 0;
        last_address_medecin = 0;
    }

    public int getIsguest() {
        return isguest;
    }

    public void setIsguest(int isguest) {
        this.isguest = isguest;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLast_address() {
        return last_address;
    }

    public void setLast_address(int last_address) {
        this.last_address = last_address;
    }

    public int getLast_address_meal() {
        return last_address_meal;
    }

    public void setLast_address_meal(int last_address_meal) {
        this.last_address_meal = last_address_meal;
    }

    public int getLast_address_mail() {
        return last_address_mail;
    }

    public void setLast_address_mail(int last_address_mail) {
        this.last_address_mail = last_address_mail;
    }

    public int getLast_address_medecin() {
        return last_address_medecin;
    }

    public void setLast_address_medecin(int last_address_medecin) {
        this.last_address_medecin = last_address_medecin;
    }
}
