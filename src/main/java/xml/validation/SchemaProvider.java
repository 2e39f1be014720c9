/*
 * Supplies a Schema, failing with VerifierConfigurationException when it cannot be built.
 */
package xml.validation;

import com.ctc.wstx.shaded.msv.org_isorelax.verifier.VerifierConfigurationException;

public interface SchemaProvider {
    Schema createSchema() throws VerifierConfigurationException;
}
