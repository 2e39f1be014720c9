/*
 * Registrar that never keeps the handler, null or not; each call only writes a debug log line
 * saying registration could not be done.
 */
package breadcrumbs;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.Logger;

public class LoggingBreadcrumbRegistrar implements BreadcrumbRegistrar {

  @Override
  public void registerBreadcrumbHandler(@Nullable BreadcrumbHandler handler) {
    Logger.getLogger().d("Could not register handler for breadcrumbs events.");
  }
}
