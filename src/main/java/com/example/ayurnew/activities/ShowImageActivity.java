/*
 * Shows the .jpg images of one folder in a two-column grid, lets the user add images from the
 * camera or the gallery, and saves the images as a PDF. onCreate picks the folder path from one of
 * three sources: the "folderName" preference, the "path" and "name" intent extras, or the
 * "directory_name" extra. Each time the activity resumes, LoadPhotos refills pathList and a new
 * grid adapter. The save button asks for a file name and runs PDFAsyncTask, which calls convertit
 * to write one page per pathList entry and then returns to HomeActivity. Camera and gallery
 * results are stored through Utils and handed to PolygonViewScreen.
 */
package com.example.ayurnew.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.R;
import com.example.ayurnew.adapters.ShowImageAdatper;
import com.example.ayurnew.helper.DBHelper;
import com.example.ayurnew.models.Constant;
import com.example.ayurnew.models.DetailItem;
import com.example.ayurnew.models.Utils;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the camera intent, which onActivityResult checks for; the gallery picker
     * uses request code 1 instead.
     */
    private static final int CAMERA = 152;
    /**
     * Counter kept in preferences under "save"; each press of the save button adds one to it.
     */
    private int save;
    Button ok, cancel;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * lastWord holds the "name" extra and is the PDF's folder when neither the folderName
     * preference nor directory_name is set.
     */
    String folder, directory_name, imgDecodableString, lastWord;
    /**
     * Read from the "count" preference: LoadPhotos passes it to DBHelper to get stored paths, and
     * PDFAsyncTask records it with insertId. convertit resets it to 0 before writing.
     */
    public int count;
    private EditText etPdfName;
    private TextView tvName;
    private TextView fab;
    private ImageView back, fabCamera, fabGallery;
    private Uri selectedImage;
    private GridLayoutManager layoutManager;
    private ProgressDialog pdLoading;
    DBHelper helper;
    /**
     * Filled by LoadPhotos on a background thread and read by convertit, so the order of this list
     * is the page order of the PDF.
     */
    List<String> pathList;
    File file, listFile[];
    String path, text;
    public NativeAd nativeAd;
    public InterstitialAd mInterstitialAd;
    AdView adView;
    public ShowImageAdatper adapter;
    public RecyclerView rvPics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        FBBANNER();
        loadFacebookFullScreenAds(this);

        pdLoading = new ProgressDialog(this);
        pdLoading.setMessage("Loading");

        back = findViewById(R.id.back);

        tvName = findViewById(R.id.tv_name);
        pathList = new ArrayList<>();
        helper = new DBHelper(this);
        directory_name = getIntent().getStringExtra("directory_name");

        preferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        folder = preferences.getString("folderName", "");
        editor = preferences.edit();

        // Example: a folderName of "Notes" gives <external storage>/<app name>/Notes. With no
        // folderName and no directory_name, the "path" extra names a file, and its parent
        // directory becomes path.
        if (!folder.matches("")) {
            path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + folder;
            tvName.setText(folder);
        } else if (directory_name == null) {
            path = getIntent().getStringExtra("path");
            File file = new File(path);
            path = file.getParent();
            lastWord = getIntent().getStringExtra("name");
            tvName.setText(lastWord);
        } else {
            path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + directory_name;
            tvName.setText(directory_name);
        }

        back.setOnClickListener(this);
        fab = findViewById(R.id.fab);
        fabCamera = findViewById(R.id.fab_camera);
        fabGallery = findViewById(R.id.fab_gallery);

        fabCamera.setOnClickListener(this);
        fabGallery.setOnClickListener(this);
        fab.setOnClickListener(this);

        rvPics = findViewById(R.id.rvPics);
        layoutManager = new GridLayoutManager(ShowImageActivity.this, 2);
        rvPics.setLayoutManager(layoutManager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.fab:
                // The stored value falls back to count when "save" is missing, and one is added to
                // it (a stored 3 becomes 4). It is written before the dialog opens, so Cancel
                // still advances it.
                save = preferences.getInt("save", count);
                this.save = save + 1;
                editor.putInt("save", save);
                editor.apply();

                // Full-screen dialog with a transparent background and no dimming, so only the
                // save_popup content is visible.
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);    //Theme_black_no_title_bar_fullscreen
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater factory = LayoutInflater.from(this);

                final View view = factory.inflate(R.layout.save_popup, null);

                etPdfName = view.findViewById(R.id.etPDFName);
                // The PDF name starts out as the title shown in tvName.
                etPdfName.setText(tvName.getText().toString());

                ok = view.findViewById(R.id.ok);
                cancel = view.findViewById(R.id.cancel);
                dialog.setContentView(view);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read when OK is pressed and used by convertit as the file name, without
                        // the ".pdf" extension.
                        text = etPdfName.getText().toString();
                        new PDFAsyncTask().execute();
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getWindow().setDimAmount(0);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                break;

            case R.id.fab_camera:
                // Every entry in path counts, .jpg or not. With 21 or more entries, neither the
                // camera nor the gallery opens.
                if (new File(path).listFiles().length < 21) {
                    openCamera();
                } else
                    Toast.makeText(ShowImageActivity.this, "Can't save image,You reach at end of limit", Toast.LENGTH_SHORT).show();
                break;

            case R.id.fab_gallery:
                if (new File(path).listFiles().length < 21) {
                    openMediaContent();
                } else
                    Toast.makeText(ShowImageActivity.this, "Can't save image,You reach at end of limit", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the grid whenever the activity comes back to the front, including after the
        // camera and gallery flows. LoadPhotos stores the value passed in, but doInBackground
        // reads the activity field folder.
        new LoadPhotos(folder).execute();
    }

    @Override
    public void onBackPressed() {
        // Back always opens a new HomeActivity and finishes this one, instead of only returning to
        // the previous screen.
        super.onBackPressed();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Collects the .jpg paths twice: into pathList, which convertit turns into PDF pages, and into
     * detailItems, which feeds the grid adapter.
     */
    public class LoadPhotos extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private DetailItem detailItem;
        String folderName;

        /**
         * Each task has its own list, and onPostExecute hands that list to a new adapter.
         */
        ArrayList<DetailItem> detailItems = new ArrayList<>();

        public LoadPhotos(String folder) {
            this.folderName = folder;
        }

        @Override
        public void onPreExecute() {
            dialog = ProgressDialog.show(ShowImageActivity.this, "Loading", "Loading...", true);
            dialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            // A non-empty folderName preference means the folder is listed directly. Otherwise the
            // paths come from DBHelper for the stored "count".
            if (!folder.matches("")) {
                file = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/" + folder);

                if (file.isDirectory()) {
                    pathList.clear();
                    detailItems.clear();
                    // listFiles gives no guaranteed order, so the PDF pages follow whatever order
                    // the file system returns.
                    listFile = file.listFiles();

                    for (File file : listFile) {
                        // This is a case-sensitive substring test: "a.jpg.tmp" passes, and "A.JPG"
                        // is skipped.
                        if (file.getName().contains(".jpg")) {
                            pathList.add(file.getAbsolutePath());
                            detailItem = new DetailItem(file.getAbsolutePath());
                            detailItems.add(detailItem);
                        }

                        // A refresh is posted to the UI thread once per directory entry, .jpg or
                        // not, and it refreshes the adapter from an earlier load while this list
                        // is being rebuilt.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is only created in onPostExecute of the first load
                                if (adapter != null) {
                                    adapter.refresh();
                                }
                            }
                        });
                    }
                }
            } else {
                // Only pathList needs clearing here, because detailItems belongs to this task.
                // Stored paths whose files no longer exist are skipped.
                count = preferences.getInt("count", count);
                pathList.clear();

                for (String s : helper.getAllPath(count)) {
                    File file = new File(s);
                    if (file.exists()) {
                        if (file.getName().contains(".jpg")) {
                            pathList.add(file.getAbsolutePath());
                            detailItem = new DetailItem(file.getAbsolutePath());
                            detailItems.add(detailItem);
                        }
                    }
                }
            }
            // onPostExecute does not use the returned string. In the database branch, file still
            // holds whatever an earlier run set.
            return String.valueOf(file);
        }

        @Override
        public void onPostExecute(String list) {
            // A new adapter and a new layout manager are created on every load, replacing the ones
            // from the previous resume.
            adapter = new ShowImageAdatper(ShowImageActivity.this, detailItems, directory_name);
            rvPics.setLayoutManager(new GridLayoutManager(ShowImageActivity.this, 2));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.refresh();
                }
            });

            rvPics.setAdapter(adapter);
            dialog.dismiss();
        }
    }

    /**
     * Writes the photo to the file from Utils.getCameraFilePath. onActivityResult calls that
     * method again to read the photo back. If no app handles the capture intent, nothing happens.
     */
    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(Utils.getCameraFilePath(this)));
            startActivityForResult(takePictureIntent, CAMERA);
        }
    }

    /**
     * Lets the user pick any image type. The result arrives in onActivityResult with request code
     * 1.
     */
    public void openMediaContent() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 1);
    }

    private class PDFAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * This dialog belongs to the task and hides the activity's own pdLoading field.
         */
        ProgressDialog pdLoading = new ProgressDialog(ShowImageActivity.this);
        boolean saved;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Saving as PDF...");
            // Showing a dialog for a finishing activity would fail, so it is skipped then.
            if (!isFinishing())
                pdLoading.show();
        }

        @Override
        public Void doInBackground(Void... voids) {

            // Chooses the target folder in the same order as onCreate: the preference folder, then
            // lastWord, then directory_name.
            if (!folder.matches("")) {
                saved = convertit(folder, text);
            } else if (directory_name == null) {
                saved = convertit(lastWord, text);
            } else {
                saved = convertit(directory_name, text);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // On failure the user stays on this screen and the preferences are not changed.
            if (!saved) {
                pdLoading.dismiss();
                Toast.makeText(ShowImageActivity.this, "Can't save PDF", Toast.LENGTH_SHORT).show();
                return;
            }

            // count is read again from preferences because convertit set it to 0. Clearing
            // folderName makes the next opening choose its folder from the intent extras.
            count = preferences.getInt("count", count);
            helper.insertId(count);
            editor.putString("folderName", "");
            editor.apply();
            pdLoading.dismiss();
            startActivity(new Intent(ShowImageActivity.this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Here path is a folder name relative to the app directory, not a full path. Each entry of
     * pathList becomes one page, in list order. Returns false when the PDF could not be written.
     */
    public boolean convertit(String path, String filename) {

        // Declared outside the try so that finally can close the stream if writing fails partway.
        FileOutputStream out = null;
        try {
            count = 0;

            // A4 page with 5-point margins on every side.
            Document document = new Document(PageSize.A4, 5, 5, 5, 5);
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
            String dirName = getResources().getString(R.string.app_name);
            // Example: path "Notes" and filename "Scan" give <storage>/<app name>/Notes/Scan.pdf.
            // FileOutputStream overwrites an existing file of that name.
            out = new FileOutputStream(dir + "/" + dirName + "/" + path + "/" + filename + ".pdf");
            PdfWriter.getInstance(document, out);

            document.open();

            for (int i = 0; i < pathList.size(); i++) {
                document.newPage();

                Image image = Image.getInstance(pathList.get(i));

                Log.i("PAGE_WD", String.valueOf(document.getPageSize().getWidth()));
                Log.i("PAGE_HE", String.valueOf(document.getPageSize().getHeight()));

                // Keeps the aspect ratio within the full page, ignoring the margins. Example: a
                // 1000×2000 image on a 595×842 A4 page scales by min(0.595, 0.421) to 421×842, and
                // the next line places it at x=(595−421)/2=87, y=0.
                image.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight());
                image.setAlignment(Image.ALIGN_CENTER);
                // An absolute position takes precedence over the alignment, so this line is what
                // centres the image.
                image.setAbsolutePosition((PageSize.A4.getWidth() - image.getScaledWidth()) / 2, (PageSize.A4.getHeight() - image.getScaledHeight()) / 2);
                image.setAlignment(Image.ALIGN_CENTER);

                document.add(image);
            }
            document.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // document.close closes the stream too, but it is skipped when a page fails.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When an Image is picked
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Get the Image from data
                selectedImage = data.getData();
                // Turns the gallery Uri into a file path. The file is decoded at full size as
                // ARGB_8888 and stored through Utils, and the stored name goes to
                // PolygonViewScreen as "imageTest1".
                String realPath = Utils.getRealPathFromUri(selectedImage, ShowImageActivity.this);
                String filename = null;
                Log.i("GET_PATH", realPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // If the image cannot be read, a toast is shown and PolygonViewScreen is not
                // opened.
                try (FileInputStream in = new FileInputStream(new File(realPath))) {
                    filename = Utils.storeImage(BitmapFactory.decodeStream(in, null, options), ShowImageActivity.this, "count");
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ShowImageActivity.this, "Can't open image", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent galIntent = new Intent(ShowImageActivity.this,
                        PolygonViewScreen.class);
                galIntent.putExtra("imageTest1", filename);
                startActivity(galIntent);

            } else if (requestCode == CAMERA) {
                try {

                    // Recomputes the file the camera wrote to, compresses it through Utils and
                    // stores the result. The name goes out as "imageTest", unlike the gallery's
                    // "imageTest1".
                    imgDecodableString = Utils.getCameraFilePath(ShowImageActivity.this).getAbsolutePath();


                    byte[] byteArray = Utils.compressImage(imgDecodableString);

                    String cameraFilename = Utils.storeImage(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), ShowImageActivity.this, "count");
                    Intent galCamera = new Intent(ShowImageActivity.this,
                            PolygonViewScreen.class);
                    galCamera.putExtra("imageTest", cameraFilename);
                    startActivity(galCamera);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void FBBANNER()
    {LinearLayout adContainer = findViewById(R.id.layout_AdView);
        // 50dp-high banner, using the id from Constant, placed inside layout_AdView.
        adView = new AdView(this, Constant.fb_banner_id, AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();
    }
    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy so it does not outlive the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
