/*
 * Lists push user id strings. Each row shows the id after an "ID:" prefix, next to a delete area
 * whose taps report the row position to a PushUserListener. setIds replaces the ids and rebinds
 * every row.
 */
package com.lanlafen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class PushUserAdapter extends RecyclerView.Adapter<PushUserAdapter.PushUserHolder> {

    ArrayList<String> ids = null;
    Handler handler = new Handler(Looper.getMainLooper());
    Context context;
    LayoutInflater inflater;
    private PushUserListener listener;

    public PushUserAdapter(Context c) {
        this.context = c;
        this.inflater = LayoutInflater.from(c);
        this.ids = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return ids == null ? 0 : ids.size();
    }

    @Override
    public void onBindViewHolder(final PushUserHolder holder, final int position) {
        // The colour is reset on every bind so that a reused row always starts black.
        holder.idText.setTextColor(Color.BLACK);
        holder.idText.setText("ID:" + ids.get(position));
        // Reports the position captured at bind time, not the id, so the listener has to map it
        // back to the list it passed to setIds.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onItemClicked(v, position);
            }
        });
    }

    @Override
    public PushUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertview = inflater.inflate(R.layout.recycler_item_push_user, parent, false);
        return new PushUserHolder(convertview);
    }

    class PushUserHolder extends RecyclerView.ViewHolder {
        public TextView idText;
        public RelativeLayout deleteLayout;

        public PushUserHolder( View parent) {
            super(parent);
            idText = parent.findViewById(R.id.textView);
            deleteLayout = parent.findViewById(R.id.layout_delete);
        }
    }

    public void setListener(PushUserListener listener) {
        this.listener = listener;
    }

    public interface PushUserListener {
        public void onItemClicked(View v, int index);
    }

    /**
     * Copies the given ids into the adapter's own list. A null argument makes addAll throw after
     * the old ids have already been cleared.
     */
    public void setIds(List<String> l) {
        ids.clear();
        ids.addAll(l);
        notifyDataSetChanged();
    }

}
