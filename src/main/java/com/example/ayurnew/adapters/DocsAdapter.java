/*
 * Binds each DocItem of the home list to a row that shows its thumbnail and folder name. Tapping a
 * row records that name as the pending folder in the shared "Prefs" preferences and opens
 * ShowImageActivity with the name as directory_name. The adapter keeps the list by reference, so
 * the owner's changes appear once the adapter is notified.
 */
package com.example.ayurnew.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.R;
import com.example.ayurnew.activities.ShowImageActivity;
import com.example.ayurnew.models.DocItem;

import java.util.ArrayList;

/**
 * Home rows: a document's thumbnail and name. A tap opens the document's pages.
 */
public class DocsAdapter extends RecyclerView.Adapter<DocsAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<DocItem> items;

    public DocsAdapter(Context context, ArrayList<DocItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doc, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DocItem item = items.get(position);
        // The thumbnail may be null, which leaves the image view empty.
        holder.thumbnail.setImageBitmap(item.getBitmap());
        holder.name.setText(item.getName());
        // The listener captures this row's item, so a rebound row gets a new listener for its new
        // item.
        holder.itemView.setOnClickListener(v -> {
            // ShowImageActivity lists the pending folder from disk and saves its PDF there.
            context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit()
                    .putString("folderName", item.getName()).apply();
            // The preference is written before the start, and apply() updates memory at once, so
            // ShowImageActivity already sees it.
            Intent intent = new Intent(context, ShowImageActivity.class);
            intent.putExtra("directory_name", item.getName());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_doc);
            name = itemView.findViewById(R.id.tv_doc);
        }
    }
}
