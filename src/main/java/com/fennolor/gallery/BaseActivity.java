package com.fennolor.gallery;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's editor screens. EditPhotoActivity uses the support fragment manager
 * it inherits from AppCompatActivity.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
