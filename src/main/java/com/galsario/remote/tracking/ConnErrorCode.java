/*
 * Packs a connection error into one int made of four bit fields and prints it as uppercase hex.
 * Values are staged through the nested Builder, whose byte setters convert each byte to 0–255.
 * build() hands the staged object to the private copy constructor, which range-checks each field
 * in turn and throws IllegalArgumentException at the first one out of range.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnErrorCode {

    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Bit layout used by pack(): sslErr in bits 0–3, errno in bits 4–11, type in bits 12–15 and
     * reserved in bits 16–19.
     */
    private int reserved;
    private int type;
    private int errno;
    private int sslErr;

    public enum ConnErrorType {

        TYPE_UNKNOWN(0),

        TYPE_RELAY_NOT_READY(1),

        TYPE_RELAY_BUSY(2),

        TYPE_SOCKET_TIMEOUT(3),

        TYPE_SOCKET_EOF(4),

        TYPE_BAD_PROTOCOL(5),

        TYPE_SOCKET_SSL_UNRECOVERABLE(6),

        TYPE_SOCKET_UNREACH(7),

        TYPE_MAX(15);

        public int getCode() {
            return code;
        }

        private final int code;

        ConnErrorType(int code) {
            this.code = code;
        }
    }

    /**
     * Example: type 3, errno 0x6E, sslErr 0 and reserved 0 give 0x3000 | 0x6E0 = 0x36E0, printed
     * as "36E0". Leading zero fields are not padded.
     */
    private int pack() {
        return (sslErr) | (errno << 4) | (type << 12) | (reserved << 16);
    }

    /**
     * Masking reads a byte as 0–255, so byte -1 becomes 255 rather than -1.
     */
    public static int toUnsigned(byte b) {
        return b & 0xff;
    }

    @Override
    public String toString() {
        return Integer.toHexString(pack()).toUpperCase();
    }

    private ConnErrorCode() {
    }

    private ConnErrorCode(ConnErrorCode errorCode) throws IllegalArgumentException {
        int MAX_RESERVED = 0xf;
        // Each limit matches its field's bit width, so no field spills into its neighbour. Byte
        // setters can yield values up to 255, so reserved, type and sslErr can exceed 0xf and
        // throw here.
        if (errorCode.reserved <= MAX_RESERVED) {
            reserved = errorCode.reserved;
        } else {
            logger.warn("reserved:{}, max:{}", errorCode.reserved, MAX_RESERVED);
            throw new IllegalArgumentException("Bad reserved filed");
        }

        int MAX_TYPE = 0xf;
        if (errorCode.type <= MAX_TYPE) {
            type = errorCode.type;
        } else {
            logger.warn("type:{}, max:{}", errorCode.type, MAX_TYPE);
            throw new IllegalArgumentException("Bad type filed");
        }

        int MAX_ERRNO = 0xff;
        if (errorCode.errno <= MAX_ERRNO) {
            errno = errorCode.errno;
        } else {
            logger.warn("errno:{}, max:{}", errorCode.errno, MAX_ERRNO);
            throw new IllegalArgumentException("Bad errno filed");
        }

        int MAX_SSL_ERR = 0xf;
        if (errorCode.sslErr <= MAX_SSL_ERR) {
            sslErr = errorCode.sslErr;
        } else {
            logger.warn("sslErr:{}, max:{}", errorCode.sslErr, MAX_SSL_ERR);
            throw new IllegalArgumentException("Bad sslErr filed");
        }
    }

    public static class Builder {

        /**
         * Staged values live here. Each build() copies them into a new checked object, so one
         * builder can produce several codes.
         */
        private final ConnErrorCode errorCode = new ConnErrorCode();

        public ConnErrorCode build() throws IllegalArgumentException {
            return new ConnErrorCode(errorCode);
        }

        public Builder setErrno(byte errno) {
            errorCode.errno = toUnsigned(errno);
            return this;
        }

        public Builder setReserved(byte reserved) {
            errorCode.reserved = toUnsigned(reserved);
            return this;
        }

        public Builder setSslErr(byte sslErr) {
            errorCode.sslErr = toUnsigned(sslErr);
            return this;
        }

        public Builder setType(byte type) {
            errorCode.type = toUnsigned(type);
            return this;
        }

        public Builder setType(ConnErrorType type) {
            errorCode.type = type.getCode();
            return this;
        }
    }
}
