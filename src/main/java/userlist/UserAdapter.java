/*
 * Lists sub-users in a RecyclerView with two row kinds. getItemViewType marks an entry whose id is
 * "ads" as an ad, and every other entry as a user. onCreateViewHolder inflates ad_list_item or
 * user_list_item by that kind. onBindViewHolder fills only user rows with name, mobile and email,
 * and a tap starts NUUser with the user's id in the "luId" extra.
 */
package userlist;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.master.user.activity.NUUser;

import java.util.List;

/**
 * The sub-user list. Tapping a user opens the user form to edit it (extra "luId"). An "ads" item
 * is an ad row.
 */
public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_USER = 0;
    private static final int TYPE_AD = 1;

    private final Context context;
    private final List<UserItem> users;

    public UserAdapter(Context context, List<UserItem> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getItemViewType(int position) {
        // "ads".equals(...) keeps a null id from throwing; such an entry is shown as a user row.
        return "ads".equals(users.get(position).getId()) ? TYPE_AD : TYPE_USER;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the ad
            // row needs no view references.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.ad_list_item, parent, false)) {
            };
        }
        return new UserHolder(inflater.inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad holders are left as inflated; only UserHolder rows have fields to fill or a click to
        // set.
        if (!(holder instanceof UserHolder)) {
            return;
        }
        final UserItem item = users.get(position);
        UserHolder row = (UserHolder) holder;
        row.name.setText(item.getName());
        row.mobile.setText(item.getMobile());
        row.email.setText(item.getEmail());
        // The listener captures the item bound here, so "luId" carries that entry's id. Rebinding
        // the holder replaces the listener.
        row.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, NUUser.class);
            intent.putExtra("luId", item.getId());
            context.startActivity(intent);
        });
    }

    /**
     * Looks up the three text views once per inflated user row.
     */
    static class UserHolder extends RecyclerView.ViewHolder {
        final TextView name, mobile, email;

        UserHolder(View view) {
            super(view);
            name = view.findViewById(R.id.user_name);
            mobile = view.findViewById(R.id.user_mobile);
            email = view.findViewById(R.id.user_email);
        }
    }
}
