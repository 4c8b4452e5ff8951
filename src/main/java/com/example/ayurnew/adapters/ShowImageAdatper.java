/*
 * Shows each DetailItem of a document as a grid cell decoded from its file path. A tap opens
 * ImageActivity with the whole page list, the tapped position, the directory name given at
 * construction and the name of the folder holding the tapped page. refresh lets the owner rebind
 * every cell after changing the shared list in place.
 */
package com.example.ayurnew.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.R;
import com.example.ayurnew.activities.ImageActivity;
import com.example.ayurnew.models.DetailItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells of a document's pages. A tap opens the page viewer at that page.
 */
public class ShowImageAdatper extends RecyclerView.Adapter<ShowImageAdatper.ViewHolder> {
    private final Context context;
    private final ArrayList<DetailItem> items;
    private final String directoryName;

    public ShowImageAdatper(Context context, ArrayList<DetailItem> items, String directoryName) {
        this.context = context;
        this.items = items;
        this.directoryName = directoryName;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_page, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = items.get(position).getPath();
        // The file is decoded at full size on every bind.
        holder.page.setImageBitmap(BitmapFactory.decodeFile(path));
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ImageActivity.class);
            // The position is read at tap time rather than captured at bind time, so it stays
            // right if rows have moved since.
            intent.putExtra("position", holder.getAdapterPosition());
            // The list travels as a Serializable extra, which DetailItem allows.
            intent.putExtra("mItems", items);
            intent.putExtra("directory", directoryName);
            intent.putExtra("folder", new File(path).getParentFile().getName());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView page;

        ViewHolder(View itemView) {
            super(itemView);
            page = itemView.findViewById(R.id.iv_page);
        }
    }
}
