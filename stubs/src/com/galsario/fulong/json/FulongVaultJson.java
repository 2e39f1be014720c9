// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongVaultJson {
    public String aesKey;
    public String secrets;
    public String getAesKey() { return aesKey; }
    public String getSecrets() { return secrets; }
}
