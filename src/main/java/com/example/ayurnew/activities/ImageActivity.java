/*
 * Shows the DetailItems passed in the intent in a swipeable pager, starting at the given position,
 * with an "n / total" toast on each page. The title comes from the "folder" extra, or from
 * "directory" when that is absent. The delete button removes the current page's file after
 * confirmation and then leaves the screen.
 */
package com.example.ayurnew.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.example.ayurnew.R;
import com.example.ayurnew.adapters.SwipeImageAdapter;
import com.example.ayurnew.models.DetailItem;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ImageActivity extends BaseActivity implements View.OnClickListener {
   ViewPager viewPager;
   ImageView back,delete;
   int position;
   String path,directoryName,folder;
   ArrayList<DetailItem> mItems;
   TextView name;
   AdView adView;
    private Toast m_currentToast;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        back=findViewById(R.id.back);
        folder=getIntent().getStringExtra("folder");
        directoryName=getIntent().getStringExtra("directory");
        position=getIntent().getIntExtra("position",0);
        // The adapter, showToast and delete all index this list, so the intent must carry it.
        mItems=(ArrayList<DetailItem>)getIntent().getSerializableExtra("mItems");
        delete=findViewById(R.id.delete);



        name=findViewById(R.id.name);
        if(folder!=null)
        {
            name.setText(folder);

        }
        else
            name.setText(directoryName);

        viewPager = findViewById(R.id.view_pager);

        SwipeImageAdapter adapter = new SwipeImageAdapter(this,mItems);

        viewPager.setAdapter(adapter);

        // displaying selected image first
        viewPager.setCurrentItem(position);
        back.setOnClickListener(this);
        // The page listener is attached after setCurrentItem, so the jump to the start page fires
        // no callback; the toast is shown here only when that page is 0.
        if(viewPager.getCurrentItem()==0) {
            showToast(viewPager.getCurrentItem());
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {


            @Override
            public void onPageSelected(int position)
            {  showToast(position);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });
        delete.setOnClickListener(this);

    }

/**
 * Cancels any earlier toast so fast swipes don't queue up. Positions are zero-based: page 2 of 5
 * items reads "3 / 5".
 */
public void showToast(int position) {
    if (m_currentToast != null) {
        m_currentToast.cancel();
    }

    m_currentToast = Toast.makeText(ImageActivity.this, (position + 1) + " / " + mItems.size(), Toast.LENGTH_LONG);
    m_currentToast.show();
}
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.delete:
                // The path is taken when delete is tapped, so OK removes that image even if the
                // pager has moved since.
                path=(mItems.get(viewPager.getCurrentItem()).getPath());
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("Alert");
                builder.setMessage("Are you sure want to delete an image");
                builder.setPositiveButton("OK", (dialogInterface, i) -> {
                    File fileDelete = new File(path);
                    // The screen closes only if the file existed and was deleted; mItems itself is
                    // not changed.
                    if (fileDelete.exists()) {
                        if (!fileDelete.delete()) {
                            Toast.makeText(this, "Can't delete image", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dialogInterface.dismiss();
                        onBackPressed();
                    }
                });
                builder.setNegativeButton("CANCEL", (dialogInterface, i) -> {

                });
                builder.show();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is released only when one was set.
        if (adView!= null) {
            adView.destroy();
        }

        super.onDestroy();

    }
}
