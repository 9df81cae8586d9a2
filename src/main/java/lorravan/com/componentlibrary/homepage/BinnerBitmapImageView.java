/*
 * Bundles an ImageView with the app id, caption, display order, avatar URL and background image
 * URL that go with the image shown in it.
 */
package lorravan.com.componentlibrary.homepage;

import android.widget.ImageView;

public class BinnerBitmapImageView {
    public ImageView mImageView;
    public String appid;
    public String Caption;
    public int FavDisOrder;
    public String avatarUrl;
    public String BackGroundImageURL;

    public BinnerBitmapImageView(ImageView mBitmap, String appid, String Caption, String FavDisOrder, String avatarUrl, String BackGroundImageURL) {
        mImageView = mBitmap;
        this.appid = appid;
        this.Caption = Caption;
        // The order arrives as text and is parsed here, so "3" gives 3, while a null, empty or
        // non-numeric string throws NumberFormatException from the constructor.
        this.FavDisOrder = Integer.parseInt(FavDisOrder);
        this.avatarUrl = avatarUrl;
        this.BackGroundImageURL = BackGroundImageURL;
    }
}
