// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongPinInfoJson {
    public String pinCode;
    public int pinTtl;
    public String pinUrl;
    public String getPinCode() { return pinCode; }
    public int getPinTtl() { return pinTtl; }
    public String getPinUrl() { return pinUrl; }
}
