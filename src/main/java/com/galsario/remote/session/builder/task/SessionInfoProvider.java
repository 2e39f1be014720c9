/*
 * Declares accessors for server info and the file-manager view models of a session, with no
 * behaviour of its own.
 */
package com.galsario.remote.session.builder.task;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileListViewModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileViewModel;

public interface SessionInfoProvider {
    ServerInfoBean getServerInfo();

    FileViewModel getFileViewModel();

    FileListViewModel getFileListViewModel();
}
