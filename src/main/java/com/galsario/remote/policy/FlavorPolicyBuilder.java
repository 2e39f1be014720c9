/*
 * Keeps one process-wide FlavorPolicy, built by reflection from the class passed to the first
 * successful call.
 */
package com.galsario.remote.policy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlavorPolicyBuilder
{
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");
    private static FlavorPolicy instance;

    public static synchronized <T extends FlavorPolicy> T getPolicy(Class<T> cls) {
        // Only the class from the first successful call counts; later calls return that same
        // instance cast to their own T, whatever class they pass.
        if (instance == null) {
            // Needs an accessible no-argument constructor. If construction fails, the error is
            // logged, null is returned and the next call tries again.
            try {
                instance = cls.newInstance();
            } catch (IllegalAccessException ex) {
                logger.error("FlavorPolicyBuilder IllegalAccessException:\n", ex);
            } catch (InstantiationException ex) {
                logger.error("FlavorPolicyBuilder InstantiationException:\n", ex);
            }
        }
        return (T)instance;
    }
}
