/*
 * Photo tab: the grid lists MediaStore images, up to 50 may be chosen, and apply opens
 * SendPhotosActivity with their file paths.
 */
package com.calmevio.smartphoto.ui;

import android.content.Intent;
import android.provider.MediaStore;

import com.smart.video.util.URITools;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.ui.MediaSelectionFragment;
import com.zhihu.matisse.internal.ui.MediaSelectionPhotoFragment;

import java.util.ArrayList;

/** The photo tab of the home screen: the phone's photos; apply sends the chosen ones (up to 50). */
public class MatissePhotoFragment extends MatisseMediaFragment {

    @Override
    protected MediaSelectionFragment newMediaFragment() {
        return new MediaSelectionPhotoFragment(this, new Album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI), this, this, this);
    }

    @Override
    public void resetSelectionSpec() {
        SelectionSpec.getInstance().maxSelectable = 50;
    }

    @Override
    public void stepIntoSendActivity() {
        ArrayList<String> photos = new ArrayList<>();
        // URITools.getByUri turns each content URI into a path, in the order the collection lists
        // them; with nothing chosen the list goes out empty.
        for (Item item : mSelected.asList()) photos.add(URITools.getByUri(requireContext(), item.uri));
        startActivity(new Intent(requireContext(), SendPhotosActivity.class).putStringArrayListExtra("photos", photos));
    }
}
