package cn.mivirix.ime;

import android.inputmethodservice.InputMethodService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The system's part of hiding: a service asking to hide itself gets its window hidden, as the system does. */
@Implements(InputMethodService.class)
public class HostSystem {
    @RealObject
    private InputMethodService service;

    @Implementation
    public void requestHideSelf(int flags) {
        service.hideWindow();
    }
}
