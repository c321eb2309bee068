/*
 * Runs a photo editing screen inside EditPhotoActivity. It shows the image whose path arrives as
 * the "inputUrl" argument, offers a horizontal, snapping list of six tools, and, when a tool is
 * chosen, adds that tool's editor fragment to the host with this fragment as its listener. Each
 * editor's completion callback hands back a new path, and loadImage decodes it on an IO thread and
 * shows it on the main thread. The shared imagePath field is what the next tool receives, so edits
 * build on one another. The check button returns the last path and size with RESULT_OK, while
 * cancel finishes without setting a result here.
 */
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

import androidx.fragment.app.Fragment;

import com.fennolor.gallery.EditPhotoActivity;
import com.fennolor.gallery.R;
import com.fennolor.gallery.adapter.EditAdapter;
import com.fennolor.gallery.model.EditTool;
import com.fennolor.gallery.utils.ImageUtils;
import com.fennolor.gallery.utils.RecyclerSnapHelper;
import com.hoanganhtuan95ptit.brightness.OnBrightnessListener;
import com.hoanganhtuan95ptit.rotate.OnRotateListener;
import com.wang.avi.AVLoadingIndicatorView;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.hoanganhtuan95ptit.crop.CropFragment;

public class EditPhotoFragment extends Fragment implements EditAdapter.OnEditClickListener,
        com.hoanganhtuan95ptit.crop.OnCropListener,
        com.hoanganhtuan95ptit.fillter.OnFilterListener,
        OnRotateListener,
        com.hoanganhtuan95ptit.saturation.OnSaturationListener,
        OnBrightnessListener,
        com.hoanganhtuan95ptit.contrast.OnContrastListener {

    ImageView photoView;
    AVLoadingIndicatorView loadingView;
    RecyclerView editListView;
    ImageView cancelView;
    ImageView checkView;


    /**
     * Set from the arguments, then replaced at the start of every loadImage call, before decoding,
     * so it follows the newest path even when that decode fails.
     */
    private String imagePath;
    /**
     * width and height change only on a successful decode, so they stay 0 until the first image
     * loads.
     */
    int width;
    int height;


    public EditPhotoFragment() {
        // Required empty public constructor
    }

    /**
     * The "inputUrl" key must match the one read in initViews.
     */
    public static EditPhotoFragment newInstance(String url) {
        EditPhotoFragment fragment = new EditPhotoFragment();
        Bundle args = new Bundle();
        args.putString("inputUrl", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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

        EditAdapter editAdapter = new EditAdapter(getActivity());
        editAdapter.setOnEditClickListener(this);
        editListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        editListView.setAdapter(editAdapter);
        RecyclerSnapHelper recyclerSnapHelper = new RecyclerSnapHelper();

        recyclerSnapHelper.attachToRecyclerView(editListView);

        // The order of these calls sets the order of the tools in the list.
        editAdapter.addItem(EditTool.Crop);
        editAdapter.addItem(EditTool.Filter);
        editAdapter.addItem(EditTool.Rotate);
        editAdapter.addItem(EditTool.Saturation);
        editAdapter.addItem(EditTool.Brightness);
        editAdapter.addItem(EditTool.Contrast);

        // Starts with the indicator hidden, and loadImage shows it again when it subscribes.
        hideLoading();
        // Without arguments, no image is loaded and imagePath stays null.
        if (getArguments() != null) {
            imagePath = getArguments().getString("inputUrl");
            loadImage(imagePath);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult from this fragment.
                getActivity().finish();
            }
        });
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the latest imagePath together with the size of the last bitmap that
                // decoded successfully, or 0 and 0 if none did.
                Intent intent = new Intent();
                intent.putExtra("path", imagePath);
                intent.putExtra("height", height);
                intent.putExtra("width", width);

                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onEditClick(EditTool tool) {
        // Each case casts the host to EditPhotoActivity and passes the current imagePath, which
        // makes the chosen tool work on the result of any earlier edit.
        switch (tool) {
            case Crop:
                ((EditPhotoActivity) getActivity()).addFragment(CropFragment.create(imagePath, EditPhotoFragment.this));
                break;
            case Filter:
                ((EditPhotoActivity) getActivity()).addFragment(com.hoanganhtuan95ptit.fillter.FilterFragment.create(imagePath, EditPhotoFragment.this));
                break;
            case Rotate:
                ((EditPhotoActivity) getActivity()).addFragment(com.hoanganhtuan95ptit.rotate.RotateFragment.create(imagePath, EditPhotoFragment.this));
                break;
            case Saturation:
                ((EditPhotoActivity) getActivity()).addFragment(com.hoanganhtuan95ptit.saturation.SaturationFragment.create(imagePath, EditPhotoFragment.this));
                break;
            case Brightness:
                ((EditPhotoActivity) getActivity()).addFragment(com.hoanganhtuan95ptit.brightness.BrightnessFragment.create(imagePath, EditPhotoFragment.this));
                break;
            case Contrast:
                ((EditPhotoActivity) getActivity()).addFragment(com.hoanganhtuan95ptit.contrast.ContrastFragment.create(imagePath, EditPhotoFragment.this));
                break;
        }
    }

    /**
     * All six completion callbacks funnel into loadImage with the returned path, which updates
     * imagePath and the preview.
     */
    @Override
    public void onCropPhotoCompleted(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void onFilterPhotoCompleted(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void onRotatePhotoCompleted(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void onSaturationPhotoCompleted(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void onBrightnessPhotoCompleted(String imagePath) {
        loadImage(imagePath);
    }

    @Override
    public void onContrastPhotoCompleted(String imagePath) {
        loadImage(imagePath);
    }


    /**
     * The null checks cover calls made before initViews has bound loadingView.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.smoothToShow();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.smoothToHide();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    private void loadImage(String inputUrl) {
        imagePath = inputUrl;
        // Observable.just captures the path at call time. The map that decodes runs on the IO
        // scheduler, and the callbacks run on the main thread. If loadBitmap returns null, RxJava
        // 2 rejects the null and delivers it to onError.
        Observable.just(imagePath).map(inputPath -> {
            return loadBitmap(inputPath);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onComplete() {
                System.out.println(">>> hide loading.....");
                hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
                System.out.println(">>> show loading.....");
                // Loading is shown from the onSubscribe callback and hidden from the onComplete callback.
                showLoading();
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // The bitmap is displayed and its size is stored for the result intent.
                photoView.setImageBitmap(bitmap);
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }

            @Override
            public void onError(Throwable t) {
                // On failure only the indicator is hidden, and the previous bitmap, width and
                // height stay in place.
                hideLoading();
            }
        });
    }

    private Bitmap loadBitmap(String inputPath) {
        return decodeBitmap(inputPath);
    }

    /**
     * Decodes the file at the path, then passes that bitmap through ImageUtils.prepareBitmap, and
     * the result is what gets displayed.
     */
    private Bitmap decodeBitmap(String inputPath) {
        return ImageUtils.prepareBitmap(ImageUtils.decodeFromPath(inputPath));
    }

}
