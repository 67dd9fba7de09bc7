/*
 * Shows a full-screen background image and lets the user replace it with a gallery or camera
 * picture cropped to the screen's aspect ratio. Screen size and density, measured in onCreate,
 * drive the crop extras, the final scaling and the fallback picture. A gallery pick returns as
 * request 2. A camera shot returns as request 1 and is passed on to a crop that also returns as
 * request 2, which scales the result into the cached background file and reloads the view.
 * photoPath, set by createImageFile, carries the output file between these steps and is saved in
 * instance state so it survives recreation.
 */
package com.garrirex.learn.language;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokay.learn.language.japanese.free.R;
import com.garrirex.library.View.TouchImageView;
import com.garrirex.library.util.StorageDirs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomImageView extends Activity implements View.OnClickListener{

    private LinearLayout navLayout;
    private TextView titleView;
    private LinearLayout titleIcon;

    private TouchImageView imageView;
    private TextView editButton;

    /**
     * The view loads this name from the BokayJapanese cache directory, and onActivityResult writes
     * the scaled crop to the same path.
     */
    public static final String backgroundFileName = StorageDirs.toFileName("learndebg");

    private String logTag = "imageViewActivity";

    /**
     * Measured in onCreate and overwritten from saved state; width and height set the crop aspect
     * and output size and choose the fallback image.
     */
    private int densityDpi;
    private int standardHeight;
    private int standardWidth;

    /**
     * Absolute path of the newest file from createImageFile; onActivityResult reads it to find the
     * camera shot or the crop output.
     */
    private String photoPath;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_view);

        titleIcon = (LinearLayout)findViewById(R.id.action_title_icon);
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_title_view);
        titleView.setText(R.string.app_background_title);
        navLayout  =  (LinearLayout)findViewById(R.id.nav_title);

        editButton = (TextView) findViewById(R.id.ibtn_edit);

        editButton.setOnClickListener(this);

        imageView = (TouchImageView)findViewById(R.id.card_img);

        // Measured in the current orientation, but after recreation onRestoreInstanceState
        // replaces these fresh values with the saved ones.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        densityDpi = dm.densityDpi;

        standardWidth = dm.widthPixels;
        standardHeight = dm.heightPixels;

        Log.i(logTag, "density="+dm.density+" ,densityDpi="+densityDpi+" ,widthPixels="+standardWidth+" ,heightPixels="+standardHeight);

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadImage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in onRestoreInstanceState, including mStandarWidth and
        // mStandarHeight.
        outState.putString("savePhotoPath", photoPath);

        outState.putInt("densityDpi", densityDpi);
        outState.putInt("mStandarWidth", standardWidth);
        outState.putInt("mStandarHeight", standardHeight);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each value is restored only if its key is present; otherwise the value measured in
        // onCreate stays.
        if(savedInstanceState.containsKey("savePhotoPath")){

            photoPath = savedInstanceState.getString("savePhotoPath");

        }

        if(savedInstanceState.containsKey("densityDpi")){
            densityDpi = savedInstanceState.getInt("densityDpi");
        }
        if(savedInstanceState.containsKey("mStandarWidth")){
            standardWidth = savedInstanceState.getInt("mStandarWidth");
        }
        if(savedInstanceState.containsKey("mStandarHeight")){
            standardHeight = savedInstanceState.getInt("mStandarHeight");
        }

        Log.i("Attachment", "(恢复mCurrentPhotoFile) = " +  photoPath + " ,densityDpi= " + densityDpi + " ,mStandarWidth= " + standardWidth + " ,mStandarHeight= " + standardHeight);
    }

    private void loadImage(){
        final File backgroundFile = new File(StorageDirs.getDiskCacheDir(this, "BokayJapanese").getAbsoluteFile()
                + File.separator + backgroundFileName);
        if(backgroundFile.exists()){
            // Clearing first means the view no longer holds this file's URI, so setting the same
            // URI after the file was rewritten loads it again.
            imageView.setImageBitmap(null);

            imageView.setImageURI(Uri.fromFile(backgroundFile));
        } else {
            // With no saved file, the built-in picture follows orientation: 1920 wide by 1080 high
            // picks imageh, while a square or taller screen picks images.
            if(standardWidth > standardHeight){
                imageView.setImageResource(R.drawable.imageh);
            } else {
                imageView.setImageResource(R.drawable.images);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_title_icon:
                finish();
                break;
            case R.id.ibtn_edit:
            {
                String state = Environment.getExternalStorageState();
                Log.i("Attachment", "state = " + state);
                boolean isExistSDCard = state.equals(Environment.MEDIA_MOUNTED); // 判断SD卡是否存在
                if(isExistSDCard){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_menu_more);
                    builder.setTitle(R.string.notice_select_picture);
                    builder.setItems(R.array.text_chat_message_camera_album_select,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 opens a gallery chooser whose result comes back as
                                    // request 2; any other item starts the camera as request 1.
                                    if (which == 0) {//相册选取
                                        try {
                                            startActivityForResult(Intent.createChooser(createCropIntent(null),
                                                    getResources().getString(R.string.notice_select_picture)),
                                                    2);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(CustomImageView.this, "not found", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        try {
                                            // 使用系统照相机拍照
                                            File fileImage = createImageFile();
                                            Log.i("Attachment", "(exists) = " + fileImage.exists() + " ,Path=" + fileImage.getAbsolutePath());
                                            Intent cameraIntent = new Intent(
                                                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
                                            // The camera writes the full image into the file just
                                            // created, whose path photoPath now holds for request
                                            // 1.
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage));
                                            startActivityForResult(cameraIntent, 1);
                                        } catch (Exception e) {
                                            // no camera or image file could not be created; ignored
                                        }
                                    }
                                }
                            });
                    builder.create().show();
                } else{
                        Toast.makeText(this,
                                "The external storage(SD Card) is not ready ! Please check again.",
                                Toast.LENGTH_SHORT).show();
                }

            }
            default:
                break;
        }
    }

    /**
     * 剪切照片
     */
    public Intent createCropIntent(Uri uri) {
        // With a uri, this asks a crop activity to crop that image; with null, it asks a content
        // picker for any image, using the same crop extras. Aspect and output follow the screen,
        // so 1080x1920 gives a 1080:1920 crop written at that size.
        Intent intent;

        if (uri != null) {
            intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri , "image/*");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
        }

        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", standardWidth);
        intent.putExtra("aspectY", standardHeight);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", standardWidth); //设置生成图片的宽
        intent.putExtra("outputY", standardHeight); //设置生成图片的高
        // return-data false together with EXTRA_OUTPUT below asks for the crop to be written to a
        // file rather than returned in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());

        try{
            // Creating the output file also moves photoPath to it; if creation throws, the intent
            // has no output file and photoPath keeps its previous value.
            File fileImage = createImageFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage));
        }catch (Exception e) {
            // output file could not be created; the intent is returned without it
        }

        return intent;
    }

    /**
     * Creates an empty .jpg in the BokayJapanese cache directory, named JPEG_ plus a timestamp
     * plus a generated part, so calls within the same second still get distinct files, and records
     * its path in photoPath. Throws IOException when the file cannot be created.
     */
    final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = StorageDirs.getDiskCacheDir(this, "BokayJapanese");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        photoPath = image.getAbsolutePath();

        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("Attachment", "requestCode = " + requestCode + " , resultCode=" + resultCode);

        // Cancelled or failed results are ignored and leave photoPath as it was.
        if(android.app.Activity.RESULT_OK == resultCode){

            switch (requestCode) {

                case 2:  {
                    // Here photoPath is the crop output file named in createCropIntent.
                    if(!TextUtils.isEmpty(photoPath)){

                        Log.i("Attachment", "Select Photo mCurrentPhotoPath = " + photoPath);

                        String backgroundPath = StorageDirs.getDiskCacheDir(this, "BokayJapanese").getAbsoluteFile()
                            + File.separator + backgroundFileName;
                        // The view reloads only when saveScaledImage returns true; it scales using
                        // the density and size measured earlier.
                        if(StorageDirs.saveScaledImage(photoPath, backgroundPath, densityDpi, standardWidth, standardHeight)){
                            loadImage();
                        }

                    }
                    break;
                }

                case 1: {
                    if(!TextUtils.isEmpty(photoPath)){
                        Log.i("Attachment", "Take Photo mCurrentPhotoPath = " + photoPath);

                        try {
                            // The uri must be taken before createCropIntent, because that call
                            // replaces photoPath with the new crop output file.
                            Uri currentUri = Uri.fromFile(new File(photoPath));
                            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            scanIntent.setData(currentUri);
                            sendBroadcast(scanIntent);
                            // The crop result returns as request 2, so one branch handles both
                            // gallery picks and camera shots.
                            startActivityForResult(
                                    Intent.createChooser(createCropIntent(currentUri),
                                            getResources().getString(R.string.notice_crop_picture)),
                                    2);

                        } catch (Exception e) {

                            // Any exception here shows a toast, and the background stays
                            // unchanged.
                            Toast.makeText(CustomImageView.this, "not found", Toast.LENGTH_LONG).show();
                        }

                    }
                    break;
                }
            }
        }
    }
}
