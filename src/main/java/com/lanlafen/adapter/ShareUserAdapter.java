/*
 * Shows share entries in a RecyclerView and passes row clicks to a ShareListener. Each entry is a
 * string, and the id, name and permission are cut from it each time a row is bound. setUsers
 * replaces the whole list, and removeUser drops the first entry whose id matches, refreshing only
 * when it finds one. Parsing never throws: malformed parts become an empty string or permission 0.
 */
package com.lanlafen.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class ShareUserAdapter extends RecyclerView.Adapter<ShareUserAdapter.ShareUserViewHolder> {
    private ShareListener listener;
    Handler handler;
    ArrayList<String> users;
    LayoutInflater inflater;
    Context context;

    public ShareUserAdapter(Context context) {
        users = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        inflater = LayoutInflater.from(context);
        users = new ArrayList<>();
    }

    // The last character of an entry holds the permission level.
    private int parsePermission(String item) {
        // Only the single trailing character is read, so "abc|Tom:2" gives 2. A non-digit or an
        // empty entry lands in the catch and yields 0, which the row shows as visitor.
        try {
            String value = String.valueOf(item.charAt(item.length() - 1));
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The id is the text before the first "|", so "abc|Tom:2" gives "abc". An entry with no "|" is
     * returned whole.
     */
    private String parseId(String item) {
        try {
            String[] strings = item.split("\\|");
            return strings[0];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Takes the text before the first colon, then the part after the first "|" in it: "abc|Tom:2"
     * gives "abc|Tom", then "Tom". Without a "|" before the colon the index lookup fails and "" is
     * returned.
     */
    private String parseName(String item) {
        try {
            String[] strings = item.split(":");
            String other = strings[0];
            String[] others = other.split("\\|");
            return others[1];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Matches by parsed id, then removes that exact string by value; ArrayList.remove(Object)
     * deletes the first equal element, which is the one found. With no match, user stays empty and
     * no refresh is sent.
     */
    public void removeUser(String id) {
        String user = "";
        for (String userItem : users) {
            String userId = parseId(userItem);
            if (userId.equals(id)) {
                user = userItem;
                break;
            }
        }
        if (!user.equals("")) {
            users.remove(user);
            notifyDataSetChanged();
        }
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * reach the adapter.
     */
    public void setUsers(List<String> list) {
        this.users.clear();
        this.users.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it are shown only after
     * the caller triggers a refresh.
     */
    public List<String> getUsers() {
        return users;
    }

    @Override
    public void onBindViewHolder(final ShareUserViewHolder holder, int position) {
        // Values are parsed once per bind and captured by the click handlers below, so a click
        // reports the data the row showed when it was bound.
        final int permission = parsePermission(users.get(position));
        final String id = parseId(users.get(position));
        final String name = parseName(users.get(position));
        holder.idText.setText(context.getResources().getString(R.string.share_id) + ":" + id);
        holder.nameText.setText(context.getResources().getString(R.string.share_name) + ":" + name);
        // Permission 2 is shown as operator; every other value, including the fallback 0, is shown
        // as visitor.
        String permissionString = permission == 2
                ? context.getString(R.string.operator)
                : context.getString(R.string.visitor);
        holder.permissionText.setText(context.getResources().getString(R.string.share_permission) + ":" + permissionString);
        // The listener is read at click time, so one set after binding still gets clicks. The
        // delete layout reports onShareClick, and the bar reports onDeleteClick with the
        // permission.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(holder.itemView, id, name);
                }
            }
        });
        holder.bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(holder.itemView, id, name, permission);
                }
            }
        });
    }

    @Override
    public ShareUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_item_share_user, parent, false);
        return new ShareUserViewHolder(view);
    }


    class ShareUserViewHolder extends RecyclerView.ViewHolder {
        public JBar bar;
        public RelativeLayout deleteLayout;
        public TextView idText;
        public TextView nameText;
        public TextView permissionText;

        public ShareUserViewHolder(View view) {
            super(view);
            bar = view.findViewById(R.id.bar);
            deleteLayout = view.findViewById(R.id.layout_delete);
            idText = view.findViewById(R.id.text_id);
            nameText = view.findViewById(R.id.text_name);
            permissionText = view.findViewById(R.id.text_permission);
        }
    }

    public interface ShareListener {
        void onShareClick(View itemView, String id, String name);

        void onDeleteClick(View itemView, String id, String name, int permission);
    }
}
