/*
 * Describes a login screen state as a loading or idle status with an optional saved flag, result
 * code and error detail, plus a callback type for a selected action. LoginState instances are
 * immutable and created through two factory methods.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.AccountBeans;
import com.galsario.remote.utils.ObjectUtils;

public interface LoginStateContract {
    enum LoadingStatus {
        LOADING,
        IDLE,
    }

    interface SelectionCallback {
        void onSelected(int action);
    }

    class LoginState {
        public final LoadingStatus                               status;
        public final @Nullable Integer                           code;
        public final @Nullable Boolean                           saved;
        public final @Nullable AccountBeans.ErrorDetail.ErrorDetailBuilder detail;

        private LoginState(LoadingStatus status, @Nullable Boolean saved, @Nullable Integer code, @Nullable AccountBeans.ErrorDetail.ErrorDetailBuilder detail) {
            this.status = status;
            this.code = code;
            this.saved = saved;
            this.detail = detail;
        }

        /**
         * Idle states may carry a null saved flag along with an error detail builder.
         */
        public static LoginState idleOf(@Nullable Boolean saved, @Nullable Integer code, @Nullable AccountBeans.ErrorDetail.ErrorDetailBuilder detail) {
            return new LoginState(LoadingStatus.IDLE, saved, code, detail);
        }

        /**
         * Loading states always carry a non-null saved flag and no detail.
         */
        public static LoginState loadingOf(boolean saved, @Nullable Integer code) {
            return new LoginState(LoadingStatus.LOADING, saved, code, null);
        }

        public boolean isIdle() {
            return LoadingStatus.IDLE == status;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LoginState that = (LoginState) o;
            // Equality ignores detail, so two states that differ only in their error detail
            // compare equal; hashCode uses the same three fields to stay consistent.
            return status == that.status && ObjectUtils.isEqual(saved, that.saved) && ObjectUtils.isEqual(code, that.code);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(status, code, saved);
        }
    }
}
