/*
 * Filters vault entries by keyword and turns a vault task response into VaultItem objects.
 * decodeItems asks a VaultProvider to decrypt the response's secrets with its AES key, then parses
 * the plaintext as a JSON array of VaultItemJson. Each entry is rebuilt through
 * VaultItem.VaultItemBuilder. filterItems narrows such a list by case-insensitive substring
 * matching, and buildVaultUrl appends a fixed query string naming one computer.
 */
package com.galsario.remote.vault;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.galsario.fulong.json.FulongVaultJson;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.json.GsonHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultSearch {
    private static final Logger log = LoggerFactory.getLogger("ST-Vault");

    /**
     * Lower-cases both sides with Locale.US, so the match does not depend on the device language.
     * Example: keyword "pc" matches "Office-PC1". A field that StringUtils.isEmpty rejects never
     * matches.
     */
    private static boolean containsIgnoreCase(String str, String keyword) {
        return !StringUtils.isEmpty(str) && str.toLowerCase(Locale.US)
                .contains(keyword.toLowerCase(Locale.US));
    }

    public static List<VaultItem> filterItems(@NonNull List<VaultItem> items, String keyword) {
        // When the list is empty or the keyword is empty, the same list object is returned, not a
        // copy.
        if (items.isEmpty() || StringUtils.isEmpty(keyword)) {
            return items;
        }

        List<VaultItem> result = new ArrayList<>();
        for (VaultItem item : items) {
            // Title, username, computer name, host and OS domain are searched, but the IP address
            // is not. The first matching field short-circuits the rest, and result keeps the input
            // order.
            boolean contain = containsIgnoreCase(item.getTitle(), keyword)
                    || containsIgnoreCase(item.getUsername(), keyword)
                    || containsIgnoreCase(item.getComputerName(), keyword)
                    || containsIgnoreCase(item.getHost(), keyword)
                    || containsIgnoreCase(item.getOsDomain(), keyword);
            if (contain) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Only computer_name is filled in, and the name is percent-encoded. Example: url "/vault"
     * with "PC1" gives "/vault?title=&computer_name=PC1&username=&os_domain=".
     */
    public static String buildVaultUrl(String url, String computerName) {
        // Uri.encode turns a space into %20, so "PC 1" becomes computer_name=PC%201.
        String params = String.format("?title=&computer_name=%s&username=&os_domain=", Uri.encode(computerName));
        return url + params;
    }

    /**
     * Any exception from decryption or parsing is caught and logged, so this never throws. It
     * returns whatever entries were added before the failure, which may be none.
     */
    public static List<VaultItem> decodeItems(FulongVaultJson item, VaultProvider vault) {
        List<VaultItem> items = new ArrayList<>();
        try {
            // Get the aes_key and secrets strings
            String aesKey = item.getAesKey();
            String secrets = item.getSecrets();

            // Decrypt secrets
            String decrypted = vault.decrypt(aesKey, secrets);

            // Parse decrypted string to JsonArray
            JsonArray itemJsonArray = GsonHolder.get().fromJson(decrypted, JsonArray.class);
            for (int i = 0; i < itemJsonArray.size(); i++) {
                // Parse each item
                VaultItemJson vaultItem = GsonHolder.get().fromJson(itemJsonArray.get(i), VaultItemJson.class);
                // Array elements that parse to null, or that have no computer name, are skipped
                // instead of failing the whole decode.
                if (vaultItem == null || vaultItem.getComputerName() == null) continue;

                items.add(new VaultItem.VaultItemBuilder()
                        .setTitle(vaultItem.getTitle())
                        .setUsername(vaultItem.getUsername())
                        .setComputerName(vaultItem.getComputerName())
                        .setIpAddress(vaultItem.getIpAddress())
                        .setHost(vaultItem.getHost())
                        .setOsDomain(vaultItem.getOsDomain()).build());
            }
        } catch (Exception e) {
            log.error("decode data error!", e);
        }

        return items;
    }
}
