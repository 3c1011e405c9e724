// Stand-in for lwkandroid ImagePicker's ImagePickType: how many pictures a pick returns.
package com.lwkandroid.imagepicker.data;

public enum ImagePickType {
    /**
     * Only SINGLE exists here; the library also has MULTI and ONLY_CAMERA.
     */
    SINGLE
}
