/*
 * Tracks navigation state for a file browser, keeping a requested path apart from the confirmed
 * working path. A caller asks for a move with navigateTo, navigateToParent, navigate, goBack or
 * refresh; each sets requestPath and a Navigation kind. After the listing for that path loads, the
 * caller is expected to call setWorkingPath, which sets the kind back to NONE and records the path
 * in the history stack. fsType 1 switches separators to backslashes for parent lookup and
 * breadcrumbs. An optional PathFilter can stop parent navigation from chosen paths.
 */
package com.galsario.remote;

import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileNavigator implements Serializable {

    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * When null, every non-empty request path may move to its parent.
     */
    private PathFilter filter;

    private String externalPath;
    private String internalPath;

    /**
     * workingPath is the last path confirmed through setWorkingPath; requestPath is the pending
     * target that navigation methods set.
     */
    private String workingPath;
    private String requestPath;

    private Navigation navigation;

    /**
     * Only the value 1 selects backslash handling; 0 and any other value use '/'.
     */
    private int fsType = 0;

    /**
     * Holds confirmed working paths in order; setWorkingPath never pushes a path equal to the
     * current top.
     */
    private final Stack<String> pathHistory = new Stack<>();

    /**
     * Example: history [/, /a, /a/b] with working path /a/b pops /a/b and requests /a with
     * PATH_BACK. The later setWorkingPath("/a") does not push again because /a is already on top.
     * An empty history gives SYSTEM_BACK, and one that empties after the pop gives PATH_HOME; in
     * both cases the navigation kind stays NONE.
     */
    public NavigationResult goBack() {

        this.setNavigation(Navigation.NONE);

        if (pathHistory.isEmpty()) return NavigationResult.SYSTEM_BACK;

        // The top is dropped only when it is the current folder; if the top differs, it becomes
        // the target itself.
        if (pathHistory.peek().equals(workingPath)) {
            pathHistory.pop();
        }

        if (pathHistory.isEmpty()) return NavigationResult.PATH_HOME;

        this.requestPath = pathHistory.peek();

        this.setNavigation(Navigation.BACK);

        return NavigationResult.PATH_BACK;
    }

    /**
     * Filter, fsType, storage paths and the navigation kind are left unchanged.
     */
    public void reset() {
        this.workingPath = this.requestPath = "";
        this.pathHistory.clear();
    }

    public PathFilter getFilter() {
        return filter;
    }

    public String getExternalPath() {
        return this.externalPath;
    }

    public String getInternalPath() {
        return this.internalPath;
    }

    public Navigation getNavigation() {
        return this.navigation;
    }

    public String getRequestPath() {
        return this.requestPath;
    }

    public String getWorkingPath() {
        return this.workingPath;
    }

    private boolean isWindowsFileSystem() {
        return 1 == fsType;
    }

    /**
     * Works on requestPath, not workingPath. "/home/u" becomes "/home" with PATH_PARENT. "/" has
     * no parent and gives NONE, while a path with no parent on file system type 1 gives PATH_HOME.
     * A path the filter rejects returns NONE without changing anything.
     */
    public NavigationResult navigateToParent() {

        boolean isWindows = isWindowsFileSystem();

        this.setNavigation(Navigation.NONE);

        if (StringUtils.isEmpty(this.requestPath)) {
            return isWindows ? NavigationResult.PATH_HOME : NavigationResult.NONE;
        }

        if (this.filter == null || this.filter.accept(this.requestPath)) {

            String parentPath;

            try {
                // For file system type 1, backslashes are turned into '/' so File can find
                // the parent, and the parent is turned back afterwards
                String formatPath = isWindows ? this.requestPath.replace('\\', '/') : this.requestPath;

                parentPath = new File(formatPath).getParent();
                if (!StringUtils.isEmpty(parentPath))
                    parentPath = isWindows ? parentPath.replace('/', '\\') : parentPath;

            } catch (Exception e) {
                this.logger.warn("changeRequestPathToParent exception:\n", e);
                return NavigationResult.NONE;

            }

            if (!StringUtils.isEmpty(parentPath)) {

                this.requestPath = parentPath;

                this.setNavigation(Navigation.PARENT);

                return NavigationResult.PATH_PARENT;
            } else {
                return isWindows ? NavigationResult.PATH_HOME : NavigationResult.NONE;
            }
        }

        return NavigationResult.NONE;
    }

    /**
     * Uses the same checks as navigateToParent but changes no state: true when a parent exists,
     * and on file system type 1 also true at the top level, where navigateToParent would report
     * PATH_HOME.
     */
    public boolean canNavigateToParent() {

        boolean isWindows = isWindowsFileSystem();

        if (StringUtils.isEmpty(this.requestPath)) {
            return false;
        }

        if (this.filter == null || this.filter.accept(this.requestPath)) {

            String parentPath;

            try {
                // For file system type 1, backslashes are turned into '/' so File can find
                // the parent, and the parent is turned back afterwards
                String formatPath = isWindows ? this.requestPath.replace('\\', '/') : this.requestPath;

                parentPath = new File(formatPath).getParent();

                if (!StringUtils.isEmpty(parentPath))
                    parentPath = isWindows ? parentPath.replace('/', '\\') : parentPath;

            } catch (Exception e) {
                this.logger.warn("changeRequestPathToParent exception:\n", e);
                return false;
            }

            if (!StringUtils.isEmpty(parentPath)) {
                //request path has parent folder
                return true;
            } else {
                //request path is home path
                return isWindows;
            }
        }
        return false;
    }

    /**
     * Requests the working path again, so a pending request that was never confirmed is dropped.
     */
    public void refresh() {
        this.setNavigation(Navigation.REFRESH);
        this.requestPath = this.workingPath;
    }

    public void resetNavigation() {
        this.setNavigation(Navigation.NONE);
    }

    public void setFilter(PathFilter condition) {
        this.filter = condition;
    }

    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }

    public void setFsType(int fsType) {
        this.fsType = fsType;
    }

    public void setInternalPath(String internalPath) {
        this.internalPath = internalPath;
    }

    public void setNavigation(Navigation navigation) {
        this.navigation = navigation;
    }

    /**
     * The path is taken as given; nothing checks it against the filter or the history.
     */
    public void navigateTo(String path) {
        this.setNavigation(Navigation.NEXT);
        this.requestPath = path;
    }

    /**
     * Call this once the requested folder is shown: it confirms the path, clears the navigation
     * kind and pushes the path unless it is empty or already on top.
     */
    public void setWorkingPath(String path) {
        this.workingPath = path;

        this.setNavigation(Navigation.NONE);

        if (!StringUtils.isEmpty(path)
                && (pathHistory.isEmpty() || !pathHistory.peek().equals(path))) {
            pathHistory.push(path);
        }
    }

    /**
     * Breadcrumb labels of the working path: "/home/u" gives "/", "home", "u"; "C:\\a" gives
     * "C:", "a".
     */
    public List<String> getPathLabel() {
        List<String> labels = new ArrayList<>();
        if (StringUtils.isEmpty(workingPath)) {
            return labels;
        }
        // Pattern.quote is needed because a lone backslash is an incomplete regex escape and would
        // make split throw. Empty pieces from leading or doubled separators are skipped.
        String sep = isWindowsFileSystem() ? "\\" : "/";
        if (workingPath.startsWith(sep)) {
            labels.add(sep);
        }
        for (String part : workingPath.split(Pattern.quote(sep))) {
            if (!part.isEmpty()) {
                labels.add(part);
            }
        }
        return labels;
    }

    /**
     * Goes to the breadcrumb at position: the working path cut after that label.
     */
    public void navigate(String itemId, int position) {
        String sep = isWindowsFileSystem() ? "\\" : "/";
        List<String> labels = getPathLabel();
        StringBuilder path = new StringBuilder();
        for (int i = 0; i <= position && i < labels.size(); i++) {
            if (path.length() > 0 && !path.toString().endsWith(sep)) {
                path.append(sep);
            }
            path.append(labels.get(i));
        }
        navigateTo(path.toString());
    }

    /**
     * The kind of move waiting on requestPath; setWorkingPath and resetNavigation set it back to
     * NONE.
     */
    public enum Navigation {
        NONE,
        NEXT,
        PARENT,
        INPUT,
        BACK,
        REFRESH
    }

    /**
     * Outcome returned by goBack and navigateToParent; only PATH_PARENT and PATH_BACK come with a
     * new requestPath.
     */
    public enum NavigationResult {
        NONE,
        PATH_HOME,
        PATH_PARENT,
        PATH_BACK,
        SYSTEM_BACK
    }
}
