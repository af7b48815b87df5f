/*
 * Lets the user compose a verse card over a background picture and share it as a JPEG. onCreate
 * sets up the toolbar and calls initViews. initViews locks the current orientation, puts the HTML
 * verse from the "info" extra on a draggable TextView, builds a row of background thumbnails plus
 * a tile that opens an image picker, and wires radio groups and seek bars for text colour, text
 * size, and the verse's backing colour and opacity. The chosen background lives in
 * backgroundImage. The share action captures share_layout to a file through saveImage and hands it
 * to a chooser as a FileProvider URI.
 */
package com.garneria.lib.core.common.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garneria.lib.core.R;

import java.io.File;
import java.io.FileOutputStream;

public class ShareVerseActivity  extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Pixel size requested when subsampling thumbnail bitmaps; the thumbnail views themselves are
	 * sized by the thumbnail_size dimension.
	 */
	int thumbnailSize = 200;
    LinearLayout imageContainer;
    ImageView backgroundImage;
    TextView verseText;
    RelativeLayout shareLayout;
    /**
     * ARGB text colours, indexed by the position of the checked button within colorGroup, so that
     * group needs at most six buttons in this order.
     */
    int[] textColors = {0xd0008080,0xb00000ff,0xd0800000,0xff000000,0xffffffff,0xd0ff0000};
    /**
     * Order sets the thumbnail order. Each entry except R.id.add_image is both a drawable
     * resource and the thumbnail's view id; add_image becomes the "+ Image" tile.
     */
    int[] backgroundIds= {R.drawable.share_background1, R.drawable.share_background2, R.drawable.share_background3, R.drawable.share_background4, R.drawable.share_background5, R.drawable.share_background6, R.drawable.share_background7, R.drawable.share_background8, R.id.add_image};
    /**
     * Position 0 in backgroundGroup puts a white backing behind the verse; any other position, or
     * none checked, puts black.
     */
    RadioGroup colorGroup,backgroundGroup;
    SeekBar opacitySeekBar,textSizeSeekBar;
    /**
     * Finger position inside verseText at ACTION_DOWN, used to turn later move events into a
     * displacement.
     */
    int touchOffsetX =0,touchOffsetY =0;

    private void initViews()  {

    	// Pins the screen to its current rotation for the rest of this activity.
    	lockOrientation();

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry an "info" string, which is rendered as HTML.
        String verse = extras.getString("info");

        colorGroup = (RadioGroup) findViewById(R.id.text_color_group);
        colorGroup.setOnCheckedChangeListener(this);
        backgroundGroup = (RadioGroup) findViewById(R.id.background_group);
        backgroundGroup.setOnCheckedChangeListener(this);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        verseText = (TextView) findViewById(R.id.verse_text);
        verseText.setText(Html.fromHtml(verse));
        verseText.setGravity(Gravity.CENTER);
        // Lets the user drag the verse around the image
        verseText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        touchOffsetX = (int) (event.getX());
                        touchOffsetY = (int) (event.getY());
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        // Event coordinates are relative to verseText, which moves with the
                        // finger, so the difference from the down point is the shift to add. For
                        // example, down at (40,10) and a move reported at (55,12) shifts the view
                        // by (15,2).
                        x = x - touchOffsetX;
                        y = y - touchOffsetY;
                        verseText.setX(x + (int) verseText.getX());
                        verseText.setY(y + (int) verseText.getY());
                        break;
                    }
                }
                // Returning true keeps this listener receiving the rest of the gesture.
                return true;
            }
        });

        opacitySeekBar = (SeekBar) findViewById(R.id.opacity_seek_bar);
        // The range 0..255 matches the alpha channel passed to Color.argb. The listener is
        // attached further down, so the initial 50 is applied by hand.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(50);
        applyBackgroundOpacity(50);

        textSizeSeekBar = (SeekBar) findViewById(R.id.text_size_seek_bar);
        // The value is used as a text size in sp. As with opacity, the listener is not yet
        // attached, so 15 is applied directly.
        textSizeSeekBar.setProgress(15);
        textSizeSeekBar.setMax(60);
        applyTextSize(15);

        shareLayout = (RelativeLayout) findViewById(R.id.share_layout);

        imageContainer = (LinearLayout) findViewById(R.id.image_container);

        // Each id becomes one tile in array order; add_image produces the picker tile, and every
        // other id produces an image thumbnail.
        for (int id:backgroundIds) {
            if(id==R.id.add_image){
                TextView textView = new TextView(getApplicationContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.thumbnail_size),getResources().getDimensionPixelSize(R.dimen.thumbnail_size));
                params.setMargins(2,2,2,2);
                textView.setId(id);
                textView.setLayoutParams(params);
                textView.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
                textView.setPadding(1,1,1,1);
                textView.setText("+\nImage");
                textView.setTextColor(ContextCompat.getColor(this, R.color.on_primary));
                textView.setGravity(Gravity.CENTER);
                textView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The picker opens only when external storage is mounted; otherwise the
                        // tap does nothing.
                        if(Environment.getExternalStorageState()
                                .equals(Environment.MEDIA_MOUNTED) ){
                            Intent photoPickerIntent = new Intent();
                            photoPickerIntent.setType("image/*");
                            photoPickerIntent.setAction(Intent.ACTION_PICK);
                            // onActivityResult treats any OK result as this pick, whatever the
                            // request code.
                            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Bacground Image:"),777);
                        }
                    }
                });


                imageContainer.addView(textView);
            }else{
                ImageView imageView = new ImageView(getApplicationContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.thumbnail_size),getResources().getDimensionPixelSize(R.dimen.thumbnail_size));
                params.setMargins(2,2,2,2);
                imageView.setId(id);
                imageView.setLayoutParams(params);
                // The thumbnail is decoded with subsampling, so the row does not hold full-size
                // bitmaps.
                imageView.setImageBitmap(decodeSampledBitmap(id, thumbnailSize,thumbnailSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        try{
                            if(backgroundImage.getDrawable()!=null){ //if already Background found, try to recycle it to make the space.
                                ((BitmapDrawable) backgroundImage.getDrawable()).getBitmap().recycle();
                            }
                            // The view id doubles as the drawable resource id, so the tapped
                            // thumbnail's own resource is decoded at full size.
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), v.getId());
                            if(backgroundImage !=null) {
                                backgroundImage.setImageBitmap(bitmap);
                            }
                        }catch(OutOfMemoryError t){
                            // The old bitmap may be recycled already, so the view must not keep it.
                            backgroundImage.setImageDrawable(null);
                            Toast.makeText(ShareVerseActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }});

                imageContainer.addView(imageView);
            }
        }

        // Both seek-bar listeners are attached after the initial values are set, so they fire only
        // on later changes.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                applyBackgroundOpacity(progress);
            }
        });
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                applyTextSize(progress);
            }
        });

    }

    /**
     * Returns the written JPEG, or null when no background is chosen, the external files directory
     * is unavailable, or writing fails. On every path the toolbar is made visible again and the
     * drawing cache is turned off before returning.
     */
    private File saveImage() {

        boolean saved = false;
        File file = null;
        if(backgroundImage.getDrawable()!=null ){
            // Hide the toolbar so it is not captured in the image
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            // The drawing cache renders shareLayout, with the toolbar gone, into the bitmap read
            // below.
            shareLayout.setDrawingCacheEnabled(true);
            shareLayout.buildDrawingCache();

            File dir = getExternalFilesDir(null);
            if (dir == null) {
                shareLayout.setDrawingCacheEnabled(false);
                findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                return null;
            }
            // Files land in <external files dir>/<app_folder>/share/. FileProvider.getUriForFile
            // throws if its configured paths cannot serve this directory.
            String path = dir.getAbsolutePath() + "/" + getString(R.string.app_folder) + "/share/";
            File newDir = new File(path);
            newDir.mkdirs();
            // A millisecond timestamp names each capture; any file that already has the name is
            // deleted first.
            String fileName = System.currentTimeMillis() + ".jpg";
            file = new File(newDir, fileName);
            if (file.exists()) file.delete();

            try {
                // The capture is scaled to a fixed 960x720 whatever the layout's aspect ratio,
                // then written as JPEG at quality 85.
                Bitmap bitmap = Bitmap.createScaledBitmap(shareLayout.getDrawingCache(), 960, 720, true);
                FileOutputStream output = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
                output.flush();
                output.close();
                saved = true;
            } catch (Exception e) {
                Toast.makeText(getApplication(), "Something Went Wrong check if you have Enough Memory", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast toast = Toast.makeText(getApplication(), "Please Select An Image First", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        shareLayout.setDrawingCacheEnabled(false);

        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        return saved ? file : null;
    }

    /**
     * Maps the display's current rotation to the fixed orientation that keeps it: 90 gives
     * landscape, 0 portrait, 180 reverse portrait, and anything else reverse landscape.
     */
    private void lockOrientation() {
        int orientation;
        switch (((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        setRequestedOrientation(orientation);
    }

    private void applyTextColor(int id) {
        // The checked id becomes a child index; for example, the third radio button selects
        // textColors[2], 0xd0800000.
        verseText.setTextColor(textColors[colorGroup.indexOfChild(colorGroup.findViewById(id))]);
    }
    private void applyTextSize(int progress) {
        verseText.setTextSize(progress);
    }

    private void applyBackgroundOpacity(int alpha) {
        // The backing colour follows the background group and the alpha follows the seek bar, so
        // both controls call this method. With nothing checked, the id is -1, findViewById gives
        // null, indexOfChild gives -1, and black is used.
        int checked = backgroundGroup.indexOfChild(backgroundGroup.findViewById(backgroundGroup.getCheckedRadioButtonId()));
        if (checked == 0) {
            verseText.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        } else {
            verseText.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        }

    }

    /**
     * Scales by the shorter side. For a 1080x1920 image with a 200x200 request, width is not
     * greater than height, so the result is round(1080/200) = round(5.4) = 5. An image no larger
     * than the request on both sides keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Scale by the shorter side
            if(width > height) {
                sampleSize = Math.round((float)height / (float)reqHeight);
            }else{
                sampleSize = Math.round((float)width / (float)reqWidth);
            }
        }

        return sampleSize;
    }



    public Bitmap decodeSampledBitmap(int res, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass fills only outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeResource(getResources(), res, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(getResources(), res, options);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled picks are ignored.
        if(resultCode==RESULT_OK){
            // The picked URI is resolved to a file path through MediaStore's DATA column; if the
            // cursor has no rows, imagePath stays null.
            Uri targetUri = imageReturnedIntent.getData();
            String[] projection = {MediaStore.Images.Media.DATA};
            String imagePath = null;

            // Get the cursor
            Cursor cursor = getContentResolver().query(targetUri,
                    projection, null, null, null);
            // A null cursor, or any other exception in this block, ends in the "Cannot Import the
            // image." toast.
            try{
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                    imagePath = cursor.getString(columnIndex);
                }
                cursor.close();
                Bitmap pickedBitmap = BitmapFactory.decodeFile(imagePath);

                if(pickedBitmap != null) {
                    // The old background bitmap is recycled only after the new one has decoded, so
                    // a failed pick keeps the current background.
                    if (backgroundImage.getDrawable() != null) {
                        ((BitmapDrawable) backgroundImage
                                .getDrawable()).getBitmap().recycle();
                    }
                    if(backgroundImage !=null) {
                        backgroundImage.setImageBitmap(pickedBitmap);
                    }
                }else{
                     Toast.makeText(this, "Unable to find "+ imagePath, Toast.LENGTH_LONG).show();
                }
            }catch (Exception e) {
                Toast.makeText(this, "Cannot Import the image.", Toast.LENGTH_LONG).show();

            }catch(OutOfMemoryError t) {
                Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this listener; any group other than the text-colour group is
        // treated as the background group.
        if(group.getId()==R.id.text_color_group){
            applyTextColor(checkedId);
        }else{
            // Re-applies the current opacity so the backing switches between white and black.
            applyBackgroundOpacity(opacitySeekBar.getProgress());
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_verse);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        initViews();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_verse, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view's reference to the background bitmap as the activity ends.
        backgroundImage.setImageDrawable(null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }else if(item.getItemId()==R.id.action_share){
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Please wait..");
            dialog.show();
            File result = saveImage();
            dialog.dismiss();
            if (result != null) {
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared for the app; the read grant lets the receiving app open
                // the file.
                Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", result);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(shareIntent, "Share Verse"));
                return true;
            }
            // The share item counts as handled even when saveImage returned null.
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }
}
