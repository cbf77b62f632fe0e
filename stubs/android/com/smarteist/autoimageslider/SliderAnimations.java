// Stand-in for com.smarteist.autoimageslider.SliderAnimations: the slider library is not served
// in this build. Only the value the app uses; the stand-in pager uses ViewPager's plain paging.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
