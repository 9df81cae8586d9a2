package lorravan.com.componentlibrary.photoselector.model;

import java.io.Serializable;

/**
 * One opinion given on a common-form field.
 */
public class Opintions implements Serializable {

}
