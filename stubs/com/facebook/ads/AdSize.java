// Stand-in for the Facebook Audience Network SDK's AdSize (an ad service, not rebuilt here):
// only the size that CropImageActivity names.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
