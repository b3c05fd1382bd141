// Stand-in for GalleryFinal 1.4.x cn.finalteam.galleryfinal.model.PhotoInfo: one picked photo.
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
