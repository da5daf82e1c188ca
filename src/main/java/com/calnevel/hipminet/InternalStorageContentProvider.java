package com.calnevel.hipminet;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Lets the camera write its photo into the app's own files when there is no external storage.
 * SharePictureActivity and ProfileEditActivity hand out the same CONTENT_URI but read the photo
 * under their own temp file names, so both names are made one file (a hard link).
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.calnevel.hipminet.provider/");
	// TEMP_PHOTO_FILE_NAME of SharePictureActivity and of ProfileEditActivity
	private static final String SHARE_PHOTO = "hipminet-photo-share.jpg";
	private static final String AVATAR_PHOTO = "avatar-photo-himpinet.jpg";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The uri and mode are ignored. Every open returns the same share file in the app's files
		// directory, opened read-write.
		File dir = getContext().getFilesDir();
		File file = new File(dir, SHARE_PHOTO);
		Path link = new File(dir, AVATAR_PHOTO).toPath();
		try {
			// The share file must exist before the link is made, because createLink needs an
			// existing target.
			file.createNewFile();
			// The old avatar name is removed first, since createLink fails when the link name
			// already exists.
			Files.deleteIfExists(link);
			Files.createLink(link, file.toPath());
		} catch (IOException e) {
			// Any failure to create or link is reported as FileNotFoundException, the only checked
			// exception openFile may throw.
			throw new FileNotFoundException(e.getMessage());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
