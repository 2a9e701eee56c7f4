package permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talvaza.invoice.R;

import java.util.List;

/**
 * The permissions of the user form, one check box each ("head / sub_head"). Every permission and
 * its status ("1" ticked, "0" not) is kept in the prefs "MPerm" under "head|sub_head", from which
 * permissionhelper.PermissionHelper builds what the form sends. mode "new" starts from the
 * template rows, "update" from the user's own rows.
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionHolder> {

    private final List<PermissionItem> permissions;
    private final SharedPreferences store;

    public PermissionAdapter(Context context, List<PermissionItem> permissions, String mode) {
        this.permissions = permissions;
        this.store = context.getSharedPreferences("MPerm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        editor.clear();
        for (PermissionItem item : permissions) {
            editor.putString(key(item), "update".equals(mode) && "1".equals(item.getStatus()) ? "1" : "0");
        }
        editor.apply();
    }

    public static String key(PermissionItem item) {
        return item.getHead() + "|" + item.getSubHead();
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    @Override
    public PermissionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PermissionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.permission_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PermissionHolder holder, int position) {
        final PermissionItem item = permissions.get(position);
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(item.getHead() + " / " + item.getSubHead());
        holder.check.setChecked("1".equals(store.getString(key(item), "0")));
        holder.check.setOnCheckedChangeListener((button, checked) ->
                store.edit().putString(key(item), checked ? "1" : "0").apply());
    }

    static class PermissionHolder extends RecyclerView.ViewHolder {
        final CheckBox check;

        PermissionHolder(View view) {
            super(view);
            check = view.findViewById(R.id.chk_permission);
        }
    }
}
