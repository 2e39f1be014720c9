/*
 * Drives FileNavigator as the file browser does. Each navigation call only sets a request path,
 * and the test then confirms it with setWorkingPath(getRequestPath()), as a successful listing
 * would, before the next step. The first test walks a backslash path up to the drive list and then
 * back through history. The second checks a slash path's breadcrumb, a jump to a breadcrumb index,
 * the parent of the root and an emptied history.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** Remote-folder navigation of the file browser: history, parent folder, breadcrumbs. */
public class FileNavigatorTest {

    @Test
    public void windowsPathsGoUpToTheDriveListAndBackThroughHistory() {
        FileNavigator nav = new FileNavigator();
        nav.setFsType(1);
        nav.navigateTo("C:");
        nav.setWorkingPath(nav.getRequestPath());
        nav.navigateTo("C:\\Users\\bob");
        nav.setWorkingPath(nav.getRequestPath());
        // The breadcrumb splits the working path at each backslash and keeps the drive as its
        // first label.
        assertEquals(List.of("C:", "Users", "bob"), nav.getPathLabel());

        assertEquals(FileNavigator.NavigationResult.PATH_PARENT, nav.navigateToParent());
        assertEquals("C:\\Users", nav.getRequestPath());
        nav.setWorkingPath(nav.getRequestPath());

        // Index 0 is the breadcrumb position of "C:". A breadcrumb jump counts as forward
        // navigation, so getNavigation reports NEXT.
        nav.navigate("C:", 0);
        assertEquals("C:", nav.getRequestPath());
        assertEquals(FileNavigator.Navigation.NEXT, nav.getNavigation());
        nav.setWorkingPath(nav.getRequestPath());
        // A drive has no parent folder, so the navigator reports PATH_HOME instead of a parent
        // path.
        assertEquals(FileNavigator.NavigationResult.PATH_HOME, nav.navigateToParent());

        // History still holds the folder visited before the jump, so back returns there.
        assertEquals(FileNavigator.NavigationResult.PATH_BACK, nav.goBack());
        assertEquals("C:\\Users", nav.getRequestPath());
    }

    @Test
    public void unixBreadcrumbKeepsTheRoot() {
        FileNavigator nav = new FileNavigator();
        nav.navigateTo("/home/u/docs");
        nav.setWorkingPath(nav.getRequestPath());
        assertEquals(List.of("/", "home", "u", "docs"), nav.getPathLabel());
        // The labels are ["/", "home", "u", "docs"], so index 2 with its label rebuilds "/home/u".
        nav.navigate("u", 2);
        assertEquals("/home/u", nav.getRequestPath());
        nav.navigateTo("/");
        nav.setWorkingPath(nav.getRequestPath());
        // Nothing lies above "/", so navigateToParent reports NONE and sets no new request.
        assertEquals(FileNavigator.NavigationResult.NONE, nav.navigateToParent());
        nav.reset();
        // Once history is cleared, back has nothing to return to and is handed to the system.
        assertEquals(FileNavigator.NavigationResult.SYSTEM_BACK, nav.goBack());
    }
}
