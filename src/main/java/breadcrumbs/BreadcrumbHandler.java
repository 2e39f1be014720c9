package breadcrumbs;

import androidx.annotation.O_2;

/** Handler for breadcrumb events. */
public interface BreadcrumbHandler {

  /**
   * Called for a breadcrumb event.
   *
   * @param breadcrumbInfo A short text description of the event.
   */
  void handleBreadcrumb(@O_2 String breadcrumbInfo);
}
