package com.zalterix.managesystem2.client.model;

/**
 * A photo cell: its caption, its URL and whether it is the checked cell of the grid.
 */
public class ImageEntity {
    private String imgText;
    private String imgUrl;
    private boolean checked;

    public String getImgText() {
        return imgText;
    }

    public void setImgText(String imgText) {
        this.imgText = imgText;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
