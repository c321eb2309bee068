package com.fennolor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import c.m.a.d_2;
import c.m.a.o;

import com.fennolor.gallery.fragments.EditPhotoFragment;

public class EditPhotoActivity extends BaseActivity  {




    private void showFragment(d_2 fragment){

        o fragmentTransaction = this.getSupportFragmentManager().a();
        fragmentTransaction.b(R.id.rootMain, fragment);
        fragmentTransaction.g();
    }

    /**
     * Opens the editor for a result. The caller gets it in onActivityResult under requestCode.
     */
    public static void start(Activity context, String inputUrl,int requestCode) {
        Intent intent = new Intent(context, EditPhotoActivity.class);
        intent.putExtra("inputUrl", inputUrl);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as showFragment plus the e(null) call.
     */
    public void addFragment(d_2 fragment) {

        o fragmentTransaction = this.getSupportFragmentManager().a();
        fragmentTransaction.b(R.id.rootMain, fragment);
        fragmentTransaction.e(null);
        fragmentTransaction.g();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_edit_photo);
        // inputUrl is the extra set by start(), and it is null if the activity was launched
        // another way.
        showFragment(EditPhotoFragment.newInstance(getIntent().getStringExtra("inputUrl")));

    }



}
