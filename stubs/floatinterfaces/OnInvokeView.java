// Stand-in for EasyFloat's OnInvokeView (the float window library is not served): gets the float
// window's inflated layout once, to bind its views.
package floatinterfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
