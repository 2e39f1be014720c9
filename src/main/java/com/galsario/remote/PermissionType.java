/*
 * The two permission kinds: the AV record permission and file transfer.
 */
package com.galsario.remote;

public enum PermissionType {
    AV_RECORD_PERMISSION,
    FILE_TRANSFER_PERMISSION
}
