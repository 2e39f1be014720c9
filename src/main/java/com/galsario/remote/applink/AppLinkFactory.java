/*
 * Creates the link variant that matches a URI's origin; each method wraps the URI in one concrete
 * AppLinkBase subtype and keeps no state. Three of the variants also receive an AppLinkProvider,
 * which may be null, and createAppLink yields the plain AppLink.
 */
package com.galsario.remote.applink;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.applink.cachatto.CachattoAppLink;

import external.ExternalAppLink;
import managed.ManagedAppLink;
import standalone.StandaloneAppLink;

public class AppLinkFactory {

    public static AppLinkBase createStandaloneLink(@NonNull Uri uri) {
        return new StandaloneAppLink(uri);
    }

    public static AppLinkBase createExternalLink(@NonNull Uri uri, @Nullable AppLinkProvider appLinkProvider) {
        return new ExternalAppLink(uri, appLinkProvider);
    }

    public static AppLinkBase createCachattoLink(@NonNull Uri uri, @Nullable AppLinkProvider appLinkProvider) {
        return new CachattoAppLink(uri, appLinkProvider);
    }

    public static AppLinkBase createManagedLink(@NonNull Uri uri, @Nullable AppLinkProvider appLinkProvider) {
        return new ManagedAppLink(uri, appLinkProvider);
    }

    public static AppLinkBase createAppLink(@NonNull Uri uri) {
        return new AppLink(uri);
    }
}
