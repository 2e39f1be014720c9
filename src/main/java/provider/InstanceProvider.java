package provider;

/** Hands out the object that stands for it (e.g. the application behind a wrapper). */
public interface InstanceProvider {
    Object get();
}
