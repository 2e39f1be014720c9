/*
 * Builds a Validator for the given input framework version string.
 */
package xml.validation;

public interface ValidatorFactory {
    Validator createValidator(String inputFrameworkVersion);
}
