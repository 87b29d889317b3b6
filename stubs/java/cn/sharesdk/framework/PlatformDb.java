// Plain stand-in of ShareSDK's PlatformDb, written for this app's calls: the account a platform
// holds (token, userID, nickname, icon, gender "m"/"f"); tests fill it with the put methods.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    final HashMap<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getToken() {
        return get("token");
    }

    public void putToken(String token) {
        put("token", token);
    }

    public String getUserId() {
        return get("userID");
    }

    public void putUserId(String userId) {
        put("userID", userId);
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }

    public void removeAccount() {
        values.clear();
    }
}
