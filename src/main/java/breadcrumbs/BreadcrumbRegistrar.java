package breadcrumbs;

import androidx.annotation.Q_2;

public interface BreadcrumbRegistrar {

  /**
   * Registers a {@link BreadcrumbHandler} for breadcrumb events.
   *
   * @param handler The {@link BreadcrumbHandler} to register.
   */
  void registerBreadcrumbHandler(@Q_2 BreadcrumbHandler handler);
}
