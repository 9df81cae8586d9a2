package lorravan.com.componentlibrary.photoselector.myinterface;

/**
 * A receiver of photo-selector results kept by BookInit (setmCallBackImageSelectImpOne).
 */
public interface CallBackImageSelectImpOne {
}
