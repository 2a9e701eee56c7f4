package permissionhelper;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * What the user form sends as "permission": a JSON array of {head, sub_head, status} built from
 * the prefs "MPerm" the permission list keeps ("head|sub_head" -> "1" or "0").
 */
public class PermissionHelper {

    public String getPermissions(Context context) {
        JSONArray permissions = new JSONArray();
        Map<String, ?> stored = context.getSharedPreferences("MPerm", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            int bar = entry.getKey().lastIndexOf('|');
            if (bar < 0) {
                continue;
            }
            try {
                JSONObject item = new JSONObject();
                item.put("head", entry.getKey().substring(0, bar));
                item.put("sub_head", entry.getKey().substring(bar + 1));
                item.put("status", String.valueOf(entry.getValue()));
                permissions.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return permissions.toString();
    }
}
