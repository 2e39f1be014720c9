/*
 * Holds one listing entry as plain public fields, which the listing code fills through the Builder
 * and which can pass between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel walk the same fields in the same order, and CREATOR gives the framework that
 * constructor for reading a parceled entry back. Nothing guards the fields, so any holder of an
 * instance can change it in place.
 */
package com.galsario.remote.session.filemanger.fileutils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * One entry of a file listing, remote (path as the computer spells it) or local (saf: path is a
 * document URI). type is the server access level for remote entries, 2 for SAF documents.
 */
public class FileInfo implements Parcelable {
    public String name;
    public String path;
    public long size;
    public long lastModified;
    public boolean isDirectory;
    /**
     * isParent and hash have no Builder setter; they change only by direct assignment or by
     * reading a parcel.
     */
    public boolean isParent;
    public boolean hidden;
    public boolean saf;
    public int type;
    /**
     * Stays -1 unless a builder or a parcel sets it; the parcel carries the value as is, so -1
     * survives a round trip.
     */
    public int iconIndex = -1;
    public int hash;
    public short sequence;
    /** Entries in a folder, as the remote listing reports it in the size of a folder. */
    public int itemCount;

    public FileInfo() {
    }

    /**
     * Reads must match writeToParcel one for one: swapping two reads of the same kind, say size
     * and lastModified, would silently exchange their values rather than fail.
     */
    protected FileInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        lastModified = in.readLong();
        isDirectory = in.readByte() != 0;
        isParent = in.readByte() != 0;
        hidden = in.readByte() != 0;
        saf = in.readByte() != 0;
        type = in.readInt();
        iconIndex = in.readInt();
        hash = in.readInt();
        // sequence travels as an int and is narrowed back here; a short widened and then narrowed
        // keeps its value, so -3 stays -3.
        sequence = (short) in.readInt();
        itemCount = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return name;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(lastModified);
        dest.writeByte((byte) (isDirectory ? 1 : 0));
        dest.writeByte((byte) (isParent ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (saf ? 1 : 0));
        dest.writeInt(type);
        dest.writeInt(iconIndex);
        dest.writeInt(hash);
        // Writes the short as a full int, which the readInt and cast in the Parcel constructor
        // expect.
        dest.writeInt(sequence);
        dest.writeInt(itemCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public String toString() {
        // Shows only name, path, size and the directory flag.
        return "FileInfo{name='" + name + "', path='" + path + "', size=" + size + ", dir=" + isDirectory + '}';
    }

    public static class Builder {
        private final FileInfo info = new FileInfo();

        public Builder setName(String name) {
            info.name = name;
            return this;
        }

        public Builder setPath(String path) {
            info.path = path;
            return this;
        }

        public Builder setSize(long size) {
            info.size = size;
            return this;
        }

        public Builder setModified(long time) {
            info.lastModified = time;
            return this;
        }

        public Builder setDirectory(boolean directory) {
            info.isDirectory = directory;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            info.hidden = hidden;
            return this;
        }

        public Builder setSaf(boolean saf) {
            info.saf = saf;
            return this;
        }

        public Builder setType(int type) {
            info.type = type;
            return this;
        }

        public Builder setIconIndex(int iconIndex) {
            info.iconIndex = iconIndex;
            return this;
        }

        public Builder setSequence(short sequence) {
            info.sequence = sequence;
            return this;
        }

        public Builder setItemCount(int count) {
            info.itemCount = count;
            return this;
        }

        /**
         * Returns the one instance this builder holds, not a copy: calling build twice yields the
         * same object, and a setter called after build changes the entry already handed out.
         */
        public FileInfo build() {
            return info;
        }
    }
}
