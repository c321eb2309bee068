/*
 * Full-screen host for EditPhotoFragment. start launches it for a result with an image URL under
 * "inputUrl", which onCreate hands to the fragment; addFragment stacks further fragments with
 * back-stack entries.
 */
package com.fennolor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fennolor.gallery.fragments.EditPhotoFragment;

public class EditPhotoActivity extends BaseActivity  {




    /**
     * Added without a back-stack entry, so Back does not remove this first fragment.
     */
    private void showFragment(Fragment fragment){

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.rootMain, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The caller receives the result in onActivityResult under the given requestCode.
     */
    public static void start(Activity context, String inputUrl,int requestCode) {
        Intent intent = new Intent(context, EditPhotoActivity.class);
        intent.putExtra("inputUrl", inputUrl);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as showFragment plus the addToBackStack(null) call.
     */
    public void addFragment(Fragment fragment) {

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.rootMain, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_photo);
        showFragment(EditPhotoFragment.newInstance(getIntent().getStringExtra("inputUrl")));

    }



}
