/*
 * Holds one saved-password row as plain strings, filled through setters; only mac, password and
 * tagLang1 can be read back.
 */
package j6;

/**
 * One saved password row: the network's BSSID (mac) and its password.
 */
public class SavedPassword {

    /**
     * The row's _id is kept as a String here, while PasswordDatabase takes it as an int.
     */
    private String id, mac, password, tagLang1, tagLang2, fav;

    public void setId(String id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTagLang1() {
        return tagLang1;
    }

    public void setTagLang1(String tagLang1) {
        this.tagLang1 = tagLang1;
    }

    public void setTagLang2(String tagLang2) {
        this.tagLang2 = tagLang2;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }
}
