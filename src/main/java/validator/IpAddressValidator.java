/*
 * Tells whether a string is a literal IPv4 or IPv6 address. isValid trims the string and strips
 * one pair of enclosing square brackets, then tries the dotted-quad pattern before the IPv6 group
 * count; check only forwards to isValid.
 */
package validator;

import java.util.regex.Pattern;

/** Literal IPv4 (dotted quad) and IPv6 addresses; host names are not addresses. */
public final class IpAddressValidator {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6_CHARS = Pattern.compile("^[0-9a-fA-F:.]+$");

    private IpAddressValidator() {
    }

    public static boolean isValid(String address) {
        if (address == null) {
            return false;
        }
        String a = address.trim();
        if (a.startsWith("[") && a.endsWith("]")) {
            a = a.substring(1, a.length() - 1);
        }
        return IPV4.matcher(a).matches() || isIpv6(a);
    }

    private static boolean isIpv6(String a) {
        // This rejects a string with no colon, a character other than hex digits, colons and dots,
        // or a second "::".
        if (!a.contains(":") || !IPV6_CHARS.matcher(a).matches() || a.indexOf("::") != a.lastIndexOf("::")) {
            return false;
        }
        // A lone leading or trailing colon is rejected, while "::1" and "1::" pass this check.
        if ((a.startsWith(":") && !a.startsWith("::")) || (a.endsWith(":") && !a.endsWith("::"))) {
            return false;
        }
        // The limit of -1 keeps trailing empty strings; the empties that "::" leaves are skipped
        // below.
        String[] groups = a.split(":", -1);
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            String g = groups[i];
            if (g.isEmpty()) {
                continue;
            }
            if (g.contains(".")) {
                if (i != groups.length - 1 || !IPV4.matcher(g).matches()) {
                    return false;
                }
                count += 2;
            } else if (g.length() > 4) {
                return false;
            } else {
                count++;
            }
        }
        // "::" stands for at least one zero group, so fewer than 8 must be written; without it
        // exactly 8 are needed, as in "1:2:3:4:5:6:7:8".
        return a.contains("::") ? count < 8 : count == 8;
    }

    /** Whether a candidate's address is a literal IP (a relay is usually named by host name, which is fine). */
    public static boolean check(String address) {
        return isValid(address);
    }
}
