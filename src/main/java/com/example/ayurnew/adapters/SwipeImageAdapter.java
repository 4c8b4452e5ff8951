/*
 * Feeds a ViewPager one ImageView per page. Each view is decoded from its file path when the pager
 * asks for that position and removed when the pager drops it.
 */
package com.example.ayurnew.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.example.ayurnew.models.DetailItem;

import java.util.ArrayList;

/**
 * One full-size page image per item, for the page viewer.
 */
public class SwipeImageAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<DetailItem> items;

    public SwipeImageAdapter(Context context, ArrayList<DetailItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page's key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getPath()));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, so the container only holds the pages
        // the pager keeps.
        container.removeView((View) object);
    }
}
