package app.view;

import android.view.View;

/**
 * Function0 giving the view: the seed of the ancestor chain the key accessibility bounds are
 * scaled by. kind is kept as given; kind 0 is the only one in use.
 */
public final class ViewProvider implements C.a_2 {
    public final int kind;
    public final View view;

    public ViewProvider(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final Object a() {
        return this.view;
    }
}
