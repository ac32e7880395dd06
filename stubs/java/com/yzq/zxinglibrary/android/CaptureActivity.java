/*
 * Stand-in for the zxing library's camera scanner: there is no camera here, so the user picks an
 * image (ACTION_GET_CONTENT, image/*) and the QR code in it is decoded with zxing. The text goes
 * back as the extra "codedContent" with RESULT_OK; leaving without a code gives RESULT_CANCELED.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    private static final int PICK_IMAGE = 1;
    private TextView mHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZxingConfig config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        mHint = new TextView(this);
        mHint.setGravity(Gravity.CENTER);
        mHint.setPadding(pad, pad, pad, pad);
        mHint.setText("请选择一张含有二维码的图片");
        Button pick = new Button(this);
        pick.setText("选择图片");
        Button cancel = new Button(this);
        cancel.setText("取消");
        // The library draws frameLineColor as the border of its camera scan frame; with no camera
        // view, this stub puts that border around the hint text instead.
        if (config != null && config.getFrameLineColor() != 0) {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(pad / 8, getResources().getColor(config.getFrameLineColor()));
            mHint.setBackground(frame);
        }
        if (config != null && config.getReactColor() != 0) {
            // In the library reactColor colours the four corners of the scan frame; in this stub
            // it only colours the pick button.
            pick.setBackgroundColor(getResources().getColor(config.getReactColor()));
        }
        root.addView(mHint);
        root.addView(pick);
        root.addView(cancel);
        setContentView(root);
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        setResult(RESULT_CANCELED);
        if (savedInstanceState == null) {
            pickImage();
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            mHint.setText("没有可用的图片选择器");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        String text = decode(data.getData());
        if (text == null) {
            mHint.setText("未识别到二维码，请换一张图片");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
        finish();
    }

    /** The text of the QR code in the image at uri, or null. Large images are scaled down first. */
    private String decode(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            opts.inSampleSize = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 1600) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, opts);
            }
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new MultiFormatReader().decode(binary, hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
