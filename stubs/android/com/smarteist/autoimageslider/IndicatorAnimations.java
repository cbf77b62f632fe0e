// Stand-in for com.smarteist.autoimageslider.IndicatorAnimations: the slider library is not
// served in this build. Only the value the app uses; the stand-in indicator does not animate.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    SLIDE
}
