/*
 * Lists the document folders kept under the app-named folder on external storage, each shown with
 * its thumbnail, and lets the user send a gallery or camera image on to PolygonViewScreen. Only
 * folders whose names match the app name followed by an id from DBHelper are listed. Filewalker
 * does the scan: it replaces docItems and adds to the shared fileList, and a new DocsAdapter is
 * then built from the result, once in onCreate and again on every onResume. A picked image bumps a
 * counter kept in SharedPreferences, and that counter goes to the next screen with the stored
 * image path.
 */
package com.example.ayurnew.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.R;
import com.example.ayurnew.adapters.DocsAdapter;
import com.example.ayurnew.helper.DBHelper;
import com.example.ayurnew.models.DocItem;
import com.example.ayurnew.models.Utils;
import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

import org.opencv.android.OpenCVLoader;

public class HomeActivity extends BaseActivity {
    private ImageView fab;
    private File file;
    private String path,imgDecodableString,dirpath;
    /**
     * Request code for the camera capture; the gallery pick uses the literal 1, and
     * onActivityResult tells the two apart by these codes.
     */
    private static final int CAMERA = 152 ;
    public static final String IMAGE_DIRECTORY = "ImageScalling";
    private static final String TAG = "HomeActivity";
    TextView tvName;
    AdView adView;
    private RecyclerView rvDocs;
    public DocItem docItem;
    public LinkedHashSet<File> fileList;
    ArrayList<DocItem> docItems;

    private DocsAdapter adapter;
    public static final String DATE_FORMAT = "yyyyMMdd_HHmmss";
    private Uri uri;
    private Uri selectedImage;
    /**
     * save and count are read from the "Prefs" file; intentCount comes from the launching intent
     * and decides both whether the picker opens at once and whether count is bumped.
     */
    int save,count,intentCount;
    DBHelper helper;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private FirebaseAnalytics mFirebaseAnalytics;

    static {
        // Runs once, when the class is loaded; a failed native load is only logged and the
        // activity carries on.
        if (!OpenCVLoader.initDebug()) {
            Log.i("ERROR", "Unable to load OpenCV");
        }
        else {
            Log.i("SUCCESS", "OpenCV loaded");
        }
    }
    boolean isActivityResumed=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        loadFacebookFullScreenAds(this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics= FirebaseAnalytics.getInstance(this);

        helper = new DBHelper(this);
        final String root= String.valueOf(Environment.getExternalStorageDirectory());
        // Folder named by IMAGE_DIRECTORY under the storage root, created here when absent.
        file = new File(root + "/" + IMAGE_DIRECTORY);
        if (!file.exists()) {
            file.mkdirs();
        }
        preferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
        save = preferences.getInt("save", 0);

        // Defaults to 0 when the launching intent carries no "count" extra.
        intentCount=getIntent().getIntExtra("count",0);

        count = preferences.getInt("count", 0);
        fab = findViewById(R.id.fab);
        tvName=findViewById(R.id.name);
        tvName.setText(getResources().getString(R.string.app_name));
        // Opens the picker straight away only when the stored count is non-zero and equals the one
        // passed in. For example, stored 3 and extra 3 opens it; stored 3 with no extra (0) does
        // not; stored 0 never does.
        if(count!=0 && count==intentCount)
        {
            final Dialog dialog=new Dialog(HomeActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_gal_cam_dialog);
            ImageView camera=dialog.findViewById(R.id.camera);
            ImageView gallery=dialog.findViewById(R.id.gallery);
            gallery.setOnClickListener(v -> {
                openMediaContent();
            });
            camera.setOnClickListener(v -> {
                openCamera();
            });

            // A dim amount of 0 with FLAG_DIM_BEHIND and a transparent background leaves the
            // activity fully visible around the dialog's own layout.
            dialog.getWindow().getAttributes().dimAmount = 0f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();

        }
        CameraButtonClickListener cameraButtonClickListener= new CameraButtonClickListener();
        fab.setOnClickListener(cameraButtonClickListener);

        //RecyclerView
        rvDocs = findViewById(R.id.rvDocs);
        docItems = new ArrayList<DocItem>();
        final Filewalker walker= new Filewalker();
        String root_sd = (Environment.getExternalStorageDirectory()).toString();
        String appname = getResources().getString(R.string.app_name);
        File outerfile = new File(root_sd, "/" + appname);
        // Created once per activity; the walker adds to it and nothing clears it, so later walks
        // in onResume reuse and extend it. As a LinkedHashSet of File, it keeps first-seen order
        // and drops repeated paths.
        fileList= new LinkedHashSet<>();
        // walk replaces docItems, so the adapter built next gets the fresh list; onResume walks
        // again right after onCreate on first start.
        walker.walk(outerfile);


        adapter = new DocsAdapter(HomeActivity.this, docItems);
        // Attach the adapter to the recyclerview to populate items
        rvDocs.setAdapter(adapter);
        // Set layout manager to position the items
        rvDocs.setLayoutManager(new LinearLayoutManager(HomeActivity.this));



    }

