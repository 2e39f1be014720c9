package viewcontext;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.function.Supplier;

/**
 * Supplies the context of a host view until cancelled; after cancel() it gives null and holds no
 * reference to the view.
 */
public class ViewContextSupplier implements Cancellable, Supplier<Context> {
    private volatile View hostView;
    private volatile Supplier<? extends Context> supplier;

    public ViewContextSupplier(View hostView, Supplier<? extends Context> supplier) {
        this.hostView = hostView;
        this.supplier = supplier;
    }

    @Nullable
    public View getHostView() {
        return hostView;
    }

    @Nullable
    @Override
    public Context get() {
        final Supplier<? extends Context> supplier = this.supplier;
        return supplier != null ? supplier.get() : null;
    }

    @Override
    public void cancel() {
        supplier = null;
        hostView = null;
    }
}
