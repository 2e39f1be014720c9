package breadcrumbs;

import androidx.annotation.Q_2;

import com.google.firebase.crashlytics.internal.g_2;

public class LoggingBreadcrumbRegistrar implements BreadcrumbRegistrar {

  @Override
  public void registerBreadcrumbHandler(@Q_2 BreadcrumbHandler handler) {
    g_2.f().b("Could not register handler for breadcrumbs events.");
  }
}
