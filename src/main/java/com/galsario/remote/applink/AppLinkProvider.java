/*
 * Declares the pluggable pieces an app link can draw on: a ParamWriter that appends keyed values
 * in a chain, a ValueHolder that stores a string or bytes, and an optional callback, plus
 * ProviderSource for looking up providers by role. The Empty classes are no-op implementations.
 * EmptyParamWriter returns itself from every write without recording anything, so chained writes
 * still run to the end. EmptyAppLinkProvider implements ProviderSource and returns null from each
 * lookup, so its callers must handle a null provider.
 */
package com.galsario.remote.applink;

import androidx.annotation.Nullable;

public interface AppLinkProvider {
    ParamWriter getLinkFactory();
    ValueHolder getLinkBuilder();

    @Nullable
    AppLinkCallback getCallback();

    class EmptyAppLinkProvider implements ProviderSource {
        @Override
        public AppLinkProvider getFactoryProvider() {
            return null;
        }

        @Override
        public AppLinkProvider getBuilderProvider() {
            return null;
        }

        @Override
        public AppLinkProvider getCallbackProvider() {
            return null;
        }
    }

    interface ProviderSource {
        AppLinkProvider getFactoryProvider();
        AppLinkProvider getBuilderProvider();
        AppLinkProvider getCallbackProvider();
    }

    interface ValueHolder {
        ValueHolder putBytes(byte[] b);
        String getString();
        byte[] getBytes();
        ValueHolder putString(String value);
    }

    interface ParamWriter {
        ParamWriter writeKey(String key);
        ParamWriter writeInt(int i);
        ParamWriter writeStringFlag(String value, boolean includeLen);
        ParamWriter writeString(String value);
        ParamWriter writeShort(int shortValue);
        ParamWriter writeRawBytes(byte[] b);
        ParamWriter writeBytes(byte[] b);

    }

    class EmptyParamWriter implements ParamWriter {
        @Override
        public EmptyParamWriter writeString(String value){
            return this;
        }

        @Override
        public EmptyParamWriter writeInt(int value){
            return this;
        }

        @Override
        public EmptyParamWriter writeBytes(byte[] bytes){
            return this;
        }

        @Override
        public EmptyParamWriter writeShort(int value) {
            return this;
        }

        @Override
        public EmptyParamWriter writeStringFlag(String value, boolean includeLen) {
            return this;
        }

        @Override
        public EmptyParamWriter writeKey(String key) {
            return this;
        }

        @Override
        public EmptyParamWriter writeRawBytes(byte[] b) {
            return this;
        }

    }

    /**
     * getString and getBytes return null even after a put, since every put is ignored and only
     * returns this.
     */
    class EmptyValueHolder implements ValueHolder {

        @Override
        public byte[] getBytes(){
            return null;
        }

        @Override
        public String getString(){
            return null;
        }

        @Override
        public EmptyValueHolder putString(String value){
            return this;
        }

        @Override
        public EmptyValueHolder putBytes(byte[] bytes){
            return this;
        }

    }
}
