package breadcrumbs;

import androidx.annotation.Nullable;

public interface BreadcrumbRegistrar {

  /**
   * Registers a {@link BreadcrumbHandler} for breadcrumb events.
   *
   * @param handler The {@link BreadcrumbHandler} to register.
   */
  void registerBreadcrumbHandler(@Nullable BreadcrumbHandler handler);
}
