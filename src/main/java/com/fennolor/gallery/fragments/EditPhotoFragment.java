package com.fennolor.gallery.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.m.a.d_2;

import com.fennolor.gallery.EditPhotoActivity;
import com.fennolor.gallery.R;
import com.fennolor.gallery.adapter.EditAdapter;
import com.fennolor.gallery.model.EditTool;
import com.fennolor.gallery.utils.ImageUtils;
import com.fennolor.gallery.utils.RecyclerSnapHelper;
import com.hoanganhtuan95ptit.brightness.b_2;
import com.hoanganhtuan95ptit.rotate.a;
import com.wang.avi.AVLoadingIndicatorView;

import d.f.a.c_2;

/**
 * Photo editor screen. Each tool opens through EditPhotoActivity with this fragment as its
 * callback. Every callback reloads the image from the path it is given, and the check button
 * returns the latest path and size.
 */
public class EditPhotoFragment extends d_2 implements EditAdapter.OnEditClickListener,
        d.f.a.e_2,
        com.hoanganhtuan95ptit.fillter.e_2,
        a,
        com.hoanganhtuan95ptit.saturation.a,
        b_2,
        com.hoanganhtuan95ptit.contrast.b_2 {

    ImageView photoView;
    AVLoadingIndicatorView loadingView;
    RecyclerView editListView;
    ImageView cancelView;
    ImageView checkView;


    private String imagePath;
    int width;
    int height;


    public EditPhotoFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the path under "inputUrl", the key initViews reads back. Without it no image is
     * loaded.
     */
    public static EditPhotoFragment newInstance(String url) {
        EditPhotoFragment fragment = new EditPhotoFragment();
        Bundle args = new Bundle();
        args.putString("inputUrl", url);
        fragment.o1(args);
        return fragment;
    }

    @Override
    public void h0(@Nullable Bundle savedInstanceState) {
        super.h0(savedInstanceState);
    }

    @Nullable
    @Override
    public View r0(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_photo, container, false);
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        photoView = view.findViewById(R.id.ivPhotoView);
        loadingView = view.findViewById(R.id.ivLoadingEdit);
        editListView = view.findViewById(R.id.listEdit);
        cancelView = view.findViewById(R.id.ivCancel);
        checkView = view.findViewById(R.id.ivCheck);

        EditAdapter editAdapter = new EditAdapter(t());
        editAdapter.setOnEditClickListener(this);
        editListView.setLayoutManager(new LinearLayoutManager(t(), LinearLayoutManager.HORIZONTAL, false));
        editListView.setAdapter(editAdapter);
        RecyclerSnapHelper recyclerSnapHelper = new RecyclerSnapHelper();

        recyclerSnapHelper.b(editListView);

        // The order of these calls is the order of the tools in the strip.
        editAdapter.addItem(EditTool.Crop);
        editAdapter.addItem(EditTool.Filter);
        editAdapter.addItem(EditTool.Rotate);
        editAdapter.addItem(EditTool.Saturation);
        editAdapter.addItem(EditTool.Brightness);
        editAdapter.addItem(EditTool.Contrast);

        // Starts hidden. The load callbacks show it and hide it again.
        hideLoading();
        // With no arguments, imagePath stays null and width and height stay 0, and the check
        // button returns those values.
        if (z() != null) {
            imagePath = z().getString("inputUrl");
            loadImage(imagePath);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t().finish();
            }
        });
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // width and height come from the last bitmap delivered, so they are 0 if none has
                // arrived yet.
                Intent intent = new Intent();
                intent.putExtra("path", imagePath);
                intent.putExtra("height", height);
                intent.putExtra("width", width);

                t().setResult(Activity.RESULT_OK, intent);
                t().finish();
            }
        });
    }

    @Override
    public void onEditClick(EditTool tool) {
        switch (tool) {
            // Each case requires the host to be an EditPhotoActivity and passes the current
            // imagePath. Edits chain, so each tool starts from the previous tool's output.
            case Crop:
                ((EditPhotoActivity) t()).addFragment(c_2.H1(imagePath, EditPhotoFragment.this));
                break;
            case Filter:
                ((EditPhotoActivity) t()).addFragment(com.hoanganhtuan95ptit.fillter.c_2.K1(imagePath, EditPhotoFragment.this));
                break;
            case Rotate:
                ((EditPhotoActivity) t()).addFragment(com.hoanganhtuan95ptit.rotate.d_2.K1(imagePath, EditPhotoFragment.this));
                break;
            case Saturation:
                ((EditPhotoActivity) t()).addFragment(com.hoanganhtuan95ptit.saturation.d_2.K1(imagePath, EditPhotoFragment.this));
                break;
            case Brightness:
                ((EditPhotoActivity) t()).addFragment(com.hoanganhtuan95ptit.brightness.a.K1(imagePath, EditPhotoFragment.this));
                break;
            case Contrast:
                ((EditPhotoActivity) t()).addFragment(com.hoanganhtuan95ptit.contrast.a.K1(imagePath, EditPhotoFragment.this));
                break;
        }
    }

    /**
     * These six overrides all feed loadImage, so any tool's output path becomes the new imagePath.
     */
    @Override
    public void d(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void e(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void m(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void c(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void g(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void i(String imagePath) {
        loadImage(imagePath);
    }


    private void showLoading() {
        if (loadingView != null) {
            loadingView.i();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.h();
        }
    }


    @Override
    public void u0() {
        super.u0();
    }


    private void loadImage(String inputUrl) {
        // The path is taken at once, before decoding. width and height change only when a bitmap
        // is delivered.
        imagePath = inputUrl;
        e.b.b_2.l(imagePath).m(inputPath -> {
            return loadBitmap(inputPath);
        }).s(e.b.m.a.b()).n(e.b.f.b.a.a()).b(new e.b.d_2<Bitmap>() {
            @Override
            public void a() {
                System.out.println(">>> hide loading.....");
                hideLoading();
            }

            @Override
            public void d(e.b.g.b_2 d) {
                System.out.println(">>> show loading.....");
                // Loading is shown from the d callback and hidden from the a callback.
                showLoading();
            }

            @Override
            public void g(Bitmap bitmap) {
                photoView.setImageBitmap(bitmap);
                // Recorded here for the result intent sent by the check button.
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }

            @Override
            public void f(Throwable t) {

            }
        });
    }

    private Bitmap loadBitmap(String inputPath) {
        return decodeBitmap(inputPath);
    }

    private Bitmap decodeBitmap(String inputPath) {
        // Decodes from the path first, then passes the result through ImageUtils.prepareBitmap.
        return ImageUtils.prepareBitmap(ImageUtils.decodeFromPath(inputPath));
    }

}
