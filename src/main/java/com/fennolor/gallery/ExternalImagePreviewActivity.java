/*
 * Shows the activity_external_image_preview layout when created; the class holds no other logic.
 */
package com.fennolor.gallery;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ExternalImagePreviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_image_preview);
    }
}
