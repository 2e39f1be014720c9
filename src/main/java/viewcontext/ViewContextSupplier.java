package viewcontext;

import android.content.Context;
import android.view.View;

import java.util.function.Supplier;

/**
 * Lends the context of a host view's screen until cancelled. The context is asked for lazily on
 * each {@link #get()}; after {@link #cancel()} it gives null and drops both references.
 */
public class ViewContextSupplier implements Supplier<Context>, Cancellable {
    private View hostView;
    private Supplier<Context> contextSupplier;

    public ViewContextSupplier(View hostView, Supplier<Context> contextSupplier) {
        this.hostView = hostView;
        this.contextSupplier = contextSupplier;
    }

    @Override
    public synchronized Context get() {
        return contextSupplier == null ? null : contextSupplier.get();
    }

    public synchronized View getHostView() {
        return hostView;
    }

    @Override
    public synchronized void cancel() {
        hostView = null;
        contextSupplier = null;
    }
}
