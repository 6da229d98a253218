/*
 * Shows device images in a horizontal strip and reports the one the user chooses. A loader fills
 * the shared image list, and the adapter is attached only when the loader delivers; the adapter's
 * clicks come back to onItemClick. Position 0 starts either a camera capture into a new file or a
 * system document picker, and that result returns through onActivityResult. Any other position is
 * reported at once as a file URI. cameraUri carries the capture target from the click to the
 * result.
 */
package com.selvevik.os11.mutitheme.free.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.adapter.GalleryAdapter;
import com.selvevik.os11.mutitheme.free.adapter.GalleryLoader;
import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.model.NamePair;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragment extends Fragment implements GalleryAdapter.OnItemClickListener {

    //list file image in gallery
    private ArrayList<NamePair> images;
    //recyclerView display all image in gallery
    private RecyclerView recyclerView;
    //uri of the photo taken by the camera
    private Uri cameraUri;

    /**
     * Every selection path calls it with isCrop true, so it must be set before the first click or
     * result arrives.
     */
    public ImageSelectListener listener;

    @Override
    public void onItemClick(int position, boolean isCamera) {
        if (position == 0) {//click to first item, camera or icon pick from gallery
            if (isCamera) {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                String path = Environment.getExternalStorageDirectory().toString() + "/message";
                File direct = new File(path);
                if (!direct.exists()) {
                    direct.mkdirs();
                }

                // The name is Message, then the current millisecond count, then .jpg, so captures
                // taken in different milliseconds get distinct files.
                File newFile = new File(path, "Message" + System.currentTimeMillis() + ".jpg");
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));

                // For a camera result, onActivityResult reads this field rather than the returned
                // intent.
                cameraUri = Uri.fromFile(newFile);

                startActivityForResult(camera, AppConstants.CAMERA_REQUEST);
            } else {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE asks for documents that can be
                // opened as streams, filtered to image MIME types.
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);

                startActivityForResult(Intent.createChooser(intent, "Select image"), AppConstants.PICK_IMAGE_REQUEST);
            }
        } else {
            // For tiles after the first, isCamera chooses which path of the NamePair, first or
            // second, is turned into a file URI.
            if (isCamera) {
                Uri uri = Uri.fromFile(new File(images.get(position).first));
                listener.onImageSelected(uri, true);
            } else {
                Uri uri = Uri.fromFile(new File(images.get(position).second));
                listener.onImageSelected(uri, true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //result for image pick request
        if (resultCode == Activity.RESULT_OK) {
            // Cancelled results fall through, so the listener hears nothing. A picked result is
            // null-checked because getData is read from it, while a camera result uses the stored
            // URI.
            if (requestCode == AppConstants.CAMERA_REQUEST) {
                listener.onImageSelected(cameraUri, true);
            } else if (requestCode == AppConstants.PICK_IMAGE_REQUEST && data != null) {
                listener.onImageSelected(data.getData(), true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The image list is created once per fragment instance, and the adapter holds this same
        // list object.
        super.onCreate(savedInstanceState);

        //assign list images in gallery
        images = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //initial recyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.gv_gallery);
        // Horizontal orientation makes the strip scroll sideways, and false keeps the item order
        // unreversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        //read all image files in gallery,and add to image list
        (new GalleryLoader(getActivity(), new GalleryLoader.OnImagesLoadedListener() {
            @Override
            public void onImagesLoaded(ArrayList<NamePair> list) {

                // The list is refilled, as a recreated view loads the gallery again, and the
                // adapter is built only once loading has delivered it.
                images.clear();
                images.addAll(list);

                GalleryAdapter adapter = new GalleryAdapter(getActivity(), images, GalleryFragment.this);

                // The adapter is set only when the loader delivers; until then the RecyclerView
                // has no adapter and shows nothing.
                recyclerView.setAdapter(adapter);
            }
        })).execute();
    }

    public interface ImageSelectListener {
        public void onImageSelected(Uri path, boolean isCrop);
    }
}
