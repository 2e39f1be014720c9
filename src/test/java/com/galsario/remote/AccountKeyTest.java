/*
 * Checks how AccountItem builds its storage key and matches accounts. The id is trimmed and
 * lower-cased. Special accounts add their lower-cased e-mail after a slash. E-mail matching needs
 * the special flag and a non-null id. matchesAccount compares its argument with the lower-cased
 * stored id.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stored rows are filed under AccountItem's key; e-mail matching and id matching go through it. */
public class AccountKeyTest {

    @Test
    public void keyIsLowerCasedIdAndSpecialAccountsAddTheirEmail() {
        // The spaces and capitals around the id are gone from the key, and a plain account's
        // e-mail is not part of its key.
        AccountItem plain = new AccountItem.Builder().accountId(" Bob@Example.COM ").email("x@y").build();
        assertEquals("bob@example.com", plain.getAccountKey());

        AccountItem special = new AccountItem.Builder().accountId("Bob").email("Bob@Corp.Example").specialAccount(true).build();
        assertEquals("bob/bob@corp.example", special.getAccountKey());
        assertTrue(special.isEmailMatch(true, "BOB", "bob@corp.example"));
        assertFalse(special.isEmailMatch(false, "bob", "bob@corp.example"));
        assertFalse(special.isEmailMatch(true, null, "bob@corp.example"));
    }

    @Test
    public void matchesAccountLowerCasesOnlyTheStoredId() {
        AccountItem item = new AccountItem.Builder().accountId("Alice@Example.com").build();
        assertTrue(item.matchesAccount("alice@example.com"));
        // The argument is not lower-cased, so a mixed-case query fails against the lower-cased
        // stored id.
        assertFalse(item.matchesAccount("Alice@Example.com"));
        assertFalse(item.matchesAccount(null));
    }
}
