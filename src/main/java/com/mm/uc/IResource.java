/*
 * Each method takes a view and sets its content or background itself, returning nothing, so the
 * implementation alone decides what the control shows.
 */
package com.mm.uc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The images, texts and backgrounds a play window's cells show.
 */
public interface IResource {
    /**
     * PlayWindowResource looks up an attribute by each constant's name(), so renaming a constant
     * changes which XML attribute it reads.
     */
    enum ResourceType {
        Open_Image, Replay_Image, Reflash_Image, HelpBack_Text,
        Cloud_LeftImage, Cloud_RightImage, Cloud_UpImage, Cloud_DownImage,
        Cloud_LeftUpImage, Cloud_LeftDownImage, Cloud_RightUpImage, Cloud_RightDownImage,
        Cloud_InImage, Cloud_OutImage
    }

    void setOfflineText(TextView view);

    void setControlImage(ResourceType type, ImageView view);

    void setControlText(ResourceType type, TextView view);

    void setPlayWinBackground(View view);

    void setSurfaceNormalBackground(View view);

    void setSurfaceFocusBackground(View view);
}
