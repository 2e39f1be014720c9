package com.galsario.remote.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galsario.fulong.FeatureSet;
import com.galsario.remote.R;
import com.galsario.remote.applink.AppLink;
import com.galsario.remote.applink.AppLinkBase;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.utils.ResourceIconProvider;
import com.galsario.remote.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to see if there is built-in support to pin shortcuts on the home launcher, and to create shortcut information that asks the user to pin it on the home launcher.
 * <p>
 * public boolean isPinShortcutSupported()
 * tell if this environment supports to pin shortcuts in launcher through {@link ShortcutManager}
 * <p>
 * public findPinnedShortcut()
 * translate id to a pinned {@link ShortcutInfo} of {@link ShortcutManager}
 * <p>
 * public createShortcut(String id,ServerItem serverItem)
 * Main logic to translate {@link ServerItem} and id to {@link ShortcutInfo} for {@link ShortcutManager}, then updates the already pinned item or
 * requests the launcher to pin a new one.
 */
public class ServerShortcutCreator {
    /**
     * Capability bits OR-ed together by buildFlags and sent as the access permission in the view
     * link. Each is a distinct power of two, so they never overlap.
     */
    public static final int FLAG_FILE_TRANSFER = 0x0001;
    public static final int FLAG_AUDIO = 0x0002;
    public static final int FLAG_REMOTE_CONTROL = 0x0004;
    public static final int FLAG_STREAM = 0x0008;

    private final Context context;
    private final String productLine;
    private final FeatureSet backendCap;
    private final Logger logger = LoggerFactory.getLogger("ST-Detail");

    private static final String PRODUCT_LINE_STB = "stb";
    private static final String PRODUCT_LINE_STE = "ste";
    private static final String PRODUCT_LINE_STP = "stp";

    public ServerShortcutCreator(Context context, String productLine, FeatureSet backendCap) {
        this.context = context;
        this.productLine = productLine;
        this.backendCap = backendCap;
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, for launchers that are
     * given a bitmap icon instead of a resource id.
     */
    private Bitmap loadBitmap(final int imageRes) {
        final Drawable drawable = ContextCompat.getDrawable(context, imageRes);
        final Canvas canvas = new Canvas();
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Special-type servers without file transfer get no bits at all (0). Otherwise each capability
     * sets its own bit, e.g. file transfer plus remote control gives 0x0001 | 0x0004 = 5. In this
     * path a special-type server always gets FLAG_STREAM.
     */
    private int buildFlags(@NonNull ServerInfo serverInfo) {
        if (serverInfo.isSpecialType() && !serverInfo.canFileTransfer()) {
            return 0;
        }
        int flag = 0;
        if (serverInfo.canFileTransfer()) {
            flag |= ServerShortcutCreator.FLAG_FILE_TRANSFER;
        }
        if (serverInfo.canRemoteControl()) {
            flag |= ServerShortcutCreator.FLAG_REMOTE_CONTROL;
        }
        if (serverInfo.canAudio()) {
            flag |= ServerShortcutCreator.FLAG_AUDIO;
        }
        if (serverInfo.canStream(backendCap)
                || serverInfo.isSpecialType()) {
            flag |= ServerShortcutCreator.FLAG_STREAM;
        }
        return flag;
    }

    /**
     * The product line string is matched case-insensitively: stb -> 0, ste -> 1, stp -> 2. Any
     * other value falls back to 0 and logs a warning.
     */
    private Intent buildViewIntent(String shortcutId, String pcName, int deviceType, Integer permission, String guid, boolean isSSH) {
        int productLine;
        if (PRODUCT_LINE_STB.equalsIgnoreCase(this.productLine)) {
            productLine = 0;
        } else if (PRODUCT_LINE_STE.equalsIgnoreCase(this.productLine)) {
            productLine = 1;
        } else if (PRODUCT_LINE_STP.equalsIgnoreCase(this.productLine)) {
            productLine = 2;
        } else {
            productLine = 0;
            logger.warn("unsupported product-line:{}", this.productLine);
        }


        AppLink.AppLinkBuilder appLinkBuilder = new AppLink.AppLinkBuilder(productLine);
        appLinkBuilder.setUuid(guid);
        appLinkBuilder.setComputerName(pcName);
        if (isSSH) {
            appLinkBuilder.setSessionType("ssh");
        }

        // SSH links with zero permission carry only uuid, name and session type. Since isSSH is
        // the special-type flag, a special server without file transfer (flags 0) gets no shortcut
        // id, device type or permission.
        if (!isSSH || permission != 0) {
            appLinkBuilder.setShortcut(shortcutId);
            appLinkBuilder.setServerDeviceType(deviceType);
            appLinkBuilder.setAccessPermission(permission);
        }

        AppLinkBase appLinkBase = appLinkBuilder.build();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.setData(appLinkBase.uri);
        return intent;
    }


    @SuppressLint("NewApi")
    public void createShortcut(String shortcutId, ServerItem serverItem) {
        if (StringUtils.isEmpty(shortcutId) || serverItem == null) {
            logger.warn("id or serverItem is null");
            return;
        }

        final ServerInfo serverInfo = serverItem.getServerInfo();
        if (serverInfo == null) {
            logger.warn("server is null");
            return;
        }

        final String name = serverInfo.getName();
        final String guid = serverInfo.getUuid();
        final int serverType = serverInfo.getServerType();
        // These are capability bits from buildFlags, not a separate permission value.
        final int permission = buildFlags(serverInfo);

        // The pinned state is read before building, so the same id decides between update and new
        // pin request.
        final ShortcutInfo pinnedShortcut = findPinnedShortcut(shortcutId);
        final boolean alreadyPinned = pinnedShortcut != null;



        final Icon icon;
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            // Xiaomi launchers get a rendered bitmap instead of a resource icon
            icon = Icon.createWithBitmap(loadBitmap(ResourceIconProvider.getIconRes(serverType)));
        } else {
            icon = Icon.createWithResource(context, ResourceIconProvider.getIconRes(serverType));
        }

        ShortcutInfo shortcutInfo
                = new ShortcutInfo.Builder(context, shortcutId)
                .setShortLabel(name)
                .setIntent(buildViewIntent(shortcutId, name, serverType, permission, guid, serverInfo.isSpecialType()))
                .setIcon(icon)
                .build();

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // updateShortcuts only changes shortcuts the launcher already knows. A new id must go
        // through requestPinShortcut, which lets the user confirm. The null callback means the
        // user's choice is never reported back.
        if (alreadyPinned) {
            shortcutManager.updateShortcuts(Arrays.asList(shortcutInfo));
            Toast.makeText(context, R.string.shortcut_updated, Toast.LENGTH_SHORT).show();
        } else {
            shortcutManager.requestPinShortcut(shortcutInfo, null);
        }
    }

    /**
     * Returns the pinned shortcut with the given id, or null if none is pinned.
     */
    @SuppressLint("NewApi")
    public ShortcutInfo findPinnedShortcut(String id) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

        List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
        for (ShortcutInfo shortcutInfo : pinnedShortcuts) {
            if (shortcutInfo.getId().equals(id)) {
                return shortcutInfo;
            }
        }
        return null;
    }

    /**
     * Pinning needs API 26. Below that, or with no ShortcutManager service, this returns false.
     */
    public boolean isPinShortcutSupported() {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null)
            return false;
        return shortcutManager.isRequestPinShortcutSupported();
    }
}
