package com.galsario.file.datalist;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.filemanger.fileutils.FileInfo2;
import com.galsario.remote.session.filemanger.mvvm.model.TransferItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * State shared by the file-transfer screen and its two pages (remote files, transfer history).
 */
public class FileListViewModel extends ViewModel {
    public final MutableLiveData<ServerBean> serverBean = new MutableLiveData<>();
    /** Changes only: a page applying its normal mode while it is being added does not re-run the screen's page switch. */
    public final MutableLiveData<Boolean> editMode = new MutableLiveData<Boolean>(false) {
        @Override
        public void setValue(Boolean value) {
            if (!Objects.equals(value, getValue())) {
                super.setValue(value);
            }
        }
    };
    public final MutableLiveData<Boolean> selectionMode = new MutableLiveData<>(false);
    public final MutableLiveData<Integer> selectedCount = new MutableLiveData<>(0);
    public final MutableLiveData<Integer> totalCount = new MutableLiveData<>(0);
    public final MutableLiveData<Integer> tabType = new MutableLiveData<>();
    public final MutableLiveData<Map<String, TransferItem<FileInfo2>>> transferItems = new MutableLiveData<>();
    public final MutableLiveData<Map<Integer, byte[]>> thumbnails = new MutableLiveData<>();
    /** Upload allowed by the remote computer. */
    public final MutableLiveData<Boolean> uploadEnabled = new MutableLiveData<>(true);
    /** Download and file operations allowed by the remote computer. */
    public final MutableLiveData<Boolean> editEnabled = new MutableLiveData<>(true);
    /** True while the roots are listed or being fetched: nothing to upload into. */
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isHiddenLive = new MutableLiveData<>(false);

    public int getSelectedCount() {
        Integer v = selectedCount.getValue();
        return v == null ? 0 : v;
    }

    public int getTotalCount() {
        Integer v = totalCount.getValue();
        return v == null ? 0 : v;
    }

    public boolean canEdit() {
        return !Boolean.FALSE.equals(editEnabled.getValue());
    }

    public boolean canUpload() {
        return !Boolean.FALSE.equals(uploadEnabled.getValue()) && !isRoot();
    }

    public boolean isBusy() {
        return Boolean.TRUE.equals(loading.getValue());
    }

    public boolean isRoot() {
        return Boolean.TRUE.equals(loading.getValue());
    }

    public boolean checkFileExists(String folder, String name) {
        return folder != null && new File(folder, name).exists();
    }

    public void setIconCache(Map<Integer, byte[]> icons) {
        thumbnails.setValue(new HashMap<>(icons));
    }
}
