/*
 * Immutable set of inputs for an authentication step: a required account, an optional ConnectTask,
 * optional X509 certificates and an int type. Every instance is created by Builder.build, which
 * passes the builder to the private constructor; the constructor copies the four fields and
 * rejects a missing account. The static factories preset common combinations: forAccount uses type
 * 1, forAccountWithType uses type 2, and the rest take the caller's type.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.galsario.fulong.task.ConnectTask;

import java.security.cert.X509Certificate;

public class AuthParams {

    @Nullable
    private final ConnectTask task;
    private final AccountItem account;
    @Nullable
    private final X509Certificate[] certificates;
    private final int type;

    public static class Builder {
        private AccountItem account;
        private ConnectTask task;
        /**
         * Stays 0 when setType is never called.
         */
        private int type = 0;
        private X509Certificate[] certificates;

        public Builder setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public Builder() {
        }

        public AuthParams build() {
            return new AuthParams(this);
        }

        public Builder setCertificates(X509Certificate[] certificates) {
            this.certificates = certificates;
            return this;
        }

        public Builder setTask(ConnectTask task) {
            this.task = task;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }
    }

    public static AuthParams forAccount(@NonNull AccountItem accountItem) {
        return new Builder().setAccount(accountItem).setType(1).build();
    }

    public static AuthParams withCertificates(@NonNull AccountItem account, int type, @Nullable X509Certificate[] certificates) {
        // The explicit null task matches the builder's default, so the result equals one built
        // without setTask.
        return new Builder()
                .setAccount(account)
                .setTask(null)
                .setType(type)
                .setCertificates(certificates)
                .build();
    }

    public static AuthParams withTask(@NonNull AccountItem account, @Nullable ConnectTask task, int type) {
        return new Builder()
                .setAccount(account)
                .setTask(task)
                .setType(type)
                .build();
    }

    public static AuthParams forTask(@NonNull AccountItem account, @Nullable ConnectTask task, int type, @Nullable X509Certificate[] certificates) {
        return new Builder()
                .setAccount(account)
                .setTask(task)
                .setType(type)
                .setCertificates(certificates)
                .build();
    }


    public static AuthParams forAccountWithType(@NonNull AccountItem account) {
        return new Builder().setAccount(account).setType(2).build();
    }

    public AccountItem getAccount() {
        return account;
    }

    /**
     * Returns the same array reference that was given to the builder, with no copy, so changes to
     * it are shared.
     */
    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public ConnectTask getTask() {
        return task;
    }

    public int getType() {
        return type;
    }

    private AuthParams(Builder builder) {
        this.task = builder.task;
        this.type = builder.type;
        this.account = builder.account;
        this.certificates = builder.certificates;
        // The check runs after the copy, so build() on a builder without setAccount throws
        // IllegalArgumentException.
        if (null == this.account) {
            throw new IllegalArgumentException("IllegalArgumentException, account should not null");
        }


    }
}
