/*
 * Pairs a user with its data, both filled by the no-argument constructor, so with Gson fields
 * missing from the parsed JSON keep these defaults.
 */
package ma.amar.delivery;

public class AmarStorage {
    AmarUser user=null;
    AmarData data=null;

    public AmarStorage(){
        user=new AmarUser();
        data=new AmarData();
    }

    public AmarUser getUser() {
        return user;
    }

    public void setUser(AmarUser user) {
        this.user = user;
    }

    public AmarData getData() {
        return data;
    }

    public void setData(AmarData data) {
        this.data = data;
    }
}
