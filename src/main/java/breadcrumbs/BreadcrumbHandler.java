package breadcrumbs;

import androidx.annotation.NonNull;

/** Handler for breadcrumb events. */
public interface BreadcrumbHandler {

  /**
   * Called for a breadcrumb event.
   *
   * @param breadcrumbInfo A short text description of the event.
   */
  void handleBreadcrumb(@NonNull String breadcrumbInfo);
}
