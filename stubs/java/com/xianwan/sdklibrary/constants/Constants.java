/* Stand-in for the Xianwan SDK's Constants: the storage permissions its downloads need. */
package com.xianwan.sdklibrary.constants;

import android.Manifest;

public class Constants {
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
