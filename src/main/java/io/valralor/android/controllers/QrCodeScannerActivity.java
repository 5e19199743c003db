/*
 * Has no layout of its own: it asks the camera app for a picture at once, copies the returned
 * thumbnail into ARGB pixels for ZXing's QR reader, and finishes whether or not decoding succeeds.
 */
package io.valralor.android.controllers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** Reads a QR code in a camera picture; answers its text in extra "qrcode", else RESULT_CANCELED. */
public class QrCodeScannerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an output URI, the camera answer carries a small bitmap in the "data" extra; a
        // cancel or a missing intent leaves bitmap null, so the activity finishes with no result
        // set.
        Bitmap bitmap = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("data") : null;
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // Holds one int per pixel, row by row with stride w, as RGBLuminanceSource expects; a
            // 160 by 120 thumbnail gives 19200 entries.
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // When no code is found or decoding throws, the exception is dropped and no result is
            // set, so the caller receives RESULT_CANCELED.
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra("qrcode", text));
            } catch (Exception ignored) {
            }
        }
        finish();
    }
}
