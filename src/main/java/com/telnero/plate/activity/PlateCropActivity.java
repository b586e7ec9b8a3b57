/*
 * Builds its whole screen in code. onCreate decodes the picture and puts it in a TouchImageView
 * under a bottom row of cancel, rotate and confirm buttons. returnCrop writes the framed part to a
 * file in the cache's plate folder. The result uses the key imgpath, the same key the picture
 * arrives under, and every failure to decode or save shows the same plate_crop_error toast.
 */
package com.telnero.plate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telnero.PlateLibrary.R;
import com.telnero.plate.utils.ImageUtils;
import com.telnero.plate.view.TouchImageView;

import java.io.File;

/**
 * Crops a picked picture for plate recognition: the picture (extra imgpath) is shown in a
 * TouchImageView to move, zoom and rotate under the frame; "确定" returns RESULT_OK with imgpath of
 * a temp file holding the framed part (never the user's own picture, which the app deletes after
 * recognition).
 */
public class PlateCropActivity extends AppCompatActivity {
    private TouchImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("imgpath");
        // A missing extra and an unreadable file both leave bitmap null and end the screen as
        // cancelled before any view exists, so imageView is only used once it is set.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Toast.makeText(this, R.string.plate_crop_error, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView = new TouchImageView(this, bitmap);
        FrameLayout root = new FrameLayout(this);
        root.addView(imageView);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText(R.string.plate_crop_cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button rotate = new Button(this);
        rotate.setText(R.string.plate_crop_rotate);
        // Each tap turns the image a further 90 degrees, so four taps bring it back to where it
        // started.
        rotate.setOnClickListener(v -> imageView.rotateImage(90));
        Button confirm = new Button(this);
        confirm.setText(R.string.plate_crop_confirm);
        confirm.setOnClickListener(v -> returnCrop());
        buttons.addView(cancel);
        buttons.addView(rotate);
        buttons.addView(confirm);
        // Added after the image, the row is drawn on top of it and pinned to the bottom edge.
        root.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private void returnCrop() {
        Bitmap crop = imageView.captureCroppedBitmap();
        File dir = new File(getCacheDir(), "plate");
        dir.mkdirs();
        // An empty string stands for failure, whether the capture gave null or the save produced
        // no path.
        String saved = crop == null ? "" : new ImageUtils().saveBitmapToFile(crop, dir.getPath(), "crop_");
        // On failure the screen stays open with its image, so the user can try again.
        if (saved.isEmpty()) {
            Toast.makeText(this, R.string.plate_crop_error, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("imgpath", saved));
        finish();
    }
}