    /**
     * Only write access to external storage is checked, and it is asked for again on every
     * onResume while it is not granted.
     */
    public void permission() {
        List<String> permissionsNeeded = checkPermissions();
        if (permissionsNeeded.size() != 0) {


            requestPermissions();

        }
    }

    private List<String> checkPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissionsNeeded;
    }

    private void requestPermissions() {
        List<String> permissionsNeeded = checkPermissions();
        if (permissionsNeeded.size() > 0) {
            String[] permissions = new String[permissionsNeeded.size()];
            permissions = permissionsNeeded.toArray(permissions);
            // Request code 0; onRequestPermissionsResult does not look at the code.
            ActivityCompat.requestPermissions(HomeActivity.this, permissions, 0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++)

        {
            // A denial asks again straight away, unless the user denied it for good, which the
            // system would answer at once without end; the loop stops at the first denied entry.
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
            {
               requestPermissions();
               break;

            }
            else {
                // Logged for each entry that does not trigger a new request, granted ones
                // included.
                Log.e(TAG, "onRequestPermissionsResult: ");
            }

        }

    }




    @Override
    public void onResume() {
        super.onResume();
        permission();
        //RecyclerView
        final Filewalker walker= new Filewalker();
        dirpath = Environment.getExternalStorageDirectory().toString();
        String appname = getResources().getString(R.string.app_name);
        // Same root as in onCreate; the rebuilt list picks up folders created or removed while
        // this screen was in the background.
        File outerfile = new File(dirpath, "/" + appname);

        walker.walk(outerfile);
        // A new adapter is set each time because walk swapped docItems for a new list object.
        adapter = new DocsAdapter(HomeActivity.this, docItems);
        // Attach the adapter to the recyclerview to populate items
        rvDocs.setAdapter(adapter);
        // Set layout manager to position the items
        rvDocs.setLayoutManager(new LinearLayoutManager(HomeActivity.this));
    }

    public void openMediaContent() {

        // Result comes back under request code 1.
        Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);

    }
    public void openCamera()
    {


        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing is launched when no camera app can handle the intent. The photo is written to
        // Utils.getCameraFilePath(this), and the result handler calls it again to read the photo
        // back, so both calls must name the same file.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Utils.getCameraFilePath(this)));
            startActivityForResult(cameraIntent, CAMERA);
        }
        isActivityResumed=true;

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored, and the counter stays as it was.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 1)
            {
                selectedImage = data.getData();
                // A new image always gets a new number when count is 0; otherwise count only grows
                // when it differs from intentCount. For example, stored 2 and extra 2 keeps 2, so
                // the image joins the current document; stored 2 and extra 0 gives 3.
                if (count == 0) {

                    count = count + 1;
                    editor.putInt("count", count);
                    editor.apply();
                } else {
                    if (count != intentCount) {
                        count = count + 1;
                        editor.putInt("count", count);
                        editor.apply();
                    }

                }

                String path = Utils.getRealPathFromUri(selectedImage,HomeActivity.this);
                Log.i("GET_PATH", path);

                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                String imagepath = null;
                // The image is decoded at full size as ARGB_8888 and saved through
                // Utils.storeImage. An I/O failure shows a toast and returns before any
                // navigation, but the counter bump above is already saved.
                try (FileInputStream in = new FileInputStream(new File(path))) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
                    imagepath=Utils.storeImage(bitmap,this,"count");
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Can't open image", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent1 = new Intent(this, PolygonViewScreen.class);
                intent1.putExtra("count",count);
                // The gallery path sends its image under "imageTest1" and the camera path under
                // "imageTest", so the receiving screen has to check both keys.
                intent1.putExtra("imageTest1", imagepath);
                startActivity(intent1);

            }
            else if (requestCode == CAMERA)
            {

                try
                {
                    // The counter is saved before the photo is processed, so a failure below
                    // leaves it bumped with no screen opened.
                    if (count == 0) {

                        count = count + 1;
                        editor.putInt("count", count);
                        editor.apply();
                    } else {
                        if (count != intentCount) {
                            count = count + 1;
                            editor.putInt("count", count);
                            editor.apply();
                        }

                    }

                    try {
                        imgDecodableString = Utils.getCameraFilePath(this).getAbsolutePath();
                        // The captured file is compressed by Utils.compressImage, decoded from
                        // those bytes and stored again. Any exception is only printed, and the
                        // user stays on this screen.
                        byte[] bytes = Utils.compressImage(imgDecodableString);
                        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        String imgPath = Utils.storeImage(b, HomeActivity.this,"count");
                        Intent intent2=new Intent(HomeActivity.this, PolygonViewScreen.class);
                        intent2.putExtra("count",count);
                        intent2.putExtra("imageTest", imgPath);
                        startActivity(intent2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();

                }
            }
        }

    }



    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }
    /**
     * Inner class, so walk writes the activity's docItems and fileList and reads its DBHelper.
     */
    public class Filewalker {

        public void walk(File root) {
            // A new list each call; when the root cannot be listed, the adapter gets an empty
            // list.
            docItems = new ArrayList<>();
            Calendar cal = Calendar.getInstance();
            // null when the folder is missing or is not a directory.
            File[] list = root.listFiles();

            if (list != null) {
                for (File f : list) {
                    for (int id : helper.getAllIds()) {
                        // A full regex match of the name against the app name followed by the id,
                        // so for id 5 only the folder named the app name then 5 qualifies.
                        // getAllIds is queried again for every entry.
                        if (f.getName().matches(getResources().getString(R.string.app_name)+id))
                            fileList.add(new File(f.getAbsolutePath()));
                    }

                }
                // Walks every folder seen so far, including ones from earlier walks. Entries that
                // are no longer directories, and the thumbnails folder, are skipped.
                for(File f:fileList)
                {
                    if (f.isDirectory() && !f.getName().equals("thumbnails")) {
                        Bitmap bitmap = null;
                        File sd = Environment.getExternalStorageDirectory();
                        String appname = getResources().getString(R.string.app_name);
                        String filename = f.getName();
                        // A thumbnail is looked up as <storage>/<app name>/thumbnails/<folder
                        // name>.jpg.
                        File thumbnailFile = new File(sd, "/" + appname + "/thumbnails/" +filename+".jpg");
                        try (FileInputStream in = new FileInputStream(thumbnailFile)) {
                            bitmap = BitmapFactory.decodeStream(in);
                            System.out.println("File name"+thumbnailFile);
                            System.out.println("bitmap"+bitmap);
                        } catch (IOException e) {
                            // A missing thumbnail leaves bitmap null, and the folder is still
                            // listed with no image.
                            e.printStackTrace();
                        }
                        docItem = new DocItem(f.getName(),bitmap);
                        docItems.add(docItem);

                    }
                }
            }
        }

    }
    /**
     * Shows the same full-screen gallery/camera chooser that onCreate opens automatically.
     */
    private class CameraButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Dialog dialog=new Dialog(HomeActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_gal_cam_dialog);
            ImageView camera=dialog.findViewById(R.id.camera);
            ImageView gallery=dialog.findViewById(R.id.gallery);
            gallery.setOnClickListener(v1 -> openMediaContent());
            camera.setOnClickListener(v12 -> openCamera());

            dialog.getWindow().getAttributes().dimAmount = 0f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();

        }
    }
    @Override
    public void onDestroy() {

        super.onDestroy();

    }


}
